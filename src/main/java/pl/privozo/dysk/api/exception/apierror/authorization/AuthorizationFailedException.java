/*
 * An authorization error that may also carry a numeric code read from a code element nested inside
 * details.
 */
package pl.privozo.dysk.api.exception.apierror.authorization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class AuthorizationFailedException extends AuthorizationErrorException {

    private static final long serialVersionUID = 10000001L;
    
    /**
     * Optional, so a reply without details/code leaves this null instead of failing.
     */
    @Element(name="code", required=false)
    @Path("details")
    private Integer nauthCode;
    
    protected AuthorizationFailedException() {
    }

    public AuthorizationFailedException(@Element(name="error", type=String.class) final String errorCode,
                                        @Element(name="message", required=false, type=String.class) final String errorMessage,
                                        @Element(name="code", required=false) @Path("details") final Integer nauthCode) {
        super(errorCode, errorMessage);
        this.nauthCode = nauthCode;
    }

    public Integer getNauthCode() {
        return nauthCode;
    }

    @Override
    public String getMessage() {
        // Always appends the code in parentheses, as in "E1: bad (7)", or "(no nauth code)" when
        // the code is null.
        return super.getMessage().concat(String.format(" (%s)", nauthCode != null ? nauthCode : "no nauth code"));
    }
}

/*
 * A ServerException subtype with no extra data. Its constructor forwards the required error
 * element and optional message, so the type alone lets callers catch this case on its own.
 */
package pl.privozo.dysk.api.exception.apierror.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UnknownCriticalServerException extends ServerException {

    private static final long serialVersionUID = 10000001L;

    protected UnknownCriticalServerException() { }

    public UnknownCriticalServerException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}

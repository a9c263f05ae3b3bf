/*
 * Signals an API error for a download token. It carries nothing beyond the error element and
 * optional message it passes to ApiErrorException, and strict=false lets Simple XML skip other
 * elements.
 */
package pl.privozo.dysk.api.exception.apierror.token;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class DownloadTokenErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected DownloadTokenErrorException() { }

    public DownloadTokenErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}

/*
 * Base type for thumbnail-related API errors. It only forwards the required error element and
 * optional message to ApiErrorException, and ThumbnailSizeErrorException adds typed details on
 * top.
 */
package pl.privozo.dysk.api.exception.apierror.thumbnail;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class ThumbnailErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected ThumbnailErrorException() { }

    public ThumbnailErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}

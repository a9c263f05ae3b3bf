/*
 * Base type for share-related API errors. It holds only the error element and optional message it
 * passes to ApiErrorException, and ShareOperationErrorException extends it with details.
 */
package pl.privozo.dysk.api.exception.apierror.shares;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class ShareErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected ShareErrorException() { }

    public ShareErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}

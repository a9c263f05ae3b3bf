/*
 * Parameter-validation error that carries InvalidParamDetails and folds them into its message.
 * Simple XML builds it from error, optional message and details elements, and getMessage then
 * joins the base message and details.asMessage() with one space.
 */
package pl.privozo.dysk.api.exception.apierror.params;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.InvalidParamDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class InvalidParamErrorException extends ParamErrorException implements DetailedError<InvalidParamDetails> {

    private static final long serialVersionUID = 10000001L;

    @Element(name = "details", type = InvalidParamDetails.class)
    private InvalidParamDetails details;

    /**
     * Leaves details null, and then getMessage returns the base message alone.
     */
    protected InvalidParamErrorException() {
    }

    public InvalidParamErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                      required = false, type = String.class) String message, @Element(name = "details", type =
                                      InvalidParamDetails.class) InvalidParamDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public InvalidParamDetails getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        // Example: base message "Bad value" and asMessage() "id" give "Bad value id"; with null
        // details the base message is returned unchanged.
        String message = super.getMessage();
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}

/*
 * Abstract base for play errors whose details are EmailErrorDetails; it has no @Root, so each
 * concrete subclass supplies its own. The constructor sets only error and message. Subclasses
 * assign the protected details field after calling super, as NonPlayUserErrorException does.
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;

import pl.privozo.dysk.api.data.error.EmailErrorDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

public abstract class AbsEmailErrorException extends PlayErrorException implements DetailedError<EmailErrorDetails> {

    protected static final long serialVersionUID = 10000001L;

    @Element(name = "details", type = EmailErrorDetails.class)
    protected EmailErrorDetails details;

    public AbsEmailErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                  required = false, type = String.class) String message) {
        super(error, message);
    }

    @Override
    public EmailErrorDetails getDetails() {
        return details;
    }
}

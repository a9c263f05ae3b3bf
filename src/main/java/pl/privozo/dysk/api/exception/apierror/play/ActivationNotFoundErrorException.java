/*
 * Play error for an activation that was not found, carrying PlayActivationNotFoundDetails. Simple
 * XML builds it from error, optional message and details elements, and with strict set to false it
 * ignores extra elements in the response instead of failing the read.
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.PlayActivationNotFoundDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict=false)
public class ActivationNotFoundErrorException extends PlayErrorException implements DetailedError<PlayActivationNotFoundDetails> {

    private static final long serialVersionUID = 10000001L;

    @Element(name = "details", type = PlayActivationNotFoundDetails.class)
    private PlayActivationNotFoundDetails details;

    /**
     * details is required by default, so a response without it fails to deserialize.
     */
    public ActivationNotFoundErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                            required = false, type = String.class) String message, @Element(name = "details", type =
                                            PlayActivationNotFoundDetails.class) PlayActivationNotFoundDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public PlayActivationNotFoundDetails getDetails() {
        return details;
    }
}

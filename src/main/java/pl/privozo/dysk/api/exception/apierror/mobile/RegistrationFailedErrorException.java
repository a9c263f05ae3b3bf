/*
 * Mobile registration failure carrying RegistrationFailedDetails, built by Simple XML from error,
 * optional message and details elements and returned by getDetails().
 */
package pl.privozo.dysk.api.exception.apierror.mobile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.RegistrationFailedDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class RegistrationFailedErrorException extends MobileErrorException implements DetailedError<RegistrationFailedDetails> {

    /**
     * Fixed so the serialized form of this Throwable keeps the same version identifier across
     * recompiles.
     */
    private static final long serialVersionUID = 10000001L;

    @Element(name = "details", type = RegistrationFailedDetails.class)
    private RegistrationFailedDetails details;
	
	/**
	 * The parameter annotations must match the field annotation by name and type for Simple XML to
	 * inject details here.
	 */
	public RegistrationFailedErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                            required = false, type = String.class) String message, @Element(name = "details", type =
                                            RegistrationFailedDetails.class) RegistrationFailedDetails details) {
		super(error, message);
		this.details = details;
	}

	@Override
	public RegistrationFailedDetails getDetails() {
		return details;
	}
}

/*
 * Mobile exception for a missing input parameter, built by Simple XML through constructor
 * injection. Each annotated parameter is matched by element name to the annotated field, so the
 * final details field is filled once at construction and returned by getDetails().
 */
package pl.privozo.dysk.api.exception.apierror.mobile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.MissingParameterDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class InputParameterMissingErrorException extends MobileErrorException implements
        DetailedError<MissingParameterDetails> {

    @Element(name = "details", type = MissingParameterDetails.class)
	private final MissingParameterDetails mMissingPlayParameterlDetails;

    /**
     * The message element may be absent, and then null is passed; error and details are required,
     * since required defaults to true.
     */
    public InputParameterMissingErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                               required = false, type = String.class) String message, @Element(name = "details", type =
                                               MissingParameterDetails.class) MissingParameterDetails missingPlayParameterlDetails) {
		super(error, message);
		mMissingPlayParameterlDetails = missingPlayParameterlDetails;
	}
	
	@Override
	public MissingParameterDetails getDetails() {
		return mMissingPlayParameterlDetails;
	}

}

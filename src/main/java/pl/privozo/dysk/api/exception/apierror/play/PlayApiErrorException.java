/*
 * Generic play API error holding PlayApiErrorDetails in a final field, injected once by Simple XML
 * when it builds the exception from error, optional message and details elements.
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.PlayApiErrorDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class PlayApiErrorException extends ApiErrorException implements DetailedError<PlayApiErrorDetails> {

	@Element(name = "details", type = PlayApiErrorDetails.class)
    private final PlayApiErrorDetails mMissingPlayParameterlDetails;
	
	/**
	 * A missing details element fails deserialization, since required defaults to true.
	 */
	public PlayApiErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                 required = false, type = String.class) String message, @Element(name = "details", type =
                                 PlayApiErrorDetails.class)
                                 PlayApiErrorDetails missingPlayParameterlDetails) {
		super(error, message);
		mMissingPlayParameterlDetails = missingPlayParameterlDetails;
	}
	
	@Override
	public PlayApiErrorDetails getDetails() {
		return mMissingPlayParameterlDetails;
	}
}

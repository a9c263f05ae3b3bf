/*
 * Missing-parameter error for the play API, built by Simple XML from error, optional message and
 * details elements. The details are held in a final field and returned by getDetails().
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.MissingParameterDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class InputParameterMissingErrorException extends ApiErrorException implements DetailedError<MissingParameterDetails> {

    @Element(name = "details", type = MissingParameterDetails.class)
    private final MissingParameterDetails mMissingPlayParameterlDetails;

    /**
     * Shares its simple name with the mobile class of the same name; only the package tells them
     * apart in imports.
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

/*
 * Forwards errors to two crash reporters, ACRA and Mint. reportException sends any Throwable to
 * ACRA, and Exceptions to Mint as well. reportApiError attaches the raw error and the login as
 * ACRA custom data only for the length of one report and removes them afterwards.
 */
package pl.privozo.dysk.android.util;

import com.splunk.mint.Mint;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

public final class ErrorHandler {

    public static void reportException(Throwable throwable) {
        final ErrorReporter acra = ACRA.getErrorReporter();
        acra.handleException(throwable);

        // Mint.logException accepts only an Exception, so other Throwables such as Errors are reported to ACRA
        // alone.
        if (throwable instanceof Exception) {

            Mint.logException((Exception) throwable);
        }
    }

    /**
     * Mint is told first and gets no custom data. Both keys are removed at the end even if they
     * were never set, so neither one carries over into later ACRA reports.
     */
    public static void reportApiError(ApiErrorException apiError, String userId) {
        Mint.logException(apiError);

        final ErrorReporter acra = ACRA.getErrorReporter();
        if (!apiError.isProperlyDeserialized()) {
            acra.putCustomData("raw_data", apiError.getRawError());
        }

        if (userId != null) {
            acra.putCustomData("login", userId);
        }

        acra.handleException(apiError);

        acra.removeCustomData("raw_data");
        acra.removeCustomData("login");
    }
}

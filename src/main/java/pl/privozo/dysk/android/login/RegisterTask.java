/*
 * Registers a new account in the background through ProgressTask. On success it starts a login and
 * switches the form back to login mode. The activity is held through a WeakReference, so the task
 * does not keep it alive and skips the login if it is gone. onApiError turns API errors into one
 * shown message.
 */
package pl.privozo.dysk.android.login;

import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressTask;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.error.RegistrationFailedDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.mobile.RegistrationFailedErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

final class RegisterTask extends ProgressTask {


    private final WeakReference<LoginActivity> activityRef;
    private final String email;
    private final String password;

    public RegisterTask(FragmentManager fragmentManager, LoginActivity activity, String email, String password) {
        super(fragmentManager);
        this.activityRef = new WeakReference<LoginActivity>(activity);
        this.email = email;
        this.password = password;
    }

    @Override
    protected final Object performRequest(Object[] params) throws XmlSerializationException, RequestDataValidationException {
        DiskApiClient client = OnetDiscApplication.apiClient;
        // Only an exception from register keeps TRUE from being returned.
        client.api.register(email, password);
        return Boolean.TRUE;
    }

    @Override
    protected final void onSuccess(Object result) {
        OnetDiscApplication.showMessage(R.string.registration_succeeded);
        LoginActivity activity = activityRef.get();
        if (activity != null) {
            // The password is read before setRegisterMode(false), which clears the field. It is
            // the trimmed field text, and fromRegistration is true.
            activity.startLogin(activity.passwordEdit.getText().toString().trim(), activity.rememberCheckBox.isChecked(), true);
            activity.setRegisterMode(false);
        }
    }

    @Override
    protected final String[] getIgnoredErrorCodes() {
        return new String[]{"MOB2", "MOB3"};
    }

    @Override
    protected final void onApiError(final ApiErrorException e, String errorCode) {
        int errorMsgId;
        // MOB2 maps straight to the already-registered message. Any other code is cast to
        // RegistrationFailedErrorException, so with another code only exceptions of that type may
        // arrive here.
        if ("MOB2".equals(errorCode)) {
            errorMsgId = R.string.generic_email_registered;
        } else {
            RegistrationFailedErrorException err = (RegistrationFailedErrorException) e;
            RegistrationFailedDetails details = err.getDetails();
            if (details != null) {
                // Status 5 shows one of two messages depending on
                // RequestValidator.isAllowedEmailDomain, and 2 and -41 have fixed messages. Any
                // other status, like missing details, is reported to ErrorHandler and shows
                // mob3_generic.
                switch (details.getStatus()) {
                    case 5:
                        if (RequestValidator.isAllowedEmailDomain(email)) {
                            errorMsgId = R.string.onet_poczta_email_not_registered;
                        } else {
                            // For status 5 with a domain that is not allowed, the report includes
                            // the email in its text.
                            ErrorHandler.reportApiError(e, "code:5 email:" + email);
                            errorMsgId = R.string.LoginIncorrectEmail;
                        }
                        break;
                    case 2:
                        ErrorHandler.reportApiError(e, " code:2");
                        errorMsgId = R.string.incorrect_pass_syntax;
                        break;
                    case -41:
                        errorMsgId = R.string.generic_email_registered;
                        break;
                    default:
                        ErrorHandler.reportApiError(e, email + " code: " + details.getStatus());
                        errorMsgId = R.string.mob3_generic;
                        break;
                }
            } else {
                ErrorHandler.reportApiError(e, email + " no details");
                errorMsgId = R.string.mob3_generic;
            }
        }
        OnetDiscApplication.showMessage(errorMsgId);
    }
}

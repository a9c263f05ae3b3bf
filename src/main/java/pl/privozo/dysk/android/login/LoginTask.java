/*
 * Logs in in the background with the stored login and the given password, under a progress dialog
 * the user can cancel. The outcome reaches LoginActivity through the shared client's state
 * listeners. With no network the task sets NO_CONNECTION and returns FALSE without sending a
 * request.
 */
package pl.privozo.dysk.android.login;

import android.support.v4.app.FragmentManager;

import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ConnectionState;

public final class LoginTask extends ApiAsyncTask {
    private final String password;
    /**
     * Always null here and passed unchanged to login.
     */
    private final String imsi;
    private boolean rememberMe;
    private boolean fromRegistration;
    private FragmentManager fragmentManager;
    private ProgressDialogFragment progressDialog;

    /**
     * fromRegister is true only when RegisterTask starts the login after registering.
     */
    LoginTask(final String password, final boolean rememberMe, final FragmentManager fragmentManager, final boolean fromRegister) {
        this.password = password;
        this.rememberMe = rememberMe;
        this.fragmentManager = fragmentManager;
        this.imsi = null;
        this.fromRegistration = fromRegister;
    }

    @Override
    protected final Object performRequest(final Object[] params) {
        // Read before the network check and passed to the client as the login, with the password.
        String login = OnetDiscApplication.getInstance().userPrefs.getLogin();
        if (AppUtils.isNetworkUnavailable()) {
            OnetDiscApplication.apiClient.setState(ConnectionState.NO_CONNECTION);
            return Boolean.FALSE;
        }
        // Cached proxy data is cleared before each attempt that passes the network check.
        ProxyService.clearCache();
        return !OnetDiscApplication.apiClient.login(login, password, rememberMe, imsi, fromRegistration) ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    protected final void onPostExecute(final Object object) {
        super.onPostExecute(object);
        // progressDialog was created in onPreExecute, so it is set by the time this runs.
        progressDialog.dismissAllowingStateLoss();
    }

    @Override
    protected final void onPreExecute() {
        // Shown before the work starts. Cancelling it sets DISCONNECTED.
        progressDialog = new CancelableProgressDialog();
        progressDialog.show(fragmentManager, null);
        super.onPreExecute();
    }
}

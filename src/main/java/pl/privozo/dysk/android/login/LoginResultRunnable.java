/*
 * Carries one client state code to LoginActivity.handleResult, run on the UI thread while holding
 * the activity's lock.
 */
package pl.privozo.dysk.android.login;

final class LoginResultRunnable implements Runnable {

    final LoginActivity activity;
    final int code;

    LoginResultRunnable(LoginActivity activity, int code) {
        super();
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        synchronized (activity) {
            activity.handleResult(code);
        }
    }

}

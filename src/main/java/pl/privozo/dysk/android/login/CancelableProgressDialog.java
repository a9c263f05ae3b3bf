package pl.privozo.dysk.android.login;

import android.content.DialogInterface;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;
import pl.privozo.dysk.api.ConnectionState;

/**
 * Cancelling the progress dialog marks the client DISCONNECTED, which ends the pending login for
 * listeners.
 */
public final class CancelableProgressDialog extends ProgressDialogFragment {

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        OnetDiscApplication.apiClient.setState(ConnectionState.DISCONNECTED);
    }


}

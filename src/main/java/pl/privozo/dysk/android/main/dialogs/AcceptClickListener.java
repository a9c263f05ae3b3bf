/*
 * Handles the accept button of a pending-share dialog. It closes the dialog, then starts a
 * ShareResponseTask in accept mode, passing the share name for messages and the share's full name
 * as the request argument.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.view.View;

import pl.privozo.dysk.android.main.dialogs.PendingShareDialog.ShareResponseTask;

import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_FULLNAME;
import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_NAME;

final class AcceptClickListener implements View.OnClickListener {

    final PendingShareDialog dialog;

    AcceptClickListener(PendingShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        new ShareResponseTask(true, dialog.getArguments().getString(KEY_SHARE_NAME)).start(new String[]{dialog.getArguments().getString(KEY_SHARE_FULLNAME)});
    }
}

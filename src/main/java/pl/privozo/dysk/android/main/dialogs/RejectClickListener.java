/*
 * Handles the reject button of a pending-share dialog. It closes the dialog, then starts a
 * ShareResponseTask in reject mode, keeping the share name for messages and sending the full name
 * as the request argument.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.view.View;

import pl.privozo.dysk.android.main.dialogs.PendingShareDialog.ShareResponseTask;

import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_FULLNAME;
import static pl.privozo.dysk.android.main.dialogs.PendingShareDialog.KEY_SHARE_NAME;

final class RejectClickListener implements View.OnClickListener {

    final PendingShareDialog dialog;

    RejectClickListener(PendingShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        new ShareResponseTask(false, dialog.getArguments().getString(KEY_SHARE_NAME)).start(new String[]{dialog.getArguments().getString(KEY_SHARE_FULLNAME)});
    }
}

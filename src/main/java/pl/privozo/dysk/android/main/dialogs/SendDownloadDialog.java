/*
 * Asks whether to send a download, with a checkbox to stop asking. The yes button starts a
 * DownloadTask in send mode on the dialog's own arguments; either button then closes the dialog.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.DownloadTask;

public final class SendDownloadDialog extends BaseQuestionDialog {

    public static SendDownloadDialog newInstance(Bundle args) {
        SendDownloadDialog dialog = new SendDownloadDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getTitleResId() {
        return R.string.send_dwn_question;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only checking the box clears the flag; unchecking it does not set the flag back.
            OnetDiscApplication.getInstance().userPrefs.userPrefs.edit().putBoolean("show_mail_dial", false).apply();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.yes_btn) {
            new DownloadTask(getActivity(), DownloadTask.Mode.SEND).start(new Bundle[]{getArguments()});
        }
        dismissAllowingStateLoss();
    }
}

/*
 * Asks whether to open a download, with a checkbox to stop asking. Cancelling with back and
 * pressing the no button both set a cancelled result and finish the host activity; the yes button
 * only closes the dialog.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;

public final class OpenDownloadDialog extends BaseQuestionDialog {

    @Override
    protected int getTitleResId() {
        return R.string.open_dwn_question;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelAndFinish();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only a checked box writes the flag; unchecking it later does not restore the
            // preference.
            OnetDiscApplication.getInstance().userPrefs.userPrefs.edit().putBoolean("show_mm_dial", false).apply();
        }
    }

    @Override
    public final void onClick(View v) {
        dismissAllowingStateLoss();

        if (v.getId() == R.id.no_btn) {
            cancelAndFinish();
        }
    }

    private void cancelAndFinish() {
        // Skips the result when the fragment is detached, since getActivity would then return
        // null.
        if (isAdded()) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }
}

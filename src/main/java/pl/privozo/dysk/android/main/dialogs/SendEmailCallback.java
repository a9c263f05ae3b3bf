/*
 * Runs the send-by-e-mail step for the item of a ContextMenuDialog when confirmed. It logs the
 * dialog's visibility, records an analytics event, and refuses files over 25 MiB. Otherwise it
 * shows SendDownloadDialog or starts the SEND transfer directly, depending on the user preference.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.util.Log;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.Callback;
import pl.privozo.dysk.android.util.Analytics;

final class SendEmailCallback implements Callback {
	final ContextMenuDialog dialog;

	SendEmailCallback(ContextMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onConfirm() {
		Log.d("contextMenu", "" + dialog.isVisible());
		Analytics.sendEvent("menu", "send email");
		if (dialog.getArguments().getLong(ContextMenuDialog.KEY_SIZE) > 25 * 1024 * 1024) {
			OnetDiscApplication.showMessage(R.string.ctx_send_att_too_big);
		} else {
			if (OnetDiscApplication.getInstance().userPrefs.shouldShowMailDialog()) {
				SendDownloadDialog.newInstance(dialog.getArguments()).show(dialog.getFragmentManager(), null);
			} else {
				dialog.startTransfer(dialog.getArguments(), true);
			}
		}
	}
}

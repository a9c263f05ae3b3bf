/*
 * Closes the alert it is attached to when a button is pressed; ContextMenuDialog uses it for the
 * OK button of the permission explanation.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final ContextMenuDialog dialog;

	DismissOnClickListener(ContextMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}

/*
 * Closes the dialog whose button was tapped, for any button; onClick uses only the dialog, not the
 * stored fragment.
 */
package pl.privozo.dysk.android.main;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final FileBrowserFragment fragment;

    DismissClickListener(final FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

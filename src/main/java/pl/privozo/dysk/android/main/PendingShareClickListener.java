/*
 * Turns a tap on a pending-share row into a PendingShareDialog, passing the share's full path,
 * name and owner as fragment arguments. The adapter's fragment supplies both the selection-mode
 * check and the fragment manager that shows the dialog.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.View;

import pl.privozo.dysk.android.main.dialogs.PendingShareDialog;

/**
 * Opens the pending-share dialog for one list item. The three strings are captured when the row is
 * bound, so the click needs no lookup.
 */
final class PendingShareClickListener implements View.OnClickListener {
        final FileListAdapter owner;
        final String sharePath;
        final String shareName;
        final String shareOwner;

        PendingShareClickListener(FileListAdapter owner, String sharePath, String shareName, String shareOwner) {
            this.owner = owner;
            this.sharePath = sharePath;
            this.shareName = shareName;
            this.shareOwner = shareOwner;
        }

        @Override
        public final void onClick(View view) {
            // While the bottom bar is shown the list is in selection mode, so taps on this button
            // do nothing.
            if (!this.owner.fragment.isBottomBarShown()) {
                PendingShareDialog dialog = new PendingShareDialog();
                Bundle arguments = new Bundle();
                arguments.putString(PendingShareDialog.KEY_SHARE_FULLNAME, this.sharePath);
                arguments.putString(PendingShareDialog.KEY_SHARE_NAME, this.shareName);
                arguments.putString(PendingShareDialog.KEY_SHARE_OWNER, this.shareOwner);
                // The dialog reads these three keys from its arguments, so the bundle is attached
                // before show is called.
                dialog.setArguments(arguments);
                // A null tag is passed, so the dialog cannot be looked up later by tag.
                dialog.show(this.owner.fragment.getFragmentManager(), null);
            }
        }
    }

package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.View;

import pl.privozo.dysk.android.main.dialogs.PendingShareDialog;

/**
 * Opens the pending-share dialog for one list item. The three strings are captured when the row is
 * bound, so the click needs no lookup.
 */
final class ShowDialogClickListener implements View.OnClickListener {
        final FileListAdapter owner;
        final String name;
        final String path;
        final String type;

        ShowDialogClickListener(FileListAdapter owner, String name, String path, String type) {
            this.owner = owner;
            this.name = name;
            this.path = path;
            this.type = type;
        }

        @Override
        public final void onClick(View view) {
            // While the bottom bar is shown the list is in selection mode, so taps on this button
            // do nothing.
            if (!this.owner.fragment.isBottomBarShown()) {
                PendingShareDialog dialog = new PendingShareDialog();
                Bundle arguments = new Bundle();
                arguments.putString(PendingShareDialog.KEY_SHARE_FULLNAME, this.name);
                arguments.putString(PendingShareDialog.KEY_SHARE_NAME, this.path);
                arguments.putString(PendingShareDialog.KEY_SHARE_OWNER, this.type);
                dialog.setArguments(arguments);
                dialog.show(this.owner.fragment.getFragmentManager(), null);
            }
        }
    }

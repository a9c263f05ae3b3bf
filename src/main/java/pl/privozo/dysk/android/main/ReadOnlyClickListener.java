/*
 * Click handler for a row that holds the row's path, position and read-only flag, set once at
 * construction. It either shows a read-only message or asks the adapter's fragment to open that
 * folder.
 */
package pl.privozo.dysk.android.main;

import android.view.View;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;

    final class ReadOnlyClickListener implements View.OnClickListener {
        final FileListAdapter owner;
        final boolean readOnly;
        final String path;
        final int position;

        /**
         * All values are fixed here, so a row that changes needs a new listener.
         */
        ReadOnlyClickListener(FileListAdapter owner, boolean readOnly, String path, int position) {
            this.owner = owner;
            this.readOnly = readOnly;
            this.path = path;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            // Read-only rows only show a message. Other rows open the folder, but only while the
            // bottom bar is hidden.
            if (this.readOnly) {
                OnetDiscApplication.showMessage(R.string.ro_chosen);
            } else if (!this.owner.fragment.isBottomBarShown()) {
                this.owner.fragment.openFolder(this.path, this.position);
            }
        }
    }

/*
 * Long-press handler that toggles the fragment's selection mode from a row. Opening it checks the
 * row's checkbox and hides the row's abort and context buttons. Closing it clears the selection
 * and shows those buttons again.
 */
package pl.privozo.dysk.android.main;

import android.view.View;
import android.widget.CheckBox;

    final class SelectLongClickListener implements View.OnLongClickListener {
        final FileListAdapter owner;
        final CheckBox checkBox;
        final FileListAdapter.ItemHolder holder;

        SelectLongClickListener(FileListAdapter owner, CheckBox checkBox, FileListAdapter.ItemHolder holder) {
            this.owner = owner;
            this.checkBox = checkBox;
            this.holder = holder;
        }

        @Override
        public final boolean onLongClick(View view) {
            FileBrowserFragment fragment = this.owner.fragment;
            boolean showBottomBar = !fragment.isBottomBarShown();
            // Closing goes through setBottomBarVisible(false), which empties the whole selection.
            fragment.setBottomBarVisible(showBottomBar);
            if (showBottomBar) {
                this.checkBox.setChecked(true);
                this.holder.abortButton.setVisibility(View.GONE);
                this.holder.contextButton.setVisibility(View.GONE);
            } else {
                this.holder.abortButton.setVisibility(View.VISIBLE);
                this.holder.contextButton.setVisibility(View.VISIBLE);
            }

            // Returning false leaves the long press unhandled, so the view may still deliver a
            // click afterwards.
            return false;
        }
    }

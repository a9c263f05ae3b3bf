/*
 * List-mode variant of FileListAdapter. It supplies the row layout, the row background for normal
 * and pending items, and the small folder icon for each share state. configureHolder hides each
 * row's progress bar. Every override is final, so no further subclass can change them.
 */
package pl.privozo.dysk.android.main;

import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.api.FileEntry;

/**
 * Adapter for list mode. It uses small folder icons and list row backgrounds; isGrid() is left to
 * the base class.
 */
public final class ListViewAdapter
    extends FileListAdapter {

    /**
     * Passes fragment and list to the base adapter unchanged.
     */
    public ListViewAdapter(final FileBrowserFragment fragment, final ArrayList<FileEntry> list) {
        super(fragment, list);
    }

    @Override
    protected final void configureHolder(final ItemHolder holder) {
        // Each row starts with its progress bar hidden and indeterminate, so it stays hidden until
        // other code shows it.
        ProgressBar bar = holder.progressBar;
        bar.setVisibility(View.GONE);
        bar.setIndeterminate(true);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.list_item;
    }

    @Override
    protected final int getBackgroundRes(final boolean pending) {
        // Items in pending state get their own background selector.
        return pending ? R.drawable.list_item_bg_pending_selector: R.drawable.list_item_bg_selector;
    }

    @Override
    protected final int getOutgoingShareIcon() {
        return R.drawable.ic_list_folder_shared;
    }

    @Override
    protected final int getIncomingShareIcon() {
        return R.drawable.ic_list_folder_incoming_share;
    }

    @Override
    protected final int getDefaultIcon() {
        return R.drawable.ic_list_folder_default;
    }

    @Override
    protected final int getPendingShareIcon() {
        return R.drawable.ic_list_folder_invitation;
    }

    @Override
    protected final int getReadOnlyIcon() {
        return R.drawable.ic_list_folder_read_only;
    }

    @Override
    protected final int getDeclinedShareIcon() {
        return R.drawable.ic_list_folder_declined;
    }
}

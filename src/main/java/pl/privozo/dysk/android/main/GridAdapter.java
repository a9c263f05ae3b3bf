package pl.privozo.dysk.android.main;

import java.util.ArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.api.FileEntry;

/**
 * Adapter for grid mode. It uses large folder icons and grid backgrounds, and reports itself
 * as the grid.
 */
public final class GridAdapter
    extends FileListAdapter {

    public GridAdapter(final FileBrowserFragment fragment, final ArrayList<FileEntry> list) {
        super(fragment, list);
    }

    @Override
    protected final boolean isGrid() {
        return true;
    }

    @Override
    protected final void configureHolder(final ItemHolder holder) {
        // Nothing special here.
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.file_grid_item;
    }

    @Override
    protected final int getBackgroundRes(final boolean pending) {
        // Items in pending state get their own background selector.
        return pending ? R.drawable.grid_item_bg_pending_selector : R.drawable.grid_item_bg_selector;
    }



    @Override
    protected final int getOutgoingShareIcon() {
        return R.drawable.ic_list_folder_shared_big;
    }

    @Override
    protected final int getIncomingShareIcon() {
        return R.drawable.ic_list_folder_incoming_share_big;
    }

    @Override
    protected final int getDefaultIcon() {
        // Large icon variants match the grid layout; ListViewAdapter returns the small ones.
        return R.drawable.ic_list_folder_default_big;
    }

    @Override
    protected final int getPendingShareIcon() {
        return R.drawable.ic_list_folder_invitation_big;
    }

    @Override
    protected final int getReadOnlyIcon() {
        return R.drawable.ic_list_folder_read_only_big;
    }

    @Override
    protected final int getDeclinedShareIcon() {
        return R.drawable.ic_list_folder_declined_big;
    }
}

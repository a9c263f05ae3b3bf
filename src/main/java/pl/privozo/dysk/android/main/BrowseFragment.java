/*
 * Shows the user's disk folder tree, held as MngMetaInfElemList data under the root path "/Sky
 * Moje Dokumenty". Every navigation ends in showFolder, which sets currentPath, currentElems,
 * currentParent and the writable flag. It then rebuilds the shared items list as FileEntry
 * objects, sorts it and calls removeStaleSelections. openFolder moves down from the shown list and
 * saves the scroll position, showParentFolder moves up and restores it, and loadFolder resolves
 * any path against the top-level elements. Grid mode is stored in user preferences, and
 * writability follows share privileges.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.main.dialogs.AddMenuDialog;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;

public class BrowseFragment
    extends FileBrowserFragment {

    private static final MngMetaInfElemList emptyElems = new MngMetaInfElemList();
    private static final FileItemComparator dateComparator = new FileItemComparator(false);
    public static final String TAG = BrowseFragment.class.getName();

    /**
     * Package-visible because ScrollToPositionTask reads it when it runs; there is a single saved
     * value, written by the last openFolder call.
     */
    int scrollPosition;
    /**
     * Pixel top of the first visible child at the moment a folder was opened, used with
     * scrollPosition to restore list mode exactly.
     */
    private int scrollOffset;

    /**
     * Mirrors the "grid_mode_enabled" preference; read at construction and written back by
     * toggleGridMode.
     */
    private boolean gridMode;
    /**
     * Whether the shown folder accepts changes; passed to AddMenuDialog and to every FileEntry
     * through withAccess.
     */
    private boolean writable;


    /**
     * Parent element of the shown folder; null makes showParentFolder go to the root.
     */
    private MngMetaInfElem currentParent;
    /**
     * Child list currently displayed; openFolder looks up the tapped path here, and null makes it
     * fall back to the root.
     */
    private MngMetaInfElemList currentElems;

    public BrowseFragment() {
        writable = true;
        gridMode = OnetDiscApplication.getInstance().userPrefs.userPrefs
                .getBoolean("grid_mode_enabled", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View ret = super.onCreateView(inflater, container, savedInstanceState);
        // Tapping the header goes through onClick below, which moves to the parent folder.
        headerView.setOnClickListener(this);

        // Enable needed bottom bar buttons.
        ret.findViewById(R.id.bottom_sort_btn).setEnabled(true);
        ret.findViewById(R.id.bottom_search_btn).setEnabled(true);
        ret.findViewById(R.id.bottom_add_btn).setEnabled(true);
        return ret;
    }

    @Override
    public void reload() {

        // At the root the whole tree is refreshed; elsewhere only the current folder is refreshed
        // by path.
        if ("/Sky Moje Dokumenty".equals(currentPath)) {
            ProxyService.refresh();
        } else {
            ProxyService.refreshFolder(currentPath);
        }
    }

    /**
     * Returns false at the root or when no path is set, so the caller can fall back to default
     * handling.
     */
    public final boolean navigateUp() {
        boolean ret = false;
        if ((currentPath != null) && !"/Sky Moje Dokumenty".equals(currentPath)) {
            showParentFolder();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(final View v) {
        showParentFolder();
    }

    /**
     * Example: currentPath "/Sky Moje Dokumenty/a/b" is cut at its last '/' to "/Sky Moje
     * Dokumenty/a", shown with currentParent as its element.
     */
    private void showParentFolder() {
        if (currentParent == null) {
            showFolder("/Sky Moje Dokumenty", null);
        } else {
            showFolder(currentPath.substring(0, currentPath.lastIndexOf('/')),
                    currentParent);
        }
        // Grid mode scrolls from a posted task; list mode restores the position directly.
        if (gridMode) {
            // The posted task reads scrollPosition when it runs, not when it is posted.
            listView.post(new ScrollToPositionTask(this));
        } else {
            ((ListView)listView).setSelectionFromTop(scrollPosition, scrollOffset);
        }
    }

    @Override
    protected final void showAddMenu() {
            AddMenuDialog dialog = AddMenuDialog.newInstance(currentPath, writable);
            // Set as target so the dialog can report its result back to this fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(this.getFragmentManager(), null);
    }

    @Override
    protected final void loadRoot() {
        showFolder("/Sky Moje Dokumenty", null);
    }

    @Override
    protected final void onFileTreeLoaded(Triple<MngFileTreeStatus, PublicLinkListStatus,
            MngFileTreeStatus> data) {
        // Only the first part of the triple is kept; nothing is redrawn here, so display waits for
        // the next showFolder.
        elements = data.first.getElemList();
    }

    @Override
    protected boolean shouldUseGridView() {
        return gridMode;
    }

    @Override
    protected final void toggleGridMode() {
        // Toggle grid mode and save it in preferences
        gridMode = !gridMode;
        // The preference is written even when the fragment is not added; the view switch and
        // reload of currentPath happen only while it is attached.
        OnetDiscApplication.getInstance().userPrefs.userPrefs
                .edit().putBoolean("grid_mode_enabled", gridMode).apply();
        if (isAdded()) {
            setGridMode(gridMode);
            loadFolder(currentPath);
        }
    }

    @Override
    protected final void showSortOptions() {
        OptionsDialog.newInstance().show(this.getFragmentManager(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed only when navigateUp actually moved up; otherwise the superclass
        // handles the item.
        return (item.getItemId() == android.R.id.home && navigateUp())
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void openFolder(final String path, final int position) {
        if (currentElems == null) {
            showFolder("/Sky Moje Dokumenty", null);
        } else {
            MngMetaInfElem item = currentElems.getElemByFullName(path);
            if (item == null) {
                OnetDiscApplication.showMessage(R.string.directory_no_longer_exist);
                showFolder("/Sky Moje Dokumenty", null);
            } else {
                // Position and offset are saved before leaving, so showParentFolder can bring the
                // list back to the same place.
                scrollPosition = position;
                View v = listView.getChildAt(0);
                scrollOffset = (v == null) ? 0 : v.getTop();
                final MngMetaInfElem parent = item.getParentElem();
                if (parent == null) {
                    // Writability is recalculated only for top-level items: own folders are
                    // writable, incoming shares only with "rw" privileges. Deeper folders keep the
                    // value inherited from their top-level ancestor.
                    writable = !item.isIncomingShare() ||
                            "rw".equals(item.getStringProperty("privileges"));
                }
                showFolder(path, item);
            }
        }
    }

    @Override
    protected void loadFolder(final String path) {
        if (elements == null || "/Sky Moje Dokumenty".equals(path)) {
            // No data or root path: show the root folder
            showFolder("/Sky Moje Dokumenty", null);
            return;
        }
        final String prefix = "/Sky Moje Dokumenty/";
        // Example: "/Sky Moje Dokumenty/a/b" splits into "", "Sky Moje Dokumenty", "a", "b"; the
        // leading empty string stays in the array.
        final String[] parts = path.split("/");
        for (MngMetaInfElem root : elements.getElements()) {
            // The first top-level element whose name prefixes the path decides writability. If no
            // element matches, the method ends without changing the display.
            if (AppUtils.isPathPrefix(root.getStringProperty("name"), path)) {
                // Share root or subpath of it. Figure out read/write permission.
                final boolean incomingShare = root.isIncomingShare();
                if (incomingShare) {
                    // A non-accepted incoming share leaves the current display unchanged.
                    if (!AppUtils.SHARE_STATE_ACCEPTED.equals(root.getIntegerProperty("state"))) {
                        // Share not in the expected state: nothing to show.
                        return;
                    }
                    writable = "rw"
                            .equals(root.getStringProperty("privileges"));
                } else {
                    // Not a share? Browsing your own stuff, so
                    // read/write on files/folders.
                    writable = true;
                }
                // An exact match on the top-level element is shown directly, after checking that
                // it is a directory and that multi-select mode has write access.
                if (path.equals(root.getStringProperty("name"))) {
                    // Share root selected. Share roots are only allowed to be directories.
                    if (!root.isDir()) {
                        // Can't show contents of files.
                        OnetDiscApplication.showMessage(R.string.directory_no_longer_exist);
                        showFolder("/Sky Moje Dokumenty", null);
                        break;
                    }
                    if (isMultiSelectMode() && !writable) {
                        // Multi-select mode needs a writable folder.
                        OnetDiscApplication.showMessage(R.string.write_s1);
                        showFolder("/Sky Moje Dokumenty", null);
                        break;
                    }
                    showFolder(path, root);
                    break;
                }
                // Find the element contained in the selected path
                final boolean relativeToShare = !path.startsWith(prefix);
                if (incomingShare ^ root.isIncomingShare()) {
                    // Different categories, can't belong together.
                    continue;
                }
                MngMetaInfElem elem = AppUtils.findElemByPathParts(parts, relativeToShare, root);
                // The found element must match the full path; otherwise the loop goes on to the
                // next top-level element.
                if (elem != null && path.equals(elem.getStringProperty("name"))) {
                    // If user is selecting multiple items, don't allow selecting
                    // items from not writable portions of hierarchy
                    if (isMultiSelectMode() && !writable) {
                        OnetDiscApplication.showMessage(R.string.write_s1);
                        showFolder("/Sky Moje Dokumenty", null);
                        break;
                    }
                    showFolder(path, elem);
                    break;
                }
            }
        }

    }

    private void showFolder(final String path, final MngMetaInfElem elem) {
        final MngMetaInfElemList m;
        final boolean shared;
        // A null or non-directory element lists the top-level elements instead, as writable and
        // not shared, with no parent.
        if (elem == null || !elem.isDir()) {
            writable = true;
            m = elements;
            shared = false;
            currentParent = null;
        } else {
            shared = elem.isIncomingShare();
            m = elem.getChildElementList();
            // A dirty folder starts the refresh spinner and a fetch of that folder; its empty-view
            // text differs from that of a truly empty folder.
            if (elem.isDirty()) {
                // Folder not filled yet. Scheduling data fetch and refresh; also setting default
                // empty view title, so user knows the app is fetching data.
                refreshLayout.setRefreshing(true);
                ProxyService.refreshFolder(elem.getStringProperty("name"));
                emptyView.setText(R.string.no_data);
            } else {
                emptyView.setText(R.string.this_folder_is_empty);
            }
            currentParent = elem.getParentElem();
        }
        this.currentPath = path;
        currentElems = m;
        final MngMetaInfElemList root
                = (m == null) ? emptyElems : m;
        ActionBar actionBar = ((AppCompatActivity)getActivity())
                .getSupportActionBar();
        BaseActivity activity = (BaseActivity)getActivity();
        // Sized from the element count; at the root ProxyService.collectEntries adds its entries
        // before the elements.
        ArrayList<FileEntry> l = new ArrayList<>(root.getCount());
        if ("/Sky Moje Dokumenty".equals(path)) {
            actionBar.setTitle(getRootTitle());
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).drawerToggle.setDrawerIndicatorEnabled(true);
            }
            setHeaderDividers(false);
            // Root folder: let ProxyService add its entries.
            ProxyService.collectEntries(l);
        } else {
            setHeaderDividers(true);
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).drawerToggle.setDrawerIndicatorEnabled(false);
            }
            actionBar.setTitle(path.substring(path.lastIndexOf('/') + 1));
        }

        // Iterate all elements and compose them into properly decorated file entries.
        for (MngMetaInfElem e : root.getElements()) {
            // In multi-select mode files are left out, so only non-file entries are listed.
            if (isMultiSelectMode() && e.isFile()) {
                continue;
            }
            l.add(new FileEntry(e, findPublicLink(e, e.getStringProperty("privileges")))
                    .withAccess(writable, shared));
        }
        // Items are replaced as a whole, then sorted, and stale selections are pruned against the
        // new contents.
        items.clear();
        items.addAll(l);
        sortItems();
        removeStaleSelections();
    }


    /**
     * Title resource for the root folder; not final, so subclasses can supply a different one.
     */
    protected int getRootTitle()
    {
        return R.string.main_tab_browse;
    }

    @Override
    public final void reloadItems() {
    }

    @Override
    protected final void dropUploaded(MngMetaInfElem elem) {

    }

    @Override
    protected Comparator<FileEntry> createComparator() {
        // Sort order setting 1 sorts by date; any other value uses nameComparator.
        return (OnetDiscApplication.getInstance().userPrefs
                .getIntSetting(OptionsDialog.SettingsOption.BROWSE_SORT_ORDER) == 1) ?
                dateComparator : nameComparator;
    }

}

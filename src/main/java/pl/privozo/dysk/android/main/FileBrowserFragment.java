/*
 * A base fragment that shows a remote folder as a list or grid, with checkbox selection driving a
 * bottom action bar. reloadContent takes cached status from the proxy service and passes it to the
 * abstract hooks. sortItems copies items into the adapter. The selection list is shared with rows
 * and listeners, is saved across recreation, and any change to it recomputes which bottom buttons
 * are enabled. Uploads start from the camera, a gallery picker or a file picker after a storage
 * permission check. While resumed, a download-manager cursor observer writes per-item download
 * progress.
 */
package pl.privozo.dysk.android.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelia.multiphotoselect.MultiPhotoSelectActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.openintents.filemanager.IntentFilterActivity;

import pl.droidsonroids.imagehelpers.ImageHelper;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.fragments.Callback;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.SearchDialog;
import pl.privozo.dysk.android.main.dialogs.ShareActionDialog;
import pl.privozo.dysk.android.main.download.MoveTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;

public abstract class FileBrowserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String className = FileBrowserFragment.class.getName();
    /**
     * The static block builds these bundle keys by putting the class name in front, which keeps
     * them apart from keys other classes store in the same saved state.
     */
    private static final String selectionMapKey;
    private static final String selectionKey;
    private static final String folderKey;
    protected static final ListItemComparator nameComparator;
    /**
     * The entries being shown. removeStaleSelections and onCheckedChanged match selection names
     * against their paths, and the download observer writes progress into them.
     */
    protected final ArrayList<FileEntry> items;
    // enabled state of the bottom context buttons, by position
    private final boolean[] actionEnabled;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only arrive while the
     * fragment is resumed.
     */
    private final BroadcastReceiver updateReceiver;
    /**
     * While this is null, reloadContent skips dropUploaded and the download observer does nothing.
     */
    protected MngMetaInfElemList elements;
    protected AbsListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected TextView emptyView;
    protected ViewGroup headerView;
    protected View bottomBar;
    /**
     * Replaced from the second slot of the cached status; while null, findPublicLink returns null.
     */
    protected PublicLinkListStatus publicLinks;
    protected String currentPath;
    /**
     * Selected item states in the order they were checked. onCreate replaces this with the saved
     * list rather than copying it.
     */
    protected List<FileItemState> selection;
    /**
     * Holds pending, running and paused downloads. It stays null below the API check, when the
     * query throws, or when a needed column is missing.
     */
    Cursor downloadCursor;
    /**
     * Column indexes resolved once in onCreate from the cursor.
     */
    int uriColumn;
    int idColumn;
    private DownloadObserver downloadObserver;
    private int bytesSoFarColumn;
    private int totalSizeColumn;
    protected View rootView;
    private ImageButton typeButton;
    private ViewGroup bottomButtons;
    /**
     * Only the value restored from saved state; it sets the first visibility in onCreateView, and
     * after that isBottomBarShown reads the view instead.
     */
    private boolean bottomBarVisible;
    /**
     * Set once a camera launch succeeds; while it is false, onResume clears the camera-launched
     * preference.
     */
    private boolean photoCaptureStarted;
    /**
     * Action code that onRequestPermissionsResult resumes after a grant: pickFromGallery sets 1
     * and uploadFromFileSystem sets 2, and -1 means none.
     */
    int pendingAction;
    /**
     * When non-null, its onConfirm runs after a granted permission has resumed the pending action.
     */
    private Callback pendingTask;
    private View.OnClickListener buttonClickListener;

    /**
     * setRetainInstance keeps this object and its fields across activity recreation, so only the
     * views are rebuilt.
     */
    public FileBrowserFragment() {
        this.items = new ArrayList<>();
        this.currentPath = "/Sky Moje Dokumenty";
        this.actionEnabled = new boolean[4];
        this.selection = new LinkedList<>();
        this.updateReceiver = new ContentUpdateReceiver(this);
        this.downloadObserver = new FileBrowserFragment.DownloadObserver();
        this.pendingAction = -1;
        this.pendingTask = null;
        this.buttonClickListener = new BottomButtonClickListener(this);
        this.setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Visibility is read from the view, so onCreateView must have run. The cast needs
        // selection to be a serializable list, such as the LinkedList made in the constructor.
        outState.putBoolean(selectionKey, this.isBottomBarShown());
        outState.putString(folderKey, this.currentPath);
        outState.putSerializable(selectionMapKey, (Serializable) this.selection);
    }

    /**
     * progressChanged passes cached elements to dropUploaded and rebuilds items. contentChanged re-reads the
     * cached status and reloads a folder. Both may be set at once, as onResume does.
     */
    protected void reloadContent(String deletedPath, String folderPath, boolean contentChanged, boolean progressChanged) {
        // Stops the spinner that onCreateView starts, whichever flags are set.
        this.refreshLayout.setRefreshing(false);
        if (progressChanged) {
            if (this.elements != null) {

                for (MngMetaInfElem element : this.elements.getElements()) {
                    this.dropUploaded(element);
                }
            }

            this.reloadItems();
            this.updateEmptyView();
        }

        if (contentChanged) {
            Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status = ProxyService.getCachedStatus(true);
            if (status.first != null) {
                this.onFileTreeLoaded(status);
            }

            if (status.second != null) {
                this.publicLinks = status.second;
            }

            // A deleted current folder falls back to the root, and an explicit folderPath beats
            // the current one. For example, deletedPath equal to currentPath calls loadRoot; with
            // no deletedPath and folderPath null, it calls loadFolder(currentPath).
            if (deletedPath != null && deletedPath.equals(this.currentPath)) {
                this.loadRoot();
            } else if (folderPath != null) {
                this.loadFolder(folderPath);
            } else {
                this.loadFolder(this.currentPath);
            }

            this.updateEmptyView();
        }
    }

    /**
     * Keeps selected names in their order and drops repeats; for example, names a, b, a give [a,
     * b].
     */
    protected final ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(this.selection.size());

        for (FileItemState state : this.selection) {
            if (!paths.contains(state.name)) {
                paths.add(state.name);
            }
        }

        return paths;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void showSortOptions() {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.currentPath = savedInstanceState.getString(folderKey);
            this.selection = (List) savedInstanceState.getSerializable(selectionMapKey);
            if (savedInstanceState.getBoolean(selectionKey)) {
                this.bottomBarVisible = true;
            }
        }

        // Download tracking is only set up above HONEYCOMB; on older levels downloadCursor stays
        // null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            DownloadManager downloadManager = (DownloadManager) this.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            try {
                // The status flags are OR-ed, so one query returns pending, running and paused
                // downloads together. An IllegalArgumentException leaves the cursor null.
                this.downloadCursor = downloadManager.query((new DownloadManager.Query()).setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
            } catch (IllegalArgumentException e) {
            }

            if (this.downloadCursor != null) {
                this.bytesSoFarColumn = this.downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                this.totalSizeColumn = this.downloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                this.uriColumn = this.downloadCursor.getColumnIndex(DownloadManager.COLUMN_URI);
                this.idColumn = this.downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                // Without the byte counts or the URI, the observer can't match progress to items,
                // so the cursor is closed and tracking stays off.
                if (this.bytesSoFarColumn == -1 || this.totalSizeColumn == -1 || this.uriColumn == -1) {
                    this.downloadCursor.close();
                    this.downloadCursor = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the storage permission request made by pickFromGallery and
        // uploadFromFileSystem. If it is denied, a dialog names the permission.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // resume the action that asked for the permission
                    switch (this.pendingAction) {
                        case 0:
                            this.takePhoto();
                            break;
                        case 1:
                            this.pickFromGallery();
                            break;
                        case 2:
                            this.uploadFromFileSystem();
                        case 3:
                            break;
                        default:
                            return;
                    }

                    // Reached only for pendingAction 0 to 3; any other value returned above before
                    // the task could run.
                    if (this.pendingTask != null) {
                        this.pendingTask.onConfirm();
                    }
                } else {
                    (new AlertDialog.Builder(this
                            .getContext())).setMessage(this.getString(R.string.permission_dialog_message) + " android.permission.READ_EXTERNAL_STORAGE").setPositiveButton(this.getString(R.string.ok), new DismissClickListener(this)).create().show();
                }
            default:
        }
    }

    /**
     * Empty hooks that subclasses may override.
     */
    protected void toggleGridMode() {
    }

    protected void showAddMenu() {
    }

    protected final void updateEmptyView() {
        // Depends only on items, not on what the adapter holds.
        this.emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected final void sortItems() {
        // The subclass comparator sets the order, and the adapter is then cleared and refilled in
        // that order.
        Collections.sort(this.items, this.createComparator());
        FileListAdapter adapter = this.getItemAdapter();
        adapter.clear();

        for (FileEntry item : this.items) {
            adapter.add(item);
        }

    }

    /**
     * A ListView with a header wraps its adapter in a HeaderViewListAdapter, so this unwraps it; a
     * grid returns its adapter directly. Either way, the cast expects the FileListAdapter
     * installed by setGridMode.
     */
    private FileListAdapter getItemAdapter() {
        ListAdapter adapter = this.listView.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? (FileListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (FileListAdapter) adapter;
    }

    /**
     * Works out four enabled flags from the selection and applies them to the bottom buttons by
     * index. The scan stops at the first item that is cancelled, pending or local, which leaves
     * only button 1. It also stops at the first item that is shared but not synced, which leaves
     * only button 0. Otherwise it notes whether any item is shared and whether any is a top-level
     * incoming or outgoing share.
     */
    private void updateActionButtons() {
        boolean onlySecondAction = false;
        boolean onlyFirstAction = false;
        boolean anyShared = false;
        boolean anyIncomingOrOutgoing = false;

        FileItemState state;
        // The update clause only runs after an iteration that didn't break, so the item that ends
        // the scan is never counted in anyIncomingOrOutgoing.
        for (Iterator<FileItemState> iterator = this.selection.iterator(); iterator.hasNext(); anyIncomingOrOutgoing = anyIncomingOrOutgoing || state.topLevelIncomingShare || state.topLevelOutgoingShare) {
            state = iterator.next();
            if (state.cancelledShare || state.pendingShare || state.local) {
                onlySecondAction = true;
                onlyFirstAction = false;
                break;
            }

            if (state.sharedNotSynced) {
                onlyFirstAction = true;
                break;
            }

            anyShared = anyShared || state.shared;
        }

        boolean singleIncomingShare = false;
        boolean singleHasLocalFile = false;
        if (this.selection.size() == 1) {
            FileItemState single = this.selection.get(0);
            singleIncomingShare = single.topLevelIncomingShare;
            singleHasLocalFile = single.hasUploadTask;
        }

        for (int index = 0; index < this.actionEnabled.length; ++index) {
            this.actionEnabled[index] = false;
        }

        // An empty selection leaves every button off. For example, one own file that is unshared
        // and has no upload task enables 0, 1, 2 and 3. Two such files enable 0, 1 and 3. Adding a
        // top-level incoming share to them also turns off 3.
        if (!this.selection.isEmpty()) {
            if (onlySecondAction) {
                this.actionEnabled[1] = true;
            } else {
                this.actionEnabled[0] = true;
                if (!onlyFirstAction) {
                    this.actionEnabled[1] = true;
                    if (this.selection.size() == 1 && !singleIncomingShare && !anyShared && !singleHasLocalFile) {
                        this.actionEnabled[2] = true;
                    }

                    if (!anyIncomingOrOutgoing) {
                        this.actionEnabled[3] = true;
                    }
                }
            }
        }

        for (int index = 0; index < this.actionEnabled.length; ++index) {
            this.bottomButtons.getChildAt(index).setEnabled(this.actionEnabled[index]);
        }

    }

    public final void setBottomBarVisible(boolean visible) {
        // Hiding clears the selection, so any path that closes the bar drops it. In both cases the
        // adapter is notified so rows are redrawn.
        if (!visible) {
            this.selection.clear();
            this.bottomButtons.setVisibility(View.GONE);
        } else {
            this.bottomButtons.setVisibility(View.VISIBLE);
        }

        this.getItemAdapter().notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Points both the context buttons and the constant menu buttons at one shared click
        // listener. It then builds the list or grid and shows the refresh spinner until
        // reloadContent stops it.
        this.rootView = inflater.inflate(R.layout.recent, container, false);
        this.emptyView = (TextView) this.rootView.findViewById(R.id.empty);
        // Inflated without a parent; setGridMode attaches it only when the view is a ListView.
        this.headerView = (ViewGroup) inflater.inflate(R.layout.go_to_parent_list_item, null, false);
        this.bottomBar = this.rootView.findViewById(R.id.bottom_bar);
        this.bottomButtons = (ViewGroup) this.bottomBar.findViewById(R.id.bottom_context_btns_container);
        int contextCount = this.bottomButtons.getChildCount();

        for (int index = 0; index < contextCount; ++index) {
            this.bottomButtons.getChildAt(index).setOnClickListener(this.buttonClickListener);
        }

        ViewGroup constMenu = (ViewGroup) this.bottomBar.findViewById(R.id.bottom_const_menu_container);
        int constCount = constMenu.getChildCount();

        for (int index = 0; index < constCount; ++index) {
            constMenu.getChildAt(index).setOnClickListener(this.buttonClickListener);
        }

        this.bottomButtons.setVisibility(this.bottomBarVisible ? View.VISIBLE : View.GONE);
        this.typeButton = (ImageButton) this.rootView.findViewById(R.id.bottom_type_btn);
        this.setGridMode(this.shouldUseGridView());
        this.setupSwipeRefresh();
        this.refreshLayout.setRefreshing(true);
        return this.rootView;
    }

    /**
     * Subclasses return true to start in grid mode.
     */
    protected boolean shouldUseGridView() {
        return false;
    }

    private void setupSwipeRefresh() {
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.base_shadow);
    }

    /**
     * Swaps the container's view only when its type differs from the one asked for. With no view
     * or a ListView and gridMode set, it inflates a grid; with a GridView and gridMode clear, it
     * inflates a list. The view is then looked up again, because inflating replaced it, and it
     * gets a new empty adapter that callers must refill, for example through sortItems.
     */
    protected final void setGridMode(boolean gridMode) {
        this.listView = (AbsListView) this.rootView.findViewById(R.id.list);
        FileListAdapter adapter;
        if (this.listView == null && gridMode) {
            this.inflateListContainer(true);
        } else if (gridMode && this.listView instanceof ListView) {
            this.inflateListContainer(true);
        } else if (this.listView instanceof GridView) {
            this.inflateListContainer(false);
        }

        this.typeButton.setImageResource(gridMode ? R.drawable.ic_bottom_type_list_selector : R.drawable.ic_bottom_type_grid_selector);
        this.listView = (AbsListView) this.rootView.findViewById(R.id.list);
        if (this.listView instanceof ListView) {
            ((ListView) this.listView).addHeaderView(this.headerView, null, false);
            adapter = new ListViewAdapter(this, new ArrayList<>(0));
        } else {
            adapter = new GridAdapter(this, new ArrayList<>(0));
        }

        if (this.listView instanceof ListView) {
            ((ListView) this.listView).setAdapter(adapter);
        } else if (this.listView instanceof GridView) {
            ((GridView) this.listView).setAdapter(adapter);
        }

    }

    /**
     * Replaces the container's children with a new list or grid layout, then looks up and sets up
     * the refresh layout again from the new views.
     */
    private void inflateListContainer(boolean grid) {
        ViewGroup container = (ViewGroup) this.rootView.findViewById(R.id.list_container);
        container.removeAllViews();
        container.addView(LayoutInflater.from(this.rootView.getContext()).inflate(grid ? R.layout.content_gridview : R.layout.content_listview, (ViewGroup) this.rootView, false));
        this.setupSwipeRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the reload. The reload then runs with both flags to
        // rebuild from the cached status.
        OnetDiscApplication.getInstance().registerLocalReceiver(this.updateReceiver);
        if (!this.photoCaptureStarted) {
            OnetDiscApplication.getInstance().userPrefs.setCameraLaunched(false);
        }

        this.reloadContent(null, null, true, true);
        if (this.downloadCursor != null) {
            // The observer is attached and the cursor requeried, so progress reflects downloads
            // that changed while paused.
            this.downloadCursor.registerContentObserver(this.downloadObserver);
            this.downloadCursor.requery();
        }

    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume, so no broadcasts or cursor changes reach a
        // paused fragment.
        OnetDiscApplication.getInstance().unregisterLocalReceiver(this.updateReceiver);
        if (this.downloadCursor != null) {
            this.downloadCursor.unregisterContentObserver(this.downloadObserver);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cursor opened in onCreate lives as long as the fragment.
        if (this.downloadCursor != null) {
            this.downloadCursor.close();
        }

        super.onDestroy();
    }

    /**
     * Only while the bar is shown, drops selected states whose name matches no item path. It then
     * closes the bar if nothing is left, or recomputes the buttons otherwise.
     */
    protected final void removeStaleSelections() {
        if (this.isBottomBarShown()) {
            ListIterator<FileItemState> iterator = this.selection.listIterator();

            while (iterator.hasNext()) {
                FileItemState state = iterator.next();
                if (!findInItems(state)) {
                    iterator.remove();
                }
            }

            if (this.selection.isEmpty()) {
                this.setBottomBarVisible(false);
            } else {
                this.updateActionButtons();
            }
        }

        this.updateEmptyView();
    }

    /**
     * Linear search comparing each item path with the state's name.
     */
    private boolean findInItems(FileItemState state) {
        for (FileEntry item : items) {
            if (item.path.equals(state.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null inside a share (non-null sharePath), while no links are loaded, and for the
     * root path. Otherwise it returns the first file or folder link, chosen by isFile, whose name
     * equals the element's name property.
     */
    protected final PublicLinkInfo findPublicLink(MngMetaInfElem element, String sharePath) {
        PublicLinkInfo result = null;
        if (sharePath != null || this.publicLinks == null) {
            return result;
        } else {
            String name = element.getStringProperty("name");
            if ("/Sky Moje Dokumenty".equals(name)) {
                return null;
            }
            Iterator<PublicLinkInfo> iterator = (element.isFile() ? this.publicLinks.getFileLinks() : this.publicLinks.getDirLinks()).iterator();

            PublicLinkInfo link;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                link = iterator.next();
            } while (!name.equals(link.getName()));

            return link;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The swipe gesture calls reload, which subclasses may narrow.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Refreshes the whole cached tree; subclasses refresh only what they show.
     */
    public void reload() {
        ProxyService.refresh();
    }

    /**
     * Reads the view, so it must run after onCreateView; the bottomBarVisible field isn't
     * consulted.
     */
    public final boolean isBottomBarShown() {
        return this.bottomButtons.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The tag holds the item path. Checking adds a new state for the first item with that path
        // unless an equal state is already selected. Unchecking removes the first state with that
        // name. The buttons are recomputed either way.
        String tag = (String) button.getTag();
        if (isChecked) {

            for (FileEntry item : this.items) {
                if (tag.equals(item.path)) {
                    FileItemState state = new FileItemState(item);
                    if (!this.selection.contains(state)) {
                        this.selection.add(state);
                    }
                    break;
                }
            }

        } else {

            for (int index = 0; index < this.selection.size(); ++index) {
                if (this.selection.get(index).name.equals(tag)) {
                    this.selection.remove(index);
                    break;
                }
            }
        }

        this.updateActionButtons();
    }

    /**
     * Linear scan for a selected state whose name equals the path.
     */
    final boolean isSelected(String path) {
        Iterator<FileItemState> iterator = this.selection.iterator();

        FileItemState state;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            state = iterator.next();
        } while (!state.name.equals(path));

        return true;
    }

    public void openFolder(String path, int position) {
    }

    public boolean isMultiSelectMode() {
        return false;
    }

    /**
     * Only a ListView has the header; the header's first child is shown or hidden along with the
     * dividers.
     */
    protected final void setHeaderDividers(boolean enabled) {
        if (this.listView instanceof ListView) {
            ((ListView) this.listView).setHeaderDividersEnabled(enabled);
            this.headerView.getChildAt(0).setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

    }

    protected boolean isSelectionDisabled() {
        return false;
    }

    public final void pickFromGallery() {
        // Records action 1 before the check, so a granted request re-runs the gallery picker; its
        // result comes back as request code 4.
        this.pendingAction = 1;
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.startActivityForResult(new Intent(this.getActivity(), MultiPhotoSelectActivity.class), 4);
        } else {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }

    }

    public final void uploadFromFileSystem() {
        // Records action 2 for the permission path; the picker's result comes back as request code
        // 5.
        this.pendingAction = 2;
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = (new Intent(this.getActivity(), IntentFilterActivity.class)).setAction("pl.privozo.dysk.action.MULTI_SELECT");
            intent.putExtra("org.openintents.extra.BUTTON_TEXT", this.getString(R.string.upload));
            this.startActivityForResult(intent, 5);
        } else {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }

    }

    public final void takePhoto() {
        // An IllegalStateException from launchCamera shows the photo_uri_create_failed message.
        try {
            this.launchCamera();
        } catch (IllegalStateException e) {
            OnetDiscApplication.showMessage(R.string.photo_uri_create_failed);
        }

    }

    /**
     * On success, it marks the camera launched in the preferences, sets photoCaptureStarted and
     * returns. An ActivityNotFoundException keeps the anfe message. Any other exception picks its
     * message by whether external storage is mounted.
     */
    private void launchCamera() {
        int messageId = R.string.anfe;

        try {
            ImageHelper.launchCamera(this, OnetDiscApplication.getInstance());
            OnetDiscApplication.getInstance().userPrefs.setCameraLaunched(true);
            this.photoCaptureStarted = true;
            return;
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
            messageId = AppUtils.isExternalStorageMounted() ? R.string.photo_uri_create_failed : R.string.external_not_mounted;
        }

        OnetDiscApplication.showMessage(messageId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 6 handles a captured photo. If a pending image file exists and streaming is
        // allowed, the file is queued for upload to the current folder and the camera opens again.
        if (requestCode == 6) {
            File photo = ImageHelper.getPendingImageFile(OnetDiscApplication.getInstance());
            if (photo != null) {
                if (AppUtils.isStreamingAllowed()) {
                    UploadService.enqueueFile(photo, currentPath, true);
                    this.launchCamera();
                    Analytics.sendEventWithValue("mobileupload", "photo", photo.length());
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                OnetDiscApplication.showMessage(R.string.empty_photo_captured);
            }
        } else if (requestCode == 1) {
            // Code 1 moves the files given in the result, or else the current selection, to
            // dest_dirname.
            if (resultCode != Activity.RESULT_CANCELED) {
                Bundle extras = data.getExtras();
                String destination = extras.getString("dest_dirname");

                Bundle moveExtras;
                if (extras.getSerializable(ContextMenuDialog.KEY_SELECTED_FILES) == null) {
                    moveExtras = new Bundle();
                    // The selection is copied into an ArrayList so it can be stored as a
                    // serializable extra.
                    moveExtras.putSerializable(ContextMenuDialog.KEY_SELECTED_FILES, new ArrayList<>(this.selection));
                    extras = moveExtras;
                }

                moveExtras = extras;
                (new MoveTask(destination, this.getFragmentManager())).start(new Bundle[]{moveExtras});
            }

            // Runs even on cancel, so the selection is cleared either way.
            this.setBottomBarVisible(false);
        } else if (resultCode == Activity.RESULT_OK && data != null && (requestCode == 4 || requestCode == 5)) {
            recordUploads(requestCode, data.getExtras());
            if (!AppUtils.isStreamingAllowed()) {
                ShareActionDialog.showUploadFile(this.getFragmentManager(), data, this.currentPath);
            } else {
                UploadService.enqueueSharedBundle(data.getExtras(), this.currentPath);
            }
        }

    }

    /**
     * Sends one analytics event per picked file, with its size on disk and a gallery or file
     * system label taken from the request code.
     */
    private static void recordUploads(int requestCode, Bundle extras) {
        ArrayList<String> files = extras.getStringArrayList("selected_files");
        if (files != null) {
            String source = requestCode == 4 ? "gallery" : "file system";
            Iterator<String> iterator = files.iterator();

            while (iterator.hasNext()) {
                String file = iterator.next();
                Analytics.sendEventWithValue("upload", source, (new File(file)).length());
            }
        }

    }

    public final void hideBottomBar() {
        this.setBottomBarVisible(false);
    }

    final void showSearchDialog() {
        // The search dialog opens only once the cached status has a first tree.
        if (ProxyService.getCachedStatus(false).first == null) {
            OnetDiscApplication.showMessage(R.string.search_no_root);
        } else {
            new SearchDialog().show(this.getFragmentManager(), null);
        }
    }

    /**
     * These hooks are called by reloadContent: loadRoot and loadFolder by path, onFileTreeLoaded
     * with fresh cached status, dropUploaded once per cached element, and reloadItems when
     * progress changes.
     */
    protected abstract void loadFolder(String path);

    protected abstract void onFileTreeLoaded(Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status);

    protected abstract void dropUploaded(MngMetaInfElem element);

    protected abstract void loadRoot();

    public abstract void reloadItems();

    /**
     * Supplies the order that sortItems uses.
     */
    protected abstract Comparator<FileEntry> createComparator();

    static {
        selectionMapKey = className + "SEL_MAP";
        selectionKey = className + "sel";
        folderKey = className + "folder";
        nameComparator = new ListItemComparator();
    }

    /**
     * The Handler is made in the constructor, so onChange runs on the looper of the thread that
     * builds the fragment.
     */
    private final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            FileBrowserFragment owner = FileBrowserFragment.this;
            // Does nothing until elements are loaded.
            if (owner.elements != null) {
                Iterator<FileEntry> resetIterator = owner.items.iterator();

                while (resetIterator.hasNext()) {
                    // Every item is reset to -1 first, so items with no matching download row show
                    // no progress.
                    resetIterator.next().setDownloadProgress(-1L, -1L);
                }

                try {
                    // The observer is detached around requery so the requery does not trigger it
                    // again.
                    owner.downloadCursor.unregisterContentObserver(owner.downloadObserver);
                    owner.downloadCursor.requery();
                    owner.downloadCursor.registerContentObserver(owner.downloadObserver);
                } catch (IllegalArgumentException | IllegalStateException e) {
                }

                // For example, a row with 500 of 2000 bytes whose URI equals an item's API URI
                // sets that item to (500, 2000).
                if (owner.downloadCursor.moveToFirst()) {
                    do {
                        long totalSize = owner.downloadCursor.getLong(owner.totalSizeColumn);
                        long bytesSoFar = owner.downloadCursor.getLong(owner.bytesSoFarColumn);
                        String uri = owner.downloadCursor.getString(owner.uriColumn);
                        Iterator<FileEntry> iterator = owner.items.iterator();

                        while (iterator.hasNext()) {
                            FileEntry item = iterator.next();
                            if (OnetDiscApplication.apiClient.getUri(item.path).toString().equals(uri)) {
                                item.setDownloadProgress(bytesSoFar, totalSize);
                            }
                        }
                    } while (owner.downloadCursor.moveToNext());
                }

                owner.getItemAdapter().notifyDataSetChanged();
            }

        }
    }
}

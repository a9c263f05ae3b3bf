/*
 * Keeps an in-memory cache of the remote file tree, the recent-files tree, the public links and
 * the quota, and refreshes it on the service worker. Static entry points queue work: an intent
 * with no action means a full refresh, an action holding a path refreshes that folder, and the
 * is_from_search extra loads a path's top-level folder. doWakefulWork fetches from the API client,
 * merges the answer into the cached trees, and ends every run with a local refreshAction broadcast
 * whose extra_content_changed flag tells listeners whether to redraw.
 */
package pl.privozo.dysk.android.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArraySet;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.notification.DirectoryElement;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.api.exception.ApiException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

public class ProxyService extends WakefulIntentService {
    private static final String serviceName = ProxyService.class.getName();
    /**
     * Written on the service worker thread and read by the static getters from other threads,
     * hence volatile.
     */
    private static volatile MngFileTreeStatus fileTree;
    private static volatile MngFileTreeStatus recentTree;
    private static volatile PublicLinkListStatus publicLinks;
    private static volatile UserQuotaStatus quota;
    public static final String refreshAction = serviceName + ".refresh_tree";
    public static final IntentFilter refreshFilter = new IntentFilter(refreshAction);
    /**
     * Incoming shares present in an earlier full refresh but missing from the latest one;
     * collectEntries lists them, and notifyDeleted or a reappearance removes them.
     */
    private static final CopyOnWriteArraySet<DirectoryElement> changedPaths =
            new CopyOnWriteArraySet<DirectoryElement>();

    public ProxyService() {
        super(serviceName);
    }

    /**
     * Collects the name of every top-level element flagged as an incoming share; a null tree gives
     * an empty list, so on the first full refresh no share counts as vanished.
     */
    private static LinkedList<String> getIncomingShareNames(final MngFileTreeStatus tree) {
        final LinkedList<String> incomingShareNames = new LinkedList<String>();
        if (tree != null) {
            for (final MngMetaInfElem folder : tree.getElemList().getElements()) {
                if (folder.isIncomingShare()) {
                    incomingShareNames.add((folder.getStringProperty("name")));
                }
            }
        }
        return incomingShareNames;
    }

    @Override
    protected final void doWakefulWork(final Intent intent) {
        boolean contentChanged = false;

        // The action doubles as the target: null for a full refresh, otherwise the remote folder
        // path.
        String dirPath = intent.getAction();

        // Filled in along the way and always sent from the finally block.
        final Intent refreshIntent = new Intent(refreshAction);
        try {
            // The recent-files list is refetched on every full refresh, or when it has never been
            // loaded.
            if (dirPath == null || recentTree == null) {
                recentTree = OnetDiscApplication.apiClient.getLastModifiedTree();
            }
            // search intent
            if (intent.hasExtra("is_from_search") && dirPath != null) {
                String thrdPartyDir = "";
                if (dirPath.startsWith("/Sky Moje Dokumenty")) {
                    thrdPartyDir = "/Sky Moje Dokumenty";
                }
                // Cuts the path down to its top-level directory, counting the optional "/Sky Moje
                // Dokumenty" prefix. "/Sky Moje Dokumenty/a/b" gives beginIndex 20 and "/Sky Moje
                // Dokumenty/a". "/x/y" gives "/x". A top-level path ("/x") is its own top-level directory.
                int beginIndex = thrdPartyDir.length() + 1;
                int endIndex = dirPath.indexOf('/', beginIndex);
                thrdPartyDir = endIndex < 0 ? dirPath : dirPath.substring(0, endIndex);

                final MngMetaInfElemList elemList = OnetDiscApplication.apiClient.getFolderTree(thrdPartyDir).getElemList();
                // Requires fileTree to be loaded. The shared subtree is merged into the main tree,
                // not into recentTree.
                final MngMetaInfElem parentMetaInfo = fileTree.getElemList().getElemByFullName(thrdPartyDir);
                if (parentMetaInfo != null) {
                    // The first element is the requested folder itself; its properties overwrite
                    // the cached entry.
                    final MngMetaInfElem mngElement = elemList.getElements().get(0);
                    parentMetaInfo.copyProperties(mngElement);
                    // A response with children replaces the cached child list; with none, the
                    // cached children are emptied in place and the folder is reported missing.
                    if (mngElement.getChildElementList() != null
                            && mngElement.getChildElementList().getElements() != null) {
                        parentMetaInfo.setChildElementList(mngElement.getChildElementList());
                    } else {
                        final ArrayList<MngMetaInfElem> children = parentMetaInfo.getChildElementList() == null ? null
                                : parentMetaInfo.getChildElementList().getElements();
                        if (children != null) {
                            children.clear();
                        }
                        OnetDiscApplication.showMessage(R.string.particular_dir_not_exist,
                                dirPath.replaceFirst("^/Sky Moje Dokumenty", ""));
                    }
                    final Integer state = mngElement.getIntegerProperty("state");
                    // A state equal to AppUtils.SHARE_STATE_PENDING is reported as a missing directory. Otherwise
                    // the search screen is told the path is updated.
                    if (AppUtils.SHARE_STATE_PENDING.equals(state)) {
                        OnetDiscApplication.showMessage(R.string.particular_dir_not_exist,
                                dirPath.replaceFirst("^/Sky Moje Dokumenty", ""));
                    } else {
                        sendBroadcast(new Intent("action_subtree_updated").putExtra("search_extra_dest_path", dirPath));
                    }
                } else {
                    OnetDiscApplication.showMessage(R.string.particular_dir_not_exist,
                            dirPath.replaceFirst("^/Sky Moje Dokumenty", ""));
                }
            } else {

                // Fetched before branching; a subfolder refresh with no cached fileTree returns
                // right after, and the finally block still broadcasts with extra_content_changed
                // false.
                final MngFileTreeStatus newTree = OnetDiscApplication.apiClient.getFlatTree(dirPath);
                if (dirPath != null) {
                    // subdir refresh
                    if (fileTree == null) {
                        return;
                    }
                    final MngMetaInfElem parentMetaInfo = AppUtils
                            .findElemByFullName(fileTree.getElemList(), dirPath);
                    if (parentMetaInfo != null) {
                        // mergeElement updates the cached element in place, so fileTree itself is
                        // not replaced here.
                        mergeElement(newTree, parentMetaInfo);
                        contentChanged = true;
                    } else {
                        // The folder is not in the cache, so listeners get its path in
                        // extra_del_path while contentChanged stays false.
                        refreshIntent.putExtra("extra_del_path", dirPath);
                        OnetDiscApplication.showMessage(R.string.particular_dir_not_exist,
                                dirPath.replaceFirst("^/Sky Moje Dokumenty", ""));
                    }
                } else {
                    // main tree refresh
                    final LinkedList<String> oldShares = getIncomingShareNames(fileTree);
                    final LinkedList<String> newShares = getIncomingShareNames(newTree);
                    // Leaves only shares that disappeared: old [A, B] and new [B, C] leave [A]; B
                    // and C are dropped from changedPaths and A is added.
                    oldShares.removeAll(newShares);

                    // Sends its own refresh broadcast with extra_content_changed true, ahead of
                    // the one from finally.
                    removeChangedPaths(newShares);
                    for (final String incoming : oldShares) {
                        changedPaths.add(new DirectoryElement(incoming));
                    }
                    // First load: the whole new tree is adopted and counts as changed.
                    if (fileTree == null) {
                        fileTree = newTree;
                        contentChanged = true;
                    } else {
                        final long newTimestamp = newTree.getLastmodTimestamp();
                        final long oldTimestamp = fileTree.getLastmodTimestamp();
                        // Only a strictly newer server timestamp counts as a change; an equal or
                        // older one leaves contentChanged false here.
                        contentChanged = newTimestamp > oldTimestamp;

                        final MngMetaInfElemList oldChildren = fileTree.getElemList();
                        // Matched by name, each new top-level folder takes over the child list
                        // already loaded for the old one, so expanded subfolders are kept.
                        for (final MngMetaInfElem folder : newTree.getElemList().getElements()) {

                            final MngMetaInfElem oldFolder = oldChildren.getElemByFullName(folder
                                    .getStringProperty("name"));
                            if (oldFolder != null && folder.isDir()
                                    && oldFolder.getChildElementList() != null) {
                                folder.setChildElementList(oldFolder.getChildElementList());
                            }
                        }

                        // After a change every cached directory, at any depth, has its dirty
                        // property reset to null.
                        if (contentChanged) {
                            for (final MngMetaInfElem folder : newTree.getElemList().getElements()) {
                                if (folder.isDir()) {
                                    folder.setProperty("dirty", null);
                                    markDirtyRecursive(folder);
                                }
                            }
                        }
                        fileTree = newTree;
                    }
                    final PublicLinkListStatus oldLinks = publicLinks;
                    // Refetched on every full refresh and compared with the previous list, which
                    // is null on the first run.
                    publicLinks = OnetDiscApplication.apiClient.getPublicLinks();
                    // The lists show the links, so changed links are changed content too.
                    contentChanged = contentChanged || !publicLinks.equals(oldLinks);
                    // The quota is refreshed only on a full refresh; getQuotaWithTimestamp pairs
                    // it with the tree timestamp.
                    quota = OnetDiscApplication.apiClient.getUserQuota();
                }
            }
        } catch (final ApiErrorException e) {
            final String errorCode = e.getErrorCode();
            // Error code D5 or P1 on a folder refresh is handled as that folder no longer
            // existing: listeners get extra_del_path and a change.
            if (dirPath != null && ("D5".equals(errorCode) || "P1".equals(errorCode))) {
                contentChanged = true;
                refreshIntent.putExtra("extra_del_path", dirPath);
                OnetDiscApplication.showMessage(R.string.particular_dir_not_exist,
                        dirPath.replaceFirst("^/Sky Moje Dokumenty", ""));
            } else {
                ErrorHandler.reportException(e);
                OnetDiscApplication.showMessage(R.string.general_ex_txt);
                // Any other API error clears the change flag so listeners keep their current view.
                contentChanged = false;
            }
        } catch (final ApiException e) {
            // contentChanged keeps whatever value it had when the exception was thrown.
            ErrorHandler.reportException(e);
            OnetDiscApplication.showMessage(R.string.general_ex_txt);
        } catch (final ApiRequestException e) {
            // nothing to report; the refresh broadcast is still sent
        } catch (final IOException ioEx) {
            OnetDiscApplication.showMessage(AppUtils.getErrorMessageRes(ioEx));
        } finally {

            // Runs on every exit, the early return included, so each queued request yields exactly
            // one broadcast from here.
            refreshIntent.putExtra("extra_content_changed", contentChanged);
            OnetDiscApplication.getInstance().sendLocalBroadcast(refreshIntent);
        }
    }

    /**
     * Walks only directory children, recursing into each, and resets their dirty property to null;
     * the caller handles the top-level folder itself.
     */
    private void markDirtyRecursive(final MngMetaInfElem folder) {
        if (folder.getChildElementList() != null && folder.getChildElementList().getElements() != null) {
            for (final MngMetaInfElem child : folder.getChildElementList().getElements()) {
                if (child.isDir()) {
                    child.setProperty("dirty", null);
                    markDirtyRecursive(child);
                }
            }
        }
    }

    /**
     * The first element of newTree is the fetched folder itself; it is marked not dirty before its
     * properties are copied onto the cached oldElem.
     */
    private static void mergeElement(final MngFileTreeStatus newTree, final MngMetaInfElem oldElem) {
        final MngMetaInfElem newParent = newTree.getElemList().getElements().get(0);
        newParent.setProperty("dirty", false);
        oldElem.copyProperties(newParent);

        // A pending incoming share loses its cached children.
        if (newParent.isIncomingShare()) {
            final Integer state = newParent.getIntegerProperty("state");
            if (AppUtils.SHARE_STATE_PENDING.equals(state)) {
                final ArrayList<MngMetaInfElem> children = oldElem.getChildElementList() == null ? null
                        : oldElem.getChildElementList().getElements();
                if (children != null) {
                    children.clear();
                }
            }
        }

        final MngMetaInfElemList oldChildren = oldElem.getChildElementList();
        final MngMetaInfElemList newChildren = newParent.getChildElementList();
        final ArrayList<MngMetaInfElem> newElements = newChildren.getElements();
        if (oldChildren != null && oldChildren.getElements() != null && newElements != null) {
            // A new child with a same-named cached child inherits its loaded child list, and is
            // marked not dirty when the cached one was clean with an equal timestamp: 100 and 100
            // on a clean child keep it clean, 100 and 120 leave the fetched state.
            for (final MngMetaInfElem newElem : newElements) {

                final MngMetaInfElem oldChild = oldChildren.getElemByFullName(newElem
                        .getStringProperty("name"));
                if (oldChild != null) {
                    if (oldChild.getChildElementList() != null) {
                        newElem.setChildElementList(oldChild.getChildElementList());
                    }
                    if (!oldChild.isDirty()
                            && oldChild.getLongProperty("timestamp").equals(
                                     newElem.getLongProperty("timestamp"))) {
                        newElem.setProperty("dirty", false);
                    }
                }
            }
        }
        // The new child list replaces the old one whole, so cached children absent from the
        // response are dropped.
        oldElem.setChildElementList(newChildren);
    }

    public static void refresh() {
        // No action on the intent, so doWakefulWork runs a full refresh.
        sendWakefulWork(OnetDiscApplication.getInstance(), ProxyService.class);
    }

    public static Pair<UserQuotaStatus, Long> getQuotaWithTimestamp() {
        // Null until a full refresh has loaded a quota.
        return quota == null ? null : Pair.create(quota, getTreeTimestamp());
    }

    public static Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> getCachedStatus(
            boolean requestIfEmpty) {
        // The refresh is only queued; this call returns the current values at once, which may
        // still be null.
        if ((fileTree == null || publicLinks == null || recentTree == null) && requestIfEmpty) {
            refresh();
        }
        return new Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus>(fileTree,
                publicLinks, recentTree);
    }

    /**
     * recentTree is kept here. It is refetched on the next full refresh.
     */
    public static void clearCache() {
        changedPaths.clear();
        fileTree = null;
        publicLinks = null;
        quota = null;
    }

    /**
     * 0 stands for nothing loaded, as in the two getters below.
     */
    public static long getTreeTimestamp() {
        return fileTree == null ? 0L : fileTree.getLastmodTimestamp();
    }

    public static long getRecentTimestamp() {
        return recentTree == null ? 0L : recentTree.getLastmodTimestamp();
    }

    public static long getPublicLinksTimestamp() {
        return publicLinks == null ? 0L : publicLinks.getLastPublinksTimestamp();
    }

    public static void notifyDeleted(final String remotePath) {
        // Removes the path from the vanished shares and tells listeners to redraw.
        changedPaths.remove(new DirectoryElement(remotePath));
        OnetDiscApplication.getInstance().sendLocalBroadcast(
                new Intent(refreshAction).putExtra("extra_content_changed", true));
    }

    public static void collectEntries(final ArrayList<FileEntry> list) {
        if (!changedPaths.isEmpty()) {
            // Iteration runs over a snapshot of the copy-on-write set, so concurrent changes do
            // not disturb it.
            for (final DirectoryElement dir : changedPaths) {
                list.add(new FileEntry(dir, null));
            }
        }
    }

    public static void removeChangedPaths(final LinkedList<String> newShares) {
        final ArrayList<DirectoryElement> convertedShares = new ArrayList<DirectoryElement>(
                newShares.size());
        for (final String incoming : newShares) {
            convertedShares.add(new DirectoryElement(incoming));
        }
        // DirectoryElement equality decides which entries match; the broadcast is sent even when
        // nothing was removed.
        changedPaths.removeAll(convertedShares);
        OnetDiscApplication.getInstance().sendLocalBroadcast(
                new Intent(refreshAction).putExtra("extra_content_changed", true));
    }

    public static void refreshFolder(final String path) {
        // The folder path becomes the intent action, which doWakefulWork reads as dirPath.
        sendWakefulWork(OnetDiscApplication.getInstance(), new Intent(path, null, OnetDiscApplication.getInstance(),
                ProxyService.class));
    }

    public static void startSearch(final String path) {
        // Like refreshFolder, plus the is_from_search extra, which selects the top-level-folder
        // lookup.
        sendWakefulWork(OnetDiscApplication.getInstance(), new Intent(path, null, OnetDiscApplication.getInstance(),
                ProxyService.class).putExtra("is_from_search", true));
    }
}

/*
 * Shows search results inside a BrowseFragment layout. reload runs a SearchTask with the phrase
 * from the activity intent extra "search_phrase". The task fetches matches from the API and drops
 * pending shares. It attaches public link info from ProxyService's cached status, sets access
 * flags, and in onSuccess replaces the item list and sorts it. The refresh spinner runs from
 * onPreExecute to onPostExecute. Results have no grid, no bottom bar and no selection. openFolder
 * returns to the main screen when the path exists in the cached tree; otherwise it starts a
 * ProxyService search for it.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

public class SearchResultsFragment extends BrowseFragment {

    /**
     * params[0] is the search phrase. performRequest returns an ArrayList of FileEntry, which
     * onSuccess installs into items.
     */
    final class SearchTask extends ApiAsyncTask
    {
        @Override
        protected final Object performRequest(Object[] params) throws ApiRequestException, AuthTokenValidationException, AuthorizationIOException
        {
            MngFileTreeStatus status = OnetDiscApplication.apiClient.searchFiles(((String[])params)[0]);
            final ArrayList<MngMetaInfElem> elements = status.getElemList().getElements();
            ArrayList<FileEntry> arraylist = new ArrayList<FileEntry>(elements.size());
            // Elements whose "state" equals AppUtils.SHARE_STATE_PENDING are dropped. A missing state is not
            // equal to it, so those elements are kept.
            for (MngMetaInfElem mngmetainfelem: elements)
                if (!AppUtils.SHARE_STATE_PENDING.equals(mngmetainfelem.getIntegerProperty("state")))
                {
                    PublicLinkInfo publiclinkinfo = null;
                    // The cached link status is read for each kept element. When its second part
                    // is null, no entry gets link info.
                    PublicLinkListStatus publiclinkliststatus = ProxyService.getCachedStatus(false).second;
                    if (publiclinkliststatus != null)
                    {
                        String s = mngmetainfelem.getStringProperty("name");
                        // An entry named "/Sky Moje Dokumenty" is never matched to a link. Other
                        // entries take the first link in the file or folder list whose name equals
                        // theirs.
                        if (!"/Sky Moje Dokumenty".equals(s))
                        {
                            List<PublicLinkInfo> list = mngmetainfelem.isFile() ? publiclinkliststatus.getFileLinks() : publiclinkliststatus.getDirLinks();
                            for (PublicLinkInfo publiclinkinfo1: list)
                                if (s.equals(publiclinkinfo1.getName()))
                                {
                                    publiclinkinfo = publiclinkinfo1;
                                    break;
                                }
                        }
                    }
                    FileEntry fileentry = new FileEntry(mngmetainfelem, publiclinkinfo);
                    boolean flag = mngmetainfelem.isIncomingShare();
                    // The first argument is true for anything that is not an incoming share, and
                    // otherwise only with "rw" privileges. The second is true only for
                    // incoming-share entries below the top level.
                    fileentry.withAccess(!flag || "rw".equals(mngmetainfelem.getProperty("privileges")), flag && !AppUtils.isTopLevelPath(fileentry.path));
                    arraylist.add(fileentry);
                }

            return arraylist;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Stops the spinner started in onPreExecute and refreshes the empty view once super
            // has handled the result.
            super.onPostExecute(result);
            refreshLayout.setRefreshing(false);
            updateEmptyView();
        }
        @Override
        protected final void onSuccess(Object result)
        {
            ArrayList<FileEntry> arraylist = (ArrayList<FileEntry>) result;
            // If the fragment is no longer added, the results are dropped instead of touching its
            // list.
            if (isAdded())
            {
                // Old results are cleared first, so each search replaces the list rather than
                // adding to it.
                items.clear();
                for (FileEntry fileentry: arraylist)
                    items.add(fileentry);
                sortItems();
                updateEmptyView();
            }
        }
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Shows the no-results text whenever the list is empty.
        emptyView.setText(getString(R.string.no_search_results));
        setHeaderDividers(false);
        updateEmptyView();
    }

    @Override
    protected final Comparator<FileEntry> createComparator()
    {
        return nameComparator;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        // Search results have no bottom bar.
        bottomBar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected final boolean shouldUseGridView()
    {
        return false;
    }

    @Override
    protected final boolean isSelectionDisabled()
    {
        // With selection disabled, FileListAdapter gives rows no long-press selection listener.
        return true;
    }

    /**
     * Each call starts a new SearchTask with the phrase taken from the activity intent.
     */
    @Override
    public final void reload()
    {
        (new SearchTask()).execute(new String[] {
            getActivity().getIntent().getStringExtra("search_phrase")
        });
    }

    @Override
    protected final void reloadContent(String deletedPath, String folderPath, boolean contentChanged, boolean progressChanged)
    {
        // Only reruns the search when contentChanged is set. The path arguments play no part, since
        // results come from the phrase.
        if(contentChanged)
            (new SearchTask()).execute(new String[] {
                getActivity().getIntent().getStringExtra("search_phrase")
            });
    }

    /**
     * Does nothing; navigation from results goes through openFolder.
     */
    @Override
    protected final void loadFolder(String s)
    {
    }

    @Override
    public final void openFolder(String path, int position)
    {
        // The path is looked up in the cached file tree. If found, the hosting activity, which
        // must be a SearchActivity, returns to the main screen with it. If not, the spinner starts
        // and ProxyService searches for the path.
        if (AppUtils.findElemByFullName(
                ProxyService.getCachedStatus(true).first.getElemList(), path) != null)
        {
            ((SearchActivity) getActivity()).returnToMain(path);
        }
        else
        {
            refreshLayout.setRefreshing(true);
            ProxyService.startSearch(path);
        }
    }
}

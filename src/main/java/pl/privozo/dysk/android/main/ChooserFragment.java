/*
 * Configures the BrowseFragment browser as a folder chooser: always a list instead of a grid,
 * always multi-select, with the root titled by the root folder label. The bottom bar is hidden
 * once the view is built, and getCurrentPath exposes the inherited currentPath so a host can read
 * the folder the user has reached.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.privozo.dysk.R;

public class ChooserFragment extends BrowseFragment {
    /*
     * (non-Javadoc)
     * 
     * @see pl.privozo.dysk.android.main.BrowseFragment#shouldUseGridView()
     */
    @Override
    protected final boolean shouldUseGridView() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.privozo.dysk.android.main.BrowseFragment#isMultiSelectMode()
     */
    @Override
    public final boolean isMultiSelectMode() {
        return true;
    }

    public final String getCurrentPath() {
    	return currentPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.privozo.dysk.android.main.BrowseFragment#getRootTitle()
     */
    @Override
    protected final int getRootTitle() {
        return R.string.root_folder_label;
    }

    @Override
    public View onCreateView (
            final LayoutInflater inflater, 
            final ViewGroup container, 
            final Bundle savedInstanceState) {
    	// The superclass builds the view and sets bottomBar, so the bar can only be hidden after
    	// this call returns.
    	rootView = super.onCreateView(inflater, container, savedInstanceState);
    	bottomBar.setVisibility(View.GONE);
    	return rootView;
    }
}

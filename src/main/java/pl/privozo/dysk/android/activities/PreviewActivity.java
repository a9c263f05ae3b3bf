/*
 * Pages through the files passed in the launching intent as four parallel lists (names, hashes,
 * paths, icon ids) plus a start position. PreviewPagerAdapter turns each index into a
 * PreviewPageFragment whose arguments hold that index's entries. A tap on a page is relayed to the
 * activity, which toggles the close button and notifies the adapter, so page titles show or hide
 * the file name. Each page's menu offers download and public-link actions, based on the file's
 * path in the cached public-link list. The public-link items are hidden for files within an
 * incoming share.
 */
package pl.privozo.dysk.android.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.droidsonroids.imagehelpers.OnetThumbnailLoader;
import pl.droidsonroids.imagehelpers.ZoomAnimImageButton;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.PublinkDialog;
import pl.privozo.dysk.android.main.download.DeletePublicLinkTask;
import pl.privozo.dysk.android.main.download.DownloadTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;

/**
 * File preview activity.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry i of hashes, icons, names and paths describes page i, so each list must be at least as
     * long as names. A null hash shows the icon instead of a thumbnail.
     */
    private ArrayList<String> hashes;
    private ArrayList<Integer> icons;
    private ArrayList<String> names;
	private ArrayList<String> paths;
    private ViewPager pager;
    private boolean withinIncomingShare;
    /**
     * Its visibility also decides whether page titles include the file name.
     */
    private View closeButton;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.gallery );

        final Intent intent = getIntent();
        names = intent.getStringArrayListExtra( "pl.privozo.dysk.android.main.PreviewActivity.names" );
        hashes = intent.getStringArrayListExtra( "pl.privozo.dysk.android.main.PreviewActivity.hashes" );
		paths = intent.getStringArrayListExtra( "pl.privozo.dysk.android.main.PreviewActivity.paths" );
        icons = intent.getIntegerArrayListExtra( "pl.privozo.dysk.android.main.PreviewActivity.icons" );

        pager = (ViewPager) findViewById( R.id.pager );
        final PreviewPagerAdapter adapter = new PreviewPagerAdapter();
        pager.setAdapter( adapter );

        // Falls back to the first page when no start position is given.
        pager.setCurrentItem( intent.getIntExtra( "pl.privozo.dysk.android.main.PreviewActivity.start_pos", 0 ) );
        
        // Passed to every page so its menu can hide the public-link actions.
        withinIncomingShare = intent.getBooleanExtra("pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share",false);
		closeButton = findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick( View view ) {
	    // A tap on the close button finishes the activity. Any other relayed click, from a page or
	    // its image, toggles the close button between visible and invisible.
	    if(view == closeButton) {
		    finish();
	    } else {
		    if(closeButton.getVisibility() == View.INVISIBLE) {
			    closeButton.setVisibility(View.VISIBLE);
		    } else {
			    closeButton.setVisibility(View.INVISIBLE);
		    }
	    }
	    // The adapter is notified because getPageTitle depends on the close button's visibility.
	    pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Pages are rebuilt only from their argument bundles, which getItem fills from the activity's
     * lists.
     */
    private final class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        private PreviewPagerAdapter() {
	        super( getSupportFragmentManager() );
        }

        @SuppressLint({"DefaultLocale"})
        @Override
        public final CharSequence getPageTitle( int position ) {
	        String filename;
	        if(closeButton.getVisibility() == View.VISIBLE) {
		        filename = names.get(position);
		        int lastDotPos = filename.lastIndexOf( '.' );
		        // The extension is dropped only when the name has a dot and the icon is the bitmap
		        // selector. For example "photo.jpg" with that icon shows "photo", while
		        // "notes.txt" with any other icon stays whole. The name is HTML-escaped because it
		        // is placed inside the markup below.
		        if ( lastDotPos == -1 || icons.get( position ) != R.drawable.bitmapa_selector ) {
			        filename = TextUtils.htmlEncode(filename);
		        } else {
			        filename = TextUtils.htmlEncode(filename.substring( 0, lastDotPos ));
		        }
	        } else {
		        filename = "";
	        }

            // Position 2 of 10 renders as "3/10  photo", with the 1-based index in bold light grey
            // and the count and name in white. Once the close button is not visible the name part
            // is empty.
            return Html.fromHtml(String.format(
	            "<font color=\"#ffe8e8e8\"><b>%d</b></font>" +
		            "<font color=\"#ffffffff\">/%d</font>  " +
		            "<font color=\"#ffffffff\">%s</font>",
	            position + 1, getCount(), filename));
        }

        /**
         * The argument keys written here must match those read back in PreviewPageFragment and its
         * menu code.
         */
        @Override
        public final Fragment getItem( int position ) {
            PreviewPageFragment f = new PreviewPageFragment();
            Bundle b = new Bundle();
            b.putString( "hash", hashes.get( position ) );
            b.putInt( "ICON_ID", icons.get( position ) );
            b.putString( "name", names.get( position ) );
	        b.putString( "path", paths.get( position ) );
            b.putBoolean( "pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share", withinIncomingShare );
            f.setArguments( b );
            return f;
        }

        @Override
        public final int getCount() {
            // The page count comes from names alone.
            return names.size();
        }
    }

	// Page showing the file's thumbnail or, when the file has no hash, its type icon
	public static final class PreviewPageFragment extends Fragment implements View.OnClickListener {

		private MenuItem createItem;
		private MenuItem cancelItem;
		private MenuItem shareItem;
		private ZoomAnimImageButton imageButton;
		/**
		 * It is registered in onResume and unregistered in onPause, so it only receives broadcasts
		 * while the page is resumed.
		 */
		private final BroadcastReceiver receiver = new PreviewReceiver( this );

		@Override
		public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
			setHasOptionsMenu( true );

			final View page = inflater.inflate( R.layout.gallery_page, container, false );
			imageButton = (ZoomAnimImageButton) page.findViewById( R.id.file_iv );

			// A non-null hash loads the thumbnail into the image button through the shared loader.
			// Otherwise the icon resource from the arguments is shown.
			int iconId = getArguments().getInt( "ICON_ID" );
			String hash = getArguments().getString( "hash" );
			if ( null != hash ) {
				OnetThumbnailLoader.getInstance().displayThumbnail( hash, true, imageButton, imageButton );
			} else {
				imageButton.setImageResource( iconId );
			}

			imageButton.setOnClickListener( this );
			page.setOnClickListener( this );
			return page;
		}

		/**
		 * Relays clicks from the image and the page to the host activity, which must implement
		 * View.OnClickListener.
		 */
		@Override
		public final void onClick( View view ) {
			((View.OnClickListener)getActivity()).onClick( view );
		}


		@Override
		public final void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
			super.onCreateOptionsMenu( menu, inflater );
			inflater.inflate( R.menu.gallery, menu );

			// The items are kept so that updateMenu can toggle them later. They stay null until
			// the menu is created, hence the null checks elsewhere.
			createItem = menu.findItem( R.id.opt_publink_create );
			cancelItem = menu.findItem( R.id.opt_publink_cancel );
			shareItem = menu.findItem( R.id.opt_publink_share );

			updateMenu();
		}
		
		/**
		 * Gives create and cancel opposite visibility: mode true shows create and hides cancel.
		 * The share item is left unchanged.
		 */
		private void setPublicLinkMenuVisible(boolean mode) {
			if(createItem != null) {
				createItem.setVisible(mode);
			}
			if(cancelItem != null){
				cancelItem.setVisible(!mode);
			}
		}

		@Override
		public final boolean onOptionsItemSelected( MenuItem item ) {
			boolean result;

			// Handle item selection
			int itemId = item.getItemId();
			// Every known id returns true to mark the item handled. Other ids go to the
			// superclass.
			if ( itemId == R.id.opt_download ) {
				Bundle bundle = new Bundle();
				bundle.putString( ContextMenuDialog.KEY_NAME, getArguments().getString( "name" ) );
				bundle.putString( ContextMenuDialog.KEY_PATH, getArguments().getString( "path" ) );
				new DownloadTask( getActivity(), DownloadTask.Mode.STORE ).start( new Bundle[]{ bundle } );
				result = true;
			} else if ( itemId == R.id.opt_publink_create ) {
				Analytics.sendEvent( "menu", "public link creation" );
				Bundle bundle = new Bundle();
				bundle.putString( ContextMenuDialog.KEY_PATH, getArguments().getString( "path" ) );
				bundle.putBoolean( ContextMenuDialog.KEY_IS_FILE, true );
				PublinkDialog.newShareInstance( bundle, false ).show( getFragmentManager(), null );
				result = true;
			} else if ( itemId == R.id.opt_publink_cancel ) {
				// When no cached link exists for this path there is nothing to delete, and the
				// item does nothing beyond being consumed.
				String publicLinkId = findPublicLinkId();
				if ( null != publicLinkId ) {
					new DeletePublicLinkTask().start( new String[]{ publicLinkId } );
				}
				result = true;
			} else if ( itemId == R.id.opt_publink_share ) {
				Analytics.sendEvent( "menu", "share file" );
				// An existing cached link is shared directly. Otherwise the publink dialog is
				// opened with true as its second argument, where the create branch passes false.
				String publicLinkId = findPublicLinkId();
                if ( null == publicLinkId ) { // Create a public link
                    Bundle bundle = new Bundle();
                    bundle.putString( ContextMenuDialog.KEY_PATH, getArguments().getString( "path" ) );
                    bundle.putBoolean( ContextMenuDialog.KEY_IS_FILE, true );
                    PublinkDialog.newShareInstance( bundle, true ).show( getFragmentManager(), null );
                } else {
                    AppUtils.sharePublicLink( publicLinkId );
                }

				result = true;
			} else {
				result = super.onOptionsItemSelected( item );
			}

			return result;
		}

		/**
		 * Scans the file links of the cached status and returns the first link id whose name
		 * equals this page's path. It returns null when no status is cached or nothing matches.
		 */
		private String findPublicLinkId() {
			// Returns the id of this file's public link, if there is one
			PublicLinkListStatus status = ProxyService.getCachedStatus( false ).second;
			if ( null != status ) {
				ArrayList<PublicLinkInfo> publicLinks = status.getFileLinks();
				String path = getArguments().getString( "path" );
				for ( PublicLinkInfo info : publicLinks ) {
					if ( info.getName().equals( path ) ) {
						return info.getLinkId();
					}
				}
			}

			return null;
		}

		@Override
		public final void onResume() {
			super.onResume();

			// updateMenu runs again here so the items reflect the cached link list at each resume.
			OnetDiscApplication.getInstance().registerLocalReceiver( receiver );
			updateMenu();
		}

		/**
		 * Within an incoming share all three public-link items are hidden. Otherwise create or
		 * cancel is shown depending on whether findPublicLinkId finds a link.
		 */
		final void updateMenu() {
			if ( getArguments().getBoolean( "pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share" ) ) {
				if ( null != createItem ) createItem.setVisible( false );
				if ( null != cancelItem ) cancelItem.setVisible( false );
				if ( null != shareItem ) shareItem.setVisible( false );
			} else {
				if ( null == findPublicLinkId() ) {
					setPublicLinkMenuVisible( true );
				} else {
					setPublicLinkMenuVisible( false );
				}
			}
		}

		@Override
		public final void onPause() {
			// Unregistering happens before super.onPause, mirroring the registration in onResume.
			OnetDiscApplication.getInstance().unregisterLocalReceiver( receiver );
			super.onPause();
		}
	}
}

/*
 * Hosts the main screen: a navigation drawer whose header shows the login and storage quota, and a
 * content area that showTab switches between the browser, recent-files and settings fragments.
 * Drawer clicks map list positions, minus the header count, to MainTab values. Incoming intents
 * either hand shared content to ShareActivity or point the browser at a search result path.
 * handleDeepLink runs from both onCreate and onResume, but the attachment upload dialog appears
 * only after onResume has run, and deepLinkPending keeps it from reappearing until
 * uploadAttachment sets it again.
 */
package pl.privozo.dysk.android.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import io.branch.referral.Branch;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.main.dialogs.AutoUploadDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;

/**
 * Activity shows main screen with fragments such as file browser, setting and
 * recent files list.
 * 
 */
public final class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = MainActivity.class.getName();

    /**
     * Bundle key for the action bar title, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CURRENT_TITLE_KEY = TAG + "current_title";

    // add new tabs here
    static enum MainTab {
        /**
         * Each position is both the drawer row index after the header and the enum ordinal.
         * onItemClick indexes values() while showTab checks the row at header count plus position,
         * so this order must match the drawer_items array.
         */
        BROWSER(0), RECENT(1), SETTINGS(2);

        private final int position;

        private MainTab(final int position) {
            this.position = position;
        }
    }

    public DrawerLayout drawerLayout;

    ListView drawerList;

    ActionBarDrawerToggle drawerToggle;

    private TextView spaceText;

    private TextView percentText;

    private ProgressBar spaceProgress;

    /**
     * Timestamp of the quota last shown. It starts at 0 so the first cached quota is always
     * displayed, and any equal or older timestamp is ignored.
     */
    private long lastQuotaTime;

    /**
     * Null until the first showTab call. It is not saved, so after recreation from saved state it
     * stays null until a tab is shown.
     */
    private MainTab currentTab;

    /**
     * Kept as one instance and retained, so returning to the browser tab reuses its state instead
     * of creating a fresh fragment.
     */
    private Fragment browserFragment = new BrowseFragment();

    /**
     * Android drawer list adapter settings
     */
    static final class DrawerItemAdapter extends ArrayAdapter<String> {
        DrawerItemAdapter(final Context context) {
            // Rows come from the drawer_items string array, and their order has to follow MainTab.
            super(context, R.layout.drawer_list_item, context.getResources().getStringArray(
                    R.array.drawer_items));
        }
    }

    // Runs a FinishActivityRunnable for the given activity half a second later.
    static void finishDelayed(final MainActivity activity) {
        new Handler().postDelayed(new FinishActivityRunnable(activity), 500L);
    }

    /**
     * Clears the flag that lets the attachment dialog appear, and always returns false.
     */
    static boolean clearDeepLinkPending(final MainActivity activity) {
        activity.deepLinkPending = false;
        return false;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putCharSequence(CURRENT_TITLE_KEY, getSupportActionBar().getTitle());
        super.onSaveInstanceState(outState);
    }

    /**
     * Set once onResume has run; handleDeepLink shows the attachment dialog only when this is
     * true.
     */
    boolean onResumeCalled = false;

    /**
     * True while an attachment deep link may still prompt the user. It is cleared when the dialog
     * is shown and set again by uploadAttachment.
     */
    boolean deepLinkPending = true;

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.d("branch", "onStart");
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        Log.d("branch", "onCreate");
        // Runs before the view exists. Because onResumeCalled is still false here, an attachment
        // link is only stored, and the dialog waits for onResume.
        handleDeepLink();
        // Without a live session, tries to resume one for the stored login and otherwise sends the
        // user to the login screen.
        if (!OnetDiscApplication.apiClient.isLoggedIn()) {
            if (!OnetDiscApplication.apiClient.resumeSession(OnetDiscApplication.getInstance().userPrefs.getLogin())) {
                redirectToLogin();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        drawerLayout = (DrawerLayout)findViewById(R.id.mainLayout);
        drawerList = (ListView)findViewById(R.id.left_drawer);
        final View headerView = LayoutInflater.from(this).inflate(R.layout.drawer_header,
                drawerList, false);
        // The header is added as not selectable, and it shifts every drawer row by
        // getHeaderViewsCount.
        drawerList.addHeaderView(headerView, null, false);

        drawerList.setAdapter(new DrawerItemAdapter(this));
        drawerList.setOnItemClickListener(this);

        final TextView loginText = (TextView)headerView.findViewById(R.id.login_tv);
        loginText.setText(OnetDiscApplication.getInstance().userPrefs.getLogin());

        spaceProgress = (ProgressBar)headerView.findViewById(R.id.space_pb);
        spaceText = (TextView)headerView.findViewById(R.id.space_tv);
        percentText = (TextView)headerView.findViewById(R.id.percent_tv);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the content fragment, so only the title is
        // put back; a fresh start opens the browser tab.
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(CURRENT_TITLE_KEY));
        } else {
            showTab(MainTab.BROWSER);
        }

        // Asks about automatic upload on every start until the autoupload_confirmed preference
        // becomes true.
        if (!OnetDiscApplication.getInstance().userPrefs.userPrefs.getBoolean("autoupload_confirmed", false)) {
            final AutoUploadDialog dialog = new AutoUploadDialog();
            dialog.show(getSupportFragmentManager(), null);
        }
        handleIntent(getIntent());
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public final void onBackPressed() {
        // Back closes the drawer first. On the browser tab it then hides the bottom bar, then goes
        // one folder up, and leaves the activity only when navigateUp returns false. Any other tab
        // returns to the browser.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (currentTab == MainTab.BROWSER) {
            final BrowseFragment browser
                = (BrowseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
            if (browser.isBottomBarShown()) {
                browser.hideBottomBar();
            } else if (!browser.navigateUp()) {
                super.onBackPressed();
            }
        } else {
            showTab(MainTab.BROWSER);
        }
    }

    private void showFragment(final Fragment fragment, final String tag) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Retaining the instance keeps the fragment across configuration changes, which is what
        // lets browserFragment keep its state.
        fragment.setRetainInstance(true);
        transaction.replace(R.id.content, fragment, tag);
        transaction.commit();
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#
     * onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View arg1, final int position, final long arg3) {
        // With one header, position 2 becomes index 1, the RECENT tab, and a click on the header
        // itself is ignored.
        final int headerOffset = ((ListView)adapterView).getHeaderViewsCount();
        drawerLayout.closeDrawer(drawerList);
        if (position >= headerOffset) {
            showTab(MainTab.values()[position - headerOffset]);
        }
    }

    private void showTab(final MainTab tab) {
        // Picking the browser tab again reloads its root instead of replacing the fragment;
        // picking any other current tab does nothing.
        if (currentTab == tab) {
            if (currentTab == MainTab.BROWSER) {
                final Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
                if (current instanceof BrowseFragment) {
                    ((BrowseFragment)current).loadRoot();
                }
            }
        } else if (!isFinishing()) {
            switch (tab) {
            case BROWSER:
                showFragment(browserFragment, BrowseFragment.TAG);
                getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_browse));
                break;
            case RECENT:
                showFragment(new RecentFilesFragment(), RecentFilesFragment.TAG);
                getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_recent));
                break;
            case SETTINGS:
                showFragment(new SettingsFragment(), SettingsFragment.TAG);
                getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_settings));
                break;
            default:
                break;
            }
            currentTab = tab;
            final int headerOffset = drawerList.getHeaderViewsCount();
            // Checks the drawer row for the tab, e.g. header count 1 plus SETTINGS position 2
            // checks row 3.
            drawerList.setItemChecked(headerOffset + currentTab.position, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected final void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open state after the restored state is
        // applied.
        drawerToggle.syncState();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items go to the
        // superclass.
        final boolean handled = drawerToggle.onOptionsItemSelected(item);
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void handleIntent(final Intent intent) {
        final String action = intent.getAction();

        // Shared content is copied into a new intent for ShareActivity rather than handled here.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            final Intent shareIntent = new Intent(this, ShareActivity.class);
            ShareActivity.copyIntent(intent, shareIntent, true);
            startActivity(shareIntent);
        } else if (intent.hasExtra("search_extra_dest_path")) {
            // A search result path reloads the browser at that path. If no fragment carries the
            // browser tag, the extra is ignored.
            final BrowseFragment browseFragment = (BrowseFragment)getSupportFragmentManager()
                    .findFragmentByTag(BrowseFragment.TAG);
            if (browseFragment != null) {
                browseFragment.reloadContent(null, intent
                        .getStringExtra("search_extra_dest_path"), true, false);
            }
        }
    }

    private final BroadcastReceiver quotaReceiver = new RefreshReceiver(this);

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.d("branch", "onResume");
        // Registered here and unregistered in onPause, so quota broadcasts reach the activity only
        // while it is resumed.
        OnetDiscApplication.getInstance().registerLocalReceiver(quotaReceiver);
        // Refreshes the header from the cached quota right away instead of waiting for a
        // broadcast.
        updateSpaceInfo();
        onResumeCalled = true;
        handleDeepLink();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        OnetDiscApplication.getInstance().unregisterLocalReceiver(quotaReceiver);
        super.onPause();
    }

    final void updateSpaceInfo() {
        final Pair<UserQuotaStatus, Long> pair = ProxyService.getQuotaWithTimestamp();
        // Leaves the header unchanged when no quota is cached or its timestamp is not newer than
        // the one shown.
        if (pair != null && pair.second > lastQuotaTime) {
            lastQuotaTime = pair.second;
            final long usedSpace = pair.first.getUsedSpace();
            final long totalSpace = pair.first.getTotalSpace();
            // Computed in long before the cast: 2 GiB used of 8 GiB gives 100 * 2147483648 /
            // 8589934592 = 25.
            final int percent = (int)(100 * usedSpace / totalSpace);
            final String usedText = Formatter.formatShortFileSize(this, usedSpace);
            final String totalText = Formatter.formatShortFileSize(this, totalSpace);
            percentText.setText(getString(R.string.used_space_percent_drawer, percent));
            spaceText.setText(getString(R.string.used_space_drawer, usedText, totalText));
            spaceProgress.setProgress(0);
            // Bar values are in MiB so they fit an int: an 8 GiB total sets the max to 8589934592
            // / 1048576 = 8192.
            spaceProgress.setMax((int)(totalSpace / (1024 * 1024)));
            spaceProgress.setProgress((int)(usedSpace / (1024 * 1024)));
        }
    }

    private synchronized void handleDeepLink() {
        Log.d("branch", "handleDeepLink " + (onResumeCalled ? "mOnResumeCalled " : "")
                + (deepLinkPending ? "mHandleDeepLink" : ""));
        final String dataString = this.getIntent().getDataString();
        if (dataString != null) {
            Log.d("branch", "deep link data: " + dataString);
            if (dataString.startsWith("appdrive://open/attachment/")) {
                final String[] ids = dataString.substring(27)
                        .split("/");
                if (ids.length == 3) {
                    try {
                        final String localpath = URLDecoder.decode(ids[0], "utf-8");
                        final String msgRef = URLDecoder.decode(ids[1], "utf-8");
                        final String accountId = URLDecoder.decode(ids[2],
                                "utf-8");

                        if (localpath != null && msgRef != null && accountId != null) {
                            // Stores the decoded values in PendingTransfer so uploadAttachment can
                            // read them later.
                            PendingTransfer.pendingAttachment = localpath;
                            PendingTransfer.pendingMsgRef = msgRef;
                            PendingTransfer.pendingAccountId = accountId;
                            Log.d("branch", "deep link data: " + localpath + " " + msgRef
                                    + " " + accountId + " ");
                            // Shows the dialog only after onResume and only while deepLinkPending
                            // is set. The return below skips the Branch session for a valid
                            // attachment link either way.
                            if (onResumeCalled && deepLinkPending && PendingTransfer.hasPending()) {
                                PendingTransfer.isActive();
                                Log.d("branch", "hasAttachment");
                                deepLinkPending = false;
                                final ConfirmDialogListener okListener = new ConfirmDialogListener(this);
                                new AlertDialog.Builder(this).setMessage(
                                        getString(R.string.mail_attachment_upload)).setPositiveButton(
                                        getString(R.string.mail_attachment_upload_ok), okListener).show();
                            }
                            return;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every other link, including an intent with no data, starts a Branch session with
        // DeepLinkInitListener as the callback.
        final Branch branch = Branch.getInstance();
        final DeepLinkInitListener listener = new DeepLinkInitListener(this);
        branch.initSession(listener, this.getIntent().getData(), this);
    }

    final void uploadAttachment() {
        Log.d("branch", PendingTransfer.pendingAttachment + " | " + PendingTransfer.pendingMsgRef);
        try {
            final File file = new File(PendingTransfer.pendingAttachment);
            // Only existing regular files outside the app's own data directory are registered and
            // queued, to the user's upload path.
            if (file.isFile() && !isInsideAppDataDir(file)) {
                PendingTransfer.register(file.getPath(), PendingTransfer.pendingMsgRef,
                        PendingTransfer.pendingAccountId);
                UploadService.enqueueFile(file, OnetDiscApplication.getInstance().userPrefs.getUploadPath(), false);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        PendingTransfer.commitPending();
        deepLinkPending = true;
    }

    private boolean isInsideAppDataDir(final File file) throws IOException {
        // Canonical paths resolve .. and symbolic links before comparing. The added separator
        // keeps a sibling such as /data/data/appX from matching /data/data/app.
        final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }
}

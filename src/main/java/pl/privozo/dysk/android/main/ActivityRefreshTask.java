package pl.privozo.dysk.android.main;

/**
 * Runnable holding the activity; when run, it makes one drawer layout call with the drawer list.
 */
public final class ActivityRefreshTask
implements Runnable {

    final MainActivity activity;

    public ActivityRefreshTask(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.drawerLayout.openDrawer(activity.drawerList);
    }
}

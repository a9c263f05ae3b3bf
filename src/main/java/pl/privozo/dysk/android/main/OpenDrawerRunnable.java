/*
 * Defers opening the navigation drawer: run reads the activity's drawer layout and drawer list
 * only when it executes, so both must be set by then.
 */
package pl.privozo.dysk.android.main;

/**
 * Runnable holding the activity; when run, it opens the drawer list in the drawer layout.
 */
public final class OpenDrawerRunnable
implements Runnable {

    final MainActivity activity;

    public OpenDrawerRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.drawerLayout.openDrawer(activity.drawerList);
    }
}

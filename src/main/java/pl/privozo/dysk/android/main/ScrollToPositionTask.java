/*
 * Runnable posted to the browse list view that scrolls to the fragment's scrollPosition. It jumps
 * with setSelection before Honeycomb and scrolls smoothly on later versions.
 */
package pl.privozo.dysk.android.main;

import android.os.Build;

final class ScrollToPositionTask
    implements Runnable {
    final BrowseFragment fragment;

    ScrollToPositionTask(final BrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fragment.listView.setSelection(fragment.scrollPosition);
        } else {
            fragment.listView.smoothScrollToPosition(fragment.scrollPosition);
        }
    }

}

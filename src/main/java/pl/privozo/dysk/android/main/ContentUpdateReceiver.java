/*
 * Passes each local broadcast to its fragment as a content reload, using the deleted path and two
 * change flags from the intent extras.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    final class ContentUpdateReceiver extends BroadcastReceiver {
        final FileBrowserFragment fragment;

        ContentUpdateReceiver(FileBrowserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Skips detached fragments, because reloadContent touches the fragment's views.
            if (this.fragment.isAdded()) {
                this.fragment.reloadContent(intent.getStringExtra("extra_del_path"), null, intent.getBooleanExtra("extra_content_changed", true), intent.getBooleanExtra("extra_upload_progress_changed", false));
            }
        }
    }

/*
 * A click listener built with an adapter and one path; any click reports that path to ProxyService
 * as deleted. Class and constructor are package-private, so only this package creates it.
 */
package pl.privozo.dysk.android.main;

import android.view.View;

import pl.privozo.dysk.android.services.ProxyService;

    final class ForgetShareClickListener implements View.OnClickListener {
        final FileListAdapter owner;
        final String path;

        ForgetShareClickListener(FileListAdapter owner, String path) {
            this.owner = owner;
            this.path = path;
        }

        /**
         * Each click only passes the stored path to ProxyService.notifyDeleted.
         */
        @Override
        public final void onClick(View view) {
            ProxyService.notifyDeleted(this.path);
        }
    }

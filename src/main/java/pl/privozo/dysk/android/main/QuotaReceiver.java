/*
 * Refreshes the settings fragment's quota display when the broadcast arrives, but only while the
 * fragment is added to its activity.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QuotaReceiver extends BroadcastReceiver {
	final SettingsFragment fragment;

	QuotaReceiver(SettingsFragment settingsFragment) {
		this.fragment = settingsFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (fragment.isAdded()) {
			fragment.refreshQuota();
		}
	}
}

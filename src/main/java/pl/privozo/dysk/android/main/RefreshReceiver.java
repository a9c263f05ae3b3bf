/*
 * Broadcast receiver tied to one MainActivity that, for any intent it receives, asks that activity
 * to update its space info.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver
    extends BroadcastReceiver {

    final MainActivity activity;

    RefreshReceiver(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        activity.updateSpaceInfo();
    }


}

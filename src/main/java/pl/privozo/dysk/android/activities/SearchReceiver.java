/*
 * Broadcast receiver for one SearchActivity: on any broadcast it reads the destination path extra,
 * which is null when absent, and passes it to returnToMain.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchReceiver extends BroadcastReceiver
{
    final SearchActivity activity;

    SearchReceiver( SearchActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive( Context context, Intent intent )
    {
        String destination = intent.getStringExtra( "search_extra_dest_path" );
        activity.returnToMain( destination );
    }
}

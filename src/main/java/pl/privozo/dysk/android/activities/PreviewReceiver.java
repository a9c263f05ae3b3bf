/*
 * Broadcast receiver tied to one preview page fragment; any broadcast it gets, whatever its action
 * or extras, makes that page refresh its menu.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PreviewReceiver extends BroadcastReceiver
{
    final PreviewActivity.PreviewPageFragment page;

    PreviewReceiver( PreviewActivity.PreviewPageFragment page )
    {
        this.page = page;
    }

    @Override
    public final void onReceive( Context context, Intent intent )
    {
        page.updateMenu();
    }
}

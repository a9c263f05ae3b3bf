/*
 * Reruns itself every 60 seconds through the application scheduler and, whenever
 * OnetDotService.appFocused is set, starts OnetDotService with a has_focus event.
 */
package pl.privozo.dysk.android.services;

import pl.privozo.dysk.android.OnetDiscApplication;

final class KeepAliveTask implements Runnable {

    @Override
    public final void run() {

        OnetDiscApplication.scheduleDelayed(this, 60 * 1000);

        if (OnetDotService.appFocused)
            OnetDiscApplication.getInstance().startService(OnetDotService.buildIntent(OnetDotService.FocusEvent.has_focus));

    }

}

/*
 * Concrete BaseNotification that adds no fields or behaviour of its own.
 */
package pl.privozo.dysk.android.notification;

public final class DownloadNotification
        extends BaseNotification {

    public DownloadNotification() {

    }

}

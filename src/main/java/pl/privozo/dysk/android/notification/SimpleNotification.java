/*
 * Concrete BaseNotification with no state or behaviour beyond the base.
 */
package pl.privozo.dysk.android.notification;

public final class SimpleNotification extends BaseNotification {

    public SimpleNotification() {
    }

}

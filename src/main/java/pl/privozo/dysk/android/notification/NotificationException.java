/*
 * Checked exception with no fields or members beyond the defaults.
 */
package pl.privozo.dysk.android.notification;

public final class NotificationException extends Exception {
}

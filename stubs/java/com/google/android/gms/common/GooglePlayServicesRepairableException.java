// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (named by the advertising id's callers).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message; Play services' class also carries a connection status code and a
     * repair Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}

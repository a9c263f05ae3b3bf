// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (named by the advertising id's callers).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}

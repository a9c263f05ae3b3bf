// Stand-in for Splunk MINT's com.splunk.mint.Mint (not on Maven Central): logs the handled exceptions it is
// given; sends nothing.
package com.splunk.mint;

import android.util.Log;

public class Mint {
    public static void logException(Exception exception) {
        Log.w("Mint", "handled exception", exception);
    }
}

/*
 * Int constants, not an enum, for the connection states that DiskApiClient reports; the values are
 * distinct, from 0 to 4.
 */
package pl.privozo.dysk.api;

/**
 * States of the connection that DiskApiClient passes to its listeners.
 */
public final class ConnectionState {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int RULES_NOT_ACCEPTED = 2;
    public static final int FAILED = 3;
    /** Set by the login screen when the device has no network; the session is kept. */
    public static final int NO_CONNECTION = 4;

    private ConnectionState() {
    }
}

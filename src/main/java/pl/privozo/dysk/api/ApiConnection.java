/*
 * Holds the user agent and connection-pool limits that BaseApiClient reads once, when it builds
 * its connection manager.
 */
package pl.privozo.dysk.api;

/**
 * Settings of the HTTP connections of a BaseApiClient.
 */
public final class ApiConnection {

    /** Sent as the User-Agent of every request; DownloadTask copies it for the DownloadManager. */
    public final String userAgent;
    /**
     * Changes made after the client is built have no effect.
     */
    public int maxTotalConnections = 20;
    public int maxConnectionsPerRoute = 10;
    /** Only ProxiedApiClient uses it, for the route to localhost:80. */
    public int maxProxyRouteConnections = 10;

    public ApiConnection(String userAgent) {
        this.userAgent = userAgent;
    }
}

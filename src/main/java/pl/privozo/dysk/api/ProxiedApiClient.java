package pl.privozo.dysk.api;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public final class ProxiedApiClient extends BaseApiClient {

    public ProxiedApiClient(ApiConnection connection, boolean gson) {
        super(connection, createParams(connection), gson);
    }

    /**
     * All limits come from the connection settings. The proxy route gets its own cap,
     * maxProxyRouteConnections, next to the two limits set before it.
     */
    private static PoolingClientConnectionManager createParams(ApiConnection connection) {
        PoolingClientConnectionManager params = new PoolingClientConnectionManager(createSchemeRegistry());

        params.setMaxTotal(connection.maxTotalConnections);
        params.setDefaultMaxPerRoute(connection.maxConnectionsPerRoute);

        // Route through the local proxy host on port 80
        HttpHost proxy = new HttpHost("localhost", 80);
        params.setMaxPerRoute(new HttpRoute(proxy), connection.maxProxyRouteConnections);

        return params;
    }

}

/*
 * Builds an API client whose pooled connection manager takes its limits from the ApiConnection: a
 * total cap, a default per-route cap, and a separate cap for the route to localhost port 80. The
 * manager is made by a static method because it must exist before the BaseApiClient constructor
 * receives it.
 */
package pl.privozo.dysk.api;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public final class ProxiedApiClient extends BaseApiClient {

    public ProxiedApiClient(ApiConnection connection, boolean gson) {
        super(connection, createConnectionManager(connection), gson);
    }

    private static PoolingClientConnectionManager createConnectionManager(ApiConnection connection) {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(createSchemeRegistry());

        manager.setMaxTotal(connection.maxTotalConnections);
        manager.setDefaultMaxPerRoute(connection.maxConnectionsPerRoute);

        // Route through the local proxy host on port 80
        HttpHost proxy = new HttpHost("localhost", 80);
        manager.setMaxPerRoute(new HttpRoute(proxy), connection.maxProxyRouteConnections);

        return manager;
    }

}

package pl.privozo.dysk.api;

import b.a.a.n_2;

public final class ProxiedApiClient extends BaseApiClient {

    public ProxiedApiClient(ApiConnection connection, boolean gson) {
        super(connection, createParams(connection), gson);
    }

    /**
     * All limits come from the connection settings. The proxy route gets its own cap,
     * maxProxyRouteConnections, next to the two limits set before it.
     */
    private static b.a.a.i.c.n createParams(ApiConnection connection) {
        b.a.a.i.c.n params = new b.a.a.i.c.n(createSchemeRegistry());

        params.a(connection.maxTotalConnections);
        params.b(connection.maxConnectionsPerRoute);

        // Route through the local proxy host on port 80
        n_2 proxy = new n_2("localhost", 80);
        params.a(new b.a.a.f.b.b_2(proxy), connection.maxProxyRouteConnections);

        return params;
    }

}

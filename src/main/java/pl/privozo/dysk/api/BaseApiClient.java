/*
 * Runs API requests over one pooled Apache HttpClient that all calls of this client share. The
 * constructor builds the pool from the ApiConnection limits and an http/https scheme registry, and
 * sets the user agent. execute registers the request as pending, sends it, and has the handler
 * check and then parse the response. It always unregisters the request and frees the connection at
 * the end. Subclasses may pass in their own connection manager.
 */
package pl.privozo.dysk.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Executes ApiRequests with Apache HttpClient and hands each response to its ResponseHandler.
 * Requests in progress are listed in pendingRequests, so DyskApiClient can abort them.
 */
public class BaseApiClient {

    /** Requests being executed; lock on the collection itself. */
    final Collection<ApiRequest> pendingRequests = new ArrayList<ApiRequest>();

    private final ApiConnection connection;
    /**
     * One client serves all calls, so connections are reused from the pool across requests.
     */
    private final DefaultHttpClient httpClient;

    /**
     * Connection limits come from connection. The flag is unused.
     */
    public BaseApiClient(ApiConnection connection, boolean gson) {
        this(connection, createConnectionManager(connection), gson);
    }

    /**
     * Lets a subclass supply a manager with its own routes and limits.
     */
    protected BaseApiClient(ApiConnection connection, PoolingClientConnectionManager connectionManager, boolean gson) {
        this.connection = connection;
        this.httpClient = new DefaultHttpClient(connectionManager);
        // Without a user agent, the HttpClient's default one is sent.
        if (connection.userAgent != null) {
            HttpProtocolParams.setUserAgent(httpClient.getParams(), connection.userAgent);
        }
    }

    private static PoolingClientConnectionManager createConnectionManager(ApiConnection connection) {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(createSchemeRegistry());
        // Caps all open connections together and each host route separately: with the defaults, 20
        // in total and at most 10 to any one host.
        manager.setMaxTotal(connection.maxTotalConnections);
        manager.setDefaultMaxPerRoute(connection.maxConnectionsPerRoute);
        return manager;
    }

    /**
     * http on port 80 and https on port 443. The https factory goes through the older Scheme
     * constructor, which android's own copy of SSLSocketFactory fits.
     */
    @SuppressWarnings("deprecation")
    protected static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public ApiConnection getConnection() {
        return connection;
    }

    /**
     * Sends the request, lets the handler check the response, and returns what the handler
     * parsed. Declares nothing, but rethrows IOException and the handlers' ApiErrorException,
     * MalformedResponseException and XmlDeserializationException unchanged.
     */
    public <T> ApiResponse<T> execute(ApiRequest request, ResponseHandler<T> handler) {
        synchronized (pendingRequests) {
            // Added before sending, so an abort from another thread can find the request while it
            // blocks in execute.
            pendingRequests.add(request);
        }
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
            handler.checkResponse(response);
            return handler.parseResponse(response);
        } catch (IOException e) {
            // sneakyThrow never returns; the throw only ends this path for the compiler, and the
            // caller sees the original IOException.
            throw sneakyThrow(e);
        } finally {
            synchronized (pendingRequests) {
                // Removed on every exit, whether the call succeeded or failed, so the list holds
                // only requests that are running.
                pendingRequests.remove(request);
            }
            // The handlers release the bodies they read; this frees the connection when a check
            // threw first.
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}

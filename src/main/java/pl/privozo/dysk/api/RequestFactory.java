/*
 * Builds ApiRequests for the API: each create overload validates the method and URI, adds default
 * headers followed by the caller's headers, and may attach a string, serialized XML or file body.
 * A TransferMonitor is bound last through withMonitor, which wraps the finished request in a
 * MonitoredRequest and marks the monitor as taken. All methods are static and the singleton holds
 * no state.
 */
package pl.privozo.dysk.api;

import java.io.File;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;

import pl.privozo.dysk.api.data.request.RequestData;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;

/**
 * Factory class provide creating request for specified set of data.
 */
final class RequestFactory {

    private static final RequestFactory INSTANCE = new RequestFactory();

    private RequestFactory() {
    }

    public static RequestFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Adds default headers to the request.
     */
    private static void addDefaultHeaders(ApiRequest request, RequestHeaders headers) {
        // Defaults go first and caller headers are appended after them, so a caller header with
        // the same name is added alongside the default rather than replacing it.
        request.addHeader("Timestamp-Format", "UNIX");
        request.addHeader("Accept", ContentType.XML.toString());

        if (headers != null) {
            for (Header header : headers.headers) {
                request.addHeader(header);
            }
        }
    }

    /**
     * Sets messageBody to the request. If the body is null or empty, no changes
     * will be made.
     */
    private static void setBody(ApiRequest request, String messageBody) {
        if (messageBody != null && messageBody.length() != 0) {
            // The body is encoded as UTF-8.
            request.setEntity(new StringEntity(messageBody, "UTF-8"));
        }
    }

    /**
     * A monitor serves one request at a time: binding a monitor whose request field is still set
     * throws, and TransferMonitor.detach clears it; a null monitor returns the request unchanged.
     */
    static ApiRequest withMonitor(ApiRequest request, TransferMonitor monitor) {
        if (monitor != null) {
            MonitoredRequest monitoredRequest = new MonitoredRequest(request, monitor);
            if (monitor.request != null) {
                throw new IllegalStateException("Monitor already attached.");
            }
            monitor.request = monitoredRequest;
            request = monitoredRequest;
        }
        return request;
    }

    public static ApiRequest create(HttpMethod method, URI url, RequestHeaders headers) {
        if (method == null) {
            throw new IllegalArgumentException("method may not be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("uri may not be null");
        }
        // Every overload funnels through here, so all requests carry the default headers and the
        // same argument checks.
        ApiRequest request = new ApiRequest(method, url);
        addDefaultHeaders(request, headers);
        return request;
    }

    public static ApiRequest create(HttpMethod method, URI uri, RequestHeaders headers, TransferMonitor monitor) {
        return withMonitor(create(method, uri, headers), monitor);
    }

    public static ApiRequest create(HttpMethod method, URI url, RequestHeaders headers,
            String content) {
        ApiRequest request = create(method, url, headers);
        setBody(request, content);

        return request;
    }

    public static ApiRequest create(HttpMethod method, URI url, RequestHeaders headers,
            RequestData data) throws XmlSerializationException {
        ApiRequest request = create(method, url, headers);

        if (data != null) {
            // Serialization errors propagate as XmlSerializationException; the XML Content-Type
            // header is added only when data is given.
            String xmlData = XmlSerializer.getInstance().serialize(data);
            setBody(request, xmlData);
            request.addHeader("Content-Type", ContentType.XML.mimeType);
        }

        return request;
    }

    public static ApiRequest create(HttpMethod method, URI url, RequestHeaders headers,
            File byteData, TransferMonitor monitor) {

        ApiRequest request = create(method, url, headers);

        if (byteData != null) {
            FileEntity entity =
                    new FileEntity(byteData, org.apache.http.entity.ContentType.create("binary/octet-stream"));

            // Expect-continue lets the server answer before the file body is sent, so a rejected
            // upload does not transfer the file.
            request.getParams().setParameter("http.protocol.expect-continue", Boolean.TRUE);
            request.setEntity(entity);
        }

        // With a null file the request has no body but is still wrapped by any given monitor.
        return withMonitor(request, monitor);
    }
}

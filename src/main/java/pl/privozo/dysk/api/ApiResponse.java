package pl.privozo.dysk.api;

import org.apache.http.Header;
import org.apache.http.StatusLine;

/**
 * ApiResponse unifies the information received from server. Object contains http
 * status line, headers, raw body and the data deserialized from the body.
 */
public final class ApiResponse<T> {
    /** Status line of the response. */
    StatusLine statusLine;

    /** Response headers. */
    Header[] headers;

    /** Response raw body (may be unparsable). */
    String body;

    /** Data deserialized from the response body. */
    public T data;

}

package pl.privozo.dysk.api;

import b.a.a.e_2;

/**
 * ApiResponse unifies the information received from server. Object contains http
 * status line, headers, raw body and the data deserialized from the body.
 */
public final class ApiResponse<T> {
    /** Status line of the response. */
    b.a.a.af statusLine;

    /** Response headers. */
    e_2[] headers;

    /** Response raw body (may be unparsable). */
    String body;

    /** Data deserialized from the response body. */
    public T data;

}

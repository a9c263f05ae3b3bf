/*
 * Fixed set of HTTP methods, each paired with its request-line verb.
 */
package pl.privozo.dysk.api;

/**
 * HTTP methods of the API. verb is the request-line method that ApiRequest.getMethod() returns.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    public final String verb;

    HttpMethod(String verb) {
        this.verb = verb;
    }
}

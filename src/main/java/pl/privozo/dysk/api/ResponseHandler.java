package pl.privozo.dysk.api;

/**
 * Validates an HTTP response and turns it into an ApiResponse carrying typed data.
 */
public interface ResponseHandler<T> {
    void checkResponse(b.a.a.s response);
    ApiResponse<T> parseResponse(b.a.a.s response);
}

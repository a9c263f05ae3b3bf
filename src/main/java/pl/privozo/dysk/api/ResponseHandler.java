/*
 * Two-step contract: checkResponse validates a response before parseResponse converts it.
 */
package pl.privozo.dysk.api;

import org.apache.http.HttpResponse;

public interface ResponseHandler<T> {
    void checkResponse(HttpResponse response);
    ApiResponse<T> parseResponse(HttpResponse response);
}

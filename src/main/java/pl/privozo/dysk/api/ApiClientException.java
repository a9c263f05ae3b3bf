/*
 * A checked exception for API client failures, carrying only a message.
 */
package pl.privozo.dysk.api;

public final class ApiClientException extends Exception {

    public ApiClientException(String message) {
        super(message);
    }

}

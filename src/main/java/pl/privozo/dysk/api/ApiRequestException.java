/*
 * Checked exception of the API client; the no-argument form leaves the message null.
 */
package pl.privozo.dysk.api;

/**
 * Checked exception that carries only a message, with no cause. Thrown without a message after
 * DiskApiClient has already handled an authorization error (message shown, session dropped), so
 * callers only end the request.
 */
public final class ApiRequestException extends Exception {

    public ApiRequestException() {
    }

    public ApiRequestException(String message) {
        super(message);
    }

}

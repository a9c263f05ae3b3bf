/*
 * API exception raised on the client for a directory path that is too long; it carries only a
 * message.
 */
package pl.privozo.dysk.api;

import pl.privozo.dysk.api.exception.ApiException;

/**
 * A directory path longer than the server allows, found before any request is sent.
 */
public class PathTooLongException extends ApiException {

    private static final long serialVersionUID = 10000001L;

    public PathTooLongException(String message) {
        super(message);
    }
}

/*
 * Wraps an authorization error as an IOException, keeping its message but not setting it as the
 * cause.
 */
package pl.privozo.dysk.api;

import java.io.IOException;

import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;

public final class AuthorizationIOException extends IOException {

    AuthorizationIOException(AuthorizationErrorException e) {
        super(e.getMessage());
    }

}

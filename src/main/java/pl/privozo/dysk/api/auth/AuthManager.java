/*
 * Contract for building an account token, checking it, and formatting an authorization value from
 * an account name and token.
 */
package pl.privozo.dysk.api.auth;

import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

public interface AuthManager {
    
    public AuthToken createToken(String accountName, String authToken);

    public void validate(AuthToken token) throws AuthTokenValidationException;

    public String formatAuthorization(String accountName, String token);

}

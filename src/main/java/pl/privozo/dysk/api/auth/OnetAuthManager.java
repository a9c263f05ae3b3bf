package pl.privozo.dysk.api.auth;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;

/**
 * Service that allows (1) to validate authentication data of Disk API request, (2) to
 * create authentication token from given user credentials.
 */
public final class OnetAuthManager implements AuthManager {

    /**
     * Produces "ONETLOGIN <account>:<token>" with the arguments inserted as given.
     */
    @Override
    public final String formatAuthorization(String accountName, String token) {
        return String.format("%s %s:%s", "ONETLOGIN", accountName, token);
    }

    @Override
    public final AuthToken createToken(String accountName, String token) {
        return new OnetAuthToken(accountName, token);
    }

    /**
     * Performs validation of authorization token data.
     *
     * @param authToken
     * @throws pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException
     */
    @Override
    public final void validate(AuthToken authToken) throws AuthTokenValidationException {
        // A null token is rejected with code A3 before any of its fields are read.
        if (authToken == null) {
            throw new AuthTokenValidationException("A3",
                    "Authorization token may not be null");
        }

        // The account name is checked first, so later steps can assume it passed the email check.
        if (RequestValidator.isInvalidEmail(authToken.getAccountName())) {
            throw new AuthTokenValidationException("A3",
                    "Malformed user account name");
        }

		// more elaborated authorization token validation
        final StringTokenizer sToken = new StringTokenizer(authToken.getAuthorization(), " :");

        // Space and colon both split, and runs of them collapse, so "ONET abc" and "ONET:abc" both
        // give two tokens. Any extra part makes the count wrong.
        if (sToken.countTokens() != 2) {
            throw new AuthTokenValidationException("A3",
                    "Malformed authorization token");
        }

        // check authorization method
        if (!sToken.nextToken().equals("ONET")) {
            // A2 is used only when the method word is not exactly "ONET", which is case-sensitive.
            // Every other malformed case uses A3.
            throw new AuthTokenValidationException("A2",
                    "Unknown authorization method");
        }

		// and token itself
        // token is 64 lowercase alphanumeric chars
        final String token = sToken.nextToken();
        // The whole token must be exactly 64 characters from 0-9 and a-z. Uppercase letters fail.
        if (token == null || token.length() == 0 || !Pattern.compile("[0-9a-z]{64}").matcher(token).matches()) {
            throw new AuthTokenValidationException("A3",
                    "Malformed authorization token");
        }

    }
}

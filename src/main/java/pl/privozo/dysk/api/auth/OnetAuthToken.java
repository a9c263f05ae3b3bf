package pl.privozo.dysk.api.auth;

/**
 * Authorization credentials using the "ONET" authorization method.
 */
public final class OnetAuthToken extends AuthToken {

    /**
     * Creates new authorization token.
     *
     * @param accountName Account name associated with the token.
     * @param authToken Secret authorization data.
     */
    public OnetAuthToken(String accountName, String authToken) {
        // The format string is passed to AuthToken. In java.util.Formatter, %2$s refers to the
        // second format argument.
        super(accountName, authToken, "ONET %2$s");
    }
}

/*
 * Immutable pair of account name and token, plus the pattern that builds the Authorization header;
 * subclasses choose the pattern.
 */
package pl.privozo.dysk.api.auth;

/**
 * Account name and secret token of a session, and the format of its Authorization header.
 */
public abstract class AuthToken {

    private final String accountName;
    private final String token;
    private final String authorizationFormat;

    /**
     * @param authorizationFormat java.util.Formatter pattern; %1$s is the account name and %2$s
     * the token.
     */
    protected AuthToken(String accountName, String token, String authorizationFormat) {
        this.accountName = accountName;
        this.token = token;
        this.authorizationFormat = authorizationFormat;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getToken() {
        return token;
    }

    /**
     * Value of the Authorization header, e.g. "ONET <token>".
     */
    public String getAuthorization() {
        // Formatted on every call. For example, the pattern "X %2$s" with token "abc" gives "X
        // abc", because that pattern ignores the account name.
        return String.format(authorizationFormat, accountName, token);
    }
}

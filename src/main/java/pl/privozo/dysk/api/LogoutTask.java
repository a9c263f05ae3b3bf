/*
 * Background thread that sends the server-side logout for one stored token and ignores the
 * outcome.
 */
package pl.privozo.dysk.api;

import pl.privozo.dysk.api.auth.AuthToken;

/**
 * Logs the old session out on the server in the background, after DiskApiClient has already
 * dropped it locally.
 */
final class LogoutTask extends Thread {

    private final DiskApiClient client;
    /**
     * The token of the dropped session, fixed at creation, so a later login does not change which
     * session is logged out.
     */
    private final AuthToken token;

    LogoutTask(DiskApiClient client, AuthToken token) {
        this.client = client;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            client.api.logout(token);
        } catch (Exception e) {
            // The local logout is done; the server's answer changes nothing.
        }
    }
}

/*
 * Status check used by the response handlers that fails on every status code but one.
 */
package pl.privozo.dysk.api;

import org.apache.http.StatusLine;

import pl.privozo.dysk.api.exception.MalformedResponseException;

/**
 * Accepts exactly one status code, the one the call expects.
 */
final class ExpectedStatusCheck implements StatusLineCheck {

    private final int expected;

    ExpectedStatusCheck(int expected) {
        this.expected = expected;
    }

    @Override
    public final void check(StatusLine statusLine) throws MalformedResponseException {
        // Only an exact match passes: a check built for 201 rejects a 200, although both are
        // successes.
        if (statusLine.getStatusCode() != expected) {
            throw new MalformedResponseException("Status code different than expected");
        }
    }
}

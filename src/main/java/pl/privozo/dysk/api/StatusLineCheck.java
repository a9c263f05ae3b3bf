package pl.privozo.dysk.api;

import pl.privozo.dysk.api.exception.MalformedResponseException;

/**
 * Rejects an unexpected status line by throwing MalformedResponseException.
 */
public interface StatusLineCheck {
    void check(b.a.a.af statusLine) throws MalformedResponseException;
}

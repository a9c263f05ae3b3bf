/*
 * Validates a response status line, throwing MalformedResponseException when it is unacceptable.
 */
package pl.privozo.dysk.api;

import org.apache.http.StatusLine;

import pl.privozo.dysk.api.exception.MalformedResponseException;

public interface StatusLineCheck {
    void check(StatusLine statusLine) throws MalformedResponseException;
}

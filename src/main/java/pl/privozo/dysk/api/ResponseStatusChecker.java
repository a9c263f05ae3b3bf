/*
 * Checks a response status line for its DyskApiClient owner, accepting only 200 OK and 304 Not
 * Modified and throwing MalformedResponseException for any other code.
 */
package pl.privozo.dysk.api;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

import pl.privozo.dysk.api.exception.MalformedResponseException;

final class ResponseStatusChecker implements StatusLineCheck {
    final DyskApiClient owner;

    ResponseStatusChecker(DyskApiClient dyskApiClient) {
        this.owner = dyskApiClient;
    }

    @Override
    public final void check(StatusLine statusLine) throws MalformedResponseException {
    	int statusCode = statusLine.getStatusCode();
        // Any other code is rejected, including success codes such as 201 and 204.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_NOT_MODIFIED) {
            throw new MalformedResponseException("Status code different than expected");
        }
    }

}

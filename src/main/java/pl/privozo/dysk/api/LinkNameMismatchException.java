/*
 * API exception for a link created under a different name; its message holds both names.
 */
package pl.privozo.dysk.api;

import pl.privozo.dysk.api.exception.ApiException;

/**
 * The server created a public link under another name than the one asked for.
 */
public class LinkNameMismatchException extends ApiException {

    private static final long serialVersionUID = 10000001L;

    public LinkNameMismatchException(String requestedName, String returnedName) {
        // For example, asking for "a" and getting "b" gives "Link name mismatch: requested a,
        // server returned b".
        super("Link name mismatch: requested " + requestedName + ", server returned " + returnedName);
    }
}

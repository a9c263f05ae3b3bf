/*
 * Unchecked exception that adds nothing to RuntimeException; its constructors pass a message, a
 * cause, or both straight through.
 */
package com.splunk.mint.util;

public final class a_2 extends RuntimeException {

    public a_2(final String detailMessage) {
        super(detailMessage);
    }

    public a_2(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public a_2(final Throwable throwable) {
        super(throwable);
    }
}

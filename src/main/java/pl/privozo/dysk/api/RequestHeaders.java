/*
 * Collects a request's headers as an ordered list that RequestFactory reads.
 */
package pl.privozo.dysk.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Headers of one request, kept in the order they were added; RequestFactory adds them after its
 * defaults.
 */
public final class RequestHeaders {

    final List<Header> headers = new ArrayList<Header>();

    public void add(String name, String value) {
        // Duplicates are kept, so a second setContentType adds another Content-Type header instead
        // of replacing the first.
        headers.add(new BasicHeader(name, value));
    }

    public void setContentType(ContentType type) {
        add("Content-Type", type.mimeType);
    }
}

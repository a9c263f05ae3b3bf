/*
 * MIME types of the API; mimeType is the value RequestHeaders.setContentType writes into the
 * Content-Type header.
 */
package pl.privozo.dysk.api;

/**
 * Content types the API sends and expects.
 */
public enum ContentType {
    XML("application/xml"),
    URL_ENCODED("application/x-www-form-urlencoded");

    public final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The MIME type, as RequestFactory sends it in the Accept header.
     */
    @Override
    public String toString() {
        return mimeType;
    }
}

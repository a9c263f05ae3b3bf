/*
 * Turns remote names into percent-encoded URI text, either keeping slashes or encoding them, and
 * brings names to Unicode NFC.
 */
package pl.privozo.dysk.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;

/**
 * Encoding of remote names for URIs and headers, and their normal form.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * UTF-8 percent-encoding with a space as "%20". '/' stays, so "/a b/c" gives "/a%20b/c";
     * null stays null (a search phrase may be null).
     */
    public static String encode(String name) {
        return name == null ? null : encodeSegment(name).replace("%2F", "/");
    }

    /**
     * A path for the URI as one encoded segment: inner slashes become "%2F", so "/a b/c" gives
     * "/a%20b%2Fc".
     */
    public static String formatEncodedPath(String path) {
        // One leading slash is dropped before encoding so that it does not become "%2F"; "a" and
        // "/a" both give "/a".
        return "/" + encodeSegment(path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Unicode NFC form; already normal names, such as those the server echoes, come back equal.
     */
    public static String normalize(String name) {
        return name == null ? null : Normalizer.normalize(name, Normalizer.Form.NFC);
    }

    private static String encodeSegment(String s) {
        try {
            // URLEncoder writes a space as '+' and a real '+' as "%2B", so this replace touches
            // only spaces. UTF-8 is always supported, so the catch never runs.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

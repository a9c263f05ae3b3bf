package pl.privozo.dysk.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates target Urls for each method used by the API.
 */
final class ApiUrlBuilder {

    /**
     * Never null or empty; the constructor rejects both.
     */
    final String host;
    private final boolean secure;
    private final String path;

    public ApiUrlBuilder(String host, boolean secure, byte unused) {
        this(host, secure);
    }

    /**
     * Create object using host name.
     * 
     * @param host name of the host(base url)
     * @param secure true if url should be build with "https" instead of "http"
     */
    ApiUrlBuilder(String host, boolean secure) {
        // Validated here because every URI is built by prefixing this host.
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("Host name may not be null nor empty");
        }
        this.host = host;
        this.secure = secure;
        this.path = null;
        // Builds one URI up front, so a host that cannot form a valid URI fails at construction
        // with IllegalArgumentException instead of on the first request.
        buildUri(null, null);
    }

    /**
     * Create url based on host, optional path prefix and optionally you can add
     * some additional colletion of strings to complete url.
     * 
     * @param segments path segments added to url string
     * @param items item in path (usually file or folder name)
     */
    final URI buildUri(List<String> segments, List<String> items) {
        StringBuilder url = new StringBuilder();
        url.append(String.format("%1$s://%2$s%3$s",
                secure ? "https" : "http",
                host,
                path != null ? "/" + path : ""));
        if (segments != null) {
            for (String segment : segments) {
                // Segments get a leading slash when missing. For example, "files" and "/a" give
                // "/files/a".
                if (!segment.startsWith("/")) {
                    segment = "/" + segment;
                }
                url.append(segment);
            }
        }
        if (items != null) {
            for (String item : items) {
                // Items are appended as they are, with no separator and no encoding.
                url.append(item);
            }
        }

        // Nothing is encoded here. URI.create throws IllegalArgumentException on characters not
        // legal in a URI, such as a space, so segments must already be legal.
        return URI.create(url.toString());
    }

    /**
     * Returns URI based on specified path segment
     */
    public final URI uriFor(PathSegment path) {
        List<String> segments = new ArrayList<String>();
        segments.add(path.getPath());
        return buildUri(segments, null);
    }

    /**
     * Returns URI based on specified path segment and file path
     */
    public final URI uriForSegment(PathSegment pathSegment, String filePath) {
        List<String> segments = new ArrayList<String>();
        segments.add(pathSegment.getPath());
        segments.add(NameUtils.encode(filePath));
        return buildUri(segments, null);
    }

    /**
     * Returns URI based on specified path segment and encoded file path
     */
    public final URI uriForEncodedSegment(PathSegment pathSegment, String filePath) {
        List<String> segments = new ArrayList<String>();
        segments.add(pathSegment.getPath());
        segments.add(NameUtils.formatEncodedPath(filePath));
        return buildUri(segments, null);
    }

    /**
     * Returns URI built from a path segment and an action segment
     */
    public final URI uriForItem(PathSegment section, ActionSegment action) {
        List<String> segments = new ArrayList<String>();
        segments.add(section.getPath());
        List<String> items = new ArrayList<String>();
        items.add(action.getQueryString());
        return buildUri(segments, items);
    }
}

/*
 * Fixed set of API sections; getPath returns each one's bare word, without a leading slash.
 */
package pl.privozo.dysk.api;

/**
 * Sections of the API, each the first segment of the request path: USERS gives "/users".
 */
enum ApiSection implements PathSegment {

    USERS("users"),
    FILES("files"),
    PUBLIC("public"),
    SHARES("shares"),
    MANAGER("manager"),
    PARAMS("params"),
    MOBILE("mobile");

    private final String path;

    private ApiSection(String path) {
        this.path = path;
    }

    @Override
    public final String getPath() {
        return path;
    }

}

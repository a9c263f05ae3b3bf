/*
 * Names the server API operations, each fixed at construction to a path token. getQueryString
 * prefixes that token with '?', so LIST yields "?list" and SUBLIST_FLAT yields "?sublistflat".
 */
package pl.privozo.dysk.api;

enum ApiMethod implements ActionSegment {

    QUOTA("quota"),
    MKDIR("mkdir"),
    COPY("copy"),
    MOVE("move"),
    DELETE("delete"),
    ZIP("zip"),
    LOGIN("login"),
    LOGOUT("logout"),
    TIMESTAMPS("timestamps"),
    TOKEN("token"),
    LIST("list"),
    SUBLIST("sublist"),
    SUBLIST_FLAT("sublistflat"),
    SEARCH("search"),
    LINKINFO("linkinfo"),
    LINKEDIT("linkedit"),
    NOTIFICATION("notification"),
    THUMBNAIL("thumbnail"),
    SHAREMESSAGE("sharemessage"),

    IMSI_CHECK("imsi_check"),
    SEND_TOKEN("send_token"),
    VERIFY_TOKEN("verify_token"),
    REGISTER("register"),
    LAST_MODIFIED("lastmodified");

    private final String path;

    private ApiMethod(String path) {
        this.path = path;
    }

    @Override
    public final String getQueryString() {
        return "?".concat(path);
    }

}

package pl.privozo.dysk.api.util;

/**
 * Classes of HTTP status codes, each with a regular expression matching its codes.
 */
public enum HttpStatusClass {

    /**
     * Each pattern must match the whole decimal status text, so a value matches only if it has
     * exactly three digits.
     */
    INFO("1[0-9][0-9]"),
    SUCCES("2[0-9][0-9]"),
    REDIR("3[0-9][0-9]"),
    CLIENT_ERROR("4[0-9][0-9]"),
    SERVER_ERROR("5[0-9][0-9]");

    HttpStatusClass(String pat){
        pattern = pat;
    }
    
    /**
     * Package-private, read by HttpStatusChecker.
     */
    final String pattern;
}

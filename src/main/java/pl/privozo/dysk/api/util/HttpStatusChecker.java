/*
 * Classifies an HTTP status code by matching its decimal text against each HttpStatusClass pattern
 * in turn, then reports whether the first match is a client or server error. The singleton
 * instance holds no state, and the check itself is static.
 */
package pl.privozo.dysk.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpStatusChecker {
    private static final HttpStatusChecker instance = new HttpStatusChecker();

    public final static HttpStatusChecker getInstance(){
        return instance;
    }
    
    private HttpStatusChecker() {

    }

    /**
     * Static utility method checking given HTTP status code value.
     *
     * @param httpStatus HTTP status code
     * @return true if given status code is a client error (4xx) or server
     * error (5xx), false otherwise
     */
    public static boolean isErrorStatus(int httpStatus) {

        // cls stays null when no pattern matches, as for 99, 600 or any negative code, so such
        // values do not count as errors.
        HttpStatusClass cls = null;
        Pattern p = null;
        Matcher m = null;

        // Each branch compiles the class pattern and requires a full match of the text; 404 fails
        // INFO, SUCCES and REDIR and lands on CLIENT_ERROR.
        if ((p = Pattern.compile(HttpStatusClass.INFO.pattern)) != null &&
                (m = p.matcher(String.valueOf(httpStatus))) != null &&
                m.matches() == true) {
            cls = HttpStatusClass.INFO;
        }
        else if ((p = Pattern.compile(HttpStatusClass.SUCCES.pattern)) != null &&
                (m = p.matcher(String.valueOf(httpStatus))) != null &&
                m.matches() == true) {
            cls = HttpStatusClass.SUCCES;
        }
        else if ((p = Pattern.compile(HttpStatusClass.REDIR.pattern)) != null &&
                (m = p.matcher(String.valueOf(httpStatus))) != null &&
                m.matches() == true) {
            cls = HttpStatusClass.REDIR;
        }
        else if ((p = Pattern.compile(HttpStatusClass.CLIENT_ERROR.pattern)) != null &&
                (m = p.matcher(String.valueOf(httpStatus))) != null &&
                m.matches() == true) {
            cls = HttpStatusClass.CLIENT_ERROR;
        }
        else if ((p = Pattern.compile(HttpStatusClass.SERVER_ERROR.pattern)) != null &&
                (m = p.matcher(String.valueOf(httpStatus))) != null &&
                m.matches() == true) {
            cls = HttpStatusClass.SERVER_ERROR;
        }

        // 503 yields true, and 302 yields false.
        return cls == HttpStatusClass.CLIENT_ERROR || cls == HttpStatusClass.SERVER_ERROR;
    }
}

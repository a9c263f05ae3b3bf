package pl.privozo.dysk.api;

import java.net.URI;

public class ApiRequest extends b.a.a.c.c.g {
    private String methodName;

    protected ApiRequest() {
    }

    /**
     * A null method or URI is rejected before anything is stored. The method's verb is what a_()
     * later returns.
     */
    public ApiRequest(HttpMethod method, URI uri) {
        super();

        if (method == null)
            throw new IllegalArgumentException("Method may not be null");

        if (uri == null)
            throw new IllegalArgumentException("Uri may not be nullbe null");

        this.methodName = method.verb;
        a(uri);
    }

    @Override
    public String a_() {
        return methodName;
    }

}

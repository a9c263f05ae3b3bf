package pl.privozo.dysk.api;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class ApiRequest extends HttpEntityEnclosingRequestBase {
    private String methodName;

    protected ApiRequest() {
    }

    /**
     * A null method or URI is rejected before anything is stored. The method's verb is what getMethod()
     * later returns.
     */
    public ApiRequest(HttpMethod method, URI uri) {
        super();

        if (method == null)
            throw new IllegalArgumentException("Method may not be null");

        if (uri == null)
            throw new IllegalArgumentException("Uri may not be nullbe null");

        this.methodName = method.verb;
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return methodName;
    }

}

/*
 * Response handler for calls whose only result is the status and headers. checkResponse runs three
 * checks in order. An error status is turned into the API error parsed from the response, an Error
 * header on a non-error status is treated as malformed, and then the configured status check must
 * pass. parseResponse keeps the status and headers and streams the body to the sink when there is
 * one.
 */
package pl.privozo.dysk.api;

import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

import pl.privozo.dysk.api.util.HttpStatusChecker;
import pl.privozo.dysk.api.exception.MalformedResponseException;

/**
 * Checks only the status of a response. With a sink, the body (e.g. a thumbnail) is copied into
 * it; otherwise the body is dropped.
 */
public final class StatusResponseHandler implements ResponseHandler<Void> {

    private final StatusLineCheck checker;
    private final OutputStream sink;

    /**
     * Any body is drained and dropped.
     */
    public StatusResponseHandler(int expectedStatusCode) {
        this(new ExpectedStatusCheck(expectedStatusCode), null);
    }

    /**
     * Expects 200 and writes the body to sink.
     */
    public StatusResponseHandler(OutputStream sink) {
        this(new ExpectedStatusCheck(HttpStatus.SC_OK), sink);
    }

    private StatusResponseHandler(StatusLineCheck checker, OutputStream sink) {
        this.checker = checker;
        this.sink = sink;
    }

    @Override
    public final void checkResponse(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            if (HttpStatusChecker.getInstance().isErrorStatus(statusLine.getStatusCode())) {
                // parseError builds the exception and it is thrown here, so nothing after this
                // line runs for an error status.
                throw ApiErrorFactory.getInstance().parseError(response);
            } else if (response.containsHeader("Error")) {
                String message = String.format("Response contains error header (%s)"
                        + " while http status is ok (%d)", response.getFirstHeader("Error").getValue(), statusLine.getStatusCode());
                throw new MalformedResponseException(message);
            }
            checker.check(statusLine);
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves unchanged; sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final ApiResponse<Void> parseResponse(HttpResponse httpResponse) {
        try {
            ApiResponse<Void> response = new ApiResponse<Void>();
            response.statusLine = httpResponse.getStatusLine();
            response.headers = httpResponse.getAllHeaders();
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                try {
                    if (sink != null) {
                        entity.writeTo(sink);
                    }
                } finally {
                    // Consumed even when writing to the sink fails, so the pooled connection is
                    // released; the sink itself is never closed here.
                    EntityUtils.consume(entity);
                }
            }
            return response;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}

/*
 * Validates and deserializes XML API responses into a given ResponseData class. checkResponse
 * throws the exception built by ApiErrorFactory for an error status, rejects an Error header on a
 * success status, applies the expected-status check and requires an XML content type.
 * parseResponse then reads the whole body and deserializes it. Both methods rethrow checked
 * exceptions unchecked through sneakyThrow, so callers may receive IOException or
 * MalformedResponseException without a throws clause.
 */
package pl.privozo.dysk.api;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

import pl.privozo.dysk.api.data.response.ResponseData;
import pl.privozo.dysk.api.exception.MalformedResponseException;
import pl.privozo.dysk.api.util.HttpStatusChecker;

/**
 * Interprets response as simple xml document which can be deserialized.
 */
final class XmlResponseHandler<T extends ResponseData> implements ResponseHandler<T> {

    private final StatusLineCheck checker;
    private Class<T> responseClass;

    public XmlResponseHandler(Class<T> responseClass, int expectedStatusCode) {
        this(responseClass, new ExpectedStatusCheck(expectedStatusCode));
    }

    private XmlResponseHandler(Class<T> responseClass, StatusLineCheck checker) {
        this.responseClass = responseClass;
        this.checker = checker;
    }

    @Override
    public final void checkResponse(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            // The error status is tested before the Error header, so a failed status is parsed
            // into an API error even when the header is also present.
            boolean isErrorStatus = HttpStatusChecker.getInstance().isErrorStatus(statusLine.getStatusCode());
            boolean isErrorHeader = response.containsHeader("Error");

            if (isErrorStatus) {
                throw ApiErrorFactory.getInstance().parseError(response);

            } else if (isErrorHeader) {
                String message = String.format("Response contains error header (%s)"
                        + " while http status is ok (%d)", response.getFirstHeader("Error").getValue(), statusLine.getStatusCode());
                throw new MalformedResponseException(message);
            }

            if (checker != null) {
                checker.check(response.getStatusLine());
            }

            Header header = response.getFirstHeader("Content-type");
            // A substring test, so a Content-type value that carries parameters after the XML MIME
            // type still passes.
            if (header == null || !header.getValue().contains(ContentType.XML.mimeType)) {
                throw new MalformedResponseException("Content type not set to application/xml.");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final ApiResponse<T> parseResponse(HttpResponse httpResponse) {
        try {
            ApiResponse<T> response = new ApiResponse<T>();
            response.statusLine = httpResponse.getStatusLine();
            response.headers = httpResponse.getAllHeaders();
            HttpEntity entity = httpResponse.getEntity();
            try {
                if (entity == null) {
                    throw new MalformedResponseException("Response body missing");
                }
                // The whole body is buffered as a string before deserialization and kept on the
                // response.
                response.body = EntityUtils.toString(entity);
                response.data = XmlSerializer.getInstance().deserialize(response.body,
                        responseClass);
            } finally {
                if (entity != null) {
                    // Consumed in finally so the entity is released on every path, including a
                    // deserialization failure.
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
        // E is inferred as an unchecked type at each call site, so the compiler accepts throwing
        // any Throwable; the method never returns, and the caller's throw statement only tells the
        // compiler the path ends.
        throw (E) t;
    }
}

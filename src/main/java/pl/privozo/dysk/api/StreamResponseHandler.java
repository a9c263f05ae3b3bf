/*
 * Downloads a response body into a caller's stream. checkResponse delegates to a
 * StatusResponseHandler that expects 200. parseResponse keeps the status and headers and copies
 * the body in 4096-byte chunks, through a MonitoredInputStream when there is a monitor. It always
 * consumes the entity at the end.
 */
package pl.privozo.dysk.api;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import pl.privozo.dysk.api.util.MonitoredInputStream;
import pl.privozo.dysk.api.data.response.ResponseData;
import pl.privozo.dysk.api.exception.MalformedResponseException;

/**
 * Copies the body of a 200 response (a downloaded file) into a stream, reporting the progress to
 * the monitor when there is one. The caller reads the headers (Content-Type); data stays null, the
 * class only names the kind of content.
 */
final class StreamResponseHandler<T extends ResponseData> implements ResponseHandler<T> {

    /**
     * Owned by the caller: it is written to but never flushed or closed here.
     */
    private final OutputStream out;
    private final TransferMonitor monitor;
    private final StatusResponseHandler checker = new StatusResponseHandler(HttpStatus.SC_OK);

    public StreamResponseHandler(OutputStream out, TransferMonitor monitor, Class<T> metaClass) {
        this.out = out;
        this.monitor = monitor;
    }

    /** The same check as a status-only call: errors, an error header, then the status. */
    @Override
    public final void checkResponse(HttpResponse response) {
        checker.checkResponse(response);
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
                    // A 200 with no body is an error here, since a download needs bytes.
                    throw new MalformedResponseException("Byte data content missing");
                }
                if (monitor != null) {
                    // Reported before the first read; the value may be negative when the server
                    // sends no length.
                    monitor.onContentLength(entity.getContentLength());
                }
                InputStream in = monitor != null ? new MonitoredInputStream(entity.getContent(), monitor) : entity.getContent();
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 only at the end of the content; a short read just writes fewer
                // bytes.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                if (monitor != null) {
                    // the whole content has been transferred
                    monitor.onComplete();
                }
                return response;
            } finally {
                if (entity != null) {
                    // Runs on success and on failure alike, so the connection goes back to the
                    // pool even after a failed write.
                    EntityUtils.consume(entity);
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns, and callers get the original exception type.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}

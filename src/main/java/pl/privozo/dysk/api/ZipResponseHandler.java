/*
 * Unpacks a zip response body into an ObjectStorage while reporting progress to an optional
 * TransferMonitor. checkResponse validates the status, the Error header, the presence of
 * Content-type and Content-Disposition and an exact zip content type. parseResponse streams the
 * body through a MonitoredInputStream into a ZipInputStream and hands each entry to extractEntry,
 * which writes it to the sink or discards it. A failed write or close deletes that object and
 * extraction continues; a failed read deletes it and aborts the whole response.
 */
package pl.privozo.dysk.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

import pl.privozo.dysk.api.exception.MalformedResponseException;
import pl.privozo.dysk.api.storage.ObjectStorage;
import pl.privozo.dysk.api.util.HttpStatusChecker;
import pl.privozo.dysk.api.util.MonitoredInputStream;

/** Reconstructs byte data from zip format to folder structure. */
final class ZipResponseHandler implements ResponseHandler<Void> {
    private final ObjectStorage sink;
    private final TransferMonitor monitor;
    private final StatusLineCheck checker;

    public ZipResponseHandler(ObjectStorage sink, TransferMonitor monitor) {
        // Only 200 OK passes the expected-status check by default.
        this(sink, monitor, new ExpectedStatusCheck(HttpStatus.SC_OK));
    }

    /**
     * Creates handler for byte data zip archives.
     * 
     * @param sink place where the files will be unpacked
     * @param monitor monitors the result of the operation
     */
    private ZipResponseHandler(ObjectStorage sink, TransferMonitor monitor,
            StatusLineCheck checker) {
        this.sink = sink;
        this.monitor = monitor;
        this.checker = checker;
    }

    @Override
    public final void checkResponse(HttpResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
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

            // Both headers must exist; this also guarantees that the Content-type header fetched
            // below is non-null.
            boolean validContentType =
                    response.containsHeader("Content-type") && response.containsHeader("Content-Disposition");
            if (!validContentType) {
                throw new MalformedResponseException("Content headers missing.");
            }

            Header header = response.getFirstHeader("Content-type");
            // Exact comparison, so a value with parameters such as a charset is rejected.
            if (!header.getValue().equals("application/x-zip")) {
                throw new MalformedResponseException("Content type not set to application/x-zip.");
            }
        } catch (Throwable t) {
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
            try {
                if (entity == null) {
                    throw new MalformedResponseException("Byte data content missing");
                }

                // update monitor with total byte data length
                if (monitor != null) {
                    // HttpEntity reports a negative length when the length is unknown, and that
                    // value is passed on unchanged.
                    monitor.onContentLength(entity.getContentLength());
                }

                // Progress is counted on the raw response bytes beneath the zip decoder; the
                // monitor passed here may be null.
                ZipInputStream in =
                        new ZipInputStream(new MonitoredInputStream(entity.getContent(), monitor));

                // iterate streamed zip
                int entriesCount = 0;
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    entriesCount++;
                    // ZipEntry.getSize returns -1 when the size is not stored before the entry
                    // data, and that value goes to the sink as is.
                    extractEntry(in, entry.getName(), entry.getSize());
                }

                if (monitor != null) {
                    // Reported after the last entry has been read, before the entity is consumed.
                    monitor.onComplete();
                }

                if (entriesCount == 0) {
                    sink.commit();
                }

                return response;
            } finally {
                if (entity != null) {
                    // Consuming in finally releases the connection even when extraction throws.
                    EntityUtils.consume(entity);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void extractEntry(final InputStream in, String entryName, long entrySize) throws IOException {
        // Names that fail isRelativeEntryName get no stream and their data is read and discarded;
        // a null stream from the sink has the same effect.
        OutputStream out = isRelativeEntryName(entryName) ? sink.openStream(entryName, entrySize) : null;
        byte[] buffer = new byte[4096];
        int len;
        if (out != null) {
            try {
                while ((len = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, len);
                    } catch (IOException ex) {
                        // A write failure drops the partial object, drains the rest of this entry
                        // so the zip stream can move to the next one, and stops copying; the close
                        // below still runs.
                        sink.deleteObject(entryName);

                        // skip entry
                        while (in.read(buffer) != -1) {
                        }
                        break;
                    }
                }
            } catch (IOException ex) {
                // A failed read closes and deletes the partial object, then ends the download.
                out.close();
                sink.deleteObject(entryName);
                // Rethrown to parseResponse, which propagates it after the entity is consumed.
                throw ex;
            }
            try {
                out.close();
            } catch (IOException ex) {
                // A failed close also drops the object, but extraction continues with the next
                // entry.
                sink.deleteObject(entryName);
            }
        } else {
            // skip entry
            while ((len = in.read(buffer)) != -1) {
            }
        }
    }

    /** Checks that the entry name is a relative path which does not leave the sink. */
    private static boolean isRelativeEntryName(String name) {
        // A null name counts as not relative.
        if (name == null) {
            return false;
        }
        // Backslashes are treated as separators, so a name like "a\..\b" is caught by the ".."
        // check below.
        String normalized = name.replace('\\', '/');
        // Rejects absolute paths and drive-letter forms, for example "/x" and "C:x" both fail.
        if (normalized.startsWith("/") || (normalized.length() > 1 && normalized.charAt(1) == ':')) {
            return false;
        }
        for (String part : normalized.split("/")) {
            // Any ".." part fails, for example "a/../b"; "a/b" and "a/...b" pass.
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        // Same unchecked rethrow as in XmlResponseHandler: E is inferred as unchecked at each call
        // site and the method never returns.
        throw (E) t;
    }
}

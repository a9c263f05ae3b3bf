/*
 * Decorates an ApiRequest so that its body reports upload progress. Every entity set on it is
 * wrapped in a MonitoredEntity, including one that is already present at construction. The
 * wrapper's writeTo reports the length, routes the bytes through a MonitoredOutputStream and then
 * signals completion.
 */
package pl.privozo.dysk.api;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import pl.privozo.dysk.api.util.MonitoredOutputStream;

/**
 * Request whose body, when it has one, reports its upload to a TransferMonitor: the length first,
 * then each written chunk, then onComplete once all of it is written.
 */
final class MonitoredRequest extends DelegatingRequest {

    private final TransferMonitor monitor;

    MonitoredRequest(ApiRequest request, TransferMonitor monitor) {
        super(request);
        // Assigned before the setEntity call below, which reads it to build the wrapper.
        this.monitor = monitor;
        // uploads set their entity before the monitor is attached
        if (request.getEntity() != null) {
            setEntity(request.getEntity());
        }
    }

    @Override
    public void setEntity(HttpEntity entity) {
        super.setEntity(entity != null ? new MonitoredEntity(entity, monitor) : null);
    }

    private static final class MonitoredEntity extends HttpEntityWrapper {

        private final TransferMonitor monitor;

        MonitoredEntity(HttpEntity entity, TransferMonitor monitor) {
            super(entity);
            this.monitor = monitor;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // getContentLength may be negative when the length is unknown.
            monitor.onContentLength(getContentLength());
            super.writeTo(new MonitoredOutputStream(out, monitor));
            // Reached only when the write returns normally; a failed write throws past it.
            monitor.onComplete();
        }
    }
}

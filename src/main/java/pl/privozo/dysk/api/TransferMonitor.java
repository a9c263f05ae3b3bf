package pl.privozo.dysk.api;

import pl.privozo.dysk.api.util.TransferListener;

public abstract class TransferMonitor implements TransferListener {

    /**
     * Set by RequestFactory.withMonitor. While non-null, the monitor is taken and cannot be
     * attached to another request.
     */
    public ApiRequest request;

    /**
     * Only the request currently held may detach. Any other request throws and leaves the monitor
     * attached.
     */
    final void detach(ApiRequest request) {
        if (this.request != request) {
            throw new IllegalStateException("Request not monitored.");
        }
        this.request = null;
    }

    @Override
    public final void onBytesTransferred(long bytes) {
        onBytesProgress(bytes);
    }

    @Override
    public final void onError() {
        // the callback is chosen by the state of the monitored request
        if (request.isAborted()) {
            onAborted();
        } else {
            onFailure();
        }
    }

    /**
     * Invoked before the content is transferred, with the content length of the
     * entity.
     * 
     * @param length length of monitored content
     */
    public abstract void onContentLength(long length);

    /**
     * Progress of transfer (downloading/uploading).
     * 
     * @param bytes bytes transferred since the previous call
     */
    public abstract void onBytesProgress(long bytes);

    /**
     * Invoked when the whole content has been transferred.
     */
    public abstract void onComplete();

    public abstract void onAborted();

    public abstract void onFailure();
}

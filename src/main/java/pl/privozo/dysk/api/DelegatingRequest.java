/*
 * Wraps an ApiRequest and forwards each overridden request method to it, so the headers, URI,
 * entity, parameters and abort state seen through the wrapper are those of the wrapped request.
 * Only setEntity is left non-final; every other forwarder is final, so subclasses can intercept
 * entity assignment but cannot change how the rest reaches the delegate.
 */
package pl.privozo.dysk.api;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.params.HttpParams;

/**
 *  Request that forwards all calls to a wrapped request.
 */
abstract class DelegatingRequest extends ApiRequest {

    /**
     * The wrapped request.
     */
    protected final ApiRequest delegate;

    /**
     * Creates a new wrapped request.
     * 
     * @param request the request to wrap
     */
    public DelegatingRequest(ApiRequest request) {
        // The wrapped request is held by reference, so changes made through either object are
        // visible through both.
        delegate = request;
    }

    @Override
    public final HttpEntity getEntity() {
        return delegate.getEntity();
    }

    @Override
    public void setEntity(HttpEntity entity) {
        // Overridable, so a subclass can replace or wrap the entity before passing it to the
        // wrapped request.
        delegate.setEntity(entity);
    }

    @Override
    public final boolean expectContinue() {
        return delegate.expectContinue();
    }

    @Override
    public final String getMethod() {
        return delegate.getMethod();
    }

    @Override
    public final void abort() {
        // Aborting the wrapper aborts the wrapped request, so isAborted gives the same answer on
        // both.
        delegate.abort();
    }

    @Override
    public final ProtocolVersion getProtocolVersion() {
        return delegate.getProtocolVersion();
    }

    @Override
    public final RequestLine getRequestLine() {
        return delegate.getRequestLine();
    }

    @Override
    public final URI getURI() {
        return delegate.getURI();
    }

    @Override
    public final boolean isAborted() {
        return delegate.isAborted();
    }

    @Override
    public final void setReleaseTrigger(ConnectionReleaseTrigger trigger) {
        // The client's connection hooks are registered on the wrapped request, the same object
        // that abort acts on.
        delegate.setReleaseTrigger(trigger);
    }

    @Override
    public final void setConnectionRequest(ClientConnectionRequest req) {
        delegate.setConnectionRequest(req);
    }

    @Override
    public final void setURI(URI uri) {
        delegate.setURI(uri);
    }

    @Override
    public final void addHeader(Header header) {
        delegate.addHeader(header);
    }

    @Override
    public final void addHeader(String name, String value) {
        delegate.addHeader(name, value);
    }

    @Override
    public final boolean containsHeader(String name) {
        return delegate.containsHeader(name);
    }

    @Override
    public final Header[] getAllHeaders() {
        return delegate.getAllHeaders();
    }

    @Override
    public final Header getFirstHeader(String name) {
        return delegate.getFirstHeader(name);
    }

    @Override
    public final Header[] getHeaders(String name) {
        return delegate.getHeaders(name);
    }

    @Override
    public final HttpParams getParams() {
        // Returns the wrapped request's parameters, so values set before wrapping, such as
        // expect-continue in RequestFactory, stay in effect.
        return delegate.getParams();
    }

    @Override
    public final HeaderIterator headerIterator() {
        return delegate.headerIterator();
    }

    @Override
    public final HeaderIterator headerIterator(String name) {
        return delegate.headerIterator(name);
    }

    @Override
    public final void removeHeaders(String name) {
        delegate.removeHeaders(name);
    }

    @Override
    public final void setHeader(String name, String value) {
        delegate.setHeader(name, value);
    }

    @Override
    public final void setHeaders(Header[] headers) {
        delegate.setHeaders(headers);
    }

    @Override
    public final void setParams(HttpParams params) {
        delegate.setParams(params);
    }

}

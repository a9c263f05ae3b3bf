package pl.privozo.dysk.api;

import b.a.a.f.e_2;
import b.a.a.h_2;
import b.a.a.k_2;

import java.net.URI;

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
        // Not checked for null. Every forwarded call would then throw NullPointerException.
        delegate = request;
    }

    @Override
    public final k_2 b() {
        return delegate.b();
    }

    @Override
    public void a(k_2 k) {
        // The only non-final forwarder, so subclasses can intercept the entity being set. All
        // other calls always go straight to the delegate.
        delegate.a(k);
    }

    @Override
    public final boolean a() {
        return delegate.a();
    }

    @Override
    public final String a_() {
        return delegate.a_();
    }

    @Override
    public final void h() {
        delegate.h();
    }

    @Override
    public final b.a.a.ac c() {
        return delegate.c();
    }

    @Override
    public final b.a.a.ae g() {
        return delegate.g();
    }

    @Override
    public final URI k() {
        return delegate.k();
    }

    @Override
    public final boolean i() {
        // Answered by the delegate. TransferMonitor.onError reads this value through the wrapper
        // it holds.
        return delegate.i();
    }

    @Override
    public final void a(e_2 f) {
        delegate.a(f);
    }

    @Override
    public final void a(b.a.a.f.i req) {
        delegate.a(req);
    }

    @Override
    public final void a(URI uri) {
        delegate.a(uri);
    }

    @Override
    public final void a(b.a.a.e_2 header) {
        delegate.a(header);
    }

    @Override
    public final void a(String name, String value) {
        delegate.a(name, value);
    }

    @Override
    public final boolean a(String name) {
        return delegate.a(name);
    }

    @Override
    public final b.a.a.e_2[] d() {
        return delegate.d();
    }

    @Override
    public final b.a.a.e_2 c(String name) {
        return delegate.c(name);
    }

    @Override
    public final b.a.a.e_2[] b(String name) {
        return delegate.b(name);
    }

    @Override
    public final b.a.a.l.d f() {
        return delegate.f();
    }

    @Override
    public final h_2 e() {
        return delegate.e();
    }

    @Override
    public final h_2 e(String name) {
        return delegate.e(name);
    }

    @Override
    public final void d(String service) {
        delegate.d(service);
    }

    @Override
    public final void b(String name, String value) {
        delegate.b(name, value);
    }

    @Override
    public final void a(b.a.a.e_2[] headers) {
        delegate.a(headers);
    }

    @Override
    public final void a(b.a.a.l.d params) {
        delegate.a(params);
    }

}

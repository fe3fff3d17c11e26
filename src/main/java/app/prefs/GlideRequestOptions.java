package app.prefs;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import d.d.a.n.k.b.g_2;
import d.d.a.n.k.b.o_2;

/**
 * Request options whose builder methods return this subclass.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Typed shortcut for p(size), used by GlideRequestBuilder.overrideSize.
     */
    public final GlideRequestOptions setOverrideSize(int size) {
        return (GlideRequestOptions) super.p(size);
    }

    /**
     * Each override only narrows the return type. The cast assumes super returns this object or a
     * copy of it, and throws ClassCastException otherwise.
     */
    @Override
    public RequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to d_6 so the copy keeps this subclass type.
        return (GlideRequestOptions) super.d_6();
    }

    @Override
    public RequestOptions d_6() {
        return (GlideRequestOptions) super.d_6();
    }

    @Override
    public RequestOptions e(Class cls) {
        return (GlideRequestOptions) super.e(cls);
    }

    @Override
    public RequestOptions f(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    public RequestOptions g(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public RequestOptions h(int value) {
        return (GlideRequestOptions) super.h(value);
    }

    @Override
    public RequestOptions j() {
        t = true;
        return this;
    }

    @Override
    public RequestOptions k() {
        // Unlike most overrides, k and m call n directly rather than super.k and super.m.
        return (GlideRequestOptions) n(DownsampleStrategy.b, new g_2());
    }

    @Override
    public RequestOptions l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public RequestOptions m() {
        RequestOptions options = n(DownsampleStrategy.a, new o_2());
        options.y = true;
        return (GlideRequestOptions) options;
    }

    @Override
    public RequestOptions o(int width, int height) {
        return (GlideRequestOptions) super.o(width, height);
    }

    @Override
    public RequestOptions p(int size) {
        return (GlideRequestOptions) super.p(size);
    }

    @Override
    public RequestOptions q(Priority priority) {
        return (GlideRequestOptions) super.q(priority);
    }

    @Override
    public RequestOptions s(Option option, Object value) {
        return (GlideRequestOptions) super.s(option, value);
    }

    @Override
    public RequestOptions t(d.d.a.n.b key) {
        return (GlideRequestOptions) super.t(key);
    }

    @Override
    public RequestOptions u(boolean flag) {
        return (GlideRequestOptions) super.u(flag);
    }

    @Override
    public RequestOptions x(boolean flag) {
        return (GlideRequestOptions) super.x(flag);
    }

    /**
     * Returning GlideRequestOptions lets GlideRequestBuilder chain setOverrideSize and v straight
     * after a.
     */
    @Override
    public final GlideRequestOptions a(RequestOptions options) {
        return (GlideRequestOptions) super.a(options);
    }

    /**
     * Same as h(value), but typed as GlideRequestOptions for callers.
     */
    public final GlideRequestOptions z(int value) {
        return (GlideRequestOptions) super.h(value);
    }
}

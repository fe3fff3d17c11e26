/*
 * Extends Glide's RequestOptions so that every chained option call returns this subtype, letting
 * code such as the request manager keep working with GlideRequestOptions. Each override calls the
 * parent method and casts its result back. The cast holds because the parent returns the same
 * options object or a copy of it, and a copy keeps this runtime class. setOverrideSize and
 * setError reach the same parent calls as override(size) and error(value) but are declared with
 * the subtype.
 */
package app.prefs;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose builder methods return this subclass.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Typed shortcut for override(size).
     */
    public final GlideRequestOptions setOverrideSize(int size) {
        // One size serves as both width and height, so 300 gives a 300x300 target.
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    public RequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public RequestOptions clone() {
        // The copy keeps this subclass type.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions error(int value) {
        return (GlideRequestOptions) super.error(value);
    }

    @Override
    public RequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public RequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public RequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> RequestOptions set(Option<Y> option, Y value) {
        // Generic per-option setter; the type parameter ties each Option key to the type of its
        // value.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * Returning GlideRequestOptions lets GlideRequestBuilder chain setOverrideSize and transform
     * straight after apply.
     */
    @Override
    public final GlideRequestOptions apply(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * Same as error(value), but typed as GlideRequestOptions for callers.
     */
    public final GlideRequestOptions setError(int value) {
        return (GlideRequestOptions) super.error(value);
    }
}

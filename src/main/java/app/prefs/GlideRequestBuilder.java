/*
 * Subclasses Glide's RequestBuilder so that chained calls keep returning this subtype, and callers
 * stay on the typed builder after load, transform, override or clone. Each override delegates to
 * the parent and casts the result. The casts hold as long as the parent returns this builder or a
 * copy made by clone, since a clone keeps the runtime class.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request builder handed out by {@link GlideRequestManager}; it holds its own options.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions<?> options) {
        super.apply(options);
        // Returns this builder itself rather than the parent's result, so chaining continues on
        // the same object.
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The clone keeps the GlideRequestBuilder type.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Typed shortcut for override(size); the builder holds its own options.
     */
    public GlideRequestBuilder<TranscodeType> overrideSize(final int size) {
        // override(size) uses one value for width and height, so 200 asks for a 200x200 target.
        return (GlideRequestBuilder<TranscodeType>) override(size);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String str) {
        return (GlideRequestBuilder<TranscodeType>) super.load(str);
    }
}

package app.prefs;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder that keeps its options as {@link GlideRequestOptions}.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder a(RequestOptions options) {
        super.a(options);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routed through d_6 so the clone keeps the GlideRequestBuilder type.
        return (GlideRequestBuilder) super.d_6();
    }

    @Override
    public RequestBuilder d_6() {
        return (GlideRequestBuilder) super.d_6();
    }

    @Override
    public RequestBuilder i(Object model) {
        this.h = model;
        j = true;
        return this;
    }

    /**
     * Options that are already GlideRequestOptions are used directly. Otherwise a new
     * GlideRequestOptions is built from f_3, so earlier settings are kept before the size is set.
     */
    public GlideRequestBuilder<TranscodeType> overrideSize(final int size) {
        if (e() instanceof GlideRequestOptions) {
            f_3 = ((GlideRequestOptions) e()).setOverrideSize(size);
        } else {
            f_3 = new GlideRequestOptions().a(f_3).setOverrideSize(size);
        }
        return this;
    }


    /**
     * Same branching as overrideSize, so f_3 always ends up a GlideRequestOptions.
     */
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        if (e() instanceof GlideRequestOptions) {
            f_3 = (GlideRequestOptions) ((GlideRequestOptions) e()).v(transformation, true);
        } else {
            f_3 = (GlideRequestOptions) new GlideRequestOptions().a(f_3).v(transformation, true);
        }
        return this;
    }

    @Override
    public RequestBuilder j(String str) {
        this.h = str;
        j = true;
        return this;
    }
}

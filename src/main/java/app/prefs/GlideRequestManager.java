/*
 * Makes as() create GlideRequestBuilder objects, so the drawable and bitmap builders that the
 * parent's asDrawable and asBitmap produce through it can be cast to that subtype. Default request
 * options given to this manager are wrapped in GlideRequestOptions when they are not already of
 * that type.
 */
package app.prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances.
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class cls) {
        // asDrawable(), asBitmap() and load cast to GlideRequestBuilder; those casts hold only while
        // builders come from here.
        return new GlideRequestBuilder(glide, this, cls, context);
    }

    /**
     * Starts a drawable request and loads the url string in one step, typed for chaining.
     */
    public GlideRequestBuilder<Drawable> load(String url) {
        return (GlideRequestBuilder<Drawable>) asDrawable().load(url);
    }

    @Override
    public RequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public RequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public void setRequestOptions(RequestOptions newOptions) {
        // Plain options are copied into a new GlideRequestOptions through apply, so the options
        // this manager holds are of that subtype.
        if(newOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(newOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(newOptions));
        }
    }
}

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
    public RequestBuilder d(Class cls) {
        // k(), f() and load cast to GlideRequestBuilder; those casts hold only while builders come
        // from here.
        return new GlideRequestBuilder(a, this, cls, b);
    }

    public GlideRequestBuilder<Drawable> load(String url) {
        return (GlideRequestBuilder<Drawable>) k().j(url);
    }

    @Override
    public RequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    public RequestBuilder f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    public void m(RequestOptions newOptions) {
        // Other option types are wrapped, so the options handed to super are always
        // GlideRequestOptions.
        if(newOptions instanceof GlideRequestOptions) {
            super.m(newOptions);
        } else {
            super.m(new GlideRequestOptions().a(newOptions));
        }
    }
}

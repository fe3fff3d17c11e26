/*
 * Shows a fixed two-page walkthrough. For each position it inflates an image page, sets the
 * matching drawable and adds the page to the pager container. The page view itself serves as the
 * pager's key object: isViewFromObject compares it by equality, and destroyItem removes it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.sundaymore.mobileapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class GuidePagerAdapter extends PagerAdapter {
    public Context context;

    public GuidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at two, so instantiateItem is only asked for positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(obj, "object");
        return Intrinsics.areEqual(view, obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the layout root's own layout params are dropped; addView
        // then gives it the container's default params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.guide_image_item, null);
        View imageView = view.findViewById(R.id.image);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "view.findViewById(R.id.image)");
        // Position 0 maps to bg_walkthroughs_one and position 1 to bg_walkthroughs_two.
        Drawable drawable = this.context.getResources().getDrawable(position == 1 ? R.drawable.bg_walkthroughs_two : (position == 0 ? R.drawable.bg_walkthroughs_one : -1));
        ((ImageView)imageView).setImageDrawable(drawable);
        container.addView(view);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        // Returning the view as the key is what lets isViewFromObject match the page by equality.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        Intrinsics.checkParameterIsNotNull(obj, "object");
        // Only View keys are removed; any other object passed in is ignored.
        if (obj instanceof View) {
            container.removeView((View)obj);
        }
    }
}

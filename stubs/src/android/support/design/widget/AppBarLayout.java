// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. Only met inside a CoordinatorLayout, so nothing
// makes one.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public abstract void addOnOffsetChangedListener(OnOffsetChangedListener listener);

    public abstract int getTotalScrollRange();

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}

// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. Only tested with instanceof, so nothing makes one.
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    public abstract void fling(int velocityY);
}

// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. Answers through androidx.core.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}

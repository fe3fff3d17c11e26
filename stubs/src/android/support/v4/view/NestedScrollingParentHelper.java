// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. Does its work through androidx.core's helper.
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}

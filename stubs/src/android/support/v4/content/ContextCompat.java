// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. Answers through androidx.core.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}

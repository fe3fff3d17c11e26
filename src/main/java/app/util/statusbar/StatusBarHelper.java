/*
 * Checks whether the activity's window has a translucent status bar, either from the theme
 * attribute or from the window flag. If it does, the code adds a hidden, tinted view sized to the
 * status bar height at the top of the decor view, to be shown later through statusBarView.
 * Otherwise statusBarView stays null.
 */
package app.util.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarHelper {
    public View statusBarView;
    public boolean translucent;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarHelper(Activity activity) {
        final Window window = activity.getWindow();
        ViewGroup viewGroup = (ViewGroup) window.getDecorView();

        // Reads the theme's windowTranslucentStatus, which defaults to false when the theme does
        // not set it.
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowTranslucentStatus
        });
        try {
            translucent = a.getBoolean(0, false);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading it throws.
            a.recycle();
        }
        int flags = window.getAttributes().flags;
        // A flag set on the window in code also counts, even when the theme does not request
        // translucency.
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            translucent = true;
        }
        if (translucent) {
            statusBarView = new View(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            lp.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(lp);
            // Black with alpha 0x99, about 60 percent opaque.
            statusBarView.setBackgroundColor(0x99000000);
            statusBarView.setVisibility(View.GONE);
            // 向ViewGroup添加statusBarView
            viewGroup.addView(statusBarView);
        }
    }
    protected int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId;
        // getIdentifier returns 0 when the system dimension is absent, and the height then stays
        // 0.
        if ((resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")) > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

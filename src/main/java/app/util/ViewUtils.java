/*
 * Static helpers that inflate a layout into a group, run a function on a new thread, or run one on
 * the main thread after a delay.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils  {

    public static void inflateInto(ViewGroup group, int layoutId) {
        // attachToRoot true adds the inflated layout as a child of group.
        LayoutInflater.from(group.getContext()).inflate(layoutId, group, true);
    }

    /**
     * receiver is not used; each call starts its own new thread.
     */
    public static void runOnNewThread(final Object receiver, Function0<Unit> function) {
        Intrinsics.checkParameterIsNotNull(function, "function");

        new Thread(() -> {
            function.invoke();
        }).start();
    }

    public static void postOnMainThreadDelayed(Object receiver, long delay, Function0<Unit> function) {
        // The function runs on the main looper after delay milliseconds; only receiver is
        // null-checked, not function.
        Intrinsics.checkParameterIsNotNull(receiver, "$this$onMainThreadDelay");
        (new Handler(Looper.getMainLooper())).postDelayed(() -> function.invoke(), delay);
    }
}

// Stand-in for the Android Support Library class of this name (not served here, and no jetifier): SmartRefreshLayout 2.x
// (io.github.scwang90, on Maven Central) is built against the support library. SmartRefreshLayout implements this; its nested-scroll
// callbacks are the framework ViewGroup's.
package android.support.v4.view;

public interface NestedScrollingParent {
}

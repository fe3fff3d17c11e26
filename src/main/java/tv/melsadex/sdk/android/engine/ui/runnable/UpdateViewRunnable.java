/*
 * Pushes an updated JSON component onto an ad view's component views when run. The ad view is held
 * weakly, so a run does nothing once the view has been collected. Each top-level component view
 * whose id matches the component receives it. Each compound screen also has its matching children
 * updated in visibility, web view activity and size. The run ends with a layout request so that
 * size changes take effect.
 */
package tv.melsadex.sdk.android.engine.ui.runnable;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import common.util.ui.UiUtils;

import tv.melsadex.sdk.android.engine.ui.view.AdView;
import tv.melsadex.sdk.android.engine.ui.view.ComponentCompoundscreen;
import tv.melsadex.sdk.android.engine.ui.view.ComponentView;
import tv.melsadex.sdk.android.engine.ui.view.ComponentWebView;
import tv.melsadex.sdk.android.engine.web.model.JsonComponent;

/**
 * AdView Runnable
 *
 * This class manage the componentView
 */

public class UpdateViewRunnable implements Runnable {

  /**
   * Weak so that a pending runnable does not keep the ad view alive.
   */
  public final WeakReference<AdView> viewRef;
  public JsonComponent component;

  /**
   * Constructor of the UpdateViewRunnable class
   *
   * @param view the current adview on which this runnable is apply
   * @param component the component data json
   */
  public UpdateViewRunnable(AdView view, JsonComponent component) {
    this.viewRef = new WeakReference<>(view);
    this.component = component;
  }

  /**
   * Runnable
   *
   * This method applies the component data to the matching component views, then relayouts the adview
   */
  @Override
  public void run() {
    AdView view = this.viewRef.get();
    if (view != null) {
      JsonComponent component = this.component;
      List<ComponentView> componentViews = view.g;
      if (componentViews != null) {
        for (ComponentView componentView : componentViews) {
          if (componentView.getComponentId().equals(component.getId())) {
            componentView.b(component);
          }
          // Checked for every compound screen, whether or not its own id matched.
          if (componentView instanceof ComponentCompoundscreen) {
            ComponentCompoundscreen compoundscreen = (ComponentCompoundscreen) componentView;
            for (ComponentView child : compoundscreen.q) {
              if (child.getComponentId().equals(component.getId())) {
                // Components visible by default are left untouched. Otherwise the child is shown
                // when the component is visible and hidden with GONE when it is not.
                if (!component.isDefaultVisible() && component.isVisible()) {
                  child.setVisibility(View.VISIBLE);
                } else if (!component.isDefaultVisible()) {
                  child.setVisibility(View.GONE);
                }
                // The active state is pushed only when the component is not active by default.
                if (!component.isDefaultActive() && child instanceof ComponentWebView) {
                  ((ComponentWebView) child).e(component.isActive());
                }
                // Sizes in the component are in dp and are converted to pixels before they are
                // compared.
                if (compoundscreen.getContext() != null && component.getSize() != null) {
                  int width = UiUtils.dpToPx(compoundscreen.getContext(), component.getSize().getWidth());
                  int height = UiUtils.dpToPx(compoundscreen.getContext(), component.getSize().getHeight());
                  // Only resize when the difference is larger than 10 pixels
                  if (child.getLayoutParams() != null && component.getSize() != null
                      && Math.abs(child.getLayoutParams().width - width) > 10) {
                    // With a current width of 300 px, a target of 305 px leaves it as it is
                    // (difference 5), while a target of 320 px replaces it (difference 20).
                    child.getLayoutParams().width = width;
                  }
                  if (child.getLayoutParams() != null && component.getSize() != null
                      && Math.abs(child.getLayoutParams().height - height) > 10) {
                    child.getLayoutParams().height = height;
                  }
                }
              }
            }
          }
        }
      }
      // Runs even when nothing matched, as long as the view is still alive.
      view.requestLayout();
    }
  }
}

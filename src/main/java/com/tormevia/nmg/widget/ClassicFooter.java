/*
 * A pull-to-refresh footer for the smart refresh layout library that inflates its own layout into
 * itself and leaves every callback empty, so its look comes only from that layout and nothing
 * changes with the refresh state. It returns itself as the view, moves with the content in
 * Translate style, asks for 500 ms before closing after a finish, and reports no horizontal-drag
 * support.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;

public final class ClassicFooter extends FrameLayout implements RefreshFooter {
   @Override
   public View getView() {
      return this;
   }

   @Override
   public SpinnerStyle getSpinnerStyle() {
      return SpinnerStyle.Translate;
   }

   @Override
   public void setPrimaryColors(int... primaryColors) {
   }

   @Override
   public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
   }

   @Override
   public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
   }

   @Override
   public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
   }

   @Override
   public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
   }

   @Override
   public int onFinish(RefreshLayout refreshLayout, boolean success) {
      return 500;
   }

   @Override
   public boolean setNoMoreData(boolean noMoreData) {
      // False tells the layout that this footer does not take on a no-more-data state.
      return false;
   }

   @Override
   public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
   }

   @Override
   public boolean isSupportHorizontalDrag() {
      return false;
   }

   @Override
   public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
   }

   /**
    * Only the (Context, AttributeSet) constructor exists, the form XML inflation uses; the
    * classics_footer layout is inflated into this frame right here.
    */
   public ClassicFooter(Context context, AttributeSet attrs) {
      super(context, attrs);
      ViewUtils.inflateInto(this, R.layout.classics_footer);
   }
}

/*
 * Drives the homepage category tab area in one of two styles, chosen by the view model's
 * showRoundTab. One style is a SmartTabLayout whose clicks are posted as HomeTabSwitch events. The
 * other is a hand-built strip of TextViews with a pill-shaped indicator that slides under the
 * selected tab. Each category list rebuilds the strip when it is shown, and the list is always
 * passed on to the HomepageCategoryTabListener. Within this class, selection reaches switchToTab
 * from selectedIndex changes, pager swipes and strip taps. switchToTab both writes selectedIndex
 * and moves the ViewPager, so its early return on an unchanged index keeps these paths from
 * looping.
 */
package com.tormevia.nmg.widget.homepage.category

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.sundaymore.mobileapp.R
import app.prefs.AppPreferences
import com.sundaymore.mobileapp.databinding.TabHome2Binding
import com.tormevia.nmg.extension.invokeTabListener
import com.tormevia.nmg.extension.setClickListener
import com.sundaymore.mobileapp.listener.HomepageCategoryTabListener
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.viewmodel.homepage.CategoryTabViewModel
import org.greenrobot.eventbus.EventBus

class CategoryTabView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {
    /**
     * Created on the first read of viewModel, using preferences from this view's context.
     */
    private val viewModelLazy = lazy { CategoryTabViewModel(AppPreferences(context)) }

    val viewModel: CategoryTabViewModel by viewModelLazy

    /**
     * Wires the tab_home2 views to the view model: the tab style, category list and selected
     * index observers; a swipe of the pager switches the rounded tab too.
     */
    fun bind(binding: TabHome2Binding, lifecycleOwner: LifecycleOwner, homepageCategoryTabListener: HomepageCategoryTabListener) {
        viewModel.showRoundTab.observe(lifecycleOwner) { onRoundTabVisibilityChanged(binding, it) }
        viewModel.categories.observe(lifecycleOwner) {
            onCategoryListChanged(viewModel, binding, homepageCategoryTabListener, it)
        }
        viewModel.selectedIndex.observe(lifecycleOwner) { onSelectedIndexChanged(binding, it) }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Only the rounded strip is synced from swipes. In the other mode
                // onCategoryListChanged does not build its children.
                if (viewModel.showRoundTab.value == true) switchToTab(binding, position)
            }
        })
    }

    // Switches between the rounded tab strip and the SmartTabLayout
    private fun onRoundTabVisibilityChanged(binding: TabHome2Binding, showRoundTab: Boolean) {
        binding.smartTabLayout.visibility = if (!showRoundTab) View.VISIBLE else View.GONE
        binding.roundTab.visibility = if (showRoundTab) View.VISIBLE else View.GONE
        if (!showRoundTab) {
            // Each tab click is passed through invokeTabListener to a listener that posts
            // HomeTabSwitch with the clicked position.
            val listener = SmartTabLayout.OnTabClickListener { position ->
                EventBus.getDefault().post(NmgMessageEvent.HomeTabSwitch(position))
            }
            binding.smartTabLayout.setOnTabClickListener { position -> invokeTabListener(listener, position) }
        }
    }

    private fun onSelectedIndexChanged(binding: TabHome2Binding, index: Int) {
        switchToTab(binding, index)
    }

    // Rebuilds the rounded tabs from the category list
    private fun onCategoryListChanged(
        viewModel: CategoryTabViewModel,
        binding: TabHome2Binding,
        homepageCategoryTabListener: HomepageCategoryTabListener,
        list: List<CategoryData>
    ) {
        // In SmartTabLayout mode the strip is left untouched, and only the listener at the end
        // hears about the list.
        if (viewModel.showRoundTab.value == true) {
            binding.roundTab.smoothScrollTo(0, 0)
            binding.tabContainer.removeAllViews()
            // The rebuilt strip starts on its first tab, as the pager does.
            viewModel.selectedIndex.value = 0
            list.forEachIndexed { index, categoryData ->
                val textView = TextView(context)
                textView.text = categoryData.name
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                if (index == 0) {
                    textView.setTextColor(Color.WHITE)
                } else {
                    // Only the first tab starts white, matching the selection reset above. The
                    // rest use the same inactive colour that switchToTab animates from and to.
                    textView.setTextColor(Color.parseColor("#7F7F7F"))
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                if (index > 0) {
                    // densityDpi / 160 converts dp to pixels using the system display metrics. At
                    // 480 dpi the 16 dp gap between tabs is 3 × 16 = 48 px.
                    layoutParams.leftMargin =
                        (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 16f).toInt()
                }
                textView.setClickListener({ view -> onTabViewClicked(binding, view) }, null)
                if (index == 0) {
                    // Measuring with 0 specs (UNSPECIFIED) gives the text's natural size before
                    // layout, so the indicator can be sized for the first tab right away.
                    textView.measure(0, 0)
                    val indicatorParams = binding.indicator.layoutParams as? FrameLayout.LayoutParams
                    if (indicatorParams != null) {
                        val density = Resources.getSystem().displayMetrics.densityDpi.toFloat()
                        // The indicator is 20 dp wider and 10 dp taller than the text, with 5 dp
                        // above and below. At 480 dpi a 200 px label gives 200 + 60 = 260 px.
                        indicatorParams.width = textView.measuredWidth + (density / 160 * 20f).toInt()
                        indicatorParams.height = textView.measuredHeight +
                                (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 10f).toInt()
                        indicatorParams.topMargin =
                            (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 5f).toInt()
                        indicatorParams.bottomMargin =
                            (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 5f).toInt()
                    }
                    // Starting offset of the indicator under the first tab: 14 dp, which is 42 px
                    // at 480 dpi.
                    binding.indicator.translationX =
                        Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 14f
                    val drawable = GradientDrawable()
                    drawable.setShape(GradientDrawable.RECTANGLE)
                    drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    // A huge radius makes the rectangle's ends as round as its size allows, giving
                    // a pill shape.
                    drawable.setCornerRadius(Float.MAX_VALUE)
                    binding.indicator.background = drawable
                }
                binding.tabContainer.addView(textView, layoutParams)
            }
        }
        // Runs for both tab styles. An empty list leaves the rounded strip empty but is still
        // reported.
        homepageCategoryTabListener.onCategoryListChanged(list)
    }

    private fun onTabViewClicked(binding: TabHome2Binding, view: View) {
        val currentItem = binding.viewPager.currentItem
        // Tapping the tab the pager already shows does nothing. indexOfChild gives the tab's page
        // because the children were added in list order.
        if (binding.tabContainer.indexOfChild(view) == currentItem) {
            return
        }
        switchToTab(binding, binding.tabContainer.indexOfChild(view))
    }

    fun switchToTab(binding: TabHome2Binding, index: Int) {
        // This return stops feedback loops. Writing selectedIndex below fires
        // onSelectedIndexChanged, and setCurrentItem can fire onPageSelected; both call back here
        // with the same index.
        if (viewModel.selectedIndex.value != null && viewModel.selectedIndex.value == index) {
            return
        }
        // The old tab is the one selected last (after a swipe the pager already shows the new
        // page); children must follow page order and all be TextViews.
        val oldTabPosition = viewModel.selectedIndex.value ?: binding.viewPager.currentItem
        viewModel.selectedIndex.value = index
        val oldTextView = binding.tabContainer.getChildAt(oldTabPosition) as TextView
        val newTextView = binding.tabContainer.getChildAt(index) as TextView

        oldTextView.clearAnimation()

        // 创建色值动画
        ObjectAnimator.ofInt(
            oldTextView,
            "textColor",
            Color.WHITE,
            Color.parseColor("#7F7F7F")
        ).also {
            it.setEvaluator(ArgbEvaluator())
            it.duration = 120
            it.start()
        }

        newTextView.clearAnimation()

        // 创建色值动画
        ObjectAnimator.ofInt(
            newTextView,
            "textColor",
            Color.parseColor("#7F7F7F"),
            Color.WHITE

        ).also {
            it.setEvaluator(ArgbEvaluator())
            it.duration = 120
            it.start()
        }

        // 移动滑动指示器
        ObjectAnimator.ofFloat(
            binding.indicator,
            "translationX",
            binding.indicator.translationX,
            newTextView.left.toFloat() - (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 10f).toInt()
        ).also {
            it.duration = 120
            it.start()
        }

        // The width moves to the new tab's measured width plus 20 dp over 200 ms. Each frame sets
        // the layout width and requests layout, so the resize finishes after the 120 ms slide.
        ValueAnimator.ofFloat(
            binding.indicator.width.toFloat(),
            newTextView.measuredWidth + Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 20f
        ).also {
            it.duration = 200
            it.addUpdateListener { anim ->
                val layoutParams = binding.indicator.layoutParams
                layoutParams.width = (anim.animatedValue as Float).toInt()
                binding.indicator.requestLayout()
            }
            it.start()
        }

        // Centres the new tab in the rounded strip: its midpoint (left, plus half its width, plus
        // 10 dp) minus half the strip width. For example, a 1080 px strip with a tab at left 600
        // px, 200 px wide, at 480 dpi gives 600 + 100 + 30 − 540 = 190.
        val offset = binding.roundTab.width / 2
        val padding = (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160 * 10f).toInt()
        binding.roundTab.smoothScrollTo(newTextView.measuredWidth / 2 + newTextView.left + padding - offset, 0)

        // 切换viewpager
        binding.viewPager.setCurrentItem(index, true)
    }
}

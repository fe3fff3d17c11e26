package com.tormevia.nmg.widget

import android.view.View

class ArticleExclusiveViewBindView3(private val articleView: ArticleExclusiveView) {
    operator fun invoke() {
        // 70dp threshold, e.g. density 2.0 gives 140px. tagFlowLayout must already be measured; a
        // measured height of 0 hides the icon.
        val limit = (articleView.context.resources.displayMetrics.density * 70.0f + 0.5f).toInt()
        if (articleView.tagFlowLayout.measuredHeight > limit) {
            articleView.foldIcon.visibility = View.VISIBLE
        } else {
            articleView.foldIcon.visibility = View.GONE
        }
    }
}

package com.tormevia.nmg.widget

import com.tormevia.nmg.model.vmodel.NewsArticleVModel

class ArticleHeaderViewBindView5(private val vmodel: NewsArticleVModel, private val headerView: ArticleHeaderView) {
    operator fun invoke() {
        // Each bind replaces the state, and the vmodel and the view share one instance.
        vmodel.headerFoldState = headerView.FoldState()
        headerView.foldState = vmodel.headerFoldState
        // tagFlowLayout must already be measured; it is compared against one tag row's height.
        if (headerView.tagFlowLayout.measuredHeight > headerView.collapsedHeight) {
            headerView.foldState?.overflows = true
            headerView.foldIcon.visibility = android.view.View.VISIBLE
        } else {
            headerView.foldIcon.visibility = android.view.View.GONE
            headerView.foldState?.overflows = false
        }
        headerView.refreshFoldState()
    }
}

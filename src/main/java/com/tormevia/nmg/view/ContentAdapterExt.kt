package com.tormevia.nmg.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormevia.nmg.adapter.ArticleContentAdapter
import com.tormevia.nmg.model.vmodel.NewsArticleVModel

/**
 * The row at the top of the list on screen.
 */
fun ArticleContentAdapter.currentVisibleItem(rv: RecyclerView): NewsArticleVModel? =
    data.getOrNull((rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

/**
 * The header row of the first article.
 */
fun ArticleContentAdapter.findTopNews(): NewsArticleVModel? = data.firstOrNull { it.customType == 11 }

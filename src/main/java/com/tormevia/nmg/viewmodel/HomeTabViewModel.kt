package com.tormevia.nmg.viewmodel

/**
 * A home tab's list: loads a page of items and counts the ones that are not ads (the next page's offset).
 */
abstract class HomeTabViewModel : BaseViewModel() {
    abstract suspend fun loadVideos(page: Int, pageSize: Int, query: String?): Any?

    abstract suspend fun countNonAdItems(list: List<*>): Int
}

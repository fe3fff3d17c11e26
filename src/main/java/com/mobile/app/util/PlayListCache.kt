package com.mobile.app.util

import com.tormevia.nmg.model.PlayList

/**
 * The playlists last fetched from the server; they count as expired EXPIRE_MS after the update.
 */
object PlayListCache {
    private const val EXPIRE_MS = 10 * 60 * 1000L
    private var updatedAt = 0L

    var playLists: List<PlayList> = emptyList()
        private set

    fun isExpired() = System.currentTimeMillis() - updatedAt > EXPIRE_MS

    fun update(list: List<PlayList>) {
        playLists = list
        updatedAt = System.currentTimeMillis()
    }
}

/*
 * Groups videos under a playlist and can list them without ad items.
 */
package com.tormevia.nmg.model

data class PlayList(
    val id: Int,
    val name: String?,
    val playlist_code: String?,
    val videos: List<VideoData>? = listOf()
){
    /**
     * Drops items whose item_type is "ad"; a null videos list gives an empty list.
     */
    fun getPuredVideos() = videos?.filter {
        it.item_type != "ad"
    } ?: listOf()
}

/*
 * Gson-mapped video entry whose JSON keys "thumbnail" and "auto_thumbnail" fill uploadedThumbnail
 * and defaultThumbnail.
 */
package com.tormevia.nmg.model

import com.google.gson.annotations.SerializedName

data class AOLVideo(
    val video_id: String?,
    @SerializedName("thumbnail")
    val uploadedThumbnail: String?,
    @SerializedName("auto_thumbnail")
    val defaultThumbnail: String?,
    val length: Int,
    val width: Int,
    val height: Int
)

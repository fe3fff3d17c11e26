package com.tormevia.nmg.model

import com.google.gson.annotations.SerializedName

data class Properties(
    val Thumbnail: List<Thumbnail>,
    val caption: String,
    val url: String,
    val tag: String,
    val content: String,
    val social_media: String,
    val embeded_media: String,
    val widget: String?,
    // Label analytics use for a linked image (cpc button)
    val nameForGA: String?,
    // The API sends width and height as a number or a string
    @SerializedName("width") val rawWidth: Any,
    @SerializedName("height") val rawHeight: Any,
    /** Name an in-article "#anchor" link jumps to. */
    val anchor: String? = null
) {
    /**
     * Never throws: 320 stays 320, 320.0 becomes 320, "320" becomes 320, and "abc" or any other
     * type becomes 0.
     */
    val width: Int
        get() = when (rawWidth) {
            is Int -> rawWidth
            is Double -> rawWidth.toInt()
            is String -> rawWidth.toIntOrNull() ?: 0
            else -> 0
        }
    /**
     * Same conversion as width, applied to rawHeight.
     */
    val height: Int
        get() = when (rawHeight) {
            is Int -> rawHeight
            is Double -> rawHeight.toInt()
            is String -> rawHeight.toIntOrNull() ?: 0
            else -> 0
        }
}

/*
 * Holds up to three optional source credits and exposes only the filled-in ones as a labelled map.
 */
package com.tormevia.nmg.model

data class PostSource (
        val content_source: String?,
        val images_source: String?,
        val videos_source: String?
) {
    /**
     * True when all three sources are null or empty, because sourceList drops those entries.
     */
    fun isEmpty(): Boolean = sourceList.isEmpty()

    val sourceList: Map<String, String>
        get() {
            return mapOf<String, String?>("資料來源" to content_source, "圖片來源" to images_source, "影片來源" to videos_source)
                    .filterValues { !it.isNullOrEmpty() }
                    .mapValues { it.value!! }
        }
}

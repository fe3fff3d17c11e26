package com.tormevia.nmg.model

data class CoverImage(val width: Int,
                      val height: Int,
                      val url: String) {
    // Always computed from the dimensions and url; the stored value is not read
    var isValid: Boolean = false
        get() {
            // For example, 0 by 200 or an empty url gives false.
            return (width > 0) && (height > 0) && (url.length > 0)
        }
}

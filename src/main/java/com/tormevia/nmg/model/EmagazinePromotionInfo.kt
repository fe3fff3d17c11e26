/*
 * Pairs a product id with a label image URL, bound by Gson to the JSON keys product_id and
 * label_img.
 */
package com.tormevia.nmg.model

import com.google.gson.annotations.SerializedName

data class EmagazinePromotionInfo(
    @SerializedName("product_id") val productId: String,
    @SerializedName("label_img") val labelImageURL: String
)

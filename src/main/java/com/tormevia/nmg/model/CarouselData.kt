/*
 * Describes one carousel item read by Gson, whose SerializedName keys map snake_case JSON fields
 * onto these properties; Serializable lets instances pass through Java serialization.
 */
package com.tormevia.nmg.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarouselData(
    @SerializedName("cat_tag_id")
    val catTagId: Int,
    @SerializedName("media_type")
    val mediaType: String,
    @SerializedName("media_resource")
    val mediaResource: String,
    @SerializedName("media_player")
    val mediaPlayer: String?,
    @SerializedName("headline")
    val headline: String?,
    @SerializedName("target_url")
    val targetUrl: String?,
    @SerializedName("duration")
    val duration: Int
) : Serializable

/*
 * Holds a user's id, nickname and profile picture string together.
 */
package com.tormevia.nmg.model

data class PostBy(
    val userId: Int,
    val nickname: String,
    val profile_picture: String,
)

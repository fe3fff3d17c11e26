/*
 * Pairs a user id with an integer status.
 */
package com.tormevia.nmg.model

data class UserIdInfo (
    val user_id: Int,
    val status: Int
)

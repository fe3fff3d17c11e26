package com.tormevia.nmg.model

/**
 * Only nmg_id is var, so it may change after construction.
 */
data class UserInfo(
    val user_id: String,
    val nickname: String,
    val avatar: String,
    var nmg_id: String,
    val error: ErrorData,
    /** Whether the user holds a subscription valid now. */
    val has_valid_subscription: Boolean? = null
)

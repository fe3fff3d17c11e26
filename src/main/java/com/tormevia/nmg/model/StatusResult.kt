/*
 * Pairs a boolean status with an info string and error data.
 */
package com.tormevia.nmg.model

data class StatusResult (
    val status: Boolean,
    val info: String,
    val error:ErrorData
)

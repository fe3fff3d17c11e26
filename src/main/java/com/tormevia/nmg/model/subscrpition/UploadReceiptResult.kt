/*
 * Wraps one integer status value as the whole result.
 */
package com.tormevia.nmg.model.subscrpition

data class UploadReceiptResult(val status: Int)

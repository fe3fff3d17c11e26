/*
 * Wraps a payload of any type T with error and meta data.
 */
package com.tormevia.nmg.model

data class ResponseData<T>(
    val error: ErrorData,
    val meta: MetaData,
    val data: T

)

/*
 * Runs repository calls on the IO dispatcher. For ResponseData results, it turns a non-empty error
 * message into an ErrorMessageException, while list and plain results are returned unchecked.
 */
package com.tormevia.nmg.net

import com.tormevia.nmg.model.ResponseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {
    /**
     * 请求结果带错误信息的
     */
    suspend fun <T> request(call: suspend () -> ResponseData<T>)
            : ResponseData<T> {
        val response = withContext(Dispatchers.IO) { call() }
        // A null error or a null or empty message passes through, and only a non-empty message
        // throws, carrying the error's code.
        if (response.error?.message.isNullOrEmpty().not()) {
            val e = response.error
            throw ErrorMessageException(e!!.code,e!!.message)
        }
        return response
    }
    /**
     * List类型的
     */
    suspend fun <T> requestList(call: suspend () -> List<T>): List<T> {
        return withContext(Dispatchers.IO) { call() }
    }

    suspend fun <T> requestMap(call: suspend () -> T): T {
        return withContext(Dispatchers.IO) { call() }
    }
    class ErrorMessageException(val code: String, msg: String = "token invalid") : Exception(msg)
}

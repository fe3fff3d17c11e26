package com.tormevia.nmg.net

import com.tormevia.nmg.model.InitInfo

/**
 * Must run inside a coroutine; request errors are not caught here.
 */
suspend fun getInitInfo(): InitInfo {
    return RetrofitClient.instance.reqApi.getInitInfo()
}

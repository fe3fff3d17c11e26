package com.tormevia.nmg.net

import com.tormevia.nmg.model.FavorBgInfo

/**
 * Thin suspending wrapper; any request failure reaches the caller uncaught.
 */
suspend fun getFavorBgInfo(): FavorBgInfo {
    return RetrofitClient.instance.reqApi.getFavorBackground()
}

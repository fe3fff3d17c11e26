package com.tormevia.nmg.net

import com.tormevia.nmg.model.HotKeyword

/**
 * Suspending call; any request failure surfaces to the caller uncaught.
 */
suspend fun getHotKeywords(): List<HotKeyword> {
    return RetrofitClient.instance.reqApi.getHotKeywords()
}

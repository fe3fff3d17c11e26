package com.tormevia.nmg.net

import com.tormevia.nmg.model.HotKeyword

/**
 * keyword is sent as given: not trimmed, and empty input is not rejected.
 */
suspend fun getSuggestions(keyword: String): List<HotKeyword> {
    return RetrofitClient.instance.reqApi.searchKeywords(keyword)
}

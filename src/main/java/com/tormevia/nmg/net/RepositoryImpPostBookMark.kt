package com.tormevia.nmg.net

import com.tormevia.nmg.model.StatusResult

suspend fun postBookMark(accessToken:String, deviceToken: String, detailId:String): StatusResult {
    val service=RetrofitClient.instance.reqApi
    // The service takes detailId before deviceToken, unlike this function's parameters.
    return service.addBookmark(accessToken, detailId, deviceToken)
}

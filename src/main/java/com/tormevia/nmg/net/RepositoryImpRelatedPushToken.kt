package com.tormevia.nmg.net

import com.tormevia.nmg.model.StatusResult

suspend fun relatedPushToken(deviceToken: String, pushToken:String): StatusResult {
    val service=RetrofitClient.instance.reqApi
    // Links pushToken to deviceToken; no access token is sent.
    return service.registerPushToken(deviceToken, pushToken)
}

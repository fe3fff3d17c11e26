package com.tormevia.nmg.net

import com.tormevia.nmg.model.StatusResult

suspend fun logout(accessToken: String,deviceToken:String,refresh_token:String): StatusResult {
    val service=RetrofitClient.instance.reqApi
    // Sends the access, device and refresh tokens together in one call.
    return service.logout(accessToken, deviceToken, refresh_token)
}

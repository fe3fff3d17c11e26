package com.tormevia.nmg.net

import com.tormevia.nmg.model.LoginResult

suspend fun refreshToken(accessToken: String, deviceToken: String, refresh_token:String): LoginResult {
    val service=RetrofitClient.instance.reqApi
    // Returns LoginResult, the same type the login calls return.
    return service.refreshToken(accessToken, deviceToken, refresh_token)
}

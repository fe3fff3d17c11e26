package com.tormevia.nmg.net

import com.tormevia.nmg.model.LoginResult

suspend fun loginWithSocial(deviceToken: String, type: String, socialToken:String): LoginResult {
    val service=RetrofitClient.instance.reqApi
    // Passes type and socialToken through unchanged; no catch, so failures propagate.
    return service.socialLogin(deviceToken, type, socialToken)
}

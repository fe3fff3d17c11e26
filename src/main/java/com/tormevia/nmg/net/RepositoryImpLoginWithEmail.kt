package com.tormevia.nmg.net

import com.tormevia.nmg.model.LoginResult

suspend fun loginWithEmail(deviceToken:String,email:String,pwd:String): LoginResult {
    val service=RetrofitClient.instance.reqApi
    // Returns the service's LoginResult unchanged; request failures propagate to the caller.
    return service.login(deviceToken, email, pwd)
}

package com.tormevia.nmg.net

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.UserInfo

suspend fun getUserInfo(userId:String): UserInfo {
    val service=RetrofitClient.instance.reqApi
    // Throws NullPointerException when no access token is stored, so callers must be logged in.
    return service.getUserProfile(NmgApplication.instance.preferences.getAccessToken()!!, userId, RetrofitClient.token)
}

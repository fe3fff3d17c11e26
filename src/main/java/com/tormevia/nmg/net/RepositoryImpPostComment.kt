package com.tormevia.nmg.net

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.StatusResult

suspend fun postComment(detailId:String,msg:String): StatusResult {
    val service=RetrofitClient.instance.reqApi
    // Throws NullPointerException if no access token is stored; callers must be logged in.
    return service.postComment(detailId,NmgApplication.instance.preferences.getAccessToken()!!,RetrofitClient.token,msg)
}

package com.tormevia.nmg.net

import com.tormevia.nmg.model.StatusResult

suspend fun modifyPwd(accessToken:String,userId:String,oldPwd:String,newPwd:String): StatusResult {
    val service=RetrofitClient.instance.reqApi
    // Both passwords are sent as given; neither is checked or changed here.
    return service.changePassword(accessToken, userId, oldPwd, newPwd)
}

package com.tormevia.nmg.net

import com.tormevia.nmg.model.CategoryData

suspend fun getUserOptions(userId:String): List<CategoryData> {
    val service=RetrofitClient.instance.reqApi
    // Sends only userId; no access token accompanies this request.
    return service.getUserFavors(userId)
}

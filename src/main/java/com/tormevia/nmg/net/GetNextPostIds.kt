package com.tormevia.nmg.net

/**
 * Sends no filter; getNextPostIdsFiltered also passes a filterId.
 */
suspend fun getNextPostIds(detailId: String): List<Int>{
    return RetrofitClient.instance.reqApi.getNearPostIds(detailId)
}

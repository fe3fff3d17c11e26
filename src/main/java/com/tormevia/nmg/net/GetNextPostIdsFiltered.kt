package com.tormevia.nmg.net

/**
 * Like getNextPostIds, but also forwards filterId unchanged.
 */
suspend fun getNextPostIdsFiltered(detailId: String, filterId: Int): List<Int>{
    return RetrofitClient.instance.reqApi.getNearPostIdsFiltered(detailId, filterId)
}

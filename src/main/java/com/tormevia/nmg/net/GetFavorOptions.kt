package com.tormevia.nmg.net

import com.tormevia.nmg.model.CategoryData

/**
 * Returns the service's list as-is and may be empty; nothing here filters it.
 */
suspend fun getFavorOptions(): List<CategoryData> {
    return RetrofitClient.instance.reqApi.getFavors()
}

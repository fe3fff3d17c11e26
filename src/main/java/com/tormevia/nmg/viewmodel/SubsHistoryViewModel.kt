package com.tormevia.nmg.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData

import app.billing.subscription.data.Product

import com.tormevia.nmg.model.subscrpition.History
import com.tormevia.nmg.model.subscrpition.HistoryWrapper
import com.tormevia.nmg.net.RepositoryImp

/**
 * The signed-in user's subscription purchases, 10 a page, with a header row on the first page
 * telling whether a subscription is valid now.
 */
class SubsHistoryViewModel : BaseViewModel() {
    val repository = RepositoryImp()

    /** Plans by product_id, from the API's product list. */
    val productMap = HashMap<String, Product>()

    /** True while a page is being requested, so no second request starts meanwhile. */
    var isLoading = false
    var nextPage = 0

    val loadingState = MutableLiveData(false)
    val historyList = MutableLiveData<List<HistoryWrapper>>()
    val hasMore = MutableLiveData(false)

    fun refresh() {
        isLoading = true
        loadingState.value = true
        loadData(0)
    }

    /** A product the API no longer lists is shown with the name the purchase row carries. */
    private fun productOf(history: History): Product =
        productMap[history.product_id] ?: Product(history.product_id, history.product_name, null, null)

    /**
     * Pages are 10 items long, and the offset is page * 10. For example, page 2 requests items 20 to
     * 29.
     */
    fun loadData(page: Int) = launch {
        Log.d("SubsHistoryViewModel", "load data page: $page size: 10")
        // 获取原始数据
        val serverList = try {
            repository.getPurchaseHistory(
                page * 10,
                10
            ).data
        } catch (e: Exception) {
            // If the request fails, nextPage and historyList stay as they were, so the same page can
            // be requested again.
            isLoading = false
            loadingState.value = false
            return@launch
        }
        val productIds = serverList.map { it.product_id }
        val missingIds = productIds.filter { id -> !productMap.containsKey(id) }
        // 处理缺失的产品信息
        if (missingIds.isNotEmpty()) {
            try {
                repository.getSubscriptionProducts().forEach { productMap[it.product_id] = it }
                Log.d("SubsHistoryViewModel", "load product finish")
            } catch (e: Exception) {
                Log.e("SubsHistoryViewModel", "loadProductList $e")

                isLoading = false
                loadingState.value = false

                // Only a failed first page clears the list. Later pages keep the rows already shown.
                if (page == 0) {
                    historyList.value = emptyList()
                }
                return@launch
            }
        }

        // 构建历史数据列表
        val historyItems = serverList.map {
            // Type 2 marks a normal row, and the header uses 0 or 1.
            HistoryWrapper(
                2,
                it,
                productOf(it)
            )
        }.toMutableList()

        // 第一页且有数据时插入头部
        if (page == 0 && historyItems.isNotEmpty()) {
            // If user info fails to load, it is treated as null, so the header gets payState 1.
            val userInfo = try {
                repository.getUserInfo("0")
            } catch (exp: Exception) {
                Log.e("SubsHistoryViewModel", exp.toString())
                null
            }
            // 动态生成header标志位
            val payState =
                if (userInfo?.has_valid_subscription == true) 0
                else 1

            // 插入header项
            historyItems.add(0, HistoryWrapper(payState, serverList[0], productOf(serverList[0])))
        }

        // 更新数据源
        if (page == 0) {
            historyList.value = historyItems
        } else {
            val old = historyList.value ?: emptyList()
            // Appending builds a new list instead of changing the current LiveData value.
            val newList = ArrayList(old).apply {
                addAll(historyItems)
            }
            historyList.value = newList
        }

        // 更新状态
        loadingState.value = false
        // A full page of 10 means more may exist. A shorter page ends paging.
        hasMore.value = serverList.size >= 10
        isLoading = false
        nextPage = page + 1
    }
}

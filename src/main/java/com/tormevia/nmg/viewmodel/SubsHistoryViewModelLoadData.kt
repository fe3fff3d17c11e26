package com.tormevia.nmg.viewmodel

import android.util.Log

import com.tormevia.nmg.model.subscrpition.HistoryWrapper

import app.billing.subscription.data.SubsHistoryViewModel

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Pages are 10 items long, and the offset is page * 10. For example, page 2 requests items 20 to
 * 29.
 */
suspend fun SubsHistoryViewModel.loadData(page: Int) {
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
        return
    }
    val productIds = serverList.map { it.product_id }
    val missingIds = productIds.filter { id -> !productMap.containsKey(id) }
    // 处理缺失的产品信息
    if (missingIds.isNotEmpty()) {
        try {
            // 立即恢复的挂起点
            suspendCoroutine<Unit> { continuation -> continuation.resume(Unit) }
            Log.d("SubsHistoryViewModel", "load product finish")
        } catch (e: Exception) {
            Log.e("SubsHistoryViewModel", "loadProductList $e")

            isLoading = false
            loadingState.value = false

            // Only a failed first page clears the list. Later pages keep the rows already shown.
            if (page == 0) {
                historyList.value = emptyList()
            }
            return
        }
    }

    // 构建历史数据列表
    val historyItems = serverList.map {
        // Type 2 marks a normal row, and the header uses 0 or 1. Every returned product_id must
        // already be a key in productMap.
        HistoryWrapper(
            2,
            it,
            productMap[it.product_id]!!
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
        historyItems.add(0, HistoryWrapper(payState, serverList[0], productMap[serverList[0].product_id]!!))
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

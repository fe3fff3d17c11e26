package com.tormevia.nmg.viewmodel

import android.util.Log

import com.tormevia.nmg.NmgApplication

suspend fun SubscriptionViewModel.querySku() {
    isLoading.value = true

    try {
        val product = repository.getSubscriptionProducts()
        Log.d("BillingLifecycle", "querySku2 $product")

        NmgApplication.instance.repostity.setSkuProduct(product)
    } catch (e: Exception) {
        errorMessage.value = ""
    } finally {
        // This runs after both success and failure, so isLoading is always reset.
        isLoading.value = false
    }
}

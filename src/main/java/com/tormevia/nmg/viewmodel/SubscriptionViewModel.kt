/*
 * Drives a subscription screen. querySku fetches promotions and products from the repository and
 * stores the products in the application-wide repository, whose skuProducts feed skus. isLoading
 * is set around the fetch. page picks one entry of skus, and subscribe wraps that product in
 * BillingFlowParams posted on updateTrigger for the screen to start the purchase.
 */
package com.tormevia.nmg.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.android.billingclient.api.BillingFlowParams
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp

import app.billing.subscription.data.Product

class SubscriptionViewModel() : BaseViewModel() {
    val repository: RepositoryImp = RepositoryImp()

    @JvmField
    val skus: LiveData<List<Product>> =
        Transformations.map(NmgApplication.instance.repostity.skuProducts) { it }

    @JvmField
    val isLoading = MutableLiveData(false)
    @JvmField
    val errorMessage = MutableLiveData<String>()
    @JvmField
    val page = MutableLiveData(0)

    @JvmField
    val updateTrigger = MutableLiveData<Any?>(null)

    fun setPage(page: Int) {
        this.page.value = page
    }

    fun querySku() = launch {
        isLoading.value = true

        try {
            // Promotions are fetched first, so if that call throws, the products are never
            // requested.
            NmgApplication.instance.promotionList = repository.getSubscriptionPromotions()
            val product = repository.getSubscriptionProducts()
            Log.d("BillingLifecycle", "querySku2 $product")

            NmgApplication.instance.repostity.setSkuProduct(product)
        } catch (e: Exception) {
            // An exception from either fetch lands here, and finally still clears isLoading.
            errorMessage.value = ""
        } finally {
            isLoading.value = false
        }
    }

    /**
     * Asks for the purchase of the selected plan: the screen hands the parameters to the store.
     */
    fun subscribe() {
        // With no page set, index 0 is used; a missing list or an index past its end returns
        // without posting.
        val product = skus.value?.getOrNull(page.value ?: 0) ?: return
        updateTrigger.value = BillingFlowParams.newBuilder().setSkuDetails(product.skuDetails!!).build()
    }
}

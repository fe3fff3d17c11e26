package com.tormevia.nmg.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp

import app.billing.subscription.data.Product

class SubscriptionViewModel() : BaseViewModel() {
    val repository: RepositoryImp = RepositoryImp()

    val skus: LiveData<List<Product>> =
        Transformations.map(NmgApplication.instance.repostity.skuProducts) { emptyList() }

    val isLoading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String>()
    val page = MutableLiveData(0)

    val updateTrigger = MutableLiveData<Any?>(null)

    /**
     * setValue must run on the main thread. Observers are notified even when the number is
     * unchanged.
     */
    fun setPage(page: Int) {
        this.page.value = page
    }
}

package com.tormevia.nmg.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel:ViewModel(), LifecycleObserver{



    val error: MutableLiveData<Exception> by lazy {
        MutableLiveData<Exception>()
    }
    val finally: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    /**
     * Any Exception from block, cancellation included, is posted to error. Finally gets 200 after
     * every run, whether it failed or not.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            error.value = e

        } finally {
            finally.value = 200
        }
    }
}

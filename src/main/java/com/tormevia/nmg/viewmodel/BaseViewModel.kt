/*
 * A base for view models that run coroutines in viewModelScope. launchUI runs a block, posts any
 * Exception it throws to error and always sets finally to 200 afterwards, so screens watch one
 * LiveData for failure and the other for completion. launch, launchJob and doAsync all just call
 * launchUI.
 */
package com.tormevia.nmg.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel:ViewModel(), LifecycleObserver{

    /**
     * The lazies themselves, as the Java base screens read them (errorData.getValue()).
     */
    @JvmField
    val errorData: Lazy<MutableLiveData<Exception>> = lazy {
        MutableLiveData<Exception>()
    }
    @JvmField
    val finallyData: Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData<Int>()
    }

    /**
     * These delegate to the lazies above, so Kotlin and Java code read the same LiveData objects.
     */
    val error: MutableLiveData<Exception> by errorData
    val finally: MutableLiveData<Int> by finallyData

    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            error.value = e

        } finally {
            finally.value = 200
        }
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchUI(block)

    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = launchUI(block)

    fun doAsync(block: suspend CoroutineScope.() -> Unit): Job = launchUI(block)
}

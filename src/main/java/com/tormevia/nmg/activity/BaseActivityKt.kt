/*
 * Starts a coroutine in the receiver scope that runs the given suspending block.
 */
package com.tormevia.nmg.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 在当前作用域启动协程执行 block
 */
fun CoroutineScope.doLaunch(block: suspend CoroutineScope.() -> Unit) {
    launch {
        block()
    }
}

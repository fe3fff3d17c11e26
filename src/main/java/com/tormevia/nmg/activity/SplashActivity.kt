package com.tormevia.nmg.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Runs the given suspend block in a new coroutine, with that coroutine's scope as receiver.
fun doLaunch(block: suspend CoroutineScope.() -> Unit) {
    // This coroutine is not tied to any activity lifecycle, and nothing here cancels it.
    GlobalScope.launch { block() }
}

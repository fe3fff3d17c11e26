package com.tormevia.nmg.extension

import android.os.SystemClock
import android.view.View

/**
 * Milliseconds during which a second click on the same view is ignored.
 */
fun defaultDelay(): Long = 500L

fun View.setClickListener(listener: (View) -> Unit) = setClickListener(listener, defaultDelay())

/**
 * Clicks that come within delay milliseconds of the last handled one are dropped; a null delay
 * uses defaultDelay().
 */
fun View.setClickListener(listener: (View) -> Unit, delay: Long?) {
    val wait = delay ?: defaultDelay()
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= wait) {
            last = now
            listener(it)
        }
    }
}

package com.tormevia.nmg

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, [step] of app time a turn (zero: only what is due), until [cond] holds; the API answers on
 * OkHttp's threads. Fails after [timeout].
 */
fun waitFor(
    what: String = "the condition",
    timeout: Duration = Duration.ofSeconds(10),
    step: Duration = Duration.ofMillis(50),
    cond: () -> Boolean,
) {
    val end = System.currentTimeMillis() + timeout.toMillis()
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(20)
    }
}

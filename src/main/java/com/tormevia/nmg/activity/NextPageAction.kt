/*
 * Wraps a SplashActivity as a no-argument function that calls its nextPage when invoked.
 */
package com.tormevia.nmg.activity

class NextPageAction(private val activity: SplashActivity): () -> Unit {
    override fun invoke() {
        activity.nextPage()
    }
}

package com.tormevia.nmg

import android.view.WindowManagerGlobal

/**
 * Takes down the windows a test left open. An article page's late answers (neighbours, comments, images) would
 * otherwise ask its window for a frame that runs while the next test sets up, before that test's application exists.
 */
fun closeWindows() {
    val windows = WindowManagerGlobal.getInstance()
    windows.viewRootNames.forEach { windows.removeView(windows.getRootView(it), true) }
}

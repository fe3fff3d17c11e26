package com.tormevia.nmg.util

import java.util.Calendar

/**
 * Sets the time of day to midnight, keeping the date.
 */
fun Calendar.clearTime() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

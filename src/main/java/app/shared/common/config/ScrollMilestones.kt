package app.shared.common.config

/**
 * Scroll depths, in percent of the content, that are reported once each (the article depths of
 * NewsDetailView2).
 */
object ScrollMilestones {

    @JvmField
    val PERCENTS = intArrayOf(25, 50, 75, 100)
}

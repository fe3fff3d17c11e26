package app.prefs

/**
 * The keyword a notification asks the search page to show, kept until the search page reads it.
 */
object SearchCache {
    var keyword: String? = null
}

package app.shared.common.util

/**
 * Region lists used to decide which users are tracked.
 */
object RegionConstants {

    /**
     * Lowercase ISO 3166 codes of the European Economic Area, Switzerland and the United Kingdom.
     */
    val europe: Set<String> = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv",
        "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "ch", "gb"
    )
}

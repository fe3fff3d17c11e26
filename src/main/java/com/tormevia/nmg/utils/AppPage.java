/*
 * Names app pages, each constant carrying a short fixed string that is exposed both as the public
 * field and through getRawValue.
 */
package com.tormevia.nmg.utils;

public enum AppPage {
    TAG("tag"),
    SEARCH("search"),
    IN_APP_BROWSING("iab"),
    KISS_DIRECTORY("kissdir"),
    iTRIAL("itrial"),
    EMAG("emag");
    
    public final String rawValue;

    AppPage(String rawValue) {
        this.rawValue = rawValue;
    }

    public final String getRawValue() {
        return this.rawValue;
    }
}

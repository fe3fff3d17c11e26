/*
 * Two layout modes, list and card, each holding a raw string equal to its own constant name.
 */
package com.tormevia.nmg.utils.interfaces;

public enum ImpressionEventLayoutMode {
    list("list"),
    card("card");
    
    public final String rawValue;

    ImpressionEventLayoutMode(String rawValue) {
        this.rawValue = rawValue;
    }

    public final String getRawValue() {
        return this.rawValue;
    }
}

// Stand-in for Lotame's AtomParameter (Lotame CrowdControl SDK): one audience behaviour, a type and a
// value, optionally marked as a placement opportunity.
package com.lotame.android;

public final class AtomParameter {
    public enum Type {
        PLACEMENT_OPPS
    }

    private final String key;
    private final String value;

    public AtomParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** The mark only matters to Lotame's servers, which nothing reaches here. */
    public AtomParameter(String key, String value, Type type) {
        this(key, value);
    }

    /** key=value, as the behaviour goes into a collection request. */
    @Override
    public String toString() {
        return key + "=" + value;
    }
}

package app.prefs;

import l.r.a_2;
import l.u.j_2;

/**
 * Stores a boolean in AppPreferences under the property's own name. Reads return defaultValue
 * while that key has never been written.
 */
public final class BooleanPrefDelegate implements a_2 {
    public final boolean defaultValue;

    public BooleanPrefDelegate(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void a(Object thisRef, j_2 property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // Unboxing throws NullPointerException if a null value is assigned.
        boolean booleanValue = (Boolean) value;
        prefs.preferences.edit().putBoolean(property.getName(), booleanValue).apply();
    }

    @Override
    public Object b(Object thisRef, j_2 property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        return prefs.preferences.getBoolean(property.getName(), defaultValue);
    }
}

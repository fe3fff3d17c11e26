package app.prefs;

import l.r.a_2;
import l.u.j_2;

/**
 * Holds a String preference keyed by property name, with defaultValue for missing keys.
 */
public final class StringPrefDelegate implements a_2 {
    public final String defaultValue;

    public StringPrefDelegate(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void a(Object thisRef, j_2 property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        String stringValue = (String) value;
        // Writing null through putString removes the key, so the next read returns defaultValue.
        prefs.preferences.edit().putString(property.getName(), stringValue).apply();
    }

    @Override
    public Object b(Object thisRef, j_2 property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        return prefs.preferences.getString(property.getName(), defaultValue);
    }
}

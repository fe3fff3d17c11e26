/*
 * Backs a String property with a stored preference whose key is the property's name, reading and
 * writing through the preferences of the AppPreferences object passed as thisRef.
 */
package app.prefs;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class StringPrefDelegate implements ReadWriteProperty<Object, Object> {
    public final String defaultValue;

    public StringPrefDelegate(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        String stringValue = (String) value;
        // Passing null to putString removes the key, so a later read returns the default again.
        prefs.preferences.edit().putString(property.getName(), stringValue).apply();
    }

    @Override
    public Object getValue(Object thisRef, KProperty<?> property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        return prefs.preferences.getString(property.getName(), defaultValue);
    }
}

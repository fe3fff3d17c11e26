/*
 * Backs a boolean property with a stored preference whose key is the property's name, reading and
 * writing through the preferences of the AppPreferences object passed as thisRef.
 */
package app.prefs;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class BooleanPrefDelegate implements ReadWriteProperty<Object, Object> {
    public final boolean defaultValue;

    public BooleanPrefDelegate(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // A null value fails on unboxing with NullPointerException, and a non-Boolean value fails
        // with ClassCastException.
        boolean booleanValue = (Boolean) value;
        prefs.preferences.edit().putBoolean(property.getName(), booleanValue).apply();
    }

    @Override
    public Object getValue(Object thisRef, KProperty<?> property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // Until the key is first written, the constructor's default is returned.
        return prefs.preferences.getBoolean(property.getName(), defaultValue);
    }
}

/*
 * Backs an int property with a stored preference whose key is the property's name, reading and
 * writing through the preferences of the AppPreferences object passed as thisRef.
 */
package app.prefs;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class IntPrefDelegate implements ReadWriteProperty<Object, Object> {
    public final int defaultValue;

    public IntPrefDelegate(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // Any Number is accepted and narrowed with intValue(), so a Long 4294967297 is stored as
        // 1.
        int intValue = ((Number) value).intValue();
        prefs.preferences.edit().putInt(property.getName(), intValue).apply();
    }

    @Override
    public Object getValue(Object thisRef, KProperty<?> property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        return prefs.preferences.getInt(property.getName(), defaultValue);
    }
}

package app.prefs;

import l.r.a_2;
import l.u.j_2;

public final class IntPrefDelegate implements a_2 {
    public final int defaultValue;

    public IntPrefDelegate(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void a(Object thisRef, j_2 property, Object value) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // Any Number is narrowed by intValue(), so a Long beyond int range wraps before it is
        // stored.
        int intValue = ((Number) value).intValue();
        prefs.preferences.edit().putInt(property.getName(), intValue).apply();
    }

    @Override
    public Object b(Object thisRef, j_2 property) {
        AppPreferences prefs = (AppPreferences) thisRef;
        // The key is the property name, so renaming the property orphans values saved under the
        // old name.
        return prefs.preferences.getInt(property.getName(), defaultValue);
    }
}

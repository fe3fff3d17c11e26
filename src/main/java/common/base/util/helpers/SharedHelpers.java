package common.base.util.helpers;

import android.os.Bundle;

/**
 * Small helpers shared by the views.
 */
public final class SharedHelpers {

    /**
     * Builds a Bundle from key, value pairs: mapOf("id", 3, "title", "t"). Values are put as text.
     */
    public static Bundle mapOf(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            bundle.putString(String.valueOf(keysAndValues[i]), value == null ? null : String.valueOf(value));
        }
        return bundle;
    }
}

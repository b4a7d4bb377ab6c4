/*
 * Every method opens the same private preferences file by name and reads or writes one key. Loads
 * return the given default when the key is absent. Saves use apply, which updates the in-memory
 * values at once and writes to disk in the background.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and states, in one SharedPreferences file.
 */
public class ShareReferenceManager {
    private static final String PREFERENCES_NAME = "DAILY_BIBLE_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String loadStringReferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int loadIntReferences(Context context, String key, int defaultValue) {
        // getInt throws ClassCastException when the key holds a value of another type, so each key
        // must be saved and loaded with a single type.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean loadBooleanReferences(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}

/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each getter supplies
 * its own default. Every setter writes with apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "settings" preferences file. A missing int, float or boolean
 * reads as 0 or false, a missing string as null.
 */
public class Prefs {

    private static SharedPreferences preferences(Context context) {
        // Looked up on every call, so any context of the app reads and writes the same values.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return preferences(context).getString(key, null);
    }

    public static void putString(String key, Context context, String value) {
        // apply returns before the write reaches disk, yet a read straight after already sees the
        // new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(String key, Context context) {
        return preferences(context).getInt(key, 0);
    }

    public static void setInt(String key, Context context, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setBoolean(String key, Context context, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, Context context) {
        return preferences(context).getFloat(key, 0);
    }

    public static void putFloat(String key, Context context, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }
}

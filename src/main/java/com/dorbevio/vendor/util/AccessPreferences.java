package com.dorbevio.vendor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences. The type of a value is taken from the
 * value itself on put and from the default on get, so a key must always be read with a default
 * of the type it was written with. A null value is stored as a null String.
 */
public class AccessPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static <T> void put(Context context, String key, T value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + value.getClass());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (defaultValue == null || defaultValue instanceof String) {
            return (T) preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        }
        throw new IllegalArgumentException("Unsupported preference type: " + defaultValue.getClass());
    }
}

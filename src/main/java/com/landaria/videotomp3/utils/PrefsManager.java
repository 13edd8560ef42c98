/*
 * Wraps one private SharedPreferences file in a lazily created singleton with type-dispatched get
 * and put methods. The type is chosen by comparing the Class argument, or the value's runtime
 * class, against String, Boolean, Float, Integer and Long. Other types read as null and are not
 * written. Writes go through apply, so they reach disk asynchronously while later reads in the
 * process already see them.
 */
package com.landaria.videotomp3.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static PrefsManager instance;

    private static final String SHARED_PREFS_NAME = "share_prefs";
    private SharedPreferences preferences;

    private PrefsManager() {
        // Application.getInstance must already be set, so the first getInstance call has to come
        // after Application.onCreate.
        preferences = Application.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }

        return instance;
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }

    /**
     * Missing keys read as an empty string, false or zero. As with SharedPreferences generally,
     * reading a key stored with another type, such as Integer on a String entry, throws
     * ClassCastException.
     */
    public <T> T get(String key, Class<T> returnType) {
        if (returnType == String.class) {
            return (T) preferences.getString(key, "");
        }
        if (returnType == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        }
        if (returnType == Float.class) {
            return (T) Float.valueOf(preferences.getFloat(key, 0));
        }
        if (returnType == Integer.class) {
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        }
        if (returnType == Long.class) {
            return (T) Long.valueOf(preferences.getLong(key, 0));
        }
        return null;
    }

    /**
     * For Boolean, Float, Integer and Long the default is unboxed, so it must be non-null. null
     * works only for String, as getTreeUri uses it.
     */
    public <T> T getWithDefault(String key, Class<T> returnType, T defaultValue) {
        if (returnType == String.class) {
            return (T) preferences.getString(key, (String) defaultValue);
        }
        if (returnType == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        }
        if (returnType == Float.class) {
            return (T) Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
        }
        if (returnType == Integer.class) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        }
        if (returnType == Long.class) {
            return (T) Long.valueOf(preferences.getLong(key, (Long) defaultValue));
        }
        return null;
    }


    /**
     * A value of any other type, including null or a Double, leaves the editor empty, so apply
     * commits nothing.
     */
    public <T> void put(String key, T value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * Removing a key that is absent has no effect.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}

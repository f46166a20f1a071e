/*
 * Lazily created singleton over the private "qbike_prefs" SharedPreferences file, built from the
 * application instance on the first getInstance. Typed put and get pairs wrap the platform calls.
 * The generic put and get choose by the runtime type of the value or the default, so a value must
 * be read back with the same type it was written with.
 */
package com.elnovia.qbike.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnovia.qbike.QBikeApplication;

/**
 * 本地配置存储，基于SharedPreferences
 */
public class PreferenceUtils {

    private static PreferenceUtils instance = null;
    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        prefs = context.getSharedPreferences("qbike_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils(QBikeApplication.getInstance());
        }
        return instance;
    }

    /**
     * 按值的类型存储，由对应类型的get方法读回
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else {
            // Anything that is not a Boolean, Integer or Long is stored as its toString, so
            // put("k", 1.5f) stores "1.5", which can only be read as a string. A null value
            // removes the key, because SharedPreferences treats putString with null as remove.
            putString(key, value == null ? null : value.toString());
        }
    }

    /**
     * 按默认值的类型读取
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(getLong(key, (Long) defaultValue));
        }
        // Any other default is cast to String: null reads the string or null, while a non-String
        // default such as a Float throws ClassCastException.
        return (T) getString(key, (String) defaultValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background; each put makes its
        // own edit.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

/*
 * Reads and writes simple values in named private SharedPreferences files. The Application
 * singleton supplies the context. Every call looks up the file again.
 */
package com.fenbelor.mylibrary.ui.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbelor.mylibrary.App;

/**
 * SharedPreferences 读写
 */
public class PrefUtils {
    /**
     * App.INSTANCE must already be set, or this throws a NullPointerException.
     */
    private static SharedPreferences sp(String name) {
        return App.INSTANCE.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void write(String name, String key, String value) {
        // apply writes in the background. A read right after it still sees the new value, because
        // the in-memory map is updated first. Writing null as the string removes the key.
        sp(name).edit().putString(key, value).apply();
    }

    public static void write(String name, String key, long value) {
        sp(name).edit().putLong(key, value).apply();
    }

    public static void write(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public static String read(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static long read(String name, String key, long defValue) {
        return sp(name).getLong(key, defValue);
    }
}

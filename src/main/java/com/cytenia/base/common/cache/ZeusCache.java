/*
 * A process-wide string cache over a private SharedPreferences file. init must run first: reads
 * before it give "" and writes before it are dropped.
 */
package com.cytenia.base.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value cache, kept in the app's SharedPreferences.
 */
public class ZeusCache {
    private static final ZeusCache instance = new ZeusCache();
    private SharedPreferences prefs;

    private ZeusCache() {}

    public static ZeusCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cytenia_cache", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset or before init.
     */
    public String getString(String key) {
        // An unset key and a stored "" both read as "".
        return prefs != null ? prefs.getString(key, "") : "";
    }

    public void saveString(String key, String value) {
        if (prefs != null) {
            // apply updates memory at once and writes to disk in the background.
            prefs.edit().putString(key, value).apply();
        }
    }
}

/*
 * Stores the one user record and the per-level records as JSON text in a private SharedPreferences
 * file, turning them to and from objects through their toJson and fromJson. init must run first,
 * since every other method uses prefs. Insert and update are the same write, so inserting over an
 * existing record replaces it.
 */
package com.cytenia.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user record and the level records as JSON in the app's SharedPreferences. There is
 * one user record; insert and update both store it. Level records are keyed by type and id.
 */
public class AnalyticsStore {
    private static final String logTag = "com.cytenia.base.AnalyticsStore";
    private static final String KEY_USER = "user";
    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences("cytenia_analytics", Context.MODE_PRIVATE);
    }

    public synchronized UserRecord getUserRecord() {
        JSONObject json = read(KEY_USER);
        return json != null ? UserRecord.fromJson(json) : null;
    }

    public void insertUserRecord(UserRecord record) {
        updateUserRecord(record);
    }

    public synchronized void updateUserRecord(UserRecord record) {
        try {
            // commit writes to disk before it returns, on the caller's thread.
            prefs.edit().putString(KEY_USER, record.toJson().toString()).commit();
        } catch (JSONException e) {
            LogUtils.e(logTag, "user record not saved: " + e.getMessage());
        }
    }

    /**
     * A null type is the same as "".
     */
    public synchronized LevelRecord getLevelRecord(String levelType, String levelId) {
        JSONObject json = read(levelKey(levelType, levelId));
        return json != null ? LevelRecord.fromJson(json) : null;
    }

    public void insertLevelRecord(LevelRecord record) {
        updateLevelRecord(record);
    }

    public synchronized void updateLevelRecord(LevelRecord record) {
        try {
            prefs.edit().putString(levelKey(record.getLevelType(), record.getLevelId()), record.toJson().toString()).commit();
        } catch (JSONException e) {
            LogUtils.e(logTag, "level record not saved: " + e.getMessage());
        }
    }

    // The type's length leads the key, so no type/id pair can collide with another.
    private static String levelKey(String levelType, String levelId) {
        // null and "" share one key, matching LevelRecord, which saves a null type as "".
        String type = levelType == null ? "" : levelType;
        // Example: type "a_b" with id "c" gives "level_3_a_b_c", while type "a" with id "b_c"
        // gives "level_1_a_b_c".
        return "level_" + type.length() + "_" + type + "_" + levelId;
    }

    private JSONObject read(String key) {
        // A missing key and unparsable text both give null, so a damaged record looks absent and
        // the next update overwrites it.
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtils.e(logTag, "bad record " + key + ": " + e.getMessage());
            return null;
        }
    }
}

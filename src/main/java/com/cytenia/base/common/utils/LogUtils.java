/*
 * Each level passes the message through String.valueOf, so a null message is logged as the text
 * "null", then hands it to android.util.Log at the matching priority.
 */
package com.cytenia.base.common.utils;

import android.util.Log;

/**
 * Log helpers for the SDK; each writes to logcat under the given tag.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

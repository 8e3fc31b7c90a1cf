// Stand-in for the SafeDK ad-safety SDK's logger: it only logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}

// Stand-in for the SafeDK ad-safety SDK's application hook: it only logs.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Log.d("SafeDK", "appClassOnCreateBefore:" + context.getClass().getName());
    }
}

// Stand-in for the SafeDK ad-safety SDK's ad-click hook: it only logs.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d("SafeDK", "detectAdClick:" + sdkPackage + ":" + intent);
    }
}

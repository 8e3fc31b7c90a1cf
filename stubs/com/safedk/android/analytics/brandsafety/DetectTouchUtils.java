// Stand-in for the SafeDK ad-safety SDK's touch hook: it only logs.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.v("SafeDK", "activityOnTouch:" + sdkPackage + ":" + event.getActionMasked());
    }
}

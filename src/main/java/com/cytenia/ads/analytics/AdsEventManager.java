/*
 * Static helpers that each pack a Bundle and send it through ZeusOSSDK's onAdEvent. The first two
 * take the event name from the caller; the others use fixed names "ads_show_error" and
 * "ads_RV_no_close_callback".
 */
package com.cytenia.ads.analytics;

import android.os.Bundle;

import com.cytenia.base.ZeusOSSDK;

/**
 * Ad events, reported through ZeusOSSDK.onAdEvent.
 */
public class AdsEventManager {

    public static void onAdsEventWithParams(String eventName, String location, String network) {
        Bundle params = new Bundle();
        params.putString("location", location);
        params.putString("network", network);
        ZeusOSSDK.getInstance().onAdEvent(eventName, params);
    }

    public static void onAdsEventLoadedWithParams(String eventName, String adUnitId, int value) {
        Bundle params = new Bundle();
        params.putString("adUnitId", adUnitId);
        // Sent as an int; MaxInterAd always passes 0 with "ads_IV_request".
        params.putInt("value", value);
        ZeusOSSDK.getInstance().onAdEvent(eventName, params);
    }

    public static void onAdsShowError(String adType, int code) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        params.putInt("code", code);
        ZeusOSSDK.getInstance().onAdEvent("ads_show_error", params);
    }

    // A rewarded show that was counted on returning to the app, without a close callback.
    public static void onAdsEventNoCloseCallback(String network) {
        Bundle params = new Bundle();
        params.putString("network", network);
        ZeusOSSDK.getInstance().onAdEvent("ads_RV_no_close_callback", params);
    }
}

/*
 * Static holder for the ad settings. initParams parses the iaa JSON text and overwrites every
 * field, and the getters return the last parsed values. Before the first call, the values are ""
 * and 0.
 */
package com.cytenia.ads.core;

import com.cytenia.base.SdkParams;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad settings: the "iaa" section of the SDK settings file, read again on each initParams.
 */
public class AdsParamsManager {

    private static final String TAG = "com.cytenia.ads.core.AdsParamsManager";

    private static String adPlatform = "";
    // May list several units, comma-separated.
    private static String rewardVideoId = "";
    private static String rewardInterstitialId = "";
    private static String bannerId = "";
    private static String interstitialId = "";
    private static int passiveAdsSwitch = 0;

    public static void initParams() {
        JSONObject iaa;
        try {
            iaa = new JSONObject(SdkParams.getIAAParams());
        } catch (JSONException e) {
            LogUtils.e(TAG, "iaa params error: " + e.getMessage());
            // A malformed string falls back to an empty object, so every field resets to its
            // default instead of keeping the previous values.
            iaa = new JSONObject();
        }
        // Missing keys give the defaults. For example, {"ad_platform":"max"} gives an adPlatform
        // of "max", every id "", and a switch value of 0.
        adPlatform = iaa.optString("ad_platform", "");
        rewardVideoId = iaa.optString("reward_video_id", "");
        rewardInterstitialId = iaa.optString("reward_interstitial_id", "");
        bannerId = iaa.optString("banner_id", "");
        interstitialId = iaa.optString("interstitial_id", "");
        passiveAdsSwitch = iaa.optInt("passive_ads_switch", 0);
        LogUtils.d(TAG, "iaa params = " + iaa);
    }

    public static String getAdPlatform() {
        return adPlatform;
    }

    public static String getRewardVideoId() {
        return rewardVideoId;
    }

    public static String getRewardInterstitialId() {
        return rewardInterstitialId;
    }

    public static String getBannerId() {
        return bannerId;
    }

    public static String getInterstitialId() {
        return interstitialId;
    }

    public static int getPassiveAdsSwitch() {
        return passiveAdsSwitch;
    }
}

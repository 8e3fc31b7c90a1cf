/*
 * Reads this app's own version data from the package manager and opens its store listing. The
 * store listing is tried first through the market scheme, then as a web page when no app handles
 * that scheme.
 */
package com.cytenia.base.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {
    private static final String logTag = "com.cytenia.base.AppUtils";

    /**
     * Shared by both version getters. It logs and returns null when the package manager cannot
     * find this app's own package name.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(logTag, "package info not found: " + e.getMessage());
            return null;
        }
    }

    /**
     * The version name, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns 0 when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    /**
     * Opens this app's page in the Play Store, or in a browser when no store app is there.
     */
    public static void launchGooglePlayMarket(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets the activity start from a non-Activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity handles the market scheme, so the same package id is opened as a web URL
            // instead.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}

/*
 * Maps a platform name to an adapter class name and creates that class by reflection, so this code
 * has no compile-time link to any adapter. It returns null both for an unknown platform and when
 * the class cannot be created, so callers must check for null.
 */
package com.cytenia.ads.plugins;

import com.cytenia.base.api.AdPlatform;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Finds the plugin class of the configured ad platform; a platform whose adapter is not in the
 * app has none.
 */
public class PluginsManager {

    private static final String TAG = "com.cytenia.ads.plugins.PluginsManager";

    public static IAdPlugin findAdPlugin(String platform) {
        String className = null;
        // Case-insensitive match. Calling it on the constant means a null platform gives false
        // instead of throwing.
        if (AdPlatform.MAX.getValue().equalsIgnoreCase(platform)) {
            className = "com.cytenia.adapter.max.MaxAdPlugin";
        }
        if (className == null) {
            LogUtils.e(TAG, "no ad plugin for platform " + platform);
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A missing class, missing constructor or
            // failed construction ends in the catch below.
            return (IAdPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtils.e(TAG, "ad plugin " + className + " not found: " + e);
            return null;
        }
    }
}

/*
 * Formats SDK start-up lines, SDK status lines and per-platform event lines, and writes them to
 * the debug log only while ZeusOSSDK reports debug mode. The check runs on every write, so a
 * change of debug mode takes effect at once.
 */
package com.cytenia.base.analytics.debug;

import android.os.Bundle;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

/**
 * The SDK's debug log: in debug mode it writes each SDK start and each event sent to a platform.
 */
public class DebugLogManager {
    private static final String logTag = "com.cytenia.base.DebugLog";
    private static final DebugLogManager instance = new DebugLogManager();

    public enum LogType {
        YUNBUSDK
    }

    private DebugLogManager() {}

    public static DebugLogManager getInstance() {
        return instance;
    }

    public void init(String googleAdid, String appToken, String sdkVersion) {
        log("[init] googleAdid = " + googleAdid + "; appToken = " + appToken + "; adjust " + sdkVersion);
    }

    public void logSdk(LogType type, String name, boolean success, String version, String message) {
        // Example: (YUNBUSDK, "core", false, "x", null) writes "[YUNBUSDK] core x failed"; a
        // non-empty message adds ": " and the message.
        log("[" + type + "] " + name + " " + version + (success ? " ok" : " failed") + (message == null || message.isEmpty() ? "" : ": " + message));
    }

    public void logEvent(String event, Bundle params, String platform) {
        log("[" + platform + "] " + event + (params != null ? " " + params : ""));
    }

    private void log(String line) {
        if (ZeusOSSDK.getInstance().isDebugMode()) {
            LogUtils.d(logTag, line);
        }
    }
}

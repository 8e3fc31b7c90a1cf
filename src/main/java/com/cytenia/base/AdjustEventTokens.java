/*
 * Loads the Adjust app token and the per-event tokens from SdkParams' "adjust" section into static
 * state that the getters then read. SdkParams.init must run before load, or the section is empty
 * and both keep their defaults. Every method locks the class, so a reader never sees a half-built
 * map.
 */
package com.cytenia.base;

import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Adjust app token and the event name to Adjust event token map, from the settings'
 * "adjust" section ("appToken", "events").
 */
public class AdjustEventTokens {
    private static final String logTag = "com.cytenia.base.AdjustEventTokens";
    private static String appToken = "";
    /**
     * Each load replaces the whole map and never changes it in place, so a map returned earlier
     * keeps the old tokens.
     */
    private static Map<String, String> eventTokens = Collections.emptyMap();

    public static synchronized void load() {
        JSONObject adjust = SdkParams.getAdjustParams();
        appToken = adjust.optString("appToken", "");
        Map<String, String> tokens = new HashMap<>();
        JSONObject events = adjust.optJSONObject("events");
        if (events != null) {
            Iterator<String> keys = events.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                String token = events.optString(name, "");
                // An empty token is dropped, so hasToken gives false for that name.
                if (!token.isEmpty()) {
                    tokens.put(name, token);
                }
            }
        }
        eventTokens = Collections.unmodifiableMap(tokens);
        LogUtils.d(logTag, "adjust event tokens loaded: " + eventTokens.size());
    }

    public static synchronized String getAppToken() {
        return appToken;
    }

    public static synchronized Map<String, String> getEventTokens() {
        return eventTokens;
    }

    public static synchronized boolean hasToken(String event) {
        return event != null && eventTokens.containsKey(event);
    }

    /**
     * Null when the event has no token.
     */
    public static synchronized String getToken(String event) {
        return event != null ? eventTokens.get(event) : null;
    }
}

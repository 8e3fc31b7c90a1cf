/*
 * Reads a JSON settings file from the app's assets at init and serves parts of it to the rest of
 * the SDK. Before init, or when the file is missing or is not valid JSON, config is an empty
 * object. Every getter then returns its default: "" for strings, and an empty object or "{}" for
 * sections. All access to config locks the class, so init can replace it while others read.
 */
package com.cytenia.base;

import android.content.Context;

import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's settings, read from assets/cytenia_sdk_config.json.
 */
public class SdkParams {
    private static final String logTag = "com.cytenia.base.SdkParams";
    private static final String CONFIG_FILE = "cytenia_sdk_config.json";
    private static JSONObject config = new JSONObject();

    public static synchronized void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 4096 bytes is appended.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across chunks still decodes.
            config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            LogUtils.e(logTag, "cannot read " + CONFIG_FILE + ": " + e.getMessage());
            config = new JSONObject();
        }
    }

    public static synchronized String getAppkey() {
        return config.optString("appkey", "");
    }

    /**
     * The backend's base address, e.g. "http://127.0.0.1:18766".
     */
    public static synchronized String getServer() {
        return config.optString("server", "");
    }

    /**
     * The "adjust" section (app token, event tokens, CPE networks and events); empty when missing.
     */
    public static synchronized JSONObject getAdjustParams() {
        JSONObject adjust = config.optJSONObject("adjust");
        return adjust != null ? adjust : new JSONObject();
    }

    public static String getIAAParams() {
        return section("iaa");
    }

    public static String getIAPParams() {
        return section("iap");
    }

    public static String getOfferWallParams() {
        return section("offerwall");
    }

    // A section as JSON text, "{}" when missing.
    private static synchronized String section(String name) {
        JSONObject json = config.optJSONObject(name);
        return json != null ? json.toString() : "{}";
    }
}

// Stand-in for Firebase Remote Config: fetches its template from a local key/value file instead of the server.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The template is a properties file whose path is the system property {@link #TEMPLATE_PATH_PROPERTY}
 * (default {@link #DEFAULT_TEMPLATE_PATH}, relative to the working directory). One instance per
 * application; within the minimum fetch interval a fetch does not read the template again.
 */
public class FirebaseRemoteConfig {
    public static final String TEMPLATE_PATH_PROPERTY = "firebase.remoteconfig.template";
    public static final String DEFAULT_TEMPLATE_PATH = "stubs/remote_config_template.properties";

    private static FirebaseRemoteConfig instance;

    private final Application app;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app)
            instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        tcs.setResult(null);
        return tcs.getTask();
    }

    /** Result true when newly fetched values were activated, false when nothing new was fetched. */
    public synchronized Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        try {
            fetch();
            boolean updated = fetched != null;
            if (updated) {
                active = fetched;
                fetched = null;
            }
            tcs.setResult(updated);
        } catch (IOException e) {
            tcs.setException(e);
        }
        return tcs.getTask();
    }

    private void fetch() throws IOException {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchMillis >= 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000)
            return;
        String path = System.getProperty(TEMPLATE_PATH_PROPERTY, DEFAULT_TEMPLATE_PATH);
        Properties p = new Properties();
        // The template file stands in for the server here, so a missing or unreadable file fails
        // the task with an IOException.
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : p.stringPropertyNames())
            values.put(key, p.getProperty(key));
        fetched = values;
        lastFetchMillis = now;
    }

    /**
     * This stub has no in-app defaults, so only activated keys appear, unlike Remote Config, whose
     * getAll also includes default values.
     */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : active.entrySet()) {
            String value = e.getValue();
            all.put(e.getKey(), () -> value);
        }
        return all;
    }
}

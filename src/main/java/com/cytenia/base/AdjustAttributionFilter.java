/*
 * Gate for events sent to Adjust. start loads the CPE network and event lists from the "adjust"
 * settings and the source network from the login record, and setSourceNetwork can change that
 * network later. isEventAllowed blocks every event outside the CPE list only when the source
 * network is a CPE network. All methods are synchronized on the singleton, so a check never sees
 * the sets half filled.
 */
package com.cytenia.base;

import android.text.TextUtils;

import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides which events Adjust receives. Users whose source network is a CPE (offerwall) network
 * ("adjust" settings: "cpeNetworks") only send the events in "cpeEvents"; everyone else sends all.
 */
public class AdjustAttributionFilter {
    private static final String logTag = "com.cytenia.base.AdjustAttributionFilter";
    private static final AdjustAttributionFilter instance = new AdjustAttributionFilter();

    private final Set<String> cpeNetworks = new HashSet<>();
    private final Set<String> cpeEvents = new HashSet<>();
    /**
     * Stays "" until start or setSourceNetwork sets it. isCpeNetwork treats "" as non-CPE, so
     * every event passes until then.
     */
    private String sourceNetwork = "";

    private AdjustAttributionFilter() {}

    public static AdjustAttributionFilter getInstance() {
        return instance;
    }

    /**
     * Loads the CPE networks and events from the settings, and the source network stored with the
     * user record by an earlier attribution.
     */
    public synchronized void start() {
        JSONObject adjust = SdkParams.getAdjustParams();
        // Cleared first so that calling start again replaces the lists rather than merging them.
        cpeNetworks.clear();
        cpeEvents.clear();
        JSONArray networks = adjust.optJSONArray("cpeNetworks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            // Networks are lowercased here and in isCpeNetwork, so they match regardless of case.
            // Event names are stored as written, so cpeEvents matches exactly.
            cpeNetworks.add(networks.optString(i).toLowerCase(Locale.ROOT));
        }
        JSONArray events = adjust.optJSONArray("cpeEvents");
        for (int i = 0; events != null && i < events.length(); i++) {
            cpeEvents.add(events.optString(i));
        }
        UserRecord record = AnalyticsManager.getInstance().getLoginRecord();
        // The current value is kept when the record has no network, so a network set earlier
        // through setSourceNetwork is not wiped.
        if (record != null && !TextUtils.isEmpty(record.getSourceNetwork())) {
            sourceNetwork = record.getSourceNetwork();
        }
        LogUtils.d(logTag, "filter started, source network = " + sourceNetwork);
    }

    public synchronized void setSourceNetwork(String network) {
        // Null is stored as "", which isCpeNetwork treats as a non-CPE network.
        sourceNetwork = network == null ? "" : network;
    }

    /**
     * Compared without regard to case; "" and null are not CPE networks.
     */
    public synchronized boolean isCpeNetwork(String network) {
        return !TextUtils.isEmpty(network) && cpeNetworks.contains(network.toLowerCase(Locale.ROOT));
    }

    public synchronized boolean isEventAllowed(String event) {
        // Worked example: cpeNetworks ["NetA"] is stored as "neta". With a source of "NETA" and
        // cpeEvents ["level_10"], "level_10" is allowed, while "purchase" is refused and logged.
        // With a source of "", every event is allowed.
        if (!isCpeNetwork(sourceNetwork)) {
            return true;
        }
        boolean allowed = cpeEvents.contains(event);
        if (!allowed) {
            LogUtils.d(logTag, event + " not sent to adjust for CPE source " + sourceNetwork);
        }
        return allowed;
    }
}

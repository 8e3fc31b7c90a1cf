// Stand-in for AppLovin's AppLovinSdkSettings (the ad units to initialize with).
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> initializationAdUnitIds = new ArrayList<>();

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        // Stored but never read in this stub, unlike the real SDK.
        initializationAdUnitIds = new ArrayList<>(adUnitIds);
    }
}

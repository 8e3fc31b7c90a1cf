// Stand-in for AppLovin's AppLovinSdkConfiguration (what initialization ended with).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}

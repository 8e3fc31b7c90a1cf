// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one value of the active config.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    /**
     * Only the string form exists in this stub; the real value also converts to long, double,
     * boolean and bytes.
     */
    String asString();
}

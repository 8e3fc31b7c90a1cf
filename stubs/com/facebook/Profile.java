// Stand-in for the Facebook SDK's Profile: a user's public profile and the current one (loaded after a login, or set by a test), which live ProfileTrackers hear of.
package com.facebook;

import java.util.Objects;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        // Profile has no equals here, so an equal but new Profile still counts as a change; the
        // SDK's Profile compares fields.
        if (!Objects.equals(old, profile))
            ProfileTracker.profileChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

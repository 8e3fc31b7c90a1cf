// Stand-in for the Facebook SDK's ProfileTracker: tracks from creation until stopTracking; changes arrive on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> live = new CopyOnWriteArrayList<>();

    private volatile boolean tracking;

    public ProfileTracker() {
        // The Facebook SDK throws here if it is not yet initialized; this stub starts tracking
        // regardless.
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking) {
            tracking = true;
            live.add(this);
        }
    }

    public void stopTracking() {
        tracking = false;
        live.remove(this);
    }

    public boolean isTracking() {
        return tracking;
    }

    static void profileChanged(Profile oldProfile, Profile currentProfile) {
        Handler main = new Handler(Looper.getMainLooper());
        for (ProfileTracker t : live) {
            main.post(() -> {
                if (t.tracking)
                    t.onCurrentProfileChanged(oldProfile, currentProfile);
            });
        }
    }
}

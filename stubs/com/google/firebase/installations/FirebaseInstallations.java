// Stand-in for Firebase Installations: an installation token made once per installation and kept in the app's storage.
package com.google.firebase.installations;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** There is no server to refresh from, so forceRefresh gives the same kept token. */
    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_installations", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is a random UUID made on the device in this stub, unlike Firebase, where
            // the server issues the token.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        TaskCompletionSource<InstallationTokenResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(new InstallationTokenResult(token));
        return tcs.getTask();
    }
}

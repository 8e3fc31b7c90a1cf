// Stand-in for Google Sign-In's GoogleSignInClient: gives the intent for the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** This host has no sign-in screen for the action; the one that answers fills GoogleSignIn's extras. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_ID, options.requestId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_PROFILE, options.requestProfile);
    }
}

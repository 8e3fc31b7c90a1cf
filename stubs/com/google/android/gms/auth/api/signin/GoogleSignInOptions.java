// Stand-in for Google Sign-In's GoogleSignInOptions: what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Both flags are false here, whereas the real DEFAULT_SIGN_IN already requests the user id and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean requestId;
    final boolean requestProfile;

    private GoogleSignInOptions(boolean requestId, boolean requestProfile) {
        this.requestId = requestId;
        this.requestProfile = requestProfile;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestProfile;

        public Builder(GoogleSignInOptions base) {
            requestId = base.requestId;
            requestProfile = base.requestProfile;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestProfile);
        }
    }
}

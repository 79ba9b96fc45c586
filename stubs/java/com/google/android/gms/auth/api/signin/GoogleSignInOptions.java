/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions
 * (play-services-auth needs Google Play services on a phone, which Robolectric lacks).
 * Says what the app asks of the sign-in: here only whether it wants the account's e-mail.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestsEmail;

    private GoogleSignInOptions(boolean requestsEmail) {
        this.requestsEmail = requestsEmail;
    }

    /**
     * Only requestEmail is kept; the real builder also has requestIdToken, requestProfile and
     * scope requests.
     */
    public static final class Builder {

        private boolean requestsEmail;

        public Builder(GoogleSignInOptions options) {
            requestsEmail = options.requestsEmail;
        }

        public Builder requestEmail() {
            requestsEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestsEmail);
        }
    }
}

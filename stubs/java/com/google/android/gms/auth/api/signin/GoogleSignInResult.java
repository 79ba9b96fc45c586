/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInResult
 * (play-services-auth needs Google Play services on a phone, which Robolectric lacks).
 * A sign-in succeeded when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Success here only means an account is held; the real result also carries a Status.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}

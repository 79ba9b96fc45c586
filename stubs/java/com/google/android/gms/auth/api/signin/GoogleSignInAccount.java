/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount
 * (play-services-auth needs Google Play services on a phone, which Robolectric lacks).
 * The account that the sign-in screen answered with.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Only name, e-mail and photo are kept; the real class also offers getId, getIdToken and more.
 */
public final class GoogleSignInAccount {

    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}

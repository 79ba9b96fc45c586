/*
 * Stand-in for Google Sign-In's entry point com.google.android.gms.auth.api.Auth (play-services-auth signs
 * in only through Google Play services on a phone, which Robolectric lacks). See GoogleSignInApi.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    /**
     * One shared stub object here; in Play services, GoogleSignInApi is an interface.
     */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}

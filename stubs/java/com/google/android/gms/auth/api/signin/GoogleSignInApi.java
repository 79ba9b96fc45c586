/*
 * Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInApi, reached as
 * Auth.GoogleSignInApi (play-services-auth signs in only through Google Play services on a phone, which
 * Robolectric lacks).
 *
 * getSignInIntent() gives the Intent for the sign-in screen a phone would show (action ACTION_SIGN_IN,
 * EXTRA_REQUEST_EMAIL telling whether the app asked for the e-mail). Whoever runs the app plays that
 * screen: it answers with a result Intent that carries the chosen account in EXTRA_DISPLAY_NAME,
 * EXTRA_EMAIL and optionally EXTRA_PHOTO_URL (Strings), or EXTRA_CANCELED = true when the user backed out.
 * getSignInResultFromIntent() reads that answer; no Intent, no account or a cancel is a failed sign-in.
 * An account that signed in is remembered for the rest of the run, so silentSignIn() is then done.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class GoogleSignInApi {

    /** Action of the sign-in screen's Intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** In the request: boolean, true when the app asked for the account's e-mail. */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.extra.REQUEST_EMAIL";
    /** In the answer: String, the account's display name. */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    /** In the answer: String, the account's e-mail. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    /** In the answer, optional: String, the URL of the account's photo. */
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.extra.PHOTO_URL";
    /** In the answer: boolean, true when the user cancelled the sign-in. */
    public static final String EXTRA_CANCELED = "com.google.android.gms.auth.extra.CANCELED";

    /**
     * Static, and set only by a successful getSignInResultFromIntent, so it outlives activities
     * until reset(); the real library keeps sign-in state in Play services on the device.
     */
    private static volatile GoogleSignInResult signedIn;

    public GoogleSignInApi() {
    }

    /** For the test host: forgets the account that signed in during this run. */
    public static void reset() {
        signedIn = null;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options != null && options.requestsEmail);
        return intent;
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        // Answers at once from the cached result, even before any sign-in; the real call may ask
        // Play services and complete later.
        return new OptionalPendingResult<>(signedIn);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getBooleanExtra(EXTRA_CANCELED, false)) {
            return new GoogleSignInResult(null);
        }
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String email = data.getStringExtra(EXTRA_EMAIL);
        if (displayName == null && email == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInResult result = new GoogleSignInResult(
                new GoogleSignInAccount(displayName, email, photo == null ? null : Uri.parse(photo)));
        signedIn = result;
        return result;
    }
}

/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (part of the client library
 * play-services-base, not on this build). Names one API that a GoogleApiClient is built with; O is the
 * type of the options given with it to GoogleApiClient.Builder.addApi().
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    /**
     * Holds nothing; the real Api is built from a name and a client builder.
     */
    public Api() {
    }
}

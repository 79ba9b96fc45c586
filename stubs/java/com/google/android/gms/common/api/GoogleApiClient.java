/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (part of
 * play-services-base, not on this build; the real client talks to Google Play services on a phone,
 * which Robolectric lacks). It keeps the APIs and options it was built with; a client that an
 * activity auto-manages connects at once, reporting onConnected on the main thread.
 * ConnectionResult is the real class from play-services-basement.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apiOptions;

    private GoogleApiClient(Map<Api<?>, Object> apiOptions) {
        this.apiOptions = apiOptions;
    }

    /** Stand-in plumbing: the options this client was built with for api, or null if it lacks the api. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api);
    }

    public static final class Builder {

        private final Map<Api<?>, Object> apiOptions = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean autoManaged;

        /**
         * context is ignored.
         */
        public Builder(Context context) {
        }

        /**
         * The activity and listener are ignored, so no failure is ever reported; the real client
         * follows the activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(new HashMap<>(apiOptions));
            // Only auto-managed clients report onConnected, once and with a null hint; no
            // connection is ever attempted.
            if (autoManaged) {
                final List<ConnectionCallbacks> toCall = new ArrayList<>(callbacks);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionCallbacks c : toCall) {
                            c.onConnected(null);
                        }
                    }
                });
            }
            return client;
        }
    }
}

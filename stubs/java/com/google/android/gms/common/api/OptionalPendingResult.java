/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult (part of
 * play-services-base, not on this build). The answer of a call that may already be known: it is done
 * when it holds a result.
 */
package com.google.android.gms.common.api;

/**
 * Holds a fixed result; the Play services class is abstract.
 */
public final class OptionalPendingResult<R> {

    private final R result;

    /** result is the answer when it is already known, or null when it is not. */
    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return result != null;
    }
}

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps, not served here).
 * The app only holds a Marker as a field of PlObj and calls none of its members.
 */
package com.google.android.gms.maps.model;

/**
 * Has no members, unlike the Maps Marker.
 */
public final class Marker {
}

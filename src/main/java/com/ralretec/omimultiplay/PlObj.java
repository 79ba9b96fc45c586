/*
 * Groups a map marker with an icon id and a title.
 */
package com.ralretec.omimultiplay;

import com.google.android.gms.maps.model.Marker;

public class PlObj {
    public int icon;
    public String title;
    public Marker marker;
    PlObj(Marker mark, int i, String t){
        marker=mark;
        icon=i;
        title=t;
    }
}

// Stand-in for the Baidu map SDK's MarkerOptions: the settings a Marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions implements OverlayOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Nothing is drawn, so nothing can be dragged. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}

// Stand-in for the Baidu map SDK's Marker: a point BaiduMap keeps, made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final int zIndex;

    Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Not called by the app: lets a test see the marker's picture. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Not called by the app: lets a test see which marker is on top. */
    public int getZIndex() {
        return zIndex;
    }
}

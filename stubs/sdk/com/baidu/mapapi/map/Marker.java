// Stand-in for the Baidu map SDK's Marker: a point BaiduMap keeps, made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng position;
    private final String title;

    Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}

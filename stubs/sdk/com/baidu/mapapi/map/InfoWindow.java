// Stand-in for the Baidu map SDK's InfoWindow: the picture shown above a point. Nothing is drawn,
// so it only keeps its picture and position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final BitmapDescriptor bitmapDescriptor;
    private final LatLng position;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    /**
     * yOffset and the listener are ignored in this stub, unlike the SDK, which places the window
     * by yOffset and calls the listener when it is tapped.
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}

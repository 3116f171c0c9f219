// Stand-in for the Baidu map SDK's BaiduMap: draws nothing; keeps the map status, the markers
// added, the marker click listener and the info window shown. The getters let a test read them
// and "tap" a marker through the listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus mapStatus;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindow infoWindow;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    /** Only MarkerOptions exist here, so every overlay is a Marker. */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}

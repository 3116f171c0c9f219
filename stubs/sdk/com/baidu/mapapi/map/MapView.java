// Stand-in for the Baidu map SDK's MapView: a View usable from XML that draws no tiles; its
// BaiduMap keeps the status, markers and info window the screen gives it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No scale bar is drawn here. */
    public void showScaleControl(boolean show) {
    }

    /** No zoom buttons are drawn here. */
    public void showZoomControls(boolean show) {
    }

    public BaiduMap getMap() {
        return map;
    }

    // Nothing renders, so the lifecycle has nothing to pause, resume or free.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}

// Stand-in for the Baidu map SDK's BaiduMapRoutePlan: there is no map app here to open a route in,
// so it throws, and the callers offer to install one.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        throw new IllegalStateException("no map app here to open the route from "
                + option.startName + " to " + option.endName);
    }
}

// Stand-in for the Baidu map SDK's OpenClientUtil: there is no map app and no store to get it
// from here, so it only logs the request.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.util.Log;

public class OpenClientUtil {

    public static void getLatestBaiduMapApp(Context context) {
        Log.i("OpenClientUtil", "no map app can be installed here");
    }
}

// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app here, so the api it makes logs the
// scene, url and title of each request, keeps the last one in lastReq (for tests) and returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    /** 最近一次交给微信的请求 */
    public static SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                Log.i("WXAPI", "no WeChat here; scene " + req.scene + ", url "
                        + req.message.mediaObject.webpageUrl + ", title " + req.message.title);
                return false;
            }
        };
    }
}

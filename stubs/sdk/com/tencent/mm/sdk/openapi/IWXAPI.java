// Stand-in for the WeChat SDK's IWXAPI: the handle a share request is given to.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** @return whether WeChat took the request */
    boolean sendReq(SendMessageToWX.Req req);
}

/*
 * Sends every POST and GET through one shared asynchronous client, after optionally rewriting the
 * address.
 */
package com.cytano.youhuobusiness.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：全部经由同一个 AsyncHttpClient。
 * 设置了系统属性 youhuo.server（如 "http://127.0.0.1:8765"）时，请求地址的协议和主机换成它，路径和参数不变。
 */
public class HttpUtil {

    /**
     * Static, so all requests in the process share this one client and its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url(url), params, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url(url), handler);
    }

    private static String url(String given) {
        String server = System.getProperty("youhuo.server");
        // The pattern takes the scheme, then ://, then the host with any port up to the first /, ?
        // or #. An address without a scheme does not match and stays unchanged, and every address
        // stays unchanged when the property is unset.
        return server == null ? given : given.replaceFirst("^[A-Za-z]+://[^/?#]+", server);
    }
}

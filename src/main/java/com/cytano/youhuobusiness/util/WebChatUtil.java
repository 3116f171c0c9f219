/*
 * Turns a Bitmap into PNG bytes for sharing.
 */
package com.cytano.youhuobusiness.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class WebChatUtil {

    /**
     * 图片压成 PNG 字节；needRecycle 为 true 时随后回收图片。
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress has written the bytes, so the result stays valid, but the
        // caller must not draw the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

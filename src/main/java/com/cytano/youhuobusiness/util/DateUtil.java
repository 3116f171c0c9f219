/*
 * Formats second-based timestamps as text using the default locale and time zone, with yyyy-MM-dd
 * HH:mm when no pattern is given.
 */
package com.cytano.youhuobusiness.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具：时间戳为秒。
 */
public class DateUtil {

    public static String timestampToString(int seconds) {
        return timestampToString(seconds, "yyyy-MM-dd HH:mm");
    }

    public static String timestampToString(int seconds, String pattern) {
        // The 1000L makes the product a long: 1,500,000,000 seconds times 1000 would overflow an
        // int.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}

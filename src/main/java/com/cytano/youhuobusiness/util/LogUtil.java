/*
 * Derives a log tag from a class's simple name.
 */
package com.cytano.youhuobusiness.util;

/**
 * 日志工具
 */
public class LogUtil {

    /**
     * 以类的简单名作日志标签，截到 Android 允许的 23 个字符。
     */
    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // Names of 23 characters or fewer pass through unchanged.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
}

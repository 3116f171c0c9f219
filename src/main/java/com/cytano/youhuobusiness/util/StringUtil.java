/*
 * Trims and slices strings for display, for keyword badges and task time ranges.
 */
package com.cytano.youhuobusiness.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 任务占位图上显示的字：关键字的第一个词，最多 2 个字；null 时为空串。
     */
    public static String getKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        // Splits on ASCII or full-width commas, the enumeration comma or whitespace; "abc def"
        // gives "abc", then "ab".
        String word = keyword.trim().split("[,，、\\s]+")[0];
        return word.length() > 2 ? word.substring(0, 2) : word;
    }

    /**
     * "yyyy-MM-dd HH:mm" 去掉年份，得 "MM-dd HH:mm"。
     */
    public static String getWorkStartTime(String time) {
        // Keeps what follows the first '-'. With no hyphen, indexOf gives -1 and the whole string
        // is returned.
        return time.substring(time.indexOf('-') + 1);
    }

    /**
     * "yyyy-MM-dd HH:mm" 只留时分，得 "HH:mm"。
     */
    public static String getWorkOverTime(String time) {
        // Same cut at the first space: with none, the whole string comes back.
        return time.substring(time.indexOf(' ') + 1);
    }
}

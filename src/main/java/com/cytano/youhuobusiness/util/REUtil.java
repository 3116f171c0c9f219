/*
 * Checks user input against regular expressions.
 */
package com.cytano.youhuobusiness.util;

/**
 * 正则校验
 */
public class REUtil {

    /**
     * 密码：6 到 16 位字母或数字。
     */
    public static boolean isMobilePassword(String password) {
        // A null password throws rather than returning false.
        return password.matches("^[A-Za-z0-9]{6,16}$");
    }
}

/*
 * Shows a toast from a string resource or from text in one call.
 */
package com.cytano.youhuobusiness.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtils {

    public static void showToast(Context context, int resId, int duration) {
        // duration goes straight to Toast, so pass Toast.LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}

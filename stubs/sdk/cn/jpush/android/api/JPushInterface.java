// Stand-in for the push SDK's JPushInterface: no push service here. It keeps whether push is
// stopped and logs the calls; pushes arrive only as the broadcasts (ACTION_ names below) that a
// test or a person sends in the SDK's place.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static boolean debugMode;
    private static boolean pushStopped;

    /** 打开后，下面的调用写日志 */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init");
    }

    public static void stopPush(Context context) {
        pushStopped = true;
        log("push stopped");
    }

    public static void resumePush(Context context) {
        pushStopped = false;
        log("push resumed");
    }

    /** Not called by the app: lets a test read what stopPush/resumePush left. */
    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    /** No notification is ever posted by this stand-in, so there is none to clear. */
    public static void clearAllNotifications(Context context) {
        log("clearAllNotifications");
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}

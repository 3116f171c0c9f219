/*
 * Handles three JPushInterface broadcasts and ignores all others. A registration broadcast stores
 * the id in UserHolder. A custom message is forwarded as a MainActivity broadcast and, only when
 * UserHolder.isOpen() is true, also opens SystemMsgActivity. Opening a notification always opens
 * SystemMsgActivity with the notification's title.
 */
package com.cytano.youhuobusiness.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.MainActivity;
import com.cytano.youhuobusiness.ui.SystemMsgActivity;
import com.cytano.youhuobusiness.util.LogUtil;

import org.json.JSONObject;

/**
 * 极光推送接收：保存注册id，收到消息时通知各页面的消息提示，并打开系统消息
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = LogUtil.makeLogTag(PushReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			UserHolder.getInstance().setREGISTRATION_ID(bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			// The raw message and extras strings are passed on unchanged, so receivers of
			// MESSAGE_RECEIVED_ACTION parse them themselves.
			context.sendBroadcast(msgIntent);
			if (UserHolder.getInstance().isOpen()) {
				openSystemMsg(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			openSystemMsg(context, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE), bundle);
		}
	}

	/**
	 * 打开系统消息，任务id和状态取自推送的附加字段
	 */
	private void openSystemMsg(Context context, String title, Bundle bundle) {
		Intent intent = new Intent(context, SystemMsgActivity.class);
		// NEW_TASK is needed because a receiver's Context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		try {
			// optInt gives 0 when gid or state is missing or not a number, so only unreadable
			// extras JSON reaches the catch.
			JSONObject extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			intent.putExtra("gid", extras.optInt("gid"));
			intent.putExtra("state", extras.optInt("state"));
		} catch (Exception e) {
			// On any exception, neither gid nor state is put, and the activity still opens with
			// only the title.
			Log.e(TAG, "推送附加字段解析失败");
		}
		context.startActivity(intent);
	}
}

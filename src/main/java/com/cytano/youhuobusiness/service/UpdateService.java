/*
 * Checks whether a newer release exists and, if so, posts a notification that opens the returned
 * download address. onStartCommand sends one request through HttpUtil. On a JSON success with code
 * "1001", it compares the returned version with the installed versionName through isNewer and
 * calls showNotification. Both failure handlers and the success handler end with stopSelf, so the
 * service stops after the check.
 */
package com.cytano.youhuobusiness.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：服务器上的版本比本机新时发一条通知，点开即打开下载地址；查完即停止。
 */
public class UpdateService extends Service {

	private static final String TAG = LogUtil.makeLogTag(UpdateService.class);
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RequestParams params = new RequestParams();
		params.put("client", 2);
		HttpUtil.post("https://api.example/sms/version", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				stopSelf();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					// Any other code skips the notification and goes straight to stopping the
					// service.
					if (response.getString("code").equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						String version = data.getString("version");
						// getVersion supplies the installed versionName as the second argument.
						if (isNewer(version, getVersion())) {
							showNotification(version, data.getString("url"));
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				} finally {
					// In finally, so the service stops whether parsing succeeded or threw a
					// JSONException.
					stopSelf();
				}
			}
		});
		// NOT_STICKY means that if the process is killed, the system does not restart the service
		// to repeat the check.
		return START_NOT_STICKY;
	}

	private void showNotification(String version, String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O, a notification needs a channel to be shown; creating the channel again
		// with the same id on later checks does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Tapping the notification opens url in whatever app handles a view intent for it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("发现新版本 " + version)
				.setContentText("点击下载更新")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The fixed id makes a later check replace the earlier notification instead of adding
		// another.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * 按"."分段比较数字，version 比 current 新时为真
	 */
	private boolean isNewer(String version, String current) {
		// Each segment is compared as an integer over the length of version, and missing segments
		// of current count as 0. Examples: 1.10 against 1.9 gives 10 > 9, so true; 1.2 against
		// 1.2.1 matches both segments and stops, so false; 1.2.1 against 1.2 compares 1 > 0 in the
		// third segment, so true.
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < a.length; i++) {
			int x = Integer.parseInt(a[i]), y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		// Equal on every compared segment counts as not newer.
		return false;
	}

	/**
	 * 本机的版本号，取不到时为空串
	 */
	private String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

/*
 * Launch screen that starts the update service and then, on its first onStart, takes one of three
 * routes: the guide screen when UserHolder reports a first open for the current version, an
 * automatic login with the stored username and password when a user is logged in, or a pause
 * followed by the login screen. A login reply with code 1001 stores the returned user, marks the
 * session logged in, resumes push and opens the main screen. Any failure, other code or parse
 * error calls splashError instead, which runs the base class error handler after the same pause.
 */
package com.cytano.youhuobusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.bean.User;
import com.cytano.youhuobusiness.service.UpdateService;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity{
    /**
     * Pause in milliseconds, used both before opening the login screen and before reporting a
     * failed automatic login.
     */
    private static final int sleepTime = 2000;
    private static final String TAG = LogUtil.makeLogTag(SplashActivity.class);
    /**
     * onStart runs again each time the activity comes back to the foreground; this flag makes the
     * routing below happen only once per instance, so no second login request or navigation
     * starts.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void onStart() {
    	super.onStart();
    	if (started) {
    		return;
    	}
    	started = true;
        if(UserHolder.getInstance().getIsFristOpen(getVersion())){
        	startActivity(new Intent(SplashActivity.this,GuideActivity.class));
        	finish();
        }else if (UserHolder.getInstance().isLogined()) {// 已经登录了 走自动登录流程
			User userTemp = UserHolder.getInstance().getLoginUser();
			// A logged-in flag with no stored user is handled as a failure and no login request is
			// sent.
			if (userTemp == null) {
				splashError();
			} else {
				RequestParams params = new RequestParams();
				params.put("username", userTemp.getUname());
				params.put("password", userTemp.getUpass());
				HttpUtil.post("https://api.shop.example/admin/login", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								splashError();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								splashError();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									Log.e(TAG, response.toString());
									String code = response.getString("code");
									String msg = response.getString("msg");
									if (code.equals("1001")) {
										JSONObject data = response.getJSONObject("data");
										// Date fields in the user data are parsed with this
										// pattern; a parse failure lands in the catch below and
										// ends in splashError.
										Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
										User userTemp = gson.fromJson(data.toString(),
														new TypeToken<User>() {
														}.getType());
										UserHolder.getInstance().setLoginState(true);
										UserHolder.getInstance().setLoginUser(userTemp);
										JPushInterface.resumePush(SplashActivity.this
												.getApplicationContext());
										Intent intent = new Intent(
												SplashActivity.this,
												MainActivity.class);
										SplashActivity.this
												.startActivity(intent);
										SplashActivity.this.finish();
										return;
									} else {
										splashError();
									}
								} catch (Exception e) {
									// This catch takes any exception, Gson failures included, and
									// every one of them ends in splashError.
									Log.e(TAG, e.getMessage());
									e.printStackTrace();
									splashError();
								}
							}
						});
			}

		} else {// 未登录
			// The pause runs on a background thread so the UI thread is not blocked; startActivity
			// and finish are then called from that thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					SplashActivity.this.finish();
				}
			});
			thread.start();
		}
	}

	@Override
	public void initHead() {
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void loadData() {
		this.startService(new Intent(this, UpdateService.class));
	}
	
	private void splashError(){
		// splashError delays the base class error handling by sleepTime, keeping the splash
		// visible for the same pause as the login-screen path.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.super.error();
			}
		}, sleepTime);
	}
}

/*
 * Collects a username and password, checks them on the device, and posts them to the login
 * endpoint with the password MD5-hashed. onClick sends the login button through validate and then
 * login, while the register link opens RegisterActivity. On a success code the decoded User is
 * stored in UserHolder with the login state set to true. Push delivery is then resumed and
 * MainActivity replaces this screen. Other codes only show a toast or call error(). Back sends the
 * app to the background instead of closing this screen.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.bean.User;
import com.cytano.youhuobusiness.custom.ClearEditText;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.MD5Util;
import com.cytano.youhuobusiness.util.REUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity  extends BaseActivity implements View.OnClickListener {

	// LogCat tag
	private static final String TAG = LogUtil.makeLogTag(LoginActivity.class);
	
	// -------------------------------ui参数-----------------------------
	private Button btn_login;// 登录
	private TextView tv_register;// 注册
	private TextView tv_forget_pass;// 忘记密码
	private ClearEditText cet_user_name;// 用户名
	private ClearEditText cet_user_password;// 用户密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {

	}
	@Override
	public void initView() {
		cet_user_name = (ClearEditText) findViewById(R.id.cet_user_number);
		cet_user_password = (ClearEditText) findViewById(R.id.cet_user_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_pass = (TextView) findViewById(R.id.tv_forget_pass);
	}
	@Override
	public void initListener() {
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}
	@Override
	public void loadData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 登录
			String userNumber = cet_user_name.getText().toString();// 用户名
			String userPassword = cet_user_password.getText().toString();// 密码
			// login runs only when validate returns true. Otherwise validate has already shown a
			// toast and moved focus to the field at fault.
			if (validate(userNumber, userPassword)) {
				login(userNumber, userPassword);// 去登录
			}
			break;
		case R.id.tv_register:// 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled, so the activity is not finished. moveTaskToBack(true) sends
		// the whole task to the background, and other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	// 验证内容
	private boolean validate(String username, String userPassword) {
		// Checks stop at the first failure: empty username, then empty password, then password
		// format via REUtil. Each failure shows its own toast and focuses the matching field. The
		// username is only checked for being empty.
		boolean isValid = false;
		if (TextUtils.isEmpty(username)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
			cet_user_name.requestFocus();
		}else if (TextUtils.isEmpty(userPassword)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_password_empty, Toast.LENGTH_SHORT);
			cet_user_password.requestFocus();
		}else if (!REUtil.isMobilePassword(userPassword)){
			UIUtils.showToast(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT);
			cet_user_password.requestFocus();
		}else{
			isValid = true;
		}
		return isValid;
	}
	// 登录
	private void login(String username, String password) {
		// Kept final so that the response callbacks can dismiss it.
		final ProgressDialog pDialog = ProgressDialog.show(this, null,
				"正在登录中...");
		RequestParams params = new RequestParams();
		params.put("username", username);
		// A fixed suffix is appended to the password before MD5 hashing, and only the hash is
		// sent.
		String passw=MD5Util.GetMD5Code(password+"qmdg");
		passw.toLowerCase();
		params.put("password", passw);
		HttpUtil.post("https://api.merchant.example/admin/login", params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// 1001 is the only code that logs the user in; its data object is
							// decoded into User, with dates read in the given pattern.
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								User userTemp = gson.fromJson(data.toString(),
										new TypeToken<User>() {
										}.getType());
								// 设置用户为登录状态
								UserHolder.getInstance().setLoginState(true);// 登录状态改成true
								UserHolder.getInstance().setLoginUser(userTemp);// 保存相关登录信息
								// Resumes JPush delivery once login has succeeded.
								JPushInterface.resumePush(getApplicationContext());
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								// finish removes the login screen, so pressing back in
								// MainActivity does not return here.
								finish();
							} else if (code.equals("1002") || code.equals("1003")) {
								UIUtils.showToast(getApplicationContext(), "帐号或密码错误，请重新登录!", Toast.LENGTH_SHORT);
							} else if (code.equals("1004")) {
								UIUtils.showToast(getApplicationContext(), "您的帐号已被封禁!", Toast.LENGTH_SHORT);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							UIUtils.showToast(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						}finally{
							pDialog.dismiss();
						}
					}
				});
	}
}

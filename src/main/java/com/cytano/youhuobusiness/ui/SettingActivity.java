/*
 * Settings screen that wires its header and menu rows, fetches share text from the server once on
 * creation, and routes each tap to a share popup, another screen or the back action. onCreate
 * calls initHead, initView, initListener and loadData in that order, since listeners are attached
 * to views the first two methods look up. The share URL, title and content fields start empty and
 * are filled only by a reply with code 1001, so a share tap before that reply arrives hands empty
 * strings to the popup. A progress dialog covers the request and is dismissed on every reply path.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Share;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 * */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = LogUtil.makeLogTag(SettingActivity.class);
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_news_tips;
	private LinearLayout ll_my_share;
	private LinearLayout ll_edit_password;
	private LinearLayout ll_feedback;
	private LinearLayout ll_about_us;
	private Button bt_exit;
	private LinearLayout conditions_layout;

	/**
	 * These three are written only by requestShare's success branch and stay empty if the request
	 * fails, returns another code or cannot be parsed.
	 */
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initHead();
		initView();
		initListener();
		loadData();
	}
	
	@Override
	public void initHead() {

		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_news_tips = (Button) findViewById(R.id.btn_header_notification);
		// The notification button belongs to the shared header layout; INVISIBLE hides it while
		// still keeping its layout space.
		btn_news_tips.setVisibility(View.INVISIBLE);
		btn_header_title.setText("设置");
	}

	@Override
	public void initView() {
		ll_my_share = (LinearLayout) findViewById(R.id.ll_my_share);
		ll_edit_password = (LinearLayout) findViewById(R.id.ll_edit_password);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_about_us =(LinearLayout) findViewById(R.id.ll_about_us);
		conditions_layout = (LinearLayout) findViewById(R.id.conditions_layout);
		bt_exit = (Button) findViewById(R.id.bt_exit);
	}

	@Override
	public void initListener() {
		// Each row sends its taps to the single onClick below, which dispatches on the view id.
		btn_header_back.setOnClickListener(this);
		ll_my_share.setOnClickListener(this);
		ll_edit_password.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		conditions_layout.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		requestShare();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_my_share:
			// The launcher icon is decoded again on every tap and passed with whatever share
			// fields are current at that moment; showSharePopWindow is inherited from
			// BaseActivity.
			showSharePopWindow(ll_my_share, shareUrl, shareTitle, shareContent,
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			break;
		case R.id.ll_about_us:
			startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(SettingActivity.this, SuggestionFeedbackActivity.class));
			break;
		case R.id.bt_exit:
			loginOutTips();
			break;
		case R.id.conditions_layout:
			// The terms page address and a fixed title travel to the web view screen as the url
			// and title extras.
			Intent i =  new Intent (SettingActivity.this,WebViewActivity.class);
			i.putExtra("url", "http://wap.shop.example/faq/b_notice");
			i.putExtra("title", "用户使用条款");
			startActivity(i);
			break;
		case R.id.btn_header_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	private void loginOutTips() {
		// Logout is confirmed on its own screen; this method only opens it.
		Intent intent = new Intent(SettingActivity.this,LoginOutActivity.class);
		startActivity(intent);
	}
	private void requestShare(){
		final ProgressDialog pDialog = ProgressDialog
                .show(this, null, "正在请求中...");
		
		RequestParams params = new RequestParams();
		// Both client and type are sent as the fixed value 2.
		params.put("client", 2);
		params.put("type", 2);
		
		// The post runs asynchronously, so onCreate returns before the share fields are set; the
		// callbacks below run when the reply arrives.
		HttpUtil.post("https://api.shop.example/sms/share", params,
				
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"服务器请求失败，请重新登录!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Code 1001 means success with a data object, any code beginning with 2
						// goes to the base class error handler, and every other code shows the
						// server's msg as a long toast.
						String code = "0";
						String msg = "";
						try {
							Log.e(TAG, response.toString());
							code = response.getString("code");
							msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								Gson gson = new Gson();
								// The data object is turned back into a string and parsed by Gson
								// into a Share; for example a reply with code 1001 and data
								// holding url, title and content sets all three fields.
								Share share = gson.fromJson(data.toString(),new TypeToken<Share>() {}.getType());
								shareUrl = share.getUrl();
								shareTitle = share.getTitle();
								shareContent = share.getContent();
							} else if(code.startsWith("2")){
								error();
							}else{
								pDialog.dismiss();
								Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							// A missing code, msg or data key throws JSONException here and shows
							// a generic message; the finally block below dismisses the dialog as
							// well.
							pDialog.dismiss();
							Toast.makeText(getApplicationContext(), "未知错误，请重新登录!", Toast.LENGTH_LONG).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						}finally{
							pDialog.dismiss();
						}

					}
				});
	}
}

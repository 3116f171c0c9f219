/*
 * Shows another user's public profile, chosen by the gid and uid extras, by posting them with the
 * login token to the user info endpoint. The data object of a 1001 response is parsed into a User,
 * and setData fills the avatar, level badge, verification status, credit, task count and phone.
 * isShowContact decides whether the phone is shown in full and opens the dialer, or is cut to its
 * first three digits.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.bean.User;
import com.cytano.youhuobusiness.custom.CircleImageView;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener{
	private CircleImageView civ_userphoto;
	private ImageView iv_level,iv_close;
	private TextView tv_userName,tv_task_num,tv_credit,tv_is_auth,tv_cellphone;
	/**
	 * Identify the profile to fetch; both default to 0 when the intent lacks them.
	 */
	private int uid,gid;
	/**
	 * token is the logged-in user's token; avater is the avatar path from the last response, used
	 * to build both image URLs.
	 */
	private String token,avater;
	private boolean isShowContact=false;//是否显示联系方式
	private static final String TAG = LogUtil.makeLogTag(PersonalDataActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_data);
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
		civ_userphoto=(CircleImageView) findViewById(R.id.civ_userphoto);
		iv_level=(ImageView) findViewById(R.id.iv_level);
		iv_close=(ImageView) findViewById(R.id.iv_close);
		tv_userName=(TextView) findViewById(R.id.tv_userName);
		tv_task_num=(TextView) findViewById(R.id.tv_task_num);
		tv_credit=(TextView) findViewById(R.id.tv_credit);
		tv_is_auth=(TextView) findViewById(R.id.tv_is_auth);
		tv_cellphone=(TextView) findViewById(R.id.tv_cellphone);
	}

	@Override
	public void initListener() {
		iv_close.setOnClickListener(this);
		civ_userphoto.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		token=UserHolder.getInstance().getLoginUser().getToken();
		gid=getIntent().getIntExtra("gid", 0);
		uid=getIntent().getIntExtra("uid", 0);
		isShowContact=getIntent().getBooleanExtra("isShowContact", false);
		// loadData must run after initView, because the response callback writes into the views
		// found there.
		requestUserInfo(token, gid, uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_userphoto:
			Intent intent=new Intent(this, LookPhotoActivity.class);
			// avater is filled by setData, so the full-size photo URL is built from the last
			// loaded profile.
			String photo = "http://files.merchant-app.example"+avater;
			intent.putExtra("uri", photo);
			startActivity(intent);
			break;
		case R.id.iv_close:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}

	public void requestUserInfo(String token, int gid, int uid) {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);
		params.put("uid", uid);
		HttpUtil.post("https://api.merchant-app.example/user/info", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String err, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// Only code 1001 holds a profile; codes starting with 2 go to error(),
							// and any other code shows the server's msg.
							if (code.equals("1001")) {
								Gson gson = new Gson();
								JSONObject data = response.getJSONObject("data");
								User user = gson.fromJson(data.toString(),new TypeToken<User>() {}.getType());
								setData(user);

							} else if (code.startsWith("2")) {
								error();
							} else {
								pDialog.dismiss();
								UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							pDialog.dismiss();
							UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							// Runs on every path, so the dialog is closed even when a branch above
							// already dismissed it.
							pDialog.dismiss();
						}
					}
				});
	}
	
	private void setData(User user){
		avater = user.getAvatar();
		String uname = user.getNick();
		int level = user.getLevel();
		int credit = user.getCredit();
		int tasknum = user.getTask();
		int auth = user.getVerify();
		final String contact=user.getPhone();
		// Levels 1 to 6 pick a badge; any other value leaves the image from the layout unchanged.
		switch (level) {
		case 1:
			iv_level.setImageResource(R.drawable.level1_black);
			break;
		case 2:
			iv_level.setImageResource(R.drawable.level2_black);
			break;
		case 3:
			iv_level.setImageResource(R.drawable.level3_black);
			break;
		case 4:
			iv_level.setImageResource(R.drawable.level4_black);
			break;
		case 5:
			iv_level.setImageResource(R.drawable.level5_black);
			break;
		case 6:
			iv_level.setImageResource(R.drawable.level6_black);
			break;
		default:
			break;
		}
		// Verification codes 0 to 3 map to not verified, verifying, failed and verified; other
		// values leave the text as it was.
		switch (auth) {
		case 0:
			tv_is_auth.setText("未认证");
			break;
		case 1:
			tv_is_auth.setText("认证中");
			break;
		case 2:
			tv_is_auth.setText("认证失败");
			break;
		case 3:
			tv_is_auth.setText("已认证");
			break;
		default:
			break;
		}
		// The thumbnail uses the same path as the full photo, with the !avatar suffix added to the
		// URL.
		String imguri = "http://files.merchant-app.example"+avater+"!avatar";
		tv_credit.setText(String.valueOf(credit));
		ImageLoader.getInstance().displayImage(imguri, civ_userphoto);
		tv_userName.setText(uname);
		tv_task_num.setText(String.valueOf(tasknum));
		if(isShowContact){
			tv_cellphone.setText(contact);
			tv_cellphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contact));   
					startActivity(intent);
				}
			});
		}else{
			// 只显示号码前三位
			String hidePhone=contact.substring(0, 3)+"********";
			// e.g. 12345678901 becomes 123********; the click listener is cleared so the masked
			// number cannot be dialled.
			tv_cellphone.setText(hidePhone);
			tv_cellphone.setOnClickListener(null);
		}
	}
	
}

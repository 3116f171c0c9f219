/*
 * Feedback screen that checks the typed text and posts it with the logged-in user's token. A
 * submit tap rejects empty text and text under 10 characters, each time returning focus to the
 * field, before sendFeedback runs. The reply code chooses the outcome: 1001 shows a success toast
 * and closes the screen, 1002 and 1003 show fixed failure messages, codes beginning with 2 go to
 * the base class error handler and any other code shows the server's msg. A progress dialog spans
 * the request and is dismissed on every reply path.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = LogUtil.makeLogTag(SuggestionFeedbackActivity.class);
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;
	
	private EditText et_feedback;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_feedback);
		initHead();
		initView();
		initListener();
		loadData();
	}
	
	@Override
	public void initHead() {

		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		
        btn_header_title.setText("意见反馈");
        // The publish button of the shared header is hidden but still takes its layout space.
        btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			this.onBackPressed();
			break;

		case R.id.btn_submit:
			String content = et_feedback.getText().toString();
			// The checks run in order, so an empty field gets its own message rather than the
			// length message; each break leaves the switch before any request is made.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请先输入反馈内容", Toast.LENGTH_SHORT).show();
				et_feedback.requestFocus();
				break;
			}
			// The length counts chars without trimming, so nine Chinese characters fail, ten pass,
			// and spaces count toward the minimum.
			if (content.length() < 10) {
				Toast.makeText(getApplicationContext(), "最少输入10个字", Toast.LENGTH_SHORT).show();
				et_feedback.requestFocus();
				break;
			}
			// A stored login user is assumed here, since its token is read directly.
			sendFeedback(UserHolder.getInstance().getLoginUser().getToken(), content);
			break;

		default:
			break;
		}
	}

	
	private void sendFeedback(String token, String content) {
		final ProgressDialog pDialog = ProgressDialog
                .show(this, null, "正在提交中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content", content);
		// type is sent as the fixed value 2 on every submission.
		params.put("type", 2);
		HttpUtil.post("https://api.shop.example/feedback/send", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						String code = "0";
						String msg = "";
						try {
							Log.e(TAG, response.toString());
							code = response.getString("code");
							msg = response.getString("msg");
							// On 1001 the screen closes; the finally block still runs and
							// dismisses the dialog.
							if (code.equals("1001")) {
								UIUtils.showToast(getApplicationContext(),
										"提交成功!", Toast.LENGTH_SHORT);
								SuggestionFeedbackActivity.this.finish();
							} else if (code.equals("1002")) {
								UIUtils.showToast(getApplicationContext(),
										"提交失败!", Toast.LENGTH_SHORT);
							} else if (code.equals("1003")) {
								UIUtils.showToast(getApplicationContext(),
										"反馈次数过多!", Toast.LENGTH_SHORT);
							}else if(code.startsWith("2")){
								error();
							}else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							// Any exception, such as a missing code or msg key, shows a generic
							// retry message; the finally block still dismisses the dialog.
							UIUtils.showToast(getApplicationContext(), "未知错误，请重试!",
									Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}

}

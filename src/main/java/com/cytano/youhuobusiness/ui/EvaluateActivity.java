/*
 * Shows the workers of one task group (gid) for a single shared star rating, then submits that
 * rating for the workers ticked in the list. onCreate reads gid and the caller's name from the
 * intent, then loads the worker list, which is bound to a TobeEvaluatedAdapter holding this
 * activity's handler. The adapter reports ticks, unticks and complaints as messages, and
 * handleMessage updates uids or sends a complaint. After a successful submit, activeCheckcmt
 * either reopens this screen for the next group id the server returns or leaves, depending on the
 * reply code.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.adapter.TobeEvaluatedAdapter;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.custom.RatingBarView;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(EvaluateActivity.class);
	private RatingBarView custom_ratingbar;
	private ListView lv_employee_evaluate_list;
	private RelativeLayout rl_submit_evaluate;
	/**
	 * Latest star count from the rating bar; 0 means no rating yet, and submitEvaluate refuses to
	 * send while it stays 0.
	 */
	private int scroe = 0;
	private Context context;
	private int gid;
	private TobeEvaluatedAdapter adapter;
	private String token;
	private TextView tv_time_scope;
	private String name = "";
	/**
	 * Worker ids ticked in the list, kept in tick order and filled only through handler messages
	 * from the adapter.
	 */
	private ArrayList<Integer> uids = new ArrayList<>();
	/**
	 * Message codes in msg.what that the adapter sends through the handler given to it in setData.
	 */
	public static final int ADD_UID = 1;
	public static final int REMOVE_UID = 2;
	public static final int CMPLAIN_USER = 3;
	/**
	 * Built on the main thread during field setup, so every message from the adapter runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ADD_UID:
					// arg1 carries the worker id; a repeat tick adds it a second time.
					uids.add(msg.arg1);
					break;
				case REMOVE_UID:
					// indexOf boxes arg1 and returns the position of its first match, so
					// remove(int) takes out that one position rather than an element equal to it.
					uids.remove(uids.indexOf(msg.arg1));
					break;
				case CMPLAIN_USER:
					// Hides the soft keyboard left open by the complaint text box before the
					// progress dialog appears.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 处理投诉
					Bundle bundle = msg.getData();
					// Uses the group and worker ids from the message bundle, not the activity's
					// gid field.
					requestCompain(bundle.getString("content"), bundle.getInt("gid"), bundle.getInt("uid"));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate1);
		context = this;
		Intent intent = getIntent();

		// 0 is used when the caller gave no gid.
		gid = intent.getIntExtra("gid", 0);
		// Records which screen opened this one; activeCheckcmt compares it against
		// "EmployeeFragment" to pick where to go when no groups are left to rate.
		name = intent.getStringExtra("name");

		initHead();
		initView();
		initListener();
		// Runs last so the list request starts only after the views it writes to are found.
		loadData();
	}

	@Override
	public void initHead() {
	}

	@Override
	public void initView() {
		custom_ratingbar = (RatingBarView) findViewById(R.id.custom_ratingbar);
		lv_employee_evaluate_list = (ListView) findViewById(R.id.lv_employee_evaluate_list);
		rl_submit_evaluate = (RelativeLayout) findViewById(R.id.rl_submit_evaluate);

		tv_time_scope = (TextView) findViewById(R.id.tv_time_scope);
	}

	@Override
	public void initListener() {
		rl_submit_evaluate.setOnClickListener(this);
		custom_ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object bindObject, int RatingScore) {
				// One score for the whole screen; it is sent as "point" for every ticked worker.
				scroe = RatingScore;
			}
		});
	}

	@Override
	public void loadData() {
		// Caches the token for requestCompain; the other requests read it again from UserHolder.
		token = UserHolder.getInstance().getLoginUser().getToken();
		requestEvaluateEmployeeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_submit_evaluate:
				submitEvaluate();
				break;
		}
	}

	/**
	 * Left empty so the back key does nothing; this screen closes only through the finish calls in
	 * the response handlers.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Posts a complaint about one worker and, on code "1001", flags that worker as complained in
	 * the adapter's shared isShow map so its row redraws.
	 */
	public void requestCompain(String content, final  int gid, final int uid) {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);
		params.put("uid", uid);
		params.put("content", content);

		HttpUtil.post("https://api.backend.example/feedback/complaint", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// "1001" is the success code; any code starting with "2" goes to error(), and
					// the rest are shown as the server's msg.
					if (code.equals("1001")) {
						TobeEvaluatedAdapter.getIsShow().put(uid, true);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					} else if (code.startsWith("2")) {
						error();
					} else {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					pDialog.dismiss();
					UIUtils.showToast(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					// The finally block closes the dialog on every path through onSuccess,
					// including those that already closed it.
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Loads the workers to rate for gid and the deadline text shown above the list.
	 */
	private void requestEvaluateEmployeeList() {
		final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("gid", gid);
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());

		HttpUtil.post("https://api.backend.example/active/cmtlist", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						// scope is a number of hours, put into the notice; for example scope 24
						// yields "…请在24小时内做出评价…".
						int scope = data.getInt("scope");
						data.getInt("grade");
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("为保证任务顺利完成，请在");
						stringBuffer.append(scope + "小时内");
						stringBuffer.append("做出评价，否则系统将默认满分评价，佣金也将自动到达雇员账户");


						tv_time_scope.setText(stringBuffer.toString());

						JSONArray datas = data.getJSONArray("list");
						// Any date fields of Employee are parsed using this pattern.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						ArrayList<Employee> emplooyList = gson.fromJson(datas.toString(), new TypeToken<ArrayList<Employee>>() {
						}.getType());
						setData(emplooyList);
					} else if (code.startsWith("2")) {
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					UIUtils.showToast(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The first call builds the adapter and binds it to the ListView; later calls keep the
	 * adapter's current list and only ask the view to redraw.
	 */
	private void setData(ArrayList<Employee> emplooyList) {
		if (adapter == null) {
			adapter = new TobeEvaluatedAdapter(this, emplooyList, handler, CurrentActiveActivity.EVALUATE);
			lv_employee_evaluate_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 将数组转成拼接字符串
	 */
	private String getUids() {
		// Joins the ticked ids with commas, e.g. [5, 9, 12] gives "5,9,12", [5] gives "5", and an
		// empty list gives "".
		String uid = "";
		for (int i = 0; i < uids.size(); i++) {
			if (uids.size() == 1) {
				uid = String.valueOf(uids.get(i));
			} else {
				if (i == 0) {
					uid = String.valueOf(uids.get(i));
				} else {
					uid += ",";
					uid += String.valueOf(uids.get(i));
				}
			}
		}

		return uid;
	}

	//提交评价结果
	public void submitEvaluate() {
		// Nothing is sent until the rating bar has reported a nonzero score.
		if (scroe == 0) {
			Toast.makeText(context, "请先打分", Toast.LENGTH_SHORT).show();
		} else {
			// This local string shadows the uids list field for the rest of the method.
			String uids = getUids();

			final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
			RequestParams params = new RequestParams();
			params.put("token", UserHolder.getInstance().getLoginUser().getToken());
			params.put("gid", gid);
			params.put("point", scroe);
			// Ids are sent as one comma-joined string, not a list of parameters.
			params.put("uids", uids);
			HttpUtil.post("https://api.backend.example/active/comment", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					pDialog.dismiss();
					UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					pDialog.dismiss();
					UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						Log.e(TAG, response.toString());
						String code = response.getString("code");
						String msg = response.getString("msg");
						// On success the next step, activeCheckcmt, decides whether more groups
						// still need a rating.
						if (code.equals("1001")) {
							activeCheckcmt();

						} else if (code.startsWith("2")) {
							error();
						} else if (code.equals("1004")) {
							// For "1004" the message is shown and the screen closes without
							// checking for further groups.
							UIUtils.showToast(context, msg, Toast.LENGTH_LONG);
							finish();
						} else {
							pDialog.dismiss();
							UIUtils.showToast(context, msg, Toast.LENGTH_LONG);
						}

					} catch (JSONException e) {
						pDialog.dismiss();
						Toast.makeText(context, "未知错误!", Toast.LENGTH_LONG).show();
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					} finally {
						pDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Asks the server whether another group is waiting for a rating, with no progress dialog
	 * shown.
	 */
	private void activeCheckcmt() {
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());

		HttpUtil.post("https://api.backend.example/active/checkcmt", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// "1001" returns the next group id in data.id; a new copy of this screen is
					// opened for it and this one finishes, so a chain of groups is rated one
					// screen at a time.
					if (code.equals("1001")) {
						JSONObject jsonObject = response.getJSONObject("data");
						int id = jsonObject.getInt("id");
						Intent intent = new Intent(EvaluateActivity.this, EvaluateActivity.class);
						intent.putExtra("name", "EvaluateActivity");
						intent.putExtra("gid", id);
						startActivity(intent);
						finish();
					} else if (code.equals("1002")) {
						// "1002" means no further groups; how the screen leaves depends on the
						// name extra from the launching intent.
						if (name.equals("EmployeeFragment")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("status", CurrentActiveActivity.FINISH);
							intent.putExtras(bundle);
							// Returns result code 11 with status FINISH to the caller, which
							// handles it in its onActivityResult.
							setResult(11, intent);

						} else {
							// Opened from any other screen, including a chained copy of itself, it
							// goes to the task history instead.
							Intent intent = new Intent(EvaluateActivity.this, HistoryTaskActivity.class);
							startActivity(intent);
						}
						finish();

					} else if (code.startsWith("2")) {
						// Codes starting with "2" go to the shared error() handler in
						// BaseActivity; other codes only show the server's msg and leave the
						// screen open.
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					UIUtils.showToast(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
}

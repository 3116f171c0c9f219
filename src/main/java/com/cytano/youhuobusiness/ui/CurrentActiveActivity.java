/*
 * Shows the merchant's in-progress tasks in a list loaded from the server, and can highlight one
 * task when opened from a system message. onCreate sets up the header, views and listeners, then
 * calls loadData. loadData registers a broadcast receiver, requests the list and reads gid and
 * state from the launching intent; onNewIntent repeats the request and the reading for later
 * intents. requestData posts the token and type, refills the shared datas list on success and
 * calls setData. setData builds a new TaskAdapter, and UpdateNewTips then flags the row whose id
 * equals gid. A refresh broadcast or a tap on the empty-state image requests the list again.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.adapter.TaskAdapter;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentActiveActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = LogUtil
			.makeLogTag(CurrentActiveActivity.class);
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_notification;

	private LinearLayout ll_empty;
	private ImageView iv_empty;
	private TextView tv_tips;

	private ListView lv_current_avtive;
	private TaskAdapter taskAdapter;
	/**
	 * One list is shared with every TaskAdapter that setData builds; requestData clears it and
	 * refills it in place on each successful load.
	 */
	private ArrayList<Active> datas = new ArrayList<Active>();
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String REFASH_MESSAGE_RECEIVED_ACTION = "Refash";
	protected ProgressDialog pDialog;
	/**
	 * Sent as the request's type parameter; nothing in this class changes it from 0.
	 */
	private int type = 0;
	// 状态 招聘中4 已接 6 执行中 7 申请评价8完成11
	public static final int RECRUITING = 4;
	public static final int RECEIVE = 6;
	public static final int WORKING = 7;
	public static final int EVALUATE = 8;
	public static final int FINISH = 11;
	/**
	 * Id of the task to highlight, where -1 means none; an item click and a refresh broadcast
	 * reset it to -1, so the next load clears every highlight.
	 */
	private int gid = -1;
	/**
	 * The last state read from a system-message intent; it is passed on to ActiveDetailActivity
	 * and to UpdateNewTips.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_active);
		initHead();
		initView();
		initListener();
		// loadData runs last because the request callbacks use ll_empty and the list view, which
		// initView looks up.
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_title.setText("进行中的任务");
		btn_header_notification.setVisibility(View.VISIBLE);
	}

	@Override
	public void initView() {
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText("很遗憾，您当前还没有发布任务\n快去发布一个吧！");

		lv_current_avtive = (ListView) findViewById(R.id.lv_current_avtive);

	}

	@Override
	public void initListener() {
		iv_empty.setOnClickListener(this);
		btn_header_back.setOnClickListener(this);
		btn_header_notification.setOnClickListener(this);
		lv_current_avtive.setOnItemClickListener(this);

	}

	@Override
	public void loadData() {
		// Registered once per creation; onDestroy unregisters the receiver held in
		// mMessageReceiver.
		registerMessageReceiver(); // used for receive msg
		String token = UserHolder.getInstance().getLoginUser().getToken();
		// The request is sent before gid and state are read below, so the highlight uses whatever
		// values those fields hold when the reply reaches setData.
		requestData(token, type);
		if (getIntent().getStringExtra("Tag").equals("SystemMsgActivity")) {
			Bundle bundle = getIntent().getExtras();
			gid = bundle.getInt("gid");
			state = bundle.getInt("state");
			// States 3, 1 and 4 each broadcast ActiveDetailActivity.MESSAGE_RECEIVED_ACTION; any
			// other state only stores gid and state for the highlight.
			switch (state) {
			case 3: {// 跳转
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
				CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			case 1: {// 提示
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
				CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			case 4: {// 评价
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
		    	 CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras come from the new intent, because getIntent() still returns the intent that
		// created the activity.
		String Tag = intent.getStringExtra("Tag");
		String token = UserHolder.getInstance().getLoginUser().getToken();
		requestData(token, type);
		if (Tag.equals("SystemMsgActivity")) {
			Bundle bundle = intent.getExtras();
			gid = bundle.getInt("gid");
			state = bundle.getInt("state");
			switch (state) {
			case 3: {// 跳转
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
				CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			case 1: {// 提示
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
				CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			case 4: {// 评价
				Intent msgIntent = new Intent(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
		    	 CurrentActiveActivity.this.sendBroadcast(msgIntent);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			// Broadcasts MainActivity.REFASH_Main_ACTION before going back.
			Intent msgIntent = new Intent(MainActivity.REFASH_Main_ACTION);
			CurrentActiveActivity.this.sendBroadcast(msgIntent);
			onBackPressed();
			break;
		case R.id.btn_header_notification:
			// Resets the header icon to the no-message image, which MessageReceiver replaces when
			// a push arrives.
			btn_header_notification
					.setBackgroundResource(R.drawable.no_msg_img);
			Intent intent = new Intent(this, MessageCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_empty:
			// Tapping the empty-state image sends the same request again.
			String token = UserHolder.getInstance().getLoginUser().getToken();
			requestData(token, type);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing gid stops a later reload from highlighting again, and this row's flag is
		// cleared at once.
		gid = -1;
		// The row id serves as the index into both the visibility map and datas.
		taskAdapter.getIsVisibility().put((int) id, false);
		taskAdapter.notifyDataSetChanged();

		Active active = datas.get((int) id);

		Intent intent = new Intent(this, ActiveDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("active", active);
		// state comes from the last system-message intent, whichever row was tapped.
		intent.putExtra("state", state);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Both failure overloads show the empty view and a toast; on success, the code field of the
	 * reply decides the outcome.
	 */
	public void requestData(String token, int type) {
		// Each call opens a new dialog and overwrites pDialog, so an earlier one still showing is
		// dismissed first.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		HttpUtil.post("https://api.company.example/active/merchant", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						ll_empty.setVisibility(View.VISIBLE);
						UIUtils.showToast(getApplicationContext(), "服务器请求失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						ll_empty.setVisibility(View.VISIBLE);
						UIUtils.showToast(getApplicationContext(), "服务器请求失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							// code and msg are both required, so a reply missing either one goes
							// to the JSONException branch.
							String code = response.getString("code");
							String msg = response.getString("msg");
							// 1001 replaces datas with data.list. 1002 shows the empty view and
							// leaves datas and the adapter as they were. Any code starting with 2,
							// such as 2003, goes to error(). Any other code, such as 1003, shows
							// msg as a toast.
							if (code.equals("1001")) {
								if (datas.size() > 0) {
									datas.clear();
								}
								ll_empty.setVisibility(View.GONE);
								
								JSONObject data = response
										.getJSONObject("data");
								JSONArray list = data.getJSONArray("list");
								// Dates inside each Active are parsed with the pattern yyyy-MM-dd
								// HH:mm:ss.
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();
								ArrayList<Active> listActive = gson
										.fromJson(
												list.toString(),
												new TypeToken<List<Active>>() {
												}.getType());
								datas.addAll(listActive);
								setData(datas);

							} else if (code.equals("1002")) {
								ll_empty.setVisibility(View.VISIBLE);

							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);

							}
						} catch (JSONException e) {
							ll_empty.setVisibility(View.VISIBLE);
							UIUtils.showToast(getApplicationContext(), "未知错误",
									Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							// This runs on every path through onSuccess, including a
							// JSONException, so the dialog is closed once the reply is handled.
							pDialog.dismiss();
						}
					}
				});

	}

	/**
	 * Stores gid and state. It then sets the visibility flag to true at the position of each task
	 * whose id equals gid, and to false at every other position. With gid -1, all flags become
	 * false unless a task's id is -1. indexOf returns the first position whose element equals
	 * active.
	 */
	private void UpdateNewTips(int gid, int state) {
		this.gid = gid;
		this.state = state;
		 for (Active active : datas) {
			 if(active.getId()==gid){
			 taskAdapter.getIsVisibility().put(datas.indexOf(active), true);
			 }else{
			//clear
			taskAdapter.getIsVisibility().put(datas.indexOf(active), false);
			 }
		}
		
		taskAdapter.notifyDataSetChanged();
	}

	private void setData(List<Active> activeList) {
		// Each load builds a fresh adapter, so flags on the previous adapter are dropped and
		// UpdateNewTips sets them again.
		taskAdapter = new TaskAdapter(this, activeList);
		lv_current_avtive.setAdapter(taskAdapter);
		UpdateNewTips(gid, state);
	}

	public void registerMessageReceiver() {
		// Listens for the push action and for the Refash refresh action.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Uses SYSTEM_HIGH_PRIORITY to order delivery of ordered broadcasts. The app's sendBroadcast
		// calls are not ordered.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction(REFASH_MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		public MessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// 收到了推送，进来这个
				btn_header_notification
						.setBackgroundResource(R.drawable.new_msg_img);
			} else if (REFASH_MESSAGE_RECEIVED_ACTION
					.equals(intent.getAction())) {
				// The highlight is dropped before reloading, so the new list shows none.
				gid = -1;
				String token = UserHolder.getInstance().getLoginUser()
						.getToken();
				requestData(token, type);
			}
		}
	}

}

/*
 * Full-window notification popup opened with title, state and gid extras. loadData reads them and,
 * for states 1, 3 and 4, sends the broadcast action defined in ActiveDetailActivity. The close
 * icon goes back, while the view link clears the app's push notifications, opens
 * CurrentActiveActivity with the same gid and state plus a Tag extra naming this screen, and then
 * finishes.
 */
package com.cytano.youhuobusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

/**
 * 系统消息
 */
public class SystemMsgActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_notification_close;
	private TextView tv_lookover;

	private String title; // 标题
	private int gid;
	private int state;// 信息状态
	private int push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_system_notification);
		// After the content view is set, the window is sized to match its parent in both
		// directions.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
		iv_notification_close = (ImageView) findViewById(R.id.iv_notification_close);
		tv_lookover = (TextView) findViewById(R.id.tv_lookover);
	}

	@Override
	public void initListener() {
		iv_notification_close.setOnClickListener(this);
		tv_lookover.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// The starting intent is expected to carry extras; a missing state or gid defaults to 0,
		// and state 0 sends no broadcast.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		state = bundle.getInt("state", 0);
		gid = bundle.getInt("gid", 0);
		
		switch (state) {
		// States 1, 3 and 4 each send the same action with no extras, so a receiver cannot tell
		// them apart from the intent; any other state sends nothing.
		case 1:
			Intent intent = new Intent();
			intent.setAction(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
			sendBroadcast(intent);
			break;
		case 3:
			Intent sure_active = new Intent();
			sure_active.setAction(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
			sendBroadcast(sure_active);
			break;
		case 4:
			Intent cancel_active = new Intent();
			cancel_active.setAction(ActiveDetailActivity.MESSAGE_RECEIVED_ACTION);
			sendBroadcast(cancel_active);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_notification_close:
			this.onBackPressed();
			break;

		case R.id.tv_lookover:
			// Clears every push notification shown for the app, not only the one that opened this
			// screen.
			JPushInterface.clearAllNotifications(getApplicationContext()); // 清除所有通知栏
			Intent intent = new Intent(SystemMsgActivity.this, CurrentActiveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("gid", gid);
			bundle.putInt("state", state);
			// The Tag extra tells CurrentActiveActivity that this screen opened it.
			intent.putExtra("Tag", "SystemMsgActivity"); // 系统消息
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}

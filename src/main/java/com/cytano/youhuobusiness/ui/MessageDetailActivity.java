/*
 * Shows one message read only from the launching Intent's extras, with a header back button that
 * closes the screen. onCreate runs initHead, initView, initListener and loadData in that order.
 * loadData writes into the views that initView finds, and initListener wires the button that
 * initHead finds.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

/**
 * 消息详情：extras "title"、"time"、"content"(均为字符串)
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_header_back;
	private TextView tv_header_title;
	private TextView tv_message_title, tv_message_time, tv_message_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		// The header title is fixed here; only the body comes from the extras.
		tv_header_title.setText("消息详情");
	}

	@Override
	public void initView() {
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// The extras Bundle must exist; a missing key gives null, which setText shows as empty
		// text.
		Bundle bundle = getIntent().getExtras();
		tv_message_title.setText(bundle.getString("title"));
		tv_message_time.setText(bundle.getString("time"));
		tv_message_content.setText(bundle.getString("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			// Finishing returns to whichever screen started this one.
			finish();
			break;
		default:
			break;
		}
	}
}

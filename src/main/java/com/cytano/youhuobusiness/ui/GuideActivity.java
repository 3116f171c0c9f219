/*
 * Shows the guide screen with one enter button. A tap records the current version in UserHolder,
 * opens LoginActivity and finishes this screen, so Back does not return to the guide.
 */
package com.cytano.youhuobusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

/**
 * 引导页：每个版本第一次打开时显示，进入后记下版本号
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// The BaseActivity steps run in order, because initListener uses btn_enter, which initView
		// must find first.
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
		btn_enter = (Button) findViewById(R.id.btn_enter);
	}

	@Override
	public void initListener() {
		btn_enter.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			// 记下当前版本，之后启动不再显示引导页
			UserHolder.getInstance().setIsHaveOpen(getVersion());
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			// Finishing removes the guide from the back stack, so Back from login does not return
			// here.
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a fixed About screen. The header has a set title and a hidden publish button, a version
 * label is filled from getVersion(), and the back button acts like the system back key. onCreate
 * runs the hooks in the order initHead, initView, initListener, loadData, so views are found
 * before listeners attach and before data is written into them.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.LogUtil;

/**
 * @ClassName: 	AboutUsActivity
 * @Description:关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag for this screen's log lines; nothing here writes to it.
	 */
	private static final String TAG = LogUtil.makeLogTag(AboutUsActivity.class);
	/** 点击返回键跳转 **/
	private Button btn_header_back;
	/** 标题 **/
	private Button btn_header_title;
	/** 发布按钮(隐藏) **/
	private Button btn_header_publish;

	private TextView text_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initHead();
		initView();
		initListener();
		loadData();
	}

	/**
	 * @Title: initHead
	 * @Description: 初始化头部信息
	 */
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("关于有活");
		// INVISIBLE hides the publish button but keeps its space in the header layout.
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化布局控件
	 */
	@Override
	public void initView() {
		text_version = (TextView) findViewById(R.id.text_version);
	}

	/**
	 * @Title: initListener
	 * @Description: 初始化监听
	 */
	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	/**
	 * @Title: loadData
	 * @Description: 加载数据
	 */
	@Override
	public void loadData() {
		// The label is just "V " followed by the version text, so a getVersion() result of 2.1 is
		// shown as V 2.1.
		String version = "V " + getVersion();
		text_version.setText(version);
	}

	/**
	 * @Title: onClick
	 * @Description: 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so no current view reaches the
		// default branch.
		switch (v.getId()) {
		case R.id.btn_header_back:
			this.onBackPressed();
			break;


		default:
			break;
		}

	}
}

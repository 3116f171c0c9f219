/*
 * Shows the page at the url extra in a WebView under a header titled with the title extra, and the
 * back button closes the screen. The four init steps run in order, so loadData configures the
 * WebView found by initView before loading the page.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

/**
 * 网页：显示extras "url"的页面，标题为extras "title"
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_header_back;
	private TextView tv_header_title;
	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		// A missing title extra gives null, which setText shows as an empty header.
		tv_header_title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void initView() {
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// JavaScript is turned on before loadUrl, so scripts on the first page already run.
		wv_content.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本页打开
		wv_content.setWebViewClient(new WebViewClient());
		wv_content.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			// Back closes the activity instead of stepping back through the page history.
			finish();
			break;
		default:
			break;
		}
	}
}

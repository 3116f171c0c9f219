/*
 * Shows the merchant registration page in a WebView under a header whose only active control is
 * the back button. A progress bar is visible while each page loads. Links inside the page stay in
 * the same WebView, except tel: links, which are handed to the system.
 */
package com.cytano.youhuobusiness.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.LogUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = LogUtil
			.makeLogTag(WebViewActivity.class);
	private WebView wv_webview;
	private ProgressBar pb_progress;
	private String mTitle, mUrl;
	private Button header_btn_back, header_btn_title, header_btn_publish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead();
		initView();
		initListener();
		loadData();
	}
	
	@Override
	public void initHead() {
		header_btn_back = (Button) findViewById(R.id.btn_header_back);
		header_btn_title = (Button) findViewById(R.id.btn_header_title);
		header_btn_publish = (Button) findViewById(R.id.btn_header_publish);
		header_btn_title.setText("注册商户账号");
		// INVISIBLE rather than GONE keeps the button's space, so the header title stays where the
		// shared header layout puts it.
		header_btn_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}

	@Override
	public void initListener() {
		header_btn_back.setOnClickListener(this);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void loadData() {
		WebSettings settings = wv_webview.getSettings();
		// 设置是否允许执行JavaScript脚本
		settings.setJavaScriptEnabled(true);
		// 设置Web视图是否可以缩放
		settings.setBuiltInZoomControls(false);
		// 设置Web视图是否适用屏幕的宽度
		settings.setUseWideViewPort(true);
		wv_webview.loadUrl("http://wap.merchant-app.example/faq/b_register");
		wv_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb_progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_progress.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				} else {
					// Loading the link in the same view, rather than leaving it to the system,
					// keeps navigation inside this screen.
					view.loadUrl(url);
				}
				// Returning true tells the WebView the URL has been handled, including the tel:
				// case, so it does not load the link itself as well.
				return true;
			}
		});

		// Both overrides only call super, so progress and page title are not shown; the header
		// keeps its fixed title.
		wv_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
}

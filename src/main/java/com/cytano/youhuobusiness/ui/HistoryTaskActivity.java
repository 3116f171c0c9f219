/*
 * Shows the merchant's history tasks in a pull-to-refresh list, fetched from the server one page
 * at a time. onCreate binds the views and listeners, then loads page 1. Pull-down resets page to 1
 * and reloads. Pull-up moves to the next page unless count_page shows the last page is already
 * loaded. Every request goes through requestData, whose callback either replaces or extends datas,
 * the same list the adapter displays. The fields page and count_page are shared by the refresh
 * listeners and the response callbacks, so a failed later page is rolled back inside the callback.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史任务
 */
public class HistoryTaskActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = LogUtil.makeLogTag(HistoryTaskActivity.class);
	/**
	 * Shown by requestData and dismissed in each of its response callbacks.
	 */
	protected ProgressDialog pDialog;	// 请求数据进度条
	
	private LinearLayout ll_empty;
	
	private TextView tv_tips;
	private Button btn_header_back, btn_header_title, btn_header_notification;
	private TaskAdapter taskAdapter;
	private PullToRefreshListView lv_history_task_list;
	/**
	 * Handed to TaskAdapter by reference, so the callback changes it in place and only calls
	 * notifyDataSetChanged. Item clicks also read their task from this list.
	 */
	private List<Active> datas = new ArrayList<Active>();
	private ImageView iv_empty;

	/**
	 * 1-based number of the page last requested. It is placed in the request URL and is reset,
	 * advanced or rolled back by the refresh listeners and the failure callbacks.
	 */
	private int page = 1;// 页数
	/**
	 * Total pages from the last successful response. It is 0 until then, so a pull-up before any
	 * data arrives gives 1 >= 0 and only shows the last-page toast.
	 */
	private int count_page = 0;//总页数
	/**
	 * Type code sent with every request; it is set to 11 before each requestData call.
	 */
	private int type = 11;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_task);
		context = this;
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_title.setText("历史任务");
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_notification.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText("很遗憾，您当前还没有发布任务\n快去发布一个吧！");
		lv_history_task_list = (PullToRefreshListView) findViewById(R.id.lv_history_task_list);
	}

	@Override
	public void initListener() {
		iv_empty.setOnClickListener(this);
		btn_header_back.setOnClickListener(this);
		lv_history_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes datas by the row id rather than the position, so the task chosen depends
				// on the ids TaskAdapter returns.
				Active active = datas.get((int) id);
				Intent intent = new Intent(HistoryTaskActivity.this, ActiveFinishDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("active", active);
				intent.putExtra("state", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 下拉刷新监听
		lv_history_task_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv_history_task_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {

						SimpleDateFormat foramt = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");// 格式化日期
						String label = foramt
								.format(System.currentTimeMillis());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);// 下拉刷新显示最后刷新时间
						// 加载数据
						page = 1;
						String token = UserHolder.getInstance().getLoginUser().getToken();
						type = 11;
						// Because page is 1, the success callback clears datas first, so this
						// replaces the list instead of extending it.
						requestData(token, type, page);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						String token = UserHolder.getInstance().getLoginUser().getToken();
						type = 11;
						// Example: with count_page 3 and page 3, no request is sent; with page 2,
						// page becomes 3 and page 3 is fetched.
						if(page >= count_page){
							// No request is made, but the pull-up indicator still has to be ended.
							// Here that happens 250 ms later, posted on the list.
							lv_history_task_list.postDelayed(new Runnable() {
								@Override
								public void run() {
									lv_history_task_list.onRefreshComplete();
									Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
								}
							}, 250);
						}else{
							// Advanced before the request; onFailure decrements it again so the
							// next pull-up asks for the same page.
							page = page + 1;
							requestData(token, type, page);
						}
					}
				});
	}

	@Override
	public void loadData() {
		type = 11;
		String token = UserHolder.getInstance().getLoginUser().getToken();
		requestData(token, type, page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.iv_empty:
			type = 11;
			String token = UserHolder.getInstance().getLoginUser().getToken();
			// Tapping the empty-state image retries with the current page.
			requestData(token, type, page);
			break;
		default:
			break;
		}
	}
	
	/**
	 * pageIndex is captured by the callbacks to choose between clearing and appending and to
	 * decide whether to roll page back. The URL is built from the page field, which every caller
	 * has already set to the same value.
	 */
	public void requestData(String token, int type, final int pageIndex) {
		pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		// Token and type travel in the POST body, while the page number goes in the query string.
		HttpUtil.post("https://api.merchant.example/active/merchant?page=" + page, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Only pages after the first are rolled back, so page never drops below 1.
				if(pageIndex > 1){
					page--;// 加载失败，下次上拉重新请求这一页
				}
				pDialog.dismiss();
				lv_history_task_list.onRefreshComplete();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}
			// This overload handles error bodies that are not JSON and does the same as the one
			// above.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(pageIndex > 1){
					page--;// 加载失败，下次上拉重新请求这一页
				}
				pDialog.dismiss();
				lv_history_task_list.onRefreshComplete();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败", Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// A 1001 response carries the items in data.list and the total number of pages
					// in data.page.page_count.
					if(code.equals("1001")){
						ll_empty.setVisibility(View.GONE);
						JSONObject data = response.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						JSONObject pages = data.getJSONObject("page");
						count_page = pages.getInt("page_count");
						// Date fields of Active are parsed with this pattern. Gson reports parse
						// problems with its own runtime exceptions, not JSONException.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<Active> listActive = gson.fromJson(list.toString(),
								new TypeToken<List<Active>>() {
								}.getType());
						// Page 1 replaces the list; later pages are appended after the rows
						// already shown.
						if(pageIndex == 1){
							datas.clear();
						}
						datas.addAll(listActive);
						// The adapter is created on the first success and only notified after
						// that, since it already holds datas.
						if (taskAdapter == null) {
							taskAdapter = new TaskAdapter(context, datas);
							lv_history_task_list.setAdapter(taskAdapter);
						} else {
							taskAdapter.notifyDataSetChanged();
						}
						lv_history_task_list.onRefreshComplete();
					}else if(code.equals("1002")){
						// A 1002 response shows the empty view only for the first page; on later
						// pages the rows already loaded stay visible.
						if(pageIndex == 1){
							ll_empty.setVisibility(View.VISIBLE);
						}else{
							ll_empty.setVisibility(View.GONE);
						}
					}else if (code.startsWith("2")) {
						lv_history_task_list.onRefreshComplete();
						error();
					} else {
						UIUtils.showToast(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
						lv_history_task_list.onRefreshComplete();
					}
				} catch (JSONException e) {
					lv_history_task_list.onRefreshComplete();
					UIUtils.showToast(context.getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					lv_history_task_list.onRefreshComplete();
					pDialog.dismiss();
				}
			}
		});
	}
}

/*
 * Shows the merchant's account: a balance passed in by the caller, a total count, and a
 * pull-to-refresh list of finance records grouped by month, loaded page by page from the finance
 * endpoint with the login token. The page, count_page and datas fields are shared state. Pull-down
 * resets page to 1 and replaces the list. Pull-up requests the next page and appends to it. A
 * failed request rolls page back. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, swaps the header icon to the new-message image. Tapping that icon resets it and opens
 * the message centre.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.adapter.AccountCategoryAdapter;
import com.cytano.youhuobusiness.bean.MAccount;
import com.cytano.youhuobusiness.custom.AccountCategory;
import com.cytano.youhuobusiness.custom.FeedbackPopuwind;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private Button btn_header_back, btn_header_title, btn_header_publish;
	private TextView tv_withdraw_cash, tv_faq,tv_num,tv_money;
	private PullToRefreshListView my_account_listview;
	/**
	 * Month groups backing the adapter; the same list instance is handed to the adapter once and
	 * then mutated in place, so notifyDataSetChanged sees later pages.
	 */
	private ArrayList<AccountCategory>datas=new ArrayList<AccountCategory>();
	private AccountCategoryAdapter accountAdapter;
	/**
	 * page is the last page requested (1-based), total is the record count shown in tv_num, and
	 * count_page is the server's page count; count_page stays 0 until the first successful
	 * response.
	 */
	private int page=1,total=0,count_page=0;
	private Drawable drawable;
	private static final String TAG = LogUtil.makeLogTag(MyAccountActivity.class);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		context = this;
		// Views must be looked up before initListener attaches handlers to them, and
		// registerMessageReceiver must run here so onDestroy has a receiver to unregister.
		initHead();
		initView();
		initListener();
		loadData();
		registerMessageReceiver();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish=(Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("我的账户");
		btn_header_publish.setVisibility(View.VISIBLE);
		btn_header_publish.setText("");
		drawable = getResources().getDrawable(R.drawable.no_msg_img);  
		// setCompoundDrawables does not size the drawable itself, so bounds are set from its
		// minimum size first or it would not be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_header_publish.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void initView() {
		tv_withdraw_cash = (TextView) findViewById(R.id.tv_withdraw_cash);
		tv_faq = (TextView) findViewById(R.id.tv_faq);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_money=(TextView) findViewById(R.id.tv_money);
		my_account_listview = (PullToRefreshListView) findViewById(R.id.lv_my_account);
	}

	@Override
	public void initListener() {
		tv_withdraw_cash.setOnClickListener(this);
		tv_faq.setOnClickListener(this);
		btn_header_back.setOnClickListener(this);
		btn_header_publish.setOnClickListener(this);
		my_account_listview.setMode(PullToRefreshBase.Mode.BOTH);
		my_account_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String label = foramt.format(System.currentTimeMillis());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            	// Resetting to page 1 makes the success handler clear datas, so a pull-down
            	// replaces the list instead of appending duplicates.
            	page = 1;
				requestAccountData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                /** 上拉加载更多 */
                if (page>=count_page) {
                    // The refresh indicator is closed on a 250 ms delay rather than inside this
                    // callback.
                    my_account_listview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            my_account_listview.onRefreshComplete();
                            UIUtils.showToast(context, "已经是最后一页", Toast.LENGTH_SHORT);
                        }
                    }, 250);
                } else {
                	page++;
					requestAccountData();
                }
            }
        });
	}

	@Override
	public void loadData() {
		// The balance comes only from the launching intent and is shown as given; this screen
		// never refetches it.
		String money=getIntent().getStringExtra("money");
		tv_money.setText(money);
		requestAccountData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_withdraw_cash:
			FeedbackPopuwind feedbackPopuwind = new FeedbackPopuwind(context,
					FeedbackPopuwind.RECHARGE);
			feedbackPopuwind.showNotificationPopWindow(tv_withdraw_cash, 0);
			break;

		case R.id.tv_faq:
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("url", "http://wap.merchant-app.example/faq/b_finance");
			startActivity(intent);
			break;
			
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.btn_header_publish:
			btn_header_publish.setText("");
			drawable = getResources().getDrawable(R.drawable.no_msg_img);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_header_publish.setCompoundDrawables(null, null, drawable, null);
			Intent intent1 = new Intent(this,
					MessageCenterActivity.class);
			// Request code 0; this class defines no onActivityResult, so the result is not read
			// here.
			startActivityForResult(intent1, 0);
			break;

		default:
			break;
		}

	}
	/** 请求我的账户 */
	private void requestAccountData() {
		// One modal dialog per request; every success and failure path below dismisses it.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		// page is read when the request is built, so the URL asks for the page that the refresh
		// listener just set.
		HttpUtil.post("https://api.merchant-app.example/admin/finance?page="+page, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String err, Throwable throwable) {
						// Undo the increment from pull-up so the same page is asked for again on
						// retry, e.g. a failed page 3 leaves page at 2 and the next pull-up
						// requests 3 again; page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						my_account_listview.onRefreshComplete();
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请稍候重试!", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (page > 1) {
							page--;
						}
						my_account_listview.onRefreshComplete();
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "服务器请求失败，请稍候重试!", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// Only code 1001 carries data; other codes starting with 2 go to
							// error(), and any other code shows the server's msg.
							if (code.equals("1001")) {
								JSONObject data=response.getJSONObject("data");
 							    JSONArray jsonArray = data.getJSONArray("list");
								JSONObject pages=data.getJSONObject("page");
								count_page=pages.getInt("page_count");
								total=pages.getInt("total");

								// Cleared only after the new page has arrived, so a failed
								// pull-down keeps the old list on screen.
								if(page==1) {
									datas.clear();
								}

								tv_num.setText(String.valueOf(total));

								setData(jsonArray);
								my_account_listview.onRefreshComplete();
							
							} else if (code.startsWith("2")) {
								error();
								my_account_listview.onRefreshComplete();
							} else {
								UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
								my_account_listview.onRefreshComplete();
							}
						} catch (Exception e) {
							my_account_listview.onRefreshComplete();
							UIUtils.showToast(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
							Log.e(TAG, "" + e.getMessage());
							e.printStackTrace();
						}finally{
							pDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Each element of the list array holds a month label and an li array of records. Records are
	 * parsed with Gson into MAccount objects and added to that month's group. A JSONException in
	 * one element shows a toast and skips that element only, and the loop goes on.
	 */
	private void setData(JSONArray jsonArray) {
		// Collects only this call's records; it reaches the adapter only on the call that creates
		// the adapter.
		ArrayList<MAccount> mAccounts=new ArrayList<MAccount>();
		ArrayList<MAccount>accounts = null;
		Gson gson=new Gson();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONArray jsonArray2=jsonArray.getJSONObject(i).getJSONArray("li");
				accounts=gson.fromJson(jsonArray2.toString(), new TypeToken<ArrayList<MAccount>>(){}.getType());
				AccountCategory accountCategory=new AccountCategory(
						jsonArray.getJSONObject(i).getString("month"));
				// 上一页最后一个月在本页接着出现时并入同一组
				if (!datas.isEmpty() && datas.get(datas.size() - 1).getmCategoryName().equals(accountCategory.getmCategoryName())) {
					// If page 1 ends with month X and page 2 starts with X, the existing X group
					// is taken off the end, extended with page 2's X records and added back, so X
					// appears once.
					accountCategory = datas.remove(datas.size() - 1);
				}
				for (MAccount account : accounts) {
					mAccounts.add(account);
					accountCategory.addItem(account);
				}
				datas.add(accountCategory);
			} catch (JSONException e) {
				UIUtils.showToast(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		// The first successful load creates and attaches the adapter; later loads only notify it,
		// since datas is the same list it holds.
		if (accountAdapter == null) {
			accountAdapter = new AccountCategoryAdapter(this, datas, mAccounts);
			my_account_listview.setAdapter(accountAdapter);
		} else {
			accountAdapter.notifyDataSetChanged();
		}
		
	}
	
	public class MessageReceiver extends BroadcastReceiver{
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in the filter changes the icon; it stays on new_msg_img
			// until the header button is tapped.
			if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
				btn_header_publish.setText("");
				drawable = getResources().getDrawable(R.drawable.new_msg_img);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				btn_header_publish.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}
	
	/**
	 * Kept so onDestroy unregisters the same instance that was registered.
	 */
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
    
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only changes the order in which ordered broadcasts reach receivers; it does not
        // affect whether this one is called.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MainActivity.MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
}

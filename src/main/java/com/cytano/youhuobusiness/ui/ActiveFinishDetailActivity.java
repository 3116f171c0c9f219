/*
 * Shows one task, an Active passed in the intent, with a status banner, cover image, pay, sign-up
 * and view counts. Two tabs swap a detail fragment and an employee fragment inside one container.
 * onCreate reads the intent extras, initView opens the employee tab, and loadData fills the views
 * and asks the server for share text. The reply is held in shareUrl, shareTitle and shareContent
 * until the share button passes them to showSharePopWindow; until then they are empty strings. The
 * progress dialog opened by requestShare is shared by the HTTP callbacks and onDestroy.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Share;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.ui.base.BaseFragmentActivity;
import com.cytano.youhuobusiness.ui.fragment.ActiveDetailFragment;
import com.cytano.youhuobusiness.ui.fragment.EmployeeFragment;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.StringUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ActiveFinishDetailActivity
 * @Description: 已完成任务详情
 * 
 */
public class ActiveFinishDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(ActiveFinishDetailActivity.class);
	private Button btn_header_back;
	private Button btn_header_notification;
	private Button btn_header_share;
	private TextView tv_header_title;
	private Context context;

	/**
	 * The task read from the intent extra named active. loadData dereferences it without a check,
	 * so the intent must carry it.
	 */
	private Active mactive;

	private TextView tv_state_title;
	private TextView tv_task_detail_price_member;
	private TextView tv_keyword;
	private TextView tv_sign_num;
	private TextView tv_sign_maxnum;
	private TextView tv_read_num;
	private TextView tv_task_detail_title;
	private TextView tv_release_time;
	private RoundAngleImageview rai_task_item;
	private Button bt_detail;
	private Button bt_employee;
	private LinearLayout ll_state;

	/**
	 * Badge for new sign-ups. It is shown when the intent's state is 1 and hidden once the
	 * employee tab is tapped.
	 */
	private View v_sign_tips;

	private LinearLayout ll_submit_sign;
	private LinearLayout ll_receive_wuliao;
	private LinearLayout ll_lookover_location;

	// 活动fragment容器
	private ActiveDetailFragment detailFragment;
	private EmployeeFragment employeeFragment;
	private FragmentManager fragmentManager;
	// 当前显示的fragment
	private Fragment currentFragment = null;
	private String token = "";
	/**
	 * Task status copied from mactive in loadData. Both tab clicks pass it to changeBottomLayout
	 * so the banner and bottom rows match it.
	 */
	private int status;
	private int gid;

	// 分享内容
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareContent = "";
	// 分享请求进度框，onDestroy 时关闭
	private ProgressDialog pDialog;
	private int state = 0; // 界面状态(是否有新报名)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
		context = this;
		fragmentManager = getSupportFragmentManager();
		// 重建时框架已恢复了fragment：取回它们，不再添加新的
		detailFragment = (ActiveDetailFragment) fragmentManager.findFragmentByTag("detail");
		employeeFragment = (EmployeeFragment) fragmentManager.findFragmentByTag("employee");
		// 获取intent数据
		mactive = (Active) getIntent().getSerializableExtra("active");

		// getExtras() is dereferenced, so the intent must have extras. A missing state key gives
		// 0, which hides the badge.
		state = getIntent().getExtras().getInt("state", 0);

		// Order matters: initView calls showFragment, which puts mactive into the fragment
		// arguments, and loadData writes into the views that initView found.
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
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_share = (Button) findViewById(R.id.btn_header_share);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("任务");

	}

	/**
	 * @Title: initView
	 * @Description: 初始化布局控件
	 */
	@Override
	public void initView() {

		rai_task_item = (RoundAngleImageview) findViewById(R.id.rai_task_item);
		tv_state_title = (TextView) findViewById(R.id.tv_state_title);
		tv_task_detail_title = (TextView) findViewById(R.id.tv_task_detail_title);
		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv_task_detail_price_member = (TextView) findViewById(R.id.tv2_task_detail_price_member);
		tv_keyword = (TextView) findViewById(R.id.tv_keyword);
		tv_sign_num = (TextView) findViewById(R.id.tv_sign_num);
		tv_sign_maxnum = (TextView) findViewById(R.id.tv_sign_maxnum);
		tv_read_num = (TextView) findViewById(R.id.tv_read_num);

		// 活动详情
		bt_detail = (Button) findViewById(R.id.bt_detail);
		//默认选中详情
		bt_detail.setSelected(true);
		// 员工列表
		bt_employee = (Button) findViewById(R.id.bt_employee);
		
		ll_state = (LinearLayout) findViewById(R.id.ll_state);

		v_sign_tips = findViewById(R.id.v_sign_tips);

		// 使用状态判断是否显示有新报名提醒
		if (state == 0) {
			v_sign_tips.setVisibility(View.GONE);
		} else if (state == 1) {
			v_sign_tips.setVisibility(View.VISIBLE);
		}
		ll_submit_sign = (LinearLayout) findViewById(R.id.ll_submit_sign);
		ll_receive_wuliao = (LinearLayout) findViewById(R.id.ll_receive_wuliao);
		ll_lookover_location = (LinearLayout) findViewById(R.id.ll_lookover_location);

		// 设置按钮状态
		bt_detail.setSelected(false);
		bt_employee.setSelected(true);
		/** 显示员工列表fragment **/
		showFragment(1);
	}

	/**
	 * @Title: initListener @Description: 点击事件监听 @return void
	 */
	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_header_notification.setOnClickListener(this);
		btn_header_share.setOnClickListener(this);
		bt_detail.setOnClickListener(this);
		bt_employee.setOnClickListener(this);
	}

	/**
	 * @Title: loadData @Description: 加载数据 @return void
	 */
	@Override
	public void loadData() {
		String keyword = mactive.getKeyword();
		keyword = StringUtil.getKeyword(keyword);
		String cover = mactive.getCover();
		gid = mactive.getId();
		// 获取用户token

		token = UserHolder.getInstance().getLoginUser().getToken();
		// The progress dialog appears at once, while the HTTP reply comes back later through the
		// handler callbacks.
		requestShare(mactive.getId());
		int addtime = mactive.getAdd_time();
		String releaseTime = DateUtil.timestampToString(addtime,
				"yyyy-MM-dd HH:mm");
		status = mactive.getStatus();

		String title = mactive.getTitle();
		int wage = mactive.getWage();

		// Sets only the banner background and title. The tab clicks go through changeBottomLayout,
		// which also sets the text colour and the bottom rows. A status outside the five constants
		// leaves the layout defaults.
		switch (status) {
		case CurrentActiveActivity.RECRUITING:
			ll_state.setBackgroundResource(R.drawable.task_state_recruiting_bg);
			tv_state_title.setText(R.string.recruiting);
			break;
		case CurrentActiveActivity.RECEIVE:
			ll_state.setBackgroundResource(R.drawable.task_state_receive_bg);
			tv_state_title.setText(R.string.receive);
			break;
		case CurrentActiveActivity.WORKING:
			ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
			tv_state_title.setText(R.string.working);
			break;
		case CurrentActiveActivity.EVALUATE:
			ll_state.setBackgroundResource(R.drawable.task_state_evaluate_bg);
			tv_state_title.setText(R.string.evaluate);
			break;
		case CurrentActiveActivity.FINISH:
			ll_state.setBackgroundResource(R.drawable.task_state_finish_bg);
			tv_state_title.setText(R.string.finish);
			break;

		default:
			break;

		}

		// A null quota or sign count shows as 0. For example, 3 sign-ups with a null quota reads 3
		// next to /0人报名.
		String singMax = mactive.getQuota() != null ? String.valueOf(mactive
				.getQuota()) : "0";
		String signMember = mactive.getSign() != null ? String.valueOf(mactive
				.getSign()) : "0";
		// The keyword text is set only when there is no cover; with a cover, tv_keyword keeps its
		// layout text.
		if (cover == null || cover.equals("")) {
			rai_task_item.setImageResource(R.drawable.task_item_img);
			tv_keyword.setText(keyword);
		} else {
			// 设置图片
			ImageLoader.getInstance().displayImage(
					"http://images.example" + cover + "!avatar", rai_task_item);
		}
		tv_read_num.setText(mactive.getViews() + "浏览");
		tv_release_time.setText("发布时间：" + releaseTime);
		tv_sign_num.setText(signMember);
		tv_sign_maxnum.setText("/" + singMax + "人报名");
		tv_task_detail_title.setText(title);
		// Wage is an int shown after the yuan sign, so 80 becomes ¥80.
		tv_task_detail_price_member.setText("¥" + String.valueOf(wage));

	}

	@Override
	public void onClick(View v) {
		// Only the share branch assigns this bitmap.
		Bitmap thumb;
		switch (v.getId()) {
		case R.id.bt_detail:
			// Both tab branches re-run changeBottomLayout with the status read in loadData, so the
			// bottom rows follow the task status whichever tab is open.
			changeBottomLayout(status);
			showFragment(0);

			bt_detail.setSelected(true);
			bt_employee.setSelected(false);

			break;
		case R.id.bt_employee:
			// 切换到了雇员，底部状态改变
			changeBottomLayout(status);
			// 隐藏新报名提示
			v_sign_tips.setVisibility(View.GONE);

			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			// 显示员工列表fragment
			showFragment(1);

			break;
		case R.id.btn_header_back:
			this.onBackPressed();
			break;
		case R.id.btn_header_share:
			// A fresh launcher-icon bitmap is decoded on each tap as the share thumbnail. The
			// share strings are still empty if the request has not answered yet.
			thumb = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.ic_launcher);
			showSharePopWindow(btn_header_share, shareUrl, shareTitle, shareContent,thumb);
			break;
		case R.id.btn_header_notification:
			// 点击通知切换没有通知图标 - 跳转到我的消息界面
			Drawable d = getResources().getDrawable(R.drawable.no_msg_img);
			btn_header_notification.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			Intent intent = new Intent(this, MessageCenterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	// 改变tab底部栏状态方法
	private void changeBottomLayout(int state) {

		// The parameter shadows the field state; callers pass the task status, not the badge flag.
		// Each case shows at most one bottom row: sign-up for recruiting, materials for receive,
		// location for working, and none for evaluate and finish.
		switch (state) {
		// 报名中
		case CurrentActiveActivity.RECRUITING:
			ll_state.setBackgroundResource(R.drawable.task_state_recruiting_bg);
			tv_state_title.setText(R.string.recruiting);
			ll_submit_sign.setVisibility(View.VISIBLE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			break;
		case CurrentActiveActivity.RECEIVE:
			ll_state
					.setBackgroundResource(R.drawable.task_state_receive_bg);
			tv_state_title.setText(R.string.receive);
			// Only receive, working and evaluate set white title text. Recruiting and finish set
			// no colour, so the title keeps whatever colour was last set.
			tv_state_title
					.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.VISIBLE);
			ll_lookover_location.setVisibility(View.GONE);
			break;
		case CurrentActiveActivity.WORKING:
			ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
			tv_state_title.setText(R.string.working);
			tv_state_title
					.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.VISIBLE);
			break;
		case CurrentActiveActivity.EVALUATE:
			// 待评价
			ll_state.setBackgroundResource(R.drawable.task_state_evaluate_bg); 
			tv_state_title.setText(R.string.evaluate);
			tv_state_title
					.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			break;
		case CurrentActiveActivity.FINISH:
			// 已完成
			ll_state.setBackgroundResource(R.drawable.task_state_finish_bg);
			tv_state_title.setText(R.string.finish);
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	// 从服务器获取要分享内容
	private void requestShare(int gid) {
		// The dialog is modal until a response arrives; every callback path must dismiss it, and
		// onDestroy does when the screen goes first.
		pDialog = ProgressDialog.show(this, null,
				"正在请求中...");
		// Sends the task id together with fixed client and type values as form parameters.
		RequestParams params = new RequestParams();

		params.put("id", gid);
		params.put("client", 2);
		params.put("type", 1);

		// Both onFailure overloads are overridden because the handler calls one or the other
		// depending on whether the error body parses as JSON.
		HttpUtil.post("https://api.example/sms/share", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {

				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败",
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败",
						Toast.LENGTH_SHORT);
			}

			@Override

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());

					// getString throws JSONException when code or msg is absent, which lands in
					// the catch below.
					String code = response.getString("code");
					String msg = response.getString("msg");

					// 1001 marks success. Any other code beginning with 2 goes to error(), and all
					// remaining codes show the server's msg as a toast.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");

						Gson gson = new Gson();

						// Gson maps the data object onto Share through a TypeToken; only url,
						// title and content are kept from it.
						Share share = gson.fromJson(data.toString(),
								new TypeToken<Share>() {
								}.getType());

						shareUrl = share.getUrl();
						shareTitle = share.getTitle();
						shareContent = share.getContent();

						pDialog.dismiss();

					} else if (code.startsWith("2")) {
						// This branch does not dismiss the dialog itself; the finally block does.
						error();
					} else {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), msg,
								Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					pDialog.dismiss();
					UIUtils.showToast(getApplicationContext(),
							"未知错误,服务器请求失败", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs after every branch, including the error() path. Dismissing a dialog
					// that is already dismissed has no effect, so the repeat after the earlier
					// calls is harmless.
					pDialog.dismiss();
				}
			}
		});
	}

	// 选择切换fragment显示
	private void showFragment(int position) {
		// Hides both fragments first, then adds or shows the chosen one in the same transaction,
		// so only that one is visible after commit. The tags detail and employee must match the
		// lookups in onCreate, or a rebuilt screen would add a second copy.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// 定义数据
		Bundle bundle = new Bundle();
		// 传入当前活动
		bundle.putSerializable("active", mactive);

		switch (position) {
		// 显示活动详情
		case 0:
			if (detailFragment == null) {
				detailFragment = new ActiveDetailFragment();
				// Arguments are set before the transaction is committed, while the fragment is not
				// yet attached, which the fragment manager allows.
				transaction.add(R.id.fl_fragment_container, detailFragment, "detail");
				// 传递 - 活动实体类
				detailFragment.setArguments(bundle);
			} else {
				transaction.show(detailFragment);
			}
			currentFragment = detailFragment;
			break;
		case 1:
			if (employeeFragment == null) {
				employeeFragment = new EmployeeFragment();
				transaction.add(R.id.fl_fragment_container, employeeFragment, "employee");
				// 传递 - 活动实体类
				employeeFragment.setArguments(bundle);

			} else {
				transaction.show(employeeFragment);
			}
			currentFragment = employeeFragment;
			break;
		// Any other position only hides the fragments, leaving the container empty.
		default:
			break;
		}
		// commit is asynchronous; the change is applied on a later pass of the main thread.
		transaction.commit();

	}

	/**
	 * 隐藏所有fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks cover fragments not created yet, for example the detail fragment before
		// its tab is first tapped.
		if (detailFragment != null) {
			transaction.hide(detailFragment);
		}
		if (employeeFragment != null) {
			transaction.hide(employeeFragment);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the screen goes away before the reply, so it is not left attached
		// to a finished activity. pDialog is set during onCreate through loadData.
		pDialog.dismiss();
		super.onDestroy();
	}
}

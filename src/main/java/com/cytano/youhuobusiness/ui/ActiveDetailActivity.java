/*
 * Shows one task (an Active passed in the launching Intent) to the business side. The screen has a
 * header with a status banner, cover, counts and price, and two tabs that swap between a detail
 * fragment and an employee-management fragment. The activity tracks the task's stage in
 * currentActiveStatus. changeBottomLayout maps a stage to the banner look and to which of three
 * bottom action bars is visible. Stage changes come from server replies (selecting people,
 * finishing material handout), from results of the scanner and evaluation screens, and from a
 * popup callback; each switches the bar and then asks the current EmployeeFragment to reload. A
 * broadcast receiver refreshes sign-up info and the message badge, and a share request started in
 * onCreate fills the share texts.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cytano.youhuobusiness.custom.EvaluatePopuwind;
import com.cytano.youhuobusiness.custom.FeedbackPopuwind;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.custom.WhiteAlertPopuwind;
import com.cytano.youhuobusiness.ui.base.BaseFragmentActivity;
import com.cytano.youhuobusiness.ui.fragment.ActiveDetailFragment;
import com.cytano.youhuobusiness.ui.fragment.EmployeeFragment;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.StringUtil;
import com.cytano.youhuobusiness.util.UIUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All header, tab and bottom-bar clicks are routed to the single onClick switch, because
 * initListener registers this activity as their listener.
 */
public class ActiveDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(ActiveDetailActivity.class);
	/**
	 * Set to this in onCreate; used for Intents and for the feedback popup built inside HTTP
	 * callbacks.
	 */
	private Context context;
	private Button btn_header_back, btn_header_notification, btn_header_share;

	private TextView tv_header_title;
	private RoundAngleImageview rai_task_item;

	private TextView tv_state_title, tv_task_detail_title, tv_release_time,
			tv2_task_detail_price_member, tv_keyword, tv_sign_num, tv_sign_maxnum, tv_read_num;
	private Button bt_detail, bt_employee;
	/**
	 * Whichever tab fragment showFragment last made visible. Most calls below check that it is an
	 * EmployeeFragment before casting, because the detail tab may be the one showing.
	 */
	private Fragment currentFragment = null;
	private FragmentManager fragmentManager;
	private ActiveDetailFragment detailFragment;
	private EmployeeFragment employeeFragment;

	private LinearLayout ll_submit_sign, ll_receive_wuliao, ll_lookover_location, ll_state;

	private View v_sign_tips;
	/**
	 * The task from the Intent extra "active". Its status is written back only in receiveOver
	 * (WORKING) and in showFragment (FINISH), so it can differ from currentActiveStatus.
	 */
	private Active mactive;

	/**
	 * Stays empty until requestShare succeeds, so sharing before the reply arrives passes empty
	 * texts.
	 */
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareContent = "";
	// 分享请求进度框，onDestroy 时关闭
	private ProgressDialog pDialog;

	/**
	 * Login token read once in onCreate. It is sent with the material, selection and fragment
	 * reload calls.
	 */
	private String token = "";

	private EmployeeMessageReceiver employeeMessageReceiver;
	/**
	 * Action this activity listens for to refresh the sign-up display; other components broadcast
	 * it.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "signfragment";
	/**
	 * The task id, copied from mactive in onCreate and used as the key in server and fragment
	 * calls.
	 */
	private int gid;
	/**
	 * Extra "state" from the launching Intent, defaulting to 0. It only decides the initial
	 * visibility of the sign-up tip in initView.
	 */
	private int state = 0;
	/**
	 * Starts at -1 and is filled from the scanner result's "max_signCount" extra.
	 */
	private int max_signCount = -1;

	/**
	 * The stage the screen currently shows. It starts as the task's status and is overwritten by
	 * changeBottomLayout and by result code 11.
	 */
	private int currentActiveStatus;

	/**
	 * Ids of the employees picked for the task. setSelectSignMeb replaces the whole list, and
	 * getUids joins it for the selection request.
	 */
	private ArrayList<Integer> chooseUids = new ArrayList<Integer>();

	/**
	 * Receives the evaluation popup's callback on the main thread. arg1 carries the new stage,
	 * which is applied to the bottom bar before the evaluation results are reloaded. The cast
	 * requires the employee tab to be current.
	 */
	private Handler CallbackHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EvaluatePopuwind.CALLBACK:
				changeBottomLayout(msg.arg1);
				((EmployeeFragment) currentFragment).requestEmployeeEvaluateResultList(token, gid);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fragments are looked up by the same tags showFragment adds them with, so after a recreation
	 * the restored ones are reused rather than added again. Views must be bound by initHead and
	 * initView before loadData runs, because loadData and changeBottomLayout write to them. The
	 * Intent must carry a Serializable "active".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
		context = this;
		fragmentManager = getSupportFragmentManager();
		// 重建时框架已恢复了fragment：取回它们，不再添加新的
		detailFragment = (ActiveDetailFragment) fragmentManager.findFragmentByTag("detail");
		employeeFragment = (EmployeeFragment) fragmentManager.findFragmentByTag("employee");
		mactive = (Active) getIntent().getSerializableExtra("active");
		currentActiveStatus = mactive.getStatus();
		Bundle bundle = getIntent().getExtras();
		state = bundle.getInt("state", 0);
		gid = mactive.getId();
        token = UserHolder.getInstance().getLoginUser().getToken();
		initHead();
		initView();
		initListener();
		loadData();
		
		//注册广播接收器
		registerMessageReceiver();

		// Starts the progress dialog held in pDialog, which stays up until the share reply or
		// failure arrives.
		requestShare(mactive.getId());
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_share = (Button) findViewById(R.id.btn_header_share);

		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("任务");
	}

	@Override
	public void initView() {
		rai_task_item = (RoundAngleImageview) findViewById(R.id.rai_task_item);
		tv_state_title = (TextView) findViewById(R.id.tv_state_title);
		tv_task_detail_title = (TextView) findViewById(R.id.tv_task_detail_title);
		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv2_task_detail_price_member = (TextView) findViewById(R.id.tv2_task_detail_price_member);
		tv_keyword = (TextView) findViewById(R.id.tv_keyword);
		tv_sign_num = (TextView) findViewById(R.id.tv_sign_num);
		tv_sign_maxnum = (TextView) findViewById(R.id.tv_sign_maxnum);
		tv_read_num = (TextView) findViewById(R.id.tv_read_num);

		bt_detail = (Button) findViewById(R.id.bt_detail);
		bt_detail.setSelected(true);
		bt_employee = (Button) findViewById(R.id.bt_employee);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);

		// The tip starts with the layout's visibility. Below, state 0 hides it, states 1, 3 and 4
		// show it, and any other value, such as 2, leaves it as it is.
		v_sign_tips = findViewById(R.id.v_sign_tips);
		
		//待报名任务提示显示控制
		if (state == 0) {
			v_sign_tips.setVisibility(View.GONE);
		} else if (state == 1) {
			v_sign_tips.setVisibility(View.VISIBLE);
		} else if (state == 3) {
			v_sign_tips.setVisibility(View.VISIBLE);
		}else if (state == 4) {
			v_sign_tips.setVisibility(View.VISIBLE);
		}
		

		ll_submit_sign = (LinearLayout) findViewById(R.id.ll_submit_sign);
		ll_receive_wuliao = (LinearLayout) findViewById(R.id.ll_receive_wuliao);
		ll_lookover_location = (LinearLayout) findViewById(R.id.ll_lookover_location);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_header_notification.setOnClickListener(this);
		btn_header_share.setOnClickListener(this);

		bt_detail.setOnClickListener(this);
		bt_employee.setOnClickListener(this);

		ll_submit_sign.setOnClickListener(this);
		ll_receive_wuliao.setOnClickListener(this);
		ll_lookover_location.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Undoes registerMessageReceiver. pDialog is non-null here because onCreate calls
	 * requestShare, which assigns it.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(employeeMessageReceiver);
		pDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Fills the header from mactive and picks the tab and bar for the current stage. Recruiting
	 * keeps the detail tab and skips changeBottomLayout, so the bottom bars keep their layout
	 * state. Later stages go through changeBottomLayout and open the employee tab; for EVALUATE
	 * this also launches EvaluateActivity.
	 */
	@Override
	public void loadData() {
		
		//任务描述信息
		String keyword = mactive.getKeyword();
		keyword = StringUtil.getKeyword(keyword);
		String cover = mactive.getCover();
		int addtime = mactive.getAdd_time();
		// add_time is treated as a timestamp and formatted with the pattern yyyy-MM-dd HH:mm.
		String releaseTime = DateUtil.timestampToString(addtime, "yyyy-MM-dd HH:mm");

		String title = mactive.getTitle();
		int wage = mactive.getWage();
		tv_read_num.setText(mactive.getViews() + "浏览");
		/**
		 * 根据状态来更新相关信息
		 */
		switch (currentActiveStatus) {
		case CurrentActiveActivity.RECRUITING:// 招募中
			bt_detail.setSelected(true);
			bt_employee.setSelected(false);
			showFragment(0);
			ll_state.setBackgroundResource(R.drawable.task_state_recruiting_bg);
			tv_state_title.setText(R.string.recruiting);
			break;
		case CurrentActiveActivity.RECEIVE:// 物料分发
			changeBottomLayout(currentActiveStatus);
			v_sign_tips.setVisibility(View.GONE);
			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			showFragment(1);
			
			ll_state.setBackgroundResource(R.drawable.task_state_receive_bg);
			tv_state_title.setText(R.string.receive);
			tv_state_title.setTextColor(getResources().getColor(
					R.color.white));
			break;
		case CurrentActiveActivity.WORKING:// 工作中
			changeBottomLayout(currentActiveStatus);
			
			ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
			tv_state_title.setText(R.string.working);
			tv_state_title.setTextColor(getResources().getColor(
					R.color.white));
			v_sign_tips.setVisibility(View.GONE);
			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			showFragment(1);
			break;
		case CurrentActiveActivity.EVALUATE:// 评价
			changeBottomLayout(currentActiveStatus);
			v_sign_tips.setVisibility(View.GONE);
			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			showFragment(1);
			ll_state.setBackgroundResource(R.drawable.task_state_evaluate_bg);
			tv_state_title.setText(R.string.evaluate);
			tv_state_title.setTextColor(getResources().getColor(
					R.color.white));
			break;
		case CurrentActiveActivity.FINISH:// 结束
			changeBottomLayout(currentActiveStatus);
			v_sign_tips.setVisibility(View.GONE);
			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			showFragment(1);
			tv_state_title.setText(R.string.finish);
			tv_state_title.setTextColor(getResources().getColor(
					R.color.white));
			break;
		default:
			break;
		}

		// A null quota or sign count shows as "0". For example, sign 3 and quota 10 produce "3"
		// and "/10人报名".
		String singMax ;
		if (mactive.getQuota() != null) {
			singMax =  String.valueOf(mactive.getQuota());
		} else {
			singMax =  "0";
		}
		String signMember;
		if (mactive.getSign() != null) {
			signMember =  String.valueOf(mactive.getSign());
		} else {
			signMember =  "0";
		}
		
		// A non-empty cover is loaded asynchronously and tv_keyword is left unset. Otherwise the
		// placeholder image is shown and the keyword text is filled in, its color chosen by stage.
		if (cover != null && !cover.equals("")) {
			String coverurl = "http://files.example" + cover +"!avatar";
			ImageLoader.getInstance().displayImage(coverurl, rai_task_item);
		} else {
			if (currentActiveStatus == CurrentActiveActivity.RECRUITING) {
				rai_task_item.setImageResource(R.drawable.task_item_img);
				tv_keyword.setTextColor(getResources().getColor(R.color.releas_task_bg));
			}else {
				rai_task_item.setImageResource(R.drawable.task_item_img);
				tv_keyword.setTextColor(getResources().getColor(R.color.white));
			}
			tv_keyword.setText(keyword);
		}

		tv_release_time.setText("发布时间：" + releaseTime);
		tv_sign_num.setText(signMember);
		tv_sign_maxnum.setText("/" + singMax + "人报名");
		tv_task_detail_title.setText(title);
		tv2_task_detail_price_member.setText("¥" + String.valueOf(wage));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_detail:// 任务详情
			// The detail tab hides all three bottom bars; the employee tab restores the right one
			// for the current stage.
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			showFragment(0);
			bt_detail.setSelected(true);
			bt_employee.setSelected(false);
			break;
		case R.id.bt_employee:// 雇员管理

			// When the stage is EVALUATE, this call also starts EvaluateActivity again.
			changeBottomLayout(currentActiveStatus);
			v_sign_tips.setVisibility(View.GONE);
			bt_detail.setSelected(false);
			bt_employee.setSelected(true);
			showFragment(1);

			break;
		case R.id.ll_submit_sign:// 确认提交人选
			// Submitting needs at least one picked employee. The popup is given the count and the
			// value 1.
			if (chooseUids.size() == 0) {
				UIUtils.showToast(this, "请先选人", Toast.LENGTH_SHORT);
				return;
			}

			WhiteAlertPopuwind whiteAlertPopuwind = new WhiteAlertPopuwind(this);
			whiteAlertPopuwind.showNotificationPopWindow(ll_submit_sign, chooseUids.size(), 1);
			
			break;
		case R.id.ll_receive_wuliao:// 确认收物料
			// Starts the scanner with request code 0 and the task id; its result comes back in
			// onActivityResult.
			Intent it = new Intent(context, CaptureActivity.class);
			it.putExtra("name", "TaskDetailActivity");
			it.putExtra("gid", mactive.getId());//传活动Id
			startActivityForResult(it, 0);
			break;
		case R.id.ll_lookover_location:// 查看雇员位置
			if (currentFragment instanceof EmployeeFragment) {
				if (currentFragment != null) {
					((EmployeeFragment) currentFragment)
							.lookoverEmployeeLocation();
				}
			}
			break;
		case R.id.btn_header_back: // 返回
			// Broadcasts CurrentActiveActivity's refresh action before leaving, so its receivers
			// can reload.
			Intent msgIntent = new Intent(CurrentActiveActivity.REFASH_MESSAGE_RECEIVED_ACTION);
			sendBroadcast(msgIntent);
			onBackPressed();
			break;
		case R.id.btn_header_share: // 分享
			// The thumbnail is decoded from the launcher icon on each share click.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),  
				    R.drawable.ic_launcher);
			showSharePopWindow(btn_header_share, shareUrl, shareTitle, shareContent, thumb);
			break;
			case R.id.btn_header_notification: // 消息中心
				// Clears the new-message badge that EmployeeMessageReceiver sets.
				btn_header_notification.setBackgroundResource(R.drawable.no_msg_img);
				startActivity(new Intent(this, MessageCenterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 0 is shared by the scanner and the evaluation screen, so the result code tells
	 * them apart. RESULT_OK carries max_signCount and reloads material data, 2 triggers
	 * receiveOver, and 11 carries a new stage; other result codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bunde = data.getExtras();
				max_signCount = bunde.getInt("max_signCount");
				// The material reload happens only when the employee tab is already current.
				if (currentFragment instanceof EmployeeFragment) {
					if (currentFragment != null) {
						bt_detail.setSelected(false);
						bt_employee.setSelected(true);
						showFragment(1); 
						((EmployeeFragment) currentFragment).requestWuLiaoDatasList(token, gid);// 请求物料数据
					}
				}
			} else {
				if (resultCode == 2) {// 收物料扫描跳转二维码界面，点 完成跳转进来
					receiveOver();
					
				} else if(resultCode == 11){
					Bundle bunde = data.getExtras();
					int status = bunde.getInt("status");
					
					// For known stages, changeBottomLayout switches the bar and records the stage;
					// when the stage is EVALUATE it also reopens the evaluation screen.
					changeBottomLayout(status);
					
					if (currentFragment instanceof EmployeeFragment) {
						if (currentFragment != null) {
							bt_detail.setSelected(false);
							bt_employee.setSelected(true);
							showFragment(1); 
							((EmployeeFragment) currentFragment).requestEmployeeEvaluateResultList(token, gid);// 请求评价结果数据
						}
					} else {
						bt_detail.setSelected(false);
						bt_employee.setSelected(true);
						// Stored here as well, so a status that changeBottomLayout does not handle
						// is still kept before the tab switch.
						currentActiveStatus = status;
						showFragment(1);
					}
					
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *  评价跳转界面
	 */
	public void showEvealuate() {
		// Reuses request code 0, so the evaluation screen's result (such as code 11 with a status)
		// is handled in onActivityResult. changeBottomLayout calls this whenever it applies
		// EVALUATE.
		Intent it = new Intent(this, EvaluateActivity.class);
		it.putExtra("name", "EmployeeFragment");
		it.putExtra("gid", gid);
		startActivityForResult(it, 0);
	}

	/**
	 * 点击物料确认完成请求数据
	 */
	public void receiveOver() {
		// Uses a local progress dialog, separate from the pDialog field. It is dismissed in
		// finally after each parsed reply and in both failure callbacks.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);
		HttpUtil.post("https://api.example/active/materialover", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// Code "1001" means success. When the employee tab is current, the
							// stage moves to WORKING, mactive's status is updated and the work
							// list is requested. Any other code shows the server's msg.
							if (code.equals("1001")) {

								if (currentFragment instanceof EmployeeFragment) {
									if (currentFragment != null) {
										changeBottomLayout(CurrentActiveActivity.WORKING);//切换底部栏
										bt_detail.setSelected(false);
										bt_employee.setSelected(true);
										mactive.setStatus(CurrentActiveActivity.WORKING);//设置为工作中状态
										((EmployeeFragment) currentFragment).requestEmployApplyWorkList(token, gid);// 请求工作状态数据
										showFragment(1);
									}
								}
							} else {
								pDialog.dismiss();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							pDialog.dismiss();
							UIUtils.showToast(ActiveDetailActivity.this, "未知错误", Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this, "服务器请求失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this, "服务器请求失败", Toast.LENGTH_SHORT);
					}
				});}

	/**
	 * 进行底部栏的切换
	 */
	public void changeBottomLayout(int state) {
		// Each known stage sets the banner and keyword color, shows at most one bottom bar (submit
		// for recruiting, material for receive, location for working, none for evaluate and
		// finish) and records the stage. An unknown value changes nothing. Stages after recruiting
		// also replace the cover with the placeholder; recruiting leaves the cover and banner text
		// color untouched.
		switch (state) {
		case CurrentActiveActivity.RECRUITING:// 招募中

			ll_state.setBackgroundResource(R.drawable.task_state_recruiting_bg);
			tv_state_title.setText(R.string.recruiting);
			tv_keyword.setTextColor(getResources().getColor(R.color.releas_task_bg));
			
			ll_submit_sign.setVisibility(View.VISIBLE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			currentActiveStatus = CurrentActiveActivity.RECRUITING;
			break;
		case CurrentActiveActivity.RECEIVE:// 物料分发

			ll_state.setBackgroundResource(R.drawable.task_state_receive_bg);
			tv_state_title.setText(R.string.receive);
			tv_state_title.setTextColor(getResources().getColor(R.color.white));
			rai_task_item.setImageResource(R.drawable.task_item_img);
			tv_keyword.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.VISIBLE);
			ll_lookover_location.setVisibility(View.GONE);
			currentActiveStatus = CurrentActiveActivity.RECEIVE;
			break;
		case CurrentActiveActivity.WORKING:// 工作中

			ll_state.setBackgroundResource(R.drawable.task_state_working_bg);
			tv_state_title.setText(R.string.working);
			tv_state_title.setTextColor(getResources().getColor(R.color.white));
			rai_task_item.setImageResource(R.drawable.task_item_img);
			tv_keyword.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.VISIBLE);
			currentActiveStatus = CurrentActiveActivity.WORKING;
			break;
		case CurrentActiveActivity.EVALUATE:// 评价

			ll_state.setBackgroundResource(R.drawable.task_state_evaluate_bg);
			tv_state_title.setText(R.string.evaluate);
			tv_state_title.setTextColor(getResources().getColor(R.color.white));
			rai_task_item.setImageResource(R.drawable.task_item_img);
			tv_keyword.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			// Applying EVALUATE also opens the evaluation screen, so every caller that passes this
			// stage starts EvaluateActivity.
			currentActiveStatus = CurrentActiveActivity.EVALUATE;
			
			/**
			 * 添加评价界面
			 */
			showEvealuate();
			break;
		case CurrentActiveActivity.FINISH:// 完成

			ll_state.setBackgroundResource(R.drawable.task_state_finish_bg);
			tv_state_title.setText(R.string.finish);
			rai_task_item.setImageResource(R.drawable.task_item_img);
			tv_keyword.setTextColor(getResources().getColor(R.color.white));
			ll_submit_sign.setVisibility(View.GONE);
			ll_receive_wuliao.setVisibility(View.GONE);
			ll_lookover_location.setVisibility(View.GONE);
			currentActiveStatus = CurrentActiveActivity.FINISH;
			break;
		default:
			break;
		}
	}

	/**
	 * 获取选中的人id用逗号隔开
	 * 
	 * @return
	 */
	private String getUids() {
		// Joins the ids with commas and no spaces. For example, [5, 9, 12] gives "5,9,12" and an
		// empty list gives an empty string.
		String uids = "";
		int usedid = 0;
		for (int i = 0; i < chooseUids.size(); i++) {
			if (i == 0) {
				usedid = chooseUids.get(i);
				uids = uids + String.valueOf(usedid);
			} else if (i > 0) {
				uids = uids + ",";
				usedid = chooseUids.get(i);
				uids = uids + String.valueOf(usedid);
			}
		}
		return uids;
	}

	/**
	 * 点击确认提交人选刷新数据
	 */
	public void confirmSelectedMeb() {
		// Sends the comma-joined ids. On "1001" it shows the feedback popup with the count, moves
		// the stage to RECEIVE and asks the employee fragment to switch its operation bar. "1002"
		// and "1003" get fixed messages and other codes get the server's msg. The dialog is
		// dismissed in finally and in both failure callbacks.
		String uids = getUids();

		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在提交人选中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);
		params.put("uids", uids);
		HttpUtil.post("https://api.example/active/select", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this,
								"服务器请求失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this,
								"服务器请求失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								FeedbackPopuwind feedbackPopuwind = new FeedbackPopuwind(
										context, FeedbackPopuwind.SELECTMEB_FINISH);
								feedbackPopuwind.showNotificationPopWindow(
										ll_submit_sign, chooseUids.size());
								changeBottomLayout(CurrentActiveActivity.RECEIVE);// "物料分发"
								if (currentFragment instanceof EmployeeFragment) {
									// The guard checks employeeFragment while the call goes to
									// currentFragment. After the instanceof test they are the same
									// object, since currentFragment only ever holds one of the two
									// tab fragments.
									if (employeeFragment != null) {
										((EmployeeFragment) currentFragment)
												.changeOperateLayout(CurrentActiveActivity.RECEIVE);// 切换为物料分发操作栏
									}
								}
							} else if (code.equals("1002")) {
								UIUtils.showToast(ActiveDetailActivity.this,
										"选人失败", Toast.LENGTH_SHORT);
							} else if (code.equals("1003")) {
								UIUtils.showToast(ActiveDetailActivity.this,
										"参数错误", Toast.LENGTH_SHORT);
							} else {
								UIUtils.showToast(ActiveDetailActivity.this,
										msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							UIUtils.showToast(ActiveDetailActivity.this,
									"未知错误，服务器请求失败", Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 从服务器请求分享地址
	 */
	private void requestShare(int gid) {
		// Assigned to the field, unlike the local dialogs in the other requests.
		pDialog = ProgressDialog.show(this, null,
				"正在请求中...");
		RequestParams params = new RequestParams();
		params.put("id", gid);
		params.put("client", 2);
		params.put("type", 1);
		HttpUtil.post("https://api.example/sms/share", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// "1001" fills the share fields from data via Gson, codes starting
							// with "2" go to error(), and other codes show msg. The finally block
							// dismisses the dialog in every parsed case.
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								Gson gson = new Gson();
								Share share = gson.fromJson(data.toString(),
										new TypeToken<Share>() {
										}.getType());
								shareUrl = share.getUrl();
								shareTitle = share.getTitle();
								shareContent = share.getContent();
								pDialog.dismiss();
							} else if (code.startsWith("2")) {
								error();
							} else {
								pDialog.dismiss();
								UIUtils.showToast(ActiveDetailActivity.this, msg, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							pDialog.dismiss();
							UIUtils.showToast(ActiveDetailActivity.this, "未知错误,服务器请求失败", Toast.LENGTH_SHORT);
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this, "服务器请求失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(ActiveDetailActivity.this, "服务器请求失败", Toast.LENGTH_SHORT);
					}
					
				});
	}

	/**
	 * 显示不同的fragment
	 */
	private void showFragment(int index) {
		// Hides both tabs, then shows the requested one, adding it on first use under the tag
		// onCreate looks up. Arguments are attached only at creation, so an existing fragment
		// keeps the Bundle it was created with. An index other than 0 or 1 hides both tabs and
		// leaves currentFragment unchanged.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		Bundle bundle = new Bundle();
		// FINISH is copied into mactive before bundling, so a newly created fragment sees it.
		if (currentActiveStatus == CurrentActiveActivity.FINISH) {
			mactive.setStatus(currentActiveStatus);
		}
		bundle.putSerializable("active", mactive);

		switch (index) {
		case 0:// 任务详情
			if (detailFragment == null) {
				detailFragment = new ActiveDetailFragment();
				transaction.add(R.id.fl_fragment_container, detailFragment, "detail");
				detailFragment.setArguments(bundle);
			} else {

				transaction.show(detailFragment);
			}
			currentFragment = detailFragment;
			break;
		case 1:// 雇员管理
			if (employeeFragment == null) {
				employeeFragment = new EmployeeFragment();
				transaction.add(R.id.fl_fragment_container, employeeFragment, "employee");
				employeeFragment.setArguments(bundle);
			} else {

				transaction.show(employeeFragment);
			}
			currentFragment = employeeFragment;
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Skips fragments that have not been created yet; the transaction is committed by the caller.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (detailFragment != null) {
			transaction.hide(detailFragment);
		}
		if (employeeFragment != null) {
			transaction.hide(employeeFragment);
		}
	}

	/**
	 * 选人界面返回，刷新界面
	 */
	public void setSelectSignMeb(ArrayList<Integer> uids) {
		// Keeps the caller's list itself rather than a copy.
		this.chooseUids = uids;
		String confirmed = "已确定";
		String count = chooseUids.size() + "";
		String stillNeed = "人，还需";
		// Remaining is quota minus picked: quota 10 with 3 picked gives "7", and a null quota
		// counts as 0, giving "-3". The display call requires the employee tab to be current.
		String remaining = ((mactive.getQuota() != null ? mactive.getQuota() : 0) - chooseUids.size()) + "";
		String unit = "人";
		((EmployeeFragment) currentFragment).setDisplaySpace(confirmed, count, stillNeed, remaining,
				unit, chooseUids);
	}

	/**
	 * 点击工作状态，触发工作中进行接口请求
	 * @param gid
	 */
	public void startWorkingSubmit(String uids, int gid, int type) {
		// Forwarded only when the employee tab is current; otherwise the call does nothing.
		if (currentFragment instanceof EmployeeFragment) {
			if (currentFragment != null) {
				((EmployeeFragment) currentFragment).startWorkingSubmit(uids,
						gid, type);
			} 
		}
	}

	/**
	 * 点击完成状态，触发评价中进行接口请求
	 * @param gid
	 */
	public void overWorkingSubmit(String uids, int gid, int type) {
		// Same forwarding rule as startWorkingSubmit, here for ending work.
		if (currentFragment instanceof EmployeeFragment) {
			if (currentFragment != null) {
				((EmployeeFragment) currentFragment).overWorkingSubmit(uids,
						gid, type);
			}
		}
	}
	
	/**
	 * 注册广播，刷新报名信息
	 */
	public void registerMessageReceiver() {
		// Listens for both this class's action and MainActivity's. It must stay paired with
		// unregisterReceiver in onDestroy.
		employeeMessageReceiver = new EmployeeMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction(MainActivity.MESSAGE_RECEIVED_ACTION);
		registerReceiver(employeeMessageReceiver, filter);
	}
	
	public class EmployeeMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a sign-up refresh the tip is hidden only when mactive's status is WORKING. The
			// employee tab, if current, then reloads its display.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				if (mactive.getStatus() == CurrentActiveActivity.WORKING) {
					v_sign_tips.setVisibility(View.GONE);
				} else {
					v_sign_tips.setVisibility(View.VISIBLE);
				}
				if (currentFragment instanceof EmployeeFragment) {
					if (currentFragment != null) {
						((EmployeeFragment) currentFragment).updateDisplaySpaceData();
					}
				}
			//监听收到极光推送信息
			} else if(MainActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
				// Marks the header button as having new messages; the notification click resets
				// it.
				btn_header_notification.setBackgroundResource(R.drawable.new_msg_img);
			}

		}

	}
}

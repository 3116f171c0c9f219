/*
 * Home screen for the logged-in company: it shows the company icon, name, running task count and
 * balance, all fetched from the server, and sends taps on its sections to other screens. onCreate
 * first calls activeCheckcmt, which opens the evaluation screen when the server reports a pending
 * evaluation, then binds the views and listeners and registers a broadcast receiver. Home data is
 * fetched again in onResume, in onActivityResult for request code 0, and on the "MainRefash"
 * broadcast. Every screen this one starts for a result uses code 0, so the page refreshes whenever
 * the user comes back. Both server calls send the login user's token and treat code "1001" as
 * success and codes starting with "2" as a call to error().
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.bean.Company;
import com.cytano.youhuobusiness.custom.EvaluatePopuwind;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;
import com.zbar.lib.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // debug
    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);
    private ImageView iv_news_tips, iv_release;
    //content
    private ImageView iv_user_head;
    private TextView tv_commpany_name, tv_working_num, tv_balance, tv_release;
    private RelativeLayout all_task_layout, head_layout, my_account_layout, setting_layout, rl_all_history_layout;
    private LinearLayout release_layout;
    //data
    private Context context;
    /**
     * Last company from requestHomeData; it stays null until the first successful response, so a
     * head tap is ignored and the account screen gets a null "money" extra.
     */
    private Company company;
    /**
     * On an EvaluatePopuwind.CALLBACK message it opens the history screen with request code 0, so
     * coming back from it refreshes the home data.
     */
    private Handler CallbackHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case EvaluatePopuwind.CALLBACK:
                    Intent intent = new Intent(MainActivity.this, HistoryTaskActivity.class);
                    startActivityForResult(intent, 0);
                    break;
            }
        }

    };
    private MessageReceiver mMessageReceiver;
    /**
     * Broadcast action for an incoming push message; the receiver then switches the message icon
     * to the new-message image.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Broadcast action that makes the receiver fetch the home data again.
     */
    public static final String REFASH_Main_ACTION = "MainRefash";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static, so it is shared by all instances; it is true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the pending-evaluation check once per creation, not on every resume.
        activeCheckcmt();
        context = this;
        initHead();
        initView();
        initListener();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerMessageReceiver();
    }

    @Override
    public void initHead() {


        iv_news_tips = (ImageView) findViewById(R.id.iv_news_tips);

    }

    @Override
    public void initView() {
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_commpany_name = (TextView) findViewById(R.id.tv_commpany_name);
        tv_working_num = (TextView) findViewById(R.id.tv_working_num);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_release = (TextView) findViewById(R.id.tv_release);
        all_task_layout = (RelativeLayout) findViewById(R.id.all_task_layout);
        release_layout = (LinearLayout) findViewById(R.id.release_layout);
        rl_all_history_layout = (RelativeLayout) findViewById(R.id.rl_all_history_layout);
        my_account_layout = (RelativeLayout) findViewById(R.id.my_account_layout);
        setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
    }

    @Override
    public void initListener() {
        all_task_layout.setOnClickListener(this);
        release_layout.setOnClickListener(this);
        my_account_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
        iv_news_tips.setOnClickListener(this);
        tv_release.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        rl_all_history_layout.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        requestHomeData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_news_tips:
                // The icon goes back to the no-message image as soon as the message centre is
                // opened, clearing the mark set by the receiver.
                iv_news_tips.setImageResource(R.drawable.no_msg_img);
                Intent intent0 = new Intent(this, MessageCenterActivity.class);
                startActivityForResult(intent0, 0);
                break;
            case R.id.head_layout:
                // No company has loaded yet, so there is nothing to show in the detail screen.
                if (company == null)
                    break;
                Intent intent1 = new Intent(this, CompanyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("company", company);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 0);
                break;
            case R.id.all_task_layout:
                Intent intent2 = new Intent(this, CurrentActiveActivity.class);
                // The "Tag" extra tells the task list screen that it was opened from here.
                intent2.putExtra("Tag", "MainActivity");
                startActivity(intent2);
                break;
            case R.id.rl_all_history_layout:
                Intent intent3 = new Intent(this, HistoryTaskActivity.class);
                startActivityForResult(intent3, 0);
                break;
            case R.id.my_account_layout:
                Intent intent4 = new Intent(this, MyAccountActivity.class);
                // Passes the last known balance, or null before the first load.
                intent4.putExtra("money", company == null ? null : company.getAccount());
                startActivityForResult(intent4, 0);
                break;
            case R.id.setting_layout:
                Intent intent5 = new Intent(this, SettingActivity.class);
                startActivityForResult(intent5, 0);
                break;
            case R.id.tv_release:
                Intent intent6 = new Intent(this, CaptureActivity.class);
                // The "name" extra tells the scanner screen which screen opened it.
                intent6.putExtra("name", "MainActivity");
                startActivityForResult(intent6, 0);
                break;
        }
    }

    /**
     * The back key sends the whole task to the background instead of finishing, so the home screen
     * and its receiver stay alive.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键只退到后台，不关闭页面
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // Every return to the foreground fetches the home data again, and each fetch shows a
        // progress dialog.
        loadData();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Clears the open flag held by UserHolder before the default back handling.
        UserHolder.getInstance().setIsOpen(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * 检查是否有待评价的活动，有则打开评价页面
     */
    private void activeCheckcmt() {
        RequestParams params = new RequestParams();
        // The token comes from the logged-in user held by UserHolder, so a user must already be
        // logged in.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());

        HttpUtil.post("https://api.example/active/checkcmt", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                UIUtils.showToast(context, "服务器请求失败!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                UIUtils.showToast(context, "服务器请求失败!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    // "1001" means an evaluation is pending; its data.id is passed to the
                    // evaluation screen as "gid".
                    if (code.equals("1001")) {

                        JSONObject data = response.getJSONObject("data");
                        int id = data.getInt("id");
                        Intent evaluateIntent = new Intent(MainActivity.this, EvaluateActivity.class);
                        evaluateIntent.putExtra("name", "MainActivity");
                        evaluateIntent.putExtra("gid", id);
                        MainActivity.this.startActivity(evaluateIntent);
                    } else if (code.startsWith("2")) {
                        error();
                    }

                } catch (JSONException e) {
                    UIUtils.showToast(context, "未知错误!", Toast.LENGTH_LONG);
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    private void requestHomeData() {
        // Shown before the request is sent and dismissed in each failure callback and in the
        // finally block of onSuccess.
        final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
        String token = UserHolder.getInstance().getLoginUser().getToken();
        RequestParams param = new RequestParams();
        param.put("token", token);
        HttpUtil.post("https://api.example/admin/site", param, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(context, "服务器请求失败!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(context, "服务器请求失败!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());

                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    if (code.equals("1001")) {

                        JSONObject data = response.getJSONObject("data");
                        // Date fields in the Company JSON must use this pattern or Gson cannot
                        // parse them.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        company = gson.fromJson(data.toString(),
                                new TypeToken<Company>() {
                                }.getType());
                        setData(company);
                    } else if (code.startsWith("2")) {

                        error();
                    } else {
                        UIUtils.showToast(context, msg, Toast.LENGTH_LONG);
                        pDialog.dismiss();
                    }

                } catch (JSONException e) {
                    UIUtils.showToast(context, "未知错误!", Toast.LENGTH_LONG);
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs on every success path, including a JSONException, so the dialog never
                    // stays on screen after a response.
                    pDialog.dismiss();
                }

            }

        });
    }

    private void setData(Company company) {
        this.company = company;
        String imgUri = company.getIcon();
        // The icon path is placed between the file host prefix and the "!avatar" suffix; for
        // example, an icon "/a.png" ends as the host, then "/a.png!avatar".
        imgUri = "http://files.example" + imgUri + "!avatar";

        // load company icon
        ImageLoader.getInstance().displayImage(imgUri, iv_user_head);

        tv_commpany_name.setText(company.getCname());
        // getAll is shown as the number of tasks now running, followed by a fixed label.
        tv_working_num.setText(company.getAll() + "个任务进行中");
        tv_balance.setText(String.valueOf(company.getAccount()));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every startActivityForResult in this file uses request code 0, so returning from any of
        // those screens refreshes the page.
        if (requestCode == 0) {
            requestHomeData();
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Highest priority, so this receiver gets the ordered message broadcasts before
        // lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(REFASH_Main_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                // Any push message marks the message icon as new until the user taps it.
                MainActivity.this.iv_news_tips.setImageResource(R.drawable.new_msg_img);
            }else if(REFASH_Main_ACTION.equals(intent.getAction())){
                // Sent by other screens to ask for fresh company data, such as after a change to
                // the balance or tasks.
                requestHomeData();
            }
        }
    }

}

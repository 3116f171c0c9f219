/*
 * Shows the logged-in user's notices in a pull-to-refresh list, pages them in from the server, and
 * lets the user open, batch-mark read or batch-delete them. loadData posts the token and current
 * page; on success it replaces the list for page 1 or appends to it for later pages, and
 * page_count bounds pull-up paging. An edit mode, toggled by the header button, turns item taps
 * into selection toggles recorded both in the adapter's selection map and in chooseDatas. The
 * bottom buttons send the chosen ids to updateNotificationState, and local state is changed only
 * after that request returns code 1001.
 */
package com.cytano.youhuobusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cytano.youhuobusiness.adapter.MessageCenterAdapter;
import com.cytano.youhuobusiness.bean.Message;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的信息
 */

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(MessageCenterActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    /**
     * Null until the first successful load; rebuilt on every page-1 load and reused for later
     * pages.
     */
    private MessageCenterAdapter notificationAdapter;
    /**
     * Backing list handed to the adapter, so edits here show after notifyDataSetChanged; null
     * until the first successful load.
     */
    private ArrayList<Message> list;
    /**
     * Kept in step with the adapter's selection map and emptied after each batch read or delete.
     */
    private ArrayList<Message> chooseDatas = new ArrayList<Message>();//选中的数据集合
    private LinearLayout ll_empty;
    private PullToRefreshListView msg_listview;
    private ImageView iv_empty;
    private TextView tv_tips;
    private Button btn_select_all;
    private Button btn_mark_read;
    private Button btn_delete;
    private LinearLayout bootom_layout;

    /**
     * Page to request next; pull-up increments it before loading and a failed load rolls it back.
     */
    private Integer page = 1;
    /**
     * Total pages from the last successful response; it is 0 before any load, so pulling up then
     * reports the last page because 1 >= 0.
     */
    private Integer page_count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initHead();
        initView();
        initListener();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null before the first successful load; redrawing here shows changes made
        // while away, such as a status set to read by readOneData before the detail screen opened.
        if (notificationAdapter != null) {
            notificationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);

        // The publish button doubles as the edit toggle, and onClick reads its text ("编辑" or "取消")
        // as the edit state.
        btn_header_title.setText("消息中心");
        btn_header_publish.setText("编辑");
    }

    @Override
    public void initView() {
        msg_listview = (PullToRefreshListView) findViewById(R.id.msg_listview);

        btn_select_all = (Button) findViewById(R.id.btn_select_all);
        btn_mark_read = (Button) findViewById(R.id.btn_mark_read);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        bootom_layout = (LinearLayout) findViewById(R.id.bootom_layout);

        ll_empty = (LinearLayout) findViewById(R.id.empty_page);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips.setText("暂时没有消息");
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_header_publish.setOnClickListener(this);

        btn_select_all.setOnClickListener(this);
        btn_mark_read.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        iv_empty.setOnClickListener(this);


        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        msg_listview.setMode(PullToRefreshBase.Mode.BOTH);
        msg_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 更新最后刷新时间
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String label = foramt.format(System.currentTimeMillis());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to 1 makes onSuccess clear the list and build a fresh adapter.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With page_count 3, pull-up requests pages 2 and 3, then only shows the last-page
                // toast; onRefreshComplete is still needed to end the pull, here after 250 ms.
                if (page >= page_count) {
                    msg_listview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessageCenterActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                            msg_listview.onRefreshComplete();
                        }
                    }, 250);
                } else {
                    // Advanced before the request; onFailure steps it back so the same page is
                    // asked for again next time.
                    page++;
                    loadData();
                }

            }
        });

        msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1, such as the refresh header, are ignored.
                if (id != -1) {
                    if (notificationAdapter.isEdit()) {
                        // In edit mode a tap only flips the selection map entry keyed by this row
                        // id and mirrors the change in chooseDatas.
                        if (notificationAdapter.getIsSelected().get((int) id)) {
                            // 选中状态更新
                            notificationAdapter.getIsSelected().put((int) id, false);
                            //选中数据的集合移除该条数据
                            //ListView带有下拉刷新头部，所以position-1
                            chooseDatas.remove(list.get(position - 1));
                        } else {
                            // 选中状态更新
                            notificationAdapter.getIsSelected().put((int) id, true);
                            //选中数据的集合添加该条数据
                            chooseDatas.add(list.get(position - 1));
                        }
                        notificationAdapter.notifyDataSetChanged();
                    } else {
                        // Same header offset as above: the list row at position 1 is list item 0.
                        final Message message = list.get(position - 1);
                        // For an unread message the mark request goes out first and readOneData
                        // opens the detail after code 1001; a read message opens directly.
                        if (message.getStatus() == 0) {
                            // 未读状态 点击读取消息
                            updateNotificationState(message.getId() + "", 1, false);
                        } else {
                            // 已读
                            Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", message.getTitle());
                            bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
                            bundle.putString("content", message.getContent());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                }
            }
        });

    }

    @Override
    public void loadData() {
        // Each callback below dismisses this dialog, so it never outlives the request.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        // The same type value is sent by updateNotificationState.
        params.put("type", 2);

        // The page number travels in the query string, and the token and type travel as form
        // parameters.
        HttpUtil.post("https://api.vendor.example/sms/notice?page=" + page, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undoes the pull-up increment: if page 2 fails, page returns to 1 and the next
                // pull-up asks for 2 again; page 1 never drops below 1.
                if (page > 1)
                    page--;
                msg_listview.onRefreshComplete();
                pDialog.dismiss();
                Toast.makeText(MessageCenterActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                // The empty page is shown even if rows were already loaded; tapping its image
                // reloads page 1.
                ll_empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (page > 1)
                    page--;
                msg_listview.onRefreshComplete();
                pDialog.dismiss();
                Toast.makeText(MessageCenterActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                ll_empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    // getString throws when a key is missing, which lands in the catch below and
                    // shows the empty page.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // 1001 means success, 1002 means no data, codes starting with 2 go to the base
                    // class's error(), and any other code shows the server msg.
                    if (code.equals("1001")) {
                        ll_empty.setVisibility(View.GONE);
                        JSONObject data = response.getJSONObject("data");
                        JSONArray messageListJo = data.getJSONArray("list");
                        JSONObject pageJo = data.getJSONObject("page");

                        // The date format applies to any Date fields Gson fills in Message.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Message> messageList = gson.fromJson(messageListJo.toString(), new TypeToken<List<Message>>() {
                        }.getType());
                        // The list is created on first success, and for page 1 its old contents
                        // are dropped so a refresh does not duplicate rows.
                        if (list == null)
                            list = new ArrayList<Message>();
                        if (page == 1)
                            list.clear();
                        list.addAll(messageList);

                        // Refreshed on every success, so later pulls use the newest total.
                        page_count = pageJo.getInt("page_count");

                        // A fresh adapter is built for the first load and for every page-1 reload.
                        if (notificationAdapter == null || page == 1) {
                            notificationAdapter = new MessageCenterAdapter(MessageCenterActivity.this, list);
                            msg_listview.setAdapter(notificationAdapter);
                        } else {
                            // 后续页沿用原适配器，保留编辑状态与选中项；新消息默认未选中
                            for (Message message : messageList) {
                                notificationAdapter.getIsSelected().put(message.getId(), false);
                            }
                            notificationAdapter.notifyDataSetChanged();
                        }
                    } else if (code.equals("1002")) {
                        // The existing list is left as it is; only the empty page is shown.
                        ll_empty.setVisibility(View.VISIBLE);
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        Toast.makeText(MessageCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_empty.setVisibility(View.VISIBLE);
                } finally {
                    // Runs after any outcome, including a parse exception, so the pull indicator
                    // and dialog always close.
                    msg_listview.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        }

        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                //全选
                if (notificationAdapter != null && notificationAdapter.isEdit()) {
                    Boolean isAllSelect = false;
                    // Treated as all selected only when the counts match: with 10 loaded and 10
                    // chosen a press clears everything, but after another page loads (10 chosen of
                    // 20) a press selects all 20.
                    if (chooseDatas != null && list != null && chooseDatas.size() == list.size()) {
                        isAllSelect = true;
                    }
                    if (isAllSelect) {
                        for (Message message : list) {
                            notificationAdapter.getIsSelected().put(message.getId(), false);
                            chooseDatas.clear();
                        }
                        btn_select_all.setText("全选");
                    } else {
                        // 先清空已选项，避免重复添加
                        chooseDatas.clear();
                        for (Message message : list) {
                            notificationAdapter.getIsSelected().put(message.getId(), true);
                            chooseDatas.add(message);
                        }
                        btn_select_all.setText("已全选");
                    }
                    notificationAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_mark_read:
                //标记已读
                if (chooseDatas == null || chooseDatas.size() == 0) {
                    UIUtils.showToast(this, "请先选择要标记的项!", Toast.LENGTH_SHORT);
                    return;
                }
                // Only unread (status 0) ids are collected, each prepended with a trailing comma.
                String ids = "";
                for (int i = 0; i < chooseDatas.size(); i++) {
                    Message message = chooseDatas.get(i);
                    if (message.getStatus() == 0) {
                        ids = message.getId() + "," + ids;
                    }
                }
                if (!TextUtils.isEmpty(ids)) {
                    // Selecting ids 5 then 7 builds "5," and then "7,5,"; cutting at the last
                    // comma gives "7,5". If every chosen item is already read, nothing is sent and
                    // readChooseData just clears the selection and leaves edit mode.
                    updateNotificationState(ids.substring(0, ids.lastIndexOf(",")), 1, true);
                } else {
                    readChooseData();
                }
                break;
            case R.id.btn_delete:
                //删除
                if (chooseDatas == null || chooseDatas.size() == 0) {
                    UIUtils.showToast(this, "请先选择要删除的项!", Toast.LENGTH_SHORT);
                    return;
                }
                // Every chosen id is included whatever its status, using the same prepend-and-trim
                // scheme as mark read.
                String deleteIds = "";
                for (int i = 0; i < chooseDatas.size(); i++) {

                    Message message = chooseDatas.get(i);
                    deleteIds = message.getId() + "," + deleteIds;
                }
                // Operator 2 means delete; isBatch true makes the success path call
                // deleteChooseData.
                updateNotificationState(deleteIds.substring(0, deleteIds.lastIndexOf(",")), 2, true);
                break;
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.iv_empty:
                // Resetting to 1 makes the retry replace the list instead of appending.
                page = 1;
                loadData();
                break;
            case R.id.btn_header_publish:
                // The button's text is the only record of edit mode, so both branches set it along
                // with the bottom bar and the adapter flag.
                if (btn_header_publish.getText().equals("编辑")) {
                    btn_header_publish.setText("取消");
                    bootom_layout.setVisibility(View.VISIBLE);
                    if (notificationAdapter != null)
                        notificationAdapter.setIsEdit(true);
                } else if (btn_header_publish.getText().equals("取消")) {
                    btn_header_publish.setText("编辑");
                    bootom_layout.setVisibility(View.GONE);
                    if (notificationAdapter != null)
                        notificationAdapter.setIsEdit(false);
                }
                // Redraws rows so they reflect the new edit flag.
                if (notificationAdapter != null)
                    notificationAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * @param ids       消息id，多个用逗号分隔
     * @param operator  操作符 1-查看信息 2-删除
     * @param isBatch   是否批量操作
     */
    private void updateNotificationState(final String ids, final Integer operator, final Boolean isBatch) {
        // The dialog is dismissed on failure and in the finally block of onSuccess.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("type", 2);
        // ids is one id for a single tap or a comma-separated list for a batch action.
        params.put("id", ids);
        params.put("operator", operator);

        HttpUtil.post("https://api.vendor.example/sms/mark", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(MessageCenterActivity.this, "网络加载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(MessageCenterActivity.this, "网络加载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Local state changes only when the server returns 1001; any other reply
                    // leaves the list and selection untouched.
                    if (code.equals("1001")) {
                        // Batch actions work on chooseDatas; single actions parse ids back to one
                        // integer to find the message.
                        if (isBatch) {
                            if (operator == 1) {
                                readChooseData();
                            } else if (operator == 2) {
                                deleteChooseData();
                            }
                        } else {
                            if (operator == 1) {
                                // Only the single-item path uses ids as one number, since a single
                                // tap always sends one id.
                                readOneData(Integer.parseInt(ids));
                            } else if (operator == 2) {
                                deleteOneData(Integer.parseInt(ids));
                            }
                        }
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        Toast.makeText(MessageCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    //单个--读取
    private void readOneData(Integer id) {
        // Linear search by id; the first match is marked read before the detail screen opens, and
        // the loop stops there.
        for (int i = 0; i < list.size(); i++) {
            Message message = list.get(i);
            if (id.equals(message.getId())) {
                message.setStatus(1);
                // The detail screen receives only title, formatted time and content, not the
                // message object.
                Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", message.getTitle());
                bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
                bundle.putString("content", message.getContent());
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
        }
    }

    //单个--删除
    private void deleteOneData(Integer id) {
        // Each matching message is removed, its selection entry is cleared, and the list is
        // redrawn once at the end.
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                notificationAdapter.getIsSelected().put(id, false);
                list.remove(list.get(i));
            }
        }
        notificationAdapter.notifyDataSetChanged();
    }

    //批量--读取
    private void readChooseData() {
        //把选中的消息，修改为已读
        for (int i = 0; i < chooseDatas.size(); i++) {
            // These are the same Message objects held in list, so their rows show as read after
            // the redraw.
            chooseDatas.get(i).setStatus(1);
        }
        chooseDatas.clear();
        //还原listView状态
        for (int i = 0; i < list.size(); i++) {
            notificationAdapter.getIsSelected().put(list.get(i).getId(), false);
        }
        //设置删除按钮不可见
        btn_header_publish.setText("编辑");
        bootom_layout.setVisibility(View.GONE);
        notificationAdapter.setIsEdit(false);
        notificationAdapter.notifyDataSetChanged();

    }

    //批量--删除
    private void deleteChooseData() {
        for (int i = 0; i < chooseDatas.size(); i++) {
            // Removes each chosen message from the backing list, so its row disappears after the
            // redraw.
            list.remove(chooseDatas.get(i));
        }
        chooseDatas.clear();
        //还原listView状态
        for (int i = 0; i < list.size(); i++) {
            // Entries are reset only for ids still in the list after removal.
            notificationAdapter.getIsSelected().put(list.get(i).getId(), false);
        }
        //设置删除按钮不可见
        btn_header_publish.setText("编辑");
        bootom_layout.setVisibility(View.GONE);
        notificationAdapter.setIsEdit(false);
        notificationAdapter.notifyDataSetChanged();
    }

}

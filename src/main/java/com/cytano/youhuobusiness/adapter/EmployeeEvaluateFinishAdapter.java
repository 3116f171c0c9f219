/*
 * Binds a list of Employee records to rows of item_evaluate_finish, showing each employee's
 * avatar, name, credit, level badge, complaint details and an absence icon. getView reuses
 * inflated rows through ViewHolder, so the level, complaint and status branches set or clear their
 * views on each bind instead of relying on layout defaults. The status passed to the constructor
 * decides whether each employee's own status is regrouped before the absence icon is chosen.
 * Tapping an avatar starts PersonalDataActivity with that employee's gid and uid.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.PersonalDataActivity;

import java.util.ArrayList;

public class EmployeeEvaluateFinishAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The constructor assigns the caller's list itself, so changes the caller makes to it appear
     * on the next bind.
     */
    private ArrayList<Employee> emplooyList = new ArrayList<Employee>();
    private Context context;
    /**
     * Activity status given at construction; getView compares it with
     * CurrentActiveActivity.EVALUATE and FINISH to decide whether employee statuses are regrouped.
     */
    private int currentActiveStatus = 0;
    private boolean isShowContact = false;

    public EmployeeEvaluateFinishAdapter(Context context, ArrayList<Employee> emplooyList, int status) {
        this.emplooyList = emplooyList;
        this.context = context;
        this.currentActiveStatus = status;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return emplooyList.size();
    }

    @Override
    public Employee getItem(int position) {
        return emplooyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row rather than the employee if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the layout's size parameters while
            // leaving the list view to attach the row.
            convertView = mInflater.inflate(R.layout.item_evaluate_finish, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.civ_userphoto = (ImageView) convertView.findViewById(R.id.civ_userphoto);
            viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            viewHolder.tv_complaint_result_status = (TextView) convertView.findViewById(R.id.tv_complaint_result_status);
            viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
            viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            viewHolder.tv_complaint_result = (TextView) convertView.findViewById(R.id.tv_complaint_result);
            viewHolder.tv_dealwith_result = (TextView) convertView.findViewById(R.id.tv_dealwith_result);
            viewHolder.ll_complain = (LinearLayout) convertView.findViewById(R.id.ll_complain);
            viewHolder.iv_complain_state = (ImageView) convertView.findViewById(R.id.iv_complain_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the avatar click listener below can capture this row's employee.
        final Employee data = getItem(position);

        // The stored avatar value is a path that gets the image host prepended and the "!avatar"
        // suffix appended; a null or empty avatar is passed on as it is.
        String imguri = data.getAvatar();
        //使用又拍云的图片服务功能
        if (imguri != null && !imguri.equals("")) {
            // For an avatar of "/u/1.jpg" the loaded URI ends in "/u/1.jpg!avatar".
            imguri = "http://img-cdn.example" + imguri + "!avatar";
        }
        String userName = data.getUname();
        int credit = data.getCredit();
        int level = data.getLevel();
        // Levels 1 to 6 set a badge; any other level clears it.
        switch (level) {
            case 1:
                viewHolder.iv_level.setImageResource(R.drawable.level_1);
                break;
            case 2:
                viewHolder.iv_level.setImageResource(R.drawable.level_2);
                break;
            case 3:
                viewHolder.iv_level.setImageResource(R.drawable.level_3);
                break;
            case 4:
                viewHolder.iv_level.setImageResource(R.drawable.level_4);
                break;
            case 5:
                viewHolder.iv_level.setImageResource(R.drawable.level_5);
                break;
            case 6:
                viewHolder.iv_level.setImageResource(R.drawable.level_6);
                break;
            default:
                // Resource 0 removes the image, which matters because a recycled row may still
                // show the badge of the employee bound to it before.
                viewHolder.iv_level.setImageResource(0);
                break;
        }
        ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);
        viewHolder.tv_userName.setText(userName);
        // Wrapped in String.valueOf because setText(int) would treat the credit as a string
        // resource id.
        viewHolder.tv_credit.setText(String.valueOf(credit));
        //添加投诉内容标记
        String content = data.getContent();
        String result = data.getResult();
        int complain_state = data.getState();
        // State 1 shows a fixed in-progress text instead of the stored result, while states 2 and
        // 3 both show the stored result and differ only in their icon.
        switch (complain_state) {
            case 0:
                //无投诉状态：不显示
                viewHolder.ll_complain.setVisibility(View.GONE);
                viewHolder.iv_complain_state.setImageResource(0);
                viewHolder.iv_complain_state.setVisibility(View.GONE);
                break;
            case 1:
                //投诉处理中：显示处理中
                viewHolder.iv_complain_state.setVisibility(View.VISIBLE);
                viewHolder.iv_complain_state.setImageResource(R.drawable.dealing_icon);
                //显示投诉后的处理信息
                viewHolder.ll_complain.setVisibility(View.VISIBLE);
                viewHolder.tv_complaint_result.setText("投诉内容：" + content);
                viewHolder.tv_dealwith_result.setText("处理结果：" + "投诉处理中");
                break;
            case 2:
                //投诉已被撤销  显示相应的图标
                viewHolder.iv_complain_state.setVisibility(View.VISIBLE);
                viewHolder.iv_complain_state.setImageResource(R.drawable.deal_cancle_icon);
                //显示处理信息
                viewHolder.ll_complain.setVisibility(View.VISIBLE);
                viewHolder.tv_complaint_result.setText("投诉内容：" + content);
                viewHolder.tv_dealwith_result.setText("处理结果：" + result);
                break;
            case 3:
                //投诉已被处理 ：显示的图标
                viewHolder.iv_complain_state.setVisibility(View.VISIBLE);
                viewHolder.iv_complain_state.setImageResource(R.drawable.deal_icon);
                //显示处理信息
                viewHolder.ll_complain.setVisibility(View.VISIBLE);
                viewHolder.tv_complaint_result.setText("投诉内容：" + content);
                viewHolder.tv_dealwith_result.setText("处理结果：" + result);
                break;
        }

        // A new listener is set on each bind, replacing the one a recycled row carried, so a tap
        // opens the employee now shown; isShowContact is sent as a constant true here, not taken
        // from the field.
        viewHolder.civ_userphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalDataActivity.class);
                intent.putExtra("gid", data.getGid());
                intent.putExtra("uid", data.getUid());
                intent.putExtra("isShowContact", true);
                context.startActivity(intent);
            }
        });
        //留下佣工：根据所处于的状态，决定显示哪种状态的图标
        int stateType = data.getStatus();
        //当前活动状态为 8 或 11 时，按原状态重新归类：3、4 归为 -1，其余归为 11
        if (currentActiveStatus == CurrentActiveActivity.EVALUATE || currentActiveStatus == CurrentActiveActivity.FINISH) {
            if (stateType == 4 || stateType == 3) {
                stateType = -1;
            } else {
                stateType = 11;
            }
        }
        // Running this after the complaint switch lets the -1 case hide the complaint panel and
        // icon even when the complaint state has just made them visible.
        switch (stateType) {
            case 11:
            default:
                // Every status other than -1 hides iv_state, so a recycled row drops its icon.
                viewHolder.iv_state.setVisibility(View.GONE);
                viewHolder.iv_state.setImageResource(0);
                break;
            case -1:
                //显示缺席图标，隐藏投诉栏及图标
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.iv_state.setImageResource(R.drawable.absent);
                viewHolder.ll_complain.setVisibility(View.GONE);
                viewHolder.iv_complain_state.setVisibility(View.GONE);
                viewHolder.iv_complain_state.setImageResource(0);
                break;

        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated row, stored as the row's tag, so rebinding a
     * recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView civ_userphoto;
        public ImageView iv_level;
        public TextView tv_complaint_result_status;
        public TextView tv_userName;
        public TextView tv_credit;
        public ImageView iv_state;
        public TextView tv_complaint_result;
        public TextView tv_dealwith_result;
        public LinearLayout ll_complain;
        public ImageView iv_complain_state;
    }
}

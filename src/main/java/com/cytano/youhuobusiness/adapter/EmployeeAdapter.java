/*
 * Binds each Employee shown on an activity detail screen to a row with avatar, name, credit, level
 * icon and a set of state views and actions chosen by status. getView first adjusts the employee's
 * status using the activity status passed at construction. It then uses that status to decide
 * which of the time, state icon, operation toggle and location views are visible, and which click
 * handlers to attach. The operation toggle opens or closes a child action row through
 * expandedPosition followed by a full redraw. The accept button calls back into the owning
 * ActiveDetailActivity, the location links open EmployMapLocationActivity with the whole list and
 * the chosen employee, and the avatar opens PersonalDataActivity.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Intent;
import android.os.Bundle;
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
import com.cytano.youhuobusiness.custom.CircleImageView;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.EmployMapLocationActivity;
import com.cytano.youhuobusiness.ui.PersonalDataActivity;
import com.cytano.youhuobusiness.util.DateUtil;

import java.util.ArrayList;

/**
 * 员工适配器
 */
public class EmployeeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Typed as ActiveDetailActivity rather than Context because the accept handlers call its
     * startWorkingSubmit and overWorkingSubmit. It also serves as the Context for inflating rows
     * and starting activities.
     */
    private ActiveDetailActivity mcontext;
    /**
     * The constructor replaces this empty list with the caller's list reference, so getCount,
     * getItem and the map extras all read that same list.
     */
    private ArrayList<Employee> employees = new ArrayList<Employee>();
    /**
     * Position whose child operation row is open, or -1 when none is open; at most one position is
     * held at a time.
     */
    private int expandedPosition = -1;
    /**
     * Status of the activity as a whole, compared in getView with the CurrentActiveActivity
     * constants to remap employee status 4.
     */
    private int currentActiveStatus = 0;

    public EmployeeAdapter(ActiveDetailActivity mcontext,
                           ArrayList<Employee> employees, int status) {
        this.mcontext = mcontext;
        this.employees = employees;
        this.currentActiveStatus = status;
        this.mInflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Employee getItem(int position) {
        // Reads the list directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_employee, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_userName = (TextView) convertView
                    .findViewById(R.id.tv_userName);
            viewHolder.tv_credit = (TextView) convertView
                    .findViewById(R.id.tv_credit);
            viewHolder.tv_operation = (TextView) convertView
                    .findViewById(R.id.tv_operation);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.tv_yes = (TextView) convertView.findViewById(R.id.tv_yes);
            viewHolder.item_child_operation = (LinearLayout) convertView
                    .findViewById(R.id.item_child_operation);
            viewHolder.ll_search_location = (LinearLayout) convertView
                    .findViewById(R.id.ll_search_location);
            viewHolder.ll_yes = (LinearLayout) convertView.findViewById(R.id.ll_yes);
            viewHolder.civ_userphoto = (CircleImageView) convertView.findViewById(R.id.civ_userphoto);
            viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            viewHolder.tv_search_location = (TextView) convertView.
                    findViewById(R.id.tv_search_location);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();  //减少了findViewById的次数
        }

        final Employee employee = getItem(position);
        String imguri = employee.getAvatar();
        // Only a non-empty avatar path is wrapped, like the cover check in CategoryAdapter.
        if (imguri != null && !imguri.equals("")) {
            imguri = "http://files.example" + imguri + "!avatar";
        }
        String nick = employee.getUname();
        String integral = String.valueOf(employee.getCredit());
        // The ctime timestamp is formatted as hours and minutes; only statuses 7 and 10 display
        // it.
        String workTime = DateUtil.timestampToString(employee.getCtime(), "HH:mm");
        ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);
        viewHolder.tv_userName.setText(nick);
        viewHolder.tv_credit.setText(integral);

        int level = employee.getLevel();
        // Levels outside 1..6 clear the icon, so a recycled row does not keep it.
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
                viewHolder.iv_level.setImageResource(0);
                break;
        }
        int stateType = employee.getStatus();
        // Once the activity is in EVALUATE or FINISH, an employee still at status 4 is treated as
        // absent. stateType becomes -1, which both switches below use, so the row shows the absent
        // icon and gets no accept or location handlers.
        if ((currentActiveStatus == CurrentActiveActivity.EVALUATE || currentActiveStatus == CurrentActiveActivity.FINISH) && stateType == 4) {
            stateType = -1;
        }
        // Statuses -1, 3 and 4 show only a state icon. The time and operation toggle are INVISIBLE
        // and so still take up space, while the location link is GONE.
        switch (stateType) {
            case -1://缺勤
                viewHolder.tv_time.setVisibility(View.INVISIBLE);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.INVISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.iv_state.setImageResource(R.drawable.absent);
                break;
            case 3:
                viewHolder.tv_time.setVisibility(View.INVISIBLE);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.INVISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.iv_state.setImageResource(R.drawable.no_receive);
                break;
            case 4:
                viewHolder.tv_time.setVisibility(View.INVISIBLE);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.INVISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.iv_state.setImageResource(R.drawable.receive);
                break;
            // Statuses 5 and 8 show the operation toggle and relabel the accept button for start
            // or end; the button's action is attached in the second switch.
            case 5:
                viewHolder.tv_time.setVisibility(View.INVISIBLE);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.VISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.tv_yes.setText("同意开始");
                viewHolder.iv_state.setImageResource(R.drawable.apply_start_icon);
                break;
            // Status 7 shows the time and the location link. tv_operation ends up GONE, because
            // the later visibility call replaces the earlier one.
            case 7://进行中
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setText(workTime);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.GONE);
                viewHolder.tv_search_location.setVisibility(View.VISIBLE);
                viewHolder.iv_state.setImageResource(R.drawable.started_icon);
                break;
            case 8:
                viewHolder.tv_time.setVisibility(View.INVISIBLE);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.VISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.tv_yes.setText("同意结束");
                viewHolder.iv_state.setImageResource(R.drawable.apply_over_icon);
                break;
            // Status 10 shows the time and the finished icon, with the operation toggle kept
            // INVISIBLE.
            case 10:
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setText(workTime);
                viewHolder.iv_state.setVisibility(View.VISIBLE);
                viewHolder.tv_operation.setVisibility(View.INVISIBLE);
                viewHolder.tv_search_location.setVisibility(View.GONE);
                viewHolder.iv_state.setImageResource(R.drawable.over_icon);
                break;
        }

        // Set in both branches because rows are recycled, so only the row at expandedPosition
        // shows its child actions.
        if (expandedPosition == position) {
            viewHolder.item_child_operation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_child_operation.setVisibility(View.GONE);
        }

        // Re-attached on every bind so the listener captures this row's final position rather than
        // the one a recycled view was first built for.
        viewHolder.tv_operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no row open, the click opens this one. With any row open, the click closes
                // it, even when that row is a different one: with row 2 open, a click on row 5
                // leaves every row closed. notifyDataSetChanged then rebinds all rows so the new
                // state shows.
                if (expandedPosition == -1) {
                    expandedPosition = position;
                } else {
                    expandedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
        // Captured as finals so the click handlers below can pass uid as a String and gid as an
        // int to the activity callbacks.
        final String uid = String.valueOf(employee.getUid());
        final int gid = employee.getGid();
        // Handlers are attached only for statuses 5, 7 and 8, after the remap above. Statuses 5
        // and 8 pair the accept button with the location row; status 7 uses the location text view
        // instead.
        switch (stateType) {
            case 5:
                viewHolder.ll_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mcontext.startWorkingSubmit(uid, gid, 1);
                    }
                });
                viewHolder.ll_search_location.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mcontext, EmployMapLocationActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole employee list and the selected employee travel as Serializable
                        // extras, so both ArrayList and Employee go through the Bundle's
                        // serialization.
                        bundle.putSerializable("employees", employees);
                        bundle.putSerializable("currentEmployee", employee);
                        intent.putExtras(bundle);
                        mcontext.startActivity(intent);
                    }
                });
                break;
            case 7:
                viewHolder.tv_search_location.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mcontext, EmployMapLocationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("employees", employees);
                        bundle.putSerializable("currentEmployee", employee);
                        intent.putExtras(bundle);
                        mcontext.startActivity(intent);

                    }
                });
                break;
            case 8:
                viewHolder.ll_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mcontext.overWorkingSubmit(uid, gid, 1);
                    }
                });
                viewHolder.ll_search_location.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mcontext, EmployMapLocationActivity.class);
                        Bundle bundle = new Bundle();
                        // Among the location handlers, only the status 8 one adds isAll set to
                        // false.
                        bundle.putBoolean("isAll", false);
                        bundle.putSerializable("employees", employees);
                        bundle.putSerializable("currentEmployee", employee);
                        intent.putExtras(bundle);
                        mcontext.startActivity(intent);

                    }
                });
                break;
        }
        // Attached for every status: the avatar opens the employee's profile by gid and uid with
        // isShowContact set to true.
        viewHolder.civ_userphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, PersonalDataActivity.class);
                intent.putExtra("gid", employee.getGid());
                intent.putExtra("uid", employee.getUid());
                intent.putExtra("isShowContact", true);
                mcontext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Child views of an employee row, found once at inflation and stored in the row's tag for
     * reuse.
     */
    static class ViewHolder {

        TextView tv_userName;
        TextView tv_credit;
        TextView tv_operation;
        TextView tv_time;
        TextView tv_yes;
        LinearLayout ll_yes;
        LinearLayout ll_search_location;
        LinearLayout item_child_operation;
        CircleImageView civ_userphoto;
        ImageView iv_state;
        ImageView iv_level;
        TextView tv_search_location;
    }
}

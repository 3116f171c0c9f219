/*
 * Binds a list of MAccount records to rows of item_my_account, reusing inflated rows through a
 * ViewHolder stored as the view tag. Each row shows the title, a time range built from the start
 * and end timestamps, the amount, and either the cover image loaded by ImageLoader or a default
 * image with the keyword.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.MAccount;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.StringUtil;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list object without copying, so
     * changes the caller makes to that list show after notifyDataSetChanged.
     */
    private ArrayList<MAccount> accounts = new ArrayList<MAccount>();
    private LayoutInflater minflater;

    public AccountAdapter(Context context, ArrayList<MAccount> mAccounts) {
        this.context = context;
        this.accounts = mAccounts;
        minflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public MAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views looked up only once. Recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.item_my_account, null);
            viewHolder = new ViewHolder();
            viewHolder.item_img = (RoundAngleImageview) convertView.findViewById(R.id.item_img);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MAccount mAccount = getItem(position);
        
      String keyword = mAccount.getKeyword();
       keyword = StringUtil.getKeyword(keyword);
      String imguri = mAccount.getCover();
      // The prefix is always added, so the default image branch below tests the cover itself.
      imguri = "http://files.example" + imguri + "!avatar";

        String title = mAccount.getTitle();
        Integer start_time = mAccount.getWork_time();
        Integer end_time = mAccount.getWork_over();
        // Both timestamps are formatted and then shaped by StringUtil, and are joined as start, "
        // -", end.
        String work_time = DateUtil.timestampToString(start_time);
        String work_over = DateUtil.timestampToString(end_time);
        work_time = StringUtil.getWorkStartTime(work_time);
        work_over = StringUtil.getWorkOverTime(work_over);

        String time = work_time + " -" + work_over;
        String money =String.valueOf(mAccount.getMoney());
        // The keyword is shown only on the default image; a cover clears it, as rows are recycled.
        if (mAccount.getCover() == null || mAccount.getCover().equals("")) {
            viewHolder.item_img.setImageResource(R.drawable.task_item_img);
            viewHolder.tv_keyword.setText(keyword);
        } else {
            viewHolder.tv_keyword.setText("");
            ImageLoader.getInstance().displayImage(imguri, viewHolder.item_img);
        }
       // Title, time and amount are set on every call, so no recycled row keeps old text.
       viewHolder.tv_title.setText(title);
       viewHolder.tv_time.setText(time);
       viewHolder.tv_money.setText(money);
        
        return convertView;
    }

    static class ViewHolder {
        private RoundAngleImageview item_img;
        private TextView tv_keyword;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_money;

    }
}

/*
 * Shows Message records in item_message_center rows in one of two modes chosen by isEdit: edit
 * mode shows a checkbox per row, normal mode shows a red dot for unread messages. Checkbox states
 * live in the isSelected map keyed by message id, which the constructor fills with false for each
 * message in the list and which callers read and change through getIsSelected. Each row's label
 * and its color come from push_type, the message title goes into the content view and the creation
 * time is formatted by DateUtil. getView only reads the flag and the map, so a change to either
 * shows once the list view rebinds its rows.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Message;
import com.cytano.youhuobusiness.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCenterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Message> list = new ArrayList<Message>();

    private final int MISSION = 0x01;
    private final int ACCOUNT = 0x02;
    private final int SYSTEM = 0x03;

    private Context context;
    /**
     * Maps message id to checked flag; there is one entry per id, so duplicate ids in the list
     * share a single flag.
     */
    private HashMap<Integer, Boolean> isSelected;
    private boolean isEdit = false;

    public MessageCenterAdapter(Context context, ArrayList<Message> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The map is filled here from the list; MessageCenterActivity adds the messages of later pages.
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
        setIsEdit(false);

    }

    //构造方法初始化之后，该map中按消息id存着每条消息的选中状态，默认都为未选中
    private void initDate() {
        for (int i = 0; i < list.size(); i++) {
            // Keyed by the id's int value, since the map takes Integer keys.
            getIsSelected().put(list.get(i).getId().intValue(), false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Message getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the position ids in the other adapters, this returns the message's own id.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Message data = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message_center, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemImageview = (ImageView) convertView.findViewById(R.id.item_img);
            viewHolder.stateImageview = (ImageView) convertView.findViewById(R.id.state_imagview);
            viewHolder.title_textview = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content_textview = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.datatime = (TextView) convertView.findViewById(R.id.tv_datatiem);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Edit mode removes the state icon from the layout with GONE, while a read message in
        // normal mode uses INVISIBLE, which keeps the icon's space so its row lines up with unread
        // ones.
        if (isEdit()) {
            //如果为编辑模式，那么设置checkbox为显示，状态图标为隐藏
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.stateImageview.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            if (data.getStatus() == 0) {
                //0代表未读
                viewHolder.stateImageview.setVisibility(View.VISIBLE);
                viewHolder.stateImageview.setImageResource(R.drawable.red_point);
            } else {
                viewHolder.stateImageview.setVisibility(View.INVISIBLE);
            }
        }

        int pushType = data.getPush_type();//1任务 2帐户 3系统
        String title = data.getTitle();
        // The "yy/MM/dd" pattern gives a two-digit year and zero-padded month and day.
        String datetime = DateUtil.timestampToString(data.getCtime(), "yy/MM/dd");
        switch (pushType) {
            case MISSION:
                viewHolder.itemImageview.setImageResource(R.drawable.task_item_img);
                // The task label takes the layout's color back, as a recycled row may carry
                // the account or system color.
                viewHolder.title_textview.setTextColor(Color.parseColor("#333333"));
                viewHolder.title_textview.setText("[任务消息]");
                break;
            case ACCOUNT:
                viewHolder.itemImageview.setImageResource(R.drawable.task_item_img);
                viewHolder.title_textview.setTextColor(Color.parseColor("#ed9300"));
                viewHolder.title_textview.setText("[账户消息]");
                break;
            case SYSTEM:
                viewHolder.itemImageview.setImageResource(R.drawable.task_item_img);
                viewHolder.title_textview.setTextColor(Color.parseColor("#030303"));
                viewHolder.title_textview.setText("[系统消息]");
                break;
        }
        // The label from the switch fills title_textview while the message's own title goes into
        // content_textview.
        viewHolder.content_textview.setText(title);
        viewHolder.datatime.setText(datetime);
        // Set on every bind, even while hidden, so switching into edit mode shows the stored
        // states; the Boolean from the map is unboxed, so the message's id must have an entry.
        viewHolder.checkBox.setChecked(getIsSelected().get(data.getId()));

        return convertView;
    }


    static class ViewHolder {
        private ImageView itemImageview;
        private ImageView stateImageview;
        private TextView title_textview;
        private TextView content_textview;
        private TextView datatime;
        private CheckBox checkBox;
    }
}

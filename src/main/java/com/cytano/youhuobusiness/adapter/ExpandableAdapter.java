/*
 * Feeds an ExpandableListView with Group headers and their Address children, where
 * childData.get(i) holds the children of groupData.get(i). Header and child rows are inflated once
 * and reused through holder objects kept in the view tags. Header views give positions 0 and 1
 * fixed captions, show the group's name and swap the arrow drawable by expansion state, while
 * child views show one address string. hideGroup only records a position inside the adapter.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Address;
import com.cytano.youhuobusiness.bean.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级列表适配器，继承自 BaseExpandableListAdapter。
 * <p/>
 * 第0组为工作地点，第1组为物料地点，子项为对应的地址。
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Replaced by the caller's lists in the constructor; childData needs an entry for every group
     * index, or getChildrenCount and getChild throw IndexOutOfBoundsException.
     */
    List<Group> groupData = new ArrayList<Group>();
    List<List<Address>> childData = new ArrayList<List<Address>>();

    //第几项要隐藏，默认为 -1
    private int mHideGroupPos = -1;


    public ExpandableAdapter(Context context, List<Group> groupItem, List<List<Address>> childItem) {
        this.context = context;
        this.groupData = groupItem;
        this.childData = childItem;
    }

    //获得指定组位置的，pos位置处列表项对象
    @Override
    public Address getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    //获得指定组位置处子项的 id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //获得子项的长度
    @Override
    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }

    //根据设置的组和子位置获得该位置的子视图内容
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_expandable_child, null);
            holder = new ChildViewHolder();
            holder.tv_dress = (TextView) convertView.findViewById(R.id.tv_address);
            //把这个 holder 绑定到该Item View 上
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Reads the same element that getChild returns for these positions.
        Address adress = childData.get(groupPosition).get(childPosition);
        String address = adress.getAddress();
        holder.tv_dress.setText(address);

        return convertView;
    }

    //获取第groupPosition个 group的视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_expandable_group, null);
            holder = new GroupViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            holder.iv_direction = (ImageView) convertView.findViewById(R.id.iv_direction);
            holder.tv_work_adress_item = (TextView) convertView.findViewById(R.id.tv_work_adress_item);
            //把这个 holder 绑定到该Item View 上
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        Group group = getGroup(groupPosition);
        // Only positions 0 and 1 get a caption here; a header at a later position has its caption
        // left untouched by this method.
        if (groupPosition == 0) {
            holder.tv_work_adress_item.setText("工作地点");
        } else if (groupPosition == 1) {
            holder.tv_work_adress_item.setText("物料地点");
        }
        //获取某一分类下的分组名
        holder.tv_title.setText(group.getGroupName());

        //根据展开状态显示向上或向下的箭头
        if (isExpanded) {
            //分组展开箭头向上
            holder.iv_direction.setBackgroundResource(R.drawable.drop_up_img);
        } else {
            // Both branches set the arrow, so a recycled header never keeps the arrow of the group
            // it showed before.
            holder.iv_direction.setBackgroundResource(R.drawable.drop_down_img);
        }
        return convertView;
    }

    //获得组的id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获得组对象
    @Override
    public Group getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    //获得组的个数
    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    //是否使用组和子项id 为终级，使用getChildId和getGroupId中定义的id。true表示要使用，默认为false
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list view deliver clicks on every address row.
        return true;
    }


    /**
     * 记录第几行的GroupHeader要隐藏
     *
     * @param groupPos 要隐藏的组位置
     */
    public void hideGroup(int groupPos) {
        mHideGroupPos = groupPos;
    }

    class GroupViewHolder {
        TextView tv_title;
        ImageView iv_direction;
        TextView tv_work_adress_item;
    }

    static class ChildViewHolder {
        TextView tv_dress;
    }
}

/*
 * Flattens a list of Category groups into one ListView sequence in which each group takes
 * getItemCount() consecutive positions, the first drawn as a header row and the rest as Active
 * task rows. getCount, getItem and getItemViewType each walk the groups in order with a running
 * start index to turn a flat position into a group and an offset inside it. getView picks the
 * header or task layout from that type and binds whatever getItem returns for the position. A
 * static map from flat position to flag, rebuilt by every constructor and exposed through
 * getIsVisibility, decides for each task row whether its tips icon is shown.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.custom.Category;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; ListView requires them to lie in
     * 0..getViewTypeCount()-1, so these two must stay 0 and 1.
     */
    private final static int TYPE_CATEGORY_ITEM = 0;
    private final static int TYPE_ITEM = 1;
    /**
     * Static, so every adapter instance and every caller of getIsVisibility share one map, and
     * each new CategoryAdapter replaces it. Keys are flat positions; getView unboxes the value for
     * each task row it draws, so an entry must exist for that position.
     */
    private static HashMap<Integer, Boolean> isVisibility;
    private Context mcontext;
    private LayoutInflater mInflater;

    /**
     * Holds the caller's list reference rather than a copy; a null list makes getCount return 0
     * and getItem return null.
     */
    private ArrayList<Category> mListData;

    public CategoryAdapter(Context context, ArrayList<Category> pData) {
        mcontext = context;
        // mListData must be set before initData runs, because initData sizes the map through
        // getCount, which walks this list.
        mListData = pData;
        mInflater = LayoutInflater.from(context);

        isVisibility = new HashMap<Integer, Boolean>();
        initData();
    }

    private void initData() {
        // Seeds false for positions 0..getCount()-1 as counted at construction, header positions
        // included; rows added to the groups afterwards get no entry.
        for (int i = 0; i < this.getCount(); i++) {
            getIsVisibility().put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsVisibility() {
        return isVisibility;
    }

    @Override
    public int getCount() {

        // Each group contributes getItemCount() positions, its header row among them, e.g. groups
        // of 3 and 4 give a count of 7.
        int count = 0;

        if (mListData != null) {
            for (Category category : mListData) {
                count += category.getItemCount();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        if (mListData == null) {
            return item;
        } else if (position < 0 || position > getCount()) {
            return item;
        }

        // Tracks the flat position of the current group's first row. With group sizes 3 and 4,
        // position 4 gives offset 4 in the first group (not below 3), the start moves to 3, and
        // the second group yields offset 1, so its getItem(1) is returned. A position beyond the
        // last group leaves item null.
        int categroyFirstIndex = 0;

        for (Category category : mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            if (categoryIndex < size) {
                item = category.getItem(categoryIndex);
                break;
            }

            categroyFirstIndex += size;
        }

        return item;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;

        if (mListData == null || position < 0 || position > getCount()) {
            return viewType;
        }

        // A position is a header only when it equals some group's start index: with sizes 3 and 4
        // the headers are positions 0 and 3, while position 4 gives offsets 4 and then 1 and stays
        // TYPE_ITEM.
        int categroyFirstIndex = 0;

        for (Category category : mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            if (categoryIndex == 0) {
                viewType = TYPE_CATEGORY_ITEM;
                break;
            }

            categroyFirstIndex += size;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView only passes back a convertView inflated for the same view type, which is what
        // lets the task branch of getView cast getTag() to ViewHolder without checking.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_category_header, null);
                }
                TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                LinearLayout category_layout = (LinearLayout) convertView.findViewById(R.id.category_layout);
                // The header item must be a non-null String holding a total. "0" or an empty
                // string hides the whole header layout; any other value is shown in tv_total. Both
                // branches set visibility, so a recycled header never keeps a previous state.
                String total = (String) getItem(position);
                if (!total.equals("0") && !total.equals("")) {
                    category_layout.setVisibility(View.VISIBLE);
                    tv_total.setText(total);
                } else {
                    category_layout.setVisibility(View.GONE);
                }


                break;
            case TYPE_ITEM:
                ViewHolder viewHolder;
                if (convertView == null) {
                    //每次刷新ListView的时候都会调用getView方法，复用缓存的convertView,减少inflate的次数
                    convertView = mInflater.inflate(R.layout.item_all_task, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_item_tilte = (TextView) convertView.findViewById(R.id.tv_item_tilte);
                    viewHolder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
                    viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    viewHolder.person_num = (TextView) convertView.findViewById(R.id.person_num);
                    viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
                    viewHolder.iv_tips_state = (ImageView) convertView.findViewById(R.id.iv_tips_state);
                    viewHolder.item_img = (RoundAngleImageview) convertView.findViewById(R.id.item_img);
                    viewHolder.state_imagview = (ImageView) convertView.findViewById(R.id.state_imagview);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();  //减少了findViewById的次数
                }

                Log.e("CategoryAdapter", "position====" + position);
                // Reads the shared static map by flat position. The icon is set VISIBLE or GONE
                // explicitly in both branches so a recycled row does not carry over the last row's
                // state.
                if (CategoryAdapter.getIsVisibility().get(position)) {
                    viewHolder.iv_tips_state.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_tips_state.setVisibility(View.GONE);
                }
                Active active = (Active) getItem(position);
                String title = active.getTitle();
                String keyword = active.getKeyword();
                String cover = active.getCover();
                // DateUtil turns each work timestamp into a string, then the StringUtil helpers
                // reshape the keyword and the start and end times for the labels below.
                keyword = StringUtil.getKeyword(keyword);
                String workStart = DateUtil.timestampToString(active.getWork_time());
                workStart = StringUtil.getWorkStartTime(workStart);
                String workEnd = DateUtil.timestampToString(active.getWork_over());
                workEnd = StringUtil.getWorkOverTime(workEnd);
                String price = String.valueOf(active.getWage());
                String person_num = String.valueOf(active.getQuota());
                int stateType = active.getStatus();
                // Status values other than these five clear the image the recycled row showed
                // last.
                switch (stateType) {
                    case CurrentActiveActivity.RECRUITING:
                        viewHolder.state_imagview
                                .setImageResource(R.drawable.zhaomu_img);
                        break;
                    case CurrentActiveActivity.RECEIVE:
                        viewHolder.state_imagview
                                .setImageResource(R.drawable.lingwuliao_img);
                        break;
                    case CurrentActiveActivity.WORKING:
                        viewHolder.state_imagview
                                .setImageResource(R.drawable.doing_img);
                        break;
                    case CurrentActiveActivity.EVALUATE:
                        viewHolder.state_imagview
                                .setImageResource(R.drawable.daipinjia_img);
                        break;
                    case CurrentActiveActivity.FINISH:
                        viewHolder.state_imagview
                                .setImageResource(R.drawable.finshed_img);
                        break;
                    default:
                        viewHolder.state_imagview.setImageResource(0);
                        break;
                }

                // 任务封面
                if (cover != null && !cover.equals("")) {
                    // With a cover, the keyword label is cleared and the image is loaded from a
                    // URL built from the cover path with a fixed prefix and an "!avatar" suffix.
                    // Without one, the default drawable and the keyword text fill the same two
                    // views, so a recycled row never keeps content from the other case.
                    viewHolder.tv_keyword.setText("");
                    ImageLoader.getInstance()
                            .displayImage(
                                    "http://files.example" + cover + "!avatar",
                                    viewHolder.item_img);
                } else {
                    viewHolder.item_img.setImageResource(R.drawable.task_item_img);
                    viewHolder.tv_keyword.setText(keyword);
                }
                viewHolder.tv_item_tilte.setText(title);

                // The work-time line joins start and end with a dash; the price is prefixed with
                // the yuan sign.
                viewHolder.tv_work_time.setText("工作时间：" + workStart + " —" + workEnd);
                viewHolder.tv_price.setText("¥" + price);
                viewHolder.person_num.setText("/人");
                break;
        }
        return convertView;
    }

    /**
     * 分组item不可点击，只有正常item可以点击。
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView consult isEnabled for each position instead of treating
        // every row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled exactly where getItemViewType reports a group start.
        if (getItemViewType(position) == TYPE_CATEGORY_ITEM) {
            return false;
        }

        return true;
    }

    /**
     * Child views of a task row, found once at inflation and kept in the row's tag; header rows do
     * not use it.
     */
    static class ViewHolder {
        TextView tv_item_tilte;
        TextView tv_work_time;
        TextView tv_price;
        TextView person_num;
        TextView tv_keyword;
        ImageView state_imagview;
        RoundAngleImageview item_img;
        ImageView iv_tips_state;
    }
}

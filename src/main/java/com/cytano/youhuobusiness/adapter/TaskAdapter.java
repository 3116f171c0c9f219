/*
 * Binds a list of Active records to rows of item_all_task, reusing inflated rows through a
 * ViewHolder stored as each row's tag. getView formats each record's times, wage, sign-up counts
 * and view count into text, and picks a state image from the record's status. It then shows either
 * a placeholder image with a coloured keyword or a cover image loaded by ImageLoader. A
 * position-keyed map, filled by the constructor and open to callers through getIsVisibility,
 * decides whether each row's tip icon shows.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class TaskAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Active> mListData;
	private Context mcontext;
	/**
	 * Position to tip-icon flag. Keys are list positions, not record ids, so after the list is
	 * reordered or shrunk an entry stays with the position, not the record.
	 */
	private HashMap<Integer, Boolean> isVisibility;
	public TaskAdapter(Context context,List<Active> mListData){
		mcontext = context;
		this.mListData = mListData;
		isVisibility = new HashMap<Integer, Boolean>(); 
		mInflater = LayoutInflater.from(mcontext);
		// initData runs last because it calls getCount, which needs mListData to be set already.
		initData();
	}
	/**
	 * Puts false for every position 0..getCount()-1. Rows added to the list later get no entry,
	 * and getView shows no tip for them.
	 */
	private void initData(){
		for(int i=0;i<getCount();i++){
			getIsVisibility().put(i, false);
		}
	}
	public HashMap<Integer, Boolean> getIsVisibility() {
		// Returns the live map, not a copy: a caller that puts true for a position and then
		// refreshes the list makes that row's tip icon appear.
		return isVisibility;
	}
	
	/**
	 * 描述:返回item的数目
	 * @return
	 */
	@Override
	public int getCount() {
		return mListData.size();
	}
	/**
	 * 描述 ：根据制定的位置返回对应的item项
	 * @param position
	 * @return
	 */
	@Override
	public Active getItem(int position) {
		return mListData.get(position);
	}
	
	/**
	 * 描述 ：返回指定位置的item的ID
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only matches the same record while the list is
		// not reordered.
		return position;
	}
	/**
	 * 描述 ： 根据指定的位置，返回一个View来显示数据集中的数据
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// With a null parent, layout_ attributes on the layout's root are ignored and the list
			// supplies default row parameters.
			convertView = mInflater.inflate(R.layout.item_all_task, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_item_tilte = (TextView)convertView.findViewById(R.id.tv_item_tilte);
			viewHolder.tv_work_time = (TextView)convertView.findViewById(R.id.tv_work_time);//工作时间
			viewHolder.tv_release_time = (TextView)convertView.findViewById(R.id.tv_release_time);//发布时间
			viewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tv_sign_num = (TextView)convertView.findViewById(R.id.tv_sign_num);//已报数
			viewHolder.tv_sign_maxnum = (TextView)convertView.findViewById(R.id.tv_sign_maxnum);//最大人数
			viewHolder.person_num = (TextView)convertView.findViewById(R.id.person_num);//人数
			viewHolder.tv_read_num = (TextView)convertView.findViewById(R.id.tv_read_num);//浏览
			viewHolder.tv_keyword = (TextView)convertView.findViewById(R.id.tv_keyword);
			viewHolder.iv_tips_state = (ImageView)convertView.findViewById(R.id.iv_tips_state);
			viewHolder.item_img = (RoundAngleImageview)convertView.findViewById(R.id.item_img);
			viewHolder.state_imagview = (ImageView)convertView.findViewById(R.id.state_imagview);
			convertView.setTag(viewHolder);
		}else{
			// A recycled row keeps its old views and values, so every field below is set on each
			// bind or it would show the previous item's data.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Comparing with Boolean.TRUE.equals instead of unboxing the map value keeps a missing key
		// from throwing.
		if(Boolean.TRUE.equals(getIsVisibility().get(position))){
			viewHolder.iv_tips_state.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_tips_state.setVisibility(View.GONE);
		}
		
		Active active = getItem(position);
		String cover = active.getCover();
		String title = active.getTitle();
		String keyword = active.getKeyword();//关键字
		// The raw keyword goes through StringUtil.getKeyword before display; it is only shown when
		// the record has no cover.
		keyword = StringUtil.getKeyword(keyword);
		String releaseTime = DateUtil.timestampToString(active.getAdd_time(), "yyyy-MM-dd HH:mm");//发布时间
		String workStart = DateUtil.timestampToString(active.getWork_time(), "yyyy-MM-dd HH:mm");//时间
		// The end time keeps only hour and minute, so the work-time line reads as the full start,
		// a dash, then the end clock time, e.g. an end at 17:30 gives "...-17:30".
		String workEnd = DateUtil.timestampToString(active.getWork_over(), "HH:mm");//时间
		String price = String.valueOf(active.getWage());//薪水
		String sign = String.valueOf(active.getSign());//已报名人数
		String maxSign = String.valueOf(active.getQuota());//最多招聘人数
		int stateType=active.getStatus();/*活动当前状态*/
		// Only statuses 4, 6, 7, 8 and 11 set a state image. Any other status clears the image the
		// recycled row last showed.
		switch (stateType) {
			case CurrentActiveActivity.RECRUITING:
				viewHolder.state_imagview.setImageResource(R.drawable.zhaomu_img);
				break;
			case CurrentActiveActivity.EVALUATE:
				viewHolder.state_imagview.setImageResource(R.drawable.daipinjia_img);
				break;
			case CurrentActiveActivity.RECEIVE:
				viewHolder.state_imagview.setImageResource(R.drawable.lingwuliao_img);
				break;
			case CurrentActiveActivity.WORKING:
				viewHolder.state_imagview.setImageResource(R.drawable.doing_img);
				break;
			case CurrentActiveActivity.FINISH:
				viewHolder.state_imagview.setImageResource(R.drawable.finshed_img);
				break;
			default:
				viewHolder.state_imagview.setImageResource(0);
				break;
		}
		
		viewHolder.tv_item_tilte.setText(title);
		viewHolder.tv_release_time.setText("发布时间："+releaseTime);
		viewHolder.tv_work_time.setText("工作时间："+workStart+"-"+workEnd);
		viewHolder.tv_price.setText("¥"+price);
		// Sign-up count and quota go in two views that read together, e.g. sign 3 and quota 10
		// show "3" and "/10人报名".
		viewHolder.tv_sign_num.setText(sign);
		viewHolder.tv_sign_maxnum.setText("/"+maxSign+"人报名");
		viewHolder.tv_read_num.setText(active.getViews()+"浏览");
		viewHolder.person_num.setText("/人");
		// A null or empty cover takes the placeholder path. Both branches set the same placeholder
		// image, so only the keyword colour depends on whether the status is RECRUITING.
		if(cover==null||cover.equals("")){
			if(stateType == CurrentActiveActivity.RECRUITING){
				viewHolder.item_img.setImageResource(R.drawable.task_item_img);
				viewHolder.tv_keyword.setTextColor(mcontext.getResources().getColor(R.color.releas_task_bg));
			}else{
				viewHolder.item_img.setImageResource(R.drawable.task_item_img);
				viewHolder.tv_keyword.setTextColor(mcontext.getResources().getColor(R.color.white));
			}
			viewHolder.tv_keyword.setText(keyword);
		}else{
			// The keyword is cleared on this path, so a recycled row does not show a previous
			// item's keyword.
			viewHolder.tv_keyword.setText("");
			// The cover path sits between a fixed host prefix and a "!avatar" suffix to form the
			// URL passed to ImageLoader.
			ImageLoader.getInstance().displayImage("http://files.example"+cover+"!avatar", viewHolder.item_img);
		}
		
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row, so findViewById runs once per row
	 * instead of on every bind.
	 */
	static class ViewHolder{
		TextView tv_item_tilte;
		TextView tv_work_time;
		TextView tv_release_time;
		TextView tv_price;
		TextView tv_sign_num;
		TextView tv_sign_maxnum;
		TextView person_num;
		TextView tv_read_num;
	    TextView tv_keyword;
	    RoundAngleImageview item_img;
	    ImageView iv_tips_state;
	    ImageView state_imagview;
	}
	
}

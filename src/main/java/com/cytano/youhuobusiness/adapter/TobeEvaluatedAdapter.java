/*
 * Binds Employee records to evaluation rows where each worker can be rewarded or complained about,
 * and reports those choices to the screen through a Handler. getView sets the level image and maps
 * the worker's status, turning statuses 3 and 4 into an absent state while the activity is in
 * EVALUATE or FINISH. It then restores checkbox states from three static maps. Click listeners
 * flip those maps, post ADD_UID, REMOVE_UID or CMPLAIN_USER messages, and call
 * notifyDataSetChanged so getView redraws from the new state. The maps are static and recreated in
 * the constructor, so the static getters reflect the most recently built adapter.
 */
package com.cytano.youhuobusiness.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.custom.CircleImageView;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.EvaluateActivity;
import com.cytano.youhuobusiness.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相关待评价界面Adapter
 */
public class TobeEvaluatedAdapter extends BaseAdapter{
	/**
	 * Reward flag per position. true is the starting, inactive state (box checked, label 奖励,
	 * credit label hidden); false means a reward is chosen.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	/**
	 * Complaint flag per position, with the same sense: true is inactive, false means the
	 * complaint form is open.
	 */
	private static HashMap<Integer, Boolean> isSelected_complain;
	/**
	 * Keyed by uid rather than position. true marks a worker already complained about, whose row
	 * then shows only the result text.
	 */
	private static HashMap<Integer, Boolean> isShow;
	private ArrayList<Employee> list = new ArrayList<Employee>();
	private Activity context;
	private LayoutInflater mInflater;
	private Handler handler;
	private String content = "";
	private int num = 0;
	private ArrayList<Integer> uid = new ArrayList<Integer>();
	/**
	 * Status of the activity being evaluated. It is compared with EVALUATE and FINISH to decide
	 * which worker statuses count as absent.
	 */
	private int currentActiveStatus=0;

	public TobeEvaluatedAdapter(Activity context, ArrayList<Employee> list, Handler handler, int status) {
		this.list = list;
		this.handler = handler;
		this.context = context;
		this.currentActiveStatus = status;
		this.mInflater = LayoutInflater.from(context);
		// Assigning the static maps here discards the state an earlier instance held, and that
		// instance's getView then reads the new maps.
		isSelected = new HashMap<Integer, Boolean>();
		isSelected_complain = new HashMap<Integer, Boolean>();
		isShow = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * Every position starts with both flags true, meaning neither reward nor complaint is chosen.
	 * Duplicate uids share one isShow entry. getView unboxes these values directly, so each
	 * position it binds needs an entry here.
	 */
	private void initDate(){
		for(int i=0; i<list.size();i++) {
			getIsSelected().put(i,true);
			getIsSelected_complain().put(i, true);
			isShow.put(list.get(i).getUid(), false);
		}
	}
	
	public static HashMap<Integer, Boolean> getIsShow() {
		return isShow;
	}

	public static HashMap<Integer, Boolean> getIsSelected_complain() {
		return isSelected_complain;
	}

	public static HashMap<Integer,Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * 描述:返回item的数目
	 * @return
	 */
	@Override
	public int getCount() {
		return list.size();
	}
	/**
	 * 描述 ：根据制定的位置返回对应的item项
	 * @param position
	 * @return
	 */
	@Override
	public Employee getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * 描述 ：返回指定位置的item的ID
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_evaluate_activtiy,parent,false);
			viewHolder = new ViewHolder();
			viewHolder.civ_userphoto = (CircleImageView)convertView.findViewById(R.id.civ_userphoto);
			viewHolder.iv_level = (ImageView)convertView.findViewById(R.id.iv_level);
			viewHolder.tv_userName=(TextView)convertView.findViewById(R.id.tv_userName);
			viewHolder.tv_credit=(TextView)convertView.findViewById(R.id.tv_credit);
			viewHolder.tv_add_credit=(TextView)convertView.findViewById(R.id.tv_add_credit);
			viewHolder.iv_state = (ImageView)convertView.findViewById(R.id.iv_state);
			viewHolder.cb_reward = (CheckBox)convertView.findViewById(R.id.cb_reward);
			viewHolder.cb_complaint = (CheckBox)convertView.findViewById(R.id.cb_complaint);
			viewHolder.ll_complain = (LinearLayout)convertView.findViewById(R.id.ll_complain);
			viewHolder.et_input_comment = (EditText)convertView.findViewById(R.id.et_input_comment);
			viewHolder.tv_submit_complain=(TextView) convertView.findViewById(R.id.tv_submit_complain);
			viewHolder.tv_complaint_result=(TextView) convertView.findViewById(R.id.tv_complaint_result);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Employee data=getItem(position);
		//头像地址拼接
		String imguri=data.getAvatar();
		// A null or empty avatar is passed on unchanged; only a non-empty path gets the host
		// prefix and the "!avatar" suffix.
		if(imguri!=null&&!imguri.equals("")) {
			imguri="http://files.example"+imguri+"!avatar";
		}
		String userName=data.getUname();//用户姓名
		int credit=data.getCredit();//用户信誉
		int level=data.getLevel();//信誉等级
		// Levels 1 to 6 have icons; any other level clears the image a recycled row may still
		// show.
		switch(level){
			case(1):
				viewHolder.iv_level.setImageResource(R.drawable.level_1);
				break;
			case(2):
				viewHolder.iv_level.setImageResource(R.drawable.level_2);
				break;
			case(3):
				viewHolder.iv_level.setImageResource(R.drawable.level_3);
				break;
			case(4):
				viewHolder.iv_level.setImageResource(R.drawable.level_4);
				break;
			case(5):
				viewHolder.iv_level.setImageResource(R.drawable.level_5);
				break;
			case(6):
				viewHolder.iv_level.setImageResource(R.drawable.level_6);
				break;
			default:
				viewHolder.iv_level.setImageResource(0);
				break;
		}
		// Local copy of the worker status, remapped below for display only; the Employee itself is
		// not changed.
		int stateType=data.getStatus();/*用户当前工作状态*/
		/*如果当前为已结束，也没有缺席*/
		if(currentActiveStatus ==CurrentActiveActivity.EVALUATE||
				currentActiveStatus==CurrentActiveActivity.FINISH) {
			// Example: with the activity in FINISH, a worker with status 4 becomes -1 and is drawn
			// as absent, while status 11 is kept and falls to the default branch.
			if(stateType ==4 || stateType==3) {
				stateType=-1;
			}else {
				stateType=data.getStatus();
			}
		} 
		
		// Status 14 only ever adds true. Nothing in this adapter puts false back for that uid,
		// except initDate of a new instance.
		if(stateType == 14) {
			//如果是已投诉，gone投诉和奖励，不能再操作
			isShow.put(data.getUid(), true);
		}
		
		// -1 shows the absent icon and hides the checkboxes; every other status hides the icon and
		// shows them again, because rows are recycled.
		switch (stateType) {
		case -1:/*缺席*/
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.absent);
			/*缺席不能评选*/
			viewHolder.cb_complaint.setVisibility(View.GONE);
			viewHolder.cb_reward.setVisibility(View.GONE);
			// The absent label is always visible: the stateType == -1 check below overrides the
			// reward-based INVISIBLE set before it.
			viewHolder.tv_add_credit.setText("—3");
			viewHolder.tv_add_credit.setTextColor(context.getResources().getColor(R.color.account_green));
			viewHolder.tv_add_credit.setVisibility(View.VISIBLE);
			break;
		case 11:
		default:
			viewHolder.tv_add_credit.setText("+1");
			viewHolder.tv_add_credit.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.iv_state.setVisibility(View.GONE);
			viewHolder.iv_state.setImageResource(0);
			viewHolder.cb_complaint.setVisibility(View.VISIBLE);
			viewHolder.cb_reward.setVisibility(View.VISIBLE);
			break;
		}
		
		ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);
		viewHolder.tv_userName.setText(userName);
		viewHolder.tv_credit.setText(String.valueOf(credit));
		
		// Checked state comes from the maps, not the view, so a recycled row shows its own
		// position's choice.
		viewHolder.cb_reward.setChecked(getIsSelected().get(position));
		viewHolder.cb_complaint.setChecked(getIsSelected_complain().get(position));
		
		// 点击投诉，显示投诉内容
		if(viewHolder.cb_complaint.isChecked()) {
			// A checked complaint box is the inactive state, so the form stays hidden; unchecked
			// means the complaint is active.
			viewHolder.ll_complain.setVisibility(View.GONE);
			viewHolder.cb_complaint.setText("投诉");
		}else {
			viewHolder.ll_complain.setVisibility(View.VISIBLE);
			viewHolder.cb_complaint.setText("取消");
		}
		
		//点击奖励，显示信誉+1
		if(viewHolder.cb_reward.isChecked()) {
			// A checked reward box is the inactive state, so the +1 label is hidden but keeps its
			// space; unchecked shows it.
			viewHolder.tv_add_credit.setVisibility(View.INVISIBLE);
			viewHolder.cb_reward.setText("奖励");
		}else {
			viewHolder.tv_add_credit.setVisibility(View.VISIBLE);
			viewHolder.cb_reward.setText("取消");
		}
		if(stateType == -1) {
			viewHolder.tv_add_credit.setVisibility(View.VISIBLE);
		}
		
		// Listeners are set again on every bind, so they capture this call's position and data,
		// not those of the row's earlier use.
		viewHolder.cb_reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking reward sends ADD_UID with the uid and also re-checks complaint, so
				// reward and complaint are never both active. Re-checking reward sends REMOVE_UID.
				if(isSelected.get(position)) {
					isSelected.put(position, false);
					Message message=new Message();
					message.what=EvaluateActivity.ADD_UID;
					message.arg1 = data.getUid();
					handler.sendMessage(message);
					isSelected_complain.put(position, true);
				}else {
					isSelected.put(position, true);
					Message message=new Message();
					message.what=EvaluateActivity.REMOVE_UID;
					message.arg1 = data.getUid();
					handler.sendMessage(message);
				}
				// notifyDataSetChanged makes getView rebind the visible rows, which applies the
				// flipped flags to both checkboxes and the labels.
				notifyDataSetChanged();
			}
		});
		
		viewHolder.cb_complaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking complaint opens the complaint form. If reward was active, it is
				// cancelled first and REMOVE_UID is sent, keeping the two choices mutually exclusive.
				if(isSelected_complain.get(position)) {
					isSelected_complain.put(position, false);
					if(!isSelected.get(position)) {
						isSelected.put(position, true);
						Message message=new Message();
						message.what=EvaluateActivity.REMOVE_UID;
						message.arg1 = data.getUid();
						handler.sendMessage(message);
					}
				}else {
					isSelected_complain.put(position, true);
				}
				notifyDataSetChanged();
			}
		});
		
		// A row recycled from another position starts with an empty complaint box.
		if(!Integer.valueOf(position).equals(viewHolder.et_input_comment.getTag())) {
			viewHolder.et_input_comment.setText("");
			viewHolder.et_input_comment.setTag(position);
		}
		content = viewHolder.et_input_comment.getText().toString().trim();
		
		viewHolder.et_input_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the list from intercepting this gesture while the user works in the box.
				// Returning false lets the EditText still handle the touch as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// The watcher of the previous bind is removed first, so a recycled EditText keeps one.
		viewHolder.et_input_comment.removeTextChangedListener(viewHolder.watcher);
		viewHolder.et_input_comment.addTextChangedListener(viewHolder.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Stores the raw text; unlike the reads in getView and in the submit handler, it
				// is not trimmed.
				content = s.toString();
			}
		});
		
		// Reset on every bind so a recycled row does not keep the result text of a worker already
		// complained about.
		viewHolder.tv_complaint_result.setVisibility(View.GONE);
		// 已投诉，复选框隐藏，显示已投诉
		if(isShow.get(data.getUid())) {
			viewHolder.cb_reward.setVisibility(View.GONE);
			viewHolder.cb_complaint.setVisibility(View.GONE);
			viewHolder.ll_complain.setVisibility(View.GONE);
			viewHolder.tv_add_credit.setVisibility(View.INVISIBLE);
			viewHolder.tv_complaint_result.setVisibility(View.VISIBLE);
		}
		
		// 投诉功能
		viewHolder.tv_submit_complain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the complaint as CMPLAIN_USER with gid, uid and content in a Bundle. content is
				// read from this row's box first, because the shared field may hold another row's.
				content = viewHolder.et_input_comment.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected with a toast, so no message
				// is sent.
				if(TextUtils.isEmpty(content)) {
					UIUtils.showToast(context, "投诉内容不能为空",Toast.LENGTH_SHORT);
					return;
				}else {
					Message message=new Message();
					message.what=EvaluateActivity.CMPLAIN_USER;
					Bundle bundle=new Bundle();
					bundle.putInt("gid", data.getGid());
					bundle.putInt("uid", data.getUid());
					bundle.putString("content", content);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
		return convertView;
	}

	/**
	 * Child views of one row, plus the TextWatcher currently attached to its comment box, kept so
	 * that the next bind can remove it.
	 */
	static class ViewHolder {
		public CircleImageView civ_userphoto;//用户照片
		public ImageView iv_level;//用户等级（所占像素比）
		public TextView tv_userName;//用户姓名
		public TextView tv_credit;//用户信誉
		public ImageView iv_state;/*状态图标，缺席、未到、取消*/
		//选中奖励，+1，选中投诉，投诉框显示
		public CheckBox cb_reward;
		public LinearLayout ll_complain;
		public EditText et_input_comment;
		public CheckBox cb_complaint;
		public TextView tv_add_credit;
		public TextView tv_submit_complain;
		public TextView tv_complaint_result;
		public TextWatcher watcher;
	}


}

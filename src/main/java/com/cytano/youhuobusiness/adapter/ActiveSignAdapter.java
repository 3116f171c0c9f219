/*
 * Lists Sign applicants with avatar, level badge, name and credit, plus either a state icon or a
 * select checkbox, depending on the activity status given to the constructor. isSelected maps each
 * uid to its checked state and is seeded from the sign status. chooseUids collects the uids picked
 * by checkbox clicks, up to quota. Every click hands chooseUids to the hosting context, cast to
 * ActiveDetailActivity, and redraws the list. Tapping the avatar opens PersonalDataActivity with
 * the gid, the uid and the isShowContact flag.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.PersonalDataActivity;
import com.cytano.youhuobusiness.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveSignAdapter extends BaseAdapter {

	private List<Sign> list = new ArrayList<Sign>();
	private Context context;
	private LayoutInflater mInflater;
	private int currentActiveStatus = 0;
	private boolean isShowContact = false;
	private int num = 0;

	private HashMap<Integer, Boolean> isSelected;

	/**
	 * Returns the live map, not a copy, so callers see and change the adapter's state.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Status 3 starts checked and every other status unchecked, so getView and the click always
	 * find an entry.
	 */
	private void initDate() {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStatus() == 1) {

				getIsSelected().put(list.get(i).getUid(), false);
			}
			else if (list.get(i).getStatus() == 3) {

				getIsSelected().put(list.get(i).getUid(), true);
			}
			else {
				getIsSelected().put(list.get(i).getUid(), false);
			}
		}

	}

	/**
	 * Starts empty and grows only through checkbox clicks, even when isSelected already holds true
	 * entries.
	 */
	private ArrayList<Integer> chooseUids;

	private int quota;

	/**
	 * Returns the same list object that clicks change and that is passed to setSelectSignMeb.
	 */
	public ArrayList<Integer> getChooseUids() {
		return chooseUids;
	}

	public ActiveSignAdapter(Context context, List<Sign> list, int status, int quota) {
		this.list = list;
		this.context = context;
		this.currentActiveStatus = status;
		this.quota = quota;
		
		// Contact details are hidden only while recruiting. getView later overwrites this flag on
		// each call.
		if(currentActiveStatus == CurrentActiveActivity.RECRUITING){
			isShowContact = false;
		}
		else{
			isShowContact = true;
		}
		
		mInflater = LayoutInflater.from(context);

		isSelected = new HashMap<Integer, Boolean>();
		chooseUids = new ArrayList<Integer>();
		initDate();

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Sign getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_fragment_sign, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.civ_userphoto = (ImageView) convertView.findViewById(R.id.civ_userphoto);
			viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
			viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Sign data = getItem(position);
		String imguri = data.getAvatar();
		// A null or empty avatar is passed on unchanged, and the loader's default options from
		// UserHolder then show the avatar drawable.
		if (imguri != null && !imguri.equals("")) {
			imguri = "http://files.example" + imguri + "!avatar";
		}

		String userName = data.getUname();
		int credit = data.getCredit();
		int level = data.getLevel();
		// Levels 1 to 6 get a badge, and any other value clears the image with resource 0.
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

		ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);

		viewHolder.tv_userName.setText(userName);
		viewHolder.tv_credit.setText(String.valueOf(credit));

		// In receive mode the checkbox is hidden. Otherwise it shows the uid's isSelected entry,
		// which initDate guarantees exists, with a label that depends on whether it is checked.
		if (currentActiveStatus==CurrentActiveActivity.RECEIVE) {
			isShowContact = true;
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setVisibility(View.GONE);
			
		}else {
			isShowContact = false;
		viewHolder.checkBox.setChecked(getIsSelected().get(data.getUid()));
		if (viewHolder.checkBox.isChecked()) {
			viewHolder.checkBox.setText("取消");
		} else {
			viewHolder.checkBox.setText("选Ta");
		}
		viewHolder.iv_state.setVisibility(View.INVISIBLE);
		viewHolder.checkBox.setVisibility(View.VISIBLE);
		}

		// Runs after the branch above, so it overrides the icon's visibility in both modes. Status
		// 4 or more shows the received icon, status 3 the not-received icon, and anything lower
		// hides it.
		int stateType = data.getStatus();
		if (stateType >= 4) {
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.receive);

		}
		else if(stateType >=3){
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.no_receive);
		}
		else {
			viewHolder.iv_state.setVisibility(View.INVISIBLE);
		}

		// The listener is set again on each bind, so it always acts on this row's data.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				if (isSelected.get(data.getUid())) {
					
					isSelected.put(data.getUid(), false);
					chooseUids.remove(data.getUid());
				} 
				
				else {

					// For example, with quota 3 and three uids already chosen, a fourth click only
					// shows the full toast and changes nothing.
					if (chooseUids.size() < quota) {
						isSelected.put(data.getUid(), true);
						chooseUids.add(data.getUid());

					}
					else {

						UIUtils.showToast(context, "人员已选满", Toast.LENGTH_SHORT);
					}
				}
				((ActiveDetailActivity) context).setSelectSignMeb(chooseUids);
				// Redrawing refreshes every checkbox and its label from isSelected.
				notifyDataSetChanged();
			}
		});
		
		// The click reads isShowContact when tapped, so it carries whatever the most recent
		// getView call set.
		viewHolder.civ_userphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context,PersonalDataActivity.class);
				intent.putExtra("gid", data.getGid());
				intent.putExtra("uid", data.getUid());
				intent.putExtra("isShowContact", isShowContact);
				context.startActivity(intent);
			}
		});


		return convertView;
	}

	static class ViewHolder {
		public ImageView civ_userphoto, iv_level, iv_state;
		public TextView tv_userName, tv_credit;
		public CheckBox checkBox;
	}
}

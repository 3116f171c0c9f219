/*
 * Shows one task from its arguments under key "active": its content, its work time span, and an
 * expandable list with work places as group 0 and material places as group 1. onActivityCreated
 * reads the task and then runs initView, initListener and loadData. The views are looked up
 * through the host activity, after this fragment's view has been created. A tap on a child sends
 * that place and a label chosen by group index to LookOverLocationActivity.
 */
package com.cytano.youhuobusiness.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.adapter.ExpandableAdapter;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Address;
import com.cytano.youhuobusiness.bean.Group;
import com.cytano.youhuobusiness.ui.LookOverLocationActivity;
import com.cytano.youhuobusiness.ui.base.BaseFragment;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情：任务内容、工作时间，以及工作地点(第0组)和物料地点(第1组)；点地点查看其位置。
 */
public class ActiveDetailFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

	private TextView tv_active_content;
	private TextView tv_work_time;
	private ExpandableListView elv_address;
	private ExpandableAdapter adapter;
	private Active active;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_active_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be set and hold an Active under "active", or this cast or lookup fails
		// before anything is shown.
		active = (Active) getArguments().getSerializable("active");
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		// Found through getActivity(), so the ids must be unique in the activity's whole view
		// tree, not only in this fragment's layout.
		tv_active_content = (TextView) getActivity().findViewById(R.id.tv_active_content);
		tv_work_time = (TextView) getActivity().findViewById(R.id.tv_work_time);
		elv_address = (ExpandableListView) getActivity().findViewById(R.id.elv_address);
	}

	@Override
	public void initListener() {
		elv_address.setOnChildClickListener(this);
	}

	@Override
	public void loadData() {
		tv_active_content.setText(active.getContent());
		// Each second-based time becomes yyyy-MM-dd HH:mm text, passes through its StringUtil
		// helper, and the two results are joined with " -".
		String workStart = StringUtil.getWorkStartTime(DateUtil.timestampToString(active.getWork_time()));
		String workEnd = StringUtil.getWorkOverTime(DateUtil.timestampToString(active.getWork_over()));
		tv_work_time.setText(workStart + " -" + workEnd);

		// groups and childs are parallel lists: index 0 holds the work places and index 1 the
		// material places, the same order onChildClick uses to pick the label.
		List<Group> groups = new ArrayList<Group>();
		List<List<Address>> childs = new ArrayList<List<Address>>();
		groups.add(newGroup(active.getAddress()));
		childs.add(active.getAddress());
		groups.add(newGroup(active.getMaterial()));
		childs.add(active.getMaterial());
		adapter = new ExpandableAdapter(getActivity(), groups, childs);
		elv_address.setAdapter(adapter);
	}

	/**
	 * 分组名为地点个数，如"共2处"
	 */
	private Group newGroup(List<Address> addresses) {
		Group group = new Group();
		// An empty list gives 共0处, and a list of two gives 共2处.
		group.setGroupName("共" + addresses.size() + "处");
		return group;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(getActivity(), LookOverLocationActivity.class);
		// getChild takes the same group and child indices as the lists built in loadData, so the
		// tapped place is sent under "address".
		intent.putExtra("address", adapter.getChild(groupPosition, childPosition));
		// Any group other than 0 gets the material label, which, with two groups, means only group
		// 1.
		intent.putExtra("type", groupPosition == 0 ? "工作地点" : "物料地点");
		startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}

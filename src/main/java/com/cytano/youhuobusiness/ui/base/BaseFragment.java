package com.cytano.youhuobusiness.ui.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.LoginActivity;

/**
 * Fragment counterpart of BaseActivity: the same init steps and the same logout on an expired
 * session.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 初始化组件
	 */
	public abstract void initView();

	/**
	 * 初始化监听器
	 */
	public abstract void initListener();

	/**
	 * 加载初始信息
	 */
	public abstract void loadData();

	/**
	 * 登录信息失效：退出登录，停止推送，回到登录页并关闭当前页面
	 */
	protected void error() {
		// Only call while attached, since each step here uses getActivity().
		UserHolder.getInstance().loginOut();
		JPushInterface.stopPush(getActivity());
		// Application context so the toast outlives the finished activity.
		Toast.makeText(getActivity().getApplicationContext(), "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP brings back a LoginActivity already in the task and closes the pages above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}
}

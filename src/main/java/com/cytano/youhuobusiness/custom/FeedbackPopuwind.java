/*
 * Shows a full-screen, centred notice whose title and tip texts depend on the state given at
 * construction: recruitment done, materials done, task done, or recharge. Each call to
 * showNotificationPopWindow inflates a fresh layout and builds a new popup. The popup closes on
 * the close icon or a tap outside, and the phone text opens the dialer.
 */
package com.cytano.youhuobusiness.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;

public class FeedbackPopuwind {
	
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * Picks the texts in showNotificationPopWindow; a value outside 0 to 3 leaves the layout's own
	 * texts unchanged.
	 */
	private int currentState=0;
	//招工完成
	public static final int SELECTMEB_FINISH=0;
	//物料完成
	public static final int RECEIVE_FINISH=1;
	//任务完成
	public static final int ALL_FINISH=2;
	//充值
	public static final int RECHARGE=3;
	
	public FeedbackPopuwind(Context context,int state) {
	  this.context=context;
	  this.currentState=state;
	}

	/**
	 * num is used only for SELECTMEB_FINISH, where 5 gives a message that 5 employees have been
	 * confirmed.
	 */
	public  void showNotificationPopWindow(View parent,int num) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.pop_enroll_success, null);
		ImageView iv_image=(ImageView) view.findViewById(R.id.imageView);
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		TextView tv_tips1=(TextView) view.findViewById(R.id.tv_tips1);
		TextView tv_tips2=(TextView) view.findViewById(R.id.tv_tips2);
		TextView tv_about=(TextView) view.findViewById(R.id.tv_about);
		ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
		TextView tv_cellphone=(TextView) view.findViewById(R.id.tv_cellphone);
		switch (currentState) {
		case SELECTMEB_FINISH:
			tv_title.setText("招募完成");
			String str="本次任务所需"+String.valueOf(num)+"位雇员人选已经确认";
			String str1="如需发放物料，请尽快准备";
			String tips=str+"\n"+str1;
			tv_tips1.setText(tips);
			tv_tips2.setText("提示：任务正式开始后，雇员人选不再支持修改");
			break;
		case RECEIVE_FINISH:
			tv_title.setText("物料\n发放完毕");
			String s="本次任务所需物料已全部发放完毕";
			String s1="请等待雇员到达工作地点开始任务";
			tv_tips1.setText(s+"\n"+s1);			
			tv_tips2.setText("提示：请确保雇员到达指定地点后再开始任务");
			break;
		case ALL_FINISH:
			tv_title.setText("任务完成");
			tv_tips1.setText("经过您的确认，本次任务已全部完成");
			tv_tips2.setText("提示：任务佣金将在24小时内到达雇员账户");
			break;
			// This branch leaves tv_tips2 at its layout text and fills tv_about instead.
			case RECHARGE:
				tv_title.setText("充值须知");
				tv_tips1.setText("商家充值请联系有活客服");
				tv_about.setText("有活客服热线：");
				break;
		}
		
		// Matches the parent size in both directions; the true argument makes the popup focusable
		// so it takes key and touch input.
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		final ColorDrawable dw = new ColorDrawable(0xb0000000);
		// A background drawable is set here so that setOutsideTouchable(true) can close the popup
		// on a tap outside it.
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		tv_cellphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000123456")); 
				context.startActivity(intent);
			}
		});
		
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
		
}

/*
 * Shows a full-screen confirmation popup whose text depends on type and whose confirm button calls
 * back into the task detail screen. Each call inflates a fresh layout and PopupWindow, puts num
 * into the message, and wires both buttons to dismiss it. Only confirm then goes on to call
 * confirmSelectedMeb for type 1 or receiveOver for type 2.
 */
package com.cytano.youhuobusiness.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;

/**
 * 白色确认框：type 1 确认录用num人，type 2 忽略num个未领物料的人；确认后交给任务详情页处理。
 */
public class WhiteAlertPopuwind {

	private Context context;

	/**
	 * The context must be the ActiveDetailActivity the confirm button reports to.
	 */
	public WhiteAlertPopuwind(Context context) {
		this.context = context;
	}

	public void showNotificationPopWindow(View parent, int num, final int type) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.pop_white_alert, null);
		TextView tv_alert_content = (TextView) view.findViewById(R.id.tv_alert_content);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		// Any type other than 1 or 2 leaves the layout's own text, and confirm then only dismisses
		// the popup.
		switch (type) {
		case 1:// 确认人选
			// With num 3, the message reads 确定录用这3人吗？.
			tv_alert_content.setText("确定录用这" + num + "人吗？");
			break;
		case 2:// 忽略未领物料
			tv_alert_content.setText("还有" + num + "人未领取物料，确定忽略吗？");
			break;
		}

		// The window fills the screen, and the true argument makes it focusable so it takes input
		// while shown.
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// The translucent dark background shows over whatever is behind the full-screen window.
		pop.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (type == 1) {
					((ActiveDetailActivity) context).confirmSelectedMeb();
				} else if (type == 2) {
					((ActiveDetailActivity) context).receiveOver();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Centred in the window of parent, with no offset.
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}

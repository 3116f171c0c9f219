/*
 * Shows a near-full-screen popup listing Sign entries for collecting materials and signals the
 * caller's Handler when the start button is pressed. The constructor keeps the caller's list
 * reference and measures the screen. showWindow builds the view and adapter once, then on every
 * call reapplies the window settings, shows the popup at the top of the parent and wires the
 * listeners again. Every dismissal clears the selected state of the given LinearLayout.
 */
package com.cytano.youhuobusiness.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.adapter.PopuwidowWuliaoAdapter;
import com.cytano.youhuobusiness.bean.Sign;

import java.util.ArrayList;
import java.util.List;

public class CustomWuliaoListPopuwind extends PopupWindow {
	private Context context;

	private View view;
	private PopupWindow popupWindow;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Value 2 is the message what code posted when the start button is tapped.
	 */
	public static final int RECEIVEOVER = 2;
	public Handler mHandler;
	private ListView lv_wuliao_list;
	private LinearLayout linearLayout;
	public View BlackView;
	private PopuwidowWuliaoAdapter adapter;
	private TextView tv_start;
	private List<Sign> al = new ArrayList<Sign>();


	/**
	 * Item taps are accepted but do nothing, so rows cannot be removed from this popup.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

		}
	};

	/**
	 * The context must be an Activity, because init casts it to read the display size.
	 */
	public CustomWuliaoListPopuwind(Context context, LinearLayout linearLayout,
									Handler mHandler, List<Sign> al) {
		this.context = context;
		this.linearLayout = linearLayout;
		this.mHandler = mHandler;
		this.al = al;
		init();
	}

	/**
	 * The adapter keeps the list given to the constructor. Later changes to that list appear only
	 * when the adapter is notified.
	 */
	public void showWindow(View parent, final Context c) {
		// 设置显示在主視窗的上方

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) c
					.getSystemService(c.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popuwidow_wuliao_list,
					null);

			lv_wuliao_list = (ListView) view
					.findViewById(R.id.lv_wuliao_list);

			BlackView = view.findViewById(R.id.BlackView);
			tv_start = (TextView) view.findViewById(R.id.tv_start);
			adapter = new PopuwidowWuliaoAdapter(c,
					al);
			lv_wuliao_list.setAdapter(adapter);

			popupWindow = new PopupWindow(view, displayWidth, displayHeight);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 得到windowManager
		WindowManager mWindowManager = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);

		// Anchored at the top of the parent with zero offsets. The width is the full screen and
		// the height is the screen minus 50 dp.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);

		lv_wuliao_list.setOnItemClickListener(onItemClickListener);

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				linearLayout.setSelected(false);
			}
		});

		// A touch on BlackView dismisses the popup. Returning false leaves the touch event
		// unconsumed.
		BlackView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});

		// Sends RECEIVEOVER immediately with no data or args, then dismisses, which also triggers
		// the dismiss listener.
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message=new Message();
				message.what=RECEIVEOVER;
				mHandler.sendMessage(message);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Runs once from the constructor, so the size stays fixed even if the screen later rotates.
	 */
	private void init() {
		displayWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		displayHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight()
				- dip2px(50);
	}

	/**
	 * Rounds to the nearest pixel: 50 dp at density 3.0 gives 150.5, which becomes 150.
	 */
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Shows a near-full-screen popup listing Sign entries and reports removals to a caller's Handler.
 * The constructor keeps the caller's own list reference and measures the screen. showWindow
 * inflates the layout only on its first call; every call then reapplies the window settings, shows
 * the popup at the top of the parent and wires the listeners again. Tapping an item removes it and
 * posts DELETE with that sign, while the clear button empties the list and posts ALLDELETE. Every
 * dismissal deselects the given LinearLayout.
 */
package com.cytano.youhuobusiness.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.cytano.youhuobusiness.adapter.PopuwidowSignAdapter;
import com.cytano.youhuobusiness.bean.Sign;

import java.util.ArrayList;
import java.util.List;

public class CustomSignListPopuwind extends PopupWindow {
	private Context context;

	private View view;
	/**
	 * The window actually shown is this inner instance, created lazily in showWindow. Methods
	 * inherited by this class do not affect it.
	 */
	private PopupWindow popupWindow;
	private int displayWidth;
	private int displayHeight;
	public static final int DELETE = 1;
	public static final int ALLDELETE = -1;
	public Handler mHandler;
	private ListView lv_sign_list;
	private LinearLayout linearLayout;
	public String TagName;
	public View BlackView;
	private PopuwidowSignAdapter adapter;
	private TextView tv_clear;
	private List<Sign> al = new ArrayList<Sign>();
	private ArrayList<Integer> MyChooseTag = new ArrayList<Integer>();

	/**
	 * Reads the tapped Sign before removing it, so the message carries the removed entry. arg1 is
	 * the count left after removal: with 3 signs, tapping any one sends arg1 2.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Sign sign = al.get(position);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putSerializable("sign", sign);
			msg.setData(b);
			msg.what = DELETE;
			msg.arg1 = al.size() - 1;
			// The message is delivered 200 ms later, after the removal below has already changed
			// the shared list the handler may read.
			mHandler.sendMessageDelayed(msg,200);
			// al is the caller's list object, so this removal is visible to the caller too.
			al.remove(position);
			adapter.notifyDataSetChanged();
			// Closes the popup once the last entry is gone. popupWindow is non-null whenever this
			// listener can fire.
			if (al.size()==0){
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		}
	};

	public CustomSignListPopuwind(Context context, LinearLayout linearLayout,
								  Handler mHandler,List<Sign> al) {
		this.context = context;
		this.linearLayout = linearLayout;
		this.mHandler = mHandler;
		this.al = al;
		init();
	}

	/**
	 * Must run on the UI thread. The Context given to the constructor must be an Activity because
	 * init casts it.
	 */
	public void showWindow(View parent, final Context c) {
		// 设置显示在主視窗的上方

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) c
					.getSystemService(c.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popuwidow_sign_list,
					null);

			lv_sign_list = (ListView) view
					.findViewById(R.id.lv_sign_list);
			tv_clear = (TextView) view
					.findViewById(R.id.tv_clear);

			BlackView = view
					.findViewById(R.id.BlackView);

			adapter = new PopuwidowSignAdapter(c,
					al);
			lv_sign_list.setAdapter(adapter);

			popupWindow = new PopupWindow(view, displayWidth, displayHeight);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 得到windowManager
		WindowManager mWindowManager = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);

		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		// Any touch on the parent closes the popup. Returning false lets the parent still handle
		// the touch.
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});

		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared list before notifying, and sends immediately with arg1 0,
				// unlike the delayed single-item message.
				al.clear();
				Message msg = new Message();
				msg.what = ALLDELETE;
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});

		lv_sign_list.setOnItemClickListener(onItemClickListener);

		// Resets the trigger layout's selected state on every kind of dismissal: item emptying,
		// clear, outside touch or BlackView.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				linearLayout.setSelected(false);
			}
		});

		// A touch on BlackView closes the popup and is not consumed.
		BlackView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});

	}

	/**
	 * The popup height is the screen height minus 50 dp. With density 2.0, that is 50 × 2 = 100 px
	 * less than the screen.
	 */
	private void init() {
		displayWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		displayHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight()
				- dip2px(50);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
	 * 1.5 gives 75.5, which becomes 75.
	 */
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

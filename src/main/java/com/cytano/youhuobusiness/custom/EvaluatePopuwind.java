/*
 * Shows one full-screen popup per task for rating its employees, then chains popups until the
 * server reports no task is left to rate. The constructor only stores the task id and callback
 * handler and reads the screen size. showNotificationPopWindow builds the views and starts loading
 * the employee list, so it must run before anything else touches the views. The list adapter
 * reports checked and unchecked employees, and complaints, through the inner handler, which keeps
 * uids current. Submitting posts the score and the joined uids, then activeCheckcmt either opens a
 * new popup for the next task id or sends the finish message. Any response code starting with "2"
 * goes to error(), which logs out.
 */
package com.cytano.youhuobusiness.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.adapter.TobeEvaluatedAdapter;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.LoginActivity;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;
import com.cytano.youhuobusiness.util.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen popup that rates the employees of one task (gid), then asks the server for the next
 * task still awaiting a rating and chains to a new popup for it, or notifies CallbackHandle with
 * what=CALLBACK, arg1=FINISH when none remain.
 */
public class EvaluatePopuwind {

	/**
	 * An Activity rather than a plain Context, because init needs getWindowManager and error()
	 * starts the login screen from it.
	 */
	private Activity context;
	private ListView lv_employee_evaluate_list;
	private PopupWindow popupWindow;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Null until showNotificationPopWindow runs; it then holds the parent anchor, not the inflated
	 * layout, which is only kept in a local variable.
	 */
	private View view;
	private RatingBarView custom_ratingbar;
	/**
	 * Holds the star score from the rating bar; 0 means nothing has been rated yet, and
	 * submitEvaluate refuses to send while it is 0.
	 */
	private int scroe=0;
	private String name="";
	/**
	 * Task id sent with both the employee-list request and the rating submission.
	 */
	private int gid;
	private RelativeLayout rl_submit_evaluate;
	private TobeEvaluatedAdapter adapter;
	/**
	 * Employee ids in the order they were checked, kept in step with the adapter by ADD_UID and
	 * REMOVE_UID messages and sent comma-joined on submit.
	 */
	private ArrayList<Integer> uids=new ArrayList<Integer>();
	private String token;
	private static final String TAG = LogUtil.makeLogTag(EvaluatePopuwind.class);
	/**
	 * Passed unchanged to each chained popup, so the final CALLBACK message reaches the same
	 * handler however many tasks are rated in a row.
	 */
	private Handler CallbackHandle;
	private TextView tv_time_scope;

	
	/**
	 * ADD_UID and REMOVE_UID carry the employee id in arg1. CMPLAIN_USER carries a Bundle with
	 * "content", "gid" and "uid". CALLBACK is the what sent to CallbackHandle.
	 */
	public static final int ADD_UID=1;
	public static final int REMOVE_UID=2;
	public static final int CMPLAIN_USER=3;
	public static final int CALLBACK=4;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and it is
	 * handed to the adapter so list rows can post selection changes back here.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_UID:
				uids.add(msg.arg1);
				break;
			case REMOVE_UID:
				// The value is turned into a position with indexOf because remove(int) removes by
				// position. For uids [5, 8], removing 8 calls remove(1), whereas remove(8) would
				// address position 8.
				uids.remove(uids.indexOf(msg.arg1));
				break;
			case CMPLAIN_USER:
               Bundle bundle = msg.getData();
               // The complaint uses the gid from the bundle, not this popup's own gid field.
               requestCompain(bundle.getString("content"), bundle.getInt("gid"), bundle.getInt("uid"));
				break;
			}	
		}
		
	};
	
	/**
	 * Only stores state and measures the screen; nothing is shown or requested until
	 * showNotificationPopWindow is called.
	 */
	public EvaluatePopuwind(Activity context,int gid,Handler CallbackHandle) {
		this.gid = gid;
		this.context=context;
		this.CallbackHandle=CallbackHandle;
		
		init();
	}
	
    public void showNotificationPopWindow(View parent) {
    	
    	LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// This local shadows the field of the same name; the field is set to parent below.
		View view = mLayoutInflater.inflate(R.layout.activity_evaluate, null);
		custom_ratingbar=(RatingBarView) view.findViewById(R.id.custom_ratingbar);
		lv_employee_evaluate_list=(ListView) view.findViewById(R.id.lv_employee_evaluate_list);
		rl_submit_evaluate=(RelativeLayout) view.findViewById(R.id.rl_submit_evaluate);
		tv_time_scope=(TextView) view.findViewById(R.id.tv_time_scope);
		
		// Kept as the anchor for the next chained popup in activeCheckcmt, so that popup hangs on
		// the same window as this one and stays when this one is dismissed.
		this.view=parent;
		
		// Sized in pixels from the display size read in init, so the popup covers the whole
		// screen; the true argument makes it focusable.
		popupWindow = new PopupWindow(view,displayWidth, displayHeight, true);
		// 设置输入法无遮盖
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Lets the soft keyboard appear over the popup when a field inside it needs input.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		
		final ColorDrawable dw = new ColorDrawable(0xb0000000);
		// With outside touches disabled and no background drawable set, taps outside do not close
		// the popup.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		
		popupWindow.setAnimationStyle(R.style.notificationpopwindow_anim_style);// 添加动画
		
		// Runs before the popup is shown, and the list and deadline text fill in when the response
		// arrives; the views it writes to were already found above.
		requestEvaluateEmployeeList();
		
		rl_submit_evaluate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitEvaluate();
			}
		});
		
		custom_ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object bindObject, int RatingScore) {
				EvaluatePopuwind.this.scroe=RatingScore;
			}
		});
		
		// NO_GRAVITY with offset 0,0 places the popup at the top-left of the parent's window.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		
	}
    
    /**
     * Uses the default display's width and height in pixels, which become the popup size.
     */
    private void init() {
		
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
	}

	/**
	 * Posts a complaint about one employee of a task while a progress dialog is shown. Codes
	 * starting with "2" log out; any code other than "1001" shows the server message.
	 */
	public void requestCompain(String content,int gid,int uid){
		final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token",UserHolder.getInstance().getLoginUser().getToken());
		params.put("gid", gid);
		params.put("uid",uid );
		params.put("content",content);
		HttpUtil.post("https://api.business-app.example/feedback/complaint", params, new JsonHttpResponseHandler(){
		
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}



			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}



			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code=response.getString("code");
					String msg=response.getString("msg");
					
					if(code.equals("1001")){

						
					}else if(code.startsWith("2")){
						//登录失效
						error();
					}else{
						pDialog.dismiss();
						UIUtils.showToast(context, msg,Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					pDialog.dismiss();
					UIUtils.showToast(context, "未知錯誤", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					// Runs on every parsed or failed-parse path, so the dialog closes whichever
					// branch ran above.
					pDialog.dismiss();
				}
			}
			
		});

	}
	
    /**
     * Expects data.scope (rating deadline in hours) and data.list (the employees) in a "1001"
     * response; the dialog closes in finally whatever the outcome.
     */
    private void requestEvaluateEmployeeList() {
		
		final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("gid",gid);
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		HttpUtil.post("https://api.business-app.example/active/cmtlist", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code=response.getString("code");
					String msg=response.getString("msg");
					if(code.equals("1001")){
						JSONObject data=response.getJSONObject("data"); 
						//评价时间期限
						int scope = data.getInt("scope");
						int grade = data.getInt("grade"); 
						
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("为保证任务顺利完成，请在");
						// For scope 24, the notice tells the user to rate within 24 hours, after
						// which the system gives full marks.
						stringBuffer.append(scope+"小时内");
						stringBuffer.append("做出评价，否则系统将默认满分评价，佣金也将自动到达雇员账户");
						tv_time_scope.setText(stringBuffer.toString());
						
						JSONArray datas=data.getJSONArray("list");
						
						// Any date fields in the employee list are parsed with this pattern.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					    ArrayList<Employee> emplooyList =gson.fromJson(datas.toString(), new TypeToken<ArrayList<Employee>>(){}.getType());
					    setData(emplooyList);
					}else if(code.startsWith("2")){
						//登录失效
						error();
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					UIUtils.showToast(context, "未知错误", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					pDialog.dismiss();
				}
			}
			
		});

	}

	/**
	 * The first response creates the adapter with this class's handler; a later call only notifies
	 * the existing adapter.
	 */
	private void setData(ArrayList<Employee> emplooyList) {
		
		if(adapter == null){
			adapter=new TobeEvaluatedAdapter(context, emplooyList, handler,CurrentActiveActivity.EVALUATE);
			lv_employee_evaluate_list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	
	}

	/**
	 * Joins uids with commas. [5, 8, 13] gives "5,8,13", [7] gives "7", and an empty list gives an
	 * empty string. The size-1 branch produces the same result as the i==0 branch.
	 */
	private String getUids() {
		
		String uid="";
		for (int i = 0; i < uids.size(); i++) {
			
			if(uids.size()==1){
				uid=String.valueOf(uids.get(i));
			}else if(i==0){
				uid=String.valueOf(uids.get(i));
			}else{
				uid+=",";
				uid+=String.valueOf(uids.get(i));
			}
			
		}
		return uid;
	}
	
	/**
	 * Only the score is checked before sending; if no employee is checked, uids goes out as an
	 * empty string.
	 */
	public void submitEvaluate() {
		if(scroe==0){
			UIUtils.showToast(context, "请先打分!", Toast.LENGTH_SHORT);
		}
		else{
			String uids = getUids();
			final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在请求中...");
			RequestParams params = new RequestParams();
			params.put("token",UserHolder.getInstance().getLoginUser().getToken());
			params.put("gid", gid);
			params.put("point",scroe);
			params.put("uids", uids);
			HttpUtil.post("https://api.business-app.example/active/comment", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					pDialog.dismiss();
					UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					pDialog.dismiss();
					UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					try {
						
						Log.e(TAG, response.toString());
						String code=response.getString("code");
						String msg=response.getString("msg");
						// On "1001" the next-task check starts, and the finally block closes this
						// dialog without waiting for that check's response.
						if(code.equals("1001")){
							//检查是否还有待评价的任务
							activeCheckcmt();
						}else if(code.startsWith("2")){
							//登录失效
							error();
						}else{
							pDialog.dismiss();
							UIUtils.showToast(context, msg,Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						pDialog.dismiss();
						UIUtils.showToast(context, "未知错误!", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}finally{
						pDialog.dismiss();
					}
				}
				
			});
	
		}
		
	}

	/**
	 * Sends only the token, so the server picks which pending task comes next. No progress dialog
	 * is shown for this request.
	 */
	private void activeCheckcmt() {
		
		RequestParams params = new RequestParams();
		params.put("token",UserHolder.getInstance().getLoginUser().getToken());
		HttpUtil.post("https://api.business-app.example/active/checkcmt", params, new JsonHttpResponseHandler(){
		
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				UIUtils.showToast(context, "服务器请求失败，请重新登录!", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code=response.getString("code");
					String msg=response.getString("msg");
					if(code.equals("1001")){
						//获取下一个待评价任务的id
						JSONObject data=response.getJSONObject("data");
						int id=data.getInt("id");
						// The next popup is built and shown on the same parent anchor before this
						// one is dismissed, so the screen stays covered while moving from one task
						// to the next.
						EvaluatePopuwind popuwind=new EvaluatePopuwind(context, id, CallbackHandle);
						popuwind.showNotificationPopWindow(view);
						if(popupWindow != null) {			
							popupWindow.dismiss();
						}
					}else if(code.equals("1002")){
						Message message = new Message();
						message.what = CALLBACK;
						message.arg1 = CurrentActiveActivity.FINISH;
						CallbackHandle.sendMessage(message);
						if(popupWindow != null) {			
							popupWindow.dismiss();
						}
					}else if(code.startsWith("2")){
						//登录失效
						error();
					}else{
						UIUtils.showToast(context, msg, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					UIUtils.showToast(context, "未知错误!", Toast.LENGTH_SHORT);
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
				
			}
			
		});

	}
	
	/**
	 * Clears the logged-in user, stops push delivery and opens the login screen with
	 * FLAG_ACTIVITY_CLEAR_TOP, then closes this popup if it was built.
	 */
	protected void error() {
		UserHolder.getInstance().loginOut();
		JPushInterface.stopPush(context);
		Toast.makeText(context, "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		if(popupWindow != null) {			
			popupWindow.dismiss();
		}
	}
	
}

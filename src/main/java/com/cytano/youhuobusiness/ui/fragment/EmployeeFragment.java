/*
 * Shows the people attached to one task and drives each stage's actions; the task's status picks
 * which list is fetched and which bottom controls appear. onActivityCreated reads the task from
 * the arguments, binds views and listeners, then loadData routes through changeOperateLayout,
 * which posts one request. Each response handler parses the JSON data with Gson and hands it to a
 * set...Data method, which builds a fresh adapter and fills the five summary TextViews through
 * setDisplaySpace. In recruiting, the sort buttons reorder the cached sign-ups, preselect the
 * first quota entries and report them to the hosting ActiveDetailActivity. In the working stage,
 * start and finish submissions reload the employee list, whose status tallies plus the server time
 * can mark the task ended and switch the host to evaluation.
 */
package com.cytano.youhuobusiness.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.adapter.ActiveSignAdapter;
import com.cytano.youhuobusiness.adapter.EmployeeAdapter;
import com.cytano.youhuobusiness.adapter.EmployeeEvaluateFinishAdapter;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.custom.RatingBarView;
import com.cytano.youhuobusiness.custom.WhiteAlertPopuwind;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.EmployMapLocationActivity;
import com.cytano.youhuobusiness.ui.base.BaseFragment;
import com.cytano.youhuobusiness.util.HttpUtil;
import com.cytano.youhuobusiness.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ActiveDetailActivity, because several paths cast getActivity() to it. The
 * arguments must carry the task as a Serializable under the key active.
 */
public class EmployeeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG=LogUtil.makeLogTag(EmployeeFragment.class);
	private LinearLayout ll_show_space,ll_evaluate_score;
	/**底部调度栏*/
	private RelativeLayout rl_operate,rl_selected_sort;
	private Button btn_filter_level,btn_filter_credit;
	private Button btn_clear_all,btn_ignore;
	private ListView lv_employee_list;
	private RatingBarView custom_ratingbar;
	
	/**空间展示*/
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	/**
	 * Read from the arguments in onActivityCreated. Its id, status, quota and work_over drive
	 * every request and branch below.
	 */
	private Active active;
	/**
	 * Both are set in loadData before any request is sent. The network methods read the token
	 * field or take these values as parameters.
	 */
	private int gid;
	private String token;
	
	/**缓存所选报名人员*/
	private ArrayList<Integer> chooseUids=new ArrayList<Integer>();
	/**缓存所有报名人员数据*/
	private List<Sign> allSignDatas=new ArrayList<Sign>();
	/**缓存用于领取物料的报名列表数据*/
	private List<Sign> wuliaoDatas=new ArrayList<Sign>();
	/**缓存员工列表：用于查看当前所有雇员位置*/
	private ArrayList<Employee> employees=new ArrayList<Employee>();
	

	/**
	 * Rebuilt by setSignListData, both sort methods and setReciveWuLiaoListData rather than
	 * reused. clearAllUpdateAdapter reads it only when chooseUids is non-empty, which happens only
	 * after a sort has built one.
	 */
	private ActiveSignAdapter activeSignAdapter;
	/**
	 * Created in setEmployeeWorkData. changeDisplaySpace and updatePersonWorkStatus notify it when
	 * it exists instead of building another.
	 */
	private EmployeeAdapter employeeAdapter;
	private EmployeeEvaluateFinishAdapter  employeeEvaluateFinishAdapter;

	/**
	 * Number of material-list entries with status 4 or above, recomputed on each material load.
	 * The ignore popup shows the remainder.
	 */
	private int receiveCount=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_employee_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The argument must be present before loadData runs, since gid, status and quota all come
		// from it.
		active = (Active) getArguments().getSerializable("active");
		// Order matters: initListener and changeOperateLayout both dereference the fields that
		// initView fills, so views come first and data last.
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		// Views are found through the host activity, so these ids must be in a layout that is
		// attached by the time onActivityCreated runs.
		ll_show_space=(LinearLayout) getActivity().findViewById(R.id.ll_show_space);
		tv1=(TextView) getActivity().findViewById(R.id.tv1);
		tv2=(TextView) getActivity().findViewById(R.id.tv2);
		tv3=(TextView) getActivity().findViewById(R.id.tv3);
		tv4=(TextView) getActivity().findViewById(R.id.tv4);
		tv5=(TextView) getActivity().findViewById(R.id.tv5);
		/**底部调度栏*/
	    rl_operate=(RelativeLayout) getActivity().findViewById(R.id.rl_operate);
	    rl_selected_sort=(RelativeLayout) getActivity().findViewById(R.id.rl_selected_sort);
	    btn_filter_level=(Button) getActivity().findViewById(R.id.btn_filter_level);
	    btn_filter_credit=(Button) getActivity().findViewById(R.id.btn_filter_credit);
	    btn_clear_all=(Button) getActivity().findViewById(R.id.btn_clear_all);
	    btn_ignore = (Button) getActivity().findViewById(R.id.btn_ignore);
	    /**评分*/
		ll_evaluate_score=(LinearLayout) getActivity().findViewById(R.id.ll_evaluate_score);
	    custom_ratingbar=(RatingBarView) getActivity().findViewById(R.id.custom_ratingbar);
	    /**ListView*/
		lv_employee_list=(ListView) getActivity().findViewById(R.id.lv_employee_list);
		
	}
	@Override
	public void loadData() {
		/**gid*/
		gid = active.getId();
		/**token*/
		token = UserHolder.getInstance().getLoginUser().getToken();
		// The status decides which bottom controls show and which single request is sent. Statuses
		// outside the five handled cases load nothing.
		int status=active.getStatus();
		changeOperateLayout(status);
	}
	/** The task's quota; a task without one counts as 0, as the detail screen shows it. */
	private int quota() {
		return active.getQuota() != null ? active.getQuota() : 0;
	}
	@Override
	public void initListener() {
	    // Only these four bottom buttons take clicks, and all are routed to onClick.
	    btn_filter_level.setOnClickListener(this);
	    btn_filter_credit.setOnClickListener(this);
		btn_clear_all.setOnClickListener(this);
		btn_ignore.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Each sort or clear button highlights itself with the account_msg colour and resets the
		// other two. The ignore button only opens a popup.
		switch (v.getId()) {
		case R.id.btn_filter_credit://信用度
			btn_filter_credit.setTextColor(getResources().getColor(R.color.account_msg));
			btn_filter_level.setTextColor(getResources().getColor(R.color.task_detail_title_color));
			btn_clear_all.setTextColor(getResources().getColor(R.color.task_detail_title_color));
			sortCredit();
			break;
        case R.id.btn_filter_level://星级
			btn_filter_credit.setTextColor(getResources().getColor(R.color.task_detail_title_color));
			btn_filter_level.setTextColor(getResources().getColor(R.color.account_msg));
			btn_clear_all.setTextColor(getResources().getColor(R.color.task_detail_title_color));
        	sortLevel();
			break;
        case R.id.btn_clear_all: //清除所有
			btn_clear_all.setTextColor(getResources().getColor(R.color.account_msg));
			btn_filter_credit.setTextColor(getResources().getColor(R.color.task_detail_title_color));
			btn_filter_level.setTextColor(getResources().getColor(R.color.task_detail_title_color));
			clearAllUpdateAdapter(chooseUids);
			break;
        case R.id.btn_ignore:
        	WhiteAlertPopuwind whiteAlertPopuwind=new WhiteAlertPopuwind(getActivity());
        	// The remaining count matches the not-received figure from setReciveWuLiaoListData: 5
        	// entries with 3 received gives 2. Before any material list loads, both values are 0,
        	// so it shows 0.
        	whiteAlertPopuwind.showNotificationPopWindow(btn_ignore, wuliaoDatas.size()-receiveCount, 2);
			break;
		}

	}

	/**
	 * Drops any current selection and orders allSignDatas by level from highest to lowest. It then
	 * rebuilds the adapter with the first quota() sign-ups preselected and pushes that selection
	 * to the host.
	 */
	private void sortLevel() {
		clearAllUpdateAdapter(chooseUids);
		// Returns 1 when lhs has the lower level, so higher levels sort first: levels 3, 5, 1
		// become 5, 3, 1. Collections.sort is stable, so equal levels keep their previous relative
		// order.
		Collections.sort(allSignDatas, new Comparator<Sign>() {
            @Override
            public int compare(Sign lhs, Sign rhs) {
                    int level1 = lhs.getLevel();
                    int level2 = rhs.getLevel();
                    int flag = 0;
                    if (level1 < level2) {
                            flag = 1;
                    } else if (level1 == level2) {
                            flag = 0;
                    } else if (level1 > level2) {
                            flag = -1;
                    }
                    return flag;
            }

        });
		//默认选中招募人数
		activeSignAdapter=new ActiveSignAdapter(getActivity(), allSignDatas, active.getStatus(),quota());
		// Position comes from indexOf on the sorted list. With quota 2 and the order above, the
		// level-5 and level-3 sign-ups are marked true and their uids added to the adapter's list
		// and chooseUids; the level-1 one is marked false.
		for (Sign s : allSignDatas) {
			if(allSignDatas.indexOf(s)<quota()){
				activeSignAdapter.getIsSelected().put(s.getUid(), true);
				activeSignAdapter.getChooseUids().add(s.getUid());
				chooseUids.add(s.getUid());
			}else{
				activeSignAdapter.getIsSelected().put(s.getUid(), false);
			}

		}
		/**存储被选择的报名人员*/
		((ActiveDetailActivity)getActivity()).setSelectSignMeb(chooseUids);
		// A new adapter replaces the old one rather than being notified, because the list order
		// and the selection map were both rebuilt.
		lv_employee_list.setAdapter(activeSignAdapter);
	}
	
	/**
	 * Same steps as sortLevel, but keyed on credit instead of level.
	 */
	private void sortCredit() {
		clearAllUpdateAdapter(chooseUids);
		// Higher credit sorts first by the same rule as the level comparator: credits 40, 90
		// become 90, 40.
		Collections.sort(allSignDatas, new Comparator<Sign>() {
            @Override
            public int compare(Sign lhs, Sign rhs) {
                    int credit1 = lhs.getCredit();
                    int credit2 = rhs.getCredit();
                    int flag = 0;
                    if (credit1 < credit2) {
                            flag = 1;
                    } else if (credit1 == credit2) {
                            flag = 0;
                    } else if (credit1 > credit2) {
                            flag = -1;
                    }
                    return flag;
            }

        });
		//默认选中招募人数
		activeSignAdapter=new ActiveSignAdapter(getActivity(), allSignDatas, active.getStatus(),quota());
		// Preselects the top quota() entries by credit, exactly as sortLevel does by level.
		for (Sign s : allSignDatas) {
			if(allSignDatas.indexOf(s)<quota()){
				activeSignAdapter.getIsSelected().put(s.getUid(), true);
				activeSignAdapter.getChooseUids().add(s.getUid());
				chooseUids.add(s.getUid());
			}else{
				activeSignAdapter.getIsSelected().put(s.getUid(), false);
			}

		}
		/**存储被选择的报名人员*/
		((ActiveDetailActivity)getActivity()).setSelectSignMeb(chooseUids);
		lv_employee_list.setAdapter(activeSignAdapter);
	}

	/**
	 * A null or empty selection returns at once, leaving the adapter and summary untouched.
	 * Otherwise it empties the adapter's choice list and the given list, resets the summary, and
	 * unmarks every cached sign-up before redrawing.
	 */
	public void clearAllUpdateAdapter(ArrayList<Integer> chooseUids) {
		if(chooseUids==null||chooseUids.size()==0){
			return;
		}
		activeSignAdapter.getChooseUids().clear();
		chooseUids.clear();
		/**更新底部显示空间*/
		setDisplaySpace("已确定", chooseUids.size()+"", "人，还需", String.valueOf(quota()-chooseUids.size()), "人",chooseUids);
		for (Sign s : allSignDatas) {
			activeSignAdapter.getIsSelected().put(s.getUid(), false);
		}
		activeSignAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each handled stage sets the bottom bar's visibility and starts at most one request. EVALUATE
	 * only hides the summary and bottom bar and loads nothing.
	 */
	public void changeOperateLayout(int status) {
		switch (status) {
		// Sign-up stage: the sort and clear-all controls show, and the result arrives in
		// setSignListData.
		case CurrentActiveActivity.RECRUITING: //抽选人
			rl_operate.setVisibility(View.VISIBLE);
			rl_selected_sort.setVisibility(View.VISIBLE);
			btn_clear_all.setVisibility(View.VISIBLE);
			btn_ignore.setVisibility(View.GONE);
			requestEmployeeSignList(token,gid);
			break;
		// Material stage: sorting is hidden and the ignore button shows. The result arrives in
		// setReciveWuLiaoListData.
		case CurrentActiveActivity.RECEIVE:// 人员领取物料列表:
			rl_operate.setVisibility(View.VISIBLE);
			rl_selected_sort.setVisibility(View.GONE);
			btn_clear_all.setVisibility(View.GONE);
			btn_ignore.setVisibility(View.VISIBLE);
			requestWuLiaoDatasList(token, gid);
			break;
		// Working stage: the bottom bar is hidden and the employee list loads into
		// setEmployeeWorkData.
		case CurrentActiveActivity.WORKING:// 派工列表
			rl_operate.setVisibility(View.GONE);
			requestEmployApplyWorkList(token, gid);
			break;
		case CurrentActiveActivity.EVALUATE:
			ll_show_space.setVisibility(View.GONE);
			rl_operate.setVisibility(View.GONE);
			break;
		// Finished stage: only the rating panel shows above the list that
		// requestEmployeeEvaluateResultList fills.
		case CurrentActiveActivity.FINISH:
			ll_show_space.setVisibility(View.GONE);
			rl_operate.setVisibility(View.GONE);
			ll_evaluate_score.setVisibility(View.VISIBLE);
			requestEmployeeEvaluateResultList(token,gid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the five strings into tv1..tv5 in order and replaces the chooseUids field with the
	 * given list. Every call in this class passes the field itself or the same list, so the
	 * selection object stays the same.
	 */
	public void setDisplaySpace(String str1, String str2,
			String str3, String str4, String str5,ArrayList<Integer> chooseUids) {
		this.chooseUids=chooseUids;
		tv1.setText(str1);
		tv2.setText(str2);
		tv3.setText(str3);
		tv4.setText(str4);
		tv5.setText(str5);
	}
	

	/**
	 * 查看雇员位置
	 * */
	public void lookoverEmployeeLocation() {
		// Does nothing until an employee list has loaded. The whole list is sent with the first
		// employee as the current one and isAll set to true.
		if(employees.size()>0){
			Intent intent=new Intent(getActivity(), EmployMapLocationActivity.class);
			Bundle bundle=new Bundle();
			bundle.putBoolean("isAll", true);
			bundle.putSerializable("employees", employees);
			bundle.putSerializable("currentEmployee", employees.get(0));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 更新底部显示空间数据
	 * */
	public void updateDisplaySpaceData() {
		// Only the working stage refreshes; the call is ignored in any other status.
		switch (active.getStatus()) {
		case CurrentActiveActivity.WORKING:// 派工列表
			requestEmployApplyWorkList(token, gid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据雇员列表动态显示空间
	 * */
	private void changeDisplaySpace() {
		// Tallies employees by status code, each into at most one counter. Codes not listed fall
		// into no counter but still count in employees.size().
		int WorkCuont = 0;
		int OverCuont = 0;
		int noApplyWorkCount = 0;
		int ApplyWorkStart = 0;
		int ApplyWorkOver = 0;
		int Noreceive=0;
		for(Employee e:employees){
			if(e.getStatus()==7){//开工
				WorkCuont++;
			}else if (e.getStatus() == 10
					|| e.getStatus() == 11) {// 结束
				OverCuont++;
			} else if (e.getStatus() == 4) {//未申请
				noApplyWorkCount++;
			} else if (e.getStatus() == 5) {//未开工
				ApplyWorkStart++;
			} else if (e.getStatus() == 8) {//未结束(工作中)
				ApplyWorkOver++;
			} else if (e.getStatus() == 3) {
				Noreceive++;
			}
		}
		String str1="";
		String str2="";
		String str3="";
		String str4="";
		String str5="";
		// True when every employee is at code 4, 5 or 3. It is also true for an empty list, since
		// 0 equals 0, so an empty list shows the waiting message.
		if(noApplyWorkCount+ApplyWorkStart+Noreceive==employees.size()){
			str1="物料领取完毕,等待雇员到位.......";
			str2="";
			str3="";
			str4="";
			str5="";
		}else if(WorkCuont>0&&ApplyWorkOver+OverCuont==0){
			str1="已有";
			str2=""+WorkCuont;
			str3="人开工,还有";
			str4=String.valueOf(employees.size()-WorkCuont);
			str5="人未开工";
		}else if(OverCuont==0&&ApplyWorkOver>0){
			str1="已有";
			str2=""+(WorkCuont+ApplyWorkOver);
			str3="人开工,还有";
			str4=String.valueOf(employees.size()-WorkCuont-ApplyWorkOver);
			str5="人未开工";
		}else if(OverCuont>0){
			str1="已有";
			str2=""+OverCuont;
			str3="人结束任务,还有";
			str4=String.valueOf(employees.size()-OverCuont);
			str5="人未结束";
		}
		// If no branch matched, the five views are blanked.
		setDisplaySpace(str1, str2, str3, str4, str5,chooseUids);
		//数据加载完毕：切换底部布局
		// The task has ended once someone finished and everyone else is still in 4 or 3 (never
		// applied, or never got the materials): nobody is left to start or finish.
		if(OverCuont+noApplyWorkCount!=0&&OverCuont>0&&OverCuont+noApplyWorkCount+Noreceive==employees.size()){
			// These status rewrites also reach the adapter's list, because setEmployeeWorkData
			// filled employees with the same Employee references it gave the adapter.
			for(Employee e:employees){
				if(e.getStatus()==4){
					// -1 marks employees who never applied as frozen before the adapter redraws.
					e.setStatus(-1);//冻结
				}
			}
			str1="此任务已结束";
			str2="";
			str3="";
			str4="";
			str5="";
			setDisplaySpace(str1, str2, str3, str4, str5,chooseUids);
			// When reached from setEmployeeWorkData, the adapter was just built, so it is only
			// notified and keeps its WORKING mode. The EVALUATE adapter is built only if none
			// exists.
			if(employeeAdapter!=null){
				employeeAdapter.notifyDataSetChanged();
			}else{
			    employeeAdapter = new EmployeeAdapter((ActiveDetailActivity)getActivity(), employees,
						CurrentActiveActivity.EVALUATE);
				lv_employee_list.setAdapter(employeeAdapter);
			}
			((ActiveDetailActivity)getActivity()).changeBottomLayout(CurrentActiveActivity.EVALUATE);
			((ActiveDetailActivity)getActivity()).showEvealuate();
			
		}
	}
	
	/*-------------------------------------------------------------------------------------*/
	/**
	 * 任务雇员评分列表
	 * */
	public void requestEmployeeEvaluateResultList(String token, int gid) {
		// Shows a blocking dialog and posts gid and token. On code 1001 it fills the rating bar
		// and the finished list; codes starting with 2 go to the inherited error(), and any other
		// code toasts msg.
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("gid", gid);
		params.put("token", token);
		HttpUtil.post("https://api.shop-service.example/active/cmtlist", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Each callback returns early once the fragment has no activity, because
						// every later step needs it for a Toast or a view.
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// The code is compared as a string, so 1001 must arrive exactly as
							// that text.
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								data.getInt("scope");
								// grade becomes a read-only star count. The list array is parsed
								// with the same date format the other requests use.
								int currentScroe = data.getInt("grade");
								JSONArray datas = data.getJSONArray("list");
								custom_ratingbar
										.setStar(currentScroe, false);
								custom_ratingbar.setClickable(false);
								/**Gson封装对象*/
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								ArrayList<Employee> emplooyList = gson
										.fromJson(datas.toString(),
												new TypeToken<ArrayList<Employee>>() {
												}.getType());
								setEmployeeEvaluateResultData(emplooyList);
							} else if (code.startsWith("2")) {
								error();
							} else {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(getActivity(), "未知错误，请求失败!",
									Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							// Runs on every path through the try, including after error() or a
							// JSONException, so the dialog closes once the response is handled.
							pDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 装载评分列表数据
	 * */
	private void setEmployeeEvaluateResultData(ArrayList<Employee> employees2) {
		// Hides the summary and bottom bar again so the screen matches the FINISH layout even if
		// the status changed since loading.
		ll_show_space.setVisibility(View.GONE);
		rl_operate.setVisibility(View.GONE);
		ll_evaluate_score.setVisibility(View.VISIBLE);
		// Replaces the employees field with the parsed list itself, so lookoverEmployeeLocation
		// afterwards works on these results.
		employees=employees2;
		employeeEvaluateFinishAdapter = new EmployeeEvaluateFinishAdapter(getActivity(), employees2,
				CurrentActiveActivity.FINISH);
		lv_employee_list.setAdapter(employeeEvaluateFinishAdapter);
		
	}
	
	
	/*-------------------------------------------------------------------------------------*/
	/**
	 * 报名人员列表
	 * */
	private void requestEmployeeSignList(String token,int gid) {
		// Loads sign-ups for the recruiting stage. On 1001 the data array is parsed as a Sign
		// list, codes 1002 and 1003 produce no message, codes starting with 2 go to error(), and
		// other codes toast msg.
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid",gid);
		// 使用匿名内部类的方式创建，并且进行监听
		HttpUtil.post("https://api.shop-service.example/active/signs", params,
				new JsonHttpResponseHandler() {
					@Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    	if (getActivity() == null) {
                    		return;// 页面已销毁（如旋转重建），不再处理结果
                    	}
                    	pDialog.dismiss();
                    	Toast.makeText(getActivity().getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								/**获取报名人员列表*/
								JSONArray data = response.getJSONArray("data");
								/**Gson封装对象*/	
								Gson gson=new GsonBuilder()
								  .setDateFormat("yyyy-MM-dd HH:mm:ss")
								  .create();
								// The TypeToken keeps the generic element type so Gson builds Sign
								// objects rather than maps.
								List<Sign> signs=gson.fromJson(data.toString(), new TypeToken<List<Sign>>() {}.getType());
								setSignListData(signs);
							} else if (code.equals("1002")|| code.equals("1003")) {
							} else if (code.startsWith("2")) {
								error();
							} else {
								Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							Toast.makeText(getActivity().getApplicationContext(),
									"未知错误，请求失败!", Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 装载报名列表数据
	 * */
	private void setSignListData(List<Sign> signs) {
		// Copies into allSignDatas so the sort buttons have a list to reorder. The adapter,
		// however, is built on the response list itself; a later sort switches the view to the
		// reordered copy.
		allSignDatas.clear();
		allSignDatas.addAll(signs);
		activeSignAdapter=new ActiveSignAdapter(getActivity(), signs, active.getStatus(),quota());
		lv_employee_list.setAdapter(activeSignAdapter);
		// Starts the summary at 0 chosen with the full quota needed: quota 3 shows 已确定 0 人，还需 3 人.
		setDisplaySpace("已确定", "0", "人，还需", String.valueOf(quota()), "人",chooseUids);
	}
	/**
	 * 人员领取物料列表：
	 * */
	public void requestWuLiaoDatasList(String token, int gid) {
		// Same request shape as the sign-up list but posted to materiallist. Results go to
		// setReciveWuLiaoListData, and codes starting with 2 go to error().
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid",gid);
		// 使用匿名内部类的方式创建，并且进行监听
		HttpUtil.post("https://api.shop-service.example/active/materiallist", params,
				new JsonHttpResponseHandler() {
					@Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    	if (getActivity() == null) {
                    		return;// 页面已销毁（如旋转重建），不再处理结果
                    	}
                    	pDialog.dismiss();
                    	Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								/**获取报名人员列表*/
								JSONArray data = response.getJSONArray("data");
								/**Gson封装对象*/	
								Gson gson=new GsonBuilder()
								  .setDateFormat("yyyy-MM-dd HH:mm:ss")
								  .create();
								List<Sign> signs=gson.fromJson(data.toString(), new TypeToken<List<Sign>>() {}.getType());
								setReciveWuLiaoListData(signs);
							} else if (code.startsWith("2")) {
								error();
							}else{
								pDialog.dismiss();
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
								.show();
							}

						} catch (JSONException e) {
							pDialog.dismiss();
							Toast.makeText(getActivity(),
									"未知错误，请重新登录!", Toast.LENGTH_LONG).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}
	/**
	 * 人员领取物料列表
	 * */
	private void setReciveWuLiaoListData(List<Sign> signs) {
		// Repeats the RECEIVE visibility settings from changeOperateLayout, so the bar is right
		// whenever this list reloads.
		rl_operate.setVisibility(View.VISIBLE);
		rl_selected_sort.setVisibility(View.GONE);
		btn_clear_all.setVisibility(View.GONE);
		btn_ignore.setVisibility(View.VISIBLE);
		
		// wuliaoDatas keeps the entries for the ignore popup's count.
		wuliaoDatas.clear();
		wuliaoDatas.addAll(signs);
		// The adapter mode is the fixed RECEIVE value rather than the task's current status.
		activeSignAdapter=new ActiveSignAdapter(getActivity(), signs, CurrentActiveActivity.RECEIVE,quota());
		lv_employee_list.setAdapter(activeSignAdapter);
		receiveCount=0;
		// Entries with status 4 or above count as received: statuses 3, 4, 5, 3, 6 give 3 received
		// and 2 not received.
		for(Sign s:signs){
			if(s.getStatus()>=4){
				receiveCount++;
			}
		}
		setDisplaySpace("已有", receiveCount+"", "人领取，还有", String.valueOf(signs.size()-receiveCount), "人未领取",chooseUids);
	}
	
	/**
	 * 开工提交
	 * */
	public void startWorkingSubmit(String uids,final int gid,int type) {
		// Forwards uids, gid and type unchanged, with the token field. On 1001 the employee list
		// is reloaded for the same gid; any other code, including ones starting with 2, only
		// toasts msg.
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在提交中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uids",uids);
		params.put("gid", gid);
		params.put("type",type);
		// 使用匿名内部类的方式创建，并且进行监听
		HttpUtil.post("https://api.shop-service.example/active/assign", params,
				new JsonHttpResponseHandler() {
					@Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    	if (getActivity() == null) {
                    		return;// 页面已销毁（如旋转重建），不再处理结果
                    	}
                    	pDialog.dismiss();
                    	Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// A successful start triggers a fresh assignlist request, so the
							// summary and the end-of-task check run again on the new statuses.
							if (code.equals("1001")) {
								pDialog.dismiss();
								/**显示雇员开工列表*/
					    		requestEmployApplyWorkList(token, gid);
							} else{
								pDialog.dismiss();
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
							}

						} catch (JSONException e) {
							pDialog.dismiss();
							Toast.makeText(getActivity(),
									"未知错误，请求失败!", Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * 任务结束提交
	 * */
	public void overWorkingSubmit(String uids, final int gid, int type) {
		// Same parameters as startWorkingSubmit, posted to assignover. On 1001, data.status 1
		// switches the host's bottom layout to evaluation without reloading, 0 reloads the
		// employee list, and any other value does nothing further.
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在提交中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uids",uids);
		params.put("gid", gid);
		params.put("type",type);
		// 使用匿名内部类的方式创建，并且进行监听
		HttpUtil.post("https://api.shop-service.example/active/assignover", params,
				new JsonHttpResponseHandler() {
					@Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    	if (getActivity() == null) {
                    		return;// 页面已销毁（如旋转重建），不再处理结果
                    	}
                    	pDialog.dismiss();
                    	Toast.makeText(getActivity(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                    }

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								// A missing data object or status key throws a JSONException,
								// which shows the generic error toast instead.
								int status=response.getJSONObject("data").getInt("status");
								if(status==1){//全部结束
									((ActiveDetailActivity)getActivity()).changeBottomLayout(CurrentActiveActivity.EVALUATE);
								}else if(status==0){//部分结束
									/**显示雇员开工列表*/
									requestEmployApplyWorkList(token, gid);
								}
							} else{
								pDialog.dismiss();
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
							}

						} catch (JSONException e) {
							pDialog.dismiss();
							Toast.makeText(getActivity(),
									"未知错误，请求失败!", Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}
	
	
	/**
	 * 雇员列表
	 */
	public void requestEmployApplyWorkList(String token, int gid) {
		// Loads employees for the working stage. changeOperateLayout, updateDisplaySpaceData and
		// both submit methods call it to refresh, and on 1001 the list goes to
		// setEmployeeWorkData.
		final ProgressDialog pDialog = ProgressDialog.show(getActivity(), null, "正在请求中...");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("gid", gid);
		// 使用匿名内部类的方式创建，并且进行监听
		HttpUtil.post("https://api.shop-service.example/active/assignlist", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						pDialog.dismiss();
						Toast.makeText(getActivity(), "服务器请求失败!",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() == null) {
							return;// 页面已销毁（如旋转重建），不再处理结果
						}
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONArray data = response.getJSONArray("data");
								/**Gson封装对象*/
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();
								// This local list shadows the employees field; setEmployeeWorkData
								// copies its elements into the field.
								ArrayList<Employee> employees = gson.fromJson(
										data.toString(),
										new TypeToken<ArrayList<Employee>>() {
										}.getType());
								setEmployeeWorkData(employees);
							} else if (code.startsWith("2")) {
								error();
							} else {
								pDialog.dismiss();
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							pDialog.dismiss();
							Toast.makeText(getActivity(), "未知错误，请求失败!",
									Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * 已领取物料雇员列表
	 * **/
	private void setEmployeeWorkData(ArrayList<Employee> employees2) {
		// The field is cleared and refilled rather than replaced. The adapter then holds the
		// response list while the field holds the same Employee objects, so status edits through
		// either reach both.
		employees.clear();
		rl_operate.setVisibility(View.GONE);
		employees.addAll(employees2);
		employeeAdapter = new EmployeeAdapter((ActiveDetailActivity)getActivity(), employees2,
				CurrentActiveActivity.WORKING);
		lv_employee_list.setAdapter(employeeAdapter);
		// The summary is computed from the fresh list before the server-time check, which may then
		// overwrite it with the ended message.
		changeDisplaySpace();
		// Requested only after employees is filled, since updatePersonWorkStatus walks that list.
		getServerTime();
	}
	
	
	private void getServerTime() {
		// Failures are only logged. The list and summary keep what setEmployeeWorkData and
		// changeDisplaySpace produced.
		HttpUtil.get("https://api.shop-service.example/sms/date", new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "网络加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "网络加载失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (getActivity() == null) {
					return;// 页面已销毁（如旋转重建），不再处理结果
				}
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// sys_time is read as an int and passed on. Any exception, including a missing
					// key, is printed and otherwise ignored.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						updatePersonWorkStatus(data.getInt("sys_time"));
					} else {
                      Log.e(TAG, "获取系统时间失败"+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Ends the task only when the server time is strictly greater than the task's work_over value.
	 * Equal or earlier values leave statuses and the summary unchanged.
	 */
	private void updatePersonWorkStatus(int severTime) {
	    /**状态和结束时间对比:结束时间已经到了,则状态转为为结束(进行中的任务)*/
		int workOverTime= active.getWork_over();
		// Employees at code 4 become -1 once the end has passed, the same rewrite that
		// changeDisplaySpace makes.
		for(Employee e:employees){
			 if(severTime>workOverTime){
			      if(e.getStatus()==4){
			    	  //冻结
			    	  e.setStatus(-1);
			      }
			  }
		}
		// Shows the same ended message as changeDisplaySpace. A new adapter here would use FINISH
		// mode, but after setEmployeeWorkData one already exists and is only notified.
		if(severTime>workOverTime){
			String str1="此任务已结束";
			String str2="";
			String str3="";
			String str4="";
			String str5="";
			setDisplaySpace(str1, str2, str3, str4, str5,chooseUids);
			if(employeeAdapter!=null){
				employeeAdapter.notifyDataSetChanged();
			}else{
				 employeeAdapter = new EmployeeAdapter((ActiveDetailActivity)getActivity(), employees,
						 CurrentActiveActivity.FINISH);
				lv_employee_list.setAdapter(employeeAdapter);
			}
		}
	}

}

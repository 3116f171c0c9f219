/*
 * Shows a company's logo, name, business scope, address and phone, taken from a Company passed in
 * the intent extras under company, with a back button in the header. onCreate runs initHead,
 * initView, initListener and loadData in that order, so the views exist before setState writes to
 * them.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Company;
import com.cytano.youhuobusiness.ui.base.BaseActivity;
import com.cytano.youhuobusiness.util.LogUtil;

/**
 * @ClassName: 	CompanyDetailActivity
 * @Description:公司详情
 */
public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 标题Log **/
	private static final String TAG = LogUtil.makeLogTag(CompanyDetailActivity.class);
	/** 返回键 **/
	private Button btn_header_back;
	/** 公司简介 **/
	private Button btn_header_title;
	/** 通知提示 **/
	private Button btn_news_tips;
	
	private ImageView iv_company_logo;
	
	private TextView tv_company_name;
	
	private TextView tv_company_business;
	
	private TextView tv_company_address;
	
	private TextView tv_company_contact;
	
	private Company company;
	private Integer cid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		//初始化头部控件
		initHead();
		//初始化布局控件
		initView();
		//初始化监听器
		initListener();
		//加载数据
		loadData();
	}
	
	/**
	 * @Title: 		initHead
	 * @Description:初始化头部信息
	 */
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_news_tips = (Button) findViewById(R.id.btn_header_notification);
		
		btn_header_title.setText("公司简介");
		
		// INVISIBLE hides the notification button while keeping its space in the header.
		btn_news_tips.setVisibility(View.INVISIBLE);
	}

	/**
	 * @Title: 		initView
	 * @Description:初始化布局控件
	 */
	@Override
	public void initView() {
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_business = (TextView) findViewById(R.id.tv_company_business);
		tv_company_address = (TextView) findViewById(R.id.tv_company_address);
		tv_company_contact = (TextView) findViewById(R.id.tv_company_contact);
	}

	/**
	 * @Title: 		initListener
	 * @Description:点击事件监听
	 */
	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	/**
	 * @Title: 		loadData
	 * @Description:加载数据
	 */
	@Override
	public void loadData() {
		//获取公司数据
		Company company = (Company) getIntent().getExtras().getSerializable("company");
		// The local company shadows the field, which stays null. getExtras() and the company extra
		// must both be present, since setState dereferences the result.
		setState(company);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	/**
	 * @Title: setState
	 * @Description:显示公司信息
	 * @return void
	 */
	private void setState(Company company) {

		// The logo value is joined straight after the image host with no separator added, so the
		// stored value has to supply any leading slash. ImageLoader loads it into the view.
		ImageLoader.getInstance().displayImage("http://images.example"+company.getLogo(),iv_company_logo);
		// Each text is set as given; a null getter result leaves that view empty.
		tv_company_name.setText(company.getCname());
		tv_company_business.setText(company.getScope());
		tv_company_address.setText(company.getAddress());
		tv_company_contact.setText(company.getPhone());

	}
	
}

/*
 * Shows a logout confirmation dialog. Cancel goes back; confirm clears the login state in
 * UserHolder and then calls its loginOut and exitApp.
 */
package com.cytano.youhuobusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.UserHolder;
import com.cytano.youhuobusiness.ui.base.BaseActivity;

public class LoginOutActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_loginout, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the dialog window do not close it, so only the buttons or the back key
		// dismiss it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.pop_login_out);
		initView();
		initListener();
		loadData();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			onBackPressed();
			break;
		case R.id.btn_loginout:
			// The login state is set to false before loginOut and exitApp run; this branch does
			// not finish the activity itself.
			UserHolder.getInstance().setLoginState(false);
            UserHolder.getInstance().loginOut();
            UserHolder.getInstance().exitApp();
			break;
		}
	}

	@Override
	public void initHead() {
		
	}
	@Override
	public void initView() {
		btn_loginout = (Button) findViewById(R.id.btn_loginout);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}
	@Override
	public void initListener() {
		btn_loginout.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	@Override
	public void loadData() {
		
	}
}

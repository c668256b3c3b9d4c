/*
 * Drives the screen change after a login attempt. A caller can first show a blocking progress
 * dialog with showProgressDialog. It then passes a numeric state to gotoActivity, which closes
 * that dialog, records the date and state through UserInfoSPUtil, and opens the matching activity.
 * The dialog is the one piece of state the two public methods share; the start methods are
 * package-private helpers that gotoActivity calls.
 */
package com.fenvirex.bl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.RegistActivity;
import com.fenvirex.ui.RegistMainActivity;
import com.fenvirex.ui.RegistUserInfoActivity;
import com.fenvirex.util.DateUtil;

public class LoginBLL {
	private Context context;
	private ProgressDialog pd;
	private UserInfoSPUtil userSp;
	private UserInfoSPUtil_Test userSp2;
	
	public LoginBLL(Context context){
		this.context = context;
		userSp = new UserInfoSPUtil(context);
		userSp2 = new UserInfoSPUtil_Test(context);
	}

	/**
	 * State 0 is the only case that turns on auto-login. States 1 and 2 skip that and open
	 * registration screens, and state 3 stores the date and state and shows a short toast. Any
	 * other value just dismisses the dialog.
	 */
	public void gotoActivity(int state){
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		switch (state) {
		case 0:
			//设置自动登录
			userSp.setAutoLoginFlag(true);
			//登陆时间
			userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
			userSp.setLoginState(String.valueOf(state));
			startMainActivity();
			break;
		case 1:
			userSp.setLoginState(String.valueOf(state));
			//登陆时间
			userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
			startSetPhoneActivity();
			break;
		case 2:
			//登陆时间
			userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
			userSp.setLoginState(String.valueOf(state));
			startSetUserInfoActivity();
			break;
		//服务过期
		case 3:
			//登陆时间
			userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
			userSp.setLoginState(String.valueOf(state));
			Toast.makeText(context, "服务已经过期！请联系管理员！", 0).show();
			break;	
		}
	}
	
	void startMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}
	
	void startSetUserInfoActivity(){
		Intent intent = new Intent(context, RegistUserInfoActivity.class);
		intent.putExtra("update", true);
		context.startActivity(intent);
	}
	
	void startSetPhoneActivity(){
		Intent intent = new Intent(context, RegistActivity.class);
		context.startActivity(intent);
		// Closes the screen returned by RegistMainActivity.getInstance() after RegistActivity has
		// been started.
		RegistMainActivity.getInstance().finish();
	}
	
	public void showProgressDialog(String msg) {
		if (pd == null) {
			// Created once and reused, so repeated calls only change the message; the user cannot
			// cancel it, and gotoActivity dismisses it.
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

}

/*
 * Hosts the registration flow, whose screens UiManager swaps inside linear_container, starting
 * from Regist_SecondStepView with the launch extras. The back key first steps through UiManager's
 * cached views before closing the activity, and onDestroy clears that cache.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.view.Regist_SecondStepView;
import com.fenvirex.ui.view.UiManager;

public class RegistActivity extends Activity {

	private LinearLayout linear_container;
	private boolean isFromSettingActivity;// 是从设置页面过来的吗？
	private String flag;
	private static RegistActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		init();
		// Set after init, so any code run during init that calls getInstance still sees the
		// earlier instance, or null.
		instance=this;
	}

	private void init() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			 b.getString("phone");
			flag = b.getString("flag");//1代表是从设置页面过来的
			
			// Only a "flag" extra of exactly "1" marks the launch as coming from settings; a
			// missing bundle or any other value leaves it false.
			if (!TextUtils.isEmpty(flag)&& "1".equals(flag)) {
				
				isFromSettingActivity = true;
			}
		}
		linear_container = (LinearLayout) findViewById(R.id.linearLayout_container);
		UiManager.getInstance().setContainer(linear_container);
		UiManager.getInstance().setFirstView(Regist_SecondStepView.class);
		UiManager.getInstance().changeView(Regist_SecondStepView.class, b, true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when changeCacheView reports that it handled the key; otherwise it
		// falls through to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && UiManager.getInstance().changeCacheView()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static RegistActivity getInstance(){
		return instance;
	}
	
	public boolean isFromSettingActivity() {
		return isFromSettingActivity;
	}

	@Override
	protected void onDestroy() {
		Log.i("tag", "MainConsultActivity---onDestroy");
		UiManager.getInstance().clearCache();
		super.onDestroy();
	}
	
	
}

/*
 * Runs the forgot-password flow inside one container managed by the UiManager singleton. It starts
 * at Forgot_FirstStepView, which gets the launching intent's extras. Back first asks UiManager to
 * switch to a cached previous view, the cache is cleared in onDestroy, and the static instance
 * points to the last created activity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.view.Forgot_FirstStepView;
import com.fenvirex.ui.view.UiManager;

public class ForgotPasswordActivity extends Activity {

	private LinearLayout linear_container;
	/**
	 * Assigned in onCreate and never reset, so it refers to the most recently created activity.
	 */
	private static ForgotPasswordActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		instance = this;
		init();
	}
	
	private void init(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		linear_container = (LinearLayout) findViewById(R.id.linearLayout_container);
		UiManager.getInstance().setContainer(linear_container);
		// The container must be set before the views are changed, since UiManager places each view
		// inside it.
		UiManager.getInstance().setFirstView(Forgot_FirstStepView.class);
		UiManager.getInstance().changeView(Forgot_FirstStepView.class, bundle , true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键优先切回缓存的上一视图
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(UiManager.getInstance().changeCacheView()){
				return true;
			}
		}
		// Reached when the key is not Back or when UiManager has no cached view to return to.
		return super.onKeyDown(keyCode, event);
	}
	
	public static ForgotPasswordActivity getInstance(){
		return instance;
	}

	@Override
	protected void onDestroy() {

		//清除视图缓存
		UiManager.getInstance().clearCache();
		
		super.onDestroy();
	}
	
}

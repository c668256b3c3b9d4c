/*
 * Shows a questionnaire web page for the stored user id inside a WebView, under a title bar set up
 * in titleManager. onCreate binds the views, wires the title buttons and loads the page. onResume
 * loads it again, so the page is requested on first start and each time the activity returns to
 * the foreground. The static instance lets other screens reach the most recently created activity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;

public class QuestionNaireActivity extends Activity {

	private WebView webView;
	/**
	 * Overwritten by each onCreate, including the refresh button's call, and read through
	 * getInstance.
	 */
	private static QuestionNaireActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_naire);
		instance = this;
		webView = (WebView) findViewById(R.id.wv_oauth);
		titleManager();
		// The user id is read afresh from UserInfoSPUtil at each load rather than cached in a
		// field.
		webView.loadUrl("http://app-service.example/MobileAppAPI/AppWS.asmxcommon/web/questionnaire.aspx?userid=" + new UserInfoSPUtil(this).getUserId() + "&productid=9");
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.loadUrl("http://app-service.example/MobileAppAPI/AppWS.asmxcommon/web/questionnaire.aspx?userid=" + new UserInfoSPUtil(this).getUserId() + "&productid=9");
		webView.getSettings().setJavaScriptEnabled(true);
	}
	public static QuestionNaireActivity getInstance(){
		return instance;
	}
	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		btn_lift.setVisibility(View.GONE);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard from the web page first; after the 300 ms delay,
				// MainActivity's open() runs on the main thread.
				InputMethodManager imm = (InputMethodManager)QuestionNaireActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
				new Handler().postDelayed(new Runnable() {  
                    public void run() {  
                    	MainActivity.getInstance().open();
                    }  
                }, 300);
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("问卷调查");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ImageButton ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refresh reruns onCreate with a null bundle, which sets the layout again, rebinds
				// these title buttons and reloads the page.
				onCreate(null);
			}
		});

		ibtn_right_pen.setVisibility(View.GONE);

	}
}

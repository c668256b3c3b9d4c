/*
 * Contacts menu: each of three rows opens its own screen (search, add from the device, already
 * added), under a shared title bar showing "联系人".
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

public class ShareMainActivity extends Activity implements View.OnClickListener{

	private LinearLayout ll_search_contacts;
	private LinearLayout ll_add_contacts;
	private LinearLayout ll_had_contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main_layout);
		titleManager();
		init();
	}

	private void init() {
		ll_search_contacts = (LinearLayout) findViewById(R.id.ll_search_contacts);
		ll_add_contacts = (LinearLayout) findViewById(R.id.ll_add_contacts);
		ll_had_contacts = (LinearLayout) findViewById(R.id.ll_had_contacts);
		
		ll_search_contacts.setOnClickListener(this);
		ll_add_contacts.setOnClickListener(this);
		ll_had_contacts.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// This screen is not finished on leaving, so Back from the opened screen returns to this
		// menu.
		switch (v.getId()) {
		case R.id.ll_search_contacts:
			startActivity(new Intent(this, SearchContactsActivity.class));
			break;
		case R.id.ll_add_contacts:
			startActivity(new Intent(this, ReadContactsActivity.class));
			break;
		case R.id.ll_had_contacts:
			startActivity(new Intent(this, ReadHadContactsActivity.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the back button, which finishes this screen. The right button is made INVISIBLE rather
	 * than GONE, so it still takes up its space in the title bar.
	 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_content = (TextView) findViewById(R.id.tv_title_content);
		tv_content.setText("联系人");
		Button btn_submit = (Button)findViewById(R.id.btn_title_right);
		btn_submit.setVisibility(View.INVISIBLE);
	}
	
}

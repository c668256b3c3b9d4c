/*
 * Edits a single text value: the title and initial text come from the "title" and "content"
 * extras, and "完成" returns the edited text under "content". The left button finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

public class SettingEditeUserInfoActivity extends Activity {
	EditText eText_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_edite_userinfo);
		titleManager();
		initParamter();
	}

	/**
	 * 标题栏
	 */
	private void titleManager() {
		Button btn_menu = (Button) findViewById(R.id.btn_title_lift);
		btn_menu.setVisibility(View.GONE);// 隐藏左边栏目按钮
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.consult_cancel_title_fm);
		ibtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);// 将内容附在标题栏上
		tv_title.setText(getIntent().getStringExtra("title"));

		Button btn_right = (Button) findViewById(R.id.btn_title_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("完成");
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("content", eText_content.getEditableText().toString());
				// RESULT_FIRST_USER is used rather than RESULT_OK, so callers must check for this
				// code to receive the text.
				setResult(Activity.RESULT_FIRST_USER, data);
				finish();
			}
		});
	}

	private void initParamter() {
		eText_content = (EditText) findViewById(R.id.editText_setting_userinfo);
		String content = getIntent().getStringExtra("content");
		eText_content.setText(content);
		// Places the cursor after the prefilled text; this is skipped when the content is null or
		// empty.
		if(content!=null&&content.length()>0){
			eText_content.setSelection(getIntent().getStringExtra("content").length());
		}
	}
}

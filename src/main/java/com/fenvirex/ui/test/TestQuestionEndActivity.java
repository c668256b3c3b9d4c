/*
 * Completion page with a fixed layout whose single button finishes the activity; it reads no
 * extras and keeps no state.
 */
package com.fenvirex.ui.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.BaseActivity_Test;

/**
 * 测评结束页：用户的测评已全部提交时由测评登录页打开，提示测评已完成，按钮关闭本页。
 */
public class TestQuestionEndActivity extends BaseActivity_Test {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_question_end_xml);
		Button btn_end = (Button) findViewById(R.id.btn_test_end);
		btn_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

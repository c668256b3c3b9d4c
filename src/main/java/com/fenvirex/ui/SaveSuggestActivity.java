/*
 * Sends the user's feedback text to the server and closes on success. commit checks the trimmed
 * text and shows a non-cancelable progress dialog. It then calls UserBase.saveSuggest on a
 * background thread, which posts the result to h on the main thread. onDestroy dismisses and nulls
 * pd, and h treats a null pd as the sign that the activity is gone and drops the late result.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;

/**
 * 意见反馈
 * 
 */
public class SaveSuggestActivity extends Activity {

	EditText et_content;
	private InputMethodManager imm;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savesuggest_layout);

		initParamter();
		titleManager();
		initEvent();

		et_content.requestFocus();
	}

	private void initParamter() {
		et_content = (EditText) findViewById(R.id.editText_setting_savesuggest_content);

	};

	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		btn_lift.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left_back);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("意见反馈");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setText("发表");
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void initEvent() {

		et_content.requestFocus();
	}

	public void commit() {
		final String suggestContent = et_content.getText().toString().trim();

		// Whitespace-only input counts as empty because the text is trimmed first.
		if (TextUtils.isEmpty(suggestContent)) {
			Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			// 联网请求.
			new Thread() {
				public void run() {

					String result = new UserBase(SaveSuggestActivity.this).saveSuggest(suggestContent);

					Message msg = h.obtainMessage();
					msg.what = 1;
					msg.obj = result;
					h.sendMessage(msg);

				}
			}.start();
		}
	}

	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			// Not cancelable, so the dialog stays until h dismisses it when the reply arrives.
			pd.setCancelable(false);
		}
		pd.show();
	}

	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
		super.onDestroy();
	}

	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// pd is null after onDestroy, so a reply that arrives after the screen has closed is
			// ignored.
			if (pd == null) {
				return;
			}
			pd.dismiss();
			switch (msg.what) {
			case 1:
				// Only the exact string "1" counts as success. A null or any other reply shows the
				// failure toast and leaves the screen open with the text still in place.
				if ("1".equals(msg.obj)) {
					Toast.makeText(SaveSuggestActivity.this, "发送成功！谢谢您的参与！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SaveSuggestActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		};
	};
}

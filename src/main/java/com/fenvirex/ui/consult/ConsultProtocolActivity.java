/*
 * Shows the consultation agreement, loaded from an app asset into a WebView with JavaScript on,
 * and gates entry on a "read" checkbox. The enter button tells MainConsultActivity to close the
 * agreement only when that box is checked; otherwise it shows a reminder dialog. A second checkbox
 * saves its state through UserInfoSPUtil on every change.
 */
package com.fenvirex.ui.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;

public class ConsultProtocolActivity extends Activity implements android.view.View.OnClickListener,
	 CompoundButton.OnCheckedChangeListener{
	
	private WebView webView;
	
	private Button btn_enter_consult;
	private CheckBox cb_hint,cb_protocol_readed;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_protocol);
		init();
	}

	protected void init() {
		webView = (WebView) findViewById(R.id.webView_protocol);
		// JavaScript has to be enabled before loadUrl so that the asset page loads with scripts
		// allowed.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/consultation.html");
		btn_enter_consult = (Button) findViewById(R.id.btn_enter_consult);
		btn_enter_consult.setOnClickListener(this);
		cb_protocol_readed = (CheckBox) findViewById(R.id.cb_protocol_readed);
		cb_hint = (CheckBox) findViewById(R.id.cb_hint);
		cb_hint.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_consult:
			// If the box is unchecked, the user stays here and only sees the dialog; if it is
			// checked but no MainConsultActivity instance exists, the click does nothing.
			if (cb_protocol_readed.isChecked()) {
				MainConsultActivity instance = MainConsultActivity.getInstance();
				if (instance != null) {
					instance.closeProtocol();
				}
			}else {
				showDialog();
			}	
			break;
		default:
			break;
		}
	}
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请您先阅读咨询协议");
        // The positive button has an empty listener, so tapping it only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		// Each toggle writes the new checked state at once, so the saved preference always matches
		// the box's last state.
		UserInfoSPUtil userSp = new UserInfoSPUtil(this);
		userSp.setIsHintProtocol(isChecked);
	}
}

/*
 * Wraps a Dialog styled message_dialog whose content is either the inflated test_userinfo_select
 * layout or a view supplied by the caller, laid out at full width. Title text and button lookups
 * all search the current view. setView swaps in new content and clears the cached buttons so they
 * are found again in the new view. show and dismiss track their own isShowing flag instead of
 * asking the Dialog.
 */
package com.fenvirex.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

public class MessageDialog_UserInfo {

	private View view;
	private Context context;
	private Dialog mDialog;
	private Button okButton, cancelButton;
	private String title, message, okButtonInfo, cancelButtonInfo;
	private boolean isCancelable = false;
	/**
	 * Changed only by this class's methods, so it reflects calls made through this wrapper.
	 */
	private boolean isShowing;

	public MessageDialog_UserInfo(Context context) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(
				R.layout.test_userinfo_select, null);
		init();
	}

	public MessageDialog_UserInfo(Context context, View view) {
		this.context = context;
		this.view = view;
		init();
	}

	private void init() {
		mDialog = new Dialog(context, R.style.message_dialog);
		WindowManager.LayoutParams layoutParams;
		layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.horizontalWeight = 1f;
		// Added with width MATCH_PARENT so the content spans the dialog window.
		mDialog.addContentView(view, layoutParams);
		isShowing = false;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		WindowManager.LayoutParams layoutParams;
		layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.horizontalWeight = 1f;
		getDialog().getWindow().getAttributes().horizontalWeight = 1f;
		// setContentView replaces the previous content, whereas init only adds to an empty dialog.
		getDialog().setContentView(view, layoutParams);
		this.view = view;
		// Clears the cached buttons so the getters look them up again in the new view.
		okButton = null;
		cancelButton = null;
		isShowing = false;

	}

	public Dialog getDialog() {
		return mDialog;
	}

	public String getMessage() {
		return message;
	}

	public void setTitle(String title) {
		this.title = title;
		TextView tv_title = (TextView) view
				.findViewById(R.id.textView_userinfo_select_title);
		tv_title.setText(title);
		// A null or empty title hides the title view, so no blank row remains.
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	public Button getOkButton() {
		// Looked up once per view and cached; setView clears the cache.
		if (okButton == null) {
			okButton = (Button) view.findViewById(R.id.button_meesagedialog_ok);
		}
		return okButton;
	}

	public void setOkButtonInfo(String okButtonInfo) {
		this.okButtonInfo = okButtonInfo;
		getOkButton().setText(okButtonInfo);
	}

	public Button getCancelButton() {
		if (cancelButton == null) {
			cancelButton = (Button) view
					.findViewById(R.id.button_meesagedialog_cancel);
		}
		return cancelButton;
	}

	public void setCancelButtonInfo(String cancelButtonInfo) {
		this.cancelButtonInfo = cancelButtonInfo;
		getCancelButton().setText(cancelButtonInfo);
	}

	public void show() {
		getDialog().show();
		isShowing = true;
	}

	public void dismiss() {
		// The Dialog is dismissed only if this wrapper showed it; the flag ends false either way.
		if (isShowing) {
			getDialog().dismiss();
		}
		isShowing = false;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setCancelable(boolean flag) {
		getDialog().setCancelable(flag);
	}

}

/*
 * Wraps an AlertDialog that shows the wait_progressbar layout as a busy indicator. The dialog is
 * built lazily on the first show or dismiss and reused after that.
 */
package com.fenvirex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvirex.goldensunshine_b.R;

public class WaitingDialog {
	private android.app.AlertDialog.Builder builder;
	private android.app.AlertDialog dialog;
	private String message;
	private Context context;
	private View view;

	public WaitingDialog(Context ctx) {
		this.context = ctx;
	}

	public WaitingDialog(Activity context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * Creates the builder, the layout view and the dialog once; the builder being non-null marks
	 * that setup is done, and the layout is set with zero spacing on all sides.
	 */
	private Dialog getBuilder() {
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
			view = LayoutInflater.from(context).inflate(
					R.layout.wait_progressbar, null);
			dialog = builder.create();
			dialog.setView(view, 0, 0, 0, 0);
		}
		return dialog;
	}

	public void show(Context ctx) {
		getBuilder().show();
		getBuilder().show();
	}

	public void dismiss() {
		getBuilder().dismiss();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

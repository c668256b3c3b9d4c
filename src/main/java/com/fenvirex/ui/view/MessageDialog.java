package com.fenvirex.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.test.MessageDialog_UserInfo;

/**
 * The app's message box: MessageDialog_UserInfo on R.layout.message_dialog (title, message, ok
 * and cancel buttons), or on a caller's own view that holds whichever of those it needs.
 */
public class MessageDialog extends MessageDialog_UserInfo {

	public MessageDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.message_dialog, null));
	}

	public MessageDialog(Context context, View view) {
		super(context, view);
	}

	public void setMessage(String message) {
		TextView tv_message = (TextView) getView().findViewById(
				R.id.textView_messagedialog_message);
		if (tv_message != null) {
			tv_message.setText(message);
		}
	}

	/**
	 * Sets the title; a null or empty title hides the title row. A custom view without a
	 * title is left alone.
	 */
	@Override
	public void setTitle(String title) {
		TextView tv_title = (TextView) getView().findViewById(
				R.id.textView_messagedialog_title);
		if (tv_title == null) {
			return;
		}
		tv_title.setText(title);
		tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
}

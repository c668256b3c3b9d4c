/*
 * Shows a status-bar notification for each SHOW_NOTIFICATION broadcast by passing the intent's
 * from, message and NOTIFICATION_URI extras to a new Notifier; other actions are ignored.
 */
package com.fenvirex.notificationpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 新的推送信息到达，显示在通知栏
		String action = intent.getAction();

		if ("com.fenvirex.notificationpush.SHOW_NOTIFICATION".equals(action)) {
			// get notification message
			String from = intent.getStringExtra("from");
			// This extra carries the packet body, which Notifier parses as a JSON array.
			String message = intent.getStringExtra("message");
			String uri = intent.getStringExtra("NOTIFICATION_URI");
			Notifier notifier = new Notifier(context);
			notifier.notify("sdf", "1234567890", from, message, uri);
		}
	}
}

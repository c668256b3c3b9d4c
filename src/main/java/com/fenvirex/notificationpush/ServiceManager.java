/*
 * Wraps a Context to start and stop NotificationService by explicit intent. It also stores the
 * notification icon in the client_preferences file, which XmppManager uses too, and opens the
 * notification settings screen.
 */
package com.fenvirex.notificationpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 推送服务管理：保存通知图标，启动/停止推送服务NotificationService，打开消息提醒设置界面。
 */
public class ServiceManager {

	private Context context;
	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * 设置通知栏图标（Notifier显示通知时读取）
	 * 
	 * @param iconId
	 */
	public void setNotificationIcon(int iconId) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("NOTIFICATION_ICON", iconId);
		// commit writes synchronously, so the icon is saved before this method returns.
		editor.commit();
	}

	/**
	 * 启动推送服务
	 */
	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	/**
	 * 停止推送服务
	 */
	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}

	/**
	 * 进入推送消息设置界面
	 * 
	 * @param context
	 */
	public static void viewNotificationSettings(Context context) {
		// Static and takes its own Context, so it can be called without a ServiceManager instance.
		Intent intent = new Intent(context, NotificationSettingsActivity.class);
		context.startActivity(intent);
	}
}

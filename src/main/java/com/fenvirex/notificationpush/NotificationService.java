/*
 * Keeps an XMPP push connection for as long as the service exists. onCreate opens the connection
 * through XmppManager and onDestroy closes it, while start commands do nothing more.
 */
package com.fenvirex.notificationpush;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.fenvirex.datamodle.AppConstants;

/**
 * 推送服务：创建时由XmppManager在后台连接并登录XMPP服务器，销毁时断开。
 * 收到的消息由MessagePacketListener以SHOW_NOTIFICATION广播发给NotificationReceiver（在清单中注册）。
 */
public class NotificationService extends Service {

	private XmppManager xmppManager;

	/**
	 * 指向本服务的Intent（用于在没有ServiceManager时停止服务）
	 * 
	 * @return
	 */
	public static Intent getIntent() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(AppConstants.PACKAGE_NAME,
				NotificationService.class.getName()));
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(this);
		xmppManager.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and reconnects.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

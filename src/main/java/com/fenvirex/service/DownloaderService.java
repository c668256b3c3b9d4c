/*
 * Builds one Downloader in onCreate and returns that same object as the binder to every client
 * that binds.
 */
package com.fenvirex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvirex.util.Downloader;

/**
 * 下载服务：绑定后返回IDownloader（util/Downloader），所有绑定者共用同一个下载器。
 */
public class DownloaderService extends Service {

	private Downloader downloader;

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new Downloader(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return downloader;
	}
}

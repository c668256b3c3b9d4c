package com.fenvirex.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvirex.util.DowloadFile;

import java.io.File;
import java.io.IOException;

/**
 * 下载文件（新版本安装包、资源包、头像）到指定目录，并可打开下载好的安装包进行安装。
 */
public class DowloadNewVersion {
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	// 最近一次下载保存的文件
	private File lastFile;

	/**
	 * Saves url by HTTP GET as dir/name through DowloadFile, replacing an older file. A null name
	 * takes the text after the last "/" of the url (without any query). A non-200 answer, an empty
	 * url or a broken connection throws IOException, and no partly written file is left.
	 */
	public void downFile(String url, String dir, String name) throws IOException {
		if (url == null || url.length() == 0) {
			throw new IOException("no url to download");
		}
		if (name == null) {
			name = url.substring(url.lastIndexOf("/") + 1);
			if (name.contains("?")) {
				name = name.substring(0, name.indexOf("?"));
			}
		}
		new DowloadFile().downFile(url, dir, name, true);
		lastFile = new File(dir, name);
	}

	/**
	 * Opens the downloaded apk with the package installer. path is the apk itself or the folder
	 * it was saved to; for a folder, the file this object last downloaded there is used, or else
	 * the newest .apk in it. Nothing happens when no apk is found.
	 */
	public void updateProgram(Context context, String path) {
		File apk = new File(path);
		if (apk.isDirectory()) {
			File folder = apk;
			apk = null;
			if (lastFile != null && folder.equals(lastFile.getParentFile())) {
				apk = lastFile;
			} else {
				File[] files = folder.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].getName().endsWith(".apk")
							&& (apk == null || files[i].lastModified() > apk.lastModified())) {
						apk = files[i];
					}
				}
			}
		}
		if (apk == null || !apk.isFile()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		// 由非Activity的Context启动
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

package com.fenvirex.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（新版本安装包、资源包、头像）到指定目录，并可打开下载好的安装包进行安装。
 */
public class DowloadNewVersion {
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	// 最近一次下载保存的文件
	private File lastFile;

	/**
	 * Saves url by HTTP GET as dir/name, creating dir when missing. A null name takes the text
	 * after the last "/" of the url (without any query). A non-200 answer, an empty url or a
	 * broken connection throws IOException, and a partly written file is deleted.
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
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(folder, name);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			done = true;
			lastFile = file;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			if (!done && file.exists()) {
				file.delete();
			}
		}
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

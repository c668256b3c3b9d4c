package com.fenvirex.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 获取本程序的版本号（versionCode）和版本名（versionName）。
 */
public class GetVersion {

	/**
	 * versionCode of this app; -1 when the package manager does not know it.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * versionName of this app; "" when the package manager does not know it.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}

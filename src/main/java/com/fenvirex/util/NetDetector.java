/*
 * Checks whether a mobile or Wi-Fi connection is up, and can send the user to the system wireless
 * settings, either directly or through a dialog.
 */
package com.fenvirex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测类
 * */
public class NetDetector
{
	public static boolean isNetworkAvailable(Context ctx)
	{
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A network type the device lacks yields null NetworkInfo, which leaves its state null and
		// counts as unavailable.
		NetworkInfo.State mobile = null;
		NetworkInfo networkInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo!=null)
		    mobile = networkInfo.getState();

		NetworkInfo.State wifi = null;
		networkInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo!=null)
		    wifi = networkInfo.getState();

		// Connecting counts as available, so true does not yet mean traffic can flow.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
		{
			flag = true;
		}
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{
			flag = true;
		}

		return flag;
	}
	
	/**
	 * Only the settings button acts; the cancel listener is empty, so that button just closes the
	 * dialog.
	 */
	private static void showTips(final Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage("网络错误，请检查网络");
		builder.setPositiveButton("网络设置", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				intoNetworkSetting(ctx);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	
			}
		});
		builder.create();
		builder.show();
	}
	
	public static void intoNetworkSetting(Context ctx){

		// Starts the system wireless settings screen from the given context.
		ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	
	}

}

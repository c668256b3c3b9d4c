/*
 * Serves as an entry screen that fetches a member page image and then opens MainActivity. When a
 * network is available, a worker thread signs the stored user ID and calls the GetVIPPage web
 * service. A "0" response, or no network at all, sends message 98, which opens MainActivity at
 * once. Any other response is treated as an image address and shown at screen size, and after
 * three seconds message 97 opens MainActivity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AES;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network_Test;

import java.util.HashMap;
import java.util.Map;

public class GetVIPPageActivity extends Activity {

	/**
	 * Written by the worker thread and read by the handler when message 99 arrives.
	 */
	private String response = null; // 服务器返回的字符串

	private String serviceURLName = "http://api.example/MobileAppAPI/AppWS.asmx";

	private Map<String, String> inputMap;

	private Bitmap defaultBitmap;

	private LinearLayout ll_vippage;
	private ImageView iv_getvippage;
	private long startTime;
	private long endTime;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_vip_page);
		iv_getvippage = (ImageView) findViewById(R.id.iv_getvippage);
		ll_vippage = (LinearLayout) findViewById(R.id.ll_vippage);
		UserInfoSPUtil_Test util = new UserInfoSPUtil_Test(
				getApplicationContext());
		String _UserID = util.getUserID();
		fillData(_UserID);
	}

	private void fillData(final String _UserID) {

		if(NetDetector.isNetworkAvailable(this)){

		new Thread() {

			@Override
			public void run() {
				Network_Test service = new Network_Test();

				try {
					// The signature is "11|" followed by the AES-encrypted user ID; if encryption
					// throws, key keeps its earlier value, which is null on first use.
					key = "11"
							+ "|"
							+ AES.encryptAES(
									_UserID,
									AppConstants.ENCRYPTKEY);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				inputMap = new HashMap<String, String>();
				inputMap.put("_UserID", _UserID);
				inputMap.put("_Sign", key);
				// 获取服务器操作返回的信息
				response = service.GetWebService("http://tempuri.org/",
						serviceURLName, "GetVIPPage", inputMap, null);
				// Only the exact string "0" counts as no page; null, empty or any other text goes
				// to message 99.
				if ("0".equals(response)) {
					handler.sendEmptyMessage(98);
				} else {
					handler.sendEmptyMessage(99);
				}
			}
		}.start();
		}else{
			// Duration 0 is Toast.LENGTH_SHORT; with no network the screen moves straight on to
			// MainActivity.
			Toast.makeText(this, "当前无网络", 0).show();
			handler.sendEmptyMessage(98);
			}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取会员页面成功
			case 99:
				// If the response is empty, the layout stays visible with no image loaded, and the
				// delayed move to MainActivity still happens.
				ll_vippage.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(response)) {
					// Loads the response as an image sized to the full display width and height.
					setVIPImage(iv_getvippage, response,
							getWindowManager().getDefaultDisplay().getWidth(),
							getWindowManager().getDefaultDisplay().getHeight());
					ll_vippage.setVisibility(View.INVISIBLE);
				}

				endTime = System.currentTimeMillis();
				long del = endTime - startTime;
				// Keeps the page on screen for three seconds, then message 97 opens MainActivity
				// from the handler thread.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(Math.abs(3000));
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						handler.sendEmptyMessage(97);

					};
				}.start();
				break;

			case 98:
				Intent intent = new Intent(GetVIPPageActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;

			// Does the same as 98, but arrives only after the three-second display delay.
			case 97:
				Intent intent1 = new Intent(GetVIPPageActivity.this,
						MainActivity.class);
				startActivity(intent1);
				finish();
				break;

			default:
				break;
			}
		};
	};

	// 设置会员页面图片
	private void setVIPImage(final ImageView imageView, final String imageUrl) {
		startTime = System.currentTimeMillis();
		// The default bitmap is decoded once and reused as the placeholder; an empty address shows
		// only the placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),
					R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}
	}

	/**
	 * Passes the target size to the loader along with whatever defaultBitmap currently holds.
	 */
	private void setVIPImage(final ImageView imageView, final String imageUrl,
			int imageWid, int imageHigh) {
		startTime = System.currentTimeMillis();
		AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
				imageUrl, imageWid, imageHigh);
	}

}

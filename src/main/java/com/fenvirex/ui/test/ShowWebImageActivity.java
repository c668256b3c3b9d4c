/*
 * Shows one network image full screen from the "image" extra. onCreate sets up tap-to-close on the
 * views, then starts a thread that downloads and decodes the image through loadBitmap. That thread
 * posts the bitmap, or null on failure, to handler on the main thread. handler displays the bitmap
 * or shows a failure text. The displayed bitmap is kept in a field so onDestroy can detach and
 * recycle it.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 全屏查看网络图片（"image"为图片地址），点击任意处关闭。
 */
public class ShowWebImageActivity extends Activity {

	private ImageView imageView;
	private TextView tv_info;
	private Bitmap bitmap;
	/**
	 * Screen size in pixels, read in onCreate before the loading thread starts so loadBitmap can
	 * size the decode from it.
	 */
	private int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_webimage);
		imageView = (ImageView) findViewById(R.id.show_webimage_imageview);
		tv_info = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		imageView.setOnClickListener(close);
		tv_info.setOnClickListener(close);
		// Taps on the empty content area also close the page, not only taps on the image or text.
		findViewById(android.R.id.content).setOnClickListener(close);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		final String url = getIntent().getStringExtra("image");
		if (TextUtils.isEmpty(url)) {
			tv_info.setText("没有图片");
			return;
		}
		tv_info.setText("正在加载图片……");
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					bm = loadBitmap(url);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				// Posts even when loading failed: a null obj from an IOException, out of memory or
				// undecodable data makes handler show the failure text.
				handler.sendMessage(handler.obtainMessage(0, bm));
			}
		}.start();
	}

	/** 下载图片，按屏幕大小缩小解码 */
	private Bitmap loadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		byte[] data;
		// The response is buffered whole because it is decoded twice, once for bounds and once for
		// pixels.
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} finally {
			is.close();
			conn.disconnect();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// Doubles the sample size while the next halving would still reach the screen size on one
		// axis. Example: a 4000x3000 image on a 1080x1920 screen goes to 2 because 4000/2=2000 >=
		// 1080. Then 4000/4=1000 and 3000/4=750 are both smaller, so it stops and decodes at
		// 2000x1500. A screen size of 0 leaves the size at 1.
		while (screenWidth > 0 && screenHeight > 0 && (options.outWidth / (sampleSize * 2) >= screenWidth
				|| options.outHeight / (sampleSize * 2) >= screenHeight)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A closing page never shows the bitmap, so it is recycled here.
			if (isFinishing()) {
				if (msg.obj != null) {
					((Bitmap) msg.obj).recycle();
				}
				return;
			}
			if (msg.obj == null) {
				tv_info.setText("图片加载失败");
			} else {
				bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				tv_info.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detach first so the ImageView never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}

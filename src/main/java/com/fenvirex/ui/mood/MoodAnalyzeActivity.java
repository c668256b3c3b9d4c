/*
 * Shows one mood entry together with feedback from the server. onCreate loads a local mood list
 * from MoodList.xml and reads three intent extras. It fills the text views and shows the local
 * image of the list entry whose id matches the mood id extra, then starts a network request. A
 * background thread fetches and parses the feedback and signals the main-thread handler with a
 * code. The handler fills the analysis, joke and photo views from the first result or shows an
 * error toast, then closes the loading dialog.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.Network;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class MoodAnalyzeActivity extends Activity {

	// 常量部分
	public static final String XML_PATH = "/data/data/com.fenvirex.goldensunshine_b/FenviRex/";

	// 变量部分
	List<XmlVo> list_moods = new ArrayList<XmlVo>();
	/**
	 * The worker thread replaces this list before it sends code 3, and the handler reads it only
	 * after that message arrives.
	 */
	List<MoodVo> listVo = new ArrayList<MoodVo>();

	// 控件部分
	TextView tv_mood_analyze;
	TextView tv_mood_laugh;
	private ImageView iv_mood_user_image0;
	ImageView iv_mood_publish_photo0;
	private TextView tv_mood_public_content;
	private TextView tv_mood_feelcomment;

	ProgressDialog pd;
	MyMood mMood;

	/**
	 * getStringExtra returns null for any extra the starting intent did not supply.
	 */
	String _FeelWordIDMark;
	String _PublicContent;
	String _FeelComment;

	/**
	 * Passed as the default image when the shared async loader is first obtained.
	 */
	Bitmap defaultBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_analyze_layout);
		// 加载XML配置文件列表
		try {
			// If parsing throws, list_moods keeps its empty initial list, so the image lookup in
			// initView runs zero times.
			list_moods = XmlParser.parseXml(XML_PATH + "MoodList.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initData must run before initView, because initView reads the extra fields and the
		// already parsed list_moods.
		titleManager();
		initData();
		initView();
		getData();
	}

	private void initData() {
		_FeelWordIDMark = getIntent().getStringExtra("_FeelWordIDMark");
		_PublicContent = getIntent().getStringExtra("_PublicContent");
		_FeelComment = getIntent().getStringExtra("_FeelComment");
	}

	private void initView() {
		iv_mood_publish_photo0 = (ImageView) this
				.findViewById(R.id.iv_mood_publish_photo0);
		tv_mood_public_content = (TextView) this
				.findViewById(R.id.tv_mood_public_content);
		tv_mood_feelcomment = (TextView) this
				.findViewById(R.id.tv_mood_feelcomment);
		this.iv_mood_user_image0 = (ImageView) findViewById(R.id.iv_mood_user_image0);
		tv_mood_analyze = (TextView) findViewById(R.id.tv_mood_analyze);
		tv_mood_laugh = (TextView) findViewById(R.id.tv_mood_laugh);

		tv_mood_public_content.setText(_PublicContent);
		tv_mood_feelcomment.setText(_FeelComment);
		for (int i = 0; i < list_moods.size(); i++) {
			// Every matching entry calls setImage, so if ids repeat, the last match decides the
			// image.
			if (list_moods.get(i).getId().equals(_FeelWordIDMark)) {
				setImage(iv_mood_user_image0, XML_PATH
						+ list_moods.get(i).getImagePath());
			}
		}

	}

	// 设置图片
	private void setImage(ImageView imageView, String imageUrl) {
		// decodeFile returns null when the path cannot be decoded, and that null is handed to the
		// view.
		Bitmap bm = BitmapFactory.decodeFile(imageUrl);
		imageView.setImageBitmap(bm);
	}

	private void getData() {

		// This check runs on the main thread; without a network only a toast appears, with no
		// dialog and no request.
		if (!Network.isNetworkAvailable(MoodAnalyzeActivity.this)) {
			Toast.makeText(MoodAnalyzeActivity.this,
					"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			showingDialog("正在加载...");
			// The request runs off the main thread; results return as codes: -1 for a null
			// response, 0 for the literal "0", and 3 after parsing.
			new Thread() {
				@Override
				public void run() {
					mMood = new MyMood(getApplicationContext());
					String result = mMood.GetFeelTicklingNew();
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else if (result.equals("0")) {
						handler.sendEmptyMessage(0);
					} else {

						listVo = mMood.parseJsonToMoodVoList(result);
						handler.sendEmptyMessage(3);

					}

				};
			}.start();
		}
	}

	/**
	 * The field is initialised while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 3:
				System.out.println(listVo.toString());
				// Only the first parsed item is shown; an empty list leaves the views unchanged
				// but still closes the dialog.
				if (!listVo.isEmpty()) {
					tv_mood_analyze.setText(listVo.get(0).getFeelTickling());
					tv_mood_laugh.setText(listVo.get(0).getJokes());
					setImage2(iv_mood_publish_photo0, listVo.get(0).getFeelPhoto());
				}
				break;
			case -1:
				Toast.makeText(MoodAnalyzeActivity.this, "服务器连接异常！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:

				Toast.makeText(MoodAnalyzeActivity.this, "服务器请求失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message code, including codes the switch does not handle.
			cancelLoadingDialog();
		};
	};

	/****** 描画标题栏 ***************************/
	private void titleManager() {
		// 定位到标题栏
		ImageButton ib_title_left_back = (ImageButton) this
				.findViewById(R.id.ib_title_left_back);

		// This screen hides the back button and uses the right-hand button to close itself.
		ib_title_left_back.setVisibility(View.INVISIBLE);
		TextView tv_title_content = (TextView) this
				.findViewById(R.id.tv_title_content);
		tv_title_content.setText("心情小站");
		Button btn_title_right = (Button) this.findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/******************************* 提示正在加载 *********************************************************/
	public void showingDialog(String message) {
		// The dialog is built once, so its message is set only on the first call; later calls show
		// the first text again.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/***** 设置文章图片信息 **************************/
	private void setImage2(ImageView imageView, String url) {
		// A null or empty URL skips loading and leaves the image view as it was.
		if (!TextUtils.isEmpty(url)) {
			AsynImageLoader asynImageLoader = AsynImageLoader
					.getInstance(defaultBitmap);
			asynImageLoader.loadBitmap(imageView, url);
		}
	}
}

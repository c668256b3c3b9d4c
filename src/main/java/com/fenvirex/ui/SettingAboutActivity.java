/*
 * Shows the about screen: the app's version name, an erWeima image, and entries that open
 * WhatsNewActivity or run a version check. Network work runs on plain background threads, which
 * report back through the handler by message code. Code 1 starts the image download, 2 carries the
 * downloaded bitmap, 99 carries an update result, and -99 means nothing newer was offered. The
 * image is cached as a file and loaded from there on later visits, so the server is asked only
 * when no cached copy decodes. One shared progress dialog covers both requests and is dismissed
 * after the handler finishes most messages.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.DowloadFile;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.io.IOException;
import java.util.List;

public class SettingAboutActivity extends Activity {
	/**
	 * Name of the cached image file, appended to AppConstants.IMAGE_ERWEIMA both when saving and
	 * when decoding.
	 */
	String fileName="erweima.png";
	private Button btnOk;
	private Button btnNo;
	private MessageDialog mMessageDialog;
	private LinearLayout layout_function;
	private LinearLayout layout_version;
	private TextView textView_version;
	/**
	 * Image URL from the server; the lookup thread writes it before sending message 1, and the
	 * download thread started by that message reads it.
	 */
	private String address;
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may touch views. Code -1, sent when the lookup returns nothing usable, has no case
	 * and only dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// The download must stay off the main thread, so message 1 only spawns the thread;
				// the bitmap comes back as message 2.
				new Thread() {
					public void run() {
						final Message msg = Message.obtain();
						Bitmap bitmap = new DowloadFile()
								.downImage(address);
						msg.obj = bitmap;
						msg.what = 2;
						Log.e("erweima--reLayout_erWeima",address);
						handler.sendMessage(msg);	
					}
				}.start();
			}break;
			case 2: {

				try {
						Bitmap bitmap = (Bitmap) msg.obj;
						// A failed download falls back to the bundled drawable. Returning here
						// skips the dismissal below, which the handling of message 1 has already
						// done.
						if(bitmap == null){
							Drawable drawable = getResources()
									.getDrawable(
											R.drawable.erweima);
							reLayout_erWeima
									.setBackgroundDrawable(drawable);
							return;
						}
						// Saving first and then decoding from the file means the image shown is
						// the cached copy that onCreate will find on the next visit.
						new DowloadFile().saveImageFile(
								AppConstants.IMAGE_ERWEIMA,
								bitmap, fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = BitmapFactory
						.decodeFile(AppConstants.IMAGE_ERWEIMA
								+ fileName);
				Drawable drawable = new BitmapDrawable(bitmap);
				reLayout_erWeima
						.setBackgroundDrawable(drawable);
			}break;
			case 99: {
				// 界面检测更新
				boolean isForce = false;
				List<XmlVo> result = (List<XmlVo>) msg.obj;
				// Only the first entry is used; getImportant "1" makes the update forced, while
				// "0" or any other value leaves it optional.
				if (result != null && result.get(0) != null) {
					if ("0".equals(result.get(0).getImportant()))
						isForce = false;
					else if ("1".equals(result.get(0).getImportant()))
						isForce = true;
					popupNewVersionWindow(
							SettingAboutActivity.this.getApplicationContext(),
							result.get(0).getPath(), result.get(0)
									.getDescription(), isForce);
				} else {
					return;
				}
			}
				break;

				case -99:
					Toast.makeText(SettingAboutActivity.this, "当前版本已经是最新版本！", Toast.LENGTH_SHORT).show();

                    break;
			}
			
			// Runs after every case that does not return early, including code 1 before its
			// download has finished.
			if (pd != null && pd.isShowing())
				pd.dismiss();
		}
	};
	private RelativeLayout reLayout_erWeima;
	/**
	 * Single dialog shared by the image lookup and the version check; showProgressDialog creates
	 * it on first use.
	 */
	ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_about_layout);
		titleManager();
		initPrametes();
		Bitmap bitmap = BitmapFactory
				.decodeFile(AppConstants.IMAGE_ERWEIMA
						+ fileName);
		// No cached image decodes (the file is missing or unreadable), so ask the server, passing
		// the current version name and the fixed value 11 as _ProductID.
		if (bitmap == null) {
			getErWeiMaAddress(GetVersion.getVersionName(SettingAboutActivity.this),String.valueOf(11));
		} else {
			Drawable drawable = new BitmapDrawable(bitmap);
			reLayout_erWeima
					.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Sets up the shared title bar: a visible back button that finishes the activity, the title
	 * text, and a right button set INVISIBLE so it still takes its space.
	 */
	private void titleManager() {
		//左侧按钮
		ImageButton iButton_back = (ImageButton) this.findViewById(R.id.ib_title_left_back);
		iButton_back.setVisibility(View.VISIBLE);
		iButton_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingAboutActivity.this.finish();
			}
		});
		//中间按钮
		TextView tView = (TextView) this.findViewById(R.id.tv_title_content);
		tView.setText("关于");
		//右侧按钮
		ImageButton iButton_exit = (ImageButton) this.findViewById(R.id.ib_title_right);
		iButton_exit.setVisibility(View.INVISIBLE);
	}

	/**
	 * Binds the views, shows the installed version name, and wires the two rows to
	 * WhatsNewActivity and to versionDetector.
	 */
	private void initPrametes() {
		textView_version = (TextView)this.findViewById(R.id.textview_settingabout_version);
		textView_version.setText(GetVersion.getVersionName(this));
		reLayout_erWeima = (RelativeLayout) this.findViewById(R.id.relativelayout_erweima);
		layout_function = (LinearLayout)this.findViewById(R.id.linearLayout_setting_function);
		layout_version = (LinearLayout)this.findViewById(R.id.linearLayout_setting_version);
		//开启功能介绍界面
		layout_function.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingAboutActivity.this,WhatsNewActivity.class);
				SettingAboutActivity.this.startActivity(intent);
			}
		});
		
		//版本检测
		layout_version.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				versionDetector();
			}
		});
		
	}
	/**
	 * Asks the server off the main thread for the image address for _resourceVer. An empty reply
	 * or "0" counts as no image and is sent as -1; any other reply sends message 1 to start the
	 * download. Without a network it only shows a toast.
	 */
	public void getErWeiMaAddress(final String _resourceVer,String _ProductID) {
		if (!Network.isNetworkAvailable(this))
			Toast.makeText(this, "当前无网络，请检查您的网络是否正常使用！", Toast.LENGTH_SHORT)
					.show();
		else {

			showProgressDialog("正在检查版本...");

			new Thread() {
				public void run() {

					address = new UserBase(
							SettingAboutActivity.this).GetSemacCodeImage(_resourceVer);

					if (TextUtils.isEmpty(address)) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(address)) {
						handler.sendEmptyMessage(-1);
					} else {
						// 下载二维码图片
						handler.sendEmptyMessage(1);
						super.run();
					}
				}
			}.start();

		}
	}
	/**
	 * Asks the server whether a newer resource exists for the installed version name. Only a
	 * non-empty list whose first entry has resource type "1" goes to the handler as 99; anything
	 * else, including null, becomes -99 and the already-latest toast.
	 */
	public void versionDetector(){
		if (!Network.isNetworkAvailable(this))
			Toast.makeText(this, "当前无网络，请检查您的网络是否正常使用！", Toast.LENGTH_SHORT).show();
		else{

			showProgressDialog("正在检测....");
			
			new Thread(){
				@Override
				public void run() {
					
					UserBase userBase = new UserBase(SettingAboutActivity.this);
					List<XmlVo> result = userBase.existsNewResource(GetVersion.getVersionName(getApplicationContext()));
					LogUtil.i("new version resource path is "+result);
				
					if(result!=null && result.size()>0){
						if(result.get(0).getResourceType().equals("1")){
							Message msg = handler.obtainMessage();
							msg.obj = result;
							msg.what = 99;
							handler.sendMessage(msg);
						}
						else
						handler.sendEmptyMessage(-99);
					}
					else
						handler.sendEmptyMessage(-99);
					
				}
			}.start();
			
		}
	}
	/**
	 * The content is rendered as HTML. When isForce is true the No button is removed and the
	 * dialog is set non-cancelable, so Ok, which opens path, is the only button left.
	 */
	public void popupNewVersionWindow(Context context,final String path,String newVersionContent,boolean isForce){
		// The check's answer can come after the user has left the screen, which then shows nothing.
		if (isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.newversion_layout,null);
		btnOk = (Button) view.findViewById(R.id.button_alarm_ok);
		btnNo = (Button) view.findViewById(R.id.button_alarm_no);
		if(isForce){
			btnNo.setVisibility(View.GONE);
		}
		TextView tv_content = (TextView)view.findViewById(R.id.textView_newversion_content);
		tv_content.setText(Html.fromHtml(newVersionContent));
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
				update(path);
			}
		});
		
		btnNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
		mMessageDialog = new MessageDialog(SettingAboutActivity.this, view);
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}
	
	/**
	 * Hands the update URL to whatever app handles ACTION_VIEW, instead of downloading the update
	 * inside this app.
	 */
	public void update(String url) {
        // 启动浏览器
        Uri path = Uri.parse(url);
        Intent returnIt = new Intent(Intent.ACTION_VIEW, path);
        returnIt.addFlags(268435456);
        startActivity(returnIt);
    }
	
	/**
	 * Reuses one dialog across calls and only changes its message. The user may cancel it, but
	 * that does not stop the background thread, whose result still reaches the handler.
	 */
	public void showProgressDialog(String message){
		if(pd == null){
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
		}
		pd.setMessage(message);
		pd.show();
	}
}

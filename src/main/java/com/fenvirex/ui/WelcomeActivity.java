/*
 * Splash screen that decides where the app goes after launch. After a first install or a version
 * upgrade, it starts a resource update and WhatsNewActivity together, and goes to login once both
 * have finished. Otherwise users without a saved id or auto-login go straight to login. Other
 * users first get a resource check on a background thread, which reports to handler by message
 * code: -1 nothing to do, 2 resources to download, 3 download failed, END route onward. Downloads
 * run one thread each, and a shared counter posts END after the last one completes.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.DowloadNewVersion;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.UpdateRes;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WelcomeActivity extends Activity {

	private final int END = 0x0001;
	/**
	 * Request code for WhatsNewActivity; onActivityResult matches it as case 1.
	 */
	private int WHATS_NEW = 1;
	/**
	 * Both flags are set from different callbacks. Whichever of the resource update and the
	 * what's-new screen finishes second calls startLogin.
	 */
	private boolean isParseOver = false;
	private boolean isWhatsNewOver = false;
	private int programVersion;
	private UserInfoSPUtil userSp;
	private String fileName;
	/**
	 * Written by the check thread and read by download threads, to restore the stored update time
	 * if a download fails.
	 */
	private volatile String lastUpdateTime;
	/**
	 * Counts downloads not yet applied. END is posted when it drops to zero.
	 */
	private final AtomicInteger pendingDownloads = new AtomicInteger();
	ProgressDialog pd;
	private AnimationDrawable animDance;
	Intent intent=null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:// 版本检测连接超时
				LogUtil.i("版本检测连接超时");
				handler.sendEmptyMessage(END);
				break;
			case 2:// 检测到新资源
				List<XmlVo> list = (List<XmlVo>) msg.obj;
				// An empty list means no update, so routing goes ahead at once.
				if(list.size()==0){
					LogUtil.i("版本检测  无更新");
					handler.sendEmptyMessage(END);				
					break;	
				}
				
				 showProgressDialog("检测到有新资源，正在为您配置专属服务……");
				updateRes(list);
				
				
				break;
			case END:// 延迟跳转
				String loginTime = userSp.getLoginTime();
				if (!TextUtils.isEmpty(loginTime)) {
					try {
						Date loginDate = DateUtil.parseToDate(loginTime,
								"yyyy-MM-dd");
						Date nowDate = new Date();
						// Whole days since the last login, by integer division of milliseconds;
						// e.g. 20 days ago gives 20, which is over 15. The auto-login flag is then
						// cleared, so the check below sends the user to LoginActivity2.
						long days = (nowDate.getTime() - loginDate.getTime()) / (1000 * 60 * 60 * 24);
						if (days > 15) {
							intent = new Intent(WelcomeActivity.this,
									LoginActivity2.class);
							userSp.setAutoLoginFlag(false);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				boolean autoLogin = userSp.getAutoLoginFlag();
				if (autoLogin) {
					intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
				} else {
					intent = new Intent(WelcomeActivity.this,
							LoginActivity2.class);
				}
				// The target screen is started after a 2000 ms delay. Finishing removes the splash
				// from the back stack.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.zoom_out_enter,
								R.anim.zoom_out_exit);
					}
				}, 2000);
				break;
			case 3://(更新资源时,网络异常)
				// Update failure offers a retry, which runs checkResource again, or an exit that
				// finishes the activity.
				showUpdateDialog();
				
				break;
			}
			
		}
	};
	
private void showUpdateDialog() {
		final MessageDialog messageDialog= new MessageDialog(WelcomeActivity.this);
		messageDialog.setMessage("数据更新失败，再来一次！");
		messageDialog.setOkButtonInfo("再来一次");
		messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				checkResource();
				
			}
		});
		messageDialog.setCancelButtonInfo("退出程序");
		messageDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				finish();
			}
		});
		messageDialog.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_layout);

		userSp = new UserInfoSPUtil(this);
		programVersion = userSp.getProgramVersion();

		// A stored version of 0 means none was saved. A higher installed code means an upgrade,
		// e.g. stored 3 and installed 4 takes this path and also turns off auto-login.
		if (programVersion == 0 || GetVersion.getVerCode(this) > programVersion) {
			// 程序版本与保存的版本不一致：程序有更新，进入介绍页面
			initRes();
			Intent intent = new Intent(this, WhatsNewActivity.class);
			startActivityForResult(intent, WHATS_NEW);
			
			userSp.setAutoLoginFlag(false);
		} else { // 程序版本与保存的版本一致,执行跳转
			welcomeView();
		}
	}

	private void initRes() {
		File file = new File(AppConstants.targetDir);
		if (file.exists()) {
			file.delete();
		}

		UpdateRes up = new UpdateRes(this);
		up.setOnUpdatedListener(new UpdateRes.onUpdatedListener() {

			@Override
			public void onUpdated(boolean isSuccess) {

				if (isWhatsNewOver) {
					startLogin();
				} else {
					isParseOver = true;
				}
			}
		});

		up.updateThread(true);
	}

	private void startLogin() {
		Intent intent = new Intent(this, LoginActivity2.class);
		startActivity(intent);
		finish();
	}

	public void welcomeView() {
		// Without a stored user id or with auto-login off, the resource check is skipped and login
		// opens directly.
		if (userSp.getUserId() == null || !userSp.getAutoLoginFlag()) {
			startLogin();
		} else {
			checkResource();
		}
	}

	private void checkResource() {
		// With no network the check is skipped and routing happens straight away.
		if (!NetDetector.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前没有可用网络", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(END);
		} else {
			new Thread() {
				@Override
				public void run() {
					UserBase ub;
					String updateTime = userSp.getUpdateTime();
					List<XmlVo> listResource = new ArrayList<XmlVo>();
					ub = new UserBase(WelcomeActivity.this);
					listResource = ub.checkResource(
							WelcomeActivity.this,
							GetVersion.getVersionName(WelcomeActivity.this),
							updateTime);

					// Compares the list's string form: an empty list prints as "[]" and a null one
					// as "null", and both are treated like a timeout.
					if (("welcomeActivity" + listResource).equals("welcomeActivity[]")
							|| ("welcomeActivity" + listResource).equals("welcomeActivitynull")) {
						handler.sendEmptyMessage(-1);
					} else {

						Log.e("TAG","TAG--WelcomeActivity--listResource" + listResource);
						lastUpdateTime = updateTime;
						// The first item's update time is saved before downloading; the old value
						// is kept in lastUpdateTime for rollback.
						userSp.setUpdateTime(listResource.get(0).getUpdateTime());
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = listResource;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	private void updateRes(List<XmlVo> list) {
		// Set to the full count before any thread starts, so an early finisher cannot bring it to
		// zero too soon.
		pendingDownloads.set(list.size());
		for (int i = 0; (list != null) && (i < list.size()); i++) {
			final String path = list.get(i).getPath();
			final String updateTime = list.get(i).getUpdateTime();
			
			// File name is the text after the last slash, e.g. "res/pack.zip" gives "pack.zip".
			fileName = path.substring(path.lastIndexOf("/") + 1);
			// 每个下载线程使用自己的文件名
			final String downloadFileName = fileName;
			new Thread() {
				public void run() {

					try {
						DowloadNewVersion dowloadVersion = new DowloadNewVersion();
						dowloadVersion.downFile(path, AppConstants.targetDir, downloadFileName);
						UpdateRes up = new UpdateRes(WelcomeActivity.this);
						up.setOnUpdatedListener(new UpdateRes.onUpdatedListener() {
							@Override
							public void onUpdated(boolean isSuccess) {
								// After applying the download, its file is deleted and that item's
								// update time recorded. The last to finish posts END.
								File file = new File(AppConstants.targetDir + downloadFileName);
								if (file.exists()) {
									file.delete();
								}
								userSp.setUpdateTime(updateTime);
								if (pendingDownloads.decrementAndGet() == 0) {
									handler.sendEmptyMessage(END);
								}
							}
						});
						up.updateThread(AppConstants.targetDir + downloadFileName, true);
					} catch (IOException e) {
						e.printStackTrace();
						// On a failed download the stored update time goes back to the value
						// before this check, and the retry dialog is requested.
						userSp.setUpdateTime(lastUpdateTime);
						handler.sendEmptyMessage(3);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from WhatsNewActivity (request 1) counts. It joins the resource
		// update through the two flags.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (isParseOver) {
					startLogin();
				} else {
					isWhatsNewOver = true;
				}
				break;
			}
		}
	}
	
	/**
	 * Both overloads share one non-cancelable dialog. This one sets its default message only when
	 * first creating it, while the other sets the given message on every call.
	 */
	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
			pd.setMessage("正在初始化，请稍等……");
		} 

		pd.show();
	}
	
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		} 
		pd.setMessage(msg);
		pd.show();
	}

}

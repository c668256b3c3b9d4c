/*
 * Shows the settings screen and keeps the user's head image and bind-phone label current. On
 * creation it either fetches the profile on a worker thread or, when offline, loads the cached
 * head image from local storage. Worker threads only post message codes to the shared handler,
 * which does all view and preference updates on the main thread. Row clicks open other screens or
 * show in-page dialogs for password change, logout and cache clearing. Two progress dialogs are in
 * use: progressDialog for password submission and pd for cache clearing. The handler dismisses
 * both after every message it handles.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.notificationpush.NotificationService;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.alarm.SetAlarmActivity;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.SDImageUtil;

import java.io.File;
import java.text.DecimalFormat;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description 设置页面
 */
public class SettingActivity extends Activity implements OnClickListener {
	
	/**
	 * Message codes that worker threads post to the handler. Empty profile responses map to
	 * OUTTIME, and a null password-update result maps to UPDATE_FAIL_OUTTIME.
	 */
	protected static final int QUIT_SYSTEM = 0;// 登出
	protected static final int UPDATE_FAIL = 1;
	protected static final int UPDATE_FAIL_OUTTIME = 2;
	protected static final int UPDATE_SUCCESS = 3;
	protected static final int GET_INFO_FAIL = 4;
	protected static final int GET_INFO_SUCCESS = 5;
	protected static final int DOWNLOAD_FAIL = 6;
	protected static final int DOWNLOAD_SUCCESS = 7;
	protected static final int UPDATE_FAIL_OLD_ERR = 8;
	protected static final int OUTTIME = -1;

	private LinearLayout linear_push;
	private LinearLayout linear_alarm;
	private LinearLayout linear_quit;
	private LinearLayout linear_idea;
	private LinearLayout linear_modify_password;
	private LinearLayout linear_userInfo;
	private LinearLayout linearLayout_bindphone;
	private LinearLayout linear_about;
	private LinearLayout linear_delete;
	private ProgressDialog progressDialog;
	private ImageView iv_head;
	private TextView textView_bindphone;
	private UserInfoSPUtil userInfoSPUtil;

	private Button btn_commit;
	private Button btn_cancel;
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new_password_2;
	private View modifyPasswordView;
	private MessageDialog mMessageDialog;
	private LayoutInflater mInflater;
	private UserBase mUserBase;

	/**
	 * Filled by setHeadBitmapFromSdkard from a locally stored file, and read again when
	 * DOWNLOAD_SUCCESS is handled.
	 */
	private Bitmap currentHeadBitmap;
	private String currentHeadBitmapPath;

	private boolean autologin;// 是否需要自动登录
	private UserInfoVo userInfo;
	/**
	 * Last head image URL applied to the view; it starts empty and changes only on a local-file
	 * hit or when profile data is saved.
	 */
	private String userImageurl = "";
	FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Views and userInfoSPUtil must exist before getUserInfo runs, because its offline branch
		// calls setHeadBitmapFromSdkard synchronously and that method reads iv_head and the
		// preferences.
		titleManager();
		initParameter();
		getUserInfo();
		initEvent();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 标题栏
	 */
	private void titleManager() {
		Button btn_menu = (Button) findViewById(R.id.btn_title_lift);
		btn_menu.setVisibility(View.GONE);// 隐藏左边栏目按钮
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button opens the main activity's menu through its static instance
				// instead of finishing this screen.
				MainActivity.getInstance().open();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);// 将内容附在标题栏上
		tv_title.setText(getResources().getString(R.string.user_setting));

		Button btn_right = (Button) findViewById(R.id.btn_title_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化参数
	 */
	private void initParameter() {
		linear_push = (LinearLayout) findViewById(R.id.linearLayout_setting_push);
		linear_alarm = (LinearLayout) findViewById(R.id.linearLayout_setting_alarm);
		linear_quit = (LinearLayout) findViewById(R.id.linearLayout_setting_quitSystem);
		linear_idea = (LinearLayout) findViewById(R.id.linearLayout_setting_idea);
		linear_modify_password = (LinearLayout) findViewById(R.id.linearLayout_setting_password);
		linear_userInfo = (LinearLayout) findViewById(R.id.linearLayout_setting_userInfo);
		linear_about = (LinearLayout) findViewById(R.id.linearLayout_setting_about);
		linear_delete = (LinearLayout) findViewById(R.id.linearLayout_setting_delete_caching);
		linearLayout_bindphone = (LinearLayout) findViewById(R.id.linearLayout_setting_bindphone);

		iv_head = (ImageView) findViewById(R.id.imageView_setting_userInfo_image);
		textView_bindphone = (TextView) findViewById(R.id.textView_setting_bindphone);

		userInfoSPUtil = new UserInfoSPUtil(this);
	}

	private void initEvent() {
		linear_push.setOnClickListener(new OnClickListener() {// 消息提醒
			@Override
			public void onClick(View v) {
				ServiceManager.viewNotificationSettings(SettingActivity.this);// 进入推送消息设置界面
			}
		});
		linear_alarm.setOnClickListener(new OnClickListener() {// 定时提醒
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SetAlarmActivity.class);
				startActivity(intent);
			}
		});
		linear_quit.setOnClickListener(new OnClickListener() {// 退出登录
			@Override
			public void onClick(View v) {
				loginOutDialog();
			}
		});
		linear_idea.setOnClickListener(new OnClickListener() {// 意见反馈
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SaveSuggestActivity.class);
				startActivity(intent);
			}
		});
		linear_modify_password.setOnClickListener(new OnClickListener() {// 修改密码
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
		linearLayout_bindphone.setOnClickListener(new OnClickListener() {// 绑定手机
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, RegistActivity.class);
				// The current phone is passed only after the profile has loaded with a non-empty
				// bound phone. The result comes back under request code 2.
				if (userInfo != null && !TextUtils.isEmpty(userInfo.getBindPhone()) && (userInfo.getBindPhone() != null)) {
					intent.putExtra("phone", userInfo.getBindPhone());
				}
				intent.putExtra("flag", "1");
				startActivityForResult(intent, 2);
			}
		});
		linear_userInfo.setOnClickListener(new OnClickListener() {// 修改个人资料
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SettingUserInfoActivity.class);
				// Request code 1 returns the new image path under "headerImagePath", which
				// onActivityResult applies to the head view.
				startActivityForResult(intent, 1);
			}
		});
		linear_about.setOnClickListener(new OnClickListener() {// 关于
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SettingAboutActivity.class);
				startActivity(intent);
			}
		});
		linear_delete.setOnClickListener(new OnClickListener() {// 清除缓存
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage("您确定清除所有缓存么？");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();// 显示请稍后dialog
						// The cache wipe runs off the main thread after a one-second pause.
						// deleteImages ends by posting 99, and handling that message closes pd.
						new Thread() {
							@Override
							public void run() {
								try {
									this.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								deleteImages();
							}
						}.start();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();

			}
		});
	}

	/**
	 * 修改密码
	 */
	private void modifyPassword() {
		// Every call inflates a fresh dialog and rebinds the fields, so onClick always reads the
		// inputs of the latest dialog. This activity is the listener for both buttons.
		mInflater = LayoutInflater.from(this);
		modifyPasswordView = mInflater.inflate(R.layout.setting_modify_password, null);
		et_old_password = (EditText) modifyPasswordView.findViewById(R.id.et_old_password);
		et_new_password = (EditText) modifyPasswordView.findViewById(R.id.et_new_password);
		et_new_password_2 = (EditText) modifyPasswordView.findViewById(R.id.et_new_password_2);
		btn_commit = (Button) modifyPasswordView.findViewById(R.id.btn_set_modify_password_ok);
		btn_cancel = (Button) modifyPasswordView.findViewById(R.id.btn_set_modify_password_cancel);
		btn_commit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		mMessageDialog = new MessageDialog(this, modifyPasswordView);
		// The dialog cannot be cancelled, so only the confirm or cancel button can close it.
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}

	/**
	 * 联网请求修改密码
	 */
	public void updatePassword(final String oldPassword, final String newPassword) {

		// With no network, the progressDialog that onClick opened just before this call must be
		// closed here, because no worker thread will post a message to close it.
		if (!NetDetector.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查网络！", Toast.LENGTH_SHORT).show();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {

			// Created lazily and shared with getUserInfo.
			if (mUserBase == null) {
				mUserBase = new UserBase(this);
			}
			// 请求网络
			new Thread() {
				@Override
				public void run() {
					// The result is mapped as follows: null means timeout, "0" means failure, "1"
					// means success and "2" means the old password was wrong. Any other value
					// sends no message.
					String result = mUserBase.updatePassWord(SettingActivity.this, oldPassword, newPassword);
					if (result == null) {
						handler.sendEmptyMessage(UPDATE_FAIL_OUTTIME);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(UPDATE_FAIL);// 修改失败
					} else if ("1".equals(result)) {
						handler.sendEmptyMessage(UPDATE_SUCCESS);// 修改成功
					} else if ("2".equals(result)) {
						handler.sendEmptyMessage(UPDATE_FAIL_OLD_ERR);// 原密码错误
					}
				}
			}.start();
		}
	}

	/**
	 * 设置用户头像为卡片头像
	 */
	private void setHeadBitmapFromSdkard() {

		// A stored URL is turned into a file name to look up a saved bitmap. On a miss, the
		// default head is shown and the stored URL is cleared, so later calls skip the lookup.
		String url = userInfoSPUtil.getImageUrl();
		if (url != null && !"".equals(url)) {
			currentHeadBitmap = SDImageUtil.getBitmapByName(SDImageUtil.getNameByUrl(url));
			if (currentHeadBitmap != null) {
				iv_head.setImageBitmap(currentHeadBitmap);
				userImageurl = url;
			} else {
				iv_head.setImageResource(R.drawable.feel_user_default_head);
				userInfoSPUtil.setImageUrl("");
			}
		} else {
			iv_head.setImageResource(R.drawable.feel_user_default_head);
		}
	}

	private void saveUserInfo() {
		// Needs userInfo to be non-null, which is only called after a successful profile load. It
		// copies the image URL and birthday into preferences. The label switches to "rebind" only
		// when a phone is bound.
		userImageurl = userInfo.getUserImage();
		userInfoSPUtil.setImageUrl(userImageurl);
		userInfoSPUtil.setBITYHDAY(userInfo.getBirth());
		if (!TextUtils.isEmpty(userInfo.getBindPhone()) && (userInfo.getBindPhone() != null)) {
			textView_bindphone.setText("重新绑定手机");
		}
	}

	/**
	 * 退出登录操作
	 */
	public void loginOutDialog() {
		mMessageDialog = new MessageDialog(this);
		mMessageDialog.setMessage("注销登录后用户数据不会消失，本帐号可继续使用，您确定要注销登录吗？");

		mMessageDialog.getOkButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 点击yes
				// Order: close the dialog, then clear the session and close every activity, then
				// open the login screen, and finally finish this one.
				mMessageDialog.dismiss();
				quitSystem();// 停止service推送，取消保存信息
				Intent intent = new Intent(SettingActivity.this, LoginActivity2.class);
				startActivity(intent);
				finish();// 结束当前Activity
			}
		});
		mMessageDialog.getCancelButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 点击no
				mMessageDialog.dismiss();
			}
		});
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();

	}

	/**
	 * 退出系统
	 */
	@SuppressWarnings("deprecation")
	protected void quitSystem() {
		// Clears the stored user id, image URL and auto-login flag, and sets the permission flag
		// to "0".
		userInfoSPUtil.setNoPermission("0");// 无操作权限的接口
		userInfoSPUtil.setAutoLoginFlag(false);
		userInfoSPUtil.setUserId("");// 将用户Id清除掉
		userInfoSPUtil.setImageUrl("");
		// 停止推送服务
		stopService(NotificationService.getIntent());
		
		MyApplication.closeAllActivity();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages on
	 * that thread. Every case falls through to dismissing both progress dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_FAIL:
				Toast.makeText(SettingActivity.this, "网络不稳定，修改密码失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_FAIL_OUTTIME:
				Toast.makeText(SettingActivity.this, "网络连接超时，修改失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUCCESS:
				Toast.makeText(SettingActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
				break;
			case GET_INFO_FAIL:
				setHeadBitmapFromSdkard();
				break;
			case GET_INFO_SUCCESS:
				// The head image is shown from the server's URL before saveUserInfo stores that
				// URL in preferences.
				setUserImage(iv_head, userInfo.getUserImage());
				saveUserInfo();
				break;
			case DOWNLOAD_FAIL:
				iv_head.setImageResource(R.drawable.feel_user_default_head);
				break;
			case DOWNLOAD_SUCCESS:
				iv_head.setImageBitmap(currentHeadBitmap);
				// The head image path is replaced before saveUserInfo, so the local path is what
				// gets stored.
				userInfo.setUserImage(currentHeadBitmapPath);
				saveUserInfo();
				break;
			case UPDATE_FAIL_OLD_ERR:
				Toast.makeText(SettingActivity.this, "原密码错误，修改失败", Toast.LENGTH_SHORT).show();
				break;
			case OUTTIME:
				Toast.makeText(SettingActivity.this, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// 99 is posted by deleteImages. fileSize is reset after reporting, so the next wipe
			// counts from zero. For example, 1536 bytes is reported as "1.50K".
			case 99:
				if (fileSize == 0) {
					Toast.makeText(SettingActivity.this, "您没有可清除的缓存！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SettingActivity.this, "清除成功"+",您一共清除了" +FormetFileSize(fileSize)+"的缓存！", Toast.LENGTH_LONG).show();
					fileSize = 0;
				}
				break;
			default:
				break;
			}
			cancelProgressDialog();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * 为了获取用户是否已绑定手机而联网请求数据
	 */
	public void getUserInfo() {

		// Online, the flow goes as follows. An empty response posts OUTTIME, "0" posts
		// GET_INFO_FAIL, which falls back to the cached head, and anything else is parsed as JSON
		// and its first item is used. Offline, the cached head is loaded right away.
		if (NetDetector.isNetworkAvailable(this)) {// 判断是否有网络，并做相应处理
			if (mUserBase == null) {
				mUserBase = new UserBase(this);
			}
			// 请求网络
			new Thread() {
				@Override
				public void run() {
					String result = mUserBase.getUserInfo(SettingActivity.this);
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(OUTTIME);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(GET_INFO_FAIL);
					} else {
						// userInfo is written on this worker thread; the handler reads it only
						// after the message arrives.
						userInfo = (UserInfoVo) UserBase.getUserInfoVoFromJson(result).get(0);
						if (userInfo != null) {
							Message msg = new Message();
							msg.what = GET_INFO_SUCCESS;
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		} else {
			setHeadBitmapFromSdkard();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on. For request 2, the bind flag is set to true even
		// when the returned phone is empty, while the label changes only for a non-empty phone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String imageUrl = data.getStringExtra("headerImagePath");
				setUserImage(iv_head, imageUrl);
				break;
			case 2:
				if (data != null) {
					String content = data.getStringExtra("phone");
					if (!TextUtils.isEmpty(content) && (content != null)) {
						textView_bindphone.setText("重新绑定手机");
					}
					if (userInfo != null) {
						userInfo.setBindPhone(content);
					}
					userInfoSPUtil.setIsBindPhone(true);// 设置已绑定手机状态为true
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_modify_password_ok:

			// Checks run in order: old password, new password, confirmation, then whether the two
			// new entries match. The first failure shows a toast and leaves the dialog open. Only
			// when all checks pass is the spinner shown, the dialog closed and the update started.
			String oldPassword = et_old_password.getText().toString();
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(SettingActivity.this, "请输入原密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			String password1 = et_new_password.getText().toString();
			String password2 = et_new_password_2.getText().toString();
			if (TextUtils.isEmpty(password1)) {
				Toast.makeText(SettingActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(password2)) {
				Toast.makeText(SettingActivity.this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!password1.equals(password2)) {
				Toast.makeText(SettingActivity.this, "两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 执行修改密码操作
			showWD("正在提交，请稍候……");
			mMessageDialog.dismiss();// 只要按钮点击就让Dialog关掉
			updatePassword(oldPassword, password1);
			break;
		case R.id.btn_set_modify_password_cancel:
			mMessageDialog.dismiss();
			break;
		}
	}

	private void showWD(String string) {
		// The dialog is built once, and its message is set only at that point, so later calls keep
		// the first text.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage(string);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	Bitmap defaultBitmap;
	AsynImageLoader asyn;

	private void setUserImage(ImageView imageView, String imageUrl) {
		// Decoded once and reused both as the empty-URL image and as the async loader's
		// placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this, R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else if (imageUrl.contains("http://")) {// 下载的图片
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageView, imageUrl);
		} else if (imageUrl.contains(SettingUserInfoActivity.IMAGE_DIR)) {// 如果是本地保存的图片
			imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
		}
	}

	private static final String IMAGE_DIR = AppConstants.targetDir + "Images" + File.separator;
	/**
	 * Running byte total. It is added to on the cache-clearing worker thread, then read and reset
	 * by the handler when it handles 99.
	 */
	long fileSize;
	
	private void deleteImages() {
		// The length of every listed entry is added to fileSize first. Then only regular files are
		// deleted, and subdirectories remain. Message 99 is posted whether or not the directory
		// exists.
		File file_data = new File(AsynImageLoader.rootDir+"GoldenSunshine_B"+File.separator+"Cache");
		File[] files_data = null;
		if (file_data.exists()) {
			try {
				files_data = file_data.listFiles();
				for (int i = 0; i < files_data.length; i++) {
					fileSize += files_data[i].length();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			for (int i = 0; files_data != null && i < files_data.length; i++) {
				if (files_data[i].isFile()) {
					
					files_data[i].delete();
				}
			}
		}

		handler.sendEmptyMessage(99);
	}
	/**
	 * Picks the unit by thresholds of 1024, 1048576 and 1073741824. "#.00" keeps two decimals, so
	 * 500 gives "500.00B" and 3145728 gives "3.00M".
	 */
	public String FormetFileSize(long fileS) {//格式化文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		
		return fileSizeString;
	}
	ProgressDialog pd;
	/**
	 * Built once and cancelable by the user. It covers the cache-clearing wait and is closed in
	 * cancelProgressDialog.
	 */
	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

	}
}

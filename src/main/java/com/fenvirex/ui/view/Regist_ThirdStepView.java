/*
 * Runs the last registration step: it checks the SMS code for the phone number passed in the
 * bundle and binds that phone to the account. It then either returns the phone to the settings
 * screen or logs in again and opens the main screen. Each network call runs on its own worker
 * thread and reports back only through handler message codes, so toasts, dialogs and activity
 * changes all happen on the handler's thread. The chain runs: click, then code check
 * (VERIFY_SUCCESS), then bind (BINDER_SUCCESS), then login (AUTOFLAG_OK). When the returned user
 * differs from the stored one, a resource check follows and ends in FINISH_AFTER_UPDATE2. The
 * single ProgressDialog pd is shared by every step that shows or hides a dialog.
 */
package com.fenvirex.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.RegistActivity;
import com.fenvirex.ui.RegistMainActivity;
import com.fenvirex.ui.SettingActivity;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.NumMatches;

import java.util.List;

public class Regist_ThirdStepView extends BaseView {
	private Button btn_next;
	private EditText et_code;
	private EditText et_password;
	private EditText et_password2;
	TextView tv_phoneNum;
	ProgressDialog pd;
	String response;
	String result;
	UserInfoSPUtil userSp;

	/**
	 * Message "what" codes that the worker threads send to handler; handleMessage dispatches on
	 * them, so each code used as a case label must keep a distinct value.
	 */
	protected static final int VERIFY_FAILED = 0;
	protected static final int VERIFY_SUCCESS = 1;
	protected static final int VERIFY_SUCCESS2 = 9;
	protected static final int SAVEVERIFY_SUCCESS = 4;
	protected static final int SAVEVERIFY_FAILED = 3;
	protected static final int ALARM_AFTER_UPDATE = 8;
	private static final int GET_INFO_SUCCESS = 12;// 查询用户信息成功
	private static final int BINDER_SUCCESS = 13;// 绑定成功
	private static final int BINDER_FALED = 14;// 绑定失败
	protected static final int FINISH_AFTER_UPDATE2 = 10;
	private static final int AUTOFLAG_FAIL = 97;
	private static final int AUTOFLAG_OK = 98;
	private static final int AUTOFLAG_ERROR = 99;
	private static final int AUTOFLAG_NEXT = 100;
	private static final int UPLOAD_FAIL = 11;
	private static final int UPLOAD_SUCCESS = 2;
	private static final int UPLOAD_FAIL_OUTTIME = -1;
	protected static final int GET_INFO_FAIL = 6;
	private static final int FINISH_AFTER_UPDATE = 7;

	public Regist_ThirdStepView(Context context, Bundle bundle) {
		super(context, bundle);
		userSp = new UserInfoSPUtil(context);
	}

	/**
	 * Set from the first user entry of a login response in AUTOFLAG_OK; in this class it is only
	 * written and logged.
	 */
	private int loginState;

	protected void init() {
		container = (ViewGroup) inflater.inflate(
				R.layout.regist_thirdstep_layou, null);
		btn_next = (Button) container
				.findViewById(R.id.button_regist_thirdstep_next);
		et_code = (EditText) container
				.findViewById(R.id.editText_regist_thirdstep_testingNum);
		et_password = (EditText) container
				.findViewById(R.id.editText_regist_thirdstep_password);
		et_password2 = (EditText) container
				.findViewById(R.id.editText_regist_thirdstep_password2);
		tv_phoneNum = (TextView) container
				.findViewById(R.id.textView_regist_thirdstep_phoneNum);
		// The phone number comes from the bundle key "phoneNum", and every later request reads it
		// back from this TextView, not from the bundle.
		tv_phoneNum.setText(bundle.getString("phoneNum"));

		// userSp2 is created here rather than in the constructor, so the AUTOFLAG_OK branch relies
		// on init having run first.
		userSp2 = new UserInfoSPUtil_Test(context);
		titleManager();
	}

	UserInfoSPUtil_Test userSp2;

	private void titleManager() {
		Button btn_left = (Button) container.findViewById(R.id.btn_title_lift);
		btn_left.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton)container.findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.d_btn_title_return_src);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back arrow returns to the previous screen on UiManager's back stack instead
				// of finishing an activity.
				UiManager.getInstance().changeCacheView();			
			}
		});
		TextView tv_title = (TextView) container
				.findViewById(R.id.tv_title_content);
		tv_title.setText("认证");
		Button btn_right = (Button) container
				.findViewById(R.id.btn_title_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_regist_thirdstep_next:
			String textingNum = et_code.getText().toString();
			String passWord = et_password.getText().toString();
			String passWord2 = et_password2.getText().toString();
			// Only an empty verification code stops the submit at this point.
			if (testing(textingNum, passWord, passWord2)) {
				commit(textingNum, passWord, passWord2);
			}
			break;
		}
		// BaseView's own click handling runs after this, for every click including the next
		// button.
		super.onClick(v);
	}

	private boolean testing(String textingNum, String passWord,
			String passWord2) {
		boolean b = false;
		if (TextUtils.isEmpty(textingNum)) {
			Toast.makeText(RegistActivity.getInstance(), "验证码不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Sends only the phone and the code; both are reread from the views into final locals so the
	 * worker thread can capture them.
	 */
	private void commit(String textingNum, String password, String password2) {
		if (!NetDetector.isNetworkAvailable(RegistActivity.getInstance())) {
			Toast.makeText(RegistActivity.getInstance(), "网络错误，请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {
			final String phoneNum = tv_phoneNum.getText().toString();
			final String code = et_code.getText().toString();
			showProgressDialog();
			new Thread() {
				public void run() {
					UserBase userBase = new UserBase(context);
					// A null or empty reply maps to the timeout code, exactly "1" to success, and
					// anything else to a failed check.
					response = userBase.CheckVerificationCode(phoneNum, "11",
							code);
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
					} else if ("1".equals(response)) {
						handler.sendEmptyMessage(VERIFY_SUCCESS);
					} else {
						handler.sendEmptyMessage(VERIFY_FAILED);
					}
				};
			}.start();
		}
	}

	/**
	 * The message is set only when pd is first created. If the other overload created pd, its last
	 * message is shown again, e.g. "正在为您配置专属服务……" instead of "请稍候...".
	 */
	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候...");
		}
		pd.show();
	}

	/**
	 * Binds the verified phone on a worker thread; only the exact reply "1|成功" counts as success,
	 * and any other value, null included, sends BINDER_FALED.
	 */
	private void commit(final String phoneNum) {
		new Thread() {
			public void run() {
				UserBase userBase = new UserBase(context);
				String binderHuoFlag = userBase.bindPhone(phoneNum);
				if ("1|成功".equals(binderHuoFlag)) {
					handler.sendEmptyMessage(BINDER_SUCCESS);
				} else {
					handler.sendEmptyMessage(BINDER_FALED);
				}
			};
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, which
	 * is where every worker result below is processed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOFLAG_ERROR:
				Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case AUTOFLAG_OK:
				// obj carries the non-empty login reply built in the BINDER_SUCCESS thread.
				result = (String) msg.obj;
				List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(result);
				if (list != null && list.size() > 0) {
					// getState must hold an integer string, or parseInt throws here.
					loginState = Integer.parseInt(list.get(0).getState());
					Log.e("LOGaCTIVITY state", "loginState" + loginState);
					// If the stored user id matches the first entry, the flow goes straight to the
					// main screen. Otherwise the per-user prefs are reset for the new id, so
					// checkResource below starts from an empty update time.
					if (userSp.getUserId().equals(list.get(0).getUserID())) {
						handler.sendEmptyMessage(AUTOFLAG_NEXT);
					} else {
						userSp.setUpdateTime("");
						userSp.setUserId(list.get(0).getUserID());
						userSp.setBITYHDAY("");
						userSp2.setUserID(list.get(0).getUserID());
						// 换了用户：显示进度对话框并检查资源
						showProgressDialog("正在为您配置专属服务……");
						checkResource();
					}
				}
				Log.i("test", "userId===================" + result);
				break;
			case AUTOFLAG_NEXT:
				Intent autoLoginIntent = new Intent(context, MainActivity.class);
				context.startActivity(autoLoginIntent);
				break;
			case AUTOFLAG_FAIL:
				Toast.makeText(context, "登录失败,网络连接超时,请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_FAIL:
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
				break;
			case VERIFY_FAILED:
				// Dismisses pd directly, relying on the code-check path having created it through
				// showProgressDialog.
				pd.dismiss();
				Toast.makeText(context, "认证失败！", Toast.LENGTH_SHORT).show();

				break;
			case SAVEVERIFY_SUCCESS:
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_SUCCESS:
				Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				break;
			case VERIFY_SUCCESS2:
				Toast.makeText(context, "昵称已经存在，请更改昵称", Toast.LENGTH_SHORT)
						.show();
				break;
			case FINISH_AFTER_UPDATE2:
				cancelProgressDialog();

				// 更改自动登录的标记
				userSp.setAutoLoginFlag(true);
				userSp.setType("1");
				Intent intentA = new Intent(context, MainActivity.class);
				context.startActivity(intentA);
				// Registration ends here only after checkResource has returned a non-null list.
				RegistActivity.getInstance().finish();
				break;
			case SAVEVERIFY_FAILED:
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				break;

			case UPLOAD_FAIL_OUTTIME:
				cancelProgressDialog();
				Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case VERIFY_SUCCESS:
				if (pd != null) {
					pd.dismiss();
				}
				// The bound phone is recorded on the shared user info object before the bind
				// request has answered.
				UserInfoVo userInfo = RegistMainActivity.getUserInfoVoClass();
				userInfo.setBindPhone(tv_phoneNum.getText().toString());
				commit(tv_phoneNum.getText().toString());
				break;
			case BINDER_SUCCESS:
				userSp.setType("1");
				userSp.setAutoLoginFlag(true);
				userSp.setIsBindPhone(true);
				// The stored user name is replaced by the new phone only when the old name is
				// itself a phone number according to NumMatches.
				if (!TextUtils.isEmpty(userSp.getUserName())
						&& NumMatches.isPhoneNum(userSp.getUserName())) {
					userSp.setUserName(tv_phoneNum.getText().toString());
				}
				if (!NetDetector.isNetworkAvailable(RegistActivity
						.getInstance())) {
					Toast.makeText(RegistActivity.getInstance(), "网络错误，请检查网络！",
							Toast.LENGTH_SHORT).show();
				} else {
					// When opened from the settings screen, the phone goes back as the "phone"
					// result extra and no login is attempted.
					if (RegistActivity.getInstance().isFromSettingActivity()) {
						Intent intent = new Intent(context,
								SettingActivity.class);
						intent.putExtra("phone", tv_phoneNum.getText()
								.toString());
						RegistActivity.getInstance().setResult(
								Activity.RESULT_OK, intent);
						RegistActivity.getInstance().finish();
					} else {
						new Thread() {
							public void run() {
								super.run();
								UserBase userBase = new UserBase(context);
								// Logs in with the stored credentials. A null reply sends
								// AUTOFLAG_FAIL, "0" sends AUTOFLAG_ERROR, and any other non-empty
								// reply sends AUTOFLAG_OK with the reply attached; an empty string
								// sends no message.
								String loginResult = userBase.login(
										userSp.getUserName(),
										userSp.getPassword(), "1");
								if (loginResult == null) {
									handler.sendEmptyMessage(AUTOFLAG_FAIL);
								} else if ("0".equals(loginResult)) {
									handler.sendEmptyMessage(AUTOFLAG_ERROR);
								} else if (!TextUtils.isEmpty(loginResult)) {
									Message m = handler.obtainMessage();
									m.what = AUTOFLAG_OK;
									m.obj = loginResult;
									handler.sendMessage(m);
								}
							};
						}.start();
						// The registration activity is finished right after the login thread
						// starts; the login outcome arrives later through handler messages.
						RegistActivity.getInstance().finish();
					}
				}
				break;
			case BINDER_FALED:
				// Falls through into default, which only breaks.
				Toast.makeText(context, "绑定失败！", Toast.LENGTH_SHORT).show();
			default:
				break;
			}

		};
	};

	/**
	 * Runs after a user change. It fetches resources for the app version name and the stored
	 * update time; a null list maps to the timeout code, and any list to FINISH_AFTER_UPDATE2,
	 * whose case does not read the list.
	 */
	private void checkResource() {
		if (!NetDetector.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前没有可用网络", Toast.LENGTH_SHORT).show();
			cancelLoadingDialog();
		} else {
			new Thread() {
				public void run() {
					String updateTime = userSp.getUpdateTime();
					UserBase userBase = new UserBase(context);
					List<XmlVo> list = userBase.checkResource(context,
							GetVersion.getVersionName(context), updateTime);
					if (list == null) {
						handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = FINISH_AFTER_UPDATE2;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}

	}

	public void cancelProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * setCancelable(false) applies only when this overload creates pd; the message is replaced on
	 * every call.
	 */
	public void showProgressDialog(String roadMessage) {
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(roadMessage);
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}

/*
 * Login screen that signs a user in either from a "userID" intent extra or from the name/password
 * form, then loads that user's test data into the local database and picks the next screen.
 * onCreate first re-imports the bundled database when the stored program version is 0 or lower
 * than the installed version code. Both sign-in paths report to the main-thread Handler: the extra
 * path fetches the user's test list (code 4), and the form path calls the login service (code 6).
 * Each of these opens the database writable and calls GetTestData_Test.getDBData with the same
 * handler. Code 5 reads the stored results and routes to TestQuestionEndActivity, TestListActivity
 * or TestUserInfoActivity.
 */
package com.fenvirex.ui.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.LoginVO;
import com.fenvirex.datamodle.UserTestDetailVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Assessment;
import com.fenvirex.network.UserBase_Test;
import com.fenvirex.util.BaseActivity_Test;
import com.fenvirex.util.DbImport_Test;
import com.fenvirex.util.GetTestData_Test;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil_Test;
import com.fenvirex.util.Network_Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:登录页
 * 
 */
public class LoginActivity extends BaseActivity_Test implements
		android.view.View.OnClickListener {

	/**
	 * Persists program version, user id, card id and the auto-login flag across launches.
	 */
	UserInfoSPUtil_Test userSp2;
	EditText eText_userName, eText_password;
	CheckBox cheBox_autoLogin;
	Button btn_login;
	ProgressDialog pd = null;
	UserBase_Test userBase;
	Assessment assessment = null;
	AssessmentDBUtil util = null;
	List<String> list_testIDs = new ArrayList<String>();
	/**
	 * Raw test-list response and the current user id; case 6 overwrites userID with the server's
	 * value.
	 */
	String testID_result, userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_login_xml);

		userSp2 = new UserInfoSPUtil_Test(this);
		userBase = new UserBase_Test(this);
		util = new AssessmentDBUtil(this);
		assessment = new Assessment(this);

		int programVersion = userSp2.getProgramVersion();
		// 0 means no version was ever recorded. For example, stored 3 with installed 4 imports the
		// database and stores 4, so the next launch skips the import.
		if (programVersion == 0 || GetVersion.getVerCode(this) > programVersion) {
			new DbImport_Test(this).openDatabase(false);
			userSp2.setProgramVersion(GetVersion.getVerCode(this));
			userSp2.setFristLogin(true);
		}

		userID = getIntent().getStringExtra("userID");
		// A null or empty extra skips the automatic path and leaves the form for manual login.
		if (!TextUtils.isEmpty(userID)) {
			LogUtil_Test.i("LoginActivity userID==" + userID);
			userSp2.setUserID(userID);
			showingDialog();
			new Thread() {
				@Override
				public void run() {
					testID_result = assessment.GetTestListByUserID(userID);
					// Null or "0" is reported as a timeout. Any other reply of three characters or
					// fewer sends no message.
					if (testID_result == null || testID_result.equals("0")) {
						handler.sendEmptyMessage(-1);
						return;
					} else if (testID_result.length() > 3) {
						Message msg = Message.obtain();
						msg.obj = testID_result;
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		// The views are bound here, after the thread starts; case 5 reads eText_userName and
		// cheBox_autoLogin, and the handler runs on the main thread after onCreate returns.
		titleManage();
		initView();
		initEvent();
	}

	private void initView() {
		eText_userName = (EditText) findViewById(R.id.edite_login_name);
		eText_password = (EditText) findViewById(R.id.edite_login_password);
		cheBox_autoLogin = (CheckBox) findViewById(R.id.checkBox_autoLogin);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	private void initEvent() {
		btn_login.setOnClickListener(this);

	}

	/**
	 * @Description:处理标题
	 */
	private void titleManage() {
		Button btn_back = (Button) findViewById(R.id.btn_title_back);
		ImageButton imageBtn_back = (ImageButton) findViewById(R.id.imageBtn_title_back);
		TextView tv_title = (TextView) findViewById(R.id.textview_title_name);
		Button btn_menu = (Button) findViewById(R.id.btn_title_menu);
		ImageButton imageBtn_menu = (ImageButton) findViewById(R.id.imageBtn_title_menu);
		// 标题处理
		btn_back.setVisibility(View.GONE);
		imageBtn_back.setVisibility(View.INVISIBLE);
		btn_menu.setVisibility(View.GONE);
		imageBtn_menu.setVisibility(View.INVISIBLE);
		tv_title.setText("用户登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String userName = eText_userName.getEditableText().toString();
			String password = eText_password.getEditableText().toString();
			login(userName, password);
			break;
		default:
			break;
		}

	}

	/**
	 * @Description:用户登录->数据校验->网络状态判断->显示dialog->开线程访问接口登录
	 * @param userName
	 * @param password
	 */
	private void login(final String userName, final String password) {
		// Checks run in order and the first failure toasts and stops. For example, a
		// five-character password such as "12345" is rejected by the length rule.
		if (TextUtils.isEmpty(userName)) {
			toast("用户名不能为空！");
		} else if (TextUtils.isEmpty(password)) {
			toast("密码不能为空！");
		} else if (password.length() < 6) {
			toast("密码长度不能小于6位！");
		} else if (!Network_Test.isNetworkAvailable(this)) {
			toast("网络错误，请检查网络！");
		} else {
			if (!Network_Test.isNetworkAvailable(this)) {
				toast("网络异常！");
			} else {
				showingDialog();// 显示dialog
				Thread thread = new Thread() {
					@Override
					public void run() {
						List<LoginVO> list = userBase.login(userName, password);
						// A null result is shown as wrong credentials; any non-null list goes to
						// case 6.
						if (list == null) {
							handler.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}
				};
				thread.start();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 请求超时
				cancelLoadingDialog();
				toast("请求超时！");
				break;
			case 0:// 登录失败
				cancelLoadingDialog();
				toast("用户名或密码错误！");
				break;
			case 4:
				String str = (String) msg.obj;

				// The database is opened writable before the helper receives util to fill it.
				util.openWritableDatabase();
				// The handler is passed along so the helper can post its results back here; "0" is
				// the same literal that case 5 uses in its queries.
				new GetTestData_Test(LoginActivity.this, util, assessment).getDBData(userID, "0", handler);
				break;
			case 5:// 根据试卷和用户信息的提交情况跳转
				cancelLoadingDialog();
				// The card id saved is whatever is currently typed in the user-name field.
				userSp2.setCardID(eText_userName.getEditableText().toString());
				userSp2.setAutoLoginFlag(cheBox_autoLogin.isChecked());
				List<UserTestDetailVO> listTest = util.findUserCommit(userID,
						"0");// 查询用户的所有试卷结果
				// With no stored results the user goes to the end screen. With results but no
				// user-info rows (484) they go to the test list; otherwise they go to the
				// user-info screen with the card id.
				if (listTest == null || listTest.size() == 0) {
					Intent intent = new Intent(LoginActivity.this,
							TestQuestionEndActivity.class);
					startActivity(intent);
					finish();
					break;
				} else {
					List<UserTestDetailVO> listUserInfo = util
							.findUserInfoCommit(userID, "0");// 查询未提交用户信息
					if (listUserInfo == null || listUserInfo.size() < 1) {
						Intent intent = new Intent(LoginActivity.this,
								TestListActivity.class);
						startActivity(intent);
						finish();
						break;
					}

					Intent intent = new Intent(LoginActivity.this,
							TestUserInfoActivity.class);
					intent.putExtra("cardID", userSp2.getCardID());
					startActivity(intent);
					finish();
					break;
				}

			case 6:
				List<LoginVO> list2 = (List<LoginVO>) msg.obj;
				LoginVO vo = list2.get(0);
				String testID = vo.getTestID();
				// Replaces userID so the later case 5 queries use the id the server returned.
				userID = vo.getUserID();
				userSp2.setUserID(userID);

				util.openWritableDatabase();
				new GetTestData_Test(LoginActivity.this, util, assessment).getDBData(userID, "0", handler);
				break;
			default:
				break;
			}

		};
	};

	public void showingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	/**
	 * Message and cancelability only take effect when no dialog exists yet, because an existing pd
	 * is shown unchanged.
	 */
	public void firstShowingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在初始化数据……");
			pd.setCancelable(false);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			// Dropping the dialog after dismissal means the next show call builds a new one with
			// its own message and cancelable setting.
			pd = null;
		}
	}

	public void toast(String content) {
		// 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(this, content, 0).show();
	}
}

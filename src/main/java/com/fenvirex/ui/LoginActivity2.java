/*
 * A login screen that checks the entered user name and password, sends them to the server on a
 * background thread, and then brings local resource packages up to date before moving on to the
 * next screen. Worker threads never touch the UI themselves; they post integer codes to the
 * handler. The handler dismisses the shared progress dialog, re-enables the login button and then
 * branches on the code. A resource check returns a list that drives parallel package downloads,
 * counted by pendingUpdates. Only when every package applies does code 6 pass loginState to
 * LoginBLL; a failure leads to a retry-or-exit dialog that runs checkResource again.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.bl.LoginBLL;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Assessment;
import com.fenvirex.network.DowloadNewVersion;
import com.fenvirex.network.UserBase;
import com.fenvirex.network.UserBase_Test;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.UpdateRes;
import com.fenvirex.util.UpdateRes.onUpdatedListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录界面
 */
public class LoginActivity2 extends Activity
{
	// 页面控件
	private EditText et_userName;
	private EditText et_passWord;
	private TextView forget_pwd;
	private TextView register_account_pwd;

	private ImageView iv_autoLogin;

	private Button btn_ok;

	/**
	 * Static, so the last typed name and password stay readable through the class after this
	 * screen finishes; login() overwrites both on each attempt.
	 */
	public static String userName;
	public static String passWord;
	private boolean autologin;//是否自动登录
	private UserInfoSPUtil userSp;

	/**
	 * State taken from the first returned user record; a server value of 1 is rewritten to 0
	 * before code 6 passes it to LoginBLL.gotoActivity.
	 */
	private int loginState;

	private SharedPreferences sp;
	/**
	 * Set in onCreate and returned by getInstance(); it keeps pointing at this activity after
	 * finish() until another instance is created.
	 */
	private static LoginActivity2 instance;
	Assessment assessment = null;
	AssessmentDBUtil util = null;
	//用户信息SharedPreferences
	UserBase_Test userBase;
	UserInfoSPUtil_Test userSp2;

	private Context instanceLoging2 = this;
	
	private String type = "0";
	/**
	 * One dialog shared by the login, resource-check and update steps; it is created lazily by
	 * showProgressDialog or firstShowingDialog and dismissed by the handler on every message.
	 */
	private ProgressDialog pd;
	/**
	 * Packages still to apply in the current updateRes run; it is set to the list size before any
	 * download thread starts, so a fast thread cannot reach zero early.
	 */
	private final AtomicInteger pendingUpdates = new AtomicInteger();

	String result;

	String testID_result;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout_gs);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//用户SharedPreference
		userSp2 = new UserInfoSPUtil_Test(this);
		//用户
		userBase = new UserBase_Test(this);
		//评估记录本地数据操作
		util = new AssessmentDBUtil(instanceLoging2);
		//评估问卷
		assessment = new Assessment(instanceLoging2);
		instance = this;
		// The version-code lookup runs only when a nonzero program version has already been
		// stored.
		int version = userSp2.getProgramVersion();
		if (0 != version)
		{
			GetVersion.getVerCode(LoginActivity2.this);
		}

		// initParameter must run here because onStart reads userSp, which initParameter creates.
		initParameter();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		autologin = userSp.getAutoLoginFlag();
	}

	private void titleManager()
	{
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		btn_lift.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.INVISIBLE);
		ibtn_left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.getInstance().open();
			}
		});
		TextView tv_title_content = ((TextView) findViewById(R.id.tv_title_content));

		tv_title_content.setText("阳光心健康");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		btn_menu.setVisibility(View.GONE);

		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.wenhao);
		ibtn_right.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The help icon opens password recovery with the currently typed name filled in,
				// the same as the forgot-password link.
				Intent intent =new Intent(instanceLoging2, ForgotPasswordActivity.class);
				intent.putExtra("name", et_userName.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initParameter()
	{
		userSp = new UserInfoSPUtil(this);
		// The stored name fills the user-name field at the end of initParameter, so a returning
		// user only types the password.
		userName = userSp.getUserName();

		et_userName = (EditText) findViewById(R.id.editText_login_userName);
		et_passWord = (EditText) findViewById(R.id.editText_login_passWord);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		register_account_pwd = (TextView) findViewById(R.id.register_account_pwd);

		//Forgot password button
		forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(instanceLoging2, ForgotPasswordActivity.class);
				intent.putExtra("name", et_userName.getText().toString());
				startActivity(intent);
			}
		});

		//register button
		register_account_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(instanceLoging2, RegistMainActivity.class);
				startActivity(intent);
			}
		});

		// 密码框回车事件
		et_passWord.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any editor action from the password field starts a login; returning false lets
				// the framework also run its default handling.
				login();
				return false;
			}
		});
		et_userName.setText(userName);

		// 登录按钮
		btn_ok = (Button) findViewById(R.id.button_login_commit);
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				login();
			}});
	
	}

	/**
	 * 数据更新失败时提示重试或退出
	 */
	private void showUpdateDialog()
	{
		final MessageDialog messageDialog=new MessageDialog(this);
		messageDialog.setMessage("数据更新失败，再来一次！");
		messageDialog.setOkButtonInfo("再来一次");
		messageDialog.getOkButton().setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				messageDialog.dismiss();
				// Retry runs the resource check again with whatever update time is stored at that
				// moment; exit finishes this activity.
				checkResource();
			}
		});
		messageDialog.setCancelButtonInfo("退出程序");
		messageDialog.getCancelButton().setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				messageDialog.dismiss();
				LoginActivity2.this.finish();
			}
		});
		messageDialog.show();
	}

	// Handler
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// This runs for every code before the switch, including code 6, which then leaves the
			// screen; code 1 may show the dialog again right away.
			btn_ok.setClickable(true);

			if (pd != null && pd.isShowing())
			{
				pd.dismiss();
			}
			switch (msg.what)
			{
			// Code -1 comes only from checkResource when its request returns null, so it offers
			// the retry dialog rather than just a toast.
			case -1:// 登录失败，网络请求超时
				Toast.makeText(instanceLoging2, "登录失败,网络连接超时,请检查网络！", Toast.LENGTH_SHORT).show();
				showUpdateDialog();

				break;
			case 0:
				Toast.makeText(instanceLoging2, "登录失败,卡号或密码错误！", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 登 录
				result = (String) msg.obj;
                List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(result);//将JSON格式的数据转换成Java对象的方法
                if (list != null&&list.size()>0) {
                    loginState = Integer.parseInt(list.get(0).getState());
                    if ("1".equals(loginState)||1==loginState) {
                        loginState = 0;
                    }
                    Log.e("LOGaCTIVITY state", "loginState"+loginState);
                    // A different user ID clears the update time and birthday, so the next
                    // resource check starts from an empty time; the same user goes straight to
                    // code 6. An empty or null list does nothing, so the user stays on this
                    // screen.
                    if (!userSp.getUserId().equals(list.get(0).getUserID())) {
                        userSp.setUpdateTime("");
                        userSp.setUserId(list.get(0).getUserID());
                        userSp.setBITYHDAY("");
                        userSp2.setUserID(list.get(0).getUserID());
                        showProgressDialog("正在为您配置专属服务……");
                        checkResource();
                    } else {
                        handler.sendEmptyMessage(6);
                    }

                }

				Log.i("test", "userId===================" + result);
				break;
            case 2:// 登录失败，网络请求超时
                Toast.makeText(instanceLoging2, "登录失败,网络连接超时,请检查网络！", Toast.LENGTH_SHORT).show();
                break;
            case 3:// 数据资源检查成功
                List< XmlVo > list3 = (List< XmlVo >) msg.obj;
                String xmlListStr = "welcomeActivity" +list3;
                // For an empty list, the concatenated string is "welcomeActivity" plus "[]" and so
                // equals "welcomeActivity[]"; any entry makes it longer and starts the update
                // path.
                if (xmlListStr.equals("welcomeActivity[]")) {// 空列表表示没有需要更新的资源
                    LogUtil.i("数据资源检测  无更新");
                    handler.sendEmptyMessage(6);
                } else {
                    // The first entry's update time is stored before the downloads start; code 4
                    // clears it again if a package fails.
                    userSp.setUpdateTime(list3.get(0).getUpdateTime());
                    showProgressDialog("数据资源更新，正在为您配置专属服务……");
                    updateRes(list3);
                }

                break;

			case 4:
				// Case 3 already stored the newest update time; "再来一次" must check from this new user's
				// empty time again, or the failed package would never be offered.
				userSp.setUpdateTime("");
				showUpdateDialog();
				break;

			case 6:
				new LoginBLL(instanceLoging2).gotoActivity(loginState);
				finish();
				break;
			case 7:
                new LoginBLL(instanceLoging2).gotoActivity(1);
                finish();
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Each start method finishes this screen after launching the next one, so going back does not
	 * return to the login form.
	 */
	void startMainActivity()
	{
		Intent intent = new Intent(instanceLoging2, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	void startSetUserInfoActivity()
	{
		Intent intent = new Intent(instanceLoging2, SettingUserInfoActivity.class);
		startActivity(intent);
		finish();
	}
	
	void startSetPhoneActivity()
	{
		Intent intent = new Intent(instanceLoging2, RegistActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 下载更新资源文件
	 */
	private void updateRes(List< XmlVo > list)
	{
		pendingUpdates.set(list.size());
		for (int j = 0; list != null && j < list.size(); j++)
		{
			final String path = list.get(j).getPath();
			final String updateTime = list.get(j).getUpdateTime();
			// The file name is the text after the last slash: for example, "res/a/pack.zip" gives
			// "pack.zip". A path with no slash gives the whole path, because -1 plus 1 is 0.
			final String fileName = path.substring(path.lastIndexOf("/") + 1);
			Log.e("TAG", "path" + path);
			Log.e("TAG", "fileName" + fileName);

			// 从网络下载资源文件
			new Thread()
			{
				public void run()
				{
					try
					{
						// Each package gets its own thread, which downloads the file into
						// targetDir and then lets UpdateRes apply it from there.
						new DowloadNewVersion().downFile(path, AppConstants.targetDir, fileName);
						UpdateRes up = new UpdateRes(instanceLoging2);
						up.setOnUpdatedListener(new onUpdatedListener()
						{
							
							public void onUpdated(boolean isSuccess)
							{
								// The downloaded file is removed whether applying it succeeded or
								// failed.
								File delFile = new File(AppConstants.targetDir + fileName);// 删除临时文件（更新完成）
								if (delFile.exists())
								{
									delFile.delete();
								}
								if (isSuccess)
								{
									//以下代码表示目前数据为最新时间
									userSp.setUpdateTime(updateTime);
									if(pd!=null&pd.isShowing()){
										pd.dismiss();
									}
									// Only the thread that brings the counter to zero posts code
									// 6. A failed package posts 4 without decrementing, so later
									// successes never reach zero and the next step waits on the
									// retry dialog.
									if (pendingUpdates.decrementAndGet() == 0) {
										handler.sendEmptyMessage(6);
									}
								}else {
									handler.sendEmptyMessage(4);
									
								}
								
							}
						});
						up.updateThread(AppConstants.targetDir + fileName, true);
					} catch (IOException e)
					{
						e.printStackTrace();
						// A download IOException follows the same path as a failed apply.
						handler.sendEmptyMessage(4);//资源包更新失败
					}
				}

			}.start();
		}
	}

	/**
	 * 检查数据资源
	 */
	private void checkResource()
	{
		// Without a network no message is posted; a toast appears and the loading dialog closes.
		if (NetDetector.isNetworkAvailable(this))
		{
		new Thread()
		{
			public void run()
			{
				// 拿到上次更新的时间
				String updateTime = userSp.getUpdateTime();
				String verCode=GetVersion.getVersionName(instanceLoging2);
				UserBase userBase = new UserBase(instanceLoging2);
				// The stored update time and the app's version name are sent to the server
				// together with the context.
				List< XmlVo > list = userBase.checkResource(instanceLoging2,verCode, updateTime);

				// Null means the request failed (code -1). Any non-null list, even an empty one,
				// goes to code 3, which decides whether to update.
				if (null == list)
				{
					handler.sendEmptyMessage(-1);
				}else 
				{
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = list;// 数据资源信息
					handler.sendMessage(msg);
				}
				
			}

		}.start();
		}else
		{
			Toast.makeText(this, "当前没有可用网络", Toast.LENGTH_SHORT).show();
		    cancelLoadingDialog();
		}
	}

	protected void login()
	{
		// Checks run in the order network, name, then password; the first failure shows a toast
		// and nothing is sent.
		if (!NetDetector.isNetworkAvailable(this))
		{
			Toast.makeText(this, "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
		} else
		{
			userName = et_userName.getText().toString();
			if (TextUtils.isEmpty(userName))
			{
				Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			} else
			{
				passWord = et_passWord.getText().toString();
				if (TextUtils.isEmpty(passWord))
				{
					Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				} else
				{
					showProgressDialog("正在登录，请等待...");
					// The button stays disabled until the handler gets a reply code.
					btn_ok.setClickable(false);

					// The credentials are saved to preferences before the server answers, so a
					// rejected attempt is stored as well.
					userSp.setUserName(userName);
					userSp.setPassword(passWord);

					new Thread()
					{
						public void run()
						{
							super.run();

							UserBase userBase = new UserBase(instanceLoging2);
							String result = userBase.login(userName, passWord, "0");
							// Null means no server connection (code 2), "0" means rejected
							// credentials (code 0), and other non-empty text is passed on as JSON
							// (code 1). An empty string posts nothing, which leaves the dialog
							// showing.
							if (result == null)
							{
								// 没有连接到服务器
								handler.sendEmptyMessage(2);
							} else
							{
								if ("0".equals(result))
								{
									// 登录失败
									handler.sendEmptyMessage(0);
								} else if (!TextUtils.isEmpty(result))
								{
									Message m = handler.obtainMessage();
									m.what = 1;
									m.obj = result;
									handler.sendMessage(m);
								}
							}

						}
					}.start();
				}
			}
		}

	}

	/*
     * 显示加载动画
     */
	public void showProgressDialog(String info) {
		// One dialog is reused and only its message changes; because it cannot be cancelled, the
		// back key cannot close it while work is running.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);

		}

		pd.setMessage(info);
		pd.show();
	}
	/*
     * 显示加载动画
     */
	public void firstShowingDialog() {
		// The initialising message is set only when the dialog is first created here; a dialog
		// made earlier by showProgressDialog shows its last message instead.
		if (pd == null) {
			pd = new ProgressDialog(this);

			pd.setMessage("正在初始化数据……");
			pd.setCancelable(false);
		}

		pd.show();
	}

	/*
     * 关闭加载动画
     */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}


	public static LoginActivity2 getInstance()
	{
		return instance;
	}


}

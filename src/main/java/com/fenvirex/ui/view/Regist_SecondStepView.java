/*
 * Drives the second registration step: the user enters a phone number, it is checked locally and
 * sent to the server for a verification code, and on success the UI moves to the third step with
 * that number in a bundle. A title-bar skip button instead logs in with the stored credentials and
 * opens the main screen, first refreshing resources when the account differs from the stored one.
 * Each network call runs on a plain background thread and reports back by posting codes to the
 * shared handler. The handler then updates toasts, views, preferences and the single shared
 * progress dialog pd.
 */
package com.fenvirex.ui.view;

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
import com.fenvirex.ui.LoginActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.RegistActivity;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.NumMatches;

import java.util.List;

public class Regist_SecondStepView extends BaseView {

	private Button btn_next;
	private EditText et_phoneNum;
	String response;
	/**
	 * Server message from the last verification-code reply; the commit thread writes it before
	 * posting VERIFY_FAILED, which displays it.
	 */
	String tagStr;
	/**
	 * Read from the incoming bundle in init; the value "1" hides the skip button.
	 */
	String flag;
	private UserInfoSPUtil userSp;

	UserInfoSPUtil_Test userSp2;
	private int loginState;
	protected static final int VERIFY_SUCCESS = 1;
	protected static final int VERIFY_FAILED = 0;
	/**
	 * One dialog shared by both showProgressDialog overloads and both cancel methods.
	 */
	ProgressDialog pd;
	private static final int AUTOFLAG_FAIL = 97;
	private static final int AUTOFLAG_ERROR = 99;
	private static final int AUTOFLAG_NEXT = 100;
	private static final int AUTOFLAG_OK = 98;
	String result;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this view; worker threads post codes here so UI work happens on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERIFY_SUCCESS:
				if(pd!=null){
					pd.dismiss();
				}
				Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				// The number is copied into the bundle before the field is cleared below, so the
				// third step receives the number that was sent.
				bundle.putString("phoneNum",et_phoneNum.getText().toString());
				UiManager.getInstance().changeView(Regist_ThirdStepView.class,bundle, true);
				et_phoneNum.setText("");
				break;
			case VERIFY_FAILED:
				pd.dismiss();
				Toast.makeText(context, tagStr, 1).show();
				break;
			// Posted by commit on an empty or unparseable reply and by checkResource when no
			// resource list comes back.
			case -1:
				Toast.makeText(context, "网络连接超时，请检查网络", Toast.LENGTH_SHORT)
						.show();
				cancelProgressDialog();
				break;
			case AUTOFLAG_FAIL:
				Toast.makeText(context, "登录失败,网络连接超时,请检查网络！", Toast.LENGTH_SHORT)
						.show();
				break;
			case AUTOFLAG_OK:
				
				// Raw login reply from the skip thread; only the first parsed entry is used.
				result = (String) msg.obj;
				List<UserInfoVo> list = UserBase
						.getUserInfoVoFromJson(result);
				if (list != null && list.size() > 0) {

					loginState = Integer.parseInt(list.get(0).getState());
					Log.e("LOGaCTIVITY state", "loginState" + loginState);
					// 是登录的不是同一账号
					if (!userSp.getUserId().equals(list.get(0).getUserID())) {
						// A different account from the stored one: its saved update time and
						// birthday are blanked and its ID written to both preference stores, then
						// checkResource ends in AUTOFLAG_NEXT or -1.
						userSp.setUpdateTime("");
						userSp
								.setUserId((list.get(0).getUserID()));
						userSp.setBITYHDAY("");
						userSp2.setUserID((list.get(0).getUserID()));

						// 检查更新资源
						showProgressDialog("正在为您配置专属服务……");
						checkResource();

					} else {
						// Same account: enable auto-login, stamp today as yyyy-MM-dd, save the
						// parsed state and go straight to the main screen without a resource
						// check.
						userSp.setAutoLoginFlag(true);
						userSp.setLoginTime(DateUtil
								.getDate("yyyy-MM-dd"));
						userSp.setLoginState(String
								.valueOf(loginState));
						// 进主页面
						handler.sendEmptyMessage(AUTOFLAG_NEXT);
					}

				}
				Log.i("test", "userId===================" + result);
				break;
			case AUTOFLAG_ERROR:
				Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case AUTOFLAG_NEXT:
				cancelProgressDialog();
				context.startActivity(new Intent(context,MainActivity.class));
				break;
			default:
				break;
			}
		}
	};
	public Regist_SecondStepView(Context context, Bundle bundle) {
		super(context,bundle);
		userSp=new UserInfoSPUtil(context);
		userSp2=new UserInfoSPUtil_Test(context);
		// A stored state is parsed only when non-empty, so loginState stays 0 when nothing is
		// stored.
		if (!TextUtils.isEmpty(userSp.getLoginState())&&userSp.getLoginState()!=null){
			loginState = Integer.valueOf(userSp.getLoginState());
		}
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.regist_secondstep_layou, null);
		btn_next = (Button) container.findViewById(R.id.button_regist_secondstep_next);
		et_phoneNum=(EditText)container.findViewById(R.id.editText_regist_secondstep_phoneNum);
		Bundle bundle = getBundle();
		// The bundle may be absent; then the field starts empty and flag stays null, leaving the
		// skip button visible.
		if(bundle!=null){
			String phone = bundle.getString("phone");
			flag = bundle.getString("flag");
			if(!TextUtils.isEmpty(phone)){
				et_phoneNum.setText(phone);
			}
		}
		titleManager();
	}
	
	private void titleManager(){
		Button button = (Button)container.findViewById(R.id.btn_title_lift);
    	button.setVisibility(View.GONE);
		ImageButton ibtn_left=(ImageButton)container.findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.d_btn_title_return_src);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow closes the whole registration activity rather than returning to
				// the first step.
				RegistActivity.getInstance().finish();
				
			}
		});
		Button btn_title_right=(Button) container.findViewById(R.id.btn_title_right);
    	btn_title_right.setVisibility(View.VISIBLE);
    	btn_title_right.setText("跳过");
    	btn_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Login runs off the UI thread: null posts AUTOFLAG_FAIL, the literal "0" posts
				// AUTOFLAG_ERROR, other non-empty text posts AUTOFLAG_OK with the reply, and an
				// empty string posts nothing.
				new Thread() {
					public void run() {
						super.run();
						UserBase UB = new UserBase(context);
						String result = UB.login(userSp.getUserName(), userSp.getPassword(), "1");
						if (result == null) {
							// 网络连接超时！
							handler.sendEmptyMessage(AUTOFLAG_FAIL);
						} else if ("0".equals(result)) {
							handler.sendEmptyMessage(AUTOFLAG_ERROR);
						} else if (!TextUtils.isEmpty(result)) {
							Message m = handler.obtainMessage();
							m.what = AUTOFLAG_OK;
							m.obj = result;
							// 验证成功！
							handler.sendMessage(m);
						}
					}
				}.start();
				// Both activities are finished right after the thread starts, without waiting for
				// its result.
				LoginActivity2.getInstance().finish();
				RegistActivity.getInstance().finish();
			}
		});
    	if("1".equals(flag)){
    		// INVISIBLE rather than GONE keeps the button's space in the title bar.
    		btn_title_right.setVisibility(View.INVISIBLE);
    	}
		TextView tv_title=(TextView) container.findViewById(R.id.tv_title_content);
		tv_title.setText("认证");
	}
	
	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_regist_secondstep_next:
			String phoneNum=et_phoneNum.getText().toString();
			// Only a number that passes local validation reaches the server.
			if(testing(phoneNum)){
				commit(phoneNum);
			}
			break;
		default:
			break;
		}
		// The base class still gets every click after this view handles its own button.
		super.onClick(v);
	}

	private void commit(final String phoneNum) {
		// With no network a toast is shown and no dialog or thread is started.
		if(!NetDetector.isNetworkAvailable(RegistActivity.getInstance()))
		{
			Toast.makeText(RegistActivity.getInstance(), "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			showProgressDialog();
			new Thread() {
				public void run() {
					UserBase UB = new UserBase(context);
					response = UB.SendVerificationCode(phoneNum, "11", "1");
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(-1);// 连接超时
					} else {
						List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(response);
						if (list == null || list.isEmpty()) {
							handler.sendEmptyMessage(-1);// 连接超时
							return;
						}
						// This local flag shadows the field; the trimmed result must equal "1" for
						// success, so " 1 " counts as success while "0" or any other text posts
						// VERIFY_FAILED.
						String flag = list.get(0).getResult();
						tagStr = list.get(0).getMessage();
						if ("1".equals(flag.trim())) {
							handler.sendEmptyMessage(VERIFY_SUCCESS);
						} else {
							handler.sendEmptyMessage(VERIFY_FAILED);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Returns true only for a non-empty number that NumMatches.isPhoneNum accepts; each rejection
	 * shows its own toast.
	 */
	private boolean testing(String phoneNum){
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(RegistActivity.getInstance(), "电话号码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!NumMatches.isPhoneNum(phoneNum)){
			Toast.makeText(RegistActivity.getInstance(), "电话号码格式有误，请重新输入！", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Creates pd once with the default message; if the other overload created it, this call keeps
	 * that overload's last message.
	 */
	public void showProgressDialog() {
		if(pd==null){
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候...");
		}
		pd.show();
	}
	/**
	 * Sends the stored update time, which AUTOFLAG_OK has just blanked for a newly seen account.
	 */
	private void checkResource(){
		if (!NetDetector.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前没有可用网络", Toast.LENGTH_SHORT)
					.show();
			cancelLoadingDialog();
		} else {
			new Thread() {
				public void run() {
					String updateTime=userSp.getUpdateTime();
					UserBase userBase=new UserBase(context);
					List<XmlVo> list = userBase.checkResource(context, GetVersion.getVersionName(context), updateTime);
					if (list == null) {
						handler.sendEmptyMessage(-1);//连接超时
					} else {
						Message msg=handler.obtainMessage();
						msg.what=AUTOFLAG_NEXT;
						msg.obj=list;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

	}

	/**
	 * 取消指定的进度框
	 */
	public void cancelProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 显示指定的进度框
	 */
	public void showProgressDialog(String desc) {
		// Cancelable is set to false only on creation, so a dialog first made by the no-argument
		// overload stays cancelable here.
		if(pd==null){
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(desc);
		pd.show();
	}
	/**
	 * 取消指定的进度框
	 */
	public void cancelLoadingDialog() {
		// Behaves like cancelProgressDialog: it dismisses pd only while it is showing, so extra
		// calls do nothing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}

/*
 * Final step of password recovery. It takes a new password twice, checks both entries locally, and
 * submits the password on a background thread through UserBase.updatePassWord. The handler turns
 * the reply code into a toast. On success it finishes the ForgotPasswordActivity instance instead
 * of showing another view. The phone number in the bundle is not read anywhere in this view.
 */
package com.fenvirex.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.ForgotPasswordActivity;
import com.fenvirex.util.NetDetector;

public class Forgot_ThirdStepView extends BaseView {

	private Button btn_next;
	private EditText et_password;
	private EditText et_password2;
	ProgressDialog pd;
	String response;
	TextView tv_phoneNum;

	protected static final int VERIFY_FAILED = 0;
	protected static final int VERIFY_SUCCESS = 1;

	/**
	 * Runs on the constructing thread's looper. The worker thread in commit only posts -1,
	 * VERIFY_FAILED or VERIFY_SUCCESS here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// commit posts -1 when updatePassWord returns null or an empty string.
			case -1:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT)
						.show();

				break;
			case VERIFY_FAILED:
				pd.dismiss();
				Toast.makeText(context, "设置失败！", Toast.LENGTH_SHORT).show();
				break;
			case VERIFY_SUCCESS:
				if (pd != null) {
					pd.dismiss();// 关闭加载框
				}
				Toast.makeText(context, "新密码设置成功！", Toast.LENGTH_SHORT).show();
				// The static instance may be null, hence the check. Finishing that activity is the
				// only step taken after success.
				if(ForgotPasswordActivity.getInstance()!=null){
					ForgotPasswordActivity.getInstance().finish();
					
				}
				break;
			}
		};
	};

	public Forgot_ThirdStepView(Context context, Bundle bundle) {
		super(context, bundle);

	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(
				R.layout.forgot_thirdstep_layou, null);
		btn_next = (Button) container
				.findViewById(R.id.button_forgot_thirdstep_next);
		et_password = (EditText) container
				.findViewById(R.id.editText_forgot_thirdstep_password);
		et_password2 = (EditText) container
				.findViewById(R.id.editText_forgot_thirdstep_password2);

		// setListener, called separately, wires btn_next once these views exist.
		titleManager();
	}
	private void titleManager() {
		Button btn_title_lift,btn_title_right;
		btn_title_lift=(Button)container.findViewById(R.id.btn_title_lift);
		btn_title_lift.setVisibility(View.GONE);
		ImageButton ibtn_left;
		TextView tv_title_content;
		ibtn_left=(ImageButton)container.findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.consult_cancel_title_fm);
		//后退
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiManager.getInstance().changeCacheView();
			}
		});
		//标题
		tv_title_content=(TextView) container.findViewById(R.id.tv_title_content);
		tv_title_content.setText("找回密码");
		//右边按钮
		btn_title_right=(Button) container.findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.INVISIBLE);
		
	}
	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步按钮
		case R.id.button_forgot_thirdstep_next:
			// 检测
			String password = et_password.getText().toString();
			String password2 = et_password2.getText().toString();
			// commit runs only when every local check passes. Otherwise the relevant toast has
			// already been shown.
			if (testing(password, password2)) {
				// 提交
				commit(password);
			}

			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Checks run in order and stop at the first failure. For example, "" and "" reports the empty
	 * first field, and "abc" with "abd" fails the length rule before the two are compared. Only
	 * the first entry's length is checked, and the equality test then forces the second entry to
	 * match it.
	 */
	private boolean testing(String passWord, String passWord2) {
		if (TextUtils.isEmpty(passWord)) {
			Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(passWord2)) {
			Toast.makeText(context, "请再次输入密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The minimum is six characters, so "123456" passes and "12345" is rejected.
		if (passWord.length() < 6) {
			Toast.makeText(context, "密码最少为6位！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!passWord.equals(passWord2)) {
			Toast.makeText(context, "两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	private void commit(final String passWord) {
		if (!NetDetector.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			// 校验通过提交的网络代码

			// 显示加载框
			showProgressDialog();
			new Thread() {
				public void run() {
					// The arguments carry only the new password and a fixed operation string, with
					// no phone number or code from the earlier step.
					response = new UserBase(context).updatePassWord(context,
							"micro_psy_findpassword", passWord);
					// The reply is mapped as follows: null or empty gives -1, exactly "1" gives
					// success, and anything else gives the failure toast.
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(-1);
					} else if ("1".equals(response)) {
						handler.sendEmptyMessage(VERIFY_SUCCESS);
					} else {
						handler.sendEmptyMessage(VERIFY_FAILED);
					}
				};
			}.start();

		}
	}

	/*
	 * 显示加载框
	 */
	public void showProgressDialog() {
		// The dialog is created on first use and reused afterwards.
		if (pd == null) {
			pd = new ProgressDialog(this.context);
			pd.setMessage("请稍候...");
		}
		pd.show();
	}

}

/*
 * Runs the first step of password recovery. It checks the phone number typed into the form, sends
 * it to the server on a background thread, and moves on to Forgot_SecondStepView when the server
 * answers with a user id. Validation failures, network errors and server replies all reach the UI
 * as messages to handler, whose codes choose the toast to show and the next step. init builds the
 * view and its title bar, and setListener wires up the next button.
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

import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.ForgotPasswordActivity;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.NumMatches;

import java.util.List;

public class Forgot_FirstStepView extends BaseView {

	/**
	 * Message codes for handler; the codes -1, 6 and 7 also stand for a timeout, an empty phone
	 * number and a malformed one.
	 */
	protected static final int VERIFY_FAILED = 0;
	protected static final int VERIFY_SUCCESS = 1;

	private Button btn_next;

	private EditText et_name;
	private EditText et_phoneNum;

	ProgressDialog pd;
	/**
	 * Written by the worker thread and read only there.
	 */
	String response;
	String tagStr;// 返回结果为0的消息

	public Forgot_FirstStepView(Context context,
			Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * Inflates the layout and finds the form widgets; the name field is looked up but its text is
	 * not read here.
	 */
	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(
				R.layout.forgot_firststep_layou, null);
		btn_next = (Button) container
				.findViewById(R.id.button_forgot_firststep_next);
		et_name = (EditText) container
				.findViewById(R.id.editText_forgot_firststep_name);
		et_phoneNum = (EditText) container
				.findViewById(R.id.editText_forgot_firststep_phoneNum);

		// 初始化title
		titleManager();
	}

	/**
	 * In the title bar the left text button is hidden, an image button that closes
	 * ForgotPasswordActivity takes its place, and the right button is hidden but keeps its space.
	 */
	private void titleManager() {
		((Button) container.findViewById(R.id.btn_title_lift))
				.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) container
				.findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.consult_cancel_title_fm);
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.getInstance().finish();
			}
		});

		((TextView) container.findViewById(R.id.tv_title_content))
				.setText("找回密码");

		((Button) container.findViewById(R.id.btn_title_right))
				.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);
	}

	/**
	 * Only the next button is handled: the phone number is validated and submitted with an empty
	 * name, and the click is then passed on to BaseView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_forgot_firststep_next:
			String phoneNum = et_phoneNum.getText().toString();
			if (testing(phoneNum, "")) {
				commit(phoneNum, "");
			}
			break;
		default:
			break;

		}
		super.onClick(v);
	}

	/**
	 * 提交
	 */
	private void commit(final String phoneNum,final String name) {
		// Without a network the request is skipped and no progress dialog is shown.
		if (!NetDetector.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		new Thread(){
			@Override
			public void run() {
				// Runs on the worker thread; an empty reply or an empty parsed list both end in
				// code -1, the timeout toast.
				response = new UserBase(context).FindPassword(name, phoneNum);
				if (TextUtils.isEmpty(response)) {
					handler.sendEmptyMessage(-1);
					return;
				}
				List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(response);
				if ((list == null || list.size() == 0)) {
					handler.sendEmptyMessage(-1);
					return;
				}
				String flag =list.get(0).getResult();
				tagStr = list.get(0).getMessage();
				// A result of "0" means the server refused, with tagStr holding its message; any
				// other result is passed on as the user id.
				if ("0".equals(flag.trim())) {
					handler.sendEmptyMessage(VERIFY_FAILED);
				} else {
					Message msg = handler.obtainMessage();
					msg.obj = flag;
					msg.what = VERIFY_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Posts code 6 for an empty number or code 7 for one that NumMatches rejects, and returns true
	 * only for a valid number; name is ignored.
	 */
	private boolean testing(String phoneNum,String name) {
		boolean flag = false;
		if (TextUtils.isEmpty(phoneNum)) {
			handler.sendEmptyMessage(6);
		}else { // 非空
			if (!NumMatches.isPhoneNum(phoneNum)) {
				handler.sendEmptyMessage(7);
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Created on the thread that builds the view, so handleMessage runs there and may touch the
	 * widgets; the worker thread only posts messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				if (pd != null) {
					pd.dismiss();
				}
				break;
			case VERIFY_SUCCESS:
				if (pd != null) {
					pd.dismiss();
				}
				String userID=(String) msg.obj;
				Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
				new UserInfoSPUtil(context).setUserId(userID);
				Bundle bundle = new Bundle();
				// The phone number is read before the field is cleared below, so the second step
				// receives it.
				bundle.putString("phoneNum", et_phoneNum.getText().toString());
				bundle.putString("userID", userID);
				UiManager.getInstance().changeView(
						Forgot_SecondStepView.class, bundle, true);
				et_phoneNum.setText("");
				break;
			case VERIFY_FAILED:
				// showProgressDialog sets pd before the worker starts, so pd exists whenever this
				// code arrives.
				pd.dismiss();
				Toast.makeText(context, tagStr, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(context, "电话号码格式有误，请重新输入！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One dialog is created on first use and shown again for every later submission.
	 */
	public void showProgressDialog(){
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候...");
		}
		pd.show();
	}
}

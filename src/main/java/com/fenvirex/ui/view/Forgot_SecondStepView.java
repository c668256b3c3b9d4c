/*
 * Second step of password recovery. It shows the phone number passed in the bundle, takes a
 * verification code, and checks that code with the server on a background thread. init inflates
 * the layout and sets up the title bar, and setListener hooks up the next button. onClick rejects
 * an empty code, then commit posts a result code to the handler. The handler closes the progress
 * dialog and, on success, switches to the third step with the same bundle.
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
import com.fenvirex.util.NetDetector;

public class Forgot_SecondStepView extends BaseView {

	private Button btn_next;
	private EditText et_code;
	ProgressDialog pd;
	String response;
	TextView tv_phoneNum;

	/**
	 * These codes are posted by the worker thread in commit. A third code, -1, stands for an empty
	 * server reply.
	 */
	protected static final int VERIFY_FAILED = 0;
	protected static final int VERIFY_SUCCESS = 1;

	/**
	 * Built with the looper of the thread that constructs the view, so the dialog and toasts are
	 * touched there. The worker thread in commit only sends message codes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// commit sends -1 when the reply is null or empty, and it is reported to the user as a
			// connection timeout.
			case -1:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(context, "连接超时，请检查网络", Toast.LENGTH_SHORT)
						.show();

				break;
			case VERIFY_FAILED:
				pd.dismiss();
				Toast.makeText(context, "验证失败！", Toast.LENGTH_SHORT).show();
				break;
			case VERIFY_SUCCESS:
				if (pd != null) {
					pd.dismiss();// 关闭加载框
				}
				Toast.makeText(context, "验证成功！", Toast.LENGTH_SHORT).show();
				// The incoming bundle, still holding phoneNum, is forwarded unchanged to the next
				// step.
				UiManager.getInstance().changeView(Forgot_ThirdStepView.class,
						bundle, true);
				break;
			}
		};
	};

	public Forgot_SecondStepView(Context context, Bundle bundle) {
		super(context, bundle);

	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(
				R.layout.forgot_secondstep_layou, null);
		btn_next = (Button) container
				.findViewById(R.id.button_fogot_secondstep_next);
		et_code = (EditText) container
				.findViewById(R.id.editText_fogot_secondstep_testingNum);
		tv_phoneNum = (TextView) container
				.findViewById(R.id.textView_forgot_secondstep_phoneNum);

		// The bundle must carry a phoneNum string. commit later reads the number back from this
		// TextView, not from the bundle.
		tv_phoneNum.setText(bundle.getString("phoneNum"));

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
		case R.id.button_fogot_secondstep_next:
			// 检查
			String textingNum = et_code.getText().toString();
			if (testing(textingNum)) {
				// 提交
				commit(textingNum);
			}
			break;
		default:
			break;
		}
		// The base class click handling still runs for every click, including the next button.
		super.onClick(v);
	}

	/**
	 * This only rejects an empty code. Any non-empty text, of any length or content, passes.
	 */
	private boolean testing(String testingNum) {
		// 验证码为空时检测
		if (TextUtils.isEmpty(testingNum)) {
			Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private void commit(final String code) {
		if (!NetDetector.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
		} else {

			final String phoneNum = tv_phoneNum.getText().toString();
			final String type = "11";// 验证码类型
			final String code2 = et_code.getText().toString();
			// The dialog is shown before the thread starts, so the handler has one to dismiss when
			// the result arrives.
			showProgressDialog();
			new Thread() {
				public void run() {
					response = new UserBase(context).CheckVerificationCode(
							phoneNum, type, code2);
					// The reply is mapped as follows: null or empty gives -1, exactly "1" gives
					// success, and any other text gives failure. For example, "0" shows the
					// failure toast.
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
		// The dialog is created once and reused, so repeated submissions show the same instance.
		if (pd == null) {
			pd = new ProgressDialog(this.context);
			pd.setMessage("请稍候...");
		}
		pd.show();
	}

}

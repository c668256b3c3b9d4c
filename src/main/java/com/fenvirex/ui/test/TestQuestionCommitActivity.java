/*
 * Submits the locally saved answers of one test. commit checks the guard flag, builds the answer
 * string with buildMark and checks the network, then calls SaveTestResultNew on a worker thread.
 * The reply is mapped to -1 (no response), 1 (reply "1") or 0 (any other reply) and posted to
 * handler. On the main thread, handler dismisses the progress dialog and clears isCommiting. On
 * success it runs onCommitSuccess to delete the local records and refresh the test list.
 */
package com.fenvirex.ui.test;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.UserVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestMain;
import com.fenvirex.util.BaseActivity_Test;
import com.fenvirex.util.Network_Test;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * 答题结束后的提交页：把本地保存的答题结果（AssessmentDBUtil）通过SaveTestResultNew提交，
 * 成功后清除本地答题记录并回到测评列表。
 */
public class TestQuestionCommitActivity extends BaseActivity_Test implements View.OnClickListener {

	private String testID;
	private String userID;
	private AssessmentDBUtil dbUtil;
	private UserInfoSPUtil_Test spUtil;
	private ProgressDialog pd;
	private Button btn_commit;
	/**
	 * True from the start of a request until handler receives its result; taps in between are
	 * ignored.
	 */
	private boolean isCommiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_question_commit_xml);
		testID = getIntent().getStringExtra("testID");
		dbUtil = new AssessmentDBUtil(this);
		spUtil = new UserInfoSPUtil_Test(this);
		// This user ID selects which local answer records buildMark reads and onCommitSuccess
		// deletes.
		userID = spUtil.getUserID();
		titleManage();

		ReportVO vo = dbUtil.findReportVoByID(testID);
		TextView tv_testName = (TextView) findViewById(R.id.textview_testName);
		tv_testName.setText(TextUtils.isEmpty(vo.getTestName()) ? "" : vo.getTestName());
		btn_commit = (Button) findViewById(R.id.btn_test_commit);
		btn_commit.setOnClickListener(this);
	}

	private void titleManage() {
		ImageButton imageBtn_back = (ImageButton) findViewById(R.id.imageBtn_title_back);
		imageBtn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.textview_title_name);
		tv_title.setText("心理测评");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBtn_title_back:
			// 未提交的结果仍保存在本地，再次进入该测评时回到本页
			finish();
			break;
		case R.id.btn_test_commit:
			commit();
			break;
		}
	}

	private void commit() {
		if (isCommiting) {
			return;
		}
		final String mark = buildMark();
		// null means at least one record is not marked done, so nothing is sent.
		if (mark == null) {
			Toast.makeText(this, "还有未完成的题目，请答完后再提交！", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty string means there are no records; the page closes instead of sending an empty
		// result.
		if (mark.length() == 0) {
			Toast.makeText(this, "没有需要提交的答题记录！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!Network_Test.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请稍候再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the dialog and thread start, so a second tap in this window returns early.
		isCommiting = true;
		showingDialog();
		new Thread() {
			@Override
			public void run() {
				String result = new TestMain(TestQuestionCommitActivity.this).SaveTestResultNew(testID, mark,
						getIPAddress(), spUtil.getSex(), spUtil.getAid());
				Message msg = handler.obtainMessage();
				// Any reply other than "1", including an empty one, counts as rejected (0); only a
				// null reply counts as a connection failure.
				if (result == null) {
					msg.what = -1;
				} else if ("1".equals(result)) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 按题号顺序拼接每题的结果，即SaveTestResultNew的_Mark（格式说明见stubs/server/PsyTests.java）。
	 *
	 * @return 拼接结果；有未答的题目时返回null；没有答题记录时返回空串
	 */
	private String buildMark() {
		List<UserVO> list = dbUtil.findUserTestsByTestID(userID, testID);
		// Sorts by question number as an integer, so "10" comes after "9"; numbers that don't
		// parse sort as 0.
		Collections.sort(list, new Comparator<UserVO>() {
			@Override
			public int compare(UserVO lhs, UserVO rhs) {
				return parseInt(lhs.getQuestionNumber()) - parseInt(rhs.getQuestionNumber());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			UserVO vo = list.get(i);
			// One record not marked "1" discards the whole string, even after earlier records were
			// appended.
			if (!"1".equals(vo.getQuestionIsDone())) {
				return null;
			}
			if (i > 0) {
				sb.append("|");
			}
			// Each record becomes questionID,selected mark,cost time, joined by "|". Example:
			// question 2 (ID 12, mark B, time 30) and question 1 (ID 11, mark A, time 15) give
			// "11,A,15|12,B,30".
			sb.append(vo.getQuestionID()).append(",").append(vo.getAnswerMarkSelect()).append(",")
					.append(vo.getAnswerQuestionCostTime());
		}
		return sb.toString();
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 本机的IPv4地址，取不到时为空串 */
	private static String getIPAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Four raw bytes means IPv4; the first such non-loopback address across all
					// interfaces is returned.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 提交成功：清除本地答题记录，下次测评重新开始，并刷新测评列表 */
	private void onCommitSuccess() {
		// Both tables are cleared within one open/close of the writable database.
		dbUtil.openWritableDatabase();
		dbUtil.deleteUserVoById(userID, testID);
		dbUtil.deleteTestDetailById(userID, testID);
		dbUtil.closeDatabase();
		new UserInfoSPUtil(this).setFresh(true);
		// The list is refreshed only when both the list page and the main tab page exist.
		if (TestListActivity.getInstance() != null && TestMainActivity.getContext() != null) {
			TestListActivity.getInstance().refreshData();
		}
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelLoadingDialog();
			// Cleared for every result, so the user can retry after a failure or timeout.
			isCommiting = false;
			switch (msg.what) {
			case -1:
				Toast.makeText(TestQuestionCommitActivity.this, "连接超时或访问服务器异常！", Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(TestQuestionCommitActivity.this, "提交失败，请重新提交！", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(TestQuestionCommitActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
				onCommitSuccess();
				break;
			}
		}
	};

	private void showingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在提交，请稍候……");
			// Not cancelable, so the dialog stays until handler dismisses it.
			pd.setCancelable(false);
		}
		pd.show();
	}

	private void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}

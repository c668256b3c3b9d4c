/*
 * Collects a user's profile (sex, age bracket, marital and child status picked from dialog lists,
 * plus name, email and two phone text fields) and submits it. Each option map fills a selection
 * dialog, and the picked text is written into the matching TextView. On commit, that text is read
 * back, and the age text is turned into a numeric id. The text fields are validated, then only sex
 * and the age id are sent by TestMain on a worker thread. The worker posts a result code to the
 * handler, which reports the outcome on the main thread and, on success, saves the values locally
 * and moves on to the test list.
 */
package com.fenvirex.ui.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestMain;
import com.fenvirex.util.BaseActivity_Test;
import com.fenvirex.util.Network_Test;
import com.fenvirex.util.NumMatches;
import com.fenvirex.util.SetViewHeight;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TestUserInfoActivity extends BaseActivity_Test implements
		View.OnClickListener {

	UserInfoSPUtil_Test userInfoSPUtil;
	MessageDialog_UserInfo mMessageDialog;
	TestMain testMain;
	AssessmentDBUtil dbUtil;

	LinearLayout layout_sex;
	LinearLayout layout_age;
	LinearLayout layout_married;
	LinearLayout layout_child;

	EditText eText_name;
	EditText eText_email;
	EditText eText_call;
	EditText eText_phone;

	TextView tView_sex;
	TextView tView_age;
	TextView tView_married;
	TextView tView_child;
	TextView tView_cardID;

	Button btn_commit;
	ProgressDialog pd;

	/**
	 * Option tables keyed from 0 upward. SelectorAdatper uses the key as the list position, so
	 * keys must stay contiguous from 0 for every row to find its text.
	 */
	Map<Integer, String> map_sex = new HashMap<Integer, String>();
	Map<Integer, String> map_age = new HashMap<Integer, String>();
	Map<Integer, String> map_married = new HashMap<Integer, String>();
	Map<Integer, String> map_child = new HashMap<Integer, String>();

	String cardID = null;
	/**
	 * Age id sent to the server: the map_age key plus one, so 1 to 5. It keeps its previous value,
	 * initially 1, when the shown age text matches no entry.
	 */
	int aid = 1;

	/**
	 * Each flag is set to whether its field is non-empty and cleared when that field fails
	 * validation. They are only written inside commit.
	 */
	boolean flag_name = false;
	boolean flag_email = false;
	boolean flag_call = false;
	boolean flag_phone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_userinfo_layout);
		userInfoSPUtil = new UserInfoSPUtil_Test(this);
		testMain = new TestMain(this);
		dbUtil = new AssessmentDBUtil(this);
		// The maps must be filled before inintView, which reads map_sex.get(0) and map_age.get(0)
		// as the initial selections.
		map_sex.put(0, "男");
		map_sex.put(1, "女");
		map_age.put(0, "25岁以下");
		map_age.put(1, "25-35岁");
		map_age.put(2, "36-50岁");
		map_age.put(3, "51-60岁");
		map_age.put(4, "60岁以上");
		map_married.put(0, "是");
		map_married.put(1, "否");
		map_child.put(0, "有");
		map_child.put(1, "无");
		// inintView must run before initEvent, because initEvent registers listeners on views that
		// inintView looks up, including btn_commit.
		titleManage();
		inintView();
		initEvent();
	}

	private void initEvent() {
		layout_sex.setOnClickListener(this);
		layout_age.setOnClickListener(this);
		layout_married.setOnClickListener(this);
		layout_child.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	private void inintView() {
		layout_sex = (LinearLayout) findViewById(R.id.linearLayout_sex);
		layout_age = (LinearLayout) findViewById(R.id.linearLayout_age);
		layout_married = (LinearLayout) findViewById(R.id.linearLayout_married);
		layout_child = (LinearLayout) findViewById(R.id.linearLayout_child);

		eText_name = (EditText) findViewById(R.id.editext_test_user_name);
		eText_email = (EditText) findViewById(R.id.editext_test_user_email);
		eText_call = (EditText) findViewById(R.id.editext_test_user_call);
		eText_phone = (EditText) findViewById(R.id.editext_test_user_phone);

		tView_sex = (TextView) findViewById(R.id.textView_test_user_sex);
		tView_age = (TextView) findViewById(R.id.textView_test_user_age);
		tView_married = (TextView) findViewById(R.id.textView_test_user_married);
		tView_child = (TextView) findViewById(R.id.textView_test_user_child);
		tView_cardID = (TextView) findViewById(R.id.textView_test_cardID);

		// The layout text holds a run of ten zeros, which is replaced with the card ID stored by
		// UserInfoSPUtil_Test.
		String warning_ID_str = tView_cardID.getText().toString().trim();
		cardID = userInfoSPUtil.getCardID();
		String waring_info = warning_ID_str.replace("0000000000", cardID);
		tView_cardID.setText(waring_info);
		// Sex and age start on their first option. Married and child get no default here, so they
		// show whatever text the layout gives them.
		tView_sex.setText(map_sex.get(0));
		tView_age.setText(map_age.get(0));
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	// title管理
	private void titleManage() {
		Button btn_back = (Button) findViewById(R.id.btn_title_back);
		ImageButton imageBtn_back = (ImageButton) findViewById(R.id.imageBtn_title_back);
		TextView tv_title = (TextView) findViewById(R.id.textview_title_name);
		Button btn_menu = (Button) findViewById(R.id.btn_title_menu);
		ImageButton imageBtn_menu = (ImageButton) findViewById(R.id.imageBtn_title_menu);
		btn_back.setVisibility(View.GONE);
		imageBtn_back.setVisibility(View.INVISIBLE);
		btn_menu.setVisibility(View.GONE);
		imageBtn_menu.setVisibility(View.INVISIBLE);
		imageBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("个人信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_sex:
			showSelectDialog(1, "性别", tView_sex.getText().toString(), map_sex);
			break;
		case R.id.linearLayout_age:
			showSelectDialog(2, "年龄", tView_age.getText().toString(), map_age);
			break;
		case R.id.linearLayout_married:
			showSelectDialog(3, "是否结婚", tView_married.getText().toString(),
					map_married);
			break;
		case R.id.linearLayout_child:
			showSelectDialog(4, "有无子女", tView_child.getText().toString(),
					map_child);
			break;
		case R.id.btn_commit:
			String sex = tView_sex.getText().toString();
			String age = tView_age.getText().toString();
			// Reverse lookup from the displayed age text to its key. For example, "36-50岁" is key
			// 2, so aid becomes 3.
			Set<Map.Entry<Integer, String>> set = map_age.entrySet();
			for (Iterator<Map.Entry<Integer, String>> it = set.iterator(); it
					.hasNext();) {
				Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) it
						.next();
				if (entry.getValue().equals(age)) {
					aid = entry.getKey() + 1;
				}
			}
			commit(sex, String.valueOf(aid));
			break;
		default:
			break;
		}
	}

	private void commit(final String _Sex, final String _Aid) {
		// Without a network, only the toast is shown and no field is validated.
		if (!Network_Test.isNetworkAvailable(this)) {
			toast("网络异常！");
		} else {
			String name = eText_name.getEditableText().toString();
			String email = eText_email.getEditableText().toString();
			String call = eText_call.getEditableText().toString();
			String phone = eText_phone.getEditableText().toString();
			flag_name = !TextUtils.isEmpty(name);
			flag_email = !TextUtils.isEmpty(email);
			flag_call = !TextUtils.isEmpty(call);
			flag_phone = !TextUtils.isEmpty(phone);
			// Checks run in order, and only the first failure shows a toast. An empty field skips
			// its check, so all four text fields are optional. A name longer than five characters
			// is rejected.
			if (flag_name && name.length() > 5) {
				toast("姓名长度过长！");
				flag_name = false;
			} else if (flag_email && !NumMatches.isEmail(email)) {
				toast("邮箱格式不正确！");
				flag_email = false;
			} else if (flag_call && !NumMatches.isPhoneNum(call)) {
				toast("请输入正确联系电话！");
				flag_call = false;
			} else if (flag_phone && !NumMatches.isPhoneNum(phone)) {
				toast("手机号码格式不正确！");
				flag_phone = false;
			} else {
				showingDialog();
				// The server call runs off the main thread. Its result becomes a message code:
				// null gives -1, "1" gives 1, and any other string gives 0.
				new Thread() {
					public void run() {
						String result = testMain.SaveUserInfoSimple(_Sex, _Aid);
						if (result == null) {
							handler.sendEmptyMessage(-1);
						} else if ("1".equals(result)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to the main thread's looper. Toasts and view reads here therefore run on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				toast("连接超时或访问服务器异常");
				break;
			case 0:
				toast("提交失败！");
				break;
			case 1:
				toast("提交成功！");
				// On success, the user's test detail is marked committed in the local database,
				// and sex and aid are stored. The test list is then opened and this screen is
				// finished, so Back does not return to it.
				dbUtil.updateUserTestDetailInfoCommit(
						userInfoSPUtil.getUserID(), "1");
				userInfoSPUtil.setSex(tView_sex.getText().toString());
				userInfoSPUtil.setAid(String.valueOf(aid));
				Intent intent = new Intent(TestUserInfoActivity.this,
						TestListActivity.class);
				startActivity(intent);
				TestUserInfoActivity.this.finish();
				break;
			default:
				break;
			}
			// Runs for every code, including unknown ones, so the progress dialog is always
			// dismissed once a result arrives.
			cancelLoadingDialog();
		}

	};

	/**
	 * flag picks which TextView receives the chosen text: 1 sex, 2 age, 3 married, and any other
	 * value child. defaultValue is the currently shown text, which the adapter highlights. A new
	 * dialog is built on each call.
	 */
	public void showSelectDialog(final int flag, String titleName,
			String defaultValue, Map<Integer, String> map) {
		mMessageDialog = new MessageDialog_UserInfo(this);
		ListView listView = (ListView) mMessageDialog.getView().findViewById(
				R.id.listview_userinfo_select);
		listView.setAdapter(new SelectorAdatper(this, defaultValue, map));
		SetViewHeight.setListViewHeightBasedOnChildren(listView);
		listView.setFooterDividersEnabled(false);
		mMessageDialog.setTitle(titleName);
		mMessageDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is read from its own views rather than from the adapter, because
				// getItem returns null.
				ImageView iView = (ImageView) view
						.findViewById(R.id.imageView1_userinfo_select_item);
				iView.setSelected(true);
				TextView tView_item = (TextView) view
						.findViewById(R.id.textView_userinfo_select_item);
				if (flag == 1) {
					tView_sex.setText(tView_item.getText().toString());
				} else if (flag == 2) {
					tView_age.setText(tView_item.getText().toString());
				} else if (flag == 3) {
					tView_married.setText(tView_item.getText().toString());
				} else {
					tView_child.setText(tView_item.getText().toString());
				}
				mMessageDialog.dismiss();
			}
		});
	}

	/**
	 * List adapter over an option map. Row i shows map.get(i) and is marked selected when it
	 * equals the current value.
	 */
	class SelectorAdatper extends BaseAdapter {
		Context context;
		Map<Integer, String> map;
		String defalultVlue;

		public SelectorAdatper(Context context, String defaultVlaue,
				Map<Integer, String> map) {
			this.context = context;
			this.map = map;
			this.defalultVlue = defaultVlaue;
		}

		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.test_listview_userinfo_select_item, null);
			}
			TextView tView_item = (TextView) convertView
					.findViewById(R.id.textView_userinfo_select_item);
			ImageView imageView_item = (ImageView) convertView
					.findViewById(R.id.imageView1_userinfo_select_item);
			// The selected state is set in both branches, because a recycled row may still carry
			// the previous row's state.
			if (map.get(position).equals(defalultVlue)) {
				imageView_item.setSelected(true);
			} else {
				imageView_item.setSelected(false);
			}
			tView_item.setText(map.get(position));
			return convertView;
		}
	}

	public void showingDialog() {
		// The dialog is created once and reused on later submits. Being cancelable, the user can
		// dismiss it, but the worker thread still finishes and the handler still runs.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		// The guard makes this a no-op when the dialog was never created or is already closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}

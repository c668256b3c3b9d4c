/*
 * Runs a sign-up screen. The user checks a user name with the server, enters and confirms a
 * password, picks an avatar from the camera or gallery, and fills in profile rows before
 * submitting. Tapping a row opens a choice dialog, a date picker, or an edit screen whose text
 * comes back through onActivityResult, and each choice is written both to a TextView and to the
 * shared userInfo object. Network calls run on plain background threads and report back only by
 * posting message codes to the handler, which then updates the UI. A successful name check fills
 * tempName, and update refuses to submit until it has; a successful registration then logs in once
 * in the background and closes the screen.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.bl.LoginBLL;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.test.MessageDialog_UserInfo;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network;
import com.fenvirex.util.NumMatches;
import com.fenvirex.util.SDImageUtil;
import com.fenvirex.util.SetViewHeight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kobjects.base64.Base64;

public class RegistMainActivity extends Activity implements OnClickListener {
	/**
	 * Set in onCreate, so getInstance returns the most recently created screen.
	 */
	private static RegistMainActivity instanceMain = null;

	public static RegistMainActivity getInstance() {
		return instanceMain;
	}

	/**
	 * Context used for toasts and UserBase calls inside listeners and background threads, where
	 * this would refer to the inner object instead.
	 */
	private Context instanceRegister = this;
	/**
	 * Folder for avatar files: a cache subfolder under AppConstants.sdDir, ending in a separator
	 * so a bare name can be appended, as in IMAGE_DIR + headBitmapName + ".png".
	 */
	public static final String IMAGE_DIR = AppConstants.sdDir
			+ "GoldenSunshine_B" + "/Cache" + File.separator;
	/**
	 * Profile being built. init points it at the static userInfonew, and the choice dialogs, date
	 * picker, edit results and name check all write into it before commit reads it.
	 */
	private UserInfoVo userInfo;
	/**
	 * Static, so its field values outlive one activity instance, and a later visit to this screen
	 * starts from whatever an earlier one left in it.
	 */
	static UserInfoVo userInfonew = new UserInfoVo();
	private TextView tv_petName;
	private TextView tv_signTure;// 签名

	/**
	 * Handler codes for the register request: UPLOAD_FAIL_OUTTIME is also sent by getUserInfo for
	 * an empty reply, and UPLOAD_FAIL for a reply starting with "0|".
	 */
	private static final int UPLOAD_FAIL = 1;
	private static final int UPLOAD_SUCCESS = 2;
	private static final int UPLOAD_FAIL_OUTTIME = -1;

	/**
	 * Timestamp-based avatar name without extension, set when the camera starts or a gallery image
	 * returns. The camera result, setPicToView, update and finishThis all build the same path from
	 * it, and it stays null until one of those buttons is used.
	 */
	private String headBitmapName;
	private Bitmap photo;// 头像bitmap
	protected static final int VERIFY_FAILED = 3;
	protected static final int VERIFY_SUCCESS = 4;
	private LinearLayout layout_sex;// 性别layout
	private LinearLayout layout_age;// 生日layout
	private LinearLayout layout_married;// 婚姻layout
	private LinearLayout layout_child;// 孩子layout
	private LinearLayout layout_signTrue;// 签名布局
	private LinearLayout layout_petName;// 昵称layout
	private TextView tView_sex;// 性别文本框
	private TextView tView_age;// 年龄文本框
	private TextView tView_married;// 婚姻文本框
	private TextView tView_child;// 孩子文本框
	TextView tView_cons;// 星座文本框
	/**
	 * Text snapshot of the profile taken in initUserInfo when the profile is shown.
	 */
	private String oldUserInfo;

	/**
	 * Panel holding the camera, gallery and close buttons; tapping the avatar row shows it, and
	 * any of those buttons or the back key hides it.
	 */
	private LinearLayout mSlidingDrawer;
	private LinearLayout linear_head;
	private Button btn_closeDrawer;
	private Button btn_take_photos;
	private Button btn_photo_album;
	private ImageView iv_head;
	EditText et_register_account_input;
	EditText et_register_pwd_input;
	EditText et_register_pwd_ok;
	Button btn_register_verify;
	/**
	 * Default head bitmap, loaded once on first use by setUserImage and also given to the
	 * asynchronous loader as its placeholder.
	 */
	private Bitmap defaultBitmap;
	/**
	 * ALARM_AFTER_UPDATE opens the retry dialog; FINISH_AFTER_UPDATE is also the commit endFlag
	 * that, when the device is offline, triggers that dialog.
	 */
	protected static final int ALARM_AFTER_UPDATE = 8;
	/** 修改完成后信息提交成功 */
	private static final int FINISH_AFTER_UPDATE = 7;
	protected static final int FINISH_AFTER_UPDATE2 = 10;
	protected static final int VERIFY_SUCCESS2 = 9;
	/**
	 * Preferences helper created in commit to store the user name and password before the register
	 * request is sent.
	 */
	private UserInfoSPUtil userSp;

	/**
	 * Outcome codes of getUserInfo; GET_INFO_SUCCESS carries the parsed UserInfoVo in msg.obj.
	 */
	protected static final int GET_INFO_SUCCESS = 5;
	protected static final int GET_INFO_FAIL = 6;
	/**
	 * Created on the first getUserInfo call and reused after that.
	 */
	private UserBase mUserBase;
	/** 异步下载图片 */
	AsynImageLoader asyn;
	/** 提示框 */
	private ProgressDialog pd;
	/**
	 * Most recently opened choice dialog, dismissed by its own item listener.
	 */
	MessageDialog_UserInfo mMessageDialog;
	/**
	 * Choice lists for the selection dialogs. Keys must run from 0 to size minus 1, because
	 * SelectorAdatper looks each one up by its list position.
	 */
	Map<Integer, String> map_sex = new HashMap<Integer, String>();
	Map<Integer, String> map_age = new HashMap<Integer, String>();
	Map<Integer, String> map_married = new HashMap<Integer, String>();
	Map<Integer, String> map_child = new HashMap<Integer, String>();
	Map<Integer, String> map_constellation = new HashMap<Integer, String>();

	/**
	 * Dialog id for the date picker built in onCreateDialog, not a handler message code.
	 */
	protected static final int SELECTTIME = 0;
	/**
	 * Created together with the date picker and overwritten on each pick; its year, month and day
	 * feed the stored birth date and the age text.
	 */
	private Calendar calendar;// 日历
	private String displayTime;// 显示的时间
	private UserInfoSPUtil userInfoSPUtil;
	/**
	 * True until the first back press; onBack uses it to warn once and close the screen on the
	 * next press.
	 */
	private boolean isBack = true;

	/**
	 * Also set by the handler after a successful registration, which makes finishThis log in and
	 * makes the retry dialog's cancel button finish the screen.
	 */
	private boolean isFromRegist;// 标记是否是从注册页面跳转过来的
	/**
	 * Set once a cropped avatar is saved; finishThis then returns the avatar path as the activity
	 * result.
	 */
	private boolean isHeaderChanged;// 标记头像是否改变
	/**
	 * User name accepted by the server check; testing blocks submission while it is empty.
	 */
	private String tempName = null;// 用户修改名字

	/**
	 * Codes for the name check and for the log-in that follows registration;
	 * UPLOAD_USERINFO_SUCCESS is handled first and then queues GET_USERINFO_SUCCESS.
	 */
	private static final int GET_USERINFO_SUCCESS = 17;
	private static final int CHECK_USERNAME_SUCCESS = 18;
	private static final int LOGIN_FAIL = 19;
	private static final int LOGIN_TIME_OUT = 20;
	private static final int UPLOAD_USERINFO_SUCCESS = 21;

	/**
	 * User role read from the log-in reply and passed to LoginBLL to choose the next screen.
	 */
	private int loginState;

	/**
	 * Handler code that makes the HomeActivity2 instance resume and reload its data.
	 */
	protected static final int SELECT_GSENEVNT = 50;

	/**
	 * initEvent must run after init because it registers listeners on views that init looks up;
	 * run earlier, those fields would still be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout_gs);
		instanceMain = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initData();// 初始化数据
		init();
		initEvent();
		titleManager();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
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

		map_constellation.put(0, "白羊座");
		map_constellation.put(1, "金牛座");
		map_constellation.put(2, "双子座");
		map_constellation.put(3, "巨蟹座");
		map_constellation.put(4, "狮子座");
		map_constellation.put(5, "处女座");
		map_constellation.put(6, "天秤座");
		map_constellation.put(7, "天蝎座");
		map_constellation.put(8, "射手座");
		map_constellation.put(9, "摩羯座");
		map_constellation.put(10, "水瓶座");
		map_constellation.put(11, "双鱼座");
	}

	/**
	 * 设置标题栏的按钮和标题
	 */
	private void titleManager() {
		((Button) findViewById(R.id.btn_title_lift)).setVisibility(View.GONE);
		// The left image button goes through onBack, so the first tap only warns; the right button
		// is relabelled and shown as the submit button that runs update.
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setImageResource(R.drawable.consult_cancel_title_fm);
		ibtn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		((TextView) findViewById(R.id.tv_title_content)).setText("注册");

		((Button) findViewById(R.id.btn_title_right)).setVisibility(View.INVISIBLE);
		Button btn_right = (Button) findViewById(R.id.btn_title_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("完成");

		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});
	}

	/**
	 * Looks up every view and attaches the avatar-panel listeners. It also points userInfo at the
	 * static shared object, so update starts from any values an earlier instance left there.
	 */
	private void init() {

		mSlidingDrawer = (LinearLayout) findViewById(R.id.ll_register_headImage);
		linear_head = (LinearLayout) findViewById(R.id.ll_register_headportrait_input);
		btn_closeDrawer = (Button) findViewById(R.id.button_register_closeDrawer);
		btn_take_photos = (Button) findViewById(R.id.button_register_take_photos);
		btn_photo_album = (Button) findViewById(R.id.button_register_photo_album);

		iv_head = (ImageView) findViewById(R.id.iv_register_headportrait_image);

		et_register_account_input = (EditText) findViewById(R.id.et_register_account_input);
		btn_register_verify = (Button) findViewById(R.id.btn_register_verify);

		et_register_pwd_input = (EditText) findViewById(R.id.et_register_pwd_input);
		et_register_pwd_ok = (EditText) findViewById(R.id.et_register_pwd_ok);

		linear_head.setOnClickListener(this);
		btn_closeDrawer.setOnClickListener(this);
		btn_take_photos.setOnClickListener(this);
		btn_photo_album.setOnClickListener(this);
		et_register_pwd_ok.setOnClickListener(this);

		// Preferences helper kept for the birth date and the avatar path written later.
		userInfoSPUtil = new UserInfoSPUtil(this);

		layout_sex = (LinearLayout) findViewById(R.id.ll_register_sex_input);
		layout_age = (LinearLayout) findViewById(R.id.ll_register_date_input);
		layout_married = (LinearLayout) findViewById(R.id.ll_register_marriage_input);
		layout_child = (LinearLayout) findViewById(R.id.ll_register_children_input);

		tView_sex = (TextView) findViewById(R.id.tv_register_sex_input);
		tView_age = (TextView) findViewById(R.id.tv_register_date_input);
		tView_married = (TextView) findViewById(R.id.tv_register_marriage_input);
		tView_child = (TextView) findViewById(R.id.tv_register_children_input);

		tv_petName = (TextView) findViewById(R.id.tv_register_nickname_input);
		tv_signTure = (TextView) findViewById(R.id.tv_register_singnature_input);

		layout_petName = (LinearLayout) findViewById(R.id.ll_register_nickname_input);
		layout_signTrue = (LinearLayout) findViewById(R.id.ll_register_singnature_input);

		userInfo = getUserInfoVoClass();
	}

	/**
	 * Returns the static profile object that this screen's userInfo field also points to, so
	 * changes made on either side are visible to the other.
	 */
	public static UserInfoVo getUserInfoVoClass() {
		return userInfonew;
	}

	/**
	 * Routes the profile rows and the name-check button to onClick; the avatar-panel buttons are
	 * registered in init.
	 */
	private void initEvent() {
		layout_sex.setOnClickListener(this);
		layout_age.setOnClickListener(this);
		layout_married.setOnClickListener(this);
		layout_child.setOnClickListener(this);
		layout_petName.setOnClickListener(this);
		layout_signTrue.setOnClickListener(this);

		btn_register_verify.setOnClickListener(this);
	}

	/**
	 * 判断 上一个activity传来的数据 是需要去服务器拿用户信息 还是直接显示用户信息
	 */
	private void handleIntent() {
		// When the update extra is true, or no userInfo parcel was passed, the profile is fetched
		// from the server behind a progress dialog; otherwise the passed object is shown directly.
		Intent intent = getIntent();
		isFromRegist = intent.getBooleanExtra("update", false);
		if (isFromRegist) {// 如果是从注册过来的,则去服务器获取信息
			showProgressDialog("正在加载个人信息，请稍候……");
			getUserInfo();// 去服务器获取用户信息
		} else {
			userInfo = intent.getParcelableExtra("userInfo");
			if (userInfo != null) {// 如果不为空则直接显示
				initUserInfo(userInfo);
			} else {// 否则去服务器获取
				showProgressDialog("正在加载个人信息，请稍候……");
				getUserInfo();// 去服务器获取用户信息
			}
		}
	}

	/**
	 * 没有用到,隐藏用户信息界面对应的说明文字
	 * */
	private void hideView() {
		TextView tv_tagInfo = (TextView) findViewById(R.id.textView_user_info_tag);
		tv_tagInfo.setVisibility(View.GONE);

		TextView tv_noNull1 = (TextView) findViewById(R.id.textView_setting_user_info_noNull1);
		tv_noNull1.setVisibility(View.GONE);

		TextView tv_noNull2 = (TextView) findViewById(R.id.textView_setting_user_info_noNull2);
		tv_noNull2.setVisibility(View.GONE);

		TextView tv_noNull5 = (TextView) findViewById(R.id.textView_setting_user_info_noNull5);
		tv_noNull5.setVisibility(View.GONE);
	}

	/**
	 * 从服务器获取用户信息后必须的初始化操作
	 * 
	 * @param userInfo
	 */
	private void initUserInfo(UserInfoVo userInfo) {

		// Expects birth as yyyy-MM-dd. Integer.parseInt throws NumberFormatException unless each
		// reformatted part is digits; a birth whose month part is 05 gives month 5 for both the
		// age and the star sign.
		oldUserInfo = userInfo.toString();

		setUserImage(iv_head, userInfo.getUserImage());
		tv_petName.setText(userInfo.getNickName());
		tv_signTure.setText(userInfo.getSignature());

		tView_sex.setText(userInfo.getUserSex());

		String age = userInfo.getBirth();
		// Birth is also saved to preferences, apart from this object.
		userInfoSPUtil.setBITYHDAY(age);

		Integer year = Integer.parseInt(DateUtil.strParesToStr(age,
				"yyyy-MM-dd", "yyyy"));
		Integer month = Integer.parseInt(DateUtil.strParesToStr(age,
				"yyyy-MM-dd", "MM"));
		Integer day = Integer.parseInt(DateUtil.strParesToStr(age, "yyyy-MM-dd",
				"dd"));
		String content = DateUtil.reverseDisplayAge(year, month, day) + "  "
				+ DateUtil.getConstellation(month, day);
		tView_age.setText(content);
		tView_married.setText(userInfo.getMarryType());
		tView_child.setText(userInfo.getBeartype());
	}

	/**
	 * 显示选择对话框
	 * 
	 * @param flag
	 *            标记着是选择的哪一个文本框
	 * @param titleName
	 *            对话框的标题
	 * @param defaultValue
	 *            当前选中的值
	 * @param map
	 *            可选项
	 */
	public void showSelectDialog(final int flag, String titleName,
			String defaultValue, Map<Integer, String> map) {
		// Builds a new dialog on each call. The adapter ticks the row equal to defaultValue, and a
		// tap copies that row's text into the matching TextView and, for flags 1 to 4, into
		// userInfo, then closes the dialog.
		mMessageDialog = new MessageDialog_UserInfo(this);
		ListView listView = (ListView) mMessageDialog.getView().findViewById(
				R.id.listview_userinfo_select);

		listView.setAdapter(new SelectorAdatper(this, defaultValue, map));
		SetViewHeight.setListViewHeightBasedOnChildren(listView);

		listView.setFooterDividersEnabled(false);
		mMessageDialog.setTitle(titleName);
		mMessageDialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ticks the tapped row straight away; the dialog closes in the same call.
				ImageView iView = (ImageView) view
						.findViewById(R.id.imageView1_userinfo_select_item);
				iView.setSelected(true);// 打钩
				TextView tView_item = (TextView) view
						.findViewById(R.id.textView_userinfo_select_item);

				// onClick passes flag 1 for sex, 3 for marriage and 4 for children; flag 2 would
				// store the chosen text as the birth value.
				if (flag == 1) {
					tView_sex.setText(tView_item.getText().toString());
					userInfo.setUserSex(tView_item.getText().toString());
				} else if (flag == 2) {// 生日
					tView_age.setText(tView_item.getText().toString());
					userInfo.setBirth(tView_item.getText().toString());
				} else if (flag == 3) {// 是否结婚
					tView_married.setText(tView_item.getText().toString());
					userInfo.setMarryType(tView_item.getText().toString());
				} else if (flag == 4) {// 有无孩子
					tView_child.setText(tView_item.getText().toString());
					userInfo.setBeartype(tView_item.getText().toString());
				} else {// 星座
					tView_cons.setText(tView_item.getText().toString());
				}
				mMessageDialog.dismiss();
			}
		});

	}

	/**
	 * 自定义adapter,此处的自定义是因为要设置选项前面的打钩
	 * 
	 */
	class SelectorAdatper extends BaseAdapter {
		/**
		 * The options map and the current value, whose row gets the tick.
		 */
		Context context;
		Map<Integer, String> map;
		String defalultVlue;

		public SelectorAdatper(Context context, String defaultVlaue,
				Map<Integer, String> map) {
			this.context = context;
			this.map = map;
			this.defalultVlue = defaultVlaue;
		}

		/**
		 * One row per map entry.
		 */
		public int getCount() {
			return map.size();
		}

		/**
		 * Returns null and 0 because rows are identified only by position, and the click listener
		 * reads the row's TextView instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is reused when given, so the tick state is set on every call rather than
		 * only when a row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.test_listview_userinfo_select_item, null);
			}
			// map.get(position) must not be null, which holds while keys are 0 to count minus 1; a
			// missing key would throw a NullPointerException on equals.
			TextView tView_item = (TextView) convertView
					.findViewById(R.id.textView_userinfo_select_item);
			ImageView imageView_item = (ImageView) convertView
					.findViewById(R.id.imageView1_userinfo_select_item);
			// 如果这一栏的值和默认传进来的值相同,则显示为打钩
			if (map.get(position).equals(defalultVlue)) {
				imageView_item.setSelected(true);
			} else {
				imageView_item.setSelected(false);
			}
			tView_item.setText(map.get(position));

			return convertView;
		}
	}

	/**
	 * showDialog manages dialogs, so this runs once per id: the picker starts at the date it was
	 * first opened, and later openings reuse the same dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SELECTTIME:
			// Today's date as yyyy-MM-dd, split into year, month and day for the picker; the fixed
			// fallback is used only when the text is empty or has no dash.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String date = formatter.format(curDate);
			if (TextUtils.isEmpty(date) || !date.contains("-")) {
				date = "1987-01-01";
			}
			String[] dates = date.split("-");

			// The calendar is shared with the listener below, which sets its fields on each pick.
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// A pick later than now is rejected with a toast, and nothing is
							// stored.
							if (calendar.getTime().getTime() > new Date()
									.getTime()) {
								Toast.makeText(instanceRegister, "那个时间是未来，还没到呢!",
										Toast.LENGTH_SHORT).show();
							} else {
								// Stores yyyy-MM-dd in preferences and userInfo, then shows the
								// age followed by the star sign. Calendar.MONTH is zero-based, so
								// 1 is added for the sign: a pick in May gives MONTH 4 and looks
								// up month 5.
								String startTime = DateUtil.parseToString(
										calendar.getTime(), "yyyy-MM-dd");
								userInfoSPUtil.setBITYHDAY(startTime);
								userInfo.setBirth(startTime);
								displayTime = DateUtil.getAge(calendar
										.get(Calendar.YEAR), calendar
										.get(Calendar.MONTH), calendar
										.get(Calendar.DATE))
										+ "   "
										+ DateUtil.getConstellation(calendar
												.get(Calendar.MONTH) + 1,
												dayOfMonth);
								tView_age.setText(displayTime);
							}
						}
					}, Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 注册 监听事件入口
	 */
	@Override
	public void onClick(View v) {
		// A single dispatcher for every view registered with this; ids without a case do nothing.
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:// 处理图片的返回键
			finish();
			break;
		case R.id.btn_register_verify:// 验证用户名
			if (TextUtils.isEmpty(et_register_account_input.getText()
					.toString().trim())) {// 用户名不能为空
				Toast.makeText(instanceRegister, "用户名不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else {

				// Checks before the server call: a name containing @ must pass NumMatches.isEmail
				// and skips the other checks. Otherwise it must be 4 to 20 characters after
				// trimming and start with a letter, digit or underscore, so "abc" fails on length
				// and "_abcd" passes. Each failure clears the box.
				char[] strChar = et_register_account_input.getText().toString()
						.trim().toCharArray();

				final String userName = et_register_account_input.getText()
						.toString().trim();

				Log.e("btn_register_verify", et_register_account_input.getText()
						.toString().trim().charAt(0)
						+ "");

				if (userName.contains("@")) {// 含'@'时按邮箱校验

					if (!NumMatches.isEmail(et_register_account_input
							.getText().toString().trim())) {// 邮箱

						Toast.makeText(instanceRegister, "邮箱格式有误，请重新输入！",
								Toast.LENGTH_SHORT).show();
						et_register_account_input.setText(null);
						return;
					}
				} else if ((strChar.length < 4 || strChar.length > 20)) {

					Toast
							.makeText(instanceRegister, "用户名格式有误，请重新输入！",
									Toast.LENGTH_SHORT).show();
					et_register_account_input.setText(null);
					return;
				}

				else if (!isLetter(et_register_account_input.getText()
						.toString().trim().charAt(0)
						+ "")) {

					Toast.makeText(instanceRegister, "用户名格式有误，请重新输入！",
							Toast.LENGTH_SHORT).show();
					et_register_account_input.setText(null);
					return;
				}

				// The server check runs off the main thread. Its raw reply, which may be null,
				// goes to the handler as CHECK_USERNAME_SUCCESS, and the handler decides whether
				// the name is usable.
				new Thread() {
					public void run() {
						super.run();
						String veriryReturn = new UserBase(instanceRegister)
								.verifyUserName(et_register_account_input
										.getText().toString().trim());
						Message msg = Message.obtain();
						msg.obj = veriryReturn;
						msg.what = CHECK_USERNAME_SUCCESS;
						handler.sendMessage(msg);

					}

				}.start();
			}

			break;
		case R.id.et_register_pwd_ok:
			// Tapping the confirmation box while the password box is empty resets the confirmation
			// box to its hint and stops the password box from taking focus.
			if (TextUtils.isEmpty(et_register_pwd_input.getText().toString())) {
				et_register_pwd_ok.setHint("确认密码");
				et_register_pwd_ok.setText(null);

				et_register_pwd_input.setFocusable(false);
				et_register_pwd_input.setFocusableInTouchMode(false);

			}
			break;
		case R.id.ll_register_headportrait_input:// 修改头像
			// Checks the network again before opening the avatar panel, and first hides the
			// keyboard from each of the three text boxes.
			if (Network.isNetworkAvailable(this)) {// 进来再判断一次网络
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 点开头像的时候关掉键盘

				imm.hideSoftInputFromWindow(et_register_account_input
						.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_register_pwd_input
						.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_register_pwd_ok.getWindowToken(),
						0);

				mSlidingDrawer.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "当前无网络，无法更新头像，请检查您的网络", 0).show();
			}
			break;
			
			//个性签名
		case R.id.ll_register_singnature_input:
			// Edit screens return their text under "content"; request code 5 means signature and 4
			// means nickname, matching the cases in onActivityResult.
			Intent intent2 = new Intent(instanceRegister,
					SettingEditeUserInfoActivity.class);
			intent2.putExtra("title", "个性签名");
			intent2.putExtra("content", tv_signTure.getText().toString());
			startActivityForResult(intent2, 5);
			break;
			
			//昵称
		case R.id.ll_register_nickname_input:
			Intent intent = new Intent(instanceRegister,
					SettingEditeUserInfoActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", tv_petName.getText().toString());
			startActivityForResult(intent, 4);
			break;

		case R.id.ll_register_sex_input:// 性别
			// The current TextView text is passed as the default, so the matching option shows
			// ticked.
			showSelectDialog(1, "性别", tView_sex.getText().toString(), map_sex);
			break;
		case R.id.ll_register_date_input:// 年龄

			// Opens the managed date picker built in onCreateDialog.
			showDialog(SELECTTIME);
			break;
		case R.id.ll_register_marriage_input:// 婚否

			showSelectDialog(3, "是否结婚", tView_married.getText().toString(),
					map_married);
			break;
		case R.id.ll_register_children_input:// 孩子
			showSelectDialog(4, "有无子女", tView_child.getText().toString(),
					map_child);
			break;
			
			//头像相册的 拍照按钮
		case R.id.button_register_take_photos:

			// A new timestamp name is set before the camera starts. The camera writes to IMAGE_DIR
			// + name + .png through EXTRA_OUTPUT, and the result for code 2 rebuilds that same
			// path, so the name must not change in between.
			headBitmapName = System.currentTimeMillis() + "";
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (SDImageUtil.isSDMounted()) {// 判断sdcard是否存在
				File file = new File(IMAGE_DIR + headBitmapName + ".png");// 创建文件夹
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent1, 2);// 相机返回
			} else {
				Toast.makeText(this, "您的SD卡不存在，请检查！", 0).show();
			}
			// The panel is hidden whether or not the camera could start.
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
			}

			break;
			
			//头像的相册按钮
		case R.id.button_register_photo_album:

			// The gallery pick returns a content Uri under request code 1; onActivityResult then
			// gives it a new name and sends the image to the crop step.
			Intent intent11 = new Intent(Intent.ACTION_PICK, null);
			intent11.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent11, 1);// 相册返回
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
			}


			break;
		case R.id.button_register_closeDrawer:

			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
			}

			break;

		case R.id.linearLayout_phone:// 跳转到修改手机号页面

			// Opens the phone screen with the bound number under request code 6, which
			// onActivityResult leaves to its default branch.
			Intent intentPhone = new Intent(instanceRegister,
					RegistActivity.class);
			// 把用户当前绑定的手机号传到修改手机号界面
			intentPhone.putExtra("phone", userInfo.getBindPhone());

			startActivityForResult(intentPhone, 6);
			break;

		default:
			break;
		}
	}

	/**
	 * 是字母+数字+下划线
	 * 
	 * @param str
	 * @return
	 */
	public boolean isLetter(String str) {
		// Matches the whole string against one or more letters, digits or underscores. onClick
		// passes only the first character, so "a" passes while "-" or a Chinese character fails.
		String regex = "[a-zA-Z0-9_]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(str);

		return m.matches();
	}

	/**
	 * Validates the form and shows a toast for the first problem found. Returns true only when the
	 * name was checked, both passwords match, contain a digit and have at least 6 characters, and
	 * nickname, sex and birth text are present; marriage, children and signature are optional. On
	 * success it also copies the password into userInfo.
	 */
	private boolean testing(String _NickName, String _UserSex, String _Birth,
			String _MarryType, String _Beartype, String _Signature) {
		boolean z = false;
		String newName = _NickName;
		// When every field is empty this shows a general toast but does not return, so the
		// name-check toast below also appears.
		if (TextUtils.isEmpty(tempName)
				&& TextUtils.isEmpty(et_register_pwd_ok.getText().toString())
				&& TextUtils.isEmpty(et_register_pwd_input.getText().toString())
				&& TextUtils.isEmpty(_NickName)
				&& TextUtils.isEmpty(newName.replace("", ""))
				&& TextUtils.isEmpty(_UserSex) && TextUtils.isEmpty(_Birth)
				&& TextUtils.isEmpty(_MarryType)
				&& TextUtils.isEmpty(_Beartype)) {
			Toast.makeText(this, "请先填写个人信息！", Toast.LENGTH_SHORT).show();
		}
		if (TextUtils.isEmpty(tempName)) {// 检测用户名是否已经设置过
			Toast.makeText(this, "请先验证用户名！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_register_pwd_ok.getText().toString())) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_register_pwd_input.getText().toString())) {
			Toast.makeText(this, "确认密码不能为空密码不能为空！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The two boxes must be equal before the format rules apply: "abcdef" fails for having
			// no digit, and "abc12" fails for having only 5 characters.
			if (et_register_pwd_ok.getText().toString().equals(
					et_register_pwd_input.getText().toString())) {
				// 密码中不含数字时提示格式不对
				if (isOneToNine(et_register_pwd_ok.getText().toString())) {
					Toast.makeText(this, "输入密码格式不正确！", Toast.LENGTH_SHORT).show();
					return z;
				}
				if (et_register_pwd_ok.getText().toString().toCharArray().length < 6) {
					Toast.makeText(this, "输入密码长度为六位及六位以上数字！", Toast.LENGTH_SHORT)
							.show();
					return z;
				}
				userInfo.setPassword(et_register_pwd_ok.getText().toString());
			} else if (!et_register_pwd_ok.getText().toString().equals(
					et_register_pwd_input.getText().toString())) {
				Toast.makeText(instanceRegister, "密码与确认密码有误差", Toast.LENGTH_SHORT)
						.show();
				return z;
			}
			// Nickname must not be empty, not only spaces, and at most 20 characters by
			// String.length, so a 21-character name is refused. Birth here is the age text shown
			// in tView_age, not a stored date.
			if (TextUtils.isEmpty(_NickName)) {// 昵称不能为空
				Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newName.replace(" ", ""))) {
				Toast.makeText(this, "昵称不能为空格！", Toast.LENGTH_SHORT).show();
			} else if (_NickName.length() > 20) {
				Toast.makeText(this, "昵称长度不能超过20个字符或10个汉字",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(_UserSex)) {
				Toast.makeText(this, "性别不能为空！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(_Birth)) {
				Toast.makeText(this, "出生日期不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				z = true;
			}
		}
		return z;
	}

	/**
	 * 字符串中没有数字时返回true
	 */
	private boolean isOneToNine(String str) {
		// Scans characters until the first digit, which returns false at once; a string with no
		// digit ends with true. So "abc" gives true and "ab1" gives false, while an empty string
		// skips the loop and gives false.
		boolean isOneToNineFalse = false;
		String strOTN = str;
		char[] strOTNchar = strOTN.toCharArray();
		for (int i = 0; i < strOTNchar.length; i++) {
			String strZhengZe = strOTNchar[i] + "";

			if (strZhengZe.matches("^[0-9]")) {
				isOneToNineFalse = false;
				break;
			}
			isOneToNineFalse = true;

		}
		return isOneToNineFalse;
	}

	/**
	 * 返回一个空的用户信息对象
	 * 
	 * @return
	 */
	private UserInfoVo getUserInfoBoindPhone() {
		return new UserInfoVo();// 始终返回的这个默认值
	}

	/**
	 * 提交信息
	 * 
	 * @param endFlag
	 * @param userInfo
	 * @param _PhotoName
	 * @param _ImageBuffer
	 */
	private void commit(final int endFlag, UserInfoVo userInfo,
			final String _PhotoName, final String _ImageBuffer) {
		// Offline, it only reports the error and, when endFlag is FINISH_AFTER_UPDATE, queues the
		// retry dialog; other values, such as the 4 that update passes with an avatar, stop there.
		// Online, a null userInfo sends VERIFY_FAILED, which also opens the retry dialog.
		if (!NetDetector.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络错误，请检查网络！", 0).show();
			cancelProgressDialog();
			if (endFlag == FINISH_AFTER_UPDATE) {// 点击保存,返回
				handler.sendEmptyMessage(ALARM_AFTER_UPDATE);
			}
		} else {
			userSp = new UserInfoSPUtil(this);
			if (userInfo == null) {
				handler.sendEmptyMessage(VERIFY_FAILED);
			} else {
				final String _UserName = userInfo.getUserName();
				final String _Password = userInfo.getPassword();
				final String _NickName = userInfo.getNickName();
				final String _UserSex = userInfo.getUserSex();
				final String _Birth = userInfo.getBirth();
				final String _MarryType = userInfo.getMarryType();
				final String _Beartype = userInfo.getBeartype();
				final String _Signature = userInfo.getSignature();

				// Name and password are saved to preferences before the request, whatever its
				// outcome.
				userSp.setUserName(_UserName);
				userSp.setPassword(_Password);

				new Thread() {

					public void run() {

						// Reply handling: an empty reply means a timeout; one containing "1|"
						// anywhere means success, and the full reply is passed on; one starting
						// with "0|" means failure. Any other reply sends no message.
						String response = new UserBase(instanceRegister)
								.userRegister(_UserName, _Password, _NickName,
										_Signature, _UserSex, _Birth,
										_MarryType, _Beartype, _PhotoName,
										_ImageBuffer);

						if (TextUtils.isEmpty(response)) {
							handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
						} else if (response.contains("1|")) {

							Message msg = handler.obtainMessage();
							msg.what = VERIFY_SUCCESS;
							msg.obj = response;
							handler.sendMessage(msg);
						} else if (response.indexOf("0|") == 0) {
							handler.sendEmptyMessage(UPLOAD_FAIL);
						}
					}
				}.start();

			}
		}
	}

	/**
	 * 用户图片相关处理，得到图片相关，裁剪
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for gallery, 2 for camera, 3 for crop, 4 for nickname and 5 for
		// signature. Gallery and camera results both go to startPhotoZoom, whose result comes back
		// as code 3.
		switch (requestCode) {
		case 1:
			// 从相册返回
			if (data != null) {
				// Gallery images get a new timestamp name here, because nothing has been written
				// to IMAGE_DIR for them yet.
				headBitmapName = System.currentTimeMillis() + "";
				startPhotoZoom(data.getData());
			}
			break;
		case 2:

			// 从相机返回
			if (resultCode == RESULT_OK) {
				// Opens the file the camera was told to write, named by the headBitmapName set
				// before launch.
				File temp = new File(IMAGE_DIR + headBitmapName + ".png");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			// 裁剪图片返回
			if (data != null) {

				// An IOException while saving the cropped bitmap is only printed, so the new
				// avatar is still shown on screen.
				try {
					setPicToView(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (data != null) {
				String content = data.getStringExtra("content");
				tv_petName.setText(content);
				userInfo.setNickName(content);
			}
			break;
		case 5:
			if (data != null) {
				String content = data.getStringExtra("content");
				// A null or empty signature is stored as an empty string.
				content = TextUtils.isEmpty(content) ? "" : content;
				tv_signTure.setText(content);
				userInfo.setSignature(content);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square crop scaled to 100 by 100 and returned inline
		// as a bitmap extra, with the result arriving under code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 根据裁剪后的数据生成Bitmap
	 * 
	 * @param picdata
	 * @throws IOException
	 */
	private void setPicToView(Intent picdata) throws IOException {
		// Reads the bitmap from the "data" extra and shows it, records IMAGE_DIR + headBitmapName
		// + .png in preferences, passes the bitmap to SDImageUtil.saveBitmap under the same name,
		// and marks the avatar as changed. update later reads the avatar from that path. Does
		// nothing when the Intent has no extras.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");

			iv_head.setImageBitmap(photo);
			userInfoSPUtil.setImageUrl(IMAGE_DIR + headBitmapName + ".png");
			SDImageUtil.saveBitmap(headBitmapName, photo);
			isHeaderChanged = true;// 标记头像已经改变

		}
	}

	/**
	 * 完成
	 */
	public void update() {

		// Reads the displayed texts, validates them with testing, and only then submits. The
		// avatar is sent as a file name plus Base64 text; when no avatar was chosen, both are
		// empty strings.
		String _NickName = tv_petName.getText().toString();
		String _UserSex = tView_sex.getText().toString();
		String _Birth = tView_age.getText().toString();
		String _MarryType = tView_married.getText().toString();
		String _Beartype = tView_child.getText().toString();
		String _Signature = tv_signTure.getText().toString();

		if (testing(_NickName, _UserSex, _Birth, _MarryType, _Beartype,
				_Signature)) {
			// headBitmapName is null until an avatar is picked. path then still ends in
			// "null.png", but imageName is null, so the branch below sends no image.
			String path = IMAGE_DIR + headBitmapName + ".png";
			String imageName = headBitmapName;

			showProgressDialog("正在提交，请稍候……");
			System.out.println("tView_age.getText().toString()="
					+ tView_age.getText().toString());
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(imageName)) {// 没有设置头像时不上传图片
				commit(FINISH_AFTER_UPDATE, userInfo, "", "");
			} else {

				// 读取头像文件并转为Base64
				FileInputStream sbs = null;
				String name = "";// 头像名字
				String tp = "";// 头像字符数组

				// Any failure while reading or encoding resets name and image to empty strings, so
				// registration still goes ahead without an avatar, for example when the camera was
				// cancelled and no file exists.
				try {
					sbs = new FileInputStream(new File(path));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];

					// Copies the file in 1024-byte chunks until read returns -1.
					for (int amount; (amount = sbs.read(buffer)) >= 0;) {
						baos.write(buffer, 0, amount);
					}
					if (sbs != null) {
						sbs.close();
					}
					// Base64 of the whole file; name gets the .png extension back.
					tp = new String(Base64.encode(baos.toByteArray()));
					name = imageName + ".png";
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					name = "";
					tp = "";
				} finally {
					if (sbs != null) {
						try {
							sbs.close();
						} catch (IOException e) {
						}
					}
				}

				// tp 为Base64编码的头像
				commit(4, userInfo, name, tp);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back first closes the avatar panel if it is open, and otherwise goes to onBack; both paths
	 * consume the key. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
				return true;
			} else {
				onBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示提示框
	 * 
	 * @param message
	 *            提示的消息
	 */
	public void showProgressDialog(String message) {
		// Reuses one dialog, so a second call while it is showing only replaces the message.
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage(message);
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	/**
	 * 取消progressDialog
	 */
	public void cancelProgressDialog() {
		// pd is dropped only when it was showing, so the next showProgressDialog call builds a new
		// dialog.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * 网络获取用户信息
	 */
	public void getUserInfo() {
		// Fetches the profile on a background thread. An empty reply reports a timeout; "0" sends
		// GET_INFO_FAIL, which the handler answers only by dismissing the progress dialog; any
		// other reply is parsed as JSON, and its first entry is sent as GET_INFO_SUCCESS.
		if (NetDetector.isNetworkAvailable(this)) {
			if (mUserBase == null) {
				mUserBase = new UserBase(this);
			}
			new Thread() {
				@Override
				public void run() {
					String result = mUserBase.getUserInfo(instanceRegister);

					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(GET_INFO_FAIL);
					} else {
						userInfo = UserBase.getUserInfoVoFromJson(result).get(0);
						if (userInfo != null) {
							Message msg = new Message();
							msg.obj = userInfo;
							msg.what = GET_INFO_SUCCESS;
							handler.sendMessage(msg);
						}
					}
				}
			}.start();

		} else {
			// Offline, the progress dialog the caller opened is dismissed here.
			cancelProgressDialog();
			Toast.makeText(instanceRegister, "当前无网络,请检查网络", 0).show();
		}
	}

	/**
	 * 显示用户图像
	 * 
	 * @param imageView
	 *            显示图像的控件
	 * @param imageUrl
	 *            图像URL
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {// 如果没有图片地址,则加载默认的头像
			imageView.setImageBitmap(defaultBitmap);
		} else if (imageUrl.contains("http://")) {
			if (asyn == null) {
				// Handler() binds to the looper of the calling thread, which is the main thread
				// here.
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageView, imageUrl);
		} else if (imageUrl.contains(SettingUserInfoActivity.IMAGE_DIR)) {
			imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
		}

	}

	/**
	 * Background threads report here by message code, and this handler runs on the main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Runs first for every message code, including codes with no case below such as
			// GET_INFO_FAIL.
			cancelProgressDialog();
			switch (msg.what) {

			case UPLOAD_FAIL_OUTTIME:
				// Toast durations 1 and 0 used in this class are the values of Toast.LENGTH_LONG
				// and Toast.LENGTH_SHORT.
				Toast.makeText(instanceRegister, "网络连接超时，请检测网络", 1).show();
				break;
			case UPLOAD_FAIL:
				Toast.makeText(instanceRegister, "提交失败", 1).show();
				break;

			case UPLOAD_SUCCESS:
				Toast.makeText(instanceRegister, "提交成功", 1).show();
				break;

			case VERIFY_FAILED:
				showAlarmDailog();
				break;
			case VERIFY_SUCCESS: {

				// msg.obj is the full register reply, and the user id is taken from its third
				// character on, so a reply such as "1|123" stores "123".
				String userId = (String) msg.obj;
				cancelProgressDialog();

				UserInfoSPUtil us = new UserInfoSPUtil(instanceRegister);
				us.setUserId(userId.substring(2));
				// Setting isFromRegist makes finishThis log in with the entered name and password
				// before closing.
				isFromRegist = true;
				finishThis();// 注册成功,直接登录,然后finish
				break;
			}

			case GET_INFO_SUCCESS:
				userInfo = (UserInfoVo) msg.obj;
				initUserInfo(userInfo);
				break;

			case ALARM_AFTER_UPDATE:
				showAlarmDailog();
				break;

			case FINISH_AFTER_UPDATE:
				finishThis();
				break;
			case FINISH_AFTER_UPDATE2:
				finishThis();
				break;

			case CHECK_USERNAME_SUCCESS:

				// Checked in order: the first test is true only when the name box is empty. The
				// second is true when the reply is null, because string concatenation turns null
				// into "null". The exact reply "1|成功" accepts the name, and any other reply is
				// treated as a taken name.
				String verifyReturnMsg = (String) msg.obj;
				if ("et_register_account_input"
						.equals("et_register_account_input"
								+ et_register_account_input.getText()
										.toString())) {

					Toast.makeText(instanceRegister, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
					break;

				} else if (("verifyUserNameString" + verifyReturnMsg)
						.equals("verifyUserNameStringnull")) {
					et_register_account_input.setText(null);
					Toast.makeText(instanceRegister, "服务器错误",
							Toast.LENGTH_SHORT).show();
					break;
				} else if ("1|成功".equals(verifyReturnMsg)) {

					// Accepting stores the name in both userInfo and tempName; tempName is the
					// value testing checks before submitting.
					userInfo.setUserName(et_register_account_input.getText()
							.toString().trim());
					Toast.makeText(instanceRegister, "用户名可用",
							Toast.LENGTH_SHORT).show();
					tempName = et_register_account_input.getText().toString()
							.trim();
					break;
				} else {
					et_register_account_input.setText(null);
					Toast.makeText(instanceRegister, "用户名已存在",
							Toast.LENGTH_SHORT).show();
					break;

				}

			case GET_USERINFO_SUCCESS:

				// Second step after the log-in: LoginBLL picks the next screen from the role saved
				// in loginState.
				new LoginBLL(instanceRegister).gotoActivity(loginState);

				break;

			case LOGIN_FAIL:

				Toast.makeText(instanceRegister, "登录失败,卡号或密码错误！",
						Toast.LENGTH_SHORT).show();

				break;

			case LOGIN_TIME_OUT:

				Toast.makeText(instanceRegister, "登录失败,网络连接超时,请检查网络！",
						Toast.LENGTH_SHORT).show();

				break;

			case UPLOAD_USERINFO_SUCCESS:
				// The log-in reply is parsed as JSON. The first user's state becomes loginState
				// and GET_USERINFO_SUCCESS is queued; an empty or null list sends nothing further.
				String resultFRegist = (String) msg.obj;

				List<UserInfoVo> list;

				list = UserBase.getUserInfoVoFromJson(resultFRegist);
				if (list != null && list.size() > 0) {
					/** 最常用的用户信息内容 */
					loginState = Integer.parseInt((list.get(0).getState()));// 用户身份

					handler.sendEmptyMessage(GET_USERINFO_SUCCESS);

				}
				Log.i("test", "userId===================" + resultFRegist);
				break;

			case SELECT_GSENEVNT:

				// Needs HomeActivity2.getInstance to return a live instance when this message
				// arrives.
				HomeActivity2.getInstance().onResume();
				HomeActivity2.getInstance().getDate();
				break;
			}
		}
	};

	/**
	 * 需要登录一次
	 * 
	 */
	private void finishThis() {

		// After a registration, logs in on a background thread with the entered name and the
		// confirmation password. A null reply is reported as LOGIN_FAIL, "0" as LOGIN_TIME_OUT,
		// and any other non-empty reply as UPLOAD_USERINFO_SUCCESS. finish is called without
		// waiting, and the handler, being tied to the main looper, still receives those messages.
		if (isFromRegist) {

			new Thread() {

				public void run() {
					super.run();
					String result = new UserBase(instanceRegister).login(
							et_register_account_input.getText().toString()
									.trim(), et_register_pwd_ok.getText()
									.toString(), "1");
					if (result == null) {
						handler.sendEmptyMessage(LOGIN_FAIL);

					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(LOGIN_TIME_OUT);
					}

					else if (!TextUtils.isEmpty(result)) {

						Message m = handler.obtainMessage();
						m.what = UPLOAD_USERINFO_SUCCESS;
						m.obj = result;
						handler.sendMessage(m);

					}

				}

			}.start();

		}

		// When the avatar changed, the result Intent carries its file path under headerImagePath.
		if (isHeaderChanged) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("headerImagePath", IMAGE_DIR + headBitmapName
					+ ".png");
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 保存信息有误的提示
	 */
	private void showAlarmDailog() {
		// Retry resubmits with FINISH_AFTER_UPDATE and no avatar data, so another offline failure
		// brings this dialog back. Cancel closes the screen only when isFromRegist is set.
		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setMessage("修改信息提交失败了，你打算……");
		messageDialog.setOkButtonInfo("再次提交");
		messageDialog.setCancelButtonInfo("放弃修改");
		messageDialog.getOkButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				showProgressDialog("正在提交，请稍候……");
				commit(FINISH_AFTER_UPDATE, userInfo, "", "");
			}
		});
		messageDialog.getCancelButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
						if (isFromRegist) {
							finish();
						}
					}
				});
		messageDialog.setTitle("提示");
		messageDialog.show();
	}

	/**
	 * 第一次返回时提示注册信息将取消,再次返回时关闭页面
	 */
	private void onBack() {
		// The first call only warns and clears isBack; the next call closes the screen. Nothing
		// else resets the flag, so the warning appears at most once per screen.
		if (isBack) {
			Toast.makeText(this, "退出当前页面,注册信息将取消", Toast.LENGTH_SHORT).show();
			isBack = false;
		} else {
			finish();
			isBack = true;
		}
	}

}

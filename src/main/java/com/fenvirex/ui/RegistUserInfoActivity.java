/*
 * Shows and edits one user profile (nickname, signature, phone, sex, birthday, marriage, children
 * and head image) and submits it to the server. onCreate wires the views, then handleIntent picks
 * a mode from the "update" extra: registration mode always fetches the profile, while settings
 * mode uses a passed-in UserInfoVo or fetches one. Edits arrive through choice dialogs, a date
 * picker, child activities and a camera or album, then crop chain, each writing both a label and
 * the shared userInfo model. Network work runs on plain threads that post result codes to handler,
 * which always dismisses the progress dialog first and then shows a toast, a retry dialog or
 * finishes. The fields userInfo, headBitmapName, isFromRegist, isHeaderChanged and oldUserInfo
 * carry state between these steps.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenvirex.util.SDImageUtil;
import com.fenvirex.util.SetViewHeight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;

public class RegistUserInfoActivity extends Activity implements OnClickListener {

	/**
	 * Used both as the endFlag passed to commit and as a message code. With this flag, a server
	 * success finishes the screen and a failure opens the retry dialog instead of a toast.
	 */
	private static final int FINISH_AFTER_UPDATE = 7;
	protected static final int ALARM_AFTER_UPDATE = 8;

	protected static final int VERIFY_SUCCESS2 = 9;
	protected static final int FINISH_AFTER_UPDATE2 = 10;

	/**
	 * Message codes -1 to 10 must stay distinct because handler switches on them; SELECTTIME is a
	 * dialog id, not a message code.
	 */
	private static final int UPLOAD_FAIL_OUTTIME = -1;

	/**
	 * Head images live here as headBitmapName + ".png"; the camera writes to this path and the
	 * upload reads from it.
	 */
	public static final String IMAGE_DIR = AppConstants.sdDir
			+ "GoldenSunshine_B" + "/Cache" + File.separator;
	protected static final int GET_INFO_FAIL = 6;
	protected static final int GET_INFO_SUCCESS = 5;
	protected static final int VERIFY_FAILED = 3;
	protected static final int VERIFY_SUCCESS = 4;
	protected static final int SELECTTIME = 0;

	private static final int UPLOAD_FAIL = 1;
	private static final int UPLOAD_SUCCESS = 2;

	private Button btn_closeDrawer;
	private Button btn_take_photos;
	private Button btn_photo_album;

	private ImageView iv_head;// 头像
	private LinearLayout layout_phone;// 手机
	private LinearLayout layout_sex;// 性别
	private LinearLayout layout_age;
	private LinearLayout layout_married;
	private LinearLayout layout_child;
	TextView tView_phone;
	TextView tView_sex;
	TextView tView_age;
	TextView tView_cons;
	TextView tView_married;
	TextView tView_child;
	private LinearLayout linear_head;
	private TextView tv_petName;// 昵称
	private LinearLayout layout_petName;// 昵称
	private TextView tv_signTure;// 签名
	private LinearLayout layout_signTrue;// 签名
	private Button btn_commit;

	private LinearLayout mSlidingDrawer;
	private Bitmap photo;
	private UserInfoSPUtil userInfoSPUtil;
	private Calendar calendar;
	private String displayTime;
	/**
	 * Millisecond timestamp, set before the camera launches or after an album pick, and cleared to
	 * "" when the picker panel is closed. While it is null or empty, the upload skips the image.
	 */
	private String headBitmapName;// 新头像的名字

	private UserBase mUserBase;
	private UserInfoVo userInfo;// 个人信息对象

	Map<Integer, String> map_sex = new HashMap<Integer, String>();
	Map<Integer, String> map_age = new HashMap<Integer, String>();
	Map<Integer, String> map_married = new HashMap<Integer, String>();
	Map<Integer, String> map_child = new HashMap<Integer, String>();
	Map<Integer, String> map_constellation = new HashMap<Integer, String>();
	/**
	 * Read from the "update" extra; true means registration mode, which shows the commit button
	 * and never saves on Back.
	 */
	private boolean isFromRegist;
	/**
	 * Set by a cropped head in settings mode or by VERIFY_SUCCESS; finishThis then returns the
	 * image path as the activity result.
	 */
	private boolean isHeaderChanged;
	private ProgressDialog pd;
	MessageDialog_UserInfo mMessageDialog;
	String phone;
	MessageDialog messageDialog;
	/**
	 * toString snapshot taken when the profile is shown; onBack compares it with
	 * userInfo.toString() to detect edits and skips saving while it is still empty.
	 */
	private String oldUserInfo;

	/**
	 * Retry dialog shown after a failed final submit. Resubmitting sends an empty photo name and
	 * buffer, so only the text fields go again; giving up leaves through finish in registration
	 * mode and through finishThis otherwise.
	 */
	private void showAlarmDailog() {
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
						} else {
							finishThis();
						}
					}
				});
		messageDialog.setTitle("提示");
		messageDialog.show();
	}

	/** 处理消息的Handler */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before every case, so each posted result, even one with no matching case
			// such as GET_INFO_FAIL, ends the spinner.
			cancelProgressDialog();

			switch (msg.what) {
			case UPLOAD_FAIL_OUTTIME:
				Toast.makeText(RegistUserInfoActivity.this, "网络连接超时，请检测网络",
						Toast.LENGTH_LONG).show();
				break;
			case UPLOAD_FAIL:
				Toast.makeText(RegistUserInfoActivity.this, "提交失败",
						Toast.LENGTH_LONG).show();
				break;
			case UPLOAD_SUCCESS:
				Toast.makeText(RegistUserInfoActivity.this, "提交成功",
						Toast.LENGTH_LONG).show();

				break;
			case VERIFY_FAILED:
				Toast.makeText(RegistUserInfoActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			case VERIFY_SUCCESS:
				Toast.makeText(RegistUserInfoActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				// Marks the screen as changed so that a later exit through finishThis hands back
				// the head image path.
				isHeaderChanged = true;
				break;
			case VERIFY_SUCCESS2:
				// Reached when the server answers "2" and the endFlag is not FINISH_AFTER_UPDATE2.
				Toast.makeText(RegistUserInfoActivity.this, "昵称已经存在，请更改昵称",
						Toast.LENGTH_SHORT).show();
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
			case GET_INFO_SUCCESS:
				// The same object the worker thread already stored in the userInfo field. In
				// registration mode its bind phone is replaced by the "phone" extra before
				// display, so the phone that is shown and later sent is the one the caller passed.
				UserInfoVo userInfo = (UserInfoVo) msg.obj;
				if (isFromRegist) {
					userInfo.setBindPhone(phone);
				}
				initUserInfo(userInfo);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: titleManager and init look up the views, and initData fills the choice
		// maps, before handleIntent touches btn_commit and may fill the labels.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_userinfo_layout);
		titleManager();
		initData();
		init();
		initEvent();
		handleIntent();
		showTipDialog();
	}

	/**
	 * The prompt can't be cancelled with Back; its single OK button only dismisses it, and the
	 * cancel button is hidden.
	 */
	private void showTipDialog() {
		messageDialog = new MessageDialog(this);
		messageDialog.setMessage("亲爱的用户您好，完善个人的信息，我们将会为您提供专属服务噢！");
		OnClickListener negativeClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();

			}

		};

		messageDialog.getOkButton().setOnClickListener(negativeClickListener);
		messageDialog.getCancelButton().setVisibility(View.GONE);
		messageDialog.setCancelable(false);
		messageDialog.show();
	}

	// 初始化数据
	private void initData() {
		// Keys must run from 0 without gaps, because SelectorAdatper looks rows up with
		// map.get(position).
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
	 * 标题处理
	 */
	private void titleManager() {
		// 设置title的提升按钮不可见
		Button btn_tLift = (Button) this.findViewById(R.id.btn_title_lift);
		// The title's back button goes through onBack, the same path as the hardware Back key, so
		// both apply the same save-or-leave rules.
		btn_tLift.setVisibility(View.GONE);

		// 设置title的返回按钮可见，并设置其点击事件
		ImageButton ibtn_tLeft = (ImageButton) this
				.findViewById(R.id.ib_title_left);
		ibtn_tLeft.setVisibility(View.VISIBLE);
		ibtn_tLeft.setImageResource(R.drawable.consult_cancel_title_fm);
		ibtn_tLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		// 设置title的标题
		TextView tView = (TextView) this.findViewById(R.id.tv_title_content);
		tView.setText("个人信息");

		// 设置title的提交按钮不可见
		Button btn_tRight = (Button) this.findViewById(R.id.btn_title_right);
		btn_tRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * init
	 */
	private void init() {
		// The head image picker panel; it is shown by tapping the head row and hidden by the
		// take-photo, album and close buttons and by Back.
		mSlidingDrawer = (LinearLayout) findViewById(R.id.ll__settinguserinfo_headImage);
		linear_head = (LinearLayout) findViewById(R.id.linearLayout_settinguserinfo_headImage);
		btn_closeDrawer = (Button) findViewById(R.id.button_settinguserinfo_closeDrawer);
		btn_take_photos = (Button) findViewById(R.id.button_take_photos);
		btn_photo_album = (Button) findViewById(R.id.button_photo_album);

		iv_head = (ImageView) findViewById(R.id.imageView_set_head);// 头像
		btn_closeDrawer.setOnClickListener(this);
		linear_head.setOnClickListener(this);
		btn_take_photos.setOnClickListener(this);
		btn_photo_album.setOnClickListener(this);

		userInfoSPUtil = new UserInfoSPUtil(this);

		layout_phone = (LinearLayout) findViewById(R.id.linearLayout_phone1);// 手机
		layout_phone.setVisibility(View.GONE);
		layout_sex = (LinearLayout) findViewById(R.id.linearLayout_sex);// 性别
		layout_age = (LinearLayout) findViewById(R.id.linearLayout_age);
		layout_married = (LinearLayout) findViewById(R.id.linearLayout_married);
		layout_child = (LinearLayout) findViewById(R.id.linearLayout_child);

		tView_sex = (TextView) findViewById(R.id.textView_user_sex);
		tView_age = (TextView) findViewById(R.id.textView_user_age);
		tView_married = (TextView) findViewById(R.id.textView_user_married);
		tView_child = (TextView) findViewById(R.id.textView_user_child);
		tView_phone = (TextView) findViewById(R.id.textView_user_phone);

		tv_petName = (TextView) findViewById(R.id.textView_petName);// 昵称
		tv_signTure = (TextView) findViewById(R.id.textView_signature);// 签名
		layout_petName = (LinearLayout) findViewById(R.id.linearLayout_petName);// 昵称
		layout_signTrue = (LinearLayout) findViewById(R.id.linearLayout_signature);// 签名
		btn_commit = (Button) findViewById(R.id.button_user_commit);// 提交
		btn_commit.setOnClickListener(this);

		// Blank model so that edits made before a profile loads don't hit null; handleIntent or
		// getUserInfo may replace it.
		userInfo = new UserInfoVo();
	}

	private void initEvent() {
		layout_sex.setOnClickListener(this);
		layout_age.setOnClickListener(this);
		layout_married.setOnClickListener(this);
		layout_child.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_petName.setOnClickListener(this);
		layout_signTrue.setOnClickListener(this);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		// Registration mode shows the commit button and always fetches from the server. Settings
		// mode uses the parcelable when one is present, fetching only when it is absent, and then
		// hides the commit button, so saving there happens in onBack.
		isFromRegist = intent.getBooleanExtra("update", false);
		// 注册进入本界面
		if (isFromRegist) {
			showProgressDialog("正在加载个人信息，请稍候……");
			btn_commit.setVisibility(View.VISIBLE);
			phone = intent.getStringExtra("phone");
			getUserInfo();
		} else {// 从设置界面进入本界面
			userInfo = intent.getParcelableExtra("userInfo");
			if (userInfo != null) {
				initUserInfo(userInfo);
			} else {
				showProgressDialog("正在加载个人信息，请稍候……");
				getUserInfo();
			}
			hideView();
		}
	}

	/**
	 * 隐藏提交按钮和必填提示
	 */
	private void hideView() {
		// Removes the commit button and the required-field markers that only apply in registration
		// mode.
		btn_commit.setVisibility(View.GONE);
		TextView tv_tagInfo = (TextView) findViewById(R.id.textView_user_info_tag);
		tv_tagInfo.setVisibility(View.GONE);
		TextView tv_noNull1 = (TextView) findViewById(R.id.textView_setting_user_info_noNull1);
		tv_noNull1.setVisibility(View.GONE);
		TextView tv_noNull2 = (TextView) findViewById(R.id.textView_setting_user_info_noNull2);
		tv_noNull2.setVisibility(View.GONE);
		TextView tv_noNull5 = (TextView) findViewById(R.id.textView_setting_user_info_noNull5);
		tv_noNull5.setVisibility(View.GONE);
	}

	private void initUserInfo(UserInfoVo userInfo) {
		// Snapshot taken before any edit so that onBack can tell whether anything changed.
		oldUserInfo = userInfo.toString();
		setUserImage(iv_head, userInfo.getUserImage());
		tv_petName.setText(userInfo.getNickName());
		tv_signTure.setText(userInfo.getSignature());
		tView_phone.setText(userInfo.getBindPhone());
		tView_sex.setText(userInfo.getUserSex());
		String age = userInfo.getBirth();
		// "1900-01-01" counts as no birthday: the age label and the stored birthday are left
		// untouched. For "1990-05-20", year 1990, month 5 and day 20 yield
		// reverseDisplayAge(1990,5,20), two spaces and getConstellation(5,20), and the date goes
		// to storage, where the date picker and the submit check read it.
		if (!("1900-01-01").equals(age)) {
			Integer year = Integer.parseInt(DateUtil.strParesToStr(age,
					"yyyy-MM-dd", "yyyy"));
			Integer month = Integer.parseInt(DateUtil.strParesToStr(age,
					"yyyy-MM-dd", "MM"));
			Integer day = Integer.parseInt(DateUtil.strParesToStr(age,
					"yyyy-MM-dd", "dd"));
			String content = DateUtil.reverseDisplayAge(year, month, day) + "  "
					+ DateUtil.getConstellation(month, day);
			tView_age.setText(content);
			userInfoSPUtil.setBITYHDAY(age);
		}
		tView_married.setText(userInfo.getMarryType());
		tView_child.setText(userInfo.getBeartype());
	}

	/**
	 * flag picks the target: 1 sex, 2 age, 3 married, 4 children, anything else the constellation
	 * label. The tapped row's display text, such as "女", is written to both the label and
	 * userInfo, so the model stores display strings. defaultValue marks the current choice.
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
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iView = (ImageView) view
						.findViewById(R.id.imageView1_userinfo_select_item);
				iView.setSelected(true);
				TextView tView_item = (TextView) view
						.findViewById(R.id.textView_userinfo_select_item);
				if (flag == 1) {
					tView_sex.setText(tView_item.getText().toString());
					userInfo.setUserSex(tView_item.getText().toString());
				} else if (flag == 2) {
					tView_age.setText(tView_item.getText().toString());
					userInfo.setBirth(tView_item.getText().toString());
				} else if (flag == 3) {
					tView_married.setText(tView_item.getText().toString());
					userInfo.setMarryType(tView_item.getText().toString());
				} else if (flag == 4) {
					tView_child.setText(tView_item.getText().toString());
					userInfo.setBeartype(tView_item.getText().toString());
				} else {
					tView_cons.setText(tView_item.getText().toString());
				}
				mMessageDialog.dismiss();
			}
		});
	}

	/**
	 * Seeds the picker from the stored birthday, or from "1987-01-01" when none is stored.
	 * showDialog caches the created dialog, so this seeding runs on the first show only.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SELECTTIME:
			String date = userInfoSPUtil.getBITYHDAY();
			if (TextUtils.isEmpty(date)) {
				date = "1987-01-01";
			}
			// For "1990-05-20" the split gives 1990, 05 and 20; the month drops to 4 below because
			// the picker counts months from 0.
			String[] dates = date.split("-");
			calendar = Calendar.getInstance();

			return new DatePickerDialog(RegistUserInfoActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// A future date is rejected with a toast, and neither storage nor the
							// model changes.
							if (calendar.getTime().getTime() > new Date()
									.getTime()) {
								Toast.makeText(RegistUserInfoActivity.this,
										"那个时间是未来，还没到呢!", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Stored as yyyy-MM-dd in both storage and the model; the submit
								// check reads it from storage.
								String startTime = DateUtil.parseToString(
										calendar.getTime(), "yyyy-MM-dd");
								userInfoSPUtil.setBITYHDAY(startTime);
								userInfo.setBirth(startTime);
								// getAge receives the 0-based Calendar month, while
								// getConstellation receives month + 1. Picking 20 May 1990 gives
								// getAge(1990,4,20) and getConstellation(5,20).
								displayTime = DateUtil
										.getAge(calendar.get(Calendar.YEAR),
												calendar.get(Calendar.MONTH),
												calendar.get(Calendar.DATE))
										+ "   "
										+ DateUtil
												.getConstellation(
														calendar.get(Calendar.MONTH) + 1,
														dayOfMonth);
								tView_age.setText(displayTime);

							}
						}

					}, Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for every registered view. Request codes 1 album, 2 camera, 3 crop, 4
		// nickname, 5 signature and 6 phone are matched in onActivityResult.
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:
			finish();
			break;
		case R.id.linearLayout_settinguserinfo_headImage:
			// The head picker opens only with a network, since a new head is only saved through an
			// upload.
			if (Network.isNetworkAvailable(this)) {
				mSlidingDrawer.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(RegistUserInfoActivity.this,
						"当前无网络，无法更新头像，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.linearLayout_signature:
			Intent intent2 = new Intent(RegistUserInfoActivity.this,
					SettingEditeUserInfoActivity.class);
			intent2.putExtra("title", "个性签名");
			intent2.putExtra("content", tv_signTure.getText().toString());
			startActivityForResult(intent2, 5);
			break;
		case R.id.linearLayout_phone:
			Intent intent3 = new Intent(RegistUserInfoActivity.this,
					RegistActivity.class);
			intent3.putExtra("phone", userInfo.getBindPhone());
			startActivityForResult(intent3, 6);
			break;

		case R.id.linearLayout_petName:
			Intent intent = new Intent(RegistUserInfoActivity.this,
					SettingEditeUserInfoActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", tv_petName.getText().toString());
			startActivityForResult(intent, 4);
			break;

		case R.id.linearLayout_sex:
			showSelectDialog(1, "性别", tView_sex.getText().toString(), map_sex);
			break;

		case R.id.linearLayout_age:
			showDialog(SELECTTIME);
			break;

		case R.id.linearLayout_married:
			showSelectDialog(3, "是否结婚", tView_married.getText().toString(),
					map_married);
			break;

		case R.id.linearLayout_child:
			showSelectDialog(4, "有无子女", tView_child.getText().toString(), map_child);
			break;

		case R.id.button_user_commit:// 保存按钮的点击事件
			// Validates the labels and the stored birthday, then submits through the upload, which
			// calls commit with FINISH_AFTER_UPDATE, so a success leaves the screen.
			String _NickName = tv_petName.getText().toString();// 昵称
			String _UserSex = tView_sex.getText().toString();// 性别
			String _Birth = userInfoSPUtil.getBITYHDAY();// 生日
			String _MarryType = tView_married.getText().toString();// 结婚
			String _Beartype = tView_child.getText().toString();// 子女
			String _Signature = tv_signTure.getText().toString();// 个性签名
			if (testing(_NickName, _UserSex, _Birth, _MarryType, _Beartype,
					_Signature)) {
				showProgressDialog("正在提交，请稍候……");
				uploadHeadImageToServer(IMAGE_DIR + headBitmapName + ".png",
						headBitmapName);
			}

			break;

		case R.id.button_take_photos:// 选择拍摄图片

			// The name is fixed before launch so that request 2 in onActivityResult rebuilds the
			// same path the camera writes to. The panel is hidden whether or not the SD card is
			// present.
			headBitmapName = System.currentTimeMillis() + "";
			Intent intent4 = new Intent("android.media.action.IMAGE_CAPTURE");
			if (SDImageUtil.isSDMounted()) {
				File file = new File(IMAGE_DIR + headBitmapName + ".png");
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				intent4.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent4, 2);
			} else {
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(this, "您的SD卡不存在，请检查！", 0).show();
			}

			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
			}
			break;

		case R.id.button_photo_album:// 从图库中选择图片
			Intent intent5 = new Intent(Intent.ACTION_PICK, null);
			intent5.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent5, 1);
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
			}
			break;
		case R.id.button_settinguserinfo_closeDrawer:// 关闭头像选择
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
				// Clearing the name makes a later submit skip image encoding.
				headBitmapName = "";
			}

			break;
		}
	}

	/**
	 * Returns true only when every check passes; otherwise the first failing check shows its
	 * toast. The signature isn't checked. A nickname of "  " is non-empty but becomes "" once
	 * spaces are removed, so it hits the second message. Length counts chars, so 21 chars fail
	 * whatever the script.
	 */
	private boolean testing(String _NickName, String _UserSex, String _Birth,
			String _MarryType, String _Beartype, String _Signature) {
		if (TextUtils.isEmpty(_NickName)) {
			Toast.makeText(RegistUserInfoActivity.this, "昵称不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_NickName.replace(" ", ""))) {
			Toast.makeText(RegistUserInfoActivity.this, "昵称不能为空格！",
					Toast.LENGTH_SHORT).show();
		} else if (_NickName.length() > 20) {
			Toast.makeText(RegistUserInfoActivity.this, "昵称长度不能超过20个字符或10个汉字",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_UserSex)) {
			Toast.makeText(RegistUserInfoActivity.this, "性别不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_Birth)) {
			Toast.makeText(RegistUserInfoActivity.this, "出生日期不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_MarryType)) {
			Toast.makeText(RegistUserInfoActivity.this, "请选择是否结婚！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_Beartype)) {
			Toast.makeText(RegistUserInfoActivity.this, "请选择有无子女！",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	// 提交个人信息
	private void commit(final int endFlag, final UserInfoVo userInfo,
			final String _PhotoName, final String _ImageBuffer) {
		// Without a network, the final submit flow (FINISH_AFTER_UPDATE) opens the retry dialog
		// and other flows only toast, and no thread starts.
		if (!NetDetector.isNetworkAvailable(RegistUserInfoActivity.this)) {
			Toast.makeText(RegistUserInfoActivity.this, "网络错误，请检查网络！",
					Toast.LENGTH_SHORT).show();
			cancelProgressDialog();
			if (endFlag == FINISH_AFTER_UPDATE) {
				handler.sendEmptyMessage(ALARM_AFTER_UPDATE);
			}
			return;
		} else if (userInfo == null) {
			handler.sendEmptyMessage(VERIFY_FAILED);
		} else {
			// Values are read from the model, not the labels, and copied into finals on the
			// calling thread before the worker uses them.
			final String _NickName = userInfo.getNickName();// 昵称
			final String _UserSex = userInfo.getUserSex();// 性别
			final String _Birth = userInfo.getBirth();// 生日
			final String _MarryType = userInfo.getMarryType();// 结婚
			final String _Beartype = userInfo.getBeartype();// 子女
			final String _Signature = userInfo.getSignature();;// 个性签名

			final String _UserID = "1";
			final String _BindPhone = userInfo.getBindPhone();// 手机号
			new Thread() {
				@Override
				public void run() {
					String response = new UserBase(RegistUserInfoActivity.this)
							.saveuerInfo(_NickName, _UserSex, _Birth,
									_MarryType, _Beartype, _Signature,
									_BindPhone,_PhotoName,_ImageBuffer, _UserID);
					// Empty response means timeout. "1" finishes the screen or reports success.
					// "2" reports the nickname as taken, because nothing in this class passes
					// FINISH_AFTER_UPDATE2. Anything else opens the retry dialog in the final flow
					// and otherwise reports failure.
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
					} else if ("1".equals(response)) {
						if (endFlag == FINISH_AFTER_UPDATE) {
							handler.sendEmptyMessage(FINISH_AFTER_UPDATE);
						} else {
							handler.sendEmptyMessage(VERIFY_SUCCESS);
						}
					} else if ("2".equals(response)) {
						if (endFlag == FINISH_AFTER_UPDATE2) {
							handler.sendEmptyMessage(FINISH_AFTER_UPDATE2);
						} else {
							handler.sendEmptyMessage(VERIFY_SUCCESS2);
						}
					} else if (endFlag == FINISH_AFTER_UPDATE) {
						handler.sendEmptyMessage(ALARM_AFTER_UPDATE);
					} else {
						handler.sendEmptyMessage(VERIFY_FAILED);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album results (1) check only for data, camera results (2) only for RESULT_OK, and both
		// lead to the crop at request 3, whose returned bitmap reaches setPicToView.
		switch (requestCode) {
		case 1:
			if (data != null) {

				// The album flow gets a fresh name here, since the camera button, which otherwise
				// sets it, wasn't used.
				headBitmapName = System.currentTimeMillis() + "";

				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			File temp = new File(IMAGE_DIR + headBitmapName + ".png");
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				try {
					setPicToView(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		case 5:
			if (data != null) {
				String content = data.getStringExtra("content");
				// A null signature becomes "" so that neither the label nor the model holds null.
				if (TextUtils.isEmpty(content)) {
					content = "";
				}
				tv_signTure.setText(content);
				userInfo.setSignature(content);
			}
			break;

		case 6:
			if (data != null) {
				String content = data.getStringExtra("phone");
				tView_phone.setText(content);
				userInfo.setBindPhone(content);
			}
			break;
		case 4:
			if (data != null) {
				String content = data.getStringExtra("content");
				tv_petName.setText(content);
				userInfo.setNickName(content);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 编辑图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 100x100 image returned inline through
		// "return-data"; the result arrives at request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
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

	private void setPicToView(Intent picdata) throws IOException {
		Bundle extras = picdata.getExtras();
		// Without extras nothing changes, and the old head and name stay in place.
		if (extras != null) {
			// 获得封装了图片的Bitmap
			photo = extras.getParcelable("data");

			// 绑定给ImageView
			iv_head.setImageBitmap(photo);

			// The stored image path and the saved bitmap share headBitmapName, which the upload
			// also uses to rebuild the path.
			userInfoSPUtil.setImageUrl(IMAGE_DIR + headBitmapName + ".png");

			SDImageUtil.saveBitmap(headBitmapName, photo);
			// Opened from settings, leaving hands the new path back; from registration, Back still
			// only closes the screen.
			if (!isFromRegist) {
				isHeaderChanged = true;
			}
		}
	}

	public void uploadHeadImageToServer(String path, String imageName) {
		// Both fields stay "" when the path or name is empty, so commit then sends the profile
		// without an image.
		String tp = "";
		String name = "";
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(imageName)) {
			try {
				FileInputStream fis = new FileInputStream(new File(path));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				// Reads the whole file in 1024-byte chunks until read returns -1, then
				// Base64-encodes the bytes as the image buffer.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				if (fis != null) {
					fis.close();
				}
				tp = new String(Base64.encode(baos.toByteArray()));
				name = imageName + ".png";
				if (baos != null) {
					baos.close();
				}
				
			} catch (Exception e) {
				tp = "";
				name = "";
			}
		}
		// Always reached, so a submit happens whether or not the image was encoded.
		commit(FINISH_AFTER_UPDATE,userInfo,name,tp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open picker panel; otherwise onBack decides between saving and
		// leaving. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingDrawer.getVisibility() != View.GONE) {
				mSlidingDrawer.setVisibility(View.GONE);
				return true;
			}
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showProgressDialog(String message) {
		// One ProgressDialog is reused; later calls only change its message.
		if (pd == null) {
			pd = new ProgressDialog(RegistUserInfoActivity.this);
		}
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * 取消进度条
	 */
	public void cancelProgressDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	public void getUserInfo() {
		// Without a network the labels stay as they are and no thread starts.
		if (!NetDetector.isNetworkAvailable(RegistUserInfoActivity.this)) {
			cancelProgressDialog();
			Toast.makeText(RegistUserInfoActivity.this, "当前无网络,请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mUserBase == null) {
			mUserBase = new UserBase(RegistUserInfoActivity.this);
		}

		new Thread() {

			@Override
			public void run() {
				String result = mUserBase
						.getUserInfo(RegistUserInfoActivity.this);
				// Empty result means timeout and "0" means failure. Otherwise the first parsed
				// profile replaces the userInfo field on this worker thread and is posted for
				// display.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
				} else if ("0".equals(result)) {
					handler.sendEmptyMessage(GET_INFO_FAIL);
				} else {
					userInfo = (UserInfoVo) UserBase.getUserInfoVoFromJson(result).get(0);
					if (userInfo != null) {
						Message msg = new Message();
						msg.obj = userInfo;
						msg.what = GET_INFO_SUCCESS;
						handler.sendMessage(msg);
					}
				}

			}

		}.start();
	}

	Bitmap defaultBitmap;

	private void setUserImage(ImageView imageView, String imageUrl) {
		// Decoded once and reused as both the empty-URL image and the loader's placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(
					RegistUserInfoActivity.this, R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}
	}

	private void onBack() {

		// Saves only in settings mode, after a profile has loaded and the model differs from the
		// snapshot. The screen stays open until the handler finishes it or shows the retry dialog,
		// and a failed validation also keeps it open.
		if (!TextUtils.isEmpty(oldUserInfo)
				&& !oldUserInfo.equals(userInfo.toString()) && !isFromRegist) {
			String _NickName = tv_petName.getText().toString();// 昵称
			String _UserSex = tView_sex.getText().toString();// 性别
			String _Birth = userInfoSPUtil.getBITYHDAY();// 生日
			String _MarryType = tView_married.getText().toString();// 结婚
			String _Beartype = tView_child.getText().toString();// 子女
			String _Signature = tv_signTure.getText().toString();// 个性签名
			if (testing(_NickName, _UserSex, _Birth, _MarryType, _Beartype,
					_Signature)) {
				// Photo fields are null here, so no image is sent from this path.
				commit(FINISH_AFTER_UPDATE, userInfo, null, null);
			}
		} else if (isHeaderChanged) {
			finishThis();
		} else {
			finish();
		}

	}

	private void finishThis() {
		// Registration mode continues to MainActivity. A changed head hands its path back as
		// RESULT_OK, and the screen finishes in every case.
		if (isFromRegist) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		if (isHeaderChanged) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("headerImagePath", IMAGE_DIR + headBitmapName
					+ ".png");
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * One row per map entry, using the position as the map key. The row whose text equals the
	 * current value shows as selected, and recycled rows are reused through convertView.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.test_listview_userinfo_select_item, null);
			}
			TextView tView_item = (TextView) convertView
					.findViewById(R.id.textView_userinfo_select_item);

			ImageView imageView_item = (ImageView) convertView
					.findViewById(R.id.imageView1_userinfo_select_item);

			// Requires a key for every position from 0 to size-1; a missing key would make map.get
			// return null here.
			if (map.get(position).equals(defalultVlue)) {
				imageView_item.setSelected(true);
			} else {
				imageView_item.setSelected(false);
			}

			tView_item.setText(map.get(position));
			return convertView;
		}
	}
}

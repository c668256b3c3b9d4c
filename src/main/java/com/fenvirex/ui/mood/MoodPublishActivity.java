/*
 * Drives a screen for composing and publishing a mood entry. The user picks a mood word from a
 * grid read from a local XML file, and can add a cause, a comment, a location, a cropped photo and
 * a private set of recipients. The title-bar button then sends everything through MyMood.SaveNew
 * on a worker thread. Worker threads and picker results report back by sending numbered messages
 * to the one handler, which updates the views and then dismisses the loading dialog. Pickers are
 * told apart in onActivityResult by request code (1 recipients, 2 camera, 3 gallery, 4 crop) and
 * by result code (5 cause, 8 location).
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.network.MyMood;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.ShareUserActivity;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;
import com.fenvirex.util.SDImageUtil;
import com.fenvirex.util.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class MoodPublishActivity extends Activity implements View.OnClickListener {
	Button bt_mood_photos;
	Button bt_mood_album;
	Button bt_mood_cancel;
	ImageView iv_mood_delete;
	ImageView iv_mood_delete_capture_image;
	LinearLayout layout_mood_publish_reason_add;
	LinearLayout layout_mood_publish_say;
	LinearLayout layout_mood_publish_say_add;
	RelativeLayout rl_mood_publish_photo;
	LinearLayout layout_mood_publish_say_edit;
	LinearLayout ll_mood_catch_image;
	LinearLayout linearlayout_mood_publish_reason2;
	LinearLayout layout_mood_publish_reason;
	LinearLayout ll_mood_location;
	LinearLayout layout_mood_publish_add_user;
	private LocationManager locationManager;
	private MyListener listener;
	ImageView iv_mood_dibiao;
	ImageView iv_mood_publish_add_a;
	GridView gv_mood_publish_user;
	GridView gv_moods;
	ImageView iv_mood_publish_photo;
	TextView textview_mood_publish_address;
	TextView textview_mood_publish_imageview_add;
	LinearLayout linearlayout_mood_publish_imageview_add;
	Button btn_open;
	String imageBase64 = "";
	String imageFileName = "";
	TextView textview_mood_publish_reason_content;
	EditText eText_say;
	private Bitmap photo;
	/**
	 * Base directory for both MoodList.xml and the mood icon files; MoodsAdapter prefixes each
	 * item's image path with it.
	 */
	public static final String XML_PATH = "/data/data/com.fenvirex.goldensunshine_b/FenviRex/";
	List<XmlVo> list_moods = new ArrayList<XmlVo>();
	List<XmlVo> list_stress = new ArrayList<XmlVo>();
	/**
	 * The camera output, the crop restart for request 2 and image2String all build the photo path
	 * as IMAGE_DIR + headBitmapName + ".png", so they must keep the same naming scheme.
	 */
	public static final String IMAGE_DIR = AppConstants.sdDir
			+ "GoldenSunshine_B" + "/Cache" + File.separator;

	/**
	 * Set to the current time in milliseconds before each camera or gallery pick; it names the
	 * file that image2String later reads.
	 */
	String headBitmapName = null;
	InputMethodManager imm = null;
	EditText editText_moodpublish_say_content;
	boolean isOpen = false;
	/**
	 * "0" means no mood has been chosen yet; the cause row refuses to open until a grid click sets
	 * it to 1, 2 or 3.
	 */
	private String moodType = "0";// 用户心情类型：1-开心 2-平静3-烦恼
	private String address = "";
	private Handler mHandler = new Handler();
	/**
	 * Filled by m2c from the listener's coordinate strings, then read by getAddressUrl.
	 */
	private double lat, lng;
	/**
	 * True only after a crop result has been shown; the delete button clears it, and upLoadData
	 * sends photo data only while it is set.
	 */
	private boolean isUpLoadImage;
	// 地址信息
	String AddressTemp = "0";
	// 纬度信息
	String latitude;
	// 经度信息
	String longtitude;
	/**
	 * Static, so the retry counter in m2c is shared by every instance of this activity and
	 * survives the activity being recreated.
	 */
	public static int count = 0;

	List<DepAndFriVo> userList = new ArrayList<DepAndFriVo>();
	/**
	 * Ordered user ids of the chosen recipients: GvDispalyAdapter shows them, message 7 removes
	 * one by position, and upLoadData joins them with '|'.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * User id to real name, filled by getUsersList and copied into AppConstants.map_shareUser by
	 * message 10.
	 */
	Map<String, String> map = new HashMap<String, String>();
	GvDispalyAdapter gvAdapter;

	MoodVo moodVo;

	/**
	 * Guards the publish button against repeated taps: onResume sets it, a tap clears it, and only
	 * the no-network path and message 8 set it back.
	 */
	boolean flag;
	FeelSave feelSave;
	ProgressDialog pd;

	// 全局当前Activity的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				// 显示地址名称String
				if (AddressTemp.contains(" ")) {
					textview_mood_publish_address.setText(AddressTemp
							.split(" ")[0]);
				} else {
					textview_mood_publish_address.setText(AddressTemp);
				}
				break;
			case 96:
				m2c();
				break;
			case 97:// findLocation()
				findLocation();
				break;
			case 9:
				Toast.makeText(getApplicationContext(), "请先选择引起此心情的原因",
						Toast.LENGTH_SHORT).show();
				break;
			case 10: {
				Set<String> keySet = map.keySet();
				Iterator<String> it = keySet.iterator();
				Log.e("MoodPublishActivity--button_mood_publish_open--list",
						"..." + map.size());
				// Clearing first means the shared map ends up holding exactly the freshly loaded
				// id-to-name pairs.
				if (AppConstants.map_shareUser.size() != 0) {
					AppConstants.map_shareUser.clear();
				}
				while (it.hasNext()) {
					String key = it.next().toString();
					AppConstants.map_shareUser.put(key, map.get(key));
				}
				Log.e("MoodPublishActivity--button_mood_publish_open--list",
						list.size() + "..." + map.size());
				break;
			}

			case 4:
				textview_mood_publish_reason_content.setText(content);
				iv_mood_delete.setVisibility(View.VISIBLE);
				break;
			case 7:
				// msg.obj holds the grid position, boxed as an Integer by the item-click listener
				// attached in onClick.
				int position = (Integer) msg.obj;
				Log.e("mood--case 7+", list.size() + "");
				// Removes by index, so the position must match the adapter's order in list;
				// gvAdapter is assigned only in onActivityResult for request 1.
				list.remove(position);
				if (list.size() == 0) {
					tv_mood_select.setVisibility(View.VISIBLE);
					tv_mood_select.setText("选择联系人");
				}
				gvAdapter.notifyDataSetChanged();
				break;
			case 8:
				Toast.makeText(getApplicationContext(), "请先选择要发表的心情",
						Toast.LENGTH_SHORT).show();
				flag = true;
				break;
			case 13:
				Toast.makeText(getApplicationContext(), "发布失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				textview_mood_publish_reason_content.setText("");
				break;
			case 77:
				// Re-runs MoodMainActivity's onCreate and calls HomeActivity2.getDate through
				// their static instances after a successful publish.
				MoodMainActivity.getInstance().onCreate(null);
				HomeActivity2.getInstance().getDate();
				break;
			}
			// Runs after every message, including codes that have no case such as -1 and -2 from
			// loadUserFriends, so any message closes the loading dialog.
			cancelLoadingDialog();
		}

	};

	// 请求好友列表的返回结果
	String response = null;
	TextView tv_mood_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: parseXml must fill list_moods before initTestData sets the grid
		// adapter, and initView must look up the views before initEvent attaches listeners to
		// them.
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.mood_publish_layout);
		titleManager();
		parseXml();
		Log.e("MOODPUBLISHACTIVTY--upLoadData", "" + list);
		// Seeds list with the ids already held in the shared map, so earlier selections are sent
		// even if the recipient picker is never opened.
		Set<String> keySet = AppConstants.map_shareUser.keySet();
		Iterator<String> its = keySet.iterator();
		while (its.hasNext()) {
			list.add(its.next().toString());
		}
		getUsersList();
		initView();
		initEvent();
		initTestData();
		// Shows the loading dialog; the handler dismisses it when the friend request finishes.
		loadUserFriends();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the publish button each time the screen comes back to the foreground.
		flag = true;
	}

	private void parseXml() {
		try {
			// Any exception leaves list_moods as the empty list from its initializer, so the mood
			// grid then shows no cells.
			list_moods = XmlParser.parseXml(XML_PATH + "MoodList.xml");
			System.out.println(list_moods.toString());
			System.out.println(list_moods.size());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化数据
	private void initTestData() {
		gv_moods.setAdapter(new MoodsAdapter());
		gv_moods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the selection mark on the visible grid cells (at most 15, stopping at the
				// first missing one) before marking the tapped cell, so only one mood appears
				// selected.
				for (int i = 0; i < 15; i++) {
					if (gv_moods.getChildAt(i) != null) {
						gv_moods.getChildAt(i)
								.findViewById(R.id.iv_mood_image_select)
								.setVisibility(View.GONE);
					} else {

						break;
					}
				}
				view.findViewById(R.id.iv_mood_image_select).setVisibility(
						View.VISIBLE);
				textview_mood_publish_reason_content
						.setText("引发此情绪的事件");
				// _FeelWordIDMark应该是自定义的心情id
				_FeelWordIDMark = list_moods.get(position).getId();
				// The grade comes from the cell position in bands: 0–1 give 2, 2–4 give 1, 5–7
				// give 0, 8–10 give -1, and any later cell gives -2. For example position 6 yields
				// "0", so moodType becomes "2"; position 9 yields "-1" and moodType "3".
				if (position <= 1) {
					_FeelGrade = "2";
				} else if (position > 1 && position <= 4) {
					_FeelGrade = "1";
				} else if (position > 4 && position <= 7) {
					_FeelGrade = "0";
				} else if (position > 7 && position <= 10) {
					_FeelGrade = "-1";
				} else {
					_FeelGrade = "-2";
				}
				// Positive grades map to type 1, zero to 2 and negative grades to 3; mood2other
				// passes this value to MoodCauseReasonActivity.
				if (Integer.parseInt(_FeelGrade) > 0) {
					moodType = "1";
				} else if (Integer.parseInt(_FeelGrade) == 0) {
					moodType = "2";
				} else {
					moodType = "3";
				}
				System.out.println("moodType=" + moodType);
				System.out.println("_FeelGrade=" + _FeelGrade);
				System.out.println("_FeelWordIDMark=" + _FeelWordIDMark);
			}
		});
	}

	// 顶部标题控制
	private void titleManager() {
		// 返回按钮
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoodPublishActivity.this.finish();
			}
		});
		// 标题
		TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_content.setText("发表心情");
		// 发布
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setText("发表");
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while flag is false does nothing until something sets it again.
				if (flag) {
					upLoadData();
				}
				flag = false;
			}
		});
	}

	protected void upLoadData() {
		// Checks connectivity on the calling thread, then gathers the form and calls SaveNew on a
		// new thread; the outcome comes back through handler messages 8, 12, 13 and 77.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this,
					"当前无网络，请检查您的网络！",
					Toast.LENGTH_SHORT).show();
			flag = true;
			return;
		}

		new Thread() {
			@Override
			public void run() {
				// _FeelGrade stays null until a mood cell is tapped, so publishing without a mood
				// only shows message 8, which also re-arms the button.
				if (_FeelGrade != null) {
					mMood = new MyMood(getApplicationContext());
					_FeelComment = editText_moodpublish_say_content.getText()
							.toString();
					_CreateTime = DateUtil.getDate();
					// The placeholder prompt means no location was chosen, so null is sent instead
					// of the prompt text.
					if (textview_mood_publish_address.getText().toString()
							.equals("点击获取地理位置...")) {
						_Location = null;
					} else {
						_Location = textview_mood_publish_address.getText()
								.toString();
					}
					// When isOpen is true (the button reads 私密 and the recipient grid is shown),
					// the entry is sent with _IsPublic "0"; otherwise it is sent with "1".
					if (isOpen) {
						_IsPublic = "0";
					} else {
						_IsPublic = "1";
					}
					// Joins recipient ids with '|' and drops the trailing separator: ["12","34"]
					// gives "12|34|" and then "12|34". With an empty list the string is empty, and
					// _UserIDs keeps whatever loadUserFriends stored.
					StringBuffer sb = new StringBuffer();
					for (String userIds : list) {
						sb.append(userIds + "|");
					}
					if (sb.toString().length() > 1) {
						_UserIDs = sb.toString().substring(0,
								sb.toString().length() - 1);
					}
					// image2String fills imageFileName and imageBase64 from the saved photo, or
					// sets both to empty strings if the file can't be read.
					if (isUpLoadImage) {
						image2String();
						_FeelPhoto = imageFileName;
						_ImageBuffer = imageBase64;
					} else {
						_FeelPhoto = null;
						_ImageBuffer = null;
					}
					String isSuccess = mMood.SaveNew(_FeelGrade, _FeelComment,
							_EventIDMark, _Remarks, _FeelWordIDMark,
							_CreateTime, _Location, _IsPublic, _UserIDs,
							_FeelPhoto, _ImageBuffer);
					System.out.println("");
					System.out.println("isSuccess=" + isSuccess);
					System.out.println("_UserIDs=" + _UserIDs);
					// SaveNew's result is parsed as an integer, and only 1 counts as success.
					if (Integer.parseInt(isSuccess) == 1) {
						Intent intent = new Intent(MoodPublishActivity.this,
								MoodAnalyzeActivity.class);
						intent.putExtra("_FeelWordIDMark", _FeelWordIDMark);
						String publicContent = textview_mood_publish_reason_content
								.getText().toString();
						// If the cause text is still the placeholder, an empty string is passed on
						// and message 12 clears the field.
						if (publicContent.equals("引发此情绪的事件")) {
							handler.sendEmptyMessage(12);
							publicContent = "";
						}
						intent.putExtra(
								"_PublicContent",
								publicContent);
						intent.putExtra("_FeelComment", _FeelComment);
						handler.sendEmptyMessage(77);
						// The intent is built before finishing, so the analysis screen starts in
						// place of this one.
						finish();
						startActivity(intent);
					} else {
						handler.sendEmptyMessage(13);
					}
				} else {
					handler.sendEmptyMessage(8);
				}
			}
		}.start();

	}

	// 初始化控件
	private void initView() {
		iv_mood_delete = (ImageView) findViewById(R.id.iv_mood_delete);
		iv_mood_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the cause row to its placeholder and _EventIDMark to "0"; _Remarks keeps
				// its previous value.
				textview_mood_publish_reason_content
						.setText("引发此情绪的事件");
				_EventIDMark = "0";
				iv_mood_delete.setVisibility(View.GONE);
			}
		});
		ll_mood_location = (LinearLayout) findViewById(R.id.ll_mood_location);
		iv_mood_dibiao = (ImageView) findViewById(R.id.iv_mood_dibiao);
		// 心情词编辑区
		gv_moods = (GridView) findViewById(R.id.gridview_moods);

		textview_mood_publish_address = (TextView) findViewById(R.id.textview_mood_publish_address);
		layout_mood_publish_reason = (LinearLayout) findViewById(R.id.linearlayout_mood_publish_reason);// 整个原因框
		layout_mood_publish_reason_add = (LinearLayout) findViewById(R.id.linearlayout_mood_publish_reason_add);// 请输入

		layout_mood_publish_say_edit = (LinearLayout) findViewById(R.id.linearlayout_mood_publish_saySomeThing_edit);
		editText_moodpublish_say_content = (EditText) findViewById(R.id.editText_moodpublish_say_content);
		linearlayout_mood_publish_imageview_add = (LinearLayout) findViewById(R.id.linearlayout_mood_publish_imageview_add);
		// 拍照和相册按钮布局
		ll_mood_catch_image = (LinearLayout) findViewById(R.id.ll_mood_catch_image);
		bt_mood_photos = (Button) findViewById(R.id.bt_mood_photos);
		bt_mood_album = (Button) findViewById(R.id.bt_mood_album);
		bt_mood_cancel = (Button) findViewById(R.id.bt_mood_cancel);
		iv_mood_publish_photo = (ImageView) findViewById(R.id.iv_mood_publish_photo);
		textview_mood_publish_imageview_add = (TextView) findViewById(R.id.textview_mood_publish_imageview_add);// +
		iv_mood_delete_capture_image = (ImageView) findViewById(R.id.iv_mood_delete_capture_image);
		rl_mood_publish_photo = (RelativeLayout) findViewById(R.id.rl_mood_publish_photo);

		textview_mood_publish_reason_content = (TextView) findViewById(R.id.textview_mood_publish_reason_content);
		tv_mood_select = (TextView) findViewById(R.id.tv_mood_select);

		eText_say = (EditText) findViewById(R.id.editText_moodpublish_say_content);
		btn_open = (Button) findViewById(R.id.button_mood_publish_open);
		layout_mood_publish_add_user = (LinearLayout) findViewById(R.id.linearlayout_mood_publish_addUser);
		iv_mood_publish_add_a = (ImageView) findViewById(R.id.imageview_mood_publish_a_);

	}

	// 为控件添加事件
	private void initEvent() {
		layout_mood_publish_reason.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		layout_mood_publish_add_user.setOnClickListener(this);
		iv_mood_publish_add_a.setOnClickListener(this);
		linearlayout_mood_publish_imageview_add.setOnClickListener(this);
		bt_mood_photos.setOnClickListener(this);
		bt_mood_album.setOnClickListener(this);
		bt_mood_cancel.setOnClickListener(this);
		iv_mood_delete_capture_image.setOnClickListener(this);
		ll_mood_location.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			// 选择位置
			case R.id.ll_mood_location:
				intent = new Intent(getApplicationContext(),
						LocationSelectActivity.class);
				// The address returns through result code 8, which onActivityResult checks
				// whatever the request code.
				startActivityForResult(intent, 8);
				break;
			// 选择原因（跳转到MoodCauseReasonActivity）
			case R.id.linearlayout_mood_publish_reason:
				// The cause screen needs a mood type, so it stays closed until a mood cell has
				// been tapped.
				if ("0".equals(moodType)) {
					Toast.makeText(this, "请选择您今天的心情！", Toast.LENGTH_SHORT)
							.show();
				} else {
					mood2other();
				}
				break;
			case R.id.linearlayout_mood_publish_reason_add: {
	
				if ("0".equals(moodType)) {
					Toast.makeText(this, "请选择您今天的心情！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			// 公开或私密
			case R.id.button_mood_publish_open:
				// Toggles visibility mode. Switching it on shows the recipient grid and attaches a
				// listener that asks the handler, with message 7, to drop the tapped recipient.
				if (isOpen) {
					btn_open.setText("公开");
					layout_mood_publish_add_user.setVisibility(View.GONE);
					isOpen = false;
				} else {
					btn_open.setText("私密");
					layout_mood_publish_add_user.setVisibility(View.VISIBLE);
					gv_mood_publish_user = (GridView) findViewById(R.id.gridview_mood_publish_user);
					gv_mood_publish_user
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Message msg = Message.obtain();
									msg.what = 7;
									msg.obj = position;
									handler.sendMessage(msg);
								}
							});
					isOpen = true;
				}
				break;
			// +选择可以显示心情的好友
			case R.id.linearlayout_mood_publish_addUser:
				// Request 1: on return, the recipient grid is rebuilt from
				// AppConstants.map_shareUser.
				intent = new Intent(this, ShareUserActivity.class);
				startActivityForResult(intent, 1);
				break;
			// a 选择可以显示心情的好友
			case R.id.imageview_mood_publish_a_:
				intent = new Intent(this, ShareUserActivity.class);
				startActivityForResult(intent, 1);
				break;
			// 点击添加图片按钮
			case R.id.linearlayout_mood_publish_imageview_add:
				ll_mood_catch_image.setVisibility(View.VISIBLE);
				break;
			// 点击拍照后的删除照片按钮
			case R.id.iv_mood_delete_capture_image:
				rl_mood_publish_photo.setVisibility(View.GONE);
				textview_mood_publish_imageview_add.setVisibility(View.VISIBLE);
				isUpLoadImage = false;
				break;
			// 点击拍照
			case R.id.bt_mood_photos:
				/* 用来命名每次拍摄出来的图片名称 */
				headBitmapName = "" + System.currentTimeMillis();
				/* 调用拍照程序摄像头 */
				Intent capture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				/* sd卡是否存在 */
				if (SDImageUtil.isSDMounted()) {
					// The camera writes to this path through EXTRA_OUTPUT, and request 2 rebuilds
					// the same path from headBitmapName to start the crop.
					File file = new File(IMAGE_DIR + headBitmapName + ".png");
					/* 判断文件夹是否存在,如果不存在则创建文件夹 */
					if (!file.getParentFile().exists()) {
						// Creates the cache directories first so the output path can be written.
						file.getParentFile().mkdirs();
					}
					// 传递图片路径  
					capture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(capture, 2);
				} else {
					Toast.makeText(this,
							"您的SD卡不存在，请检查！", Toast.LENGTH_SHORT)
							.show();
				}
				// The picker panel is hidden whether or not the camera could be started.
				if (ll_mood_catch_image.getVisibility() != View.GONE) {
					ll_mood_catch_image.setVisibility(View.GONE);
				}
				break;
			// 点击相册中选取
			case R.id.bt_mood_album:
				Intent intent1 = new Intent(
						Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request 3 returns the picked image's URI, which is handed to the crop step under
				// a fresh headBitmapName.
				startActivityForResult(intent1, 3);

				if (ll_mood_catch_image.getVisibility() != View.GONE) {
					ll_mood_catch_image.setVisibility(View.GONE);
				}
				break;
			case R.id.bt_mood_cancel:
				ll_mood_catch_image.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void getUsersList() {
		// Fetches users on a background thread. A null result or one starting with "0" ends the
		// thread silently; otherwise every id-to-name pair goes into map, and message 10 copies
		// the pairs to AppConstants.map_shareUser.
		feelSave = new FeelSave(this);
		new Thread() {
			public void run() {
				String result = feelSave.getUserList();
				if (result == null || "0".equals(result.substring(0, 1))) {
					return;
				} else {
					userList = feelSave.getListForJson(result);
					
					for (int i = 0; i < userList.size(); i++) {
						getUserIdMap().put(userList.get(i).getUserID(),
								userList.get(i).getTrueName());
					}
					handler.sendEmptyMessage(10);
				}
			};
		}.start();
	}

	/**
	 * Shows each id in the outer list next to the name found in the given map. The constructor
	 * appends all of the map's keys to list, so callers clear list first, as onActivityResult
	 * does, to keep ids from repeating.
	 */
	class GvDispalyAdapter extends BaseAdapter {
		private Map<String, String> map;

		public GvDispalyAdapter(Map<String, String> map) {
			this.map = map;
			Set<String> keySet = map.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				list.add(it.next().toString());
			}
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sharefeel_gv_item, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_id = (TextView) convertView
						.findViewById(R.id.textView_sharefeel_gv_item_id);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.textView_sharefeel_gv_item_name);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.imageView_sharefeel_gv_item_del);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			TextView tv_id = (TextView) convertView
					.findViewById(R.id.textView_sharefeel_gv_item_id);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.textView_sharefeel_gv_item_name);
			// Position indexes the outer list, which message 7 may shrink; notifyDataSetChanged
			// then redraws the grid with the new count.
			tv_id.setText(list.get(position));
			tv_name.setText(map.get(list.get(position)));
			return convertView;
		}

	}

	// 初始化 GPS服务
	private void initGPS() {
		getLocation();
	}

	// 查找位置
	private void findLocation() {
		// Posts to mHandler, which belongs to the main thread, and from there starts a new thread
		// for getLocationName, because its HTTP request blocks.
		System.out.println("findlocation");
		mHandler.post(new Runnable() {
			public void run() {
				Thread t = new Thread(new getLocationName());
				t.start();
			}
		});
	}

	/**
	 * Reverse-geocodes lat and lng with one GET request. For each result it keeps the longest
	 * formatted_address seen so far in AddressTemp and sends message 98 to show it; any exception
	 * is only logged.
	 */
	class getLocationName implements Runnable {
		@Override
		public void run() {
			HttpGet request = new HttpGet(getAddressUrl());
			try {
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					// 获得响应信息
					String rpstr = EntityUtils.toString(
							response.getEntity());
					JSONObject result = new JSONObject(rpstr);
					Log.d("MainActivity-JSONObject", result.toString());
					Log.d("MainActivity-JSONObject-status",
							result.optString("status"));
					JSONArray ja = (JSONArray) result.get("results");
					Log.d("MainActivity-JSONArray", ja.length() + "");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject js = ja.getJSONObject(i);
						Log.d("MainActivity-js", js.toString());
						JSONArray ja2 = (JSONArray) js.get("types");
						String locationtype = ja2.getString(0);
						address = js.getString("formatted_address");
						Log.d("MainActivity-address", address);
						// The longer address wins: with results "X District, Y City" and then "Y
						// City", AddressTemp keeps the first.
						if (AddressTemp.length() < address.length()) {
							AddressTemp = address;
						}
						handler.sendEmptyMessage(98);
					}
				}
			} catch (Exception e) {
				Log.i("Exception", e.toString());
			}
		}

	}

	/**获得地址的url*/
	private String getAddressUrl() {
		// Builds the reverse-geocoding request with Chinese results from lat and lng, which m2c
		// sets before sending message 97; before that they hold their 0.0 defaults.
		String url = "http://" + "maps.googleapis.com/maps/api/geocode/json"
				+ "?latlng=" + lat + "," + lng + "&language=zh-CN&sensor=true";
		return url;
	}

	/**获得当前位置*/
	public void getLocation() {
		// 进行定位用户位置
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Picks the best enabled provider for fine, high-power, altitude-capable fixes. It then
		// starts the m2c check at once and registers MyListener with zero time and distance
		// thresholds, so every fix sends message 96.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		String bestProvider = locationManager.getBestProvider(criteria, true);
		System.out.println(bestProvider);
		handler.sendEmptyMessage(96);
		listener = new MyListener();
		locationManager.requestLocationUpdates(bestProvider, 0, 0, listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听类
	 */
	private class MyListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Stores the fix as strings, which m2c parses back to doubles; the accuracy is only
			// printed.
			latitude = new StringBuilder(
					String.valueOf(location.getLatitude())).toString();
			longtitude = new StringBuilder(String.valueOf(location
					.getLongitude())).toString();
			String accuracy = new StringBuilder(String.valueOf(location
					.getAccuracy())).toString();
			System.out.println("qwert" + latitude + "\n" + longtitude + "\n"
					+ accuracy);
			handler.sendEmptyMessage(96);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**检查地址*/
	public void m2c() {
		// Moves on to geocoding once both coordinates are known. Otherwise it retries every 10
		// seconds through message 96: with count starting at 0, the checks at counts 0, 1 and 2
		// retry, and the fourth check gives up, shows a toast and resets count to 0.
		if (latitude != null && longtitude != null) {
			System.out.println("m2c");
			lat = Double.parseDouble(latitude);
			lng = Double.parseDouble(longtitude);
			handler.sendEmptyMessage(97);
		} else {// 没有获得位置
			if (count <= 2) {
				Toast.makeText(getApplicationContext(), "正在搜索位置请稍候...",
						Toast.LENGTH_LONG).show();
				handler.sendEmptyMessageDelayed(96, 10 * 1000);
				count++;
			} else {
				Toast.makeText(getApplicationContext(), "暂时无法获得您的位置",
						Toast.LENGTH_SHORT).show();
				count = 0;
				return;
			}
		}
	}

	/**
	 * Cause text, event id and remarks returned by MoodCauseReasonActivity through result code 5.
	 */
	String content;
	String _EventIDMark;
	String _Remarks;

	MyMood mMood;
	private String userIds;
	private String _FeelGrade;
	private String _FeelComment;
	private String _FeelWordIDMark;
	private String _CreateTime;
	private String _Location;
	private String _IsPublic;
	private String _UserIDs;
	private String _FeelPhoto;
	private String _ImageBuffer;

	// 获得返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are checked only for RESULT_OK. Result codes 5 and 8 are checked
		// separately below whatever the request code, and they don't clash with RESULT_OK, which
		// is -1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Cleared because the new adapter's constructor appends every key of the shared
				// map to list.
				list.clear();
				gvAdapter = new GvDispalyAdapter(AppConstants.map_shareUser);
				gv_mood_publish_user.setAdapter(gvAdapter);
				tv_mood_select.setVisibility(View.GONE);
				break;
			case 2:
				// headBitmapName still holds the name that was set before the capture was
				// launched, so this is the camera's output file.
				File temp = new File(IMAGE_DIR + headBitmapName
						+ ".png");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if (data != null) {
					/* 用来命名每次拍摄出来的图片名称 */
					headBitmapName = "" + System.currentTimeMillis();
					startPhotoZoom(data.getData());
				}
				break;
			case 4:
				if (data != null) {
					try {
						// setPicToView shows the cropped bitmap and saves it; only after that is
						// the photo marked for upload.
						setPicToView(data);
						textview_mood_publish_imageview_add
								.setVisibility(View.GONE);
						rl_mood_publish_photo.setVisibility(View.VISIBLE);
						isUpLoadImage = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
		if (resultCode == 5) {
			if (data != null) {
				content = data.getStringExtra("content");
				_EventIDMark = data.getStringExtra("_EventIDMark");
				_Remarks = data.getStringExtra("_Remarks");
				// Message 4 puts content into the cause row and reveals its delete icon.
				handler.sendEmptyMessage(4);
			}
		}
		if (resultCode == 8) {
			if (data != null) {
				textview_mood_publish_address.setText(data
						.getStringExtra("LocationInfo"));
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 300×300 crop, with the bitmap itself returned
		// in the result extras (return-data), which request 4 reads as "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	private void setPicToView(Intent picdata) throws IOException {
		// Does nothing if the crop returned no extras; otherwise the bitmap is shown and passed to
		// SDImageUtil.saveBitmap under headBitmapName.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// 显示在屏幕上
			iv_mood_publish_photo.setImageBitmap(photo);
			SDImageUtil.saveBitmap(headBitmapName, photo);
		}
	}

	// 将图片转换成Base64
	public void image2String() {
		// Reads IMAGE_DIR + headBitmapName + ".png" in 1 KB chunks and Base64-encodes the bytes;
		// imageFileName becomes the same name plus ".png". Any failure sets both fields to empty
		// strings, which upLoadData then sends.
		String fileName = IMAGE_DIR + headBitmapName + ".png";
		String headImageName = headBitmapName;
		try {
			FileInputStream fis = new FileInputStream(new File(fileName));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				int count = fis.read(buffer);
				if (count < 0)
					break;
				baos.write(buffer, 0, count);
			}
			if (fis != null) {
				fis.close();
			}
			imageBase64 = new String(Base64.encode(baos.toByteArray()));
			imageFileName = headImageName + ".png";
			if (baos != null) {
				baos.close();
			}
		} catch (Exception e) {
			imageBase64 = "";
			imageFileName = "";
		}
	}

	// 重写以下方法，捕捉返键的动作，以隐藏拍照选图布局
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press first closes the photo picker panel; super is skipped for that press, so
		// the screen stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& ll_mood_catch_image.getVisibility() != View.GONE) {
			ll_mood_catch_image.setVisibility(View.GONE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 设置图片
	private void setImage(ImageView imageView, String imageUrl) {
		// Decodes the icon from a file path; a file that can't be decoded gives a null bitmap,
		// which leaves the image empty.
		Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
		imageView.setImageBitmap(bitmap);
	}

	private void mood2other() {
		// Request 5; the chosen cause returns through result code 5.
		Intent intent = new Intent(this, MoodCauseReasonActivity.class);
		intent.putExtra("moodType", moodType);
		startActivityForResult(intent, 5);
	}

	// 心情网格适配器
	class MoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per entry parsed from MoodList.xml; the click handler maps positions to
			// grades, so the file's order decides each word's grade.
			return list_moods.size();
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
				convertView = getLayoutInflater().inflate(
						R.layout.mood_publish_gridview_items, null);
			}
			ImageView imageView_mood = (ImageView) convertView
					.findViewById(R.id.imageview_mood_publish_item_mood);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.textview_mood_publish_item_mood_name);
			tv_name.setText(list_moods.get(position).getName());
			setImage(
					imageView_mood,
					XML_PATH + list_moods.get(position).getImagePath());
			return convertView;
		}

	}

	// 创建加载框
	public void showingDialog(String message) {
		// The dialog is created once and reused, so the message from the first call stays for
		// every later call.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	// 关闭加载框
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public Map<String, String> getUserIdMap() {
		// Returns the live field rather than a copy, so getUsersList's puts land in the same map
		// that message 10 reads.
		return map;
	}

	/**
	 * Tag stored on recipient grid cells; getView still looks up the two text views by id.
	 */
	static class ViewHolder {
		TextView tv_id;
		TextView tv_name;
		ImageView iv_del;
	}

	private void loadUserFriends() {
		// Fetches the friend list off the main thread while the dialog is shown. A null reply
		// sends -1 and a reply starting with "0" sends -2, and both only dismiss the dialog.
		// Otherwise every friend's UserID is joined into _UserIDs, which upLoadData sends when
		// list is empty.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this,
					"当前无网络，请检查您的网络！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showingDialog("正在加载...");
		new Thread() {
			@Override
			public void run() {
				mMood = new MyMood(MoodPublishActivity.this);
				// 请求好友列表，成功进行解析
				response = mMood.getMyFriends("999999");
				if (response == null) {
					// 数据加载失败handler
					handler.sendEmptyMessage(-1);
				} else if ("0".equals(response.substring(0, 1))) {
					// 数据加载失败handler
					handler.sendEmptyMessage(-2);
				} else {
					// 解析心情至MoodVo对象全局listVo中
					listVo = mMood.parseJsonToMoodVoList(response);
					StringBuffer sb = new StringBuffer();
					for (MoodVo mMod : listVo) {
							sb.append(mMod.getUserID());
							sb.append("|");
					}
					// Drops the trailing '|': ids 7 and 9 give "7|9|" and then "7|9".
					if (sb.length() > 0) {
						_UserIDs = sb.toString().substring(0, sb.toString().length()-1);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							cancelLoadingDialog();
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Friends parsed by loadUserFriends; only their UserIDs are used, to build _UserIDs.
	 */
	List<MoodVo> listVo;
}

/*
 * Shows one sign's daily fortune. onCreate reads the sign number from the "id" extra and calls
 * fillData, which bumps requestSeq, queries the GetTodayStarInfo web method on a worker thread and
 * flattens the JSON reply into a list of strings. The worker posts message 98 with the list and
 * then message 99, both tagged with that request's sequence number. On the main thread the handler
 * ignores any message whose number is not the latest, fills the text views and star rows from
 * fixed list positions, and then hides the searching panel. Tapping the icon opens
 * ConstellationMainActivity, and its result triggers another fillData; failures show a toast and
 * close the page a second later through messages -1, -3 and -2.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AES;
import com.fenvirex.util.ConstellationUtil;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询某个星座的运势页面
 */
public class ConstellationDetailActivity extends Activity {

	// 服务器地址
	String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";

	String response = null;

	// 星座运势的几个布局
	private LinearLayout ll_constellation_searching, ll_constellation_zonghe, ll_constellation_gongzuo,
			ll_constellation_licai, ll_constellation_aiqing, ll_constellation_xingxing, layout_constellation_guid;

	// 星座图标图片
	private ImageView iv_constellation_icon;

	// 星座的各种信息的几个textview
	private TextView tv_constellation_cn, tv_constellation_en, tv_constellation_now, tv_constellation_date,
			tv_constellation_zonghe, tv_constellation_gongzuo, tv_constellation_jiankang, tv_constellation_yanse,
			tv_constellation_xingzuo, tv_constellation_aiqing, tv_constellation_licai, tv_constellation_shangtan,
			tv_constellation_shuzi, tv_constellation_note;

	String key;
	Map<String, String> inputMap;
	private UserInfoSPUtil spUtil = null;

	/**
	 * Latest parsed reply, written by message 98 and read by message 99 to decide whether the
	 * searching panel may be hidden.
	 */
	List<String> list;

	// 所选星座号码
	private int constellationNo;
	/**
	 * Sign number from the launching intent; it is 0 when the "id" extra is absent.
	 */
	int id = 0;
	// 最近一次查询的序号
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constellation_detail_layout);
		spUtil = new UserInfoSPUtil(ConstellationDetailActivity.this);
		titleManager();
		init();
		// The guide overlay stays shown until the user taps it once; the click listener in init
		// persists that choice.
		if (spUtil.getIsConstellation_click_visible()) {
			layout_constellation_guid.setVisibility(View.VISIBLE);
		} else {
			layout_constellation_guid.setVisibility(View.GONE);
		}
		id = getIntent().getIntExtra("id", 0);
		constellationNo = id;
		// The user ID comes from UserInfoSPUtil_Test rather than spUtil, and every later refresh
		// uses the same source.
		fillData(new UserInfoSPUtil_Test(getApplicationContext()).getUserID(), id);
	}

	private void init() {
		iv_constellation_icon = (ImageView) findViewById(R.id.iv_constellation_icon);
		iv_constellation_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Request code 1 is what onActivityResult switches on; the picker's result code is
				// never checked.
				startActivityForResult(new Intent(ConstellationDetailActivity.this, ConstellationMainActivity.class),
						1);
			}
		});
		// 星座运势的各种信息部分
		ll_constellation_searching = (LinearLayout) findViewById(R.id.ll_constellation_searching);
		ll_constellation_zonghe = (LinearLayout) findViewById(R.id.ll_constellation_zonghe);
		ll_constellation_gongzuo = (LinearLayout) findViewById(R.id.ll_constellation_gongzuo);
		ll_constellation_licai = (LinearLayout) findViewById(R.id.ll_constellation_licai);
		ll_constellation_aiqing = (LinearLayout) findViewById(R.id.ll_constellation_aiqing);

		ll_constellation_xingxing = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.constellation_xingxing, null);
		layout_constellation_guid = (LinearLayout) findViewById(R.id.layout_constellation_guid);

		// 星座的简要信息
		tv_constellation_cn = (TextView) findViewById(R.id.tv_constellation_cn);
		tv_constellation_en = (TextView) findViewById(R.id.tv_constellation_en);
		tv_constellation_now = (TextView) findViewById(R.id.tv_constellation_now);
		tv_constellation_date = (TextView) findViewById(R.id.tv_constellation_date);

		// 星座的各种信息
		tv_constellation_zonghe = (TextView) findViewById(R.id.tv_constellation_zonghe);
		tv_constellation_gongzuo = (TextView) findViewById(R.id.tv_constellation_gongzuo);
		tv_constellation_jiankang = (TextView) findViewById(R.id.tv_constellation_jiankang);
		tv_constellation_yanse = (TextView) findViewById(R.id.tv_constellation_yanse);
		tv_constellation_xingzuo = (TextView) findViewById(R.id.tv_constellation_xingzuo);
		tv_constellation_aiqing = (TextView) findViewById(R.id.tv_constellation_aiqing);
		tv_constellation_licai = (TextView) findViewById(R.id.tv_constellation_licai);
		tv_constellation_shangtan = (TextView) findViewById(R.id.tv_constellation_shangtan);
		tv_constellation_shuzi = (TextView) findViewById(R.id.tv_constellation_shuzi);
		tv_constellation_note = (TextView) findViewById(R.id.tv_constellation_note);
		// Any tap on the guide hides it and stores false, so later visits start with it gone.
		layout_constellation_guid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == layout_constellation_guid) {
					layout_constellation_guid.setVisibility(View.GONE);
					spUtil.setConstellation_click_visible(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent means the picker closed without a choice (for example through its back
		// button), so the current sign is fetched again.
		if (data != null)
			switch (requestCode) {
			case 1:
				// The picker puts the tapped grid position here, 0 to 11; handleMessage uses it to
				// index the icon and date arrays.
				constellationNo = data.getIntExtra("constellationNo", -1);
				System.out.println(constellationNo);
				fillData(new UserInfoSPUtil_Test(getApplicationContext()).getUserID(), constellationNo);
				break;
			}
		else {// 当前星座
			fillData(new UserInfoSPUtil_Test(getApplicationContext()).getUserID(), constellationNo);
		}
	}

	private void fillData(final String _UserID, final int _ID) {
		// The panel is shown before the network check, so on the no-network path it stays visible
		// until the page closes.
		showProgressBar();
		// Each call takes a new number, and replies carrying an older number are dropped in
		// handleMessage, so a slow reply for an earlier sign cannot overwrite a newer one.
		// Example: the first load is seq 1; picking two signs quickly gives seq 2 and then 3, and
		// a late reply tagged 2 is ignored.
		final int seq = ++requestSeq;
		if (!NetDetector.isNetworkAvailable(ConstellationDetailActivity.this)) {
			Toast.makeText(ConstellationDetailActivity.this, "当前无网络，查询失败", Toast.LENGTH_SHORT).show();
			// Message -3 waits one second and then posts -2, which finishes the activity.
			handler.sendEmptyMessage(-3);
		} else {
			new Thread() {// 加密密钥
				public void run() {
					String key = null;
					try {
						// The sign is "11|" followed by the AES-encrypted user ID. If encryption
						// throws, key stays null and the request is still sent.
						key = "11" + '|' + AES.encryptAES(_UserID, AppConstants.ENCRYPTKEY);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Map<String, String> inputMap = new HashMap<String, String>();
					inputMap.put("_UserID", _UserID);
					inputMap.put("_ID",  _ID + "");
					inputMap.put("_Sign", key);
					// This is a blocking call, which is why it runs on this worker thread; an
					// empty or null reply is treated as a server failure.
					String response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
							"GetTodayStarInfo", inputMap, null);
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(-1);
					} else {
						System.out.println(response);
						List<String> list = new ArrayList<String>();
						try {
							// The reply is expected to be a top-level array of objects. Title,
							// rank and value strings are appended in the order they appear, so
							// when each object carries all three in that order, object k fills
							// indices 3k to 3k+2.
							JsonReader reader = new JsonReader(new StringReader(response));
							reader.beginArray();
							while (reader.hasNext()) {
								reader.beginObject();
								while (reader.hasNext()) {
									String tagName = reader.nextName();
									if (tagName.equals("title")) {
										list.add(reader.nextString());
									}
									if (tagName.equals("rank")) {
										list.add(reader.nextString());
									}
									if (tagName.equals("value")) {
										list.add(reader.nextString());
									}
								}
								reader.endObject();
							}
							reader.endArray();
							
							Message msg = Message.obtain();
							msg.what = 98;
							msg.obj = list;
							msg.arg1 = seq;
							handler.sendMessage(msg);
							
						} catch (Exception e) {
							// On a parse error, whatever was collected so far is still posted as
							// 98, and handleMessage rejects it if it has fewer than 36 entries.
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = 98;
							msg.obj = list;
							msg.arg1 = seq;
							handler.sendMessage(msg);
						}
						// This is posted after 98 on the same handler, so list has already been
						// stored when 99 is handled.
						Message msg = Message.obtain();
						msg.what = 99;
						msg.arg1 = seq;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 98:
				// Stale reply from an earlier fillData.
				if (msg.arg1 != requestSeq)
					break;
				list = (List<String>) msg.obj;
				// 36 entries means twelve complete objects; the reads below go up to index 35.
				if (list == null || list.size() < 36) {
					handler.sendEmptyMessage(-1);
					break;
				}
				// constellationNo indexes ConstellationUtil's arrays in the same way the picker
				// grid's positions do.
				iv_constellation_icon.setBackgroundResource(ConstellationUtil.constellationIcons[constellationNo]);
				// Positions follow the 3k layout: index 32 is the value of object 10, index 30 is
				// its title, and index 35 is the value of object 11.
				tv_constellation_cn.setText(list.get(32));
				tv_constellation_en.setText(list.get(30));
				tv_constellation_now.setText(list.get(35) + "运势");
				tv_constellation_date.setText(ConstellationUtil.constellationDates[constellationNo]);
				// Clearing removes the stars left from the previous query. The label is one of
				// these children, so it must be removed before it is added back; otherwise addView
				// would reject a view that still has a parent.
				ll_constellation_zonghe.removeAllViews();
				ll_constellation_zonghe.addView(tv_constellation_zonghe);
				tv_constellation_zonghe.setText(list.get(0) + ":");
				addStars2(ll_constellation_zonghe, list.get(1));

				ll_constellation_gongzuo.removeAllViews();
				ll_constellation_gongzuo.addView(tv_constellation_gongzuo);
				tv_constellation_gongzuo.setText(list.get(6) + ":");
				addStars2(ll_constellation_gongzuo, list.get(7));

				// Plain text rows use the title and value of their object and skip its rank, for
				// example indices 12 and 14 for object 4.
				tv_constellation_jiankang.setText(list.get(12) + ":" + list.get(14));
				tv_constellation_yanse.setText(list.get(18) + ":" + list.get(20));
				tv_constellation_xingzuo.setText(list.get(24) + ":" + list.get(26));

				ll_constellation_aiqing.removeAllViews();
				ll_constellation_aiqing.addView(tv_constellation_aiqing);
				tv_constellation_aiqing.setText(list.get(3) + ":");
				addStars2(ll_constellation_aiqing, list.get(4));

				ll_constellation_licai.removeAllViews();
				ll_constellation_licai.addView(tv_constellation_licai);
				tv_constellation_licai.setText(list.get(9) + ":");
				addStars2(ll_constellation_licai, list.get(10));

				tv_constellation_shangtan.setText(list.get(15) + ":" + list.get(17));
				tv_constellation_shuzi.setText(list.get(21) + ":" + list.get(23));
				tv_constellation_note.setText(list.get(29));
				break;
			case -1:
				Toast.makeText(ConstellationDetailActivity.this, "服务器忙，请稍后再试...", Toast.LENGTH_SHORT).show();
				// The page closes a second after the toast.
				handler.sendEmptyMessage(-3);
				break;
			case -2:
				finish();
				break;
			case -3:
				// The new Handler is created on the main thread and bound to its looper, so the
				// delayed -2 and finish run on the UI thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(-2);
					}
				}, 1000);
				break;
			case 99:
				if (msg.arg1 != requestSeq)
					break;
				// Comparing the two ints as strings amounts to checking that the searching panel
				// is still VISIBLE.
				if ((ll_constellation_searching.getVisibility() + "").equals(View.VISIBLE + "")) {
					// The panel keeps showing when nothing was parsed.
					if (list == null || list.size() == 0)
						break;

					dismissProgressBar();
				}
			}
		};
	};

	/* 隐藏查询接口请求信息 */
	private void dismissProgressBar() {
		ll_constellation_searching.setVisibility(View.INVISIBLE);
	}

	/* 显示查询接口请求信息 */
	private void showProgressBar() {
		ll_constellation_searching.setVisibility(View.VISIBLE);
	}

	/* 标题布局管理 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_center_title = (TextView) this.findViewById(R.id.tv_title_content);
		tv_center_title.setText("星座运势");
		Button btn_share = (Button) this.findViewById(R.id.btn_title_right);
		// INVISIBLE hides the share button but keeps its space in the title bar.
		btn_share.setVisibility(View.INVISIBLE);
	}

	// 添加星星
	public void addStars2(LinearLayout view, String s) {
		// The rank must be a whole-number string, or parseInt throws NumberFormatException. A rank
		// of "3" adds three star views after the label, and zero or a negative number adds none.
		int i = Integer.parseInt(s);
		for (int j = 0; j < i; j++) {
			View xingxing = View.inflate(getApplicationContext(), R.layout.constellation_xingxing, null);
			view.addView(xingxing);
		}

	}

}

/*
 * Finds the device position, turns it into nearby addresses through a geocoding web service, and
 * lets the user pick one, hide the location, or type a location in; the choice goes back through
 * setResult and the activity finishes. startLocate geocodes the newest last-known fix at once and
 * asks the best fine-accuracy provider for one fresh fix, with a timeout. Geocoding runs on a
 * background thread and posts its result to handler, which runs on the main thread and updates the
 * header and the list. isGeocoding and pendingLocation keep at most one request in flight and hold
 * a fix that arrives meanwhile.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表心情时选择位置：定位后反查地址，列出"不显示位置"和附近的地址，也可自己输入。
 * 以结果码8返回，"LocationInfo"为选中的位置文字。
 */
public class LocationSelectActivity extends Activity implements View.OnClickListener {

	/** MoodPublishActivity 按结果码8读取位置 */
	private static final int RESULT_LOCATION = 8;
	/** MoodPublishActivity 把这段提示文字当作没有位置 */
	private static final String NO_LOCATION = "点击获取地理位置...";
	/**
	 * Message codes for handler: address list ready, geocoding failed, and no fix within the
	 * timeout.
	 */
	private static final int MSG_ADDRESS = 1;
	private static final int MSG_ADDRESS_FAIL = 2;
	private static final int MSG_LOCATE_TIMEOUT = 3;
	private static final long LOCATE_TIMEOUT = 30 * 1000;

	private LocationManager locationManager;
	private LocationListener listener;
	/**
	 * Read and written only on the main thread: it is set in geocode and cleared by handler when a
	 * result or a failure arrives.
	 */
	private boolean isGeocoding = false;
	/** 反查地址进行中时收到的新定位，等当前反查结束后再反查 */
	private Location pendingLocation;

	private TextView tv_place_now, tv_address_now;
	private EditText et_self;
	private ListView lv_locations;
	/** 每项为{地点, 详细地址}，第一项为"不显示位置" */
	private List<String[]> list = new ArrayList<String[]>();
	private LocationAdapter adapter;
	/** 当前位置（最详细的地址），未取得时为null */
	private String addressNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select_layout);
		titleManager();
		LinearLayout ll_now = (LinearLayout) findViewById(R.id.ll_mood_location_now);
		ll_now.setOnClickListener(this);
		tv_place_now = (TextView) findViewById(R.id.tv_mood_location_place_now);
		tv_address_now = (TextView) findViewById(R.id.tv_mood_location_address_now);
		ImageView iv_now = (ImageView) findViewById(R.id.iv_mood_location_now);
		iv_now.setOnClickListener(this);
		et_self = (EditText) findViewById(R.id.et_mood_location_self);
		ImageView iv_self = (ImageView) findViewById(R.id.iv_mood_location_self);
		iv_self.setOnClickListener(this);

		lv_locations = (ListView) findViewById(R.id.lv_mood_locations);
		// Row 0 is the fixed hide-location entry with an empty detail; handler keeps it when it
		// replaces the rest of the list.
		list.add(new String[] { "不显示位置", "" });
		adapter = new LocationAdapter();
		lv_locations.setAdapter(adapter);
		lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					returnLocation(NO_LOCATION);
				} else {
					// Other rows return the shortened detail address, not the place name in the
					// row's first field.
					returnLocation(shortAddress(list.get(position)[1]));
				}
			}
		});
		startLocate();
	}

	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("所在位置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_left_back:
			finish();
			break;
		case R.id.ll_mood_location_now:
			if (addressNow != null) {
				returnLocation(shortAddress(addressNow));
			}
			break;
		case R.id.iv_mood_location_now:
			startLocate();
			break;
		case R.id.iv_mood_location_self:
			// The typed text is trimmed; blank input only shows a toast and keeps the page open.
			String self = et_self.getText().toString().trim();
			if (TextUtils.isEmpty(self)) {
				Toast.makeText(this, "请输入您的位置", Toast.LENGTH_SHORT).show();
			} else {
				returnLocation(self);
			}
			break;
		}
	}

	private void returnLocation(String location) {
		Intent data = new Intent();
		data.putExtra("LocationInfo", location);
		setResult(RESULT_LOCATION, data);
		finish();
	}

	/** 与发表页显示地址的方式相同：只取第一个空格前的部分（去掉邮编等） */
	private static String shortAddress(String address) {
		// A value without a space is returned whole; for "X Y Z" only "X" is kept.
		return address.contains(" ") ? address.split(" ")[0] : address;
	}

	/** 开始定位：先用最近一次的位置，再等待新的定位结果 */
	private void startLocate() {
		// Removes any earlier listener and pending timeout first, so repeated taps on the relocate
		// icon do not leave several listeners or timeouts running.
		stopLocate();
		tv_place_now.setText("正在定位……");
		tv_address_now.setText("");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// One fix is enough: updates and the timeout are cancelled before geocoding.
				stopLocate();
				// While a request is in flight, the fix is stored and handled by geocodePending
				// when that request ends.
				if (isGeocoding) {
					pendingLocation = location;
				} else {
					geocode(location.getLatitude(), location.getLongitude());
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			Location last = null;
			// Among the enabled providers, the cached fix with the latest time wins, which gives
			// an address right away before a fresh fix arrives.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				geocode(last.getLatitude(), last.getLongitude());
			}
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				// A minimum time and distance of zero ask for updates as soon as possible; the
				// listener stops them after the first fix.
				locationManager.requestLocationUpdates(bestProvider, 0, 0, listener);
				handler.sendEmptyMessageDelayed(MSG_LOCATE_TIMEOUT, LOCATE_TIMEOUT);
			} else if (last == null) {
				handler.sendEmptyMessage(MSG_LOCATE_TIMEOUT);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_LOCATE_TIMEOUT);
		}
	}

	private void stopLocate() {
		handler.removeMessages(MSG_LOCATE_TIMEOUT);
		if (locationManager != null && listener != null) {
			locationManager.removeUpdates(listener);
		}
		listener = null;
	}

	private void geocodePending() {
		if (pendingLocation != null) {
			Location location = pendingLocation;
			pendingLocation = null;
			geocode(location.getLatitude(), location.getLongitude());
		}
	}

	/** 按经纬度反查地址（与发表页相同的地理编码服务） */
	private void geocode(final double lat, final double lng) {
		// A second call while one is running is dropped; a fix that arrives then waits in
		// pendingLocation.
		if (isGeocoding) {
			return;
		}
		isGeocoding = true;
		new Thread() {
			@Override
			public void run() {
				// The coordinates go into the query as Java's default double text, and the
				// language parameter asks for Chinese results.
				String url = "http://" + "maps.googleapis.com/maps/api/geocode/json" + "?latlng=" + lat + ","
						+ lng + "&language=zh-CN&sensor=true";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					String response;
					InputStream is = conn.getInputStream();
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						response = out.toString("UTF-8");
					} finally {
						is.close();
						conn.disconnect();
					}
					JSONArray results = new JSONObject(response).getJSONArray("results");
					List<String[]> addresses = new ArrayList<String[]>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						String address = result.optString("formatted_address");
						// Results without a formatted address are skipped; the place name is the
						// first address component's long name, falling back to the full address.
						if (TextUtils.isEmpty(address)) {
							continue;
						}
						String place = address;
						JSONArray components = result.optJSONArray("address_components");
						if (components != null && components.length() > 0) {
							place = components.getJSONObject(0).optString("long_name", address);
						}
						addresses.add(new String[] { place, address });
					}
					handler.sendMessage(handler.obtainMessage(MSG_ADDRESS, addresses));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ADDRESS_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so its messages, including those posted by the geocoding thread,
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDRESS:
				isGeocoding = false;
				// Clearing the flag first lets a stored fix start its own request now; that result
				// will later replace this list.
				geocodePending();
				List<String[]> addresses = (List<String[]>) msg.obj;
				if (addresses.size() == 0) {
					tv_place_now.setText("暂时无法获得您的位置");
					break;
				}
				// 与发表页一样，取最详细（最长）的地址作为当前位置
				String[] now = addresses.get(0);
				for (String[] item : addresses) {
					// Only a strictly longer detail wins, so on equal length the earlier result
					// stays; detail lengths 12, 20, 20 pick the second.
					if (item[1].length() > now[1].length()) {
						now = item;
					}
				}
				addressNow = now[1];
				tv_place_now.setText(now[0]);
				tv_address_now.setText(now[1]);
				// Row 0 is kept, and everything after it is replaced by the new results.
				String[] first = list.get(0);
				list.clear();
				list.add(first);
				list.addAll(addresses);
				adapter.notifyDataSetChanged();
				break;
			case MSG_ADDRESS_FAIL:
				isGeocoding = false;
				geocodePending();
				// An address already shown from an earlier request is left in place.
				if (addressNow == null) {
					tv_place_now.setText("获取地址失败，点击右侧重新定位");
				}
				break;
			case MSG_LOCATE_TIMEOUT:
				stopLocate();
				// The failure text is held back while a geocode is still running, since its result
				// may yet arrive.
				if (addressNow == null && !isGeocoding) {
					tv_place_now.setText("暂时无法获得您的位置");
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the listener and the timeout, so no location callback or timeout message reaches
		// a finished activity.
		stopLocate();
		super.onDestroy();
	}

	/**
	 * Reads the activity's list directly, without a holder, so each bind looks up both text views.
	 */
	class LocationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mood_location_listview_item, null);
			}
			TextView tv_place = (TextView) convertView.findViewById(R.id.tv_mood_location_place);
			TextView tv_address = (TextView) convertView.findViewById(R.id.tv_mood_location_address);
			tv_place.setText(list.get(position)[0]);
			tv_address.setText(list.get(position)[1]);
			// An empty detail, as in the hide-location row, collapses the address line with GONE
			// instead of leaving blank space.
			tv_address.setVisibility(TextUtils.isEmpty(list.get(position)[1]) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}

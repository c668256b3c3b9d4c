/*
 * Lets the user pick which contacts to share with, from a list fetched from the server and cached
 * in a local database. A background thread loads the list and signals mHandler, which builds the
 * list UI and its listeners on the main thread. The selection is kept in map as user id to true
 * name: row clicks, the select-all row and the adapter's checkbox rendering all read or change it.
 * Search re-queries the local cache. The finish button copies map into AppConstants.map_shareUser
 * and returns RESULT_OK.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.db.ShareUserDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.network.MyMood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareUserActivity extends Activity {

	private EditText et_search;
	private CheckBox checkBox_selectAll;
	private ListView lv_name;
	private UserLvAdapter adapter_all;
	/**
	 * Selected users keyed by user id, valued by true name; null until initParameter runs, which
	 * happens only after an OUT_TIME or GET_SUCCESS message.
	 */
	private Map<String, String> map;
	
	LinearLayout linearLayout_shareUserListAll;
	Button        btn_menu;
	
	private FeelSave fs;
	private MyMood mMood;
	private ProgressDialog pd;
	private ShareUserDBUtil userDb;

	/**
	 * Message codes sent from the loading thread to mHandler.
	 */
	private final int OUT_TIME = 0;
	private final int GET_SUCCESS = 1;
	private final int GET_FAIL = 2;
	
	/**
	 * The adapter is built on this same list object, so search edits it in place (clear and
	 * addAll) to keep the adapter in step.
	 */
	private List<DepAndFriVo> userList = new ArrayList<DepAndFriVo>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharefeeluserlist_layout);
		getSharerlist();
		titleManager();
	}

	private void titleManager() {
		Button btn_lift = (Button)findViewById(R.id.button_moodcontrol_back);
		btn_lift.setVisibility(View.VISIBLE);
		btn_lift.setText("取消");
		btn_lift.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareUserActivity.this.finish();
			}
		});
		
		ImageButton ibtn_left = (ImageButton)findViewById(R.id.imageButton_moodcontrol_back);
		ibtn_left.setVisibility(View.GONE);
		
		TextView tv_title = (TextView)findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText(getResources().getString(R.string.mood_control));

		btn_menu = (Button)findViewById(R.id.button_moodcontrol_menu);
		btn_menu.setText("完成");
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before the list UI has been built, or after GET_FAIL, map is still null and the
				// button does nothing.
				if (map == null) {
					return;
				}
				Set<String> keys = map.keySet();
				Iterator<String> it = keys.iterator();
				// The shared map is cleared first, so the result holds only the current selection,
				// not earlier picks.
				if(AppConstants.map_shareUser.size() != 0){
					AppConstants.map_shareUser.clear();
				}
				while (it.hasNext()) {
					String key = it.next().toString();
					AppConstants.map_shareUser.put(key, map.get(key));
				}
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		ImageButton ibtn_right = (ImageButton)findViewById(R.id.imageButton_moodcontrol_menu);
		ibtn_right.setVisibility(View.GONE);
	}

	private void getSharerlist() {//获取分享列表
		showProgressDialog();
		fs = new FeelSave(this);
		mMood = new MyMood(this);
		// The network call and the database write run off the main thread; the UI is touched only
		// via mHandler.
		new Thread() {
			public void run() {
				String result = fs.GetMyFriends();
				if (result == null) {
					mHandler.sendEmptyMessage(OUT_TIME);
				} else if ("0".equals(result.substring(0, 1))) {
					mHandler.sendEmptyMessage(GET_FAIL);
				} else {
					List<DepAndFriVo> parsedList = fs.getListForJson(result);
					if (parsedList == null) { // 解析失败
						mHandler.sendEmptyMessage(OUT_TIME);
					} else { // 解析成功
						userList = parsedList;

						// The database cache is replaced (delete, then add) only for a non-empty
						// list, so an empty reply leaves the previous cache in place.
						if(userList.size() != 0){
							mHandler.sendEmptyMessage(GET_SUCCESS);
	
							ShareUserDBUtil db = new ShareUserDBUtil(ShareUserActivity.this);
							db.deleteUsers();
							db.addUsers(userList);
						}else{
							mHandler.sendEmptyMessage(GET_FAIL);
						}
					}
				}
				super.run();
			}
		}.start();
	}
	
	
	/**
	 * Must run before initEvent, which uses lv_name, et_search, userDb and pd set up or shown
	 * earlier.
	 */
	private void initParameter() {
		map = new HashMap<String, String>();
		userDb = new ShareUserDBUtil(this);
		lv_name = (ListView) findViewById(R.id.listView_sharefeeluser_namelist);
		adapter_all = new UserLvAdapter(userList);
		lv_name.setAdapter(adapter_all);
		et_search = (EditText) findViewById(R.id.editText_sharefeeluser_search);
		checkBox_selectAll = (CheckBox) findViewById(R.id.checkBox_sharefeeluserlist_selectall);
		checkBox_selectAll.setChecked(false);
		linearLayout_shareUserListAll = (LinearLayout) findViewById(R.id.linearlayout_shareuserlist_selectall);
		linearLayout_shareUserListAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row acts as a larger tap target for the checkbox. Toggling first means
				// isChecked below gives the new state: checked adds every listed user to map,
				// unchecked removes each of them.
				checkBox_selectAll.toggle();
				if(checkBox_selectAll.isChecked()){
					for (int i = 0; i < userList.size(); i++) {
						getUserIdMap().put(userList.get(i).getUserID(), userList.get(i).getTrueName());
					}
					adapter_all.notifyDataSetChanged();
				}else{
					for (int i = 0; i < userList.size(); i++) {
						getUserIdMap().remove(userList.get(i).getUserID());
					}
					adapter_all.notifyDataSetChanged();
				}
				
				// The finish button is shown only while at least one user is selected.
				if(map!=null && map.size()>0 ){
					btn_menu.setVisibility(View.VISIBLE);
				}else{
					btn_menu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initEvent() {
		lv_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The id and name are read back from the row's views, which getView filled from
				// the list item at that position.
				TextView tv_id = (TextView) arg1.findViewById(R.id.textView_sharefeeluserlist_item_id);
				TextView tv_name = (TextView) arg1.findViewById(R.id.textView_sharefeeluserlist_item_name);
				CheckBox cb = (CheckBox) arg1.findViewById(R.id.checkBox_sharefeeluserlist_item_item);
				
				String id = tv_id.getText().toString();
				String name = tv_name.getText().toString();
				
				cb.toggle();
				if (cb.isChecked()) {
					getUserIdMap().put(id, name);
					// Selecting the last unselected visible user also ticks select-all. Dropping
					// below the visible count clears it.
					if(map.size() == userList.size()){
						checkBox_selectAll.setChecked(true);
					}
				} else {
					getUserIdMap().remove(id);
					if(map.size() < userList.size()){
						checkBox_selectAll.setChecked(false);
					}
				}
				
				if(map!=null && map.size()>0 ){
					btn_menu.setVisibility(View.VISIBLE);
				}else{
					btn_menu.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// An empty query reloads every cached user. Otherwise findByName filters, and a
				// null result leaves the list as it was.
				if (s.length() == 0) {
					List<DepAndFriVo> list = userDb.findAllUsers();
					userList.clear();
					userList.addAll(list);
				} else {
					List<DepAndFriVo> list = userDb.findByName(s.toString());
					if (list != null) {
						userList.clear();
						userList.addAll(list);
					}
				}
				adapter_all.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		pd.dismiss();
	}

	/**
	 * The dialog is created once and reused; it is cancelable, so the user can dismiss it while
	 * loading.
	 */
	public void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setMessage("正在加载数据，请稍候……");
		}

		pd.show();
	}

	public Map<String, String> getUserIdMap() {
		return map;
	}

	class UserLvAdapter extends BaseAdapter {

		private List<DepAndFriVo> list;

		public UserLvAdapter(List<DepAndFriVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows; getItem then returns 0 and getItemId returns 0
			// instead of failing.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list != null ? list.get(position) : 0;
		}

		public long getItemId(int position) {
			return list == null ? 0 : position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused. The checkbox is set on every call from map membership, so
			// a recycled row never keeps another user's checked state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sharefeeluserlist_item, null);
			}

			TextView tv_id = (TextView) convertView.findViewById(R.id.textView_sharefeeluserlist_item_id);
			TextView tv_name = (TextView) convertView.findViewById(R.id.textView_sharefeeluserlist_item_name);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox_sharefeeluserlist_item_item);

			tv_id.setText(list.get(position).getUserID());
			tv_name.setText(list.get(position).getTrueName());
			if(map.get(tv_id.getText().toString()) == null){
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
			}
			return convertView;
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. The progress
	 * dialog is dismissed for every message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (pd != null && pd.isShowing()) pd.dismiss();

			switch (msg.what) {
			case OUT_TIME:
				// On timeout the UI is still built, with whatever userList holds, and a timeout
				// toast is shown.
				initParameter();
				initEvent();
				Toast.makeText(ShareUserActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case GET_SUCCESS:
				initParameter();
				initEvent();
				break;
			case GET_FAIL:
				// On failure no list UI is built; only the finish button is hidden.
				btn_menu.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

}

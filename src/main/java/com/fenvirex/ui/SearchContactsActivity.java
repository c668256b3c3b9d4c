/*
 * Lets the user search accounts by a typed query, list the matches and send friend requests from
 * that list. The search button and the footer pull start worker threads that call UserBase and
 * post their results to the handler. The handler is the only place where list and listAll are
 * replaced with network data and the adapter is rebuilt. Typing after a search filters listAll
 * locally by nickname into list with no network call, and clearing the text shows listAll again.
 * The adapter reads the shared list field on every call, so each change to list is followed by a
 * handler message that notifies it.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人界面
 */
public class SearchContactsActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ShareContactsLVAdapter mAdapter;
	private ListView lv_contacts_search;
	private ProgressDialog pd = null;
	/**
	 * Rows the adapter shows: either listAll itself or a filtered copy from fuzzySearch.
	 */
	private List<UserInfoVo> list;
	private UserInfoVo userInfo;
	private EditText et_search_contacts;
	private Button bt_contacts_search;
	private ImageView iv_contacts_del;
	/**
	 * Number of rows requested from the server, passed as a string to getUserInfoByCondition. It
	 * is static, so all instances of this activity share it.
	 */
	private static String pageSize = "10";
	/**
	 * Last full server result. fuzzySearch filters it, and an empty query restores it.
	 */
	List<UserInfoVo> listAll;
	PullToRefreshView pToRefreshView;
	private UserBase mUserBase;
	List<UserInfoVo> tempList;
	/** 默认图片 */
	Bitmap defaultBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_contacts_layout);
		titleManager();
		init();
	}

	/**
	 * Wires up the pull-to-refresh view, the clear icon, the query watcher and the search button.
	 * The adapter is not created here; the handler creates it on the first successful result.
	 */
	private void init() {
		pToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_testAndTest_detail);
		pToRefreshView.setOnFooterRefreshListener(this);
		pToRefreshView.setOnHeaderRefreshListener(this);
		// 初始化状态
		pToRefreshView.onFooterRefreshComplete();

		iv_contacts_del = (ImageView) findViewById(R.id.iv_contacts_del);
		et_search_contacts = (EditText) findViewById(R.id.et_search_contacts);
		iv_contacts_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_contacts.setText("");
			}
		});
		et_search_contacts.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils
						.isEmpty(et_search_contacts.getText().toString())) {
					bt_contacts_search.setVisibility(View.GONE);
					iv_contacts_del.setVisibility(View.GONE);
					// 列表变化
					list = listAll;
					// Message 9 only notifies the adapter, which then reads the restored list.
					handler.sendEmptyMessage(9);

				} else {
					bt_contacts_search.setVisibility(View.VISIBLE);
					iv_contacts_del.setVisibility(View.VISIBLE);
					// Before any search has returned there is nothing to filter, so list is left
					// unchanged.
					if ((listAll == null) || listAll.size() == 0) {
						return;
					}
					list = fuzzySearch(et_search_contacts.getText().toString()
							.trim());
					// 列表变化
					handler.sendEmptyMessage(9);
				}
			}
		});
		bt_contacts_search = (Button) findViewById(R.id.bt_contacts_search);
		bt_contacts_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_search_contacts.getText().toString()
						.trim())) {
					Toast.makeText(getApplicationContext(), "请输入正确查询内容！", 0)
							.show();
				} else {
					// Sends the untrimmed text, although emptiness was judged on the trimmed text.
					getData(et_search_contacts.getText().toString());
					// 收起输入键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							et_search_contacts.getWindowToken(), 0);
				}
			}
		});
		lv_contacts_search = (ListView) findViewById(R.id.lv_contacts_search);
	}

	// 模糊查询
	private List<UserInfoVo> fuzzySearch(String name) {
		// Matching is a case-sensitive substring test on the nickname, and matches keep their
		// listAll order; for example "an" keeps "Dan" but not "ANNA". The result is also stored in
		// tempList.
		tempList = new ArrayList<UserInfoVo>();
		for (UserInfoVo mUserInfoVo : listAll) {
			if (mUserInfoVo.getNickName().contains(name)) {
				tempList.add(mUserInfoVo);
			}
		}
		return tempList;
	}

	private void getData(final String _Input) {
		if (!Network.isNetworkAvailable(SearchContactsActivity.this)) {
			Toast.makeText(SearchContactsActivity.this, "当前无网络，请检查您的网络！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showingDialog("正在加载数据...");

		// Both lists are emptied and the adapter notified first, so old rows disappear while the
		// request runs.
		list = new ArrayList<UserInfoVo>();
		listAll = new ArrayList<UserInfoVo>();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		new Thread() {
			public void run() {
				mUserBase = new UserBase(getApplicationContext());
				// Runs off the main thread. The local list below shadows the field, which the
				// handler replaces later on the main thread.
				response = mUserBase.getUserInfoByCondition(pageSize, _Input);
				List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(response);
				// A null result and an empty result both post message 0, which shows a no-records
				// toast and leaves the lists empty.
				if (list == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				if (list.size() == 0) {
					handler.sendEmptyMessage(0);
					return;
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String response;

	/**
	 * Sends the same request as getData but keeps the current rows on screen until the result
	 * arrives, then posts it as message 7. mUserBase is reused if getData already created it.
	 */
	private void getDataForRefresh(final String _Input) {
		if (!Network.isNetworkAvailable(SearchContactsActivity.this)) {
			Toast.makeText(SearchContactsActivity.this, "当前无网络，请检查您的网络！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showingDialog("正在加载数据...");
		new Thread() {
			public void run() {
				if (mUserBase == null) {
					mUserBase = new UserBase(getApplicationContext());
				}
				List<UserInfoVo> list = UserBase
						.getUserInfoVoFromJson(mUserBase.getUserInfoByCondition(
								pageSize, _Input));
				if (list == null) {
					handler.sendEmptyMessage(0);
					return;
				}
				if (list.size() == 0) {
					handler.sendEmptyMessage(0);
					return;
				}

				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the main thread. After every message, whatever its code, it ends the footer refresh
	 * and dismisses the progress dialog, so a message 9 from typing also dismisses a dialog shown
	 * by a running request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(SearchContactsActivity.this, "无相关记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 第一次时设置
				if (msg.obj != null) {
					// Set only when the message carries data. The message 1 posted from case 7 has
					// no obj, so list keeps the value set in case 7 and listAll is not reassigned.
					list = (List<UserInfoVo>) msg.obj;
					listAll = list;
				}
				// A new adapter is made each time, which resets the list view before the scroll
				// below.
				mAdapter = new ShareContactsLVAdapter();
				lv_contacts_search.setAdapter(mAdapter);
				pToRefreshView.onFooterRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// pageSize grows by 10 per footer pull, so with "20" this selects row 9 and with
				// "30" it selects row 19.
				lv_contacts_search
						.setSelection((Integer.parseInt(pageSize) - 11));// 滑动到第一条新添加的item
				break;
			case 2:
				Toast.makeText(SearchContactsActivity.this, "添加成功！",
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
				break;
			case -1:
				Toast.makeText(SearchContactsActivity.this, "访问超时！",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(SearchContactsActivity.this, "添加失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// The refreshed result replaces the shown rows, then goes through case 1 to
				// rebuild the adapter.
				list = (List<UserInfoVo>) msg.obj;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(1);
				break;
			case 9:// 列表变化时
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			if (pToRefreshView != null) {
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		}
	};

	private String result;
	private MyMood mMood;

	/**
	 * 申请添加好友
	 */
	private void addFriends(final int position) {
		if (!Network.isNetworkAvailable(SearchContactsActivity.this)) {
			Toast.makeText(SearchContactsActivity.this, "当前无网络，请检查您的网络！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showingDialog("正在申请操作...");
		// The user object is taken from the list shown at click time, so a later filter does not
		// change which account is requested.
		final UserInfoVo user = list.get(position);
		new Thread() {
			public void run() {
				mMood = new MyMood(getApplicationContext());
				result = mMood.addFriend(user.getUserID());
				// A null reply is reported as a timeout. Otherwise a reply starting with "0" means
				// failure and anything else means success.
				if (result == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				// 根据返回值处理
				if ("0".equals(result.substring(0, 1))) {
					handler.sendEmptyMessage(-2);// 添加失败
				} else {
					// Marks the same object the adapter shows, so the notify in case 2 swaps that
					// row's add button for the added label.
					user.setIsFriend("1");
					handler.sendEmptyMessage(2);// 添加成功
				}
			}
		}.start();
	}

	private void setUserImage(ImageView imageView, String imageUrl) {
		// The placeholder bitmap is decoded once and reused for every row.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this,
					R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			// Rows with an image URL are handed to AsynImageLoader together with the placeholder;
			// rows without one show the placeholder directly.
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}
	}

	class ShareContactsLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter holds no data of its own; it reads the activity's list field on each
			// call.
			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Only a LinearLayout is reused and read for its ViewHolder tag; anything else gets a
			// freshly inflated row.
			if ((convertView == null) || !(convertView instanceof LinearLayout)) {
				view = View.inflate(SearchContactsActivity.this,
						R.layout.search_contacts_item, null);
				holder = new ViewHolder();
				holder.iv_search_contact_image = (ImageView) view
						.findViewById(R.id.iv_search_contact_image);
				holder.tv_search_contact_name = (TextView) view
						.findViewById(R.id.tv_search_contact_name);
				holder.tv_search_contact_sex = (TextView) view
						.findViewById(R.id.tv_search_contact_sex);
				holder.defaultSexColor = holder.tv_search_contact_sex
						.getTextColors();
				holder.tv_contacts_added = (TextView) view
						.findViewById(R.id.tv_contacts_added);

				holder.bt_contacts_add = (Button) view
						.findViewById(R.id.bt_contacts_add);
				holder.ll_contacts_read_details = (LinearLayout) view
						.findViewById(R.id.ll_contacts_read_details);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// 查看详情
			holder.ll_contacts_read_details
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									SearchContactsActivity.this,
									ContactDetailActivity.class);
							// Reads list at click time, not at bind time, so it uses whatever list
							// holds then at this position.
							intent.putExtra("UserID", list.get(position)
									.getUserID());
							startActivity(intent);
						}
					});
			// Only an isFriend value of "0" shows the add button. Any other value, including the
			// "1" set by addFriends, shows the added label.
			if ("0".equals(list.get(position).getIsFriend())) {
				holder.tv_contacts_added.setVisibility(View.GONE);
				holder.bt_contacts_add.setVisibility(View.VISIBLE);
			} else {
				holder.tv_contacts_added.setVisibility(View.VISIBLE);
				holder.bt_contacts_add.setVisibility(View.GONE);
			}
			
			setUserImage(holder.iv_search_contact_image, list
					.get(position).getUserImage());
			holder.tv_search_contact_name
					.setText(list.get(position).getNickName());
			// Recycled rows keep their last color, so it is reset to the default captured at
			// inflation before any override.
			holder.tv_search_contact_sex.setTextColor(holder.defaultSexColor);
			// 修改女红色
			if (("女".equals(list.get(position).getUserSex()))
					|| (list.get(position).getUserSex().contains("女"))) {
				holder.tv_search_contact_sex.setTextColor(0xFFEE7F66);
			}
			// This test runs after the female test, so a value containing both characters ends up
			// with this color. A value containing neither keeps the default color.
			if (("男".equals(list.get(position).getUserSex()))
					|| (list.get(position).getUserSex().contains("男"))) {
				holder.tv_search_contact_sex.setTextColor(0xFF8D94C4);
			}
			holder.tv_search_contact_sex.setText(list.get(position)
					.getUserSex());
			// 添加好友
			holder.bt_contacts_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind because a recycled row may now show a
					// different position.
					addFriends(position);
				}
			});
			return view;
		}

	}

	/**
	 * Holds a row's views and its original sex text colors, so getView can skip the view lookups
	 * when a row is reused.
	 */
	static class ViewHolder {
		ImageView iv_search_contact_image;
		TextView tv_search_contact_name;
		TextView tv_search_contact_sex;
		ColorStateList defaultSexColor;
		TextView tv_contacts_added;
		Button bt_contacts_add;
		LinearLayout ll_contacts_read_details;
	}

	/**
	 * Sets up the shared title bar. The back button closes the activity, and the right button is
	 * hidden but still takes up its space.
	 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title_content)).setText("搜账号");
		Button btn_right = (Button) findViewById(R.id.btn_title_right);
		btn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示数据提示框
	 */
	public void showingDialog(String content) {
		// The message is set on every call, so the dialog shows the text of the latest request.
		if (pd == null) {
			pd = new ProgressDialog(SearchContactsActivity.this);
			// Created once and reused. It is cancelable, so back dismisses it, but the worker
			// thread keeps running.
			pd.setCancelable(true);
		}
		pd.setMessage(content);
		pd.show();
	}

	/**
	 * 取消数据加载框
	 */
	public void cancelLoadingDialog() {
		// Does nothing if the dialog was never created or is already closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// An empty query ends both refresh indicators, so the view does not stay in its loading
		// state.
		if (TextUtils.isEmpty(et_search_contacts.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入正确查询内容！", 0).show();
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			return;
		}
		// 刷新
		pageSize = (Integer.parseInt(pageSize) + 10) + "";
		getDataForRefresh(et_search_contacts.getText().toString());

	}

	@Override
	protected void onStart() {
		// Because pageSize is static, it is reset here so the first request after each start asks
		// for 10 rows again.
		pageSize = "10";
		super.onStart();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// There is no header action; the indicator is closed at once.
		pToRefreshView.onHeaderRefreshComplete();
	}
}

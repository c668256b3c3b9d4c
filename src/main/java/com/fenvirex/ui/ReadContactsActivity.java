/*
 * Shows the phone's contacts in a searchable list and marks which of them already use the service
 * or are friends. onCreate sets up the title bar and search box, starts a background fetch of the
 * signed-in user's info, and reads the contacts on a worker thread. Each worker thread reports
 * back through handler by message code, and the handler chains the steps: load contacts (5), send
 * their numbers to the server (1), merge the server flags into the contacts (6). contacts is the
 * list the adapter shows; listAll holds every contact, and searching swaps contacts for a filtered
 * subset of listAll.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ContactsVo;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.network.UserBase;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class ReadContactsActivity extends Activity {

	private ListView LV_contacts;
	private ProgressDialog pd = null;
	ListAdapter adapter;
	/**
	 * The list the adapter draws; after loading it is the same object as listAll, so flags set on
	 * listAll entries show up here without copying.
	 */
	List<ContactsVo> contacts;
	/**
	 * Server records for the uploaded phone numbers, filled by getData and matched to contacts by
	 * phone number in setData.
	 */
	List<UserInfoVo> list;
	UserBase mUserBase;
	String response;
	ContactsVo contact;
	ListView lv;
	private MyMood mMood;
	private String result;
	MyAdapter mAdapter;
	private StringBuffer sbTemp;
	ContactsVo contactsVo;
	UserInfoVo userInfoVo;
	List<ContactsVo> contacts2;
	EditText et_search_contacts;
	/**
	 * Every contact read from the phone; search results are always taken from this list, never
	 * from the filtered one.
	 */
	List<ContactsVo> listAll;
	ImageView iv_contacts_del;
	LinearLayout ll_contacts_lookfordetails;
	List<ContactsVo> tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_contacts_list);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		titleManager();
		// Only failures while setting up or starting the threads are caught here; exceptions
		// thrown later inside the worker threads do not reach this block.
		try {
			init();
			getUserInfo();
			 readAndSetContacts();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "读取联系人失败~",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Reads the contacts off the UI thread, then hands control to handler case 5, which fills the
	 * list and goes on to the server lookup.
	 */
	private void readAndSetContacts() {
		showingDialog("正在读取手机联系人，请稍候...");
		new Thread() {
			@Override
			public void run() {
		
					contacts = readContacts();
					listAll = contacts;
					handler.sendEmptyMessage(5);

				
			}
		}.start();
	}
	/**
	 * For each contact, copies isFriend and isOpened from every server record whose phone number
	 * equals the contact's number; with n contacts and m records this is n×m comparisons.
	 */
	private void setData(){
		showingDialog("正在读取手机联系人，请稍候...");
		new Thread() {
			@Override
			public void run() {
				try {
					// Message 6 is sent only when both lists are non-empty or when the merge
					// throws.
					if(list != null && list.size() != 0 &&contacts != null && contacts.size() != 0){
					System.out.println("list=" + list.toString());
					System.out.println("contacts=" + contacts.toString());
					
						// 按手机号把服务器返回的好友与开通状态标到通讯录联系人上
						for (int i = 0; i < listAll.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (listAll.get(i).getNumber() != null && listAll.get(i).getNumber().equals(list.get(j).getPhoneNum())) {
									listAll.get(i).setIsFriend(list.get(j).getIsFriend());
									listAll.get(i).setIsOpened(list.get(j).getIsOpened());
								}
							}
						}
						handler.sendEmptyMessage(6);
					
				}
				}catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
	
	}

	private void init() {
		LV_contacts = (ListView) findViewById(R.id.LV_contacts);
		iv_contacts_del = (ImageView) findViewById(R.id.iv_contacts_del);
		iv_contacts_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged, which hides this button and
				// restores the full list.
				et_search_contacts.setText("");
			}
		});
		et_search_contacts = (EditText) findViewById(R.id.et_search_contacts);
		et_search_contacts.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the whole list again; any other text filters listAll by name,
				// and message 9 redraws the rows through the existing adapter.
				if (TextUtils.isEmpty(et_search_contacts.getText().toString())) {
					iv_contacts_del.setVisibility(View.GONE);
					contacts = listAll;
					handler.sendEmptyMessage(9);
				} else {
					iv_contacts_del.setVisibility(View.VISIBLE);
					// Before the contacts have loaded there is nothing to filter, so contacts is
					// left as it was.
					if (listAll == null || listAll.size() == 0) {
						return;
					}
					contacts = fuzzySearch(et_search_contacts.getText()
							.toString().trim());
					handler.sendEmptyMessage(9);
				}
			}
		});
	}

	/**
	 * Keeps contacts whose name contains the text, with case-sensitive matching; for example "Li"
	 * matches "Li Lei" but not "li". An empty result is allowed and gives an empty list.
	 */
	private List<ContactsVo> fuzzySearch(String name) {
		tempList = new ArrayList<ContactsVo>();
		for (ContactsVo mContactsVo : listAll) {
			if (mContactsVo.getName().contains(name)) {
				tempList.add(mContactsVo);
			}
		}
		return tempList;
	}

	/**
	 * Sends the comma-separated numbers to the server on a worker thread and reports -1 when
	 * parsing gives null, 0 for no matches, and 1 when records came back.
	 */
	private void getData(final String _PhoneNumList) {
		if (!Network.isNetworkAvailable(ReadContactsActivity.this)) {
			Toast.makeText(ReadContactsActivity.this,
					"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			showingDialog("正在加载数据...");
			new Thread() {
				@Override
				public void run() {
					list = new ArrayList<UserInfoVo>();
					mUserBase = new UserBase(getApplicationContext());
					response = mUserBase.getUserInfoByPhoneNumList(_PhoneNumList);
					list = UserBase.getUserInfoVoFromJson(response);
					if (list == null) {
						handler.sendEmptyMessage(-1);
					} else {
						if (list.size() == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Sends a friend request for the row at position, passing the contact's isOpened value, which
	 * is also used as the user ID for the detail screen.
	 */
	private void addFriends(final int position) {
		if (!Network.isNetworkAvailable(ReadContactsActivity.this)) {
			Toast.makeText(ReadContactsActivity.this,
					"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			showingDialog("正在申请操作...");
			// The contact object is taken on the UI thread before the request starts, so a search
			// that replaces contacts meanwhile still updates the right entry.
			final ContactsVo target = contacts.get(position);
			new Thread() {
				@Override
				public void run() {
					mMood = new MyMood(getApplicationContext());
					result = mMood.addFriend(target.getIsOpened());
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// A reply starting with "0" means the request failed; any other reply
						// marks the contact as a friend so the next redraw shows the added label.
						if ("0".equals(result.substring(0, 1))) {
							handler.sendEmptyMessage(-2);
						} else {
							target.setIsFriend("1");
							handler.sendEmptyMessage(2);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Reads the contacts field on every call, so assigning a new list to contacts and notifying is
	 * enough to change what is shown. getItem and getItemId return fixed values; rows are looked
	 * up by position in contacts.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts == null ? 0 : contacts.size();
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
			// A recycled view is reused only if it is a row layout that carries a ViewHolder tag
			// and the contact has at least one flag.
			if (convertView != null && convertView instanceof LinearLayout
					&& !(TextUtils.isEmpty(contacts.get(position).getIsFriend()) && TextUtils.isEmpty(contacts.get(position).getIsOpened()))) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(ReadContactsActivity.this,
						R.layout.share_contacts_item, null);
				holder = new ViewHolder();
				holder.tv_gs_contacts_name = (TextView) view
						.findViewById(R.id.tv_gs_contacts_name);
				holder.tv_gs_contacts_phone = (TextView) view
						.findViewById(R.id.tv_gs_contacts_phone);
				holder.tv_contacts_added = (TextView) view
						.findViewById(R.id.tv_contacts_added);
				holder.bt_contacts_add = (Button) view
						.findViewById(R.id.bt_contacts_add);
				holder.bt_contacts_invite = (Button) view
						.findViewById(R.id.bt_contacts_invite);
				holder.ll_contacts_lookfordetails = (LinearLayout) view
						.findViewById(R.id.ll_contacts_lookfordetails);
				view.setTag(holder);
			}
			holder.tv_gs_contacts_name.setText(contacts.get(position).getName());
			holder.tv_gs_contacts_phone.setText(contacts.get(position).getNumber
					());
			// Opens the SMS composer addressed to the contact, with an invitation text that
			// includes the user's nickname only if getUserInfo has finished and found one.
			holder.bt_contacts_invite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.putExtra("address", contacts.get(position).getNumber());
					if (userInfo != null) {
						intent.putExtra(
								"sms_body",
								"Hi,"
										+ contacts.get(position).getName()
										+ "："
										+ "\n我正在用“阳光心健康”，这是一款心理学手机应用。在这里你可以进行心理测评，聆听心灵电台，阅读养心妙文，找专业心理咨询师咨询，还可以随时发布心情，和好友互动交流哦！ 快来下载安装吧！"
										+ "\n我的阳光心健康昵称："
										+ userInfo.getNickName()
										+ "\n手机访问 http://app.example/download.htm 直接下载。(支持IOS5、Android2.2或更高版本)");
					} else {
						intent.putExtra(
								"sms_body",
								"Hi,"
										+ contacts.get(position).getName()
										+ "："
										+ "\n我正在用“阳光心健康”，这是一款心理学手机应用。在这里你可以进行心理测评，聆听心灵电台，阅读养心妙文，找专业心理咨询师咨询，还可以随时发布心情，和好友互动交流哦！ 快来下载安装吧！"
										+ "\n手机访问 http://app.example/download.htm 直接下载。(支持IOS5、Android2.2或更高版本)");
					}
					// This MIME type together with the address and sms_body extras makes the VIEW
					// intent open the messaging app.
					intent.setType("vnd.android-dir/mms-sms");
					System.out.println(contacts.get(position).getNumber());
					startActivity(intent);
				}
			});
			holder.bt_contacts_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addFriends(position);
				}
			});
			// Rows with neither flag keep the visibility and click listener of a freshly inflated
			// view.
			if(TextUtils.isEmpty(contacts.get(position).getIsFriend())&&TextUtils.isEmpty(contacts.get(position).getIsOpened())){
				//什么都不做
			}else{
				// isOpened "0" means the contact is not a user: only the invite button shows.
				// Otherwise isFriend "0" shows the add button, and any other value shows the added
				// label. Users can open the detail screen and non-users get a toast.
				if ("0".equals( contacts.get(position).getIsOpened() )) {
					holder.bt_contacts_invite.setVisibility(View.VISIBLE);
					holder.tv_contacts_added.setVisibility(View.GONE);
					holder.bt_contacts_add.setVisibility(View.GONE);
					holder.ll_contacts_lookfordetails.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {									
									Toast.makeText(getApplicationContext(), contacts.get(position).getName() + "还不是阳光心健康用户，无法查看资料", Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					if ("0".equals(contacts.get(position).getIsFriend() )) {
						
						holder.bt_contacts_invite.setVisibility(View.GONE);
						holder.tv_contacts_added.setVisibility(View.GONE);
						holder.bt_contacts_add.setVisibility(View.VISIBLE);
						holder.ll_contacts_lookfordetails.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ReadContactsActivity.this,ContactDetailActivity.class);
										intent.putExtra("UserID", contacts.get(position).getIsOpened());
										startActivity(intent);
									}
								});
					} else {
						holder.bt_contacts_invite.setVisibility(View.GONE);
						holder.tv_contacts_added.setVisibility(View.VISIBLE);
						holder.bt_contacts_add.setVisibility(View.GONE);
						holder.ll_contacts_lookfordetails.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ReadContactsActivity.this,ContactDetailActivity.class);
										intent.putExtra("UserID", contacts.get(position).getIsOpened());
										startActivity(intent);
									}
								});
					}
				}
			}
			return view;
		}
	}

	/**
	 * Holds the row's child views on the row's tag so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_gs_contacts_name;
		TextView tv_gs_contacts_phone;
		TextView tv_contacts_added;
		LinearLayout ll_contacts_lookfordetails;
		Button bt_contacts_add;
		Button bt_contacts_invite;
	}

	/**
	 * Each row of the phone-number table becomes one entry, so a person with two numbers appears
	 * twice. Column indexes are looked up by name, and the cursor is closed before returning.
	 */
	public List<ContactsVo> readContacts() {
		contacts2 = new ArrayList<ContactsVo>();
		contact = new ContactsVo();
		String data1;
		String name;
		Cursor data = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		while (data.moveToNext()) {
			contact = new ContactsVo();
			data1 = data
					.getString(data
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			name = data
					.getString(data
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			contact.setNumber(data1);
			contact.setName(name);
			contacts2.add(contact);
		}
		data.close();
		return contacts2;
	}

	/**
	 * 去掉号码中的所有非数字字符，如"+"、空格、连接符、括号等
	 */
	private String processData(String data1) {
		// Removes every non-digit, for example "+86 138-0000" becomes "861380000".
		String tempData = data1.replaceAll("[^0-9]", "");
		return tempData;
	}

	/**
	 * 标题栏管理
	 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(com.fenvirex.goldensunshine_b.R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(com.fenvirex.goldensunshine_b.R.id.tv_title_content);
		tv_title.setText("手机通讯录");
		Button btn_publish = (Button) findViewById(com.fenvirex.goldensunshine_b.R.id.btn_title_right);
		btn_publish.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created on the main thread, so messages sent from worker threads are handled on the UI
	 * thread. Every case ends by closing the progress dialog, and the empty-contacts branch of
	 * case 5 closes it before returning.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ReadContactsActivity.this, "访问超时！",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(ReadContactsActivity.this, "添加失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ReadContactsActivity.this, "无相关记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mAdapter = new MyAdapter();
				LV_contacts.setAdapter(mAdapter);
				// Tapping any row opens the detail screen with the contact's isOpened value as the
				// user ID.
				LV_contacts.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("position====" + position);
						System.out.println(contacts.get(position).getIsFriend()
								+ "===" + contacts.get(position).getIsOpened());
						System.out.println(contacts.get(position).getIsOpened());
						Intent intent = new Intent(ReadContactsActivity.this,ContactDetailActivity.class);
						intent.putExtra("UserID", contacts.get(position).getIsOpened());
						startActivity(intent);
					}
				});
				// The merge runs only after the server records are in list, which is why it starts
				// here and not after the contacts are read.
				setData();
				break;
			case 2:
				Toast.makeText(ReadContactsActivity.this, "添加成功！",
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
				break;
			case 5:
				mAdapter = new MyAdapter();
				LV_contacts.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				if (contacts == null || contacts.size() == 0) {
					Toast.makeText(ReadContactsActivity.this, "通讯录没有联系人！",
							Toast.LENGTH_SHORT).show();
					cancelLoadingDialog();
					return;
				}
				System.out.println("contacts readed:" + contacts.toString());
				// Joins the numbers with commas and then drops the last one: "111" and "222" give
				// "111,222," and then "111,222". A null number is added as the text "null".
				sbTemp = new StringBuffer();
				for (ContactsVo contact : contacts) {
					sbTemp.append(contact.getNumber());
					sbTemp.append(",");
				}
				// The load counts as failed if the first contact has no number.
				if (contacts == null || contacts.size() == 0
						|| contacts.get(0).getNumber() == null) {
					Toast.makeText(ReadContactsActivity.this, "读取联系人失败！",
							Toast.LENGTH_SHORT).show();
					cancelLoadingDialog();
					finish();
				} else {
					Toast.makeText(ReadContactsActivity.this, "读取联系人完成！",
							Toast.LENGTH_SHORT).show();
					try {
						getData(sbTemp.toString().substring(0,
								sbTemp.length() - 1));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ReadContactsActivity.this, "获取邀请信息失败！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			case 6:
				mAdapter = new MyAdapter();
				LV_contacts.setAdapter(mAdapter);
				System.out.println(contacts.toString());
				mAdapter.notifyDataSetChanged();
				break;
			case 9:
				// The adapter is null until contacts have loaded, so a search made before that
				// only changes the contacts field.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			cancelLoadingDialog();
		}
	};
	
	
	/**
	 * 显示提示框
	 */
	public void showingDialog(String s) {
		// The message is set only when the dialog is first created; later calls show the same
		// dialog again with that first message.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(s);
			pd.setCancelable(true);
		}
		pd.show();
	}
	
	/**
	 * 取消提示框
	 */
	public void cancelLoadingDialog() {
		if (null != pd && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	UserInfoVo userInfo;

	/**
	 * Fetches the signed-in user's info in the background when a network is available. An empty
	 * reply or "0" leaves userInfo null, otherwise the first parsed record is kept for the
	 * invitation text.
	 */
	public void getUserInfo() {
		if (Network.isNetworkAvailable(ReadContactsActivity.this)) {
			if (mUserBase == null) {
				mUserBase = new UserBase(ReadContactsActivity.this);
			}
			new Thread() {
				public void run() {
					String result = mUserBase.getUserInfo(ReadContactsActivity.this);
					if (!TextUtils.isEmpty(result)) {
						if (!"0".equals(result)) {
							List<UserInfoVo> infos = UserBase.getUserInfoVoFromJson(
									result);
							if (infos != null && infos.size() != 0) {
								userInfo = infos.get(0);
								Log.e("userInfo", userInfo.toString());
							}
						}
					}
				}
			}.start();
		}
	}
	
	  /**
	   * Builds a cursor adapter over the phone-number table that maps the display name to text1
	   * and the number to text2. startManagingCursor ties the cursor's lifetime to the activity.
	   */
	  private void getPhoneContacts(){
	          Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
	          startManagingCursor(c);
	          adapter = new SimpleCursorAdapter(this, 
	          android.R.layout.simple_list_item_2, 
	          c, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
	          ContactsContract.CommonDataKinds.Phone.NUMBER}, new int[]{android.R.id.text1, 
	          android.R.id.text2});
	          
	  }

}

/*
 * Lists the user's friends by true name, with a search box that filters them as the user types.
 * getData fetches the friend list on a background thread and posts the outcome to handler, which
 * stores it in listAll and list and refreshes the adapter. listAll keeps the full fetched list
 * while list holds what is shown. The text watcher swaps list between listAll and a fuzzySearch
 * result, and both the adapter and item clicks read list, so row positions match the entries.
 * Tapping a row opens ContactDetailActivity for that friend's UserID.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友界面
 * 
 */
public class ReadHadContactsActivity extends Activity {
	private ProgressDialog pd = null;
	private ListView lv_contacts_result;
	private EditText et_search_contacts;
	private ShareContactsLVAdapter mAdapter;
	Bitmap defaultBitmap;// 头像默认图片
	List<MoodVo> listAll;
	private List<MoodVo> list;
	private MyMood mMood;
	private String response;
	/**
	 * Asks for up to 10000 friends in one call; no further pages are fetched.
	 */
	private static String pageSize="10000";
	ImageView iv_contacts_del;
	List<MoodVo> tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_had_contacts_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		titleManager();
		init();
		getData();
	}

	private void titleManager() {
		ImageButton btn_share_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_share_back.setVisibility(View.VISIBLE);
		btn_share_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv_share = (TextView) findViewById(R.id.tv_title_content);
		tv_share.setText("好友");

		Button btn_share_send = (Button) findViewById(R.id.btn_title_right);
		btn_share_send.setVisibility(View.INVISIBLE);
	}

	private void init() {
		et_search_contacts = (EditText) findViewById(R.id.et_search_contacts);
		lv_contacts_result = (ListView) findViewById(R.id.lv_contacts_result);
		mAdapter = new ShareContactsLVAdapter();
		lv_contacts_result.setAdapter(mAdapter);

		lv_contacts_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				System.out.println("position====" + position);
				Intent intent = new Intent(ReadHadContactsActivity.this, ContactDetailActivity.class);
				// list is the list currently shown, filtered or not, so position indexes the same
				// entry that the row displays.
				intent.putExtra("UserID", list.get(position).getUserID());
				startActivity(intent);
			}

		});
		
		iv_contacts_del=(ImageView) findViewById(R.id.iv_contacts_del);
		iv_contacts_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search_contacts.setText("");
			}
		});
		
		 et_search_contacts=(EditText)findViewById(R.id.et_search_contacts);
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
		    	// Empty text restores the full list. The message has no obj, so case 1 only
		    	// refreshes the adapter with list as set here.
		    	if(TextUtils.isEmpty(et_search_contacts.getText().toString())){
		    		iv_contacts_del.setVisibility(View.GONE);
		    		list =listAll;
		    		handler.sendEmptyMessage(1);
		    	}else{
		    		iv_contacts_del.setVisibility(View.VISIBLE);
		    		// Filtering is skipped until data has loaded; before that, typed text leaves
		    		// list unchanged.
		    		if(listAll!=null&&listAll.size()!=0){
		    			list =fuzzySearch(et_search_contacts.getText().toString().trim());
		    			handler.sendEmptyMessage(1);
		    		}
		    	}
		     }  
		  });
	}
	
	/**
	 * Case-sensitive substring match on true names, kept in listAll order and put into a new list
	 * on each call; for example "an" keeps "Dan" and "Jane" but not "Ann".
	 */
	private List<MoodVo> fuzzySearch(String name ){
		tempList=new ArrayList<MoodVo>();
		for(MoodVo mMoodVo:listAll){
			if(mMoodVo.getTrueName().contains(name)){
				tempList.add(mMoodVo);
			}
		}
		return tempList;
	}
	
	private void getData(){
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}else{
			showingDialog("正在加载数据...");
			new Thread() {
				public void run() {
					List<MoodVo> result = new ArrayList<MoodVo>();
					mMood = new MyMood(getApplicationContext());
					response = mMood.getMyFriends(pageSize);
					
					// A null response is reported as a timeout (-1), and a reply starting with "0"
					// means no friends (-2). Anything else is parsed as JSON into MoodVo entries.
					if (response == null) {
						handler.sendEmptyMessage(-1);
					} else {
						if ("0".equals(response.substring(0, 1))) {
							handler.sendEmptyMessage(-2);
						} else {
							result = mMood.parseJsonToMoodVoList(response);
							handler.sendMessage(handler.obtainMessage(1, result));
						}
					}
				};
			}.start();
		
		}

	}

	/**
	 * Runs on the main thread and handles both fetch results and search refreshes; every message,
	 * whatever its code, ends by closing the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(ReadHadContactsActivity.this, "无相关记录！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(ReadHadContactsActivity.this, "访问超时！", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// A fetch result sets both lists to the same parsed list. Search refreshes carry
				// no obj and keep the lists as they are.
				if (msg.obj != null) {
					list = (List<MoodVo>) msg.obj;
					listAll = list;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case -2:
				Toast.makeText(ReadHadContactsActivity.this, "您暂时没有好友~", Toast.LENGTH_SHORT).show();
				break;
				
			}
			cancelLoadingDialog();
		};
	};

	/**
	 * Decodes the default avatar only once and reuses it. An empty portrait shows it directly;
	 * otherwise the portrait is loaded through AsynImageLoader, which is given the default bitmap.
	 */
	private void setUserImage(ImageView imageView, String portrait) {

		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this, R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(portrait)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,portrait);
		}

	}

	static class ViewHolder {
		TextView tv_contacts_friends;
	}

	class ShareContactsLVAdapter extends BaseAdapter {

		public int getCount() {

			return list==null?0:list.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Only a recycled LinearLayout is reused, and its tag is taken as the ViewHolder;
			// anything else gets a freshly inflated row with a new holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(ReadHadContactsActivity.this, R.layout.read_had_contacts_items, null);
				holder = new ViewHolder();

				holder.tv_contacts_friends = (TextView) convertView.findViewById(R.id.tv_contacts_friends);

				convertView.setTag(holder);
			}

			holder.tv_contacts_friends.setText(list.get(position).getTrueName());
			
			return convertView;
		}
	}
	/**
	 * The dialog is built only once, so the message from the first call stays for later calls; the
	 * user can cancel it.
	 */
	public void showingDialog(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}

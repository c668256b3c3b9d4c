/*
 * Shows one user's profile, fetched by the user ID passed in the "UserID" intent extra. When that
 * ID is present and a network is available, getData fetches and parses the profile on a worker
 * thread into the shared fields response and list. It then posts -1, 0 or 1 to handler, which runs
 * on the main thread and fills the views from the first parsed record. cancelLoadingDialog runs
 * after every message, but it only dismisses a dialog that showingDialog has already created and
 * shown.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.test.ShowWebImageActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends Activity{
	private String IntentString = null;
	private ImageView iv_contact_head;
	private TextView tv_contact_phone;
	private TextView tv_contact_nick;
	private TextView tv_contact_sex;
	private TextView tv_contact_age;
	private TextView tv_contact_married;
	private TextView tv_contact_child;
	private TextView tv_contact_constellation;
	private TextView tv_contact_content;
	UserBase mUserBase;
	/**
	 * Written on the worker thread and read on the main thread only after the handler message
	 * arrives.
	 */
	private String response=null;
	private List<UserInfoVo> list ;
	private ProgressDialog pd=null;
	/**
	 * Placeholder image, loaded once and reused both for an empty image URL and while a remote
	 * image loads.
	 */
	Bitmap defaultBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		titleManager();
		init();
	}

	private void init() {
		iv_contact_head = (ImageView) this.findViewById(R.id.iv_contact_head);
		tv_contact_phone = (TextView) this.findViewById(R.id.tv_contact_phone);
		tv_contact_nick = (TextView) this.findViewById(R.id.tv_contact_nick);
		tv_contact_sex = (TextView) this.findViewById(R.id.tv_contact_sex);
		tv_contact_age = (TextView) this.findViewById(R.id.tv_contact_age);
		tv_contact_married = (TextView) this
				.findViewById(R.id.tv_contact_married);
		tv_contact_child = (TextView) this
				.findViewById(R.id.tv_contact_child);
		tv_contact_constellation = (TextView) this
				.findViewById(R.id.tv_contact_constellation);
		tv_contact_content=(TextView) this.findViewById(R.id.tv_contact_content);

		IntentString = getIntent().getStringExtra("UserID");
		// With no ID, only a toast appears and no fetch starts, so the views keep their layout
		// defaults.
		if (IntentString == null) {
			Toast.makeText(this, "获取用户信息失败..", Toast.LENGTH_SHORT).show();
		} else if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}
		
	}

	private void getData() {
		new Thread() {
			public void run() {
				// This empty list is replaced by the parse result on the next lines, and that
				// result may be null.
				list = new ArrayList<UserInfoVo>();
				mUserBase = new UserBase(ContactDetailActivity.this.getApplicationContext());
				response = mUserBase.getUserInfo2(IntentString);
				list = UserBase
						.getUserInfoVoFromJson(response);
				// Maps the outcome to a handler code: null becomes -1 (timeout toast), an empty
				// list becomes 0 (no-record toast), and anything else becomes 1 (fill the views).
				if (list == null) {
					handler.sendEmptyMessage(-1);
				} else if (list.size()==0) {
					handler.sendEmptyMessage(0);	
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	private void titleManager() {
		ImageButton btn_back = (ImageButton)findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDetailActivity.this.finish();
			}
		});
		TextView tv_title = (TextView)findViewById(R.id.tv_title_content);
		tv_title.setText("个人信息");
		Button btn_title_right = (Button)findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.INVISIBLE);
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ContactDetailActivity.this, "访问超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(ContactDetailActivity.this, "无相关记录！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// Only the first record is shown; any other records are ignored.
				setUserImage(iv_contact_head, list.get(0).getUserImage());
				iv_contact_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();  
						// Tapping the avatar passes the same image URL under "image" to the
						// full-screen image viewer.
						intent.putExtra("image",list.get(0).getUserImage());
						intent.setClass(ContactDetailActivity.this, ShowWebImageActivity.class);
						startActivity(intent);
					}
				});
				tv_contact_phone.setText(list.get(0).getBindPhone());
				tv_contact_nick.setText(list.get(0).getNickName());
				tv_contact_sex.setText(list.get(0).getUserSex());
				// Birth is split on "-" as year, month and day, e.g. "1990-05-21" gives 1990, 5
				// and 21. The age stays unset when birth is empty or lacks three numeric parts.
				int[] birthParts = parseBirth(list.get(0).getBirth());
				if(birthParts != null){
				tv_contact_age.setText(DateUtil.reverseDisplayAge(
										birthParts[0],
										birthParts[1],
										birthParts[2]));
				}
				tv_contact_married.setText(list.get(0).getMarryType());
				tv_contact_child.setText(list.get(0).getBearType());
				// Month and day come from the same parse as the age, so a birth value that cannot
				// be read leaves both the age and the constellation unset.
				if (birthParts != null) {
					tv_contact_constellation.setText(DateUtil.getConstellation(birthParts[1], 
											birthParts[2]));
				}
				tv_contact_content.setText(list.get(0).getSignature());
				break;
			default:
				break;
			}
			// Runs for every code, including unknown ones, so any dialog that is showing closes
			// once the fetch has finished.
			cancelLoadingDialog();
		};
	};
	private void setUserImage(ImageView imageView, String userImage) {
		if(defaultBitmap == null){
			defaultBitmap = HandleBitmap.getBitmap(this, R.drawable.main_default_picture);
		}
		// A null or empty URL shows the placeholder straight away; otherwise the async loader
		// fills the view, with the placeholder as its fallback.
		if(TextUtils.isEmpty(userImage)){
			imageView.setImageBitmap(defaultBitmap);
		}else{
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, userImage);
		}
	}
	/**
	 * Returns year, month and day from a birth value, ignoring any trailing time part, or null
	 * when it cannot be read.
	 */
	private int[] parseBirth(String birth) {
		if (TextUtils.isEmpty(birth)) {
			return null;
		}
		// A trailing time such as "1990-05-21 08:30:00" contains no "-", so the split still gives
		// three parts: "1990", "05" and "21 08:30:00". Any parts after the third are ignored.
		String[] parts = birth.split("-");
		if (parts.length < 3) {
			return null;
		}
		try {
			// The day keeps only its leading digits, so "21 08:30:00" becomes 21. A day that
			// starts with a non-digit leaves "", parseInt throws, and the method returns null.
			return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim().split("\\D", 2)[0]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
	public void showingDialog(String msg) {
		// The dialog is built once, so later calls reuse it and keep the first message.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(msg);
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		// Does nothing when showingDialog was never called.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}

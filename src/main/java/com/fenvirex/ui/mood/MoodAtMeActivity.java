/*
 * Lists moods that mention the current user and opens a detail screen for a tapped row. onCreate
 * sets up the title bar, then init starts a worker thread that checks the network and requests
 * items with the arguments "0" and "10". The thread reports through the main-thread handler: -1
 * when no network is available, 0 when the result is null, and 1 with the list. The list then
 * becomes the ListView's adapter. The list field is shared between the thread and the row click
 * listener.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.ui.adapter.MoodAtMeLVAdapter;
import com.fenvirex.util.Network;

import java.util.List;

public class MoodAtMeActivity extends Activity {
	// 控件部分
	private ListView lv_mood_at_me;
	private ProgressDialog pd;
	private TextView tv_title_content;
	private MoodAtMeLVAdapter mAdapter;
	private String tag = "TAG";
	/**
	 * Written by the worker thread and later indexed by the row click listener.
	 */
	private List<MoodVo> list;
	private MyMood mood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_at_me_layout);
		titleManager();
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void init() {
		lv_mood_at_me = (ListView) this.findViewById(R.id.lv_mood_at_me);
		tv_title_content = (TextView) this.findViewById(R.id.tv_title_content);
		// This overwrites the title that titleManager set, because init runs after it.
		tv_title_content.setText("@我");
		mood = new MyMood(this);
		
		
		Thread theread = new Thread() {

			@Override
			public void run() {
				super.run();
				
				// The network check runs on the worker thread, and failure is reported as code -1.
				if(!Network.isNetworkAvailable(MoodAtMeActivity.this)){
					
					handler.sendEmptyMessage(-1);
				}else {
					
				
				// A null result means no records and is signalled as code 0; otherwise the list
				// goes to the handler in msg.obj.
				list = mood.GetAboutMeCommon("0", "10");
				if (list == null) {

					handler.sendEmptyMessage(0);
				} else {
					// Message.obtain takes a message from the shared pool rather than allocating
					// one.
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 1;
					handler.sendMessage(msg);
				}
				}
			}
		};
		theread.start();
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case -1:
				Toast.makeText(MoodAtMeActivity.this, "访问超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(MoodAtMeActivity.this, "无相关记录！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				
					mAdapter = new MoodAtMeLVAdapter(MoodAtMeActivity.this,
						(List<MoodVo>) msg.obj);
				// The adapter and the click listener are set up again each time code 1 arrives.
				lv_mood_at_me.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				lv_mood_at_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the list field, the same list the thread sent in
						// msg.obj, so rows and records match.
						MoodVo mdv = list.get(position);
						String[] feelInfo = { mdv.getFeelRecordID(),
								mdv.getTrueName() };
						Intent intent = new Intent(MoodAtMeActivity.this,
								MoodItemDetailActivity.class);
						// Both the record id and the true name travel as one String array under
						// the key "feelRecordID".
						intent.putExtra("feelRecordID", feelInfo);
						startActivity(intent);
					}
				});
				
				break;

			}
			// This screen never opens a dialog, so pd stays null and this call does nothing.
			cancelLoadingDialog();
		};

	};

	/****** 描画标题栏 ***************************/
	private void titleManager() {
		// 定位到标题栏
		ImageButton ib_title_left_back = (ImageButton) this
				.findViewById(R.id.ib_title_left_back);
		// The back button is shown and closes the screen, while the right-hand button is hidden.
		ib_title_left_back.setVisibility(View.VISIBLE);
		ib_title_left_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
						finish();}
		});
		TextView tv_title_content = (TextView) this
				.findViewById(R.id.tv_title_content);
		tv_title_content.setText("心迹晒场");
		Button btn_title_right = (Button) this.findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.INVISIBLE);

	}

	/******************************* 提示正在加载 *********************************************************/



	public void showingDialog(String message) {
		// The dialog is created once; message and cancelable are applied only on that first call.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}

		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

}

/*
 * Shows one consultation topic as a chat-style list and lets the user add text or voice messages
 * or end the topic. onCreate either reads the topic fields from the intent and builds the screen
 * at once, or, for a push launch, fetches the topic by ID and builds the screen only when message
 * 7 arrives. Each network call runs on a new background thread and reports back through the
 * handler by message code. The handler closes the shared progress dialog, then shows a toast or
 * merges parsed ConsultVo items into the list the adapter shows. Fields set at launch or by
 * message 7 (topicID, topName, consultTypeID, stateID) feed later send and end-topic calls.
 */
package com.fenvirex.ui.consult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.ui.adapter.NewConsultDetailLVAdapter;
import com.fenvirex.util.AudioRecordThread;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryConsultDetail2 extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private ListView lv_content;
	private List<ConsultVo> list;
	private NewConsultDetailLVAdapter adapter;
	private String userId;
	private LinearLayout linear_edit;
	private EditText et_content;
	/**
	 * False means text mode (edit box and send button shown), true means voice mode; only
	 * toggleButton flips it.
	 */
	private boolean isRecord = false;
	/**
	 * Replaced on every press of the record button; the move and release branches of onTouch
	 * assume a press has already created it.
	 */
	private AudioRecordThread recorder;
	private ImageButton ib_changeKey;
	private Button btn_record;
	private Button btn_send;
	private TextView tv_topicName;
	/**
	 * Created lazily by showProgressDialog and reused for every wait.
	 */
	private ProgressDialog pd;
	protected String topName;
	/**
	 * Starts from the intent; overwritten from the server reply after a successful send (case 2)
	 * and in case 7.
	 */
	private String topicID;
	protected String consultTypeID;
	private String consultTypeName;
	Button btn_right;
	/**
	 * "2" shows the end-consultation button, "3" hides the input area.
	 */
	private String stateID;

	/**
	 * 1 : 保存或获取数据异常 -1：网络超时 2：保存成功 3：获取数据失败 4：获取数据成功 5：操作失败 6：表示结束咨询成功 7：推送进入时获取数据成功
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread; closing the dialog first means every outcome, failures
		// included, clears the wait dialog.
		public void handleMessage(android.os.Message msg) {
			closeDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(HistoryConsultDetail2.this, "网络不给力，链接超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(HistoryConsultDetail2.this, "发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Input is cleared only on success, so failed text stays in the box for another
				// try.
				et_content.setText("");
				String reuslt = (String) msg.obj;
				Consult con2 = new Consult(HistoryConsultDetail2.this);
				// Only the first parsed item is appended; a null or empty parse leaves the list
				// unchanged.
				List<ConsultVo> newList = con2.getConsultList(reuslt);
				if (newList == null || newList.isEmpty()) {
					break;
				}
				topicID = newList.get(0).getTopicID();
				list.add(newList.get(0));
				adapter.notifyDataSetChanged();
				// Scrolls to the newest row: with 5 rows, getCount() - 1 is position 4.
				lv_content.setSelection(adapter.getCount() - 1);
				break;
			case 3:
				Toast.makeText(HistoryConsultDetail2.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				String result = (String) msg.obj;
				Consult con = new Consult(HistoryConsultDetail2.this);
				List<ConsultVo> newList2 = con.getConsultList(result);
				// Parsed items go after the greeting row, then handleTime recomputes which rows
				// show a time over the whole list.
				if (newList2 != null) {
					list.addAll(newList2);
					handleTime(list);
					adapter.notifyDataSetChanged();
					lv_content.setSelection(adapter.getCount() - 1);
				}
				break;
			case 5:
				Toast.makeText(HistoryConsultDetail2.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(HistoryConsultDetail2.this, "操作成功，本咨询已结束！",
						Toast.LENGTH_SHORT).show();
				/* 结束咨询成功后页面的隐藏 */
				linear_edit.setVisibility(View.GONE);
				btn_right.setVisibility(View.INVISIBLE);
				break;
			case 7:
				String result2 = (String) msg.obj;
				Consult con3 = new Consult(HistoryConsultDetail2.this);
				List<ConsultVo> newList3 = con3.getConsultList(result2);
				// Push launches reach here with no view built; an empty or failed reply leaves the
				// screen unbuilt.
				if (newList3 != null && newList3.size() > 0) {
					topName = newList3.get(0).getTopicName();
					consultTypeID = newList3.get(0).getConsultTypeID();
					consultTypeName = newList3.get(0).getConsultTypeName();
					topicID = newList3.get(0).getTopicID();
					stateID = newList3.get(0).getStateID();
					// initView must run before list.addAll, because it creates the list and the
					// adapter used below.
					initView();
					titleManager();
					list.addAll(newList3);
					handleTime(list);
					adapter.notifyDataSetChanged();
					lv_content.setSelection(adapter.getCount() - 1);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_historyconsult_detail_layout);
		Intent intent = getIntent();
		boolean isPush = intent.getBooleanExtra("isPush", false);
		if (isPush) {
			topicID = intent.getStringExtra("topicID");
			// Only the topic ID is known here; the other fields and the view wait for message 7.
			getConsultContentDetail(topicID);
		} else {
			topName = intent.getStringExtra("topName");
			consultTypeID = intent.getStringExtra("consultTypeID");
			consultTypeName = intent.getStringExtra("consultTypeName");
			topicID = intent.getStringExtra("topicID");
			stateID = intent.getStringExtra("stateID");
			initView();
			titleManager();
			// The view is built before the load starts, so list and adapter exist when message 4
			// arrives.
			GetConsultDetail(topicID);
		}
		// The dialog is shown after the load starts, only when a load can run; every message in
		// handleMessage closes it first.
		if (Network.isNetworkAvailable(HistoryConsultDetail2.this)) {
			showProgressDialog("正在加载，请等待...");
		}
	}

	/* 标题头处理 */
	private void titleManager() {
		// Swaps the text back button for the image back button, which just finishes the activity.
		Button btn_left = (Button) findViewById(R.id.btn_title_lift);
		btn_left.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryConsultDetail2.this.finish();
			}
		});

		/* 咨询内容 */
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		// The title shows the consultation type name; the topic name goes to tv_topicName in
		// initView.
		tv_title.setText(consultTypeName);

		btn_right = (Button) findViewById(R.id.btn_title_right);
		btn_right.setText("结束咨询");
		/* 标题头右边按钮是否显示 */
		if ("2".equals(stateID)) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The topicID field is read at click time, so an ID updated by a successful send
				// is used.
				updateConsultTopic(topicID);
			}
		});
	}

	private void viewStateChange() {
		// Same visibility rule as titleManager; btn_right must already be set by titleManager.
		if ("2".equals(stateID)) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {
		tv_topicName = (TextView) findViewById(R.id.textView_historyconsult_detail_topicName);
		tv_topicName.setText(topName);
		// Each call starts a fresh list seeded with one greeting row marked "True", which
		// handleTime treats as an expert row.
		list = new ArrayList<ConsultVo>();
		list.add(new ConsultVo("尊敬的用户你好！我们将为您提供最优质的服务！", "True", ""));
		lv_content = (ListView) findViewById(R.id.lv_newconsult_info);
		adapter = new NewConsultDetailLVAdapter(HistoryConsultDetail2.this,
				list);
		lv_content.setAdapter(adapter);
		linear_edit = (LinearLayout) findViewById(R.id.ll_consult_content_new);
		// Any state other than "3", null included, shows the input area.
		if ("3".equals(stateID)) {
			linear_edit.setVisibility(View.GONE);
		} else {
			linear_edit.setVisibility(View.VISIBLE);
		}
		ib_changeKey = (ImageButton) findViewById(R.id.imageButton_consult_content_key);
		ib_changeKey.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_consult_content_new);
		btn_record = (Button) findViewById(R.id.btn_consult_content_new);
		btn_record.setOnTouchListener(this);
		btn_send = (Button) findViewById(R.id.btn_consult_content_send);
		btn_send.setOnClickListener(this);
		// The user ID is read here and later prefixes voice file names.
		userId = new UserInfoSPUtil(HistoryConsultDetail2.this).getUserId();
	}

	/**
	 * 界面点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_consult_content_key:/* 切换键盘语音按钮 */
			toggleButton();
			break;
		case R.id.btn_consult_content_send:/* 发送文字咨询按钮 */
			// 文本为空的情况
			String content = et_content.getText().toString();
			// Only null or zero length is rejected; whitespace-only text is sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(HistoryConsultDetail2.this, "输入内容不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 显示提交的等待对话框
			showProgressDialog("正在提交，请等待...");
			// Text messages send an empty file name and a voice length of "0".
			commit(topicID, topName, consultTypeID, content, "", "0");
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_consult_content_new:/* 录音按钮 */
			/* 按下动作 */
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// For example, user ID "u1" and millisecond value 123 give "u1123.amr".
				String fileName = userId + DateUtil.getMillisecond() + ".amr";
				recorder = new AudioRecordThread(HistoryConsultDetail2.this,
						fileName);
				recorder.setOnRecodeEndListener(new AudioRecordThread.onRecodeEndListener() {
					/**
					 * 录音结束
					 * 
					 * @param endState
					 *            结束方式
					 * @param fileName
					 *            文件名
					 * @param recodeTime
					 *            录音时间
					 */
					@Override
					public void onRecodeEnd(AudioRecordThread.RecodeState endState,
							String fileName, int recodeTime) {
						// Only end states 1 and 2 upload the recording; the content is empty and
						// the length is the recorded time as a string.
						if (endState.getState() == 1
								|| endState.getState() == 2) {
							showProgressDialog("正在提交，请等待...");
							commit(topicID, topName, consultTypeID, "",
									fileName, recodeTime + "");
						}
					}
				});
				recorder.start();
			}
			// 滑动动作
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The bounds are the button's own coordinates, matching getX/getY, which are
				// relative to the touched view.
				int bottom = v.getHeight();
				int top = 0;
				int left = 0;
				int right = v.getWidth();
				float x = event.getX();
				float y = event.getY();
				// With width 200 and height 80, a touch at y = -10 sets cancel; sliding back
				// inside sets recording again.
				if (y > bottom || y < top || x < left || x > right) {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_CANCEL);
				} else {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_ING);
				}
			}
			// 松开动作
			else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// On release or cancel, a cancelled recording becomes delete and a running one
				// becomes ended; other states are left as they are.
				if (recorder.getRECODE_STATE() == AudioRecordThread.RECORD_CANCEL) {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_DELETE);
				} else if (recorder.getRECODE_STATE() == AudioRecordThread.RECORD_ING) {
					recorder.setRECODE_STATE(AudioRecordThread.RECODE_ED);
				}
			}
			break;
		}
		// Returning true consumes every touch so the button keeps receiving move and up events.
		return true;
	}

	/**
	 * 切换按钮模式
	 */
	private void toggleButton() {
		if (isRecord) {
			ib_changeKey.setImageDrawable(getResources().getDrawable(
					R.drawable.d_btn_voice_change_voice_src));
			ib_changeKey.setSelected(false);
			et_content.setVisibility(View.VISIBLE);
			btn_record.setVisibility(View.GONE);
			btn_send.setVisibility(View.VISIBLE);
			isRecord = false;
		} else {
			// The send button becomes INVISIBLE and keeps its layout space, while the record
			// button uses GONE in text mode.
			ib_changeKey.setImageDrawable(getResources().getDrawable(
					R.drawable.d_btn_voice_change_key_src));
			ib_changeKey.setSelected(true);
			et_content.setVisibility(View.GONE);
			btn_record.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.INVISIBLE);
			isRecord = true;
		}
	}

	/**
	 * 处理数据源中的time(分析当前的数据项是否需要显示时间！)
	 * 
	 * @param list
	 */
	void handleTime(List<ConsultVo> list) {
		// Holds the time of the last user row that showed its time; null forces the next user row
		// to show one.
		String userTime = null;
		for (ConsultVo consultVo : list) {
			// Expert rows always show their formatted time and reset userTime.
			if ("True".equals(consultVo.getIsExpert())) {
				consultVo.setDisplayTime(DateUtil.getTime(
						consultVo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				userTime = null;
			} else {
				// When compareTime returns true the row's time is hidden and userTime is not
				// advanced, so later rows in the run are compared with the run's first shown time.
				if (DateUtil.compareTime(userTime, consultVo.getCreateTime())) {
					consultVo.setDisplayTime(null);
				} else {
					userTime = consultVo.getCreateTime();
					consultVo.setDisplayTime(DateUtil.getTime(
							consultVo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				}
			}
		}
	}

	/**
	 * 更新咨询: 更新咨询主题表
	 * 
	 * @param topicID
	 */
	public void updateConsultTopic(final String topicID) {
		// The dialog opens before the network check and is closed again right away when offline.
		showProgressDialog("正在提交，请等待...");
		if (!Network.isNetworkAvailable(HistoryConsultDetail2.this)) {
			Toast.makeText(HistoryConsultDetail2.this, "当前没有网络，无法获得数据！",
					Toast.LENGTH_SHORT).show();
			closeDialog();
		} else {
			new Thread() {
				public void run() {
					Consult con = new Consult(HistoryConsultDetail2.this);
					// "2" is passed as the new topic state for the end request.
					String result = con.updateConsultTopic(topicID, "2");

					// A reply other than null, "0" or "1" sends no message, so the dialog stays
					// open.
					if (result == null) {
						/* 网络超时 */
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						/* 操作失败 */
						handler.sendEmptyMessage(5);
					} else if ("1".equals(result)) {
						/* 操作成功 */
						handler.sendEmptyMessage(6);
					}
				};
			}.start();
		}
	}

	/**
	 * 获取咨询详情
	 * 
	 * @param topicID
	 */
	private void GetConsultDetail(final String topicID) {
		// Offline only shows a toast; onCreate likewise skips the dialog when offline.
		if (!Network.isNetworkAvailable(HistoryConsultDetail2.this)) {
			Toast.makeText(HistoryConsultDetail2.this, "当前无网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {
					Consult con = new Consult(HistoryConsultDetail2.this);
					String result = con.GetConsultDetail(topicID);
					// Null or empty means timeout; any reply other than "0" goes unparsed to
					// message 4, which parses it on the main thread.
					if (TextUtils.isEmpty(result)) {
						/* 网络超时 */
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						/* 获取失败 */
						handler.sendEmptyMessage(3);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 4;/* 获取成功 */
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	private void getConsultContentDetail(final String topicID) {
		if (!Network.isNetworkAvailable(HistoryConsultDetail2.this)) {
			Toast.makeText(HistoryConsultDetail2.this, "当前无网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {
					Consult con = new Consult(HistoryConsultDetail2.this);
					// Same reply mapping as GetConsultDetail, but success goes to message 7, which
					// also builds the view.
					String result = con.GetConsultContentDetail(topicID);
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						/* 获取失败 */
						handler.sendEmptyMessage(3);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 7;// 获取成功
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * 提交录音或文字信息：向咨询内容表中添加一条记录
	 * 
	 * @param _TopicID
	 * @param _TopicName
	 * @param _ConsultTypeID
	 * @param _Content
	 * @param _FileName
	 * @param _VoiceLength
	 */
	private void commit(final String _TopicID, final String _TopicName,
			final String _ConsultTypeID, final String _Content,
			final String _FileName, final String _VoiceLength) {
		// Offline closes the dialog the caller opened.
		if (!Network.isNetworkAvailable(HistoryConsultDetail2.this)) {
			Toast.makeText(HistoryConsultDetail2.this, "当前无网络",
					Toast.LENGTH_SHORT).show();
			closeDialog();
		} else {
			new Thread() {
				public void run() {
					try {
						Consult con = new Consult(HistoryConsultDetail2.this);
						// Voice messages pass empty content, text messages an empty file name.
						String result = con.saveConsultContent(_TopicID,
								_TopicName, _ConsultTypeID, _Content,
								_FileName, _VoiceLength);

						if (TextUtils.isEmpty(result)) {
							// 网络超时
							handler.sendEmptyMessage(-1);
						} else if ("0".equals(result)) {
							// 提交指令出错，发送出错
							handler.sendEmptyMessage(1);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						// An IOException is reported to the user as a send failure (code 1).
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	/**
	 * 开启等待对话框
	 */
	public void showProgressDialog(String msg) {
		// One dialog is reused; calling again while it shows only changes its message.
		if (pd == null) {
			pd = new ProgressDialog(HistoryConsultDetail2.this);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * 关闭等待对话框
	 */
	public void closeDialog() {
		// Does nothing when no dialog exists or none is showing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}

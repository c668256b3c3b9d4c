/*
 * Shows a consultation message thread and lets the user reply with typed text or a held-down voice
 * recording, after a consent screen unless the user chose to skip it. Loading and sending run on
 * background threads that call Consult and post integer codes to one main-thread handler. The
 * handler closes the progress dialog, ends any pull-to-refresh animation, then changes the shared
 * list and rebuilds or notifies the adapter. Initial load and header refresh put earlier pages in
 * front of the list, footer refresh replaces it with the newest page, and a successful send
 * appends the server's reply. initDate must run before any handler code touches the list or the
 * message views.
 */
package com.fenvirex.ui.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.RegistActivity;
import com.fenvirex.ui.adapter.NewConsultDetailLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AudioRecordThread;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 留言详细信息的详细信息
 */
public class NewConsultDetailActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout ll_protocol;
	private ImageButton ib_changeKey;
	/**
	 * True while the hold-to-record button replaces the text field; only toggleButton flips it.
	 */
	private boolean isRecord = false;// 是否为录音模式
	private CheckBox cb_protocol_readed;
	private PullToRefreshView pullToRefreshView;
	private ProgressDialog pd;// 进度圈
	/**
	 * Created in initDate, so it stays null while the consent screen is shown; every handler code
	 * that changes it relies on initDate having run first.
	 */
	private List<ConsultVo> list;
	private ListView lv_content;
	private EditText et_content;
	private Button btn_record, btn_send;
	private NewConsultDetailLVAdapter adapter;
	private String userId;
	/**
	 * Replaced on every ACTION_DOWN; later MOVE, UP and CANCEL events act on the newest instance.
	 */
	private AudioRecordThread recorder;// 录音线程
	Consult consult;
	/**
	 * Cleared by handler code 2 after a successful send.
	 */
	private boolean isFirstMsg = true;// 发送留言是否是第一次发送
	ImageButton ibtn_phone;
	UserInfoSPUtil userSp;
	/**
	 * Static, so it keeps its value across instances of this activity, which is why onCreate
	 * resets it. It stops the welcome entry from being inserted twice: codes 3 and -2 set it, and
	 * code 12 clears it.
	 */
	private static boolean isNoMoreMessage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_newconsult_detail_layout);
		// Keeps the keyboard hidden when the screen opens, even though the message box exists.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		consult = new Consult(this);
		userSp = new UserInfoSPUtil(this);
		isNoMoreMessage = false;
		// titleManager must run before init, because init's consent branch hides ibtn_phone, which
		// titleManager looks up.
		titleManager(); // 初始化顶部栏布局
		init(); // 初始化协议或留言界面
	}

	/**
	 * 初始化顶部栏布局
	 */
	private void titleManager() {
		// With no "position" extra and no "isPush" flag, the left button calls open() on
		// MainActivity. In every other case it is a back button that finishes this activity.
		if (TextUtils.isEmpty(getIntent().getStringExtra("position"))
				&& !getIntent().getBooleanExtra("isPush", false)) {
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left_menu);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					// et_content is only assigned in initDate, which has not run while the consent
					// layout is visible, so the keyboard call is made only after that. The 300 ms
					// delay lets the keyboard start closing before MainActivity's open() runs.
					if (ll_protocol.getVisibility() != View.VISIBLE) {
						imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
						//弹出MainActivity
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	MainActivity.getInstance().open();
						    }
						}, 300L);
					}else{
						MainActivity.getInstance().open();
					}
				}
			});
		} else {
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("咨询问答");
		ibtn_phone = (ImageButton) findViewById(R.id.ib_title_phone);
		// The phone button appears only once the consent screen is set to be skipped; init and
		// initDate change its visibility again later.
		if (userSp.getIsHintProtocol()) {
			ibtn_phone.setVisibility(View.VISIBLE);
		} else {
			ibtn_phone.setVisibility(View.INVISIBLE);
		}
		ibtn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users without a bound phone get the binding prompt. Others get the dialer, which
				// ACTION_DIAL opens with the number filled in but does not call.
				if(!userSp.getIsBindPhone()){
					dialog();
				}else{
					Intent intent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:4005550100"));
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * 初始化协议或留言界面
	 */
	private void init() {
		ll_protocol = (LinearLayout) findViewById(R.id.linearlayout_protocol);
		// getIsHintProtocol being true means the consent screen is skipped and messages load at
		// once. Otherwise the consent view is inflated, and initDate waits until closeProtocol
		// runs.
		if (userSp.getIsHintProtocol()) {
			ll_protocol.setVisibility(View.GONE);
			initDate();
		} else {
			ibtn_phone.setVisibility(View.INVISIBLE);
			View view = getLayoutInflater().inflate(R.layout.consult_protocol,
					null);
			initProtocolView(view); // 初始化协议控件
			ll_protocol.addView(view);
		}
	}

	/**
	 * 初始化留言显示界面
	 */
	public void initDate() {
		ibtn_phone.setVisibility(View.VISIBLE);
		list = new ArrayList<ConsultVo>();
		// 开始获取数据加载
		String date = (Integer.parseInt(DateUtil.getDate("yyyy")) + 1)
				+ DateUtil.getDate("-MM-dd HH:mm:ss");
		// The request starts before the views below are looked up. Its result reaches the handler
		// through the main thread's queue, so it cannot be handled until initDate has returned and
		// lv_content is set.
		getConsultData(date);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_consult_detail);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		lv_content = (ListView) findViewById(R.id.lv_newconsult_info);
		ib_changeKey = (ImageButton) findViewById(R.id.imageButton_consult_content_key);
		ib_changeKey.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_consult_content_new);
		btn_record = (Button) findViewById(R.id.btn_consult_content_new);
		btn_record.setOnTouchListener(this);
		btn_send = (Button) findViewById(R.id.btn_consult_content_send);
		btn_send.setOnClickListener(this);
		UserInfoSPUtil userSP = new UserInfoSPUtil(this);
		userId = userSP.getUserId();
		// Ends any refresh indicator, because this method also runs from closeProtocol.
		if (pullToRefreshView != null) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
		if (pullToRefreshView != null) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 网络读取数据(默认为10条)
	 * 
	 * @param date
	 *            哪个日期内的
	 */
	private void getConsultData(final String date) {
		// Without a network, no thread starts and no progress dialog is shown.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			return;
		} else {
			showProgressDialog();
		}
		new Thread() {
			public void run() {
				String result = consult.GetConsultContentDetailNew(date, "10");
				// A null result becomes code -1, the timeout toast.
				if (result == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				// "0" means no records. Code 0 shows a toast, then code 3 inserts the welcome
				// entry and creates the adapter; the handler runs the two in order.
				if ("0".equals(result)) {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(3);
					return;
				}
				// The raw response goes to the main thread as code 10, where it is parsed.
				Message msg = Message.obtain();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 刷新 网络读取数据(默认为10条)
	 * 
	 * @param date
	 *            哪个日期内的
	 */
	private void getConsultDataForRefresh(final String date) {
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			return;
		} else {
			showProgressDialog();
		}
		new Thread() {
			public void run() {
				String result = consult.GetConsultContentDetailNew(date, "10");
				if (result == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				// Here "0" means there are no earlier records. Code -2 adds the welcome entry at
				// the top once.
				if ("0".equals(result)) {
					handler.sendEmptyMessage(-2);
					return;
				}
				Message msg = Message.obtain();
				// Code 11 puts the parsed page in front of the current list.
				msg.what = 11;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 刷新 网络读取数据(默认为10条)
	 * 
	 * @param date
	 *            哪个日期内的
	 */
	private void getConsultDataForRefresh2(final String date) {
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			return;
		} else {
			showProgressDialog();
		}
		new Thread() {
			public void run() {
				String result = consult.GetConsultContentDetailNew(date, "10");
				if (result == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				if ("0".equals(result)) {
					handler.sendEmptyMessage(-2);
					return;
				}
				Message msg = Message.obtain();
				// Code 12 replaces the whole list. The -3 success toast is queued right after it.
				msg.what = 12;
				msg.obj = result;
				handler.sendMessage(msg);
				handler.sendEmptyMessage(-3);
			}
		}.start();
	}

	/**
	 * 初始化协议控件
	 * 
	 * @param view
	 */
	protected void initProtocolView(View view) {
		//使用webview显示
		WebView  webView=(WebView) view.findViewById(R.id.webView_protocol);
		// JavaScript is turned on for the bundled consent page loaded from assets.
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.loadUrl("file:///android_asset/consultation.html");
		//同意咨询
		Button btn_enter_consult = (Button) view
				.findViewById(R.id.btn_enter_consult);
		// The accept button goes through onClick, which checks cb_protocol_readed; that is why the
		// checkbox is kept as a field.
		btn_enter_consult.setOnClickListener(this);
		cb_protocol_readed = (CheckBox) view
				.findViewById(R.id.cb_protocol_readed);
		//不再提示
		CheckBox cb_hint = (CheckBox) view.findViewById(R.id.cb_hint);
		// Each toggle of the "don't show again" box is stored at once by onCheckedChanged.
		cb_hint.setOnCheckedChangeListener(this);
	}

	/**
	 * 控件监听公用方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_consult_content_key:// 切换键盘和录音触发
			toggleButton();
			break;
		case R.id.btn_consult_content_send:// 留言咨询发送按钮
			// Empty text is rejected before the dialog opens. Otherwise the dialog stays up until
			// the handler gets commit's reply, or until commit closes it when offline.
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "输入内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				showProgressDialog();
			}
			if (isFirstMsg) {
				commit("0", "", "0", content, "", "0");
			} else {
				commit("0", "", "0", content, "", "0");
			}
			break;
		case R.id.btn_enter_consult://同意咨询条款
			// The user can only enter after ticking the read checkbox; otherwise a reminder dialog
			// appears.
			if (cb_protocol_readed.isChecked()) {
				closeProtocol();
			} else {
				// 未勾选同意时提示条款
				showDialog();
			}
			break;
		}
	}

	// 未勾选同意时提示条款
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请您先阅读咨询协议");
		builder.setNegativeButton("确定", null);
		builder.create().show();
	}

	/**
	 * 关闭协议
	 */
	public void closeProtocol() {
		// Clears and hides the consent layout, then builds the message screen in its place.
		ll_protocol.removeAllViews();
		ll_protocol.setVisibility(View.GONE);
		initDate();
	}

	/**
	 * 切换录音模式与键盘模式
	 */
	private void toggleButton() {
		// Switches between typing mode and hold-to-record mode. In record mode the send button is
		// INVISIBLE rather than GONE, so it keeps its layout space.
		if (isRecord) {
			ib_changeKey.setImageDrawable(getResources().getDrawable(
					R.drawable.d_btn_voice_change_voice_src));
			ib_changeKey.setSelected(false);
			et_content.setVisibility(View.VISIBLE);
			btn_record.setVisibility(View.GONE);
			btn_send.setVisibility(View.VISIBLE);
			isRecord = false;
		} else {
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
	 * 触发对应控件onTouch监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_consult_content_new:// 留言咨询录音按钮
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The file name is userId, then the current millisecond count, then ".amr". For
				// example, user 42 at millisecond 123 gives "42123.amr".
				String fileName = userId + DateUtil.getMillisecond() + ".amr";
				Log.e("NewConsultDetailAction--onTouch", fileName + "");
				// 运行录音
				recorder = new AudioRecordThread(this, fileName);
				recorder.setOnRecodeEndListener(new AudioRecordThread.onRecodeEndListener() {
					@Override
					public void onRecodeEnd(AudioRecordThread.RecodeState endState,
							String fileName, int recodeTime) {
						Log.e("NewConsultDetailAction--onRecodeEnd", endState
								.getState()
								+ fileName + recodeTime);
						// Only end states 1 and 2 upload the file with its duration. Any other end
						// state sends nothing.
						if (endState.getState() == 1
								|| endState.getState() == 2) {
							Log.e("onRecodeEnd--if", "1.......2");
							// 录音结束
							showProgressDialog();
							if (isFirstMsg) {
								commit("0", "", "0", "", fileName,""+recodeTime);
							} else {
								commit("0", "", "0", "", fileName,""+recodeTime);
							}
						}
					}
				});
				recorder.start();
				return true;
			}
			// getX and getY are relative to the button, so its bounds are 0 to width and 0 to
			// height.
			int bottom = v.getHeight();// 按钮的底部
			int top = 0;// 按钮的顶部
			int left = 0;// 按钮的左边
			int right = v.getWidth();// 按钮的右边
			float x = event.getX();// 相对按钮x轴坐标
			float y = event.getY();// 相对按钮y轴坐标
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Dragging outside the button marks the recording as cancelled, and moving back
				// inside resumes it.
				if (y > bottom || y < top || x < left || x > right) {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_CANCEL);
				} else {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_ING);
				}
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// On release, a cancelled recording is marked for deletion, and one still
				// recording is marked as ended normally. The recorder then acts on that state.
				if (recorder.getRECODE_STATE() == AudioRecordThread.RECORD_CANCEL) {
					recorder.setRECODE_STATE(AudioRecordThread.RECORD_DELETE);// 设置取消录音
					return true;
				} else if (recorder.getRECODE_STATE() == AudioRecordThread.RECORD_ING) {
					recorder.setRECODE_STATE(AudioRecordThread.RECODE_ED);// 设置正常结束录音
				}
				return true;
			}

			break;
		default:
			break;
		}
		// Every touch is consumed, so the button's own click handling never runs.
		return true;
	}

	/**
	 * 显示留言日期规则
	 * 
	 * @param list
	 *            消息列表
	 */
	void handleTime(List<ConsultVo> list) {
		// userTime holds the last user message whose time was shown. An expert message always
		// shows its time and clears the anchor, so the next user message shows its time too.
		// Example: expert, then user A, then user B where compareTime(A, B) is true. A shows its
		// time, and B's time is hidden.
		String userTime = null;
		for (ConsultVo consultVo : list) {
			// 为专家则要显示时间并重置时间节点
			if ("True".equals(consultVo.getIsExpert())) {
				consultVo.setDisplayTime(DateUtil.getTime(
						consultVo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				userTime = null;
				continue;
			}
			// 与上次显示的用户时间比较,满足条件则不显示时间
			if (DateUtil.compareTime(userTime, consultVo.getCreateTime())) {
				consultVo.setDisplayTime(null);
				continue;
			} else {
				// 用户需要显示时间并更新时间节点
				userTime = consultVo.getCreateTime();
				consultVo.setDisplayTime(DateUtil.getTime(
						consultVo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			}
		}
	}

	/**
	 * 提交留言咨询信息
	 * 
	 * @param _TopicID为0
	 * @param _TopicName为空
	 * @param _ConsultTypeID为0
	 * @param _Content内容文本
	 * @param _FileName文件名称
	 * @param _VoiceLength语音时长
	 */
	private void commit(final String _TopicID, final String _TopicName,
			final String _ConsultTypeID, final String _Content, final String _FileName,final String _VoiceLength) {
		if (!Network.isNetworkAvailable(this)) {

			// Closes the dialog the caller opened, since no handler message will arrive.
			closeDialog();
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();

			return;
		}
		new Thread() {
			public void run() {
				try {
					Consult consult = new Consult(NewConsultDetailActivity.this);
					String result = consult.saveConsultContent(_TopicID,
							_TopicName, _ConsultTypeID, _Content,
							_FileName, _VoiceLength);
					// A null or empty result becomes code -1, "0" becomes code 1 (send failed),
					// and any other result becomes code 2 with the response.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
					}

				} catch (IOException e) {
					e.printStackTrace();
					// An IOException is reported as a failed send.
					handler.sendEmptyMessage(1);
				}

			};
		}.start();

	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every code, even a plain toast, closes the dialog and ends both refresh animations.
			closeDialog();
			if (pullToRefreshView != null) {
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (pullToRefreshView != null) {
				pullToRefreshView.onFooterRefreshComplete();
			}
			switch (msg.what) {
			case -1:
				// 网络不给力
				Toast.makeText(NewConsultDetailActivity.this, "网络不给力，链接超时",
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				// 刷新新数据
				Toast.makeText(NewConsultDetailActivity.this, "记录刷新成功",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:	
				// 没有更多记录
				Toast.makeText(NewConsultDetailActivity.this, "没有更多记录！",
						Toast.LENGTH_SHORT).show();
				// Adds the welcome entry at the front only once, until code 12 resets the flag.
				if(!isNoMoreMessage){
					list.add(0, new ConsultVo("欢迎使用留言咨询，感谢您的信任。工作日发起的留言咨询我们将会在4小时内给您答复。非工作日发起的留言咨询我们将会在休息日结束后第一个工作日的4小时内给您答复。如果您希望得到尽快回复，可以拨打400-555-0100进行电话咨询。", "True", ""));
					adapter.notifyDataSetChanged();
					isNoMoreMessage = true;
				}
				break;
			case 0:
				// 没有记录
				Toast.makeText(NewConsultDetailActivity.this, "没有记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 发送失败
				Toast.makeText(NewConsultDetailActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 发送成功
				isFirstMsg = false;
				et_content.setText("");
				String reuslt = (String) msg.obj;
				// Only the first parsed item from the reply is appended. The adapter is created
				// here if the list has never been shown, for example after a failed first load.
				List<ConsultVo> newList = Consult.getConsultList(reuslt);
				if (newList == null || newList.isEmpty()) {
					break;
				}
				list.add(newList.get(0));
				handleTime(list);
				if (adapter == null) {
					adapter = new NewConsultDetailLVAdapter(NewConsultDetailActivity.this, list);
					lv_content.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the message just added.
				lv_content.setSelection(adapter.getCount() - 1);
				break;
			case 3:
				// Follows code 0 on an empty first load, so the list holds just the welcome entry.
				list.add(0, new ConsultVo("欢迎使用留言咨询，感谢您的信任。工作日发起的留言咨询我们将会在4小时内给您答复。非工作日发起的留言咨询我们将会在休息日结束后第一个工作日的4小时内给您答复。如果您希望得到尽快回复，可以拨打400-555-0100进行电话咨询。", "True", ""));
				adapter = new NewConsultDetailLVAdapter(NewConsultDetailActivity.this, list);
				lv_content.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				isNoMoreMessage = true;
				break;
			case 10:
				// 首次请求成功数据
				String result = (String) msg.obj;
				List<ConsultVo> list_temp = Consult.getConsultList(result);
				// The first page goes in front of the list, then the view scrolls to the end.
				list.addAll(0, list_temp);
				handleTime(list);
				adapter = new NewConsultDetailLVAdapter(NewConsultDetailActivity.this, list);
				lv_content.setAdapter(adapter);
				lv_content.setSelection(lv_content.getCount());
				break;
			case 11:
				// 刷新数据
				String result2 = (String) msg.obj;
				List<ConsultVo> list_temp2 = Consult.getConsultList(result2);
				// Puts the earlier page in front of the current list, so index 0 stays the oldest
				// message.
				list.addAll(0, list_temp2);
				handleTime(list);
				adapter = new NewConsultDetailLVAdapter(NewConsultDetailActivity.this, list);
				lv_content.setAdapter(adapter);
				break;
			case 12:
				// 刷新数据
				String result3 = (String) msg.obj;
				List<ConsultVo> list_temp3 = Consult.getConsultList(result3);
				// The list is cleared before reloading the newest page. The flag is reset so that
				// a later header refresh can add the welcome entry again.
				list.clear();
				list.addAll(0, list_temp3);
				handleTime(list);
				adapter = new NewConsultDetailLVAdapter(NewConsultDetailActivity.this, list);
				lv_content.setAdapter(adapter);
				lv_content.setSelection(lv_content.getCount());
				isNoMoreMessage = false;
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 显示进度
	 */
	public void showProgressDialog() {
		// Created once and reused, with the same message for loading and for sending.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在提交，请等待...");
		}
		pd.show();
	}

	/**
	 * 关闭进度
	 */
	public void closeDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 协议提示控件监听,忽略协议显示
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the choice at once, so the next launch skips the consent screen.
		UserInfoSPUtil userSp = new UserInfoSPUtil(this);
		userSp.setIsHintProtocol(isChecked);
	}

	/**
	 * 请求从网上刷新新数据
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// An empty list repeats the first load. Otherwise the oldest message's createTime, at
		// index 0, is the cursor for the earlier page.
		if (list.isEmpty()) {
			String firstDate = (Integer.parseInt(DateUtil.getDate("yyyy")) + 1)
					+ DateUtil.getDate("-MM-dd HH:mm:ss");
			getConsultData(firstDate);
			return;
		}
		String date = list.get(0).getCreateTime(); 
		getConsultDataForRefresh(date);
	}

	/**
	 * 重新加载最新数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		String date = (Integer.parseInt(DateUtil.getDate("yyyy")) + 1)
				+ DateUtil.getDate("-MM-dd HH:mm:ss");
		// Reloads the newest page with the same one-year-ahead cursor as the first load.
		getConsultDataForRefresh2(date);
	}
	
	/**
	 * 提示绑定手机的AlertDialog
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("绑定手机，享受该项服务");
		builder.setTitle("提示");
		builder.setPositiveButton("马上绑定", new DialogOnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens RegistActivity with flag "1" and request code 2.
				Intent intent =new Intent(NewConsultDetailActivity.this,RegistActivity.class);
				intent.putExtra("flag", "1");
				startActivityForResult(intent, 2);
			}
		});
		builder.setNegativeButton("取消", new DialogOnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * A no-op base class; each dialog button uses an anonymous subclass that overrides onClick.
	 */
	private class DialogOnClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		
	}

}

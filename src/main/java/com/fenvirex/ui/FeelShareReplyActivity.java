/*
 * Shows one shared feeling post, passed in the launching Intent under "feel", as the header of a
 * reply list. It loads the post's replies on a worker thread and lets the user send a reply.
 * Worker threads hand their results to the single Handler, which dismisses the progress dialog,
 * rebuilds or refreshes the list, and also reacts to layout resizes caused by the soft keyboard. A
 * quick-reply panel under the input box shows either a grid of faces, which append a bracketed
 * face name, or canned reply sentences filtered by the post's stress type and grade. The static
 * flag AppConstants.FEELREPLY_IS_KEYBOARD is shared by the click handlers, the resize handler and
 * the back key to decide whether the panel follows the keyboard.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.EventMarkDBUtile;
import com.fenvirex.db.FeelWordDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.adapter.FeelReplyLVAdapter;
import com.fenvirex.ui.adapter.FeelWordsGVAdapter;
import com.fenvirex.ui.view.MyFeelShareLinearLayout;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.SetViewHeight;
import com.fenvirex.util.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 迅速倾诉评论
 */
public class FeelShareReplyActivity extends Activity {

	private static final String tag = "FeelShareReplyActivity";

	/**
	 * Replies currently shown. Handler cases 0 and 2 clear and refill this same object, and case 0
	 * passes it to FeelReplyLVAdapter, so notifyDataSetChanged sees the new contents without a new
	 * adapter.
	 */
	private List<FeelShareVo> list = new ArrayList<FeelShareVo>();// 所有的回复

	private LayoutInflater mInflater;

	private TextView tv_title;

	private Button btn_commit;// 回复按钮

	private FeelReplyLVAdapter mReplyListAdapter;

	/**
	 * Working copy of the input text. The face, canned-reply and delete handlers rebuild it from
	 * et_content and then write it back.
	 */
	private String sendContent = "";

	/**
	 * Paging step: after each later page loads, mLastItemViewIndex grows by this amount.
	 */
	public static final int UNIT_SIZE = 10;

	private String shareId;
	/**
	 * Timestamp one day ahead, set in initParameter. It is the time argument for the first-page
	 * fetch and for the reload after a successful reply.
	 */
	String time;
	private String title;
	/**
	 * Read from the "display" extra, defaulting to true, and handed to the reply list adapter.
	 */
	private boolean isShareToMe = true;
	private boolean isEnd = true;

	private View mFootView; // 脚布局
	/**
	 * Paging threshold for the scroll listener. Starting at 9, a later page is requested only when
	 * list holds at least 10 items (9 <= size - 1). After each page the threshold becomes 19, so
	 * the next request needs 20 items.
	 */
	private int mLastItemViewIndex = 9;// 最后可见条目的索引
	private UserInfoSPUtil usp;
	private FeelSave fs;
	// 迅速倾诉
	private ImageView iv_faster_reply;// 迅速倾诉按钮
	private LinearLayout linear_replyBar;// 回复区域

	private RelativeLayout rl_faster_reply;// 迅速倾诉区域父布局
	private LinearLayout ll_faster_reply;// 迅速倾诉区域父布局
	private EditText et_content;// 回复主要区域
	private RelativeLayout rl_reply_container;// 迅速倾诉区域父布局
	private LinearLayout ll_reply_fell_face;// 感受脸按钮功能
	private LinearLayout ll_reply_short_msg;
	private LinearLayout ll_reply_delete;
	private View faster_feel_face_view;
	private View faster_short_msg_view;
	private ListView fastShortMsg_ListView;
	private GridView feelFaceGridView;
	private MyFeelShareLinearLayout ll_feelshare_reply_layout;
	private InputMethodManager imm;
	private List<XmlVo> faceList;
	/**
	 * Handler code for keyboard resizes. It is distinct from the fetch and send codes -1, 0, 1 and
	 * 2, and arg1 carries BIGGER or SMALLER.
	 */
	private static final int MSG_RESIZE = 5;
	private static final int BIGGER = 6;
	private static final int SMALLER = 7;
	private ImageButton btn_back, btn_menu;
	private FeelShareVo fsVo;
	private List<FeelShareVo> replyWords;
	private List<FeelShareVo> handledList;
	private FeelFaceAdapter feelFaceAdapter;
	private ShortMsgAdapter shortMsgAdapter;

	Calendar calendar;
	private ProgressDialog pd;// 进度条
	private static final String IMAGE_DIR = AppConstants.targetDir + "Images"
			+ File.separator + "Face" + File.separator;
	/**
	 * Bitmaps to recycle in onDestroy.
	 */
	private List<Bitmap> mListBitmap;
	private EventMarkDBUtile eventDb;// 找到关注事件的数据库操作类
	private FeelWordDBUtil feelWordDb;// 关注事件对应的感大师的数据库操作类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initParameter looks up views. initParameter must run
		// before initFastReplyChildView because the canned-reply filter reads fsVo.
		setContentView(R.layout.feelshare_reply_layout);
		initParameter();
		// 迅速倾诉数据获取
		initFastReplydata();
		// 初始化迅速倾诉
		initFastReplyChildView();
		// 事件
		initEvent();
	}

	/**
	 * 迅速倾诉数据获取
	 */
	private void initFastReplydata() {
		try {
			// If parsing throws, faceList stays null and FeelFaceAdapter reports zero faces, so
			// the face grid is simply empty.
			faceList = XmlParser
					.parseFaceXml(AppConstants.FEELREPLY_FACE_PATH);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化迅速倾诉
	 */
	private void initFastReplyChildView() {
		mInflater = LayoutInflater.from(this);
		// 迅速倾诉-感受脸
		faster_feel_face_view = mInflater.inflate(
				R.layout.feelshare_reply_faster_feel_face, null);
		// Views inflated with a null parent get no layout params from their XML root, so full
		// width is set here before the view is added to the container.
		faster_feel_face_view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		feelFaceGridView = (GridView) faster_feel_face_view
				.findViewById(R.id.gv_feelshare_reply_feel_face);
		feelFaceAdapter = new FeelFaceAdapter();
		feelFaceGridView.setAdapter(feelFaceAdapter);
		feelFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The face is appended at the end of the text, not at the cursor. For example,
				// "hi" plus face "smile" gives "hi[smile]", and the delete button later removes
				// "[smile]" as one unit.
				sendContent = et_content.getText().toString() + "["
						+ faceList.get(position).getName() + "]";
				LogUtil.i(tag, "faceList.get(position).getName();--"
						+ faceList.get(position).getName());
				et_content.setText(sendContent);
				et_content.setSelection(sendContent.length());
			}

		});

		// 迅速倾诉-短信
		faster_short_msg_view = mInflater.inflate(
				R.layout.feelshare_reply_faster_short_msg, null);
		faster_short_msg_view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fastShortMsg_ListView = (ListView) faster_short_msg_view
				.findViewById(R.id.lv_feelshare_reply_fast_short_msg);
		// Only canned replies matching the post's stress type and grade are kept. If the source
		// list is null, replyWords becomes null and ShortMsgAdapter shows no rows.
		replyWords = handReplyWords(FeelShareActivity.getReplyWordsList(),
				fsVo.getStressType(), fsVo.getFeelGrade());
		shortMsgAdapter = new ShortMsgAdapter(replyWords);
		fastShortMsg_ListView.setAdapter(shortMsgAdapter);

		SetViewHeight.setListViewHeightBasedOnChildren(fastShortMsg_ListView);
		fastShortMsg_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends the chosen canned sentence to the end of the current text and moves the
				// cursor after it.
				sendContent = et_content.getText().toString()
						+ replyWords.get(position).getContent();
				et_content.setText(sendContent);
				et_content.setSelection(sendContent.length());
			}
		});

	}

	/**
	 * Removes every tag whose name does not begin with "br" or "img", then trims. For example,
	 * "<p>Hi<br/></p> " becomes "Hi<br/>": "</p>" is removed because "/" follows "<", while
	 * "<br/>" passes the lookahead.
	 */
	public static String FilterHtml(String str) {
		String regexHtml = "<(?!br|img)[^>]+>";
		Pattern p_html = Pattern.compile(regexHtml);
		str = p_html.matcher(str).replaceAll("");
		return str.trim();
	}

	/**
	 * Clears and refills the replyWords field and returns that same object, so the field, the
	 * return value and ShortMsgAdapter's list are one list. A null source returns null.
	 */
	private List<FeelShareVo> handReplyWords(List<FeelShareVo> list,
			String stressID, String moodType) {
		if (this.replyWords == null) {
			this.replyWords = new ArrayList<FeelShareVo>();
		} else {
			this.replyWords.clear();
		}
		if (list != null) {
			// Only the sign of the grade matters: a positive grade maps to mood "1", zero to "2"
			// and a negative grade to "3". For example, "-2" selects mood "3". A non-integer grade
			// makes parseInt throw NumberFormatException.
			int type = Integer.parseInt(moodType);
			if (type > 0) {
				type = 1;
			} else if (type < 0) {
				type = 3;
			} else {
				type = 2;
			}

			// An item is kept only when both its stress ID and its mood code match.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getStressID().equals(stressID)
						&& list.get(i).getMoodType()
								.equals(String.valueOf(type))) {
					this.replyWords.add(list.get(i));
				}

			}
			return this.replyWords;
		}
		return null;
	}

	private void initParameter() {
		btn_commit = (Button) findViewById(R.id.button_feelshare_reply_commit);
		mListBitmap = new ArrayList<Bitmap>();
		// 迅速倾诉
		ll_feelshare_reply_layout = (MyFeelShareLinearLayout) findViewById(R.id.ll_feelshare_reply_layout);
		ll_faster_reply = (LinearLayout) findViewById(R.id.ll_feelshare_reply_fell_face);
		iv_faster_reply = (ImageView) findViewById(R.id.iv_feelshare_reply_fell_face);// 迅速倾诉按钮
		ll_reply_fell_face = (LinearLayout) findViewById(R.id.ll_feelshare_reply_fell_face_2);// 倾诉感受脸按钮
		ll_reply_short_msg = (LinearLayout) findViewById(R.id.ll_feelshare_reply_short_msg);
		ll_reply_delete = (LinearLayout) findViewById(R.id.ll_feelshare_reply_delete);
		rl_faster_reply = (RelativeLayout) findViewById(R.id.rl_feelshare_reply_faster_face);// 迅速倾诉区域
		rl_reply_container = (RelativeLayout) findViewById(R.id.rl_feelshare_reply_container);// 迅速倾诉区域
		et_content = (EditText) findViewById(R.id.editText_feelshare_reply_content);// 回复主要区域
		et_content.requestFocus();
		// 回复区
		lv = (ListView) findViewById(R.id.listView_feelshare_reply_list);

		btn_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		btn_menu = (ImageButton) findViewById(R.id.imageButton_moodcontrol_menu);
		// INVISIBLE rather than GONE keeps the menu button's space, so the title bar layout does
		// not shift.
		btn_menu.setVisibility(View.INVISIBLE);
		linear_replyBar = (LinearLayout) findViewById(R.id.linearLayout_feelshare_reply_replyBar);
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);

		calendar = Calendar.getInstance();
		// 将Calendar加于1，即当前时间的第二天
		calendar.add(Calendar.DATE, 1);
		time = DateUtil.parseToString(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");// 第二天的时间字符串
		fs = new FeelSave(FeelShareReplyActivity.this);
		Intent intent = getIntent();
		// The "feel" extra must be present: shareId, the header, and the canned-reply filter all
		// read fsVo.
		fsVo = intent.getParcelableExtra("feel");
		shareId = fsVo.getFeelRecordID();
		title = intent.getStringExtra("feelTile");// 标题
		isShareToMe = intent.getBooleanExtra("display", true);

		eventDb = new EventMarkDBUtile(this);// 找到关注事件的数据库操作类
		feelWordDb = new FeelWordDBUtil(this);// 关注事件对应的感大师的数据库操作类

	}

	/**
	 * 事件
	 */
	private void initEvent() {
		tv_title.setText(title);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});

		/**
		 * 在Activity中添加一个resize事件监听器 监听事件的参数分别为当前的w、h 旧的w、h
		 */
		ll_feelshare_reply_layout
				.setOnResizeListener(new MyFeelShareLinearLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// A shrinking height is reported as SMALLER; an equal or larger height
						// counts as BIGGER. For example, h=800 with oldh=1200 gives SMALLER.
						int change = BIGGER;
						if (h < oldh) {
							change = SMALLER;
						}
						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
						handler.sendMessage(msg);
					}

				});
		et_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input resets the icon and sets the flag, so later resizes show and
				// hide the panel together with the keyboard.
				iv_faster_reply.setImageResource(R.drawable.feelshare_reply_face);
				AppConstants.FEELREPLY_IS_KEYBOARD = true;
			}
		});

		ll_faster_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the flag is false (the back key sets it so), the panel opens directly,
				// showing canned replies by default. Otherwise the keyboard is toggled and the
				// resize handler shows or hides the panel. Either way the flag ends up true.
				if (!AppConstants.FEELREPLY_IS_KEYBOARD) {
					rl_faster_reply.setVisibility(View.VISIBLE);
					// A view that already has a parent cannot be added again. This check also
					// keeps the face grid if that was the last panel chosen.
					if (rl_reply_container.getChildCount() == 0) {
						rl_reply_container.addView(faster_short_msg_view);
					}
					iv_faster_reply
							.setImageResource(R.drawable.feelshare_reply_keyboard);
				} else {
					changekeyBoardInput();
				}
				AppConstants.FEELREPLY_IS_KEYBOARD = true;
				et_content.requestFocus();
			}
		});

		ll_reply_fell_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The container holds one panel at a time; clearing it first also detaches
				// whichever panel was there before it is added again.
				rl_reply_container.removeAllViews();
				rl_reply_container.addView(faster_feel_face_view);
			}
		});
		ll_reply_short_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_reply_container.removeAllViews();
				rl_reply_container.addView(faster_short_msg_view);
				if (shortMsgAdapter != null) {
					shortMsgAdapter.notifyDataSetChanged();
				}
			}
		});

		ll_reply_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text does nothing. Text ending in "]" with an earlier "[" loses everything
				// from the last "[" on, so "ok[smile]" becomes "ok". Otherwise one character is
				// dropped, so "ok]" without a "[" becomes "ok".
				sendContent = et_content.getText().toString();
				if (!"".equals(sendContent)) {
					String str = sendContent.substring(
							sendContent.length() - 1, sendContent.length());
					if ("]".equals(str) && sendContent.lastIndexOf("[") >= 0) {
						sendContent = sendContent.substring(0,
								sendContent.lastIndexOf("["));
						et_content.setText(sendContent);
						et_content.setSelection(sendContent.length());

					} else {
						LogUtil.i(tag, "sendContent2--" + sendContent);
						sendContent = sendContent.substring(0,
								sendContent.length() - 1);
						et_content.setText(sendContent);
						et_content.setSelection(sendContent.length());
					}
				}

			}
		});
		// Header and footer are added here, before handler case 0 first calls setAdapter. On older
		// Android versions, adding a header after setAdapter throws.
		initListViewInfo();
		// pd is created here. The handler dismisses it on every message except MSG_RESIZE, so it must exist before
		// any message is handled.
		showProgressDialog(0);
		getReplyList(true, time);

	}

	protected void commit() {
		// 隐藏输入键盘
		hiddenInput();
		// The panel is closed and the icon reset before sending, so the screen returns to the
		// plain input state while the dialog shows.
		if (rl_faster_reply.getVisibility() != View.GONE) {
			rl_faster_reply.setVisibility(View.GONE);
			iv_faster_reply
					.setImageResource(R.drawable.feelshare_reply_face);
		}
		// 发送回复
		saveReply();

	}

	// 设置评论第一个
	private void initListViewInfo() {

		// 获取人物头像
		View v = getLayoutInflater().inflate(R.layout.feelshare_reply_feel,
				null);
		// 记录人视图
		ImageView iv_user = (ImageView) v
				.findViewById(R.id.imageView_feelshare_reply_feelImage);
		// 感大师视图
		GridView gv_feelword = (GridView) v
				.findViewById(R.id.gridView_feelshare_reply_feelword);

		// 感受视图
		TextView tv_userName = (TextView) v
				.findViewById(R.id.textView_feelshare_reply_userName);
		TextView tv_time = (TextView) v
				.findViewById(R.id.textView_feelshare_reply_time);
		TextView tv_eventMark = (TextView) v
				.findViewById(R.id.textView_feelshare_reply_eventMark);
		TextView tv_count = (TextView) v
				.findViewById(R.id.textView_feelshare_reply_count);

		int grade = Integer.parseInt(fsVo.getFeelGrade());

		String userImage = fsVo.getUserImage();
		String imageName = userImage == null ? "" : userImage.substring(userImage.lastIndexOf("/") + 1);

		setUserImage(iv_user, fsVo.getUserImage());

		// The grid shows feel words looked up in the local database from the post's feel-word ID
		// mark.
		gv_feelword.setAdapter(new FeelWordsGVAdapter(this, feelWordDb
				.findFeelWords(fsVo.getFeelWordIDMark())));
		SetViewHeight.setGridViewHeightBasedOnChildren(gv_feelword);
		String tempEvent = getEventMarkStr(fsVo.getEventIDMark());
		String tempRemark = fsVo.getFeelComment() == null ? "" : fsVo
				.getFeelComment();
		// Event text comes first, then the post's own comment. Both getEventMarkStr and the
		// ternary turn null into "", so "null" never appears in the text.
		String eventMark = tempEvent + tempRemark;
		tv_userName.setText(fsVo.getTrueName());
		tv_time.setText(fsVo.getCreateTime());
		if (eventMark == null) {
			eventMark = "";
		}
		tv_eventMark.setText(eventMark);
		tv_count.setText(fsVo.getReplyCount());
		// The post occupies the list's first position, above all reply rows.
		lv.addHeaderView(v);
		// 加载底部布局文件
		mFootView = getLayoutInflater()
				.inflate(R.layout.consult_record_foot, null);
		// 默认不可见
		mFootView.setVisibility(View.GONE);
		lv.addFooterView(mFootView);

	}

	/**
	 * Only the file name after the last "/" is used, so "a/b/c.png" is read from targetDir +
	 * "c.png". The file must already be on disk, and a null or empty value shows the default head
	 * image.
	 */
	private void setUserImage(ImageView iv, String userImage) {
		String filePath = "";
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(userImage)) {
			filePath = AppConstants.targetDir
					+ userImage.substring(userImage.lastIndexOf("/") + 1);
			bmp = HandleBitmap.getBitmap(filePath);
			iv.setImageBitmap(bmp);
		} else {
			iv.setImageResource(R.drawable.feel_user_default_head);

		}
	}

	/**
	 * Creates the database helper on first use and maps a null result to "" so callers can
	 * concatenate the result directly.
	 */
	public String getEventMarkStr(String eventIdMark) {// 找到关注事件
		if (eventDb == null) {
			eventDb = new EventMarkDBUtile(this);
		}

		String content = eventDb.findEventStrs(eventIdMark);
		if (content == null) {
			return "";
		} else {
			return content;
		}
	}

	/**
	 * Same lazy helper and null-to-"" rule as getEventMarkStr, but for remark IDs.
	 */
	public String getRemarkStr(String remarks) {// 找到关注事件
		if (eventDb == null) {
			eventDb = new EventMarkDBUtile(this);
		}
		String content = eventDb.findRemarkStrs(remarks);
		if (content == null) {
			return "";
		} else {
			return content;
		}
	}

	private ListView lv;

	/**
	 * Runs on a worker thread. The fetched page is passed to the handler, which replaces list: -1 means
	 * null (failure), 0 means the first page, 2 means a later page. Both branches replace the
	 * whole list rather than append to it.
	 */
	public void getReplyList(final boolean firstGet, final String time) {
		new Thread() {
			public void run() {
				// The network call runs off the main thread. Its result crosses back only through
				// the handler, so list is touched only on the UI thread.
				List<FeelShareVo> newList = fs.getReplyListNew(time, "0",
						shareId, "1");
				if (newList == null) {
					handler.sendEmptyMessage(-1);

				} else {
					if (firstGet) {
						handler.sendMessage(handler.obtainMessage(0, newList));
					} else {
						handler.sendMessage(handler.obtainMessage(2, newList));

					}
				}

			}
		}.start();
	}

	/**
	 * Empty input only shows a toast; no dialog opens and no thread starts.
	 */
	public void saveReply() {
		final String replyContent = et_content.getText().toString();
		if (TextUtils.isEmpty(replyContent)) {
			Toast.makeText(FeelShareReplyActivity.this, "请输入回复内容!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(1);
		new Thread() {
			@Override
			public void run() {
				List<FeelShareVo> result = null;
				String parentID = "";
				String targetUserId = "";
				// If the reply adapter holds no chosen target, the reply goes to the post's author
				// with parent "0". Otherwise it answers the reply chosen in that adapter.
				if (TextUtils.isEmpty(FeelReplyLVAdapter
						.getTargetUserID())) {
					targetUserId = fsVo.getUserID();
					parentID = "0";
				} else {
					targetUserId = FeelReplyLVAdapter
							.getTargetUserID();
					parentID = FeelReplyLVAdapter
							.getTargetReplyID();
				}

				result = fs.saveReplyNew(parentID, targetUserId,
						shareId, replyContent);
				// The static target is cleared after every attempt, successful or not, so the next
				// reply defaults to the post again.
				FeelReplyLVAdapter.resetTargetUserID();
				Message msg = handler.obtainMessage();
				// Code 1 carries the save result: null means a network failure, an empty list
				// means the server refused, and a non-empty list means success.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread even for messages sent from worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message except MSG_RESIZE, and dismisses any dialog that is
			// showing.
			if (msg.what != MSG_RESIZE) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				list.clear();
				list.addAll((List<FeelShareVo>) msg.obj);
				// A new adapter is built for each first-page load. Clearing the input here also
				// empties the box after a successful reply, because case 1 reloads through this
				// case.
				mReplyListAdapter = new FeelReplyLVAdapter(FeelShareReplyActivity.this, list,
						true,isShareToMe,et_content,rl_faster_reply,iv_faster_reply);
				lv.setAdapter(mReplyListAdapter);
				et_content.setText(""); // 清空回复框内容
				break;

			case -1:
				Toast.makeText(FeelShareReplyActivity.this, "数据获取失败，连接超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:

				if (msg.obj == null) {
					Toast.makeText(FeelShareReplyActivity.this,
							"回复失败，网路连接超时！", Toast.LENGTH_LONG).show();
				} else {
					List<FeelShareVo> result = (List<FeelShareVo>) msg.obj;
					if (result.size() == 0) {
						Toast.makeText(FeelShareReplyActivity.this, "回复失败",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(FeelShareReplyActivity.this, "回复成功",
								Toast.LENGTH_LONG).show();

						// The reload opens no new dialog; case 0 still calls dismiss on the
						// existing one.
						getReplyList(true, time);
					}
				}
				break;
			case 2:
				list.clear();
				list.addAll((List<FeelShareVo>) msg.obj);
				et_content.setText(""); // 清空回复框内容
				// Case 2 relies on the adapter built by an earlier case 0, which shares the same
				// list object.
				mReplyListAdapter.notifyDataSetChanged();
				mFootView.setVisibility(View.GONE);
				mLastItemViewIndex = mLastItemViewIndex + UNIT_SIZE;
				break;
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					// Resizes only move the panel while the flag is true; after the back key sets
					// it false, keyboard changes leave the panel alone.
					if (AppConstants.FEELREPLY_IS_KEYBOARD) {
						rl_faster_reply.setVisibility(View.VISIBLE);
						if (rl_reply_container.getChildCount() == 0) {
							rl_reply_container.addView(faster_short_msg_view);
						}
						iv_faster_reply
								.setImageResource(R.drawable.feelshare_reply_keyboard);
						Log.i(tag, "InputHandler-- arg1 == BIGGER");
					}
				} else {
					if (AppConstants.FEELREPLY_IS_KEYBOARD) {
						rl_faster_reply.setVisibility(View.GONE);
						iv_faster_reply
								.setImageResource(R.drawable.feelshare_reply_face);
						Log.i(tag, "InputHandler--arg1 != BIGGER");
					}

				}
				break;
			}

		};

	};

	/**
	 * One non-cancelable dialog is reused. Tag 1 shows the sending text and tag 0 the loading
	 * text; any other tag keeps the previous text.
	 */
	public void showProgressDialog(int tag) {

		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		if (tag == 1)
			pd.setMessage("正在发送……");
		else if (tag == 0)
			pd.setMessage("正在加载数据，请稍候……");
		pd.show();
	}

	/**
	 * Builds two levels: top-level replies have parent "0", and each reply whose parent ID equals
	 * a top-level reply's ID is appended to that reply's child list. With A(id 5, parent 0), B(id
	 * 6, parent 5) and C(id 7, parent 6), the result is [A] with A's list holding B; C is left
	 * out.
	 */
	public List<FeelShareVo> handleData(List<FeelShareVo> list) {
		List<FeelShareVo> handledList = new ArrayList<FeelShareVo>();
		for (int i = 0; i < list.size(); i++) {
			if ("0".equals(list.get(i).getParentReplyID())) {
				handledList.add(list.get(i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < handledList.size(); j++) {
				if (list.get(i).getParentReplyID()
						.equals(handledList.get(j).getReplyID())) {
					// Children go into the reply objects' own lists, so passing the same objects
					// again appends their children a second time.
					handledList.get(j).getList().add(list.get(i));
				}
			}
		}
		return handledList;
	}

	protected void setListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (list != null) {
					// 获取最后一个可见的view的索引
					if (lv.getLastVisiblePosition() == (totalItemCount - 1)) {

						if (mFootView.getVisibility() == View.GONE) {
							Log.i("test", "end");
							// 判断分页
							if (mLastItemViewIndex <= list.size() - 1) {

								Log.i("test", "refulsh");
								// INVISIBLE marks a request as pending, which blocks repeat
								// requests while scrolling until case 2 sets the footer back to
								// GONE.
								mFootView.setVisibility(View.INVISIBLE);
								// The next page is requested with the creation time of the last
								// reply shown.
								getReplyList(false, list.get(list.size() - 1)
										.getCreateTime());
							} else {

								if (lv != null && mFootView != null) {
									Log.i("test", "don't refulsh");
								}
							}

						}

					}
				}

			}
		});

	}

	/**
	 * An empty path leaves the image as it was, so a recycled row keeps its previous face.
	 */
	public void setFaceImage(ImageView iv, String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			Bitmap bmp = HandleBitmap
					.getBitmap(filePath);
			iv.setImageBitmap(bmp);
		}
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hiddenInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive() && et_content != null)
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	private void changekeyBoardInput() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputMgr != null && inputMgr.isActive() && et_content != null) {
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is showing;
			// the resize listener then updates the panel.
			inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class FeelFaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero items when face parsing failed and faceList is null.
			return faceList != null ? (faceList.size()) : 0;
		}

		@Override
		public Object getItem(int position) {
			return faceList != null ? faceList.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.feelshare_reply_faster_feel_face_item, null);
			}
			ImageView iv_feelshare_reply_feel_face = (ImageView) convertView
					.findViewById(R.id.iv_feelshare_reply_feel_face);
			setFaceImage(iv_feelshare_reply_feel_face, AppConstants.targetDir
					+ faceList.get(position).getImagePath());

			return convertView;
		}
	}

	class ShortMsgAdapter extends BaseAdapter {
		/**
		 * This is the same object as the activity's replyWords, so refilling replyWords changes
		 * what this adapter shows.
		 */
		private List<FeelShareVo> list;

		public ShortMsgAdapter(List<FeelShareVo> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
			ViewHolder holder;
			// New rows cache their two text views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.feelshare_reply_faster_short_msg_item, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView
						.findViewById(R.id.tv_feelshare_reply_replywordID);
				holder.tvReplyWords = (TextView) convertView
						.findViewById(R.id.tv_feelshare_reply_replyWordContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvReplyWords.setText(list.get(position).getContent());
			holder.id.setText(list.get(position).getID());
			return convertView;
		}
	}

	/**
	 * ShortMsgAdapter fills only tvReplyWords and id.
	 */
	static class ViewHolder {
		public ImageView iv_feelshare_reply_feel_face;
		public TextView name;
		public TextView time;
		public TextView tvReplyWords; // 回复词
		public TextView id; // 回复词id
		public TextView content;
		public LinearLayout ll_feelshare_reply_2;
	}

	/** 清除资源 */
	@Override
	protected void onDestroy() {
		if (mListBitmap != null || mListBitmap.size() > 0) {
			for (int i = 0; i < mListBitmap.size(); i++) {
				// Bitmaps already recycled are skipped, so each is recycled at most once.
				if (mListBitmap.get(i) != null && !mListBitmap.get(i).isRecycled()) {
					mListBitmap.get(i).recycle();
				}
			}
			mListBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is showing, Back closes it and sets the flag false, so the next
		// quick-reply tap opens the panel without the keyboard. Returning true consumes the key,
		// so the activity stays open; otherwise Back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& rl_faster_reply.getVisibility() != View.GONE) {
			rl_faster_reply.setVisibility(View.GONE);
			AppConstants.FEELREPLY_IS_KEYBOARD = false;
			LogUtil.i(tag, "onKeyDown");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

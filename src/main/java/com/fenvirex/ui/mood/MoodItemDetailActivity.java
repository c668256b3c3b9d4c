/*
 * Shows one shared mood record with its replies, and lets the user zan it, comment on it, or
 * answer a single reply. onCreate takes the record ID from the launching intent, binds the views
 * and calls getData. getData fetches the record and its reply list through MyMood on a worker
 * thread and posts each result to handler as a numeric message code. handler runs on the main
 * thread: it fills the header, rebuilds the reply tree into listHFAF and tempMap for
 * MoodItemDetailAdapter, shows toasts, and calls getData again after each successful change.
 * ll_mood_keyboard answers a chosen reply, using replyID, teamID and shareUserID, while
 * ll_mood_keyboard1 comments on the record itself.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.ui.test.ShowWebImageActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MoodItemDetailActivity extends Activity{
	private String tag = "TAG";
	private ImageView lv_mood_discuss_detail_issue_image;
	private ImageView lv_mood_discuss_detail_head_portrait;
	private TextView tv_mood_discuss_detail_atname;
	private TextView tv_mood_discuss_detail_CreatTime;
	private TextView tv_mood_discuss_detail_issue_content;
	private LinearLayout ll_mood_discuss_detail_issue_image_content;

	private LinearLayout ll_mood_discuss_detail_location_msg;
	private TextView tv_mood_discuss_detail_location;

	private LinearLayout ll_mood_discuss_detail_zan;
	private LinearLayout ll_mood_discuss_detail_zanperson;
	private TextView tv_mood_discuss_detail_zan_person;

	private LinearLayout ll_mood_discuss_zan;
	private LinearLayout ll_mood_discuss_comment;
	private ListView lv_mood_discuss_detail;

	private Bitmap defaultBitmap;
	private Button btn_mood_fabiao;
	private Button btn_mood_fabiao1;
	private EditText et_mood_input;
	private EditText et_mood_input1; 

	private LinearLayout ll_mood_keyboard;
	private LinearLayout ll_mood_keyboard1;
	private LinearLayout ll_mood_discuss_zan_comment;
	private ProgressDialog pd;

	private MoodItemDetailAdapter mAdapter = null;
	private String response;
	private MyMood mood = null;
	private MoodVo moodVo = null;
	/**
	 * Set by both reply click handlers to the list position of the top-level reply being answered;
	 * being static, it is shared by every instance of this activity.
	 */
	static int huifuPosition ;

	/**
	 * Third part of the pipe-joined target string that getDiscussData sends with every reply;
	 * nothing here changes it from "0".
	 */
	static String AtID = "0";

	/**
	 * teamID, replyID and shareUserID stay null until a reply row or reply comment icon is tapped;
	 * getDiscussData sends whatever they hold at that moment.
	 */
	String teamID;
	String replyID;
	String shareUserID;  //feelRecordID
	private List<MoodVo> listGetFeelRecordByID_Common;
	private List<MoodVo> listGetShareListNew;
	List<MoodVo> listparseJsonToMoodVoList;
	private String feelRecordID;	
	private TextView tv_title_content;	
	private ImageView iv_mood_discuss_detail_issue_image;

	private Intent intent;
	private String[] strs;
	private String getStrsParentReplyId;
	private String parentReplyId;
	private String turnName;
	String pageSize = "10";
	String jsonResponse;
	private UserInfoSPUtil uSp;
	private String userId;

	JSONArray arr;
	private int size = 0;
	/**
	 * Keeps a reference to this activity so the anonymous click listeners in handler can start
	 * other activities.
	 */
	private MoodItemDetailActivity context = MoodItemDetailActivity.this;;

	/**
	 * Filled once per class load by the static block below; list_moods is searched in handler case
	 * 2 to find the icon for a record's FeelWordIDMark.
	 */
	static List<XmlVo> list_moods = new ArrayList<XmlVo>();
	static List<XmlVo> list_stress = new ArrayList<XmlVo>();

	/**
	 * Both XML files are read from the app's private FenviRex directory when the class loads. If
	 * parsing throws, the trace is printed and the lists keep whatever they held before the
	 * failing call, so list_moods may stay empty.
	 */
	static
	{
		try {
			list_moods = XmlParser.parseXml("/data/data/com.fenvirex.goldensunshine_b" +
					"/FenviRex/MoodList.xml");
			list_stress = XmlParser.parseXml("/data/data/com.fenvirex.goldensunshine_b" +
					"/FenviRex/CommonStress.xml");
			System.out.println("loog="+list_stress.toString());

		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_discuss_detail_layout);
		uSp = new UserInfoSPUtil(this);
		// An absent or empty stored ID becomes "", so later equals() checks against record and
		// reply owners never see null.
		userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();

		// The order matters: feelRecordID must be set before initView, because initView ends in
		// getData, which reads it on the worker thread.
		getAtMeMessage();
		titleManager();
		initView(); 
	}


	/**
	 * init must run first, since getData's thread and handler use the views that init looks up.
	 */
	private void initView() {
		//findViewById
		init();
		//setData
		getData(1);
	}

	/**
	 * 返回键处理事件
	 *          1、若当前为评论状态时，back回到上一状态
	 *          2、若软键盘处理开启状态时，back关闭键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs for every key, not only back, so any key press hides the zan/comment bar when
		// the record belongs to the current user.
		if(moodVo != null && moodVo.getUserID().equals(userId)){   //判断说出此情绪的用户ID是否为当前注册用户的ID
			ll_mood_discuss_zan_comment.setVisibility(View.GONE);
		}
		// Back closes whichever input bar is open, brings the like/comment bar back unless the
		// record is the user's own, and consumes the key. With no input bar open, the default back
		// handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(ll_mood_keyboard.getVisibility() == View.VISIBLE){
				ll_mood_keyboard.setVisibility(View.GONE);
				ll_mood_discuss_zan_comment.setVisibility(moodVo != null && moodVo.getUserID().equals(userId) ? View.GONE : View.VISIBLE);
				return true;
			}else if(ll_mood_keyboard1.getVisibility() == View.VISIBLE){
				ll_mood_keyboard1.setVisibility(View.GONE);
				ll_mood_discuss_zan_comment.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only finishes the activity; the isEmpty result is not used.
	 */
	private void startMainActivity() {
		TextUtils.isEmpty(getIntent().getStringExtra("isFromNotification"));
		finish();
	}

	/**
	 * The record ID is taken from the "feelRecordID" string extra when it is non-empty. Otherwise
	 * the same key is read as a string array and its first element is used, so the launching
	 * intent must carry one of the two forms.
	 */
	private void getAtMeMessage(){
		intent = this.getIntent();
		strs = intent.getStringArrayExtra("feelRecordID");
		System.out.println("getIntent().getStringExtra(feelRecordID)::"+getIntent().getStringExtra("feelRecordID"));

		if (!TextUtils.isEmpty(getIntent().getStringExtra("feelRecordID"))) {
			feelRecordID = getIntent().getStringExtra("feelRecordID");
		}else {
			feelRecordID = strs[0];
		}
	}

	/**
	 * Only looks up views; visibility and content are set later by handler and the click
	 * listeners.
	 */
	private void init() {
		lv_mood_discuss_detail_head_portrait = (ImageView) findViewById(R.id.lv_mood_discuss_detail_head_portrait);

		tv_mood_discuss_detail_atname = (TextView) findViewById(R.id.tv_mood_discuss_detail_atname);
		tv_mood_discuss_detail_CreatTime = (TextView) findViewById(R.id.tv_mood_discuss_detail_CreatTime);

		tv_mood_discuss_detail_issue_content = (TextView) findViewById(R.id.tv_mood_discuss_detail_issue_content);
		lv_mood_discuss_detail_issue_image = (ImageView) findViewById(R.id.lv_mood_discuss_detail_issue_image);

		//显示位置信息
		tv_mood_discuss_detail_location = (TextView) findViewById(R.id.tv_mood_discuss_detail_location);
		//讨论区点赞/评论控件
		ll_mood_discuss_zan = (LinearLayout) findViewById(R.id.ll_mood_discuss_zan);
		ll_mood_discuss_comment = (LinearLayout) findViewById(R.id.ll_mood_discuss_comment);
		//点赞人的名字+位置信息
		ll_mood_discuss_detail_location_msg = (LinearLayout) findViewById(R.id.ll_mood_discuss_detail_location_msg);
		//评论列表
		lv_mood_discuss_detail = (ListView) findViewById(R.id.lv_mood_discuss_detail);

		ll_mood_discuss_detail_zan = (LinearLayout) findViewById(R.id.ll_mood_discuss_detail_zan);

		ll_mood_discuss_detail_zanperson = (LinearLayout) findViewById(R.id.ll_mood_discuss_detail_zanperson);
		tv_mood_discuss_detail_zan_person = (TextView) findViewById(R.id.tv_mood_discuss_detail_zan_person);


		ll_mood_keyboard = (LinearLayout) findViewById(R.id.ll_mood_keyboard);		
		ll_mood_keyboard1 = (LinearLayout) findViewById(R.id.ll_mood_keyboard1);

		ll_mood_discuss_zan_comment = (LinearLayout) findViewById(R.id.ll_mood_discuss_zan_comment);
		ll_mood_discuss_detail_issue_image_content = (LinearLayout) findViewById(R.id.ll_mood_discuss_detail_issue_image_content);
		et_mood_input = (EditText) findViewById(R.id.et_mood_input);
		et_mood_input1 = (EditText) findViewById(R.id.et_mood_input1);
		btn_mood_fabiao = (Button) findViewById(R.id.btn_mood_fabiao);
		btn_mood_fabiao1 = (Button) findViewById(R.id.btn_mood_fabiao1);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);				
		iv_mood_discuss_detail_issue_image = (ImageView) findViewById(R.id.iv_mood_discuss_detail_issue_image);

	}

	/**
	 * 从服务器获取数据
	 */
	Map <String,List<MoodVo>> tempMap = new HashMap<String, List<MoodVo>>();
	/**
	 * Every call in this activity passes 1, so the reply list is always fetched; only 4 would skip
	 * it. Each call replaces the mood field with a new MyMood and sets the three click listeners
	 * again.
	 */
	private void getData(final int messageData) {
		mood = new MyMood(MoodItemDetailActivity.this);
		Thread thread =  new Thread() {


			public void run() {
				super.run();
				// Message -1 reports a failure as a timeout toast; the same code is reused below
				// whenever a MyMood call returns null.
				if (!Network.isNetworkAvailable(MoodItemDetailActivity.this)) {
					handler.sendEmptyMessage(-1);
				}else {
					// A null result sends 0 ("no record" toast). A non-null list is assumed to
					// have at least one element, the record itself.
					listGetFeelRecordByID_Common = mood.GetFeelRecordByID_Common(feelRecordID);
					if (listGetFeelRecordByID_Common ==null) {
						handler.sendEmptyMessage(0);
					}else {
						// Stored in the field as well as sent, so onKeyDown and the zan listener
						// can check the owner and the zan list later.
						moodVo = listGetFeelRecordByID_Common.get(0);
						Message msg = Message.obtain();
						msg.obj = moodVo;
						msg.what = 2;
						handler.sendMessage(msg);
					}
					// Replies are sent as message 1, which rebuilds listHFAF, tempMap and the
					// adapter.
					if (messageData != 4) {
						List<MoodVo> listGetReplyListCommon = mood.GetReplyListCommon(feelRecordID, "2011-09-01");
						if (listGetReplyListCommon == null) {
							handler.sendEmptyMessage(0);
						}else {
							Message message = Message.obtain();
							message.obj = listGetReplyListCommon;
							message.what = 1; 
							handler.sendMessage(message);
						}
					}
					// Message -6 hides the zan/comment bar, so users cannot zan or comment on
					// their own record.
					if(moodVo != null && moodVo.getUserID().equals(userId)){   //判断说出此情绪的用户ID是否为当前注册用户的ID
						handler.sendEmptyMessage(-6);
					}

					// The choice between removing and adding a zan is made from moodVo as last
					// loaded. For example, with zan "12,34" and userId "34", the split list
					// contains "34", so DelZan runs.
					ll_mood_discuss_zan.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (moodVo == null) {
								return;
							}
							String zan = moodVo.getZan();				

							//如果注册用户已经点过赞了，音执行删除赞的操作
							if (Arrays.asList(zan.split(",")).contains(userId)) {
								new Thread(){
									public void run() {
										String response = mood.DelZan(feelRecordID);
										if (response == null) {
											handler.sendEmptyMessage(-1);
											return;
										}
										Log.e("TAG response", response);
										// Any response containing the character 1 counts as
										// success (message -3); otherwise -7 shows the
										// cancel-failed toast.
										if (response.indexOf("1") != -1) {
											Message message = Message.obtain();
											message.obj = response;
											message.what = -3;
											handler.sendMessage(message);
										}else {
											handler.sendEmptyMessage(-7);
										}
									};
								}.start();
							}else {
								new Thread(){

									public void run() {
										// The response is written to the shared response field,
										// which getDiscussData also writes.
										response = mood.SaveZanNew(feelRecordID);
										if (response ==null) {
											handler.sendEmptyMessage(-1);
										}else {
											if (response.indexOf("1") != -1) {
												// After a saved like the record is fetched again, so
												// message -5 carries the updated like names, or null if none came back.
												listGetFeelRecordByID_Common = mood.GetFeelRecordByID_Common(feelRecordID);
												Message message = Message.obtain();
												message.obj = listGetFeelRecordByID_Common == null || listGetFeelRecordByID_Common.isEmpty() ? null : listGetFeelRecordByID_Common.get(0);
												message.what = -5;
												handler.sendMessage(message);
											}else {
												handler.sendEmptyMessage(-2);
											}
										}
									};
								}.start();
							}
						}
					});

					// Swaps the zan/comment bar for the bottom input bar, ll_mood_keyboard1, used
					// to comment on the record itself.
					ll_mood_discuss_comment.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							if (ll_mood_discuss_zan_comment.getVisibility() == View.VISIBLE) {
								ll_mood_discuss_zan_comment.setVisibility(View.GONE);
							}
							keyboardVisiable1();
						}
					});


					// Sends a comment on the record as a whole: parent ID "0" and a target of
					// feelRecordID|owner ID|feelRecordID.
					btn_mood_fabiao1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {//点击地下edittext的发表按钮将用户输入的文字发送到服务器						
							// Only the emptiness check trims the text; the content sent below is
							// the untrimmed input.
							if (TextUtils.isEmpty(et_mood_input1.getText().toString().trim())) {
								Toast.makeText(getApplicationContext(), "请输入要发表的内容", Toast.LENGTH_SHORT).show();
								return;
							}

							new Thread(){

								public void run() {
									// Reads moodVo.getUserID(), so this needs the record to have
									// loaded; the button can only be tapped after getData's thread
									// has set this listener.
									List<MoodVo> saved = mood.SaveReplyCommonNew("0", feelRecordID+"|"+moodVo.getUserID()+"|"+feelRecordID
											, feelRecordID, et_mood_input1.getText().toString());
									if (saved == null) {
										handler.sendEmptyMessage(-1);
										return;
									}
									// The fetched list is only tested for null; message 4 triggers
									// getData(1), which fetches the replies again for display.
									List<MoodVo> listGetReplyListCommon = mood.GetReplyListCommon(feelRecordID, "2011-09-01");

									if (listGetReplyListCommon == null) {
										handler.sendEmptyMessage(0);
									}else {
										handler.sendEmptyMessage(4);	
									}

								};
							}.start();
						}
					});


				}

			}
		};		
		thread.start();
	}


	/**
	 * 定义handler并在等待外理下面几种类型方法无法访问数据动画，恢复界面操作
	 * 1、无网络情况
	 * 2、无内容
	 */
	List<MoodVo> listHFAF ;
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the main thread;
	 * all view changes from worker threads go through it. Negative codes are failures or zan
	 * results, 0 means no data, 1 and 2 carry the reply list and the record, and 3 and 4 mean a
	 * reply was saved.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);				
			switch (msg.what) {
			case -7:
				Toast.makeText(MoodItemDetailActivity.this, "取消赞失败", Toast.LENGTH_SHORT).show();
				break;

			case -6:
				ll_mood_discuss_zan_comment.setVisibility(View.GONE);							
				break;

			// The -5 payload is not read here; getData(1) reloads the record, and case 2 then sets
			// the zan names row from fresh data.
			case -5:
				MoodVo obj = (MoodVo)msg.obj;
				Toast.makeText(MoodItemDetailActivity.this, "赞成功", Toast.LENGTH_SHORT).show();
				ll_mood_discuss_detail_zan.setVisibility(ll_mood_discuss_detail_zan.VISIBLE);
				getData(1);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				break;	
			case -3:
				Toast.makeText(MoodItemDetailActivity.this, "您已取消赞", 
						Toast.LENGTH_SHORT).show();
				String obj1 = (String)msg.obj;
				getData(1);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				break;

			case -2:
				Toast.makeText(MoodItemDetailActivity.this, "赞，失败！", 
						Toast.LENGTH_SHORT).show();
				break;	

			case -1:																					
				Toast.makeText(MoodItemDetailActivity.this, "访问超时！", 
						Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				Toast.makeText(MoodItemDetailActivity.this, "无相关记录！", 
						Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				List<MoodVo> listHandler1 = (List<MoodVo>) msg.obj;				
				// Rebuilt on every load from replies whose ParentReplyID is "0"; these top-level
				// replies are the adapter's rows.
				listHFAF = new ArrayList<MoodVo>();
				for (int i = 0; i < listHandler1.size(); i++) {
					if (listHandler1.get(i).getParentReplyID().equals("0")) { //相同的地方只添加已经存的话题，不添加其他得话题
						listHFAF.add(listHandler1.get(i));
					}
				}
				// For each top-level reply j, every direct child i is collected with its
				// descendants down to two more levels, under tempMap key i.getParentReplyID(),
				// which equals j's ReplyID. Example: A(5,parent 0), B(6,parent 5), C(7,parent 6),
				// D(8,parent 7), E(9,parent 8) gives listHFAF=[A] and tempMap "5"=[B,C,D]; E is
				// too deep and is not shown.
				for (int j = 0; j < listHandler1.size(); j++) {
					List<MoodVo> listMood =new ArrayList<MoodVo>();
					if (listHandler1.get(j).getParentReplyID()!="0") {
						for (int i = 0; i < listHandler1.size(); i++) {		

							// The equals("0") test on j means only top-level replies act as roots;
							// a nested reply j is never used as a key.
							if (listHandler1.get(j).getReplyID().equals(listHandler1.get(i).getParentReplyID())
									&& listHandler1.get(j).getParentReplyID().equals("0")
									&& !listHandler1.get(i).equals(null)
									) {
								
								// listMood is created once per j, so all children of the same
								// top-level reply build up in one flat list, in order: child,
								// grandchild, its children, next grandchild, then the next child.
								listMood.add(listHandler1.get(i));
								
								List<MoodVo> listMood2 =new ArrayList<MoodVo>(); 
								for (int k = 0; k < listHandler1.size(); k++) {
									if (listHandler1.get(i).getReplyID().equals(listHandler1.get(k).getParentReplyID())) {
										listMood2.add(listHandler1.get(k));
										
										List<MoodVo> listMood3 =new ArrayList<MoodVo>();
										for (int k2 = 0; k2 < listHandler1.size(); k2++) {
											if (listHandler1.get(k).getReplyID().equals(listHandler1.get(k2).getParentReplyID())) {
												listMood3.add(listHandler1.get(k2));
											}
										}
										listMood2.addAll(listMood3);
									}									
								}							
								listMood.addAll(listMood2);
								// tempMap is only added to and never cleared, so a key from an
								// earlier load stays until a later load writes the same key.
								tempMap.put(listHandler1.get(i).getParentReplyID(), listMood);				
								
							}
						}
					}
				}

				// A new adapter is set on every message 1, so the list is rebuilt from listHFAF
				// and tempMap rather than updated in place.
				mAdapter = new MoodItemDetailAdapter(MoodItemDetailActivity.this);
				lv_mood_discuss_detail.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
				
			case 2:
				// This local moodVo hides the field; the click listeners below capture this
				// message's record.
				final MoodVo moodVo = (MoodVo)msg.obj;
				if (moodVo != null) {					
					setImage(lv_mood_discuss_detail_head_portrait, moodVo.getUserImage());
					lv_mood_discuss_detail_head_portrait.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("image", moodVo.getUserImage());
							intent.setClass(context, ShowWebImageActivity.class);
							context.startActivity(intent);
						}
					});
					tv_mood_discuss_detail_atname.setText(moodVo.getTrueName());
					tv_mood_discuss_detail_CreatTime.setText(moodVo.getCreateTime());
					if (!TextUtils.isEmpty(moodVo.getFeelComment())) {
						tv_mood_discuss_detail_issue_content.setVisibility(View.VISIBLE);
						tv_mood_discuss_detail_issue_content.setText(moodVo.getFeelComment());
					}
					Log.e(tag,"MoodItemDetailActivity EventIDMark"+moodVo.getEventIDMark());

					// The mood icon is found by matching FeelWordIDMark against the IDs read from
					// MoodList.xml. Its image path is relative to the app's FenviRex directory.
					String temp = moodVo.getFeelWordIDMark();

					// The loop does not stop at the first match, so if several entries share the
					// ID the last one's image is shown; with no match the icon view keeps its
					// layout visibility.
					for (int i = 0; i < list_moods.size(); i++) {
						if (list_moods.get(i).getId().equals(temp)) {
							iv_mood_discuss_detail_issue_image.setVisibility(View.VISIBLE);
							setImage2(iv_mood_discuss_detail_issue_image,"/data/data/com.fenvirex.goldensunshine_b/FenviRex/" + 
									list_moods.get(i).getImagePath());
						}
					}


					// Replaces the fixed title set in titleManager with the record owner's name
					// once the record arrives.
					tv_title_content.setText(moodVo.getTrueName());
					if (!TextUtils.isEmpty(moodVo.getFeelPhoto())) {
						lv_mood_discuss_detail_issue_image.setVisibility(View.VISIBLE);
						setImage(lv_mood_discuss_detail_issue_image, moodVo.getFeelPhoto());
					}
					// The listener is set even when there is no photo; it then opens
					// ShowWebImageActivity with an empty or null "image" extra.
					lv_mood_discuss_detail_issue_image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("image", moodVo.getFeelPhoto());
							intent.setClass(context, ShowWebImageActivity.class);
							context.startActivity(intent);
						}
					});
					if (!TextUtils.isEmpty(moodVo.getLocation())) {
						ll_mood_discuss_detail_location_msg.setVisibility(View.VISIBLE);
						tv_mood_discuss_detail_location.setText(moodVo.getLocation());
					}
					
					// The zan names row is shown or hidden on every load, so removing the last zan
					// hides it after the reload.
					if (!TextUtils.isEmpty(moodVo.getZanTrueName())) {
						ll_mood_discuss_detail_zan.setVisibility(View.VISIBLE);
						tv_mood_discuss_detail_zan_person.setText(moodVo.getZanTrueName());
					}else {
						ll_mood_discuss_detail_zan.setVisibility(View.GONE);
					}

				}			
				break;
			// Message 3 follows a reply to a chosen reply sent by getDiscussData; 4 follows a
			// comment on the record sent from ll_mood_keyboard1. Each hides its own input bar and
			// reloads.
			case 3:
				Toast.makeText(MoodItemDetailActivity.this, "操作成功！", 0).show();
				if (ll_mood_keyboard.getVisibility() == View.VISIBLE) {
					ll_mood_keyboard.setVisibility(View.GONE);
				}
				getData(1);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(MoodItemDetailActivity.this, "操作成功！", 0).show();
				if (ll_mood_keyboard1.getVisibility() == View.VISIBLE) {
					ll_mood_keyboard1.setVisibility(View.GONE);
				}
				getData(1);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs after every message code. Only getDiscussData shows the dialog, so for other
			// codes this does nothing unless that dialog is still open.
			cancelLoadingDialog();
		}
	};

	//标题栏处理
	private void titleManager() {
		// The back button finishes directly, without the input-bar handling in onKeyDown.
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		// Temporary title; handler case 2 replaces it with the record owner's name.
		tv_title_content.setText("心迹晒场");
		Button btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 回复按钮
	 * @param v
	 */
	public void replyBtn(View v){
		// The View parameter is not used; the text is checked after trimming, and getDiscussData
		// sends the trimmed text.
		if (TextUtils.isEmpty(et_mood_input.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入要发表的内容", Toast.LENGTH_SHORT).show();
		}else {
			getDiscussData();
		}

	}

	/**
	 * 添加回复请求
	 * 执行通过云端保存文本内容
	 */
	private void getDiscussData() {
		// The network is checked on the calling thread before the progress dialog is shown, so an
		// offline tap only shows a toast.
		if (!Network.isNetworkAvailable(MoodItemDetailActivity.this)) {
			Toast.makeText(MoodItemDetailActivity.this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}else {
			showingDialog("正在申请操作...");
			new Thread(){
				public void run() {
					// Replaces the mood field with a new MyMood built on the application context;
					// later zan and comment calls use this instance.
					mood = new MyMood(MoodItemDetailActivity.this.getApplicationContext());
					// The reply goes to replyID with a target of shareUserID|teamID|AtID; all
					// three are set by the click handlers in addReplys or the adapter before the
					// input bar becomes visible.
					List<MoodVo> saved = mood.SaveReplyCommonNew(replyID, shareUserID+"|"+teamID+"|"+AtID, 
							feelRecordID, et_mood_input.getText().toString().trim());
					// Only null versus non-null matters: null sends -1, anything else sends 3,
					// which reloads the page.
					response = saved == null ? null : saved.toString();
					if (response ==null) {
						handler.sendEmptyMessage(-1);
					}else {
						handler.sendEmptyMessage(3);						
					}
				};
			}.start();
		}
	}

	/**
	 * Fills one top-level row's container with its flattened nested replies from tempMap; position
	 * is that row's index in listHFAF, stored in each child view for the click handler.
	 */
	private void addReplys(LinearLayout view,List<MoodVo> list_child, final int position) {

		// Views are removed first, because the adapter calls this for a newly inflated row and the
		// container may already hold children from the layout.
		view.removeAllViews();
		for (int i = 0; i < list_child.size(); i++) {
			final View reply = View.inflate(getApplicationContext(), R.layout.mood_discuss_reply_item, null);			
			// Null entries get no view and no click handler, so they are skipped without changing
			// the row count.
			if (list_child.get(i) != null) {
				setViews(list_child.get(i),reply, position);
				reply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The replier ID is read back from a TextView that setViews filled, so the
						// views hold the per-row data the click handler needs.
						String cc = ""+((TextView) reply.findViewById(R.id.tv_mood_replyer_id)).getText();

						// Compares against MyMood's userId, not this activity's userId field, to
						// block answering one's own reply.
						if (cc.equals(mood.userId)) {
							Toast.makeText(getApplicationContext(), "无法评论自己发出的评论", Toast.LENGTH_SHORT).show();

							if (ll_mood_keyboard.getVisibility() == View.VISIBLE) {
								ll_mood_keyboard.setVisibility(View.GONE);
							}
						}else {
							if (ll_mood_discuss_zan_comment.getVisibility() == View.VISIBLE) {
								ll_mood_discuss_zan_comment.setVisibility(View.GONE);
							}
							keyboardVisiable();
							// These four fields are the state that getDiscussData sends with the
							// reply; they must all be set before the input bar is used.
							shareUserID=feelRecordID;
							TextView tvTemp = (TextView) reply.findViewById(R.id.tv_mood_click_position);
							// Parsed from the position that setViews wrote as decimal text, so it
							// is always a valid int here.
							huifuPosition = Integer.parseInt(tvTemp.getText().toString());
							teamID = ""+((TextView) reply.findViewById(R.id.tv_mood_replyer_id)).getText();
							replyID = ""+((TextView) reply.findViewById(R.id.tv_mood_reply_id)).getText();
							// The hint shows who is being answered; the adapter's comment icon
							// clears it instead.
							et_mood_input.setHint("@"+((TextView) reply.findViewById(R.id.tv_mood_replyer_name)).getText());											
						}
					}
				});

				view.addView(reply);
			}
		}
	}

	/**
	 * Writes the reply's fields into the inflated row, including the hidden ID and position views
	 * that the click handler in addReplys reads.
	 */
	private void setViews(MoodVo mciVo, View v, final int position) {
		TextView replyer_name = (TextView) v.findViewById(R.id.tv_mood_replyer_name);
		replyer_name.setText(mciVo.getReplyerName());
		TextView at_name =(TextView)v.findViewById(R.id.tv_mood_at_name);

		// An empty ATName hides the whole at-name block instead of showing an empty name.
		if (TextUtils.isEmpty(mciVo.getATName())) {
			((LinearLayout)v.findViewById(R.id.ll_mood_at_name)).setVisibility(View.GONE);
		}else {
			at_name.setText(mciVo.getATName());
		}

		TextView replyer_content = (TextView) v.findViewById(R.id.tv_mood_reply_content);
		replyer_content.setText(mciVo.getReplyContent());
		TextView replyer_id = (TextView) v.findViewById(R.id.tv_mood_replyer_id);
		replyer_id.setText(mciVo.getReplyerID());
		TextView reply_id = (TextView) v.findViewById(R.id.tv_mood_reply_id);
		reply_id.setText(mciVo.getReplyID());
		TextView tv_mood_click_position = (TextView) v.findViewById(R.id.tv_mood_click_position);
		tv_mood_click_position.setText(position+"");
	}


	/**
	 * Shows one row per top-level reply in listHFAF, with that reply's nested replies from tempMap
	 * placed in the row's container.
	 */
	class MoodItemDetailAdapter extends BaseAdapter{

		private Context context;

		public MoodItemDetailAdapter(Context context){
			this.context = context;
		}


		@Override
		public int getCount() {

			// listHFAF is null until the first message 1 arrives, so the count is 0 before the
			// replies load.
			return listHFAF!=null?listHFAF.size():0;
		}

		@Override
		public Object getItem(int position) {

			return listHFAF.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every call and convertView is ignored, so rows are never
			// reused; the holder stored as a tag is not read back.
			View view = View.inflate(context, R.layout.mood_discuss_detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_mood_discuss_item_head_img = (ImageView) view.findViewById(R.id.iv_mood_discuss_item_head_img);
			holder.tv_mood_discuss_item_poster = (TextView) view.findViewById(R.id.tv_mood_discuss_item_poster);
			holder.tv_mood_discuss_item_time = (TextView) view.findViewById(R.id.tv_mood_discuss_item_time);
			holder.tv_mood_discuss_item_content = (TextView) view.findViewById(R.id.tv_mood_discuss_item_content);			
			holder.iv_mood_discuss_item_comment = (ImageView) view.findViewById(R.id.iv_mood_discuss_item_comment);			
			holder.ll_mood_discuss_container = (LinearLayout) view.findViewById(R.id.ll_mood_discuss_container); 			
			view.setTag(holder);

			MoodVo moodVO = listHFAF.get(position);
			setImage(holder.iv_mood_discuss_item_head_img, moodVO.getUserImage());
			holder.tv_mood_discuss_item_poster.setText(moodVO.getReplyerName());				
			holder.tv_mood_discuss_item_time.setText(moodVO.getReplyTime());
			holder.tv_mood_discuss_item_content.setText(moodVO.getReplyContent());

			// String.valueOf of a null list gives "null", so this test is true only when tempMap
			// has a list for this reply's ID.
			if (!("returnListMood"+String.valueOf(returnListMood(moodVO.getReplyID()))).equals("returnListMoodnull")) {

				holder.ll_mood_discuss_container.setVisibility(View.VISIBLE);
				addReplys(holder.ll_mood_discuss_container, returnListMood(moodVO.getReplyID()),position);

			}

			// The user ID is read again from UserInfoSPUtil for every row, updating the activity's
			// userId field as well.
			uSp = new UserInfoSPUtil(MoodItemDetailActivity.this);
			userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();

			// Users cannot answer their own top-level reply, so its comment icon is hidden.
			if (listHFAF.get(position).getReplyerID().equals(userId)) {
				holder.iv_mood_discuss_item_comment.setVisibility(View.GONE);
			}else {
				holder.iv_mood_discuss_item_comment.setVisibility(View.VISIBLE);
				// Makes this top-level reply the target: the hint is cleared and replyID and
				// teamID come from the reply itself, not from a nested row.
				holder.iv_mood_discuss_item_comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ll_mood_discuss_zan_comment.getVisibility() == View.VISIBLE) {
							ll_mood_discuss_zan_comment.setVisibility(View.GONE);
						}
						keyboardVisiable();
						et_mood_input.setHint("");
						huifuPosition=position;
						shareUserID=feelRecordID;
						teamID = listHFAF.get(position).getReplyerID();
						replyID = listHFAF.get(position).getReplyID();
					}
				});
			}
			return view;			
		}								
	}

	/**
	 * Holds the six views of one top-level reply row; getView fills them right after inflating.
	 */
	class ViewHolder {
		public ImageView iv_mood_discuss_item_head_img;
		public TextView tv_mood_discuss_item_poster;
		public TextView tv_mood_discuss_item_content;
		public TextView tv_mood_discuss_item_time;
		public ImageView iv_mood_discuss_item_comment;
		public LinearLayout ll_mood_discuss_container;
	}

	/**
	 * Loads the default head bitmap once and caches it in defaultBitmap; empty URLs show it
	 * directly, and AsynImageLoader is given it to use for the view.
	 */
	private void setImage(ImageView view,String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this, R.drawable.feel_user_default_head);
		}
		if(TextUtils.isEmpty(imageUrl)){
			view.setImageBitmap(defaultBitmap);
		}else {	
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(view, imageUrl);
		}	
	}

	private void setImage2(ImageView view,String imageUrl) {

		// The path is a local file; BitmapFactory.decodeFile returns null when it cannot read or
		// decode it, which clears the view's image.
		view.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
	}

	//创建一个进度条
	public void showingDialog(String message){		
		// The dialog is created once, and its message is set only then, so later calls show the
		// first message again.
		if (pd==null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();	
	}

	//取消对话框
	public void cancelLoadingDialog() {
		// Safe to call when no dialog was ever shown, since it checks for null and for isShowing
		// first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Shows the reply-to-reply bar and focuses its field; toggleSoftInput flips the keyboard's
	 * current state rather than forcing it open.
	 */
	private void keyboardVisiable() {
		ll_mood_keyboard.setVisibility(View.VISIBLE);
		et_mood_input.requestFocus();//获取焦点
		InputMethodManager imm=(InputMethodManager)et_mood_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Same as keyboardVisiable, but for the bottom bar, ll_mood_keyboard1, used to comment on the
	 * record itself.
	 */
	private void keyboardVisiable1() {
		ll_mood_keyboard1.setVisibility(View.VISIBLE);
		et_mood_input1.requestFocus();//获取焦点
		InputMethodManager imm=(InputMethodManager)et_mood_input1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//返回以该回复ID为键的子回复列表，无则为null
	private List<MoodVo> returnListMood(String key1) {
		// Each loop pass looks up the same key, so the result is tempMap.get(key1) when the map
		// has any entry, and null when it is empty or has no such key.
		Iterator<Map.Entry<String, List<MoodVo>>> it = tempMap.entrySet().iterator();		
		List<MoodVo> value = null;
		while (it.hasNext()) {			
			Map.Entry<String, List<MoodVo>> entry = it.next();
			value = tempMap.get(key1);
		}
		return value;
	}
									
}

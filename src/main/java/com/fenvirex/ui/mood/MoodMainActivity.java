/*
 * Shows a pull-to-refresh feed of mood posts, each with a mood icon, a life-event label, an
 * optional photo and location, a list of who liked it, and its replies. The user can like, unlike,
 * reply to, delete and share posts. getData fetches records on a background thread, parses them
 * into the index-aligned list and list_child, and hands control to the main-thread handler. That
 * handler's message code, 1 for refresh or 4 for load-more, decides how the adapter is rebuilt and
 * where the list scrolls. Like, reply and delete each run their network call on a new thread and
 * report back through the same handler, and most success codes call getData(1) again, with
 * CommonPosition restoring the scroll position. The static reply-target fields are filled when a
 * reply box opens and are read by getDiscussData when the reply is sent.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShare.UIWidgetStyle;
import com.fenvirex.datamodle.MoodChildItemVo;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.ui.FeelPathActivity;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.test.ShowWebImageActivity;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.fenvirex.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：心迹首页
 *
 */
public class MoodMainActivity extends Activity implements OnClickListener, OnHeaderRefreshListener,OnFooterRefreshListener{

	/**
	 * Both its header and footer indicators are completed after every handler message and on the
	 * no-network path, whichever pull started the load.
	 */
	PullToRefreshView pToRefreshView;
	/**
	 * Loaded lazily on the first setImage call, then reused as the placeholder and fallback for
	 * every avatar and photo.
	 */
	private Bitmap defaultBitmap;
	
	/**
	 * Number of records requested, always counted from offset "0". Load-more adds 10 and fetches
	 * everything again instead of only the next page. Because the field is static, onStart puts it
	 * back to "10" each time the screen starts.
	 */
	private static String pageSize = "10";
	/**
	 * Row data for the adapter, index-aligned with list_child. It is replaced only on the main
	 * thread, inside the runnable that getData posts.
	 */
	private List<MoodVo> list;
	private List<List<MoodChildItemVo>>list_child;
	private MoodItemLVAdapter2 mAdapter;
	/**
	 * Raw JSON array from the latest fetch, parsed a second time only to pull each record's
	 * ChildItem replies.
	 */
	JSONArray arr;
	MoodVo vo;
	/**
	 * Index in list of the post a reply will be attached to. It is set by a row's reply button or
	 * by tapping someone else's reply, and read by getDiscussData.
	 */
	public static int huifuPosition;
	
	//快速回复显示框
	private EditText et_mood_input;
	/**
	 * The reply target is sent as shareUserID|teamID|AtID together with replyID. Replying to a
	 * post sets teamID and replyID to "0". Replying to a reply sets them to that reply's replyer
	 * ID and reply ID, which are read from its hidden text views.
	 */
	private static String shareUserID;
	private static String teamID;
	private static String AtID = "0";
	private static String replyID = "0";

	/**
	 * List position that a code-1 refresh scrolls back to. Like, unlike, delete and reply set it
	 * to the row being acted on; a header refresh and onStart reset it to 0.
	 */
	private static int CommonPosition=0;
	
	private MoodMainActivity context=this;
	private String imageURL="";
	private String contentURL="";
	private String contentShare="";

	private AlertDialog mAlertDialog;
	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * instance.
	 */
	private static MoodMainActivity instance;
	/**
	 * 百度分享使用的参数
	 */
	// clientId is the api key for the application
	private String clientID;
	/**
	 * Callback for share results. getView replaces it with a fresh instance on every row it
	 * builds.
	 */
	private DefaultListener mDefaultListener;

	public static MoodMainActivity getInstance() {    
		return instance;    
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_main_activity_layout);
		MoodMainActivity.instance = this;
		titleManager();
		try{
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		SocialShare.getInstance(this, clientID);
		mDefaultListener = new DefaultListener();
		init();  // 初始化
		getData(1);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "当前网络环境不佳，请稍后再试~", Toast.LENGTH_SHORT).show();
			// Same extras test as in titleManager. With neither "position" nor
			// "isFromNotification", the screen is treated as hosted inside MainActivity, so it
			// opens MainActivity's menu instead of closing itself.
			if(TextUtils.isEmpty(getIntent().getStringExtra("position"))&&TextUtils.isEmpty(getIntent().getStringExtra("isFromNotification"))){
				MainActivity.getInstance().open();
			}else{
				finish();
			}
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	/**
	 * Filled once, when the class loads, from XML files in the app's private data directory. If
	 * the first parse throws, both fields keep their empty lists; if only the second throws,
	 * list_stress stays empty. In either case getView finds no match for the affected icon or
	 * label and leaves it unset.
	 */
	static List<XmlVo> list_moods = new ArrayList<XmlVo>(); // 心情集合
	static List<XmlVo> list_stress = new ArrayList<XmlVo>();// 生活事件集合
	static {
		try {
			list_moods = XmlParser.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/MoodList.xml");
			list_stress = XmlParser.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/CommonStress.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	MyMood mMood;
	UserInfoSPUtil uSp;
	String response;
	/**
	 * messageNo is the handler code sent on success: 1 for the first load or a pull-down refresh,
	 * 4 for load-more. A null parse result sends -1 (timeout toast) and an empty one sends 0 (no
	 * records). Without a network, only the refresh indicators are completed and no dialog is
	 * shown.
	 */
	private void getData(final int messageNo){
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			pToRefreshView.onHeaderRefreshComplete();
			pToRefreshView.onFooterRefreshComplete();
		}else{
		// The current lists stay in place until the new result arrives; list_child is always
		// rebuilt, and both are swapped in on the main thread.
		final List<List<MoodChildItemVo>> newChild = new ArrayList<List<MoodChildItemVo>>();
		// The handler's common tail dismisses this dialog when any message arrives.
		showingDialog("正在加载数据...");
		new Thread() {
			@Override
			public void run() {
				mMood = new MyMood(getApplicationContext());
				// Always starts at offset "0" and asks for pageSize records. After two footer
				// pulls, pageSize is "30", so up to 30 records come back from the top.
				jsonResponse = mMood.GetShareListNew2("0", pageSize);
				final List<MoodVo> newList = mMood.parseJsonToMoodVoList(jsonResponse);
				if (newList == null){
					handler.sendEmptyMessage(-1);
				}
				else {
					if(newList.size() == 0)
					handler.sendEmptyMessage(0);
					else {
						try {
							// The same response is parsed again as a JSONArray, so entry i's
							// ChildItem lines up with newList entry i.
							arr = new JSONArray(jsonResponse);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int l = arr.length();
						for (int i = 0; i < l; i++) {
							JSONObject obj;
							try {
								obj = arr.getJSONObject(i);
								// newChild (later list_child) is filled in the same order as the
								// JSON array, and getView reads list_child.get(position) beside
								// list.get(position), so the two lists must stay index-aligned.
								newChild.add(mMood.parseJsonToChildItemList(obj
										.get("ChildItem").toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println("list_child==="+newChild.toString());
						Message msg = Message.obtain();
						msg.obj=newList;
						System.out.println("list====="+newList.toString());
						msg.what = messageNo;
						// The runnable and the message go to the same handler queue in this order.
						// The runnable therefore swaps in list and list_child before handleMessage
						// builds the adapter that reads them.
						handler.post(new Runnable() {
							@Override
							public void run() {
								list = newList;
								list_child = newChild;
							}
						});
						handler.sendMessage(msg);
						}
				}
			}
		}.start();
		
	}
	}
	
	String jsonResponse;
	/**
	 * Main-thread dispatcher for every background result. Negative codes report failures, 0 means
	 * no records, 1 and 4 display the list, 2 and 5 reload after a successful action, and 11 and
	 * 12 open the share panel. After the switch, every code completes both refresh indicators and
	 * dismisses the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -2:
				Toast.makeText(MoodMainActivity.this, "操作失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case -3:
				Toast.makeText(getApplicationContext(), "取消赞成功", Toast.LENGTH_SHORT)
						.show();
				// Reloads with code 1, so the rebuilt list scrolls back to CommonPosition, which
				// the unlike thread set to the tapped row.
				getData(1);
				mAdapter.notifyDataSetChanged();
				break;
			case -4:
				Toast.makeText(getApplicationContext(), "取消赞失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case -5:
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MoodMainActivity.this, "无相关记录！", Toast.LENGTH_SHORT)
				.show();
				break;

			case 1:
				// A new adapter is attached on each load rather than the existing one being
				// updated, so every row is rebuilt from the fresh list.
				mAdapter = new MoodItemLVAdapter2();
				lv_mood_main.setAdapter(mAdapter);
				pToRefreshView.onHeaderRefreshComplete();
				mAdapter.notifyDataSetChanged();
				lv_mood_main.setSelection(CommonPosition);
				break;
			case 2:
				Toast.makeText(MoodMainActivity.this, "操作成功！", Toast.LENGTH_SHORT)
						.show();
				// After a successful reply, the input box is hidden before the reload. The same
				// code also follows a successful like, when the box is usually already hidden.
				if (ll_mood_keyboard.getVisibility() == View.VISIBLE) {
					ll_mood_keyboard.setVisibility(View.GONE);
				}
				getData(1);
				mAdapter.notifyDataSetChanged();
				break;

			case 4:
				mAdapter = new MoodItemLVAdapter2();
				lv_mood_main.setAdapter(mAdapter);
				pToRefreshView.onFooterRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just added. When pageSize is "20", this
				// selects position 10.
				lv_mood_main.setSelection(Integer.parseInt(pageSize)-10);
				break;
			case -1:
				Toast.makeText(MoodMainActivity.this, "访问超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			case -13:
				Toast.makeText(getApplicationContext(), "发表内容不能包含特殊字符，请修改后发表", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				getData(1);
				// getData only starts the fetch; the deletion toast is queued right behind this
				// message as code 6.
				handler.sendEmptyMessage(6);
				break;
			case 6:
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// msg.obj is the row index boxed by the share button's click listener.
				final int position1 = (Integer) msg.obj;
				ShareContent mImageContent;
				// Code 11 is used when the post has a photo, whose URI is attached to the share
				// content and shown in the IOS_LIKE panel. Code 12 shares text and a page link
				// only, in the DEFAULT style.
				mImageContent = new ShareContent("【阳光心健康】",
		                list.get(position1).getTrueName() + "发表了一个心情"
		                                + list.get(position1).getFeelComment() + "来自【阳光心健康】"
		                                + "http://share.example/app.htm",
		                        "http://share.example/app.htm",
		                Uri.parse(list.get(position1).getFeelPhoto()));
		                SocialShare.getInstance(MoodMainActivity.this, clientID).show(
						getWindow().getDecorView(), mImageContent,
						UIWidgetStyle.IOS_LIKE, mDefaultListener);
				break;
			case 12:
				final int position2 = (Integer) msg.obj;
				ShareContent mPageContent;
				mPageContent=new ShareContent("【阳光心健康】",
		        list.get(position2).getTrueName() + "发表了一个心情"
		                                + list.get(position2).getFeelComment() + "来自【阳光心健康】"
		                                + "http://share.example/app.htm",
		                        "http://share.example/app.htm");
		                SocialShare.getInstance(MoodMainActivity.this, clientID).show(
						getWindow().getDecorView(), mPageContent,
						UIWidgetStyle.DEFAULT, mDefaultListener);
			}
			// Runs for every code, including share and toast-only codes, so any message ends the
			// spinner and any pull indicator.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		}
	};
	// 界面组件
	private LinearLayout ll_mood_mood;
	private LinearLayout ll_mood_me;
	private LinearLayout ll_mood_track;
	
	private RelativeLayout rl_mood_wrapper;
	private RelativeLayout rl_mood_show_btn;
	private ImageView iv_mood_btn;
	private LinearLayout ll_mood_keyboard;

	private ListView lv_mood_main;
	/**菜单的开关*/
	private boolean areButtonsShowing;
	
	/**
	 * Binds the reply box, the pull-to-refresh view, the three menu items and the floating-menu
	 * toggle. onCreate must call this before getData.
	 */
	private void init() {
		// 点击评论后的回复框
		et_mood_input = (EditText) findViewById(R.id.et_mood_input);
		et_mood_input.setFocusable(true);
		ll_mood_keyboard=(LinearLayout) findViewById(R.id.ll_mood_keyboard);
		
		pToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_testAndTest_detail);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
		
		ll_mood_mood = (LinearLayout)findViewById(R.id.ll_mood_mood);
		ll_mood_me = (LinearLayout) findViewById(R.id.ll_mood_me);
		ll_mood_track = (LinearLayout) findViewById(R.id.ll_mood_track);
		ll_mood_mood.setOnClickListener(this);
		ll_mood_me.setOnClickListener(this);
		ll_mood_track.setOnClickListener(this);
		
		rl_mood_wrapper = (RelativeLayout) findViewById(R.id.rl_mood_wrapper);	
		// Tapping the dimmed backdrop closes the menu only when it is open; when closed, the tap
		// does nothing.
		rl_mood_wrapper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if (areButtonsShowing) {
					MoodButtonAnimation.startAnimationsOut(rl_mood_wrapper, 300);
					iv_mood_btn.startAnimation(MoodButtonAnimation.getRotateAnimation(-315.0f, 0.0f, 300));
					// The 500 ms delay lets the 300 ms slide-out animation finish before the
					// wrapper is hidden.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							rl_mood_wrapper.setVisibility(View.INVISIBLE);
						}
					}, 500);
					areButtonsShowing = !areButtonsShowing;
					}
			}
		});
		rl_mood_show_btn = (RelativeLayout) findViewById(R.id.rl_mood_show_btn);
		iv_mood_btn = (ImageView) findViewById(R.id.iv_mood_btn);
		lv_mood_main=(ListView) findViewById(R.id.lv_mood_main);
		
		rl_mood_show_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!areButtonsShowing) {
					MoodButtonAnimation.startAnimationsIn(rl_mood_wrapper, 300);
					iv_mood_btn.startAnimation(MoodButtonAnimation.getRotateAnimation(0.0f, -315.0f, 300));
					// Sets the dimmed backdrop behind the buttons that slide in, then makes the
					// wrapper visible so the animation can be seen.
					rl_mood_wrapper.setBackgroundResource(R.drawable.mood_heidi);
					rl_mood_wrapper.setVisibility(View.VISIBLE);
				} else {
					MoodButtonAnimation.startAnimationsOut(rl_mood_wrapper, 300);
					iv_mood_btn.startAnimation(MoodButtonAnimation.getRotateAnimation(-315.0f, 0.0f, 300));
					new Handler().postDelayed(new Runnable(){
						public void run() {
							rl_mood_wrapper.setVisibility(View.INVISIBLE);
						}
					}, 500);
				}
				areButtonsShowing = !areButtonsShowing;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mood_mood:// 我要发表的内容
			if (!Network.isNetworkAvailable(this)) {
				Toast.makeText(MoodMainActivity.this, "当前无网络，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				closeMenu();
			} else {
				if(list==null){
					Toast.makeText(MoodMainActivity.this, "连接超时...",
							Toast.LENGTH_SHORT).show();
					closeMenu();
				}else{
					Intent intent2 = new Intent(this,
							MoodPublishActivity.class);
					closeMenu();
					startActivity(intent2);
				}
			}
			break;
		case R.id.ll_mood_me:// @我的
			if (!Network.isNetworkAvailable(this)) {
				Toast.makeText(MoodMainActivity.this, "当前无网络，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				closeMenu();
				startActivity(new Intent(this, MoodAtMeActivity.class));
			}
			break;
			
		case R.id.ll_mood_track:// 心迹
			if (!Network.isNetworkAvailable(this)) {
				Toast.makeText(MoodMainActivity.this, "当前无网络，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, FeelPathActivity.class);
				intent.putExtra("PATH_TIME", 2);
				closeMenu();
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Plays the slide-out and rotate-back animations, hides the wrapper after 500 ms, and toggles
	 * the flag rather than clearing it. It therefore expects the menu to be open, which holds when
	 * it is called from a menu item.
	 */
	private void closeMenu(){
		MoodButtonAnimation.startAnimationsOut(rl_mood_wrapper, 300);
		iv_mood_btn.startAnimation(MoodButtonAnimation.getRotateAnimation(-315.0f, 0.0f, 300));
		new Handler().postDelayed(new Runnable(){
			public void run() {
				rl_mood_wrapper.setVisibility(View.INVISIBLE);
			}
		}, 500);
		areButtonsShowing = !areButtonsShowing;
	}
	//界面标题
	private void titleManager(){
		// With no launch extras, the screen is hosted inside MainActivity and the left icon opens
		// its menu. Otherwise, a back icon finishes this activity.
		if(TextUtils.isEmpty(getIntent().getStringExtra("position"))&&TextUtils.isEmpty(getIntent().getStringExtra("isFromNotification"))){
			Button btn_lift = (Button)findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton)findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		}else{
			ImageButton btn_lift = (ImageButton)findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton)findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		TextView tv_title = (TextView)findViewById(R.id.tv_title_content);
		tv_title.setText("心迹晒场");
		Button btn_menu = (Button)findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton)findViewById(R.id.ib_title_right);
		ImageButton ibtn_right_pen = (ImageButton)findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.GONE);
		ibtn_right_pen.setVisibility(View.INVISIBLE);
	}
	private ProgressDialog pd;
	/**
	 * A single ProgressDialog is reused for every operation. Its message is set only when it is
	 * first created, so later calls keep the first text.
	 */
	public void showingDialog(String s) {
		if(pd==null){
			pd = new ProgressDialog(this);
			pd.setMessage(s);
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if(pd!=null)if( pd.isShowing()){
			pd.dismiss();
		}
	}

	/**
	 * 功能：集成刷新组件，刷新数据
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down refresh keeps the current page size but scrolls back to the top.
		CommonPosition=0;
		getData(1);
	}

	/**
	 * 功能：集成刷新组件，加载更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Grows the request by one page, for example from "10" to "20", and uses code 4 so the
		// handler scrolls to the new rows.
		pageSize = String.valueOf(Integer.parseInt( pageSize) + 10);
		getData(4);
	}

	/**
	 * 开始时的初始化
	 */
	@Override
	protected void onStart() {
		
		 // onStart runs after onCreate and whenever the screen returns to the foreground,
		 // restoring the first page size and the top position.
		 pageSize = "10";
		 CommonPosition=0;
		super.onStart();
	}
	/**
	 * 功能：发表评论按钮
	 * @param v
	 */
	public void replyBtn(View v){
		// Blank or whitespace-only input is rejected before any network call.
		if(TextUtils.isEmpty(et_mood_input.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "请输入要发表的内容", Toast.LENGTH_SHORT).show();
		}else{
		getDiscussData();}
	}
	
/**
 * Clears the previous text, shows the reply bar, focuses the field and forces the soft keyboard
 * open. The caller then fills in the reply-target fields.
 */
private void keyboardVisiable(){
	                et_mood_input.setText("");
					ll_mood_keyboard.setVisibility(View.VISIBLE);
					et_mood_input.requestFocus();
					InputMethodManager inputManager =(InputMethodManager)et_mood_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   

        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);  
}
	/**
	 * Sends the typed reply for the post at huifuPosition using the current reply-target fields.
	 * Any exception, including from the call or from reading its first element, is reported as
	 * code -13, the special-character message. A null result gives -1, and anything else gives 2,
	 * which hides the bar and reloads.
	 */
	private void getDiscussData(){
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}else{
		showingDialog("正在申请操作...");
		new Thread() {
			@Override
			public void run() {
				mMood = new MyMood(getApplicationContext());
				try {
					response=mMood.SaveReplyCommonNew(replyID, shareUserID+"|"+teamID+"|"+AtID, list.get(huifuPosition).getFeelRecordID(), et_mood_input.getText().toString().trim()).get(0).toString();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-13);
					return;
				}
				System.out.println("response-----response-------"+response);
				if (response == null)
					handler.sendEmptyMessage(-1);
				else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	}
	/**
	 * 心情列表适配器
	 * 
	 */
	public class MoodItemLVAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
				View view = View.inflate(getApplicationContext(),	R.layout.mood_main_listview_item, null);
				// -----控件初始化
				final ViewHolder holder = new ViewHolder();
				holder.tv_mood_user_nickname = (TextView) view.findViewById(R.id.tv_mood_user_nickname);
				holder.tv_mood_published_time = (TextView) view.findViewById(R.id.tv_mood_published_time);
				holder.tv_mood_published_content = (TextView) view.findViewById(R.id.tv_mood_published_content);
				holder.tv_mood_published_location = (TextView) view.findViewById(R.id.tv_mood_published_location);
				holder.tv_mood_zan_person = (TextView) view.findViewById(R.id.tv_mood_zan_person);
				
				holder.iv_mood_user_image = (ImageView) view.findViewById(R.id.iv_mood_user_image);
				holder.iv_mood_published_image = (ImageView) view.findViewById(R.id.iv_mood_published_image);
				
				holder.tv_mood_discuss = (TextView) view.findViewById(R.id.tv_mood_discuss);
				holder.iv_mood_face = (ImageView) view.findViewById(R.id.iv_mood_face);
				holder.tv_mood_face = (TextView) view.findViewById(R.id.tv_mood_face);
				holder.iv_mood_zan1 = (ImageView) view.findViewById(R.id.iv_mood_zan1);
				holder.iv_mood_huifu1 = (ImageView) view.findViewById(R.id.iv_mood_huifu1);
				holder.ll_mood_zan = (LinearLayout) view.findViewById(R.id.ll_mood_zan);
				holder.ll_mood_discuss_container = (LinearLayout) view.findViewById(R.id.ll_mood_discuss_container);
				
				holder.rl_mood_zan_huifu = (RelativeLayout) view.findViewById(R.id.rl_mood_zan_huifu);
				holder.iv_mood_delete = (ImageView) view.findViewById(R.id.iv_mood_delete);
				holder.iv_mood_share=(ImageView) view.findViewById(R.id.iv_mood_share);
				
				// -----将数据加载到控件中
				holder.tv_mood_user_nickname.setText((list.get(position).getTrueName()));
				// The first four characters are compared as the year with the current one. For a
				// time in yyyy-MM-dd HH:mm:ss form, the same-year branch shows MM-dd HH:mm and the
				// other branch shows yyyy-MM-dd HH:mm. Both branches drop the seconds by keeping
				// only the first two ':'-separated parts.
				if(DateUtil.getDate().substring(0, 4).equals((list.get(position).getCreateTime().substring(0, 4)))){
					holder.tv_mood_published_time.setText(list.get(position).getCreateTime().substring(5).split(":")[0]+":"+list.get(position).getCreateTime().substring(5).split(":")[1]);
				}else{
					holder.tv_mood_published_time.setText(list.get(position).getCreateTime().split(":")[0]+":"+list.get(position).getCreateTime().split(":")[1]);
				}
				String temp = list.get(position).getFeelWordIDMark();
				// The mood ID is matched by scanning the parsed XML list. The icon is decoded
				// synchronously from a file in the app data directory, and with no match the icon
				// stays as the layout left it.
				for (int i = 0; i < list_moods.size(); i++) {
					if (list_moods.get(i).getId().equals(temp)) {
						setImage2(holder.iv_mood_face,
								"/data/data/com.fenvirex.goldensunshine_b/FenviRex/"
										+ list_moods.get(i).getImagePath());
					}
				}
				temp = list.get(position).getEventIDMark();
				for (int i = 0; i < list_stress.size(); i++) {
					if (list_stress.get(i).getId().equals(temp)) {
						holder.tv_mood_face.setText(list_stress.get(i).getName());
					}
				}
				
				//心情内容并根据内容数来判断显示与否
				if (!TextUtils.isEmpty(list.get(position).getFeelComment())) {
					holder.tv_mood_published_content.setText(list.get(position).getFeelComment());
					view.findViewById(R.id.tv_mood_published_content).setVisibility(View.VISIBLE);
				}	
				
				if(!TextUtils.isEmpty(list.get(position).getLocation())){
					holder.tv_mood_published_location.setText(list.get(position).getLocation());
					view.findViewById(R.id.ll_mood_location).setVisibility(View.VISIBLE);	
				}else{
					view.findViewById(R.id.ll_mood_location).setVisibility(View.GONE);	
				}
				
				if (!TextUtils.isEmpty(list.get(position).getUserImage())) {
					view.findViewById(R.id.iv_mood_user_image).setVisibility(View.VISIBLE);
					setImage(holder.iv_mood_user_image, list.get(position).getUserImage());
				}
				holder.iv_mood_user_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("image", list.get(position)
								.getUserImage());
						intent.setClass(context, ShowWebImageActivity.class);
						context.startActivity(intent);
					}
				});
				if(!TextUtils.isEmpty(list.get(position).getFeelPhoto())){
					setImage(holder.iv_mood_published_image, list.get(position).getFeelPhoto());
					view.findViewById(R.id.iv_mood_published_image).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.iv_mood_published_image).setVisibility(View.GONE);
				}
				holder.iv_mood_published_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("image", list.get(position)
								.getFeelPhoto());
						intent.setClass(context, ShowWebImageActivity.class);
						context.startActivity(intent);
					}
				});
				
					if(!TextUtils.isEmpty(list.get(position).getZanTrueName())){
						holder.tv_mood_zan_person
						.setText(list.get(position).getZanTrueName());
						holder.tv_mood_zan_person.setVisibility(View.VISIBLE);
						holder.ll_mood_zan.setVisibility(View.VISIBLE);	
					}else{
						holder.tv_mood_zan_person.setVisibility(View.GONE);	
					}
					
					//自己发表的心情只显示删除
					uSp=new UserInfoSPUtil(getApplicationContext());
					// On the user's own post only delete is offered; the like and reply buttons
					// are hidden.
					if(list.get(position).getUserID().equals(uSp.getUserId())){
						holder.iv_mood_delete.setVisibility(View.VISIBLE);
						holder.iv_mood_zan1.setVisibility(View.GONE);
						holder.iv_mood_huifu1.setVisibility(View.GONE);
						
					}else{
						holder.iv_mood_delete.setVisibility(View.GONE);
					}
					holder.iv_mood_share.setVisibility(View.VISIBLE);
					
					// A zan value of "1" means the current user already liked the post. The icon
					// switches to the liked image, and the click handler then treats a tap as an
					// unlike.
					if(list.get(position).getZan().equals("1")){
							holder.iv_mood_zan1.setImageResource(R.drawable.mood_zan_lv);
							}
					
					//评论
					if(list_child.get(position) != null){
						holder.ll_mood_discuss_container.setVisibility(View.VISIBLE);
						System.out.println(position+"==="+list_child.get(position).toString());
						addReplys(holder.ll_mood_discuss_container, list_child.get(position), position);
					}
					//分享
				    mDefaultListener=new DefaultListener();
					holder.iv_mood_share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Network.isNetworkAvailable(MoodMainActivity.this)) {
								Toast.makeText(MoodMainActivity.this,
										"当前无网络，请检查您的网络！",
										Toast.LENGTH_SHORT).show();
							} else {

								// Posts with a photo use code 11, which attaches the image; the
								// others use code 12.
								if (!TextUtils.isEmpty(list.get(position)
										.getFeelPhoto())) {
									Message msg=Message.obtain();
									msg.obj=position;
									msg.what=11;
									handler.sendMessage(msg);
								} else {
										Message msg=Message.obtain();
										msg.obj=position;
										msg.what=12;
										handler.sendMessage(msg);
									}
								}
						}
					});
					holder.iv_mood_delete.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							System.out.println("delete"+position);
							if (!Network.isNetworkAvailable(MoodMainActivity.this)) {
								Toast.makeText(MoodMainActivity.this,
										"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
							} else {
								popupDelWindow("心情", list.get(position).getFeelRecordID(), list.get(position).getReplyID(), position);
								}
						}});
					holder.iv_mood_zan1.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if (!Network.isNetworkAvailable(MoodMainActivity.this)) {
								Toast.makeText(MoodMainActivity.this,
										"当前无网络，请检查您的网络！",
										Toast.LENGTH_SHORT).show();
							} else {
								System.out.println("zan"+position);
								//取消赞
								if (list.get(position).getZan().equals("1")) {
									showingDialog("正在申请操作...");
									new Thread() {
										@Override
										public void run() {
											super.run();
											// Unliking counts as successful when the response
											// contains "1". CommonPosition is then set so the code
											// -3 reload returns to this row.
											if (mMood.DelZan(list.get(position).getFeelRecordID())
													.indexOf("1") != -1) {
												CommonPosition=position;
												handler.sendEmptyMessage(-3);
											} else {
												handler.sendEmptyMessage(-4);
											}

										}
									}.start();

								} else {
									//点赞
									if (!Network.isNetworkAvailable(MoodMainActivity.this)) {
										Toast.makeText(MoodMainActivity.this,
												"当前无网络，请检查您的网络！",
												Toast.LENGTH_SHORT).show();
									} else {
										showingDialog("正在申请操作...");
										new Thread() {
											@Override
											public void run() {
												mMood = new MyMood(getApplicationContext());
												response = mMood.SaveZanNew(list.get(position).getFeelRecordID());
												 
												System.out.println(list.get(position).getFeelRecordID());
												System.out.println(response);
												if (response == null)
													handler.sendEmptyMessage(-1);
												else {
													// A leading "0" means failure. Otherwise the first
													// two characters are skipped, and the rest is stored
													// as the liker name, appended after a comma when
													// ll_mood_zan is visible and used on its own when it
													// is not.
													if (response.substring(0, 1).equals("0")) {
														handler.sendEmptyMessage(-2);
													} else {
														if (holder.ll_mood_zan.getVisibility() == View.VISIBLE) {
															list.get(position).setZanTrueName(
																	list.get(position).getZanTrueName()+","+response
																			.substring(2));
														} else {
															list.get(position)
																	.setZanTrueName(response
																			.substring(2));
														}
														list.get(position).setZan("1");
														CommonPosition=position;
														// Code 2 reloads the whole feed anyway, so the local
														// edits above only matter until the new data
														// arrives.
														handler.sendEmptyMessage(2);
													}
												}
											}}.start();
										}	
								}
							}
						}});
					// Replying to the post itself: the target is the post owner, with teamID and
					// replyID at "0", and the hint is cleared.
					holder.iv_mood_huifu1.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
										System.out.println("huifu"+position);
										keyboardVisiable();
										et_mood_input.setHint("");
										huifuPosition = position;
										CommonPosition=position;
										//评论、回复信息设置初始化
										shareUserID = list.get(position).getUserID();
										teamID = "0";
										replyID = "0";
										System.out.println("shareUserID==="+shareUserID);
										System.out.println("teamID==="+teamID);
										System.out.println("replyID==="+replyID);
								}
								});			
			return view;
		}

	}
	
	/**
	 * Rebuilds the container from scratch, adding one inflated row per non-null reply. Tapping a
	 * reply by the current user offers to delete it. Tapping anyone else's reply opens the reply
	 * bar aimed at that replyer.
	 */
	private void addReplys(LinearLayout  view, List<MoodChildItemVo> list_child, final int position){
		view.removeAllViews();
		for (int i = 0; i < list_child.size(); i++) {
			final View reply = View.inflate(getApplicationContext(), R.layout.mood_discuss_reply_item, null);
			if (list_child.get(i) != null) {
				setViews(list_child.get(i), reply, position);
				reply.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Compares the replyer ID stored in the row's hidden text view with
						// mMood.userId, from the MyMood instance most recently created.
						if((""+((TextView)reply.findViewById(R.id.tv_mood_replyer_id)).getText()).equals(mMood.userId)){
							System.out.println(mMood.userId);
							if (ll_mood_keyboard.getVisibility() == View.VISIBLE) {
								ll_mood_keyboard.setVisibility(View.GONE);
							}
							popupDelWindow("评论",
									list.get(position).getFeelRecordID(),
									""+((TextView)reply.findViewById(R.id.tv_mood_reply_id)).getText(), position);
						}else{
						System.out.println(((TextView)reply.findViewById(R.id.tv_mood_replyer_name)).getText());
						//评论、回复信息设置初始化
						keyboardVisiable();
						shareUserID = list.get(position).getUserID();
						teamID = ""+((TextView)reply.findViewById(R.id.tv_mood_replyer_id)).getText();
						replyID = ""+((TextView)reply.findViewById(R.id.tv_mood_reply_id)).getText();
						TextView tvTemp = (TextView)reply.findViewById(R.id.tv_mood_click_position);
						// Reads back the post index that setViews wrote into this row, which
						// equals the position passed to addReplys.
						huifuPosition = Integer.parseInt(tvTemp.getText().toString());
						CommonPosition=Integer.parseInt(tvTemp.getText().toString());
						et_mood_input.setHint(
								"@"+((TextView)reply.findViewById(R.id.tv_mood_replyer_name)).getText());
					}}});
				view.addView(reply);
			}
		}
	}
	/**
	 * Copies one reply's fields into its row. It also stores the replyer ID, reply ID and post
	 * index in text views, and the tap handler in addReplys reads them back from there.
	 */
	private void setViews(MoodChildItemVo mciVo, View v, int position){
		TextView replyer_name = (TextView) v.findViewById(R.id.tv_mood_replyer_name);
		replyer_name.setText(mciVo.getReplyerName());
		
		TextView at_name = (TextView) v.findViewById(R.id.tv_mood_at_name);
		// When the reply has no @ target, the whole @-name row is hidden rather than left empty.
		if(TextUtils.isEmpty(mciVo.getATName())){
			((LinearLayout)v.findViewById(R.id.ll_mood_at_name)).setVisibility(View.GONE);
		}else{
		at_name.setText(mciVo.getATName());}
		
		TextView replyer_content = (TextView) v.findViewById(R.id.tv_mood_reply_content);
		replyer_content.setText(mciVo.getReplyContent());
		TextView replyer_id = (TextView) v.findViewById(R.id.tv_mood_replyer_id);
		replyer_id.setText(mciVo.getReplyerID());
		TextView reply_id = (TextView) v.findViewById(R.id.tv_mood_reply_id);
		reply_id.setText(mciVo.getReplyID());
		TextView tv_mood_click_position = (TextView) v.findViewById(R.id.tv_mood_click_position);
		tv_mood_click_position.setText(position+"");
	}

	static class ViewHolder {
		ImageView iv_mood_user_image;
		ImageView iv_mood_published_image;
		ImageView iv_mood_face;
		ImageView iv_mood_zan1;
		ImageView iv_mood_huifu1;
		TextView tv_mood_user_nickname;
		TextView tv_mood_published_time;
		TextView tv_mood_published_content;
		TextView tv_mood_published_location;
		TextView tv_mood_face;
		TextView tv_mood_discuss;
		TextView tv_mood_zan_person;
		LinearLayout ll_mood_zan;
		LinearLayout ll_mood_discuss_container;
		ImageView iv_mood_delete;
		public ImageView iv_mood_share;
		RelativeLayout rl_mood_zan_huifu;
	}
	/**
	 * Loads the default head image once. An empty URL shows that image directly; any other URL is
	 * fetched by AsynImageLoader, with the default as its placeholder.
	 */
	private void setImage(ImageView imageView, String maillImageID) {
		if (defaultBitmap == null)
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),
					R.drawable.feel_user_default_head);
		if (TextUtils.isEmpty(maillImageID)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader
			.getInstance(defaultBitmap).loadBitmap(imageView,
							maillImageID);
		}
	}
	
	/**
	 * Decodes on the calling thread. When BitmapFactory cannot decode the file it returns null,
	 * which leaves the view with no image.
	 */
	private void setImage2(ImageView imageView,String maillImageID) {
		  imageView.setImageBitmap(BitmapFactory.decodeFile(maillImageID));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ll_mood_keyboard.getVisibility() == View.VISIBLE) {
			ll_mood_keyboard.setVisibility(View.GONE);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 删除心情或评论
	 */
	private void popupDelWindow(String type, final String _FeelID, final String _ReplyID, final int position) {
		final MessageDialog dialog = new MessageDialog(context);
		TextView tView_message = (TextView) dialog.getView().findViewById(R.id.textView_messagedialog_message);
		// 17 is Gravity.CENTER, the value of CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL
		// (1).
		tView_message.setGravity(17);
		tView_message.setText("您确定要删除此"+type+"？");
		Button btn_ok = dialog.getOkButton();
		btn_ok.setText("确定");
		Button btn_no = dialog.getCancelButton();
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!Network.isNetworkAvailable(MoodMainActivity.this)) {
					Toast.makeText(MoodMainActivity.this, "当前无网络，请检查您的网络！",
							Toast.LENGTH_SHORT).show();
				} else {
					showingDialog("正在申请操作...");
					new Thread() {
						@Override
						public void run() {
						super.run();
							String response=mMood.deleteMoodOrReply(_FeelID, _ReplyID==null?"0":_ReplyID);
							
							System.out.println("deleteMoodOrReply "+response);	
							if(response==null)
							handler.sendEmptyMessage(-1);
							else if(response.contains("0"))
							handler.sendEmptyMessage(-5);
							else if(response.contains("1")){
								CommonPosition=position;
							handler.sendEmptyMessage(5);
							}
						}
					}.start();
				}
			}
		});

		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so only the two buttons can close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * 提示操作结果
	 * 
	 * @param rId
	 * @param msg
	 */
	private void showAlert(final int rId, final String msg) {
		shareHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(
								MoodMainActivity.this)
								.setPositiveButton(R.string.ok, null).create();
						mAlertDialog.setTitle(rId);
						mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					} else if (mAlertDialog != null
							&& !mAlertDialog.isShowing()) {
						mAlertDialog.setTitle(rId);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Created on the main thread when the activity is constructed, so runnables posted to it touch
	 * the UI from that thread.
	 */
	final Handler shareHandler = new Handler();
	/**
	 * Receives share results: every completion variant shows the same toast, a cancel does
	 * nothing, and an error opens the failure alert with the exception message.
	 */
	private class DefaultListener implements IBaiduListener {
		@Override
		public void onComplete(JSONObject jsonObject) {
			Toast.makeText(MoodMainActivity.this, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(JSONArray jsonArray) {
			Toast.makeText(MoodMainActivity.this, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(BaiduException baiduException) {
			showAlert(R.string.share_failed, baiduException.getMessage());

		}

		@Override
		public void onComplete() {

			Toast.makeText(MoodMainActivity.this, R.string.share_complete,
					Toast.LENGTH_SHORT).show();

		}
	}
}

/*
 * Hosts the main screen as an ActivityGroup whose MainFlipperLayout holds a left menu list and a
 * right content pane, each right pane being the decor view of a child activity started through the
 * LocalActivityManager. onCreate reads push extras to pick the first pane and keep an ID, builds
 * the layout, then starts a background version check whose result goes through the handler, which
 * shows an update dialog on the main thread. Menu taps call openView, which reuses a view cached
 * in map by position or starts its child activity once. Opening the side menu triggers a
 * new-message check, and child screens collect the push IDs once through getParamters.
 */
package com.fenvirex.ui;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MessageRecord;
import com.fenvirex.network.UserBase;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.adapter.MainLeftLVAdapter;
import com.fenvirex.ui.audio.PsyDebugMainActivity;
import com.fenvirex.ui.consult.NewConsultDetailActivity;
import com.fenvirex.ui.information.InfoMainActivity;
import com.fenvirex.ui.mood.MoodMainActivity;
import com.fenvirex.ui.test.TestMainActivity;
import com.fenvirex.ui.video.VideoMainActivity;
import com.fenvirex.ui.view.MainFlipperLayout;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.ui.yonkoma.PsychologyMainActivity;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主Activity
 * 1.检测软件，资源版本
 * 2.左侧视图
 * 3.各种业务视图
 * 5.检测是否有新消息
 * 6.退出应用
 * 7.通知栏信息设置
 *
 */
public class MainActivity extends ActivityGroup implements AdapterView.OnItemClickListener, MainFlipperLayout.OnOpenListener {
	
	/**
	 * Set in onCreate and returned by getInstance so other screens can reach this activity; it
	 * holds the most recently created instance.
	 */
	private static MainActivity instance;

	private MainFlipperLayout mRoot;
	
	View view_left;
	View view_right;
	/**
	 * Right-pane decor views keyed by menu position, the same index used for intentView, so each
	 * child activity is started once and later taps reuse its view; entry 4 is dropped whenever
	 * another position is opened.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	
	/**
	 * Index into intentView of the pane shown first; stays 0 (HomeActivity2) unless handleIntent
	 * sets 5, 1 or 6 from a push intent.
	 */
	private int firstPostion;
	
	/**
	 * Push IDs held until the matching child calls getParamters; handleIntent sets at most one of
	 * the three per launch.
	 */
	private String fmID;
	private String testID;
	private String newsID;
	
	/**
	 * Message codes for handler: PROGRAM_VERSION carries an app update list, RESOURCE_VERSION a
	 * resource update list.
	 */
	protected static final int PROGRAM_VERSION = 0;
	protected static final int RESOURCE_VERSION = 1;
	protected static final int RESOURCE_VERSION_END = 2;
	
	ListView lv_left;
	MainLeftLVAdapter mLvAdapter;
	private Button btnOk;
	private Button btnNo;
	
	ServiceManager serviceManager;//通知栏信息
	MessageRecord mRecord;//新消息提示信息
	
	/**
	 * Ten intents, indices 0 to 9; a left-list position is used directly as an index here, so the
	 * list must not offer a position past 9.
	 */
	Intent[] intentView;
	
	private MessageDialog mMessageDialog;
	
	/**
	 * Keys accepted by getParamters, one per push ID field.
	 */
	public static final int TYPE_FM = 1;
	public static final int TYPE_TEST = 2;
	public static final int TYPE_NEWS = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecord = new MessageRecord(this);
		instance = this;
		// Must run before initRootView, because firstPostion chosen here decides which child
		// activity is started first.
		handleIntent();
		initRootView();//添加左右自定义布局视图,添加点击事件
		setContentView(mRoot);
		MyApplication.addListItem(this);
		versionDetector();//检测版本       
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so each return to this screen builds a new ServiceManager and
		// starts the service again.
		startNotificationService();//开启服务
	}
	
	private void handleIntent(){
		Intent intent=getIntent();
		// Only push intents count; FmID is checked first, then TestID, then NewsID, and the first
		// non-empty one wins: FmID opens index 5 (PsyDebugMainActivity), TestID index 1
		// (TestMainActivity), NewsID index 6 (PsychologyMainActivity).
		if(intent.getBooleanExtra("isPush", false)){
			if(!TextUtils.isEmpty(intent.getStringExtra("FmID"))){
				fmID=intent.getStringExtra("FmID");
				firstPostion=5;
			}else if(!TextUtils.isEmpty(intent.getStringExtra("TestID"))){
				testID=intent.getStringExtra("TestID");
				firstPostion=1;
			}else if(!TextUtils.isEmpty(intent.getStringExtra("NewsID"))){
				newsID= intent.getStringExtra("NewsID");;
				firstPostion=6;
			}
		}
	}
	/**
	 * 检测新消息
	 */
	String isNewMessage = "0";
	/**
	 * Does nothing without network; otherwise asks mRecord on a worker thread and posts TOO_LATE
	 * for null or "0", HAS_NEW for "1", and nothing for any other reply.
	 */
	public void checkNewMessage(){
		if(Network.isNetworkAvailable(this)){
			new Thread(){
				@Override
				public void run() {
					isNewMessage = mRecord.CheckNewMessage();
					if(isNewMessage==null||isNewMessage.equals("0")){
						handler.sendEmptyMessage(TOO_LATE);
					}else if ("1".equals(isNewMessage)){
						handler.sendEmptyMessage(HAS_NEW);
					}
					
				}
			}.start();
		}
	}
	
	private void initRootView() {
		mRoot = new MainFlipperLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(params);
		mRoot.setOnOpenListener(this);

		intentView = new Intent[]{
				new Intent(this, HomeActivity2.class),
				new Intent(this, TestMainActivity.class),
				new Intent(this, MoodMainActivity.class),
				new Intent(this, InfoMainActivity.class),
				new Intent(this, MusicActivity.class),
				new Intent(this, PsyDebugMainActivity.class),
				new Intent(this, PsychologyMainActivity.class),
				new Intent(this, VideoMainActivity.class),//视频
				new Intent(this, NewConsultDetailActivity.class),
				new Intent(this, SettingActivity.class) };
		initViewLeft();
 		// Only a push start on index 5 gets FLAG_ACTIVITY_REORDER_TO_FRONT.
 		if(firstPostion==5){//作用：跳转需要
 			intentView[firstPostion].addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		// The first pane is started under the id "rightView" with no position suffix, but it is
		// also stored in map, so openView reuses this view for the same position instead of
		// starting a second child.
		view_right = getLocalActivityManager().startActivity("rightView", intentView[firstPostion]).getDecorView();
		map.put(firstPostion, view_right);

		// Left view is added before the right one, so the menu sits at child index 0 and the
		// content pane at index 1 of mRoot.
		mRoot.addView(view_left, params);
		mRoot.addView(view_right, params);
	}
	/**
	 * 初始化左侧界面
	 */
	private void initViewLeft() {
		view_left = LayoutInflater.from(this).inflate(R.layout.main_left_layout, null);
		lv_left = (ListView) view_left.findViewById(R.id.listView_main_left);
		mLvAdapter = new MainLeftLVAdapter(this);
		lv_left.setAdapter(mLvAdapter);
		lv_left.setOnItemClickListener(this);
	}
	
	/**
	 * 测试模块权限
	 */
	private boolean testPermission(int position){
		// Returns true unless the stored no-permission string contains the position followed by a
		// comma, and only positions 1 to 5 are checked; e.g. with "2,5," position 5 gives false,
		// position 3 gives true, and position 7 always gives true.
		boolean isNoPers=true;
		String str=new UserInfoSPUtil(this).getNoPermission();
		switch (position) {
		case 1:
			if(str.contains("1,")){
				isNoPers = false;
			}
			break;
		case 2:
			if(str.contains("2,")){
				isNoPers = false;
			}
			break;
		case 3:
			if(str.contains("3,")){
				isNoPers = false;
			}
			break;
		case 4:
			if(str.contains("4,")){
				isNoPers = false;
			}
			break;
		case 5:
			if(str.contains("5,")){
				isNoPers = false;
			}
			break;
		default:
			break;
		}
		
		return isNoPers;
	}
	/**
	 * 左侧视图的点击事件接口
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// State 0 is the one in which onKeyDown calls mRoot.open(), so a tap only switches panes
		// when mRoot is not in that state.
		if (mRoot.getScreenState() != 0) {
			openView(position);
		}
	}
	/**
	 * 通知栏信息设置
	 * 启动服务
	 */
	public void startNotificationService(){
		// A new ServiceManager replaces the previous one each call; stopNotificationService stops
		// only the latest and needs this method to have run first, or serviceManager is null.
		serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.icon);
		serviceManager.startService();
	}
	/**
	 * 关闭服务
	 */
	public void stopNotificationService(){
		serviceManager.stopService();
	}
	
	/**
	 * 版本检测更新
	 */
	public void versionDetector() {
		new Thread() {
			// Built when the thread object is created, on the calling thread, not inside run.
			UserBase userBase = new UserBase(MainActivity.this);

			@Override
			public void run() {
				List<XmlVo> result = userBase.existsNewResource(""
						+ GetVersion.getVersionName(getApplicationContext()));
				LogUtil.i("new version resource path is " + result);
				if (result != null && result.size() > 0) {
					
					// Only the first entry decides: type "1" posts the whole list as an app
					// update, type "2" makes a second checkResource call and posts that list even
					// when it is null or empty, and any other type posts nothing.
					if (result.get(0).getResourceType().equals("1")) {// 软件版本
						
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = PROGRAM_VERSION;
						handler.sendMessage(msg);

					} else if (result.get(0).getResourceType().equals("2")) {// 资源版本
						
						List<XmlVo> resoultSource = userBase.checkResource(MainActivity.this, ""
								+ GetVersion.getVersionName(MainActivity.this.getApplicationContext()), "");

						Message msg = handler.obtainMessage();
						msg.obj = resoultSource;
						msg.what = RESOURCE_VERSION;
						handler.sendMessage(msg);
					}
				}
			}

		}.start();
	}
	
	private static final int HAS_NEW = 99;
	private static final int TOO_LATE = -99;
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * build and show dialogs.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRAM_VERSION:
				@SuppressWarnings("unchecked")
				List<XmlVo> result = (List<XmlVo>) msg.obj;
				// get(0) is reached only for lists versionDetector already found non-empty;
				// getImportant "1" forces the update, "0" or any other value leaves it optional.
				if(result!=null&&result.get(0)!=null){
					boolean isForce=false;
					if("0".equals(result.get(0).getImportant())){
						isForce=false;
					}else if("1".equals(result.get(0).getImportant())){
						isForce=true;
					}
					popupNewVersionWindow(getApplicationContext(), result.get(0).getPath(),
							result.get(0).getDescription(),isForce);
				}
				break;
			case RESOURCE_VERSION:
				boolean isForce=false;
				@SuppressWarnings("unchecked")
				List<XmlVo> resultResource = (List<XmlVo>) msg.obj;
				// A null or empty list from checkResource gives null here, and no dialog is shown.
				XmlVo xmlVo = (resultResource != null && !resultResource.isEmpty()) ? resultResource.get(0) : null;
				if (xmlVo != null && !xmlVo.equals(null)) {

					// For any non-null xmlVo this branch is taken, so every resource update is
					// shown as forced, with the No button hidden.
					if (!xmlVo.equals(null)) {
						isForce=true;
						System.out.println(xmlVo.getPath());
					}
					popupNewVersionWindow(getApplicationContext(), xmlVo.getPath(),
							xmlVo.getDescription(),isForce);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCapture = false;// 是否捕获
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// State 0 opens the menu, state 1 closes it onto the current right pane; in any other
			// state nothing moves but the key is still consumed.
			if (mRoot.getScreenState() == 0) {
				mRoot.open();
			} else if (mRoot.getScreenState() == 1) {
				mRoot.close(view_right);
			}
			isCapture = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms finish the activity; e.g. a press at 10000 shows the
			// toast and stores 10000, a press at 11500 (gap 1500) finishes, while a press at 12500
			// (gap 2500) shows the toast again and restarts the timing. firstClickTime starts at
			// 0, so the first press always shows the toast.
			secondClickTime = System.currentTimeMillis();
			if(secondClickTime - firstClickTime < 2000 ){
				finish();
			}else{
				Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
				firstClickTime = secondClickTime;
			}
			isCapture = true;
		} else {
			isCapture = super.onKeyDown(keyCode, event);
		}
		return isCapture;
	}
	/**
	 * 版本更新提示框
	 * 参见指令版本MainActivity_old
	 * @param context
	 * @param path检测升级路径
	 * @param newVersionContent升级信息
	 * @param isForce是否强制更新
	 */
	public void popupNewVersionWindow(final Context context,
			final String path, String newVersionContent,boolean isForce) {
		// The check's answer can come after the user has left the screen, which then shows nothing.
		if (isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.newversion_layout, null);
		btnOk = (Button) view.findViewById(R.id.button_alarm_ok);
		btnNo = (Button) view.findViewById(R.id.button_alarm_no);
		
		// A forced update hides No, and with setCancelable(false) below, OK is the only way to
		// close the dialog.
		if(isForce){
			btnNo.setVisibility(View.GONE);
		}
		
		TextView tv_content = (TextView) view
				.findViewById(R.id.textView_newversion_content);
		// The description text is rendered as HTML.
		tv_content.setText(Html.fromHtml(newVersionContent));
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mMessageDialog.dismiss();
				update(path);
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
		// mMessageDialog is shared with noPermissionDialog, and the button listeners read the
		// field at click time, so they dismiss whichever dialog it holds then.
		mMessageDialog = new MessageDialog(this, view);
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}

	/**
	 * 版本更新
	 * @param url
	 */
	public void update(String url) {
		// Opens the update URL with ACTION_VIEW in a new task, leaving the download to whatever
		// app handles that URI.
		Uri path = Uri.parse(url);
		Intent returnIt = new Intent(Intent.ACTION_VIEW, path);
		returnIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(returnIt);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeListItem(this);
	}
	
	public static MainActivity getInstance(){
		return instance;
	}
	
	public void open(){
		if (mRoot.getScreenState() == 0) {
			mRoot.open();
		}
	}
/**
 * 开启侧滑视图，容器装入activity
 * @param position
 */
	public void openView(int position) {
		// Leaving position 4 tears down its MusicActivity: closeActivity is called, the cached
		// view is dropped and the child "rightView4" is destroyed, so coming back to 4 starts it
		// fresh.
		if(map.size()!=0&&position!=4&&map.containsKey(4)){
			MusicActivity.getInstance().closeActivity();
			map.remove(4);			
			getLocalActivityManager().destroyActivity("rightView" + 4, true);
		}
		
		if (map.get(position) != null) {
			view_right = map.get(position);
		} else {
				// The child id carries the position, so each position gets its own activity in the
				// LocalActivityManager.
				view_right = getLocalActivityManager().startActivity("rightView" + position, intentView[position])
						.getDecorView();
				map.put(position, view_right);
		}
		mRoot.close(view_right);
		
		// Positions 0 and 7 refresh the static HomeActivity and QuestionNaireActivity instances,
		// when present, by calling their onResume directly, since a reused cached view does not
		// resume on its own.
		if(position == 0 && HomeActivity.getInstance()!=null){
			HomeActivity.getInstance().onResume();
		}
		if(position ==7 && QuestionNaireActivity.getInstance()!= null){
			QuestionNaireActivity.getInstance().onResume();
		}
	}

	/**
	 * Called by mRoot when the side menu opens; each opening starts a new-message check.
	 */
	public void onOpen() {
		checkNewMessage();
	}

	private long firstClickTime = 0;
	private long secondClickTime;
	/**
	 * Each ID is handed out once: the field is cleared after reading, so a second call for the
	 * same type returns null, and an unknown type returns null and changes nothing.
	 */
	public String getParamters(int type) {
		String paramters = null;
		switch (type) {
		case TYPE_FM:
			paramters = fmID;
			fmID = null;
			break;
		case TYPE_TEST:
			paramters = testID;
			testID = null;
			break;
		case TYPE_NEWS:
			paramters = newsID;
			newsID = null;
			break;
		default:
			break;
		}
		return paramters;
	}
	
	public void noPermissionDialog(){		
		// Replaces any dialog held in mMessageDialog; it has only an OK button and cannot be
		// cancelled, so OK is the only way out.
		mMessageDialog = new MessageDialog(this);
		mMessageDialog.setMessage("哦噢,您没有当前模块的使用权限哦！");
		mMessageDialog.setOkButtonInfo("知道了");
		mMessageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
		mMessageDialog.getCancelButton().setVisibility(View.GONE);
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}
}

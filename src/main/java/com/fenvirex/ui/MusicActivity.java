/*
 * Shows the program that is currently playing and drives MusicService by starting it with intents
 * that carry a "play" command, an index and the whole list. The list is fetched on a worker thread
 * through Audio, or read from the FMDBUtil store when offline; online results are saved to the
 * database and then posted to the handler, whose message 1 wires the control buttons and starts
 * playback. Progress and track completion come back as broadcasts that update the seek bar, the
 * time labels and the current item, and a seek goes out as a broadcast. Several public static
 * fields expose state outside the activity, and MusicService's static _id, tempId and player are
 * read here. A bound DownloaderService and DownloadManager handle downloads, and a phone-state
 * listener pauses and resumes playback around calls.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.db.FMDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Audio;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.service.MusicService;
import com.fenvirex.service.MusicService2;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.ui.view.myImageView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DowloadFile;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.IDownloader;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MusicActivity.java
 * @Description: 当前播放音乐的界面
 */
public class MusicActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced by a new, empty AudioVO at the start of every onCreate.
	 */
	public static AudioVO audioVO; // 音频对象
	private ImageButton imageBtnStore;// 收藏
	private ImageButton imageBtnDownload;// 下载
	/**
	 * Public static and reassigned in each onCreate, so it always points at the button of the most
	 * recently created instance.
	 */
	public static ImageButton imageBtnPlay;// 播放
	private ImageButton imageBtnForward;// 上一首
	private ImageButton imageBtnNext;// 下一首
	private myImageView iView_picture;// 专辑图片
	private TextView textName;// 节目名
	private TextView textAuthor;// 作者
	private TextView textSinger;// 演唱者
	private TextView textStartTime;// 开始播放时间
	private TextView textEndTime;// 播放结束时间
	/**
	 * Public static like imageBtnPlay; it is reassigned to the newest instance's lyric view in
	 * onCreate.
	 */
	public static TextView tv_lrc; // 歌词
	private LinearLayout linear_lrc; // 歌词对应的容器-可点击
	private LinearLayout layout_lrc; // 歌词对应的容器
	private LinearLayout layout_click_guid; // 点击图片出现的引导页
	private LinearLayout layout_pull_guid; // 下拉引导页

	private MyCompletionListner completionListner; // 广播接收器
	/**
	 * Set in onCreate to the most recently created activity and returned by getInstance.
	 */
	public static MusicActivity instance = null; // 该类本身实例
	private SeekBar seekBar1;// 拖动条
	/**
	 * Tracks whether playback is believed to be running. The play button, seeking, previous/next,
	 * the call listener and handler message 1 all update it, and onResume uses it to restore the
	 * stop_2_fm icon.
	 */
	public static Boolean isPlaying = true; // 正在播放默认是true
	/**
	 * Index that handler message 1 hands to the service. It is compared with currentId to choose
	 * between a replay and a fresh play.
	 */
	private static int id = 0; // 播放列表索引
	/**
	 * Item currently shown. Previous, onActivityResult, completion and message 1 set it, though
	 * message 1's fresh-play branch uses a local instead.
	 */
	private AudioVO vo = null; // 当前播放的音频节目
	/**
	 * List that the service receives on every command. tempId and MusicService._id are used as
	 * indexes into it.
	 */
	List<AudioVO> audioList;// 集合对象

	private MyProgressBroadCastReceiver receiver; // 进度条接收器
	/**
	 * Static, so it outlives the activity. It starts at 2 and is set to id after a fresh play.
	 * Example: on the first run id 0 differs from 2, so message 1 plays and stores currentId = 0;
	 * a recreated activity then takes the replay branch.
	 */
	private static int currentId = 2; // 当前播放模块的id
	/**
	 * True after a fresh play or a resume and false after a pause or destroy. The replay branch of
	 * message 1 uses it to pick the icon and the value of isPlaying.
	 */
	private static Boolean replaying = false; // 重播标记
	public static Boolean isLoop = true; // 默认循环
	/**
	 * Passed to cancelLoadingDialog by the handler and onDestroy, so those calls dismiss the
	 * dialog only while it is true. A list load or a track change opens the dialog and sets it
	 * false; onKeyDown dismisses regardless.
	 */
	public static boolean flag = true; // 标志是否切歌

	/**
	 * Built lazily once in setPictureImage from R.drawable.cd at the image-view size, and reused
	 * as the placeholder and fallback.
	 */
	Bitmap defaultBitmap; //默认图片

	private Audio audio;// 音频对象
	AsynImageLoader asyn;

	/**
	 * Last time recorded by controlClick.
	 */
	private long firstClickTime; // 第一次点击的时间

	/**
	 * Stays null until the bound DownloaderService connects.
	 */
	IDownloader downloader;
	/**
	 * Created in startService2, then unbound and cleared in onDestroy.
	 */
	private ServiceConnection conn;

	/**
	 * Target index that the previous/next handlers compute before clamping.
	 */
	int id1 = 0;
	/**
	 * Index in audioList of the item treated as current. Favorite, download, resume and the
	 * after-call resume all read it.
	 */
	int tempId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MusicActivity", "onCreate");
		audioVO = new AudioVO();
		// Runs before setContentView. It publishes the handler to MyApplication and binds the
		// downloader service; the handler field already exists because it is initialized when the
		// object is constructed.
		startService2();
		// A window feature has to be requested before content is set, which is why this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉应用的title
		setContentView(R.layout.music_fm);
		instance = this;
		fmdbUtil = new FMDBUtil(this);
		spUtil = new UserInfoSPUtil(this);

		// 获取屏幕宽、高的数值
		DisplayMetrics dm = getAppWidthAndHeight(MusicActivity.this);
		// Stored before any image sizing, because getImageviewWidth and getImageviewHigh derive
		// from devicewidth.
		devicehigh = dm.heightPixels;
		devicewidth = dm.widthPixels;

		// 管理标题的控件
		titleManager();
		
		layout_lrc = (LinearLayout) findViewById(R.id.layout_lrc);
		layout_lrc.setOnClickListener(this);
		
		linear_lrc = (LinearLayout) findViewById(R.id.linearLayout_music_lrc);
		linear_lrc.setOnClickListener(this);
		
		// 引导页
		layout_click_guid = (LinearLayout) findViewById(R.id.layout_fm_click_guid);
		layout_pull_guid = (LinearLayout) findViewById(R.id.layout_fm_pull_guid);
		// Preferences decide whether each guide overlay is shown. MyListener advances from the
		// click guide to the pull guide and clears these flags.
		if (spUtil.getIsFm_click_visible()) {
			layout_click_guid.setVisibility(View.VISIBLE);
		} else {
			layout_click_guid.setVisibility(View.GONE);
		}
		if (spUtil.getIsFm_pull_visible()) {
			layout_pull_guid.setVisibility(View.VISIBLE);
		} else {
			// Within this method, loading and playback start only when the pull guide is hidden.
			// playMusic runs before the buttons below are looked up, but any message it posts is
			// handled on the main looper only after onCreate returns, so those fields are set by
			// then.
			layout_pull_guid.setVisibility(View.GONE);

			// 音乐播放
			playMusic();
		}

		iView_picture = (myImageView) findViewById(R.id.imageview_picture);
		textName = (TextView) findViewById(R.id.music_name);
		textAuthor = (TextView) findViewById(R.id.textview_author);
		textSinger = (TextView) findViewById(R.id.textview_anthor);
		textStartTime = (TextView) findViewById(R.id.music_start_time);
		textEndTime = (TextView) findViewById(R.id.music_end_time);
		seekBar1 = (SeekBar) findViewById(R.id.music_seekBar);

		imageBtnStore = (ImageButton) findViewById(R.id.music_store);
		imageBtnDownload = (ImageButton) findViewById(R.id.music_download);
		imageBtnPlay = (ImageButton) findViewById(R.id.music_play);
		imageBtnForward = (ImageButton) findViewById(R.id.music_forward);
		imageBtnNext = (ImageButton) findViewById(R.id.music_next);
		tv_lrc = (TextView) findViewById(R.id.textView_music_lrc);

		// Each view gets its own MyListener, but the listener keeps no state of its own and works
		// only on the activity's fields.
		layout_click_guid.setOnClickListener(new MyListener());
		layout_pull_guid.setOnClickListener(new MyListener());
		tv_lrc.setOnClickListener(new MyListener());
		iView_picture.setOnClickListener(new MyListener());

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 停止拖动时启动
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The progress sent is the bar's value, which the progress receiver keeps as a
				// percent of the track (position*100/total). After any seek the UI switches to the
				// playing state, whatever state it was in before.
				seekBar1.setProgress(seekBar.getProgress());
				seekBar1.invalidate();
				Intent intent = new Intent("cn.com.karl.seekBar");
				intent.putExtra("seekBarPosition", seekBar
						.getProgress());
				sendBroadcast(intent);
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				isPlaying = true;
			}

			// 开始拖动时触发的回调
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 拖动过程中执行回调
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

		});
		// 注册广播接收器
		completionListner = new MyCompletionListner();
		// Registered in onCreate rather than onStart, so completion keeps updating the current
		// item while the activity is stopped. unRegist is where it is removed.
		IntentFilter filter = new IntentFilter("cn.com.karl.completion");
		registerReceiver(completionListner, filter);
		textStartTime.setText("00:00");
		seekBar1.setProgress(0);
	}

	public void playMusic(){

		// When offline, the list saved for this user is used, and message 1 is posted only if it
		// has items. That message carries no obj, and the handler takes msg.obj only when the
		// network is up, so the stored list stays in audioList.
		audio = new Audio(this);
		if (!Network.isNetworkAvailable(this)) {
			audioList = fmdbUtil
					.findMusicListByUserId(spUtil.getUserId());
			Toast.makeText(MusicActivity.this, "当前网络状态不佳，请您检查你的网络使用状况！", Toast.LENGTH_SHORT)
					.show();
			if (audioList != null && audioList.size()>0) {
				handler.sendEmptyMessage(1);
			}
		} else {
			// 联网获取播放列表
			showProgressDialog("正在加载播放列表……");
			// The dialog opened just above stays up through the handler's own dismiss calls until
			// flag is true again or a key is pressed.
			flag = false;
			WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 4);
			new Thread() {
				public void run() {
					// Asks for page 1 with page size 100 and anchor "0"; the network call runs off
					// the main thread.
					getAudioList("100", "1", "0");
				}

			}.start();
		}
	}
	/**
	 * 判断移动网络状况
	 * @param context
	 * @return
	 */
	private static boolean isFastMobileNetwork(Context context) {
	    TelephonyManager telephonyManager = (TelephonyManager) context
	            .getSystemService(TELEPHONY_SERVICE);
	    
	    boolean flag3gNetWork=false;
	    // Returns true only for network type EVDO revision 0; every other type gives false.
	    if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
	        flag3gNetWork = true;
	    }
	    return flag3gNetWork;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("MusicActivityTAG", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("MusicActivityTAG", "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收者
		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter("cn.com.karl.progress");
		registerReceiver(receiver, filter);
		Log.e("MusicActivityTAG", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the list button that goToList disabled, once the activity is back in front.
		flagBoolean = true;
		Log.e("MusicActivityTAG", "onResume");
		if (isPlaying) {
			imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("MusicActivityTAG", "onStop");
		// Nulling the field lets onStop and unRegist both run without unregistering the same
		// receiver twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("MusicActivityTAG", "onDestroy");
		// Leaving the screen sends "stop" to the service, so playback ends with the activity.
		Intent intent = new Intent(MusicActivity.this, MusicService.class);
		intent.putExtra("play", "stop");
		startService(intent);
		isPlaying = false;
		if (null != imageBtnPlay) {
			imageBtnPlay.setImageResource(R.drawable.proceed_fm);
		}
		replaying = false;
		cancelLoadingDialog(flag);
		// Stops call-state callbacks so the listener no longer sends commands for this destroyed
		// instance.
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
					phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		// closeActivity runs onDestroy before the screen's own destroy does; the connection is unbound once.
		if (conn != null) {
			getApplication().unbindService(conn);
			conn = null;
		}
		// Clears the application's handler only if it is still this instance's, so a newer
		// instance that registered its own handler in startService2 keeps it.
		if (MyApplication.getInstance().getHandler() == handler) MyApplication.getInstance().setHandler(null);
	}

	/**
	 * 注销接收器
	 */
	public void unRegist() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (completionListner != null) {
			unregisterReceiver(completionListner);
		}
	}

	/**
	 * 关闭音乐页面
	 */
	public void closeActivity() {
		// Runs the stop and destroy steps by hand without finishing the activity. The null checks
		// in onStop and onDestroy keep a later framework call from unregistering the progress
		// receiver or removing the phone listener a second time.
		onStop();
		onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, including back, dismisses the loading dialog whatever flag says.
		cancelLoadingDialog(true);
		return super.onKeyDown(keyCode, event);
	}

	public static MusicActivity getInstance() {
		return instance;
	}

	/**
	 * 获取屏幕的宽、高等信息
	 * 
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getAppWidthAndHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Fills the metrics with the default display's size in pixels.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @return int
	 */
	public int getAppWidth() {
		return devicewidth;
	}

	/**
	 * 获取设置img控件的宽度
	 * 
	 * @return int
	 */
	public int getImageviewWidth() {
		// Eighty percent of the screen width; for example, a width of 1080 gives 864.
		return (int) (devicewidth * 0.8);
	}

	/**
	 * 获取设置img控件的高度
	 * 
	 * @return int
	 */
	public int getImageviewHigh() {
		// Three quarters of the image width, a 4:3 box; a width of 1080 gives 1080 * 0.8 * 0.75 =
		// 648.
		return (int) (devicewidth * 0.8 * 0.75);
	}

	/**
	 * 获取屏幕的高度
	 * 
	 * @return int
	 */
	public int getAppHeight() {
		return devicehigh;
	}

	/**
	 * Zero until onCreate reads the display metrics.
	 */
	int devicehigh;
	int devicewidth;

	/**
	 * 通过网络获取播放列表
	 * 
	 * @param pageSize
	 * @param pageIndex
	 * @param anchorID
	 */
	public void getAudioList(String pageSize, String pageIndex, String anchorID) {
		// Called on a worker thread from playMusic and noDataOnClick. A null or empty result posts
		// -1, which puts the retry listener on the buttons; a non-empty list is saved on a further
		// thread.
		List<AudioVO> list = audio.getAudioList(pageSize, pageIndex, anchorID);
		// 列表为空时通知获取失败
		if (list != null && list.size() != 0) {
			new Thread() {
				public void run() {
					saveFM(list);
				};
			}.start();

		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	FMDBUtil fmdbUtil = null;
	UserInfoSPUtil spUtil = null;

	/**
	 * 存储播放列表
	 * 
	 * @param list
	 */
	public void saveFM(List<AudioVO> list) {
		// The delete and the inserts share one transaction, so this user's stored list is replaced
		// as a whole. The same list is then posted as message 1, and it is what playMusic reads
		// when offline.
		fmdbUtil.openWritableDatabase();
		fmdbUtil.getDB().beginTransaction();
		fmdbUtil.deleteAudioByUserID(spUtil.getUserId());
		for (int i = 0; i < list.size(); i++) {
			// Tags each item with the current user id, which is what findMusicListByUserId uses to
			// find them.
			list.get(i).setUserID(spUtil.getUserId());
			fmdbUtil.addAudioVOForRecrcil(list.get(i));
		}
		fmdbUtil.getDB().setTransactionSuccessful();
		fmdbUtil.getDB().endTransaction();
		fmdbUtil.closeDatabase();
		Message msg = Message.obtain();
		msg.obj = list;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 设置图片显示
	 * 
	 * @param vo
	 */
	public void setPictureImage(AudioVO vo) {
		//如果不存在本地默认图片就设置成默认的背景
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap
			.getBitmap(MusicActivity.this, R.drawable.cd, getImageviewWidth(),
					getImageviewHigh());
		}
		// The default bitmap is set before loading starts, so the view has an image while the
		// network image is fetched.
		iView_picture.setDefaultBitmap(defaultBitmap);
		
		// 图片加载后按图片尺寸调整控件大小
		iView_picture
				.setOnImageBitmapLoadedListener(new myImageView.OnImageBitmapLoadedListener() {
					public void onImageBitmapLoaded(int bitmapWidth,
							int bitmapHight) {
						// Resizes the view to the loaded bitmap's own size, replacing the
						// 80%-width box.
						iView_picture
								.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth,
										bitmapHight));
					}
				});
		// 图片网络地址不为空就网络添加
		if (vo != null && !TextUtils.isEmpty(vo.getAudioImage())) {
			if (asyn == null) {
				// Created once on the main thread, since refreshUI runs there, so the loader's
				// Handler is bound to the main looper.
				asyn = new AsynImageLoader(new Handler(),defaultBitmap);
			}
			asyn.loadBitmap(iView_picture, vo.getAudioImage(),
					getImageviewWidth(), getImageviewHigh());
		} else {
			iView_picture.setImageBitmap(defaultBitmap);
		}
	}

	/**
	 * 
	 * 刷新显示界面
	 * 
	 * @param vo
	 */
	public void refreshUI(AudioVO vo) {
		// 歌曲图片显示
		setPictureImage(vo);
		// 歌名
		textName.setText(vo.getAudioTitle());
		// 作者
		textAuthor.setText(vo.getAuthor());
		// 演唱者
		textSinger.setText(vo.getAnchor());
		// Every "." in the stored duration becomes ":"; for example, "4.05" is shown as "4:05".
		textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
	}

	/**
	 * Guards the list button against repeated taps. goToList clears it and onResume sets it again.
	 */
	boolean flagBoolean;

	private void titleManager() {
		// A non-empty "position" extra shows the back button, which finishes the activity.
		// Otherwise the left button opens the main menu through MainActivity.getInstance().open().
		if (!TextUtils.isEmpty(getIntent().getStringExtra("position"))) {
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		}

		TextView tv = (TextView) findViewById(R.id.tv_title_content);
		tv.setText("聆听心灵");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.VISIBLE);

		ibtn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while a list screen is already being opened, until onResume runs again.
				if (flagBoolean) {
					goToList();
				}
			}
		});

	}

	private void goToList() {
		Intent intent = new Intent(MusicActivity.this, MusicListActivity.class);
		flagBoolean = false;
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from goToList. The result carries three lists and the index that
		// was tapped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 获取三种列表
				List<AudioVO> list_table = data
						.getParcelableArrayListExtra("table");
				List<AudioVO> list_store = data
						.getParcelableArrayListExtra("store");
				List<AudioVO> list_cahed = data
						.getParcelableArrayListExtra("cahed");
				// 获取到点击了那一个就播放那一个
				int id = data.getIntExtra("id", 0);
				tempId = id;
				// 赋给指定的集合
				if (list_table != null && list_table.size() > 0) {
					audioList = list_table;
				}
				if (list_store != null && list_store.size() > 0) {
					audioList = list_store;
				}
				if (list_cahed != null && list_cahed.size() > 0) {
					audioList = list_cahed;
				}
				vo = audioList.get(id);
				MyApplication.getInstance().setVo(vo);
				// 刷新界面
				refreshUI(vo);
				// 启动服务
				Intent intent = new Intent(MusicActivity.this,
						MusicService.class);
				intent.putExtra("play", "play");
				// 传递要播放的索引位置
				intent.putExtra("id", id);
				// 传递要播放的列表
				intent.putParcelableArrayListExtra("list",
						(ArrayList<? extends Parcelable>) audioList);
				startService(intent);
				break;
			}
		}
	}

	/**
	 * 
	 * @Title: MyProgressBroadCastReceiver
	 * @Description: 自定义接收器
	 */
	public class MyProgressBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position",
					0);// 播放的当前位置
			int total = intent.getIntExtra("total", 0);
			// Position and total are taken as milliseconds, as toTime treats them. For example,
			// 90000 of 180000 gives 50.
			int progress = position * 100 / total;
			textStartTime.setText(toTime(position));
			seekBar1.setProgress(progress);
			seekBar1.invalidate();
		}

	}

	/**
	 * 歌曲播放完成后刷新当前节目的显示
	 */
	private class MyCompletionListner extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes MusicService._id as the index of the item now playing in this activity's
			// audioList, and copies it into tempId so later buttons act on that item.
			vo = audioList.get(MusicService._id);
			tempId = MusicService._id;
			MyApplication.getInstance().setVo(vo);
			refreshUI(vo);
		}
	}

	/**
	 * @Title: toTime
	 * @Description: 把时间毫秒数转化成字符串 分秒
	 * @param time
	 *            时间，单位毫秒
	 * @return 以 "00:00"返回
	 */
	public String toTime(int time) {
		// Example: 3725000 ms gives i = 3725, minute = 62 % 60 = 2 and second = 5, so "02:05" is
		// returned. Hours are not part of the output.
		int i = (int) time / 1000;
		int hour = i / 60 / 60;
		int minute = i / 60;
		int second = i % 60;
		minute = minute % 60;
		return String.format("%02d:%02d", minute, second);
	}

	ProgressDialog pd;

	/**
	 * 打开加载对话框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// One dialog is created, cancelable by the user, and reused for every later message.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * 是否取消Dialog
	 * 
	 * @param flag
	 */
	public void cancelLoadingDialog(boolean flag) {
		// Dismisses only when flag is true and the dialog exists and is showing.
		if (flag) {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		}
	}

	/*
	 * 列表获取失败时点击按钮重新加载
	 */
	private View.OnClickListener noDataOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			showProgressDialog("正在加载播放列表……");
			new Thread() {
				public void run() {
					getAudioList("100", "1", "0");
				}
			}.start();
		}
	};
	/*
	 * 处理信息
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread and dispatches on what: 1 list ready, -1 load failed, 0/2/3
		// favorite results, 4 download error, 6 start download, 8/9 network notices, 9999 forward
		// to the list screen. After every message, including unknown ones such as -2, it dismisses
		// the dialog only if flag allows.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 成功
				// 播放操作
				imageBtnStore.setOnClickListener(new MyListener());
				imageBtnDownload.setOnClickListener(new MyListener());
				imageBtnPlay.setOnClickListener(new MyListener());
				imageBtnForward.setOnClickListener(new MyListener());
				imageBtnNext.setOnClickListener(new MyListener());
				// Offline, the message from playMusic has no obj, so the list read from the
				// database is kept.
				if (Network.isNetworkAvailable(MusicActivity.this))
					audioList = (List<AudioVO>) msg.obj;
				// 正在播放的模块即当前模块时重播
				if (id == currentId) {
					// Prefers the application's saved item, so the screen shows what the service
					// was last on rather than index id.
					if (MyApplication.getInstance().getVo() != null) {
						refreshUI(MyApplication.getInstance().getVo());
					}else {
						vo = audioList.get(id);
						MyApplication.getInstance().setVo(vo);
						refreshUI(vo);
					}
					// 启动服务
					Intent intent = new Intent(MusicActivity.this,
							MusicService.class);
					// 标志为重播标志
					intent.putExtra("play", "replaying");
					// 传递要播放的索引位置
					intent.putExtra("id", id);
					// 传递要播放的列表
					intent.putParcelableArrayListExtra("list",
							(ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					if (replaying) {
						imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
						isPlaying = true;
					} else {
						imageBtnPlay.setImageResource(R.drawable.proceed_fm);
						isPlaying = false;
					}
				} else {
					// This local shadows the field vo, so the field is not updated on this branch.
					AudioVO vo = audioList.get(id);
					refreshUI(vo);
					// 播放按钮
					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					// 启动服务
					Intent intent = new Intent(MusicActivity.this,
							MusicService.class);
					// 标志重新播放
					intent.putExtra("play", "play");
					// 传递要播放的索引位置
					intent.putExtra("id", id);
					// 传递要播放的列表
					intent.putParcelableArrayListExtra("list",
							(ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					isPlaying = true;
					replaying = true;
					// Remembering the index makes the next message 1 on a recreated activity take
					// the replay branch.
					currentId = id;
				}
			
				
				TelephonyManager telManager = (TelephonyManager) getSystemService(
						Context.TELEPHONY_SERVICE);
				// Only the replay branch can leave isPlaying false. The call listener is
				// registered only in that case, and at most once per instance because
				// phoneListener is checked.
				if (isPlaying) {
					Log.e("isplaying","true");
				}else {
					Log.e("isplaying","false");
					if (phoneListener == null) {
						phoneListener = new MobliePhoneStateListener();
						telManager.listen(phoneListener,
								PhoneStateListener.LISTEN_CALL_STATE);
					}
				}
				
				break;
			case -1:// 获取列表失败
				Toast.makeText(MusicActivity.this, "获取播放列表失败！",
						Toast.LENGTH_SHORT).show();
				// Every control button now retries the list load instead of acting.
				imageBtnPlay.setOnClickListener(noDataOnClick);
				imageBtnDownload.setOnClickListener(noDataOnClick);
				imageBtnForward.setOnClickListener(noDataOnClick);
				imageBtnNext.setOnClickListener(noDataOnClick);
				imageBtnStore.setOnClickListener(noDataOnClick);
				break;
			// Codes 0, 2 and 3 map the favorite results "0", "1" and "2"; a null result is sent as
			// -2 and shows nothing.
			case 0:
				Toast.makeText(MusicActivity.this, "收藏失败，请检查网络或重新操作！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MusicActivity.this, "收藏成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MusicActivity.this, "您已收藏过，无需收藏！",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(MusicActivity.this, "下载出错啦~！", Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by the download thread once the lyric step is done, so the audio download
			// starts on the main thread.
			case 6:
				AudioVO vo = (AudioVO) msg.obj;
				if (vo != null) {
					startDownload(vo);
				}
				break;
			// Codes 8, 9 and 9999 are not posted within this class. The handler is published
			// through MyApplication.setHandler in startService2.
			case 8:
				Toast.makeText(MusicActivity.this, "当前网络状态不支持播放",
						Toast.LENGTH_SHORT).show();
				final MessageDialog dialog_dialog2 = new MessageDialog(MusicActivity.this);
				dialog_dialog2.setMessage("当前为wifi网络状态不好，建议您在其他wifi网络下播放!");
				Button btn_ok = dialog_dialog2.getOkButton();
				Button btn_cancle = dialog_dialog2.getCancelButton();
				btn_ok.setText("选择其他网络");
				btn_cancle.setText("取消播放");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog_dialog2.dismiss();
						showProgressDialog("正在加载播放列表……");
						Intent mIntent = new Intent("android.settings.WIFI_SETTINGS"); 
						startActivity(mIntent); 
						
					}
				});
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// 退出界面
						dialog_dialog2.dismiss();
						
					}
				});
				
				dialog_dialog2.show();
				break;
			case 9:
				Toast.makeText(MusicActivity.this, "当前网络状态不稳定,不支持播放...", Toast.LENGTH_SHORT).show();
				break;
			case 9999:// 添加到音乐列表
				// Forwards the same obj to the list screen's handler, and only when that screen's
				// instance exists.
				if (MusicListActivity.getInstance() != null) {
					Handler handler = MusicListActivity.getInstance().getHandler();
					Message message = handler.obtainMessage();
					message.what = 9999;
					message.obj = msg.obj;
					MusicListActivity.getInstance().getHandler().sendMessage(message);
				}
				break;
			default:
				break;
			}
			cancelLoadingDialog(flag);
		}

	};

	private class MyListener implements View.OnClickListener {

		public void onClick(View v) {
			// The click guide leads to the pull guide and the pull guide closes. The preference
			// flags are saved so the guides are not shown again.
			if (v == layout_click_guid) {
				layout_click_guid.setVisibility(View.GONE);
				layout_pull_guid.setVisibility(View.VISIBLE);
				spUtil.setFm_click_visible(false);
				spUtil.setFm_pull_visible(true);
			} else if (v == layout_pull_guid) {
				layout_pull_guid.setVisibility(View.GONE);
				spUtil.setFm_pull_visible(false);
			}

			if (v == imageBtnStore) {
				// The favorite call runs on a worker thread for the item at tempId with value "1",
				// and the result comes back to the handler as a message code.
				if (!Network.isNetworkAvailable(MusicActivity.this)) {
					Toast.makeText(MusicActivity.this, "网络异常，请您检查您的网络！",
							Toast.LENGTH_LONG).show();
				} else {
					showProgressDialog("请稍候……");
					new Thread() {
						public void run() {
							String result = audio.updateFavorite(
									audioList.get(tempId).getAudioID(), "1");
							Log.e("musicActivity isplaying",  tempId+"........."+audioList.get(tempId).getAudioID());
							Message msg = Message.obtain();
							if (result == null) {
								msg.what = -2;
							} else if ("0".equals(result)) {
								msg.what = 0;
							} else if ("1".equals(result)) {
								msg.what = 2;
							} else if ("2".equals(result)) {
								msg.what = 3;
							}
							handler.sendMessage(msg);
						}
					}.start();

				}
			} else if (v == imageBtnDownload) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MusicActivity.this, "请您先确认是否已装备SD卡", 0)
							.show();
				} else if (!Network.isNetworkAvailable(MusicActivity.this)) {
					Toast.makeText(MusicActivity.this, "网络异常，请您检查网络是否正常！", 0)
							.show();
				} else {
					final DowloadFile dFile = new DowloadFile();

					final AudioVO vo = audioList
							.get(tempId);
					
					// 歌词文件
					final File file_lrc = new File(AppConstants.fm_lrc_Dir
							+ vo.getAudioTitle() + ".lrc");

					int state = DownloadManager.getInstance(
							MusicActivity.this).getStatus(vo.getAudioFile(),
							spUtil.getUserId());
					// Status -1 means not yet downloaded, so the toast shows and the download goes
					// ahead. 0 (already downloaded) and 1 (in the list) stop here, and any other
					// value goes ahead silently.
					if (state == -1) {// 未下载
						Toast.makeText(MusicActivity.this, "已成功添加到下载列表！",
								Toast.LENGTH_SHORT).show();
					} else if (state == 0) {// 已下载
						Toast.makeText(MusicActivity.this, "该文件已经存在！",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (state == 1) {// 下载中
						Toast.makeText(MusicActivity.this, "该音频文件已经在下载列表！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new Thread() {
						public void run() {
	
							try {
								// Message 6, which starts the audio download through
								// startDownload, is posted once a missing lyric file has been
								// fetched. An IOException posts 4 instead.
								if (!file_lrc.exists()) {
								dFile.downFile2(vo.getLRC(),
										AppConstants.fm_lrc_Dir,
										null, true);
								}
								Message m = handler.obtainMessage();
								m.what = 6;
								m.obj = vo;
								handler.sendMessage(m);
							} catch (IOException e) {
								handler.sendEmptyMessage(4);
								e.printStackTrace();
							}
						}
					}.start();
				}
			} else if (v == imageBtnPlay) {
				// 出于播放状态
				if (isPlaying) {
					// 启动服务
					Intent intent = new Intent(MusicActivity.this,
							MusicService.class);
					// Pausing copies MusicService.tempId into tempId, so a later resume, favorite
					// or download acts on the item the service was really on.
					intent.putExtra("play", "pause");
					// 传递要播放的列表
					intent.putParcelableArrayListExtra("list",
							(ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					isPlaying = false;
					imageBtnPlay.setImageResource(R.drawable.proceed_fm);
					replaying = false;
					tempId = MusicService.tempId;
				} else {
					Intent intent = new Intent(MusicActivity.this,
							MusicService.class);
					// Resumes with "playing" at tempId and sends the current list along.
					intent.putExtra("play", "playing");
					// 传递要播放的索引位置
					intent.putExtra("id", tempId);

					// 传递要播放的列表
					intent.putParcelableArrayListExtra("list",
							(ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					isPlaying = true;
					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					replaying = true;
				}
			} else if (v == imageBtnForward) {
				// controlClick only records the click time; the step below always runs.
				controlClick();

				// Clamped into range. For example, tempId 0 gives -1, so a "first item" toast
				// shows and item 0 is sent with "rewind". With 5 items and tempId 7, the result is
				// 6, which is lowered to 4.
				id1 = tempId - 1;
				if (id1 >= audioList.size() - 1) {// 最后一首时此按钮继续有效
					id1 = audioList.size() - 1;
				}
				if (id1 < 0) {
					Toast.makeText(MusicActivity.this, "当前已是第一首！",
							Toast.LENGTH_SHORT).show();
					id1 = 0;
				} else {
					showProgressDialog("正在为您准备上一首曲目");
					flag = false;
				}
				tempId = id1;
				vo = audioList.get(id1);
				MyApplication.getInstance().setVo(vo);
				refreshUI(vo);
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				Intent intent = new Intent(MusicActivity.this,
						MusicService.class);
				intent.putExtra("play", "rewind");
				// 传递要播放的索引位置
				intent.putExtra("id", id1);
				// 传递要播放的列表
				intent.putParcelableArrayListExtra("list",
						(ArrayList<? extends Parcelable>) audioList);
				startService(intent);
				// 设置拖动
				seekBar1.setProgress(0);
				seekBar1.invalidate();
				// Broadcasts a seek to position 0 through the same action the seek bar uses.
				Intent intent2 = new Intent("cn.com.karl.seekBar");
				intent2.putExtra("seekBarPosition", seekBar1
						.getProgress());
				sendBroadcast(intent2);
				isPlaying = true;
			} else if (v == imageBtnNext) {
				controlClick();
				// For example, with 5 items, tempId 2 gives 3 and proceeds with the dialog. tempId
				// 3 gives 4, which reaches size - 1, so the "last item" toast shows and item 4 is
				// still sent with "forward" but without the dialog.
				id1 = tempId + 1;
				if (id1 >= audioList.size() - 1) {
					Toast.makeText(MusicActivity.this, "当前已是最后一首！",
							Toast.LENGTH_SHORT).show();
					id1 = audioList.size() - 1;
				} else {
					showProgressDialog("正在为您准备下首曲目");
					flag = false;
				}
				if (id1 <= 0) {
					id1 = 0;
				}
				tempId = id1;
				AudioVO vo = audioList.get(id1);
				MyApplication.getInstance().setVo(vo);
				refreshUI(vo);
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				Intent intent = new Intent(MusicActivity.this,
						MusicService.class);
				intent.putExtra("play", "forward");
				// 传递要播放的索引位置
				intent.putExtra("id", id1);
				// 传递要播放的列表
				intent.putParcelableArrayListExtra("list",
						(ArrayList<? extends Parcelable>) audioList);
				LogUtil.i("audioList == " + audioList.toString());
				startService(intent);
				// 设置拖动
				seekBar1.setProgress(0);
				seekBar1.invalidate();
				Intent intent2 = new Intent("cn.com.karl.seekBar");
				intent2.putExtra("seekBarPosition", seekBar1
						.getProgress());
				sendBroadcast(intent2);
				isPlaying = true;
			} else if( v== iView_picture ){
				// 存在引导页就显示
				if (spUtil.getIsFm_pull_visible()) {
					layout_pull_guid.setVisibility(View.VISIBLE);
				} else {
					layout_pull_guid.setVisibility(View.GONE);
				}
				// 歌词显示
				layout_lrc.setVisibility(View.VISIBLE);
				tv_lrc.setVisibility(View.VISIBLE);
			}else if (v == tv_lrc) {
				layout_lrc.setVisibility(View.GONE);
				tv_lrc.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping either lyric container hides the lyric panel and its text.
		switch (v.getId()) {
		case R.id.layout_lrc:
			layout_lrc.setVisibility(View.GONE);
			tv_lrc.setVisibility(View.GONE);
			break;
		case R.id.linearLayout_music_lrc:
			layout_lrc.setVisibility(View.GONE);
			tv_lrc.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Registered from handler message 1 and removed in onDestroy. It sends pause and resume
	 * commands to the service on this activity's behalf.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		
		public void onCallStateChanged(int state, String incomingNumber) {
			
			switch (state) {
				// Ringing or an active call pauses playback. callFlag is set only when
				// MusicService.player exists, and only then does idle resume.
				case TelephonyManager.CALL_STATE_OFFHOOK:// 通话
				case TelephonyManager.CALL_STATE_RINGING:// 响铃
					Intent intent = new Intent(MusicActivity.this,
							MusicService.class);
					intent.putExtra("play", "pause");
					// 传递要播放的列表
					intent.putParcelableArrayListExtra("list",
							(ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					isPlaying = false;
					imageBtnPlay.setImageResource(R.drawable.proceed_fm);
					replaying = false;
					if (MusicService.player != null) {
						callFlag  = true;
					}
					break;
				// Resumes at tempId only if callFlag was set by an earlier ring or call pause.
				case TelephonyManager.CALL_STATE_IDLE:// 空闲
					if (callFlag) {
						Intent intent3 = new Intent(MusicActivity.this,
								MusicService.class);
						intent3.putExtra("play", "playing");
						// 传递要播放的索引位置
						intent3.putExtra("id", tempId);
						// 传递要播放的列表
						intent3.putParcelableArrayListExtra("list",
								(ArrayList<? extends Parcelable>) audioList);
						startService(intent3);
						isPlaying = true;
						imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
						replaying = true;
						callFlag = false;
					}
					break; 
				default:
					break;
			}
		};
	}
	
	/**
	 * True between a call-triggered pause made while MusicService.player existed and the resume on
	 * idle.
	 */
	private boolean callFlag  = false;
	private MobliePhoneStateListener phoneListener;
	/**
	 * 当前网络是否是wifi
	 * @param ctx
	 * @return
	 */
	public boolean isWifiAvailable(Context ctx){
	    // Scans every network the system reports and returns true only for one named "WIFI" that
	    // is connected.
	    ConnectivityManager connectivity = (ConnectivityManager)getSystemService(
	    		Context.CONNECTIVITY_SERVICE);
	    if(connectivity != null){
	    NetworkInfo[] infos = connectivity.getAllNetworkInfo();
	    if(infos!=null){
	    for(NetworkInfo ni : infos){
	    if(ni.getTypeName().equals("WIFI")&&ni.isConnected()){
	    return true;
	    }
	    }
	    }
	    }
	    return false;
	}
	/**
	 * Window in milliseconds used by controlClick.
	 */
	private long cutTime = 1000;// 判断时间间隔
	private void controlClick() {
		long ltmp = System.currentTimeMillis();
		// 判断是同一次操作还是二次点击操作   
		if (Math.abs(ltmp - firstClickTime) >= cutTime) {
			firstClickTime = ltmp;
		}
		
	}

	private void startService2() {
		// downloader is filled from the binder through the AIDL Stub when the connection comes up,
		// and stays null before that.
		conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.i("onServiceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i("onServiceConnected");
				downloader = IDownloader.Stub.asInterface(service);
			}
		};
		// Other components can post codes such as 8, 9 and 9999 to this handler through
		// MyApplication. onDestroy clears it only if it is still this one.
		MyApplication.getInstance().setHandler(handler);
		Intent intent = new Intent(MusicActivity.this, DownloaderService.class);
		// Bound through the application context; onDestroy unbinds it.
		getApplication().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void startDownload(AudioVO vo) {
		try {
			// Passes the audio URL and user id to DownloadManager. Any exception is printed and
			// swallowed, so the user sees no message.
			DownloadManager.getInstance(MusicActivity.this).start(
					vo.getAudioFile(), spUtil.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Plays a list of audio items handed over by the list screen: it reads the starting position and
 * the items from the launching intent, binds to the downloader service, and loads item details on
 * a worker thread, or reads the saved list from the local database when offline. A main-thread
 * Handler receives the loaded list as message 1, fills the screen and starts MusicService2 with
 * "play", the position and the list. Button presses and call-state changes send further "play"
 * commands to that service. Progress and completion come back as broadcasts, and seeking goes out
 * as one. The public static fields isPlaying, imageBtnPlay and instance expose playback state, and
 * tempId tracks the current position for favorite, download and resume.
 */
package com.fenvirex.ui.audio;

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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.db.FMDBUtil2;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager2;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Audio;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.service.MusicService;
import com.fenvirex.service.MusicService2;
import com.fenvirex.ui.MusicListActivity;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.ui.view.MyImageView2;
import com.fenvirex.ui.view.myImageView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DowloadFile;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.IDownloader;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * Its own onClick only handles the two lyric layouts; player buttons, guides, picture and lyric
 * text use MyListener instead.
 */
public class PsyDebugMusicPlayActivity extends Activity implements OnClickListener{
	private LinearLayout linear_lrc;
	private LinearLayout layout_lrc;
	private LinearLayout layout_pull_guid;
	private LinearLayout layout_click_guid;
	LinearLayout params;
	/**
	 * Position chosen on the list screen, read from the intent (0 when the extra is absent);
	 * message 1 plays this index.
	 */
	int fromListFMId;
	Bitmap defaultBitmap;
	private myImageView iView_picture1;
	private MyImageView2 iView_picture;
	public static TextView tv_lrc;
	private TextView textName,textAuthor,textSinger,textStartTime,textEndTime;
	private SeekBar seekBar1;
	private ImageButton imageBtnStore,imageBtnDownload,imageBtnNext,imageBtnForward;
	public static ImageButton imageBtnPlay;
	AsynImageLoader asyn;
	Intent intentFromMusicList;
	private TextView tv_author;
	private TextView tv_anchor;
	int devicewidth;		
	int devicehigh; 
	/**
	 * Static and starting true; onResume picks the play icon from it and onDestroy resets it to
	 * false.
	 */
	public static Boolean isPlaying=true;
	private static int id=0;
	private static int currentId=2;
	private Audio audio;
	private MyCompletionListner completionListner;
	private MyProgressBroadCastReceiver receiver;
	UserInfoSPUtil spUtil=null;
	FMDBUtil2 fmdbUtil=null;
	public static PsyDebugMusicPlayActivity instance;
	/**
	 * Read by message 1 to choose the icon; only a user resume or the end of a call sets it true,
	 * and onDestroy clears it.
	 */
	private static Boolean replaying=false;
	public static Boolean isLoop=true;
	private DebugAudioVo vo=null;
	public static DebugAudioVo debugAudioVo;
	List<DebugAudioVo> audioList;
	/**
	 * onCreate replaces this empty list with the parcelable list from the intent; getAudioList
	 * walks it by index.
	 */
	List<DebugAudioVo> listAudioVo=new ArrayList<DebugAudioVo>();
	/**
	 * Stays false until the first previous or next press, and until then next starts from
	 * fromListFMId rather than tempId.
	 */
	private boolean booleanFlag=false;
	int id1=0;
	/**
	 * Index of the current item in audioList, used by favorite, download and resume; starts as
	 * fromListFMId.
	 */
	int tempId=0;
	IDownloader downloader;
	private ServiceConnection conn;
	/**
	 * handleMessage dismisses the progress dialog only while this is true; playMusic and
	 * previous/next clear it, and onKeyDown dismisses regardless.
	 */
	public static boolean dialogFlag=true;
	/**
	 * Installed on every player button by message -1, so each press retries the same fetch that
	 * playMusic starts when online.
	 */
	private OnClickListener noDataOnClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgressDialog("正在加载播放列表……");
			new Thread(){
				public void run() {
					String total="100";
					String attr="1";
					String fromSelf="0";
					getAudioList(total, attr, fromSelf);
				};
			}.start();
		}
	};
	/**
	 * The handler is registered and the service bound before the layout is set. playMusic runs
	 * before the player buttons are looked up, which works because its result arrives as a Handler
	 * message that runs only after onCreate returns on the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MusicActivity", "onCreate");
		intentFromMusicList=getIntent();
		fromListFMId=intentFromMusicList.getIntExtra(PsyDebuglMusicListActivity.psyMusicListValueToPlay, 0);
		tempId=fromListFMId;
		listAudioVo=intentFromMusicList.getParcelableArrayListExtra(PsyDebuglMusicListActivity.psyMusicListSizeToPlay);
		debugAudioVo=new DebugAudioVo();
		startService2();
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);       //去掉标题栏
		setContentView(R.layout.music_fm);      
		instance=this;	
		fmdbUtil=new FMDBUtil2(this);
		spUtil=new UserInfoSPUtil(this);
		DisplayMetrics dm=getAppWidthAndHeight(this);
		devicehigh=dm.heightPixels;
		devicewidth=dm.widthPixels;
		tv_author=(TextView) findViewById(R.id.tv_author);
		tv_author.setVisibility(View.GONE);
		tv_anchor=(TextView) findViewById(R.id.tv_anchor);
		tv_anchor.setVisibility(View.GONE);
		layout_lrc=(LinearLayout) findViewById(R.id.layout_lrc);
		layout_lrc.setOnClickListener(this);
		linear_lrc=(LinearLayout) findViewById(R.id.linearLayout_music_lrc);
		linear_lrc.setOnClickListener(this);
		layout_click_guid=(LinearLayout) findViewById(R.id.layout_fm_click_guid); 
		layout_pull_guid=(LinearLayout) findViewById(R.id.layout_fm_pull_guid); 
		layout_click_guid.setVisibility(View.GONE);
		layout_pull_guid.setVisibility(View.GONE);
		playMusic();
		iView_picture1 = (myImageView) this.findViewById(R.id.imageview_picture);
		iView_picture1.setVisibility(View.GONE);
		iView_picture = (MyImageView2) this.findViewById(R.id.imageview_picture2);
		iView_picture.setVisibility(View.VISIBLE);
		textName = (TextView) findViewById(R.id.music_name);
		textAuthor = (TextView) findViewById(R.id.textview_author);
		textSinger = (TextView) findViewById(R.id.textview_anthor);
		textStartTime=(TextView) findViewById(R.id.music_start_time);
    	textEndTime=(TextView) findViewById(R.id.music_end_time);
    	seekBar1=(SeekBar) findViewById(R.id.music_seekBar);
    	imageBtnStore=(ImageButton) findViewById(R.id.music_store);
    	imageBtnDownload=(ImageButton) findViewById(R.id.music_download);
    	imageBtnPlay=(ImageButton) findViewById(R.id.music_play);
    	imageBtnForward=(ImageButton) findViewById(R.id.music_forward);
    	imageBtnNext=(ImageButton) findViewById(R.id.music_next);
    	tv_lrc =(TextView)findViewById(R.id.textView_music_lrc);
    	layout_click_guid.setOnClickListener(new MyListener());
    	layout_pull_guid.setOnClickListener(new MyListener());
    	tv_lrc.setOnClickListener(new MyListener());
    	iView_picture.setOnClickListener(new MyListener());
    	seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Seek bar values are percentages of the track (see MyProgressBroadCastReceiver), so
			// the broadcast carries 0–100, not milliseconds; the icon and isPlaying are switched
			// to playing after a seek.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar1.setProgress(seekBar.getProgress());
				seekBar1.invalidate();
				Intent intent=new Intent("cn.com.karl.seekBar2");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				sendBroadcast(intent);	
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				isPlaying=true;
					
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});   
    	// Registered here and unregistered in onDestroy, so completion updates arrive for the
    	// whole life of the activity, even while stopped.
    	completionListner=new MyCompletionListner();
		IntentFilter filter=new IntentFilter("cn.com.karl.completion2");
		registerReceiver(completionListner, filter);
    	titleManager();
	}
	
	/**
	 * Offline, the saved list for the current user is read and message 1 is posted only if it has
	 * entries; message 1 keeps this list because it takes msg.obj only when the network is up.
	 * Online, a dialog is shown and getAudioList runs on a worker thread.
	 */
	public void playMusic(){
		dialogFlag=false;
		audio=new Audio(this);
			if(!Network.isNetworkAvailable(instance)){//判断网络连接状态
				audioList=fmdbUtil.findMusicListByUserId(spUtil.getUserId());
				Log.e("fmdbUtil.findMusicListByUserId(spUtil.getUserId())", audioList.toString());
				Toast.makeText(this, "当前网络状态不佳，请您检查你的网络使用状况！", Toast.LENGTH_SHORT).show();
				if(audioList!=null&&audioList.size()>0){
					handler.sendEmptyMessage(1);
				}
			}else{			
				showProgressDialog("正在加载播放…");
				    dialogFlag=false;
				    WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);//获取系统的wifi管理服务
				    WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();//和wifi相关的连接信息
	                WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 4);
						new Thread(){
							public void run() {
								String total="100";
								String attr="1";
								String fromSelf="0";
								getAudioList(total, attr, fromSelf);
							};
						}.start();
				
				}
	}
	 
	/**
	 * Returns true only when the reported network type code equals 5; every other type gives
	 * false.
	 */
	private static boolean isFastMobileNetwork(Context context) {   
        TelephonyManager telephonyManager = (TelephonyManager) context   
                .getSystemService(Context.TELEPHONY_SERVICE);   
        boolean flag3gNetWork = false;
        if(telephonyManager.getNetworkType()==5){
        	flag3gNetWork=true;
        }
        return flag3gNetWork;
    }   
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("PsyDebugMusicPlayActivity", "onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("PsyDebugMusicPlayActivity", "onRestart");
	}
	
	/**
	 * The null check makes registration happen once per instance even though onStart runs on every
	 * return to the screen; the receiver stays registered through onStop until onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(receiver==null){
		receiver=new MyProgressBroadCastReceiver();
		IntentFilter filter=new IntentFilter("cn.com.karl.progress2");
		registerReceiver(receiver, filter);
		}
		Log.e("PsyDebugMusicPlayActivity", "onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the right title button so it can launch MusicListActivity again.
		flagBoolean=true;
		Log.e("PsyDebugMusicPlayActivity", "onResume");
		// Only the playing icon is set here; a paused state keeps whatever icon is already shown.
		if(isPlaying){
			imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("PsyDebugMusicPlayActivity", "onStop");
	}
	
	/**
	 * Releases what onCreate, onStart and message 1 set up: both receivers, the binding made
	 * through the application context, the application handler and the call listener, then resets
	 * the static play state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("PsyDebugMusicPlayActivity", "onDestroy");
		unregisterReceiver(receiver);
		unregisterReceiver(completionListner);
		getApplication().unbindService(conn);
		// Clears the application handler only if it is still this instance's, so a newer instance
		// that registered its own keeps it.
		if (MyApplication.getInstance().getHandler() == handler) MyApplication.getInstance().setHandler(null);
		if(phoneListener!=null){
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		isPlaying=false;
		if(imageBtnPlay!=null){
			imageBtnPlay.setImageResource(R.drawable.proceed_fm);
		}
		replaying=false;
		cancelLoadingDialog(dialogFlag);
	}
	
    public static PsyDebugMusicPlayActivity getInstance(){
        return instance;
    }
  
    /**
     * Runs on any key, not only Back: the dialog is dismissed and the service told to stop when
     * its player exists, then default handling (Back finishes the activity).
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	cancelLoadingDialog(true);
    	if(MusicService2.player!=null){
         stopPlay();
    }          
        return super.onKeyDown(keyCode, event);  
    }
    
	public  static DisplayMetrics getAppWidthAndHeight(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public int getAppWidth() {
		return devicewidth;
	}
	
	/**
	 * Width is 80% of the screen width and height 75% of that; a 1080-pixel-wide screen gives 864
	 * by 648.
	 */
	public int getImageviewWidth() {
		return (int) (devicewidth*0.8);
	}
	
	public int getImageviewHigh() {
		return (int) (devicewidth*0.8*0.75);
	}
	
	public int getAppHeight() {
		return devicehigh;
	}
	
	/**
	 * Runs on a worker thread. pageSize, flag and type are not used. The list is rebuilt from
	 * listAudioVo by ID with one call per entry, in the same order, so positions match the list
	 * screen's; an entry the server gives no details for keeps the list screen's. The result is
	 * posted as what 1.
	 */
	public void getAudioList(String pageSize,String flag,String type){
		List<DebugAudioVo> list=new ArrayList<DebugAudioVo>();
		Message msg=Message.obtain();
		PsyDebug psyDebug=new PsyDebug(this);
	for(int i=0;i<listAudioVo.size();i++){
		DebugAudioVo vo = psyDebug.getPsyDebugInfoByID(listAudioVo.get(i).getID());
		list.add(vo != null ? vo : listAudioVo.get(i));
	}
		msg.obj=list;
		msg.what=1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Replaces all saved rows of the current user inside one transaction: delete first, then
	 * insert each item after stamping it with the user ID, so the list items passed in are
	 * modified.
	 */
	public void saveFM(List<DebugAudioVo> list){
		fmdbUtil.openWritableDatabase();
		fmdbUtil.getDB().beginTransaction();
			fmdbUtil.deleteAudioByUserID(spUtil.getUserId());
		for(int i=0;i<list.size();i++){
			list.get(i).setUserID(spUtil.getUserId());
			fmdbUtil.addDebugAudioVoForRecrcil(list.get(i));
		}
		fmdbUtil.getDB().setTransactionSuccessful();
		fmdbUtil.getDB().endTransaction();
		fmdbUtil.closeDatabase();
	}
	
	/**
	 * The default CD bitmap is decoded once at the image size and reused as placeholder and
	 * fallback. The loader is created lazily with a Handler built on the calling UI thread, and
	 * the view is resized to the loaded bitmap's dimensions.
	 */
	public  void setPictureImage(DebugAudioVo vo) {
		if(defaultBitmap==null){
			defaultBitmap=HandleBitmap.getBitmap(this, R.drawable.cd, getImageviewWidth(), getImageviewHigh());
		}
		iView_picture.setDefaultBitmap(defaultBitmap);
		iView_picture.setOnImageBitmapLoadedListener(new MyImageView2.OnImageBitmapLoadedListener() {	
		@Override
			public void onImageBitmapLoaded(int bitmapWidth, int bitmapHight) {
				iView_picture.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth,bitmapHight));
			}
		});
		if(vo!=null&&!TextUtils.isEmpty(vo.getImage())){
			if(asyn==null){
				asyn=new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(iView_picture, vo.getImage(), getImageviewWidth(), getImageviewHigh());
		}else{
			iView_picture.setImageBitmap(defaultBitmap);
		}
	}
	
	public void refreshUI(DebugAudioVo vo){
		setPictureImage(vo);
		textName.setText(vo.getTitle());
		// Item length uses a dot separator, so "03.25" is shown as "03:25".
		textEndTime.setText(vo.getItemLength().replace(".", ":"));//改分隔符为冒号
	}
	
	/**
	 * The list is sent along with the "stop" command, as with every command this class gives
	 * MusicService2.
	 */
	private void stopPlay(){
	Intent intent=new Intent(this,MusicService2.class);
		intent.putExtra("play","stop");
		intent.putParcelableArrayListExtra("list",(ArrayList<DebugAudioVo>) audioList);
		LogUtil.i("stop == " + audioList.toString());
		startService(intent);
	}
	
	/**
	 * Back button: when playing, the service is stopped and play state reset before finishing;
	 * tempId is copied from MusicService.tempId. The title comes from the intent, and both
	 * right-side buttons are hidden.
	 */
	private void titleManager() {
		ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.VISIBLE);
		ImageButton ibtn_left=(ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.GONE);
	
		btn_lift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlaying){
					if(MusicService2.player!=null){
				       stopPlay();
					}
					isPlaying = false;
					imageBtnPlay.setImageResource(R.drawable.proceed_fm);	
					replaying=false;
					tempId=MusicService.tempId;
				}
				finish();
			}
		});
		
			TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
			tv_title.setText(intentFromMusicList.getStringExtra(PsyDebuglMusicListActivity.psyMusicListValue));
			Button btn_menu = (Button) findViewById(R.id.btn_title_right);
			ImageButton ibtn_right=(ImageButton) findViewById(R.id.ib_title_right);
			btn_menu.setVisibility(View.GONE);
			ibtn_right.setVisibility(View.GONE);
				// flagBoolean blocks a second launch of MusicListActivity until onResume sets it
				// again.
				ibtn_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(flagBoolean){
						Intent intent=new Intent(instance,MusicListActivity.class);
						flagBoolean=false;
						startActivityForResult(intent, 0);
						}
				}
			});
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	super.onActivityResult(requestCode, resultCode, data);
     }
     
     private void startService2(){
    	 conn=new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.i("onServiceDisconnected");
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i("onServiceConnected");
				downloader=IDownloader.Stub.asInterface(service);
			}
		};
    	// handler is registered with the application before binding. The binding goes through the
    	// application context; onDestroy releases both. downloader stays null until
    	// onServiceConnected.
    	MyApplication.getInstance().setHandler(handler);	 
 		 Intent intent = new Intent(this, DownloaderService.class); 
 		getApplication().bindService(intent, conn, Context.BIND_AUTO_CREATE);
     }
     
     /**
      * Starts the download through the DownloadManager2 singleton keyed by item and user ID; any
      * exception is printed and dropped, so no failure message is shown.
      */
     private void startDownload(DebugAudioVo vo){
			try {
				DownloadManager2.getInstance(instance).start(vo.getItem(),spUtil.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
     }
     
     public class MyProgressBroadCastReceiver extends BroadcastReceiver{
    	 /**
    	  * Position and total are milliseconds; the bar gets position*100/total with integer
    	  * division, so 90000 of 240000 gives 37.
    	  */
    	 @Override
    	public void onReceive(Context context, Intent intent) {
    		 int position=intent.getIntExtra("position", 0);
    		 int total=intent.getIntExtra("total", 0);
    		 int progress=(position*100)/total;
    		 textStartTime.setText(toTime(position));
    		 seekBar1.setProgress(progress);
    		 seekBar1.invalidate();
    	}
    }
     
     /**
      * Converts milliseconds to "mm:ss" with hours dropped: 3725000 ms gives 3725 s, 62 min, shown
      * as "02:05".
      */
     public String toTime(int time){
			int second=time/1000;
			int minute=second/60;
			int hour=minute/60;
			int second1=second%60;
			int minute1=minute%60;
			 return String.format("%02d:%02d", minute1,second1);
		}
     
     /**
      * True when the right title button may launch the list screen; set in onResume, cleared on
      * launch.
      */
     boolean flagBoolean;
	/**
	 * Created with the activity on the main thread, so every case may touch views; after any case,
	 * including unknown codes such as -2 from the favorite thread, cancelLoadingDialog runs with
	 * dialogFlag.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 87:
				playMusic();
				break;		
			case -1:				
				Toast.makeText(instance, "获取播放列表失败！", Toast.LENGTH_SHORT).show();
				imageBtnPlay.setOnClickListener(noDataOnClick);
				imageBtnDownload.setOnClickListener(noDataOnClick);
				imageBtnForward.setOnClickListener(noDataOnClick);
				imageBtnNext.setOnClickListener(noDataOnClick);
				imageBtnStore.setOnClickListener(noDataOnClick);
				break;
				
			// Online, the list comes from msg.obj; offline it is the one playMusic read from the
			// database. fromListFMId must be a valid index into it. The item is published to the
			// application, shown, and MusicService2 is told to play it.
			case 1: 
			if(Network.isNetworkAvailable(instance)){
				audioList= (List<DebugAudioVo>) msg.obj;
			}
			imageBtnStore.setOnClickListener(new MyListener());
			imageBtnDownload.setOnClickListener(new MyListener());
			imageBtnPlay.setOnClickListener(new MyListener());
			imageBtnForward.setOnClickListener(new MyListener());
			imageBtnNext.setOnClickListener(new MyListener());
			vo=audioList.get(fromListFMId);
			MyApplication.getInstance().setDebugAudiovo(vo);
			refreshUI(vo);
			Intent intent=new Intent(instance,MusicService2.class);
			intent.putExtra("play","play");
			intent.putExtra("id",fromListFMId);
			intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
			startService(intent);
			// replaying is false unless a user resume or an ended call set it, so a fresh load
			// shows the paused icon and goes on to register the call listener.
			if(replaying){
					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					isPlaying=true;			
			}else{
					imageBtnPlay.setImageResource(R.drawable.proceed_fm);
					isPlaying=false;
			}
			
			  TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);//取得电话服务
			  if(isPlaying== true){
				  Log.e("isplaying","true");
			  }else{
				  Log.e("isplaying","false");
				  // The listener is created once and reused; listen with the same listener
				  // replaces its earlier registration.
				  if(phoneListener==null){
					  phoneListener=new MobliePhoneStateListener();
				  }
				  telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);//设置监听器
			  }

			break;
			// Results of the favorite thread: 2 success, 0 failure, 3 already saved.
			case 2:	
					Toast.makeText(instance, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;	
			case 0:	
				Toast.makeText(instance, "收藏失败，请检查网络或重新操作！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(instance, "您已收藏过，无需收藏！", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(instance, "当前网络状态不稳定,不支持播放...", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(instance, "当前网络状态不支持播放", Toast.LENGTH_SHORT).show();
				final MessageDialog dialog= new MessageDialog(instance);
				dialog.setMessage("当前为wifi网络状态不好，建议您在其他wifi网络下播放!");
				Button btn_ok=dialog.getOkButton();
				Button btn_cancle=dialog.getCancelButton();
				btn_ok.setText("选择其他网络");
				btn_cancle.setText("取消播放");
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgressDialog("正在加载播放列表……");
						     // Opens the system Wi-Fi settings; the progress dialog shown before
						     // it stays up until a later message dismisses it.
						     Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS"); 
						     startActivity(wifiSettingsIntent);	
					}
				});
				btn_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			// Forwards the payload unchanged to MusicListActivity's handler, only while that
			// activity's instance exists.
			case 9999:
				if(MusicListActivity.getInstance()!=null){
					Handler listHandler=MusicListActivity.getInstance().getHandler();
			        Message message = listHandler.obtainMessage();
			        message.what = 9999;	        
			        message.obj = msg.obj;
			        MusicListActivity.getInstance().getHandler().sendMessage(message);
				}
				break;
			// Posted by the download button's thread, so the download is started from the main
			// thread.
			case 6:
				DebugAudioVo vo = (DebugAudioVo)msg.obj;
				if(vo!=null){
					startDownload(vo);
				}
				break;
			case 4:
				Toast.makeText(instance, "下载出错啦~！", Toast.LENGTH_SHORT).show();
				break;
			}
			cancelLoadingDialog(dialogFlag);
		};
	};
	
	/**
	 * One dialog is created lazily and reused, only its message changing; it is cancelable, so
	 * Back can close it.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
		}
		pd.setMessage(msg);
		pd.show();
	}
	
	public void cancelLoadingDialog(boolean flag) {
		if(flag){
		if (pd != null&&pd.isShowing()) {
			pd.dismiss();
		}
	}
	}
	ProgressDialog pd;
	
    /**
     * While ringing or off-hook, playback is paused and, if the service has a player, its position
     * is saved in tempId with callFlag set. On idle, playback resumes at tempId only when callFlag
     * is set; idle always sets the playing icon and isPlaying.
     */
    private class MobliePhoneStateListener extends PhoneStateListener {
    	        public void onCallStateChanged(int state, String incomingNumber) {
    	             switch (state) {    
    	             case TelephonyManager.CALL_STATE_IDLE:    
    	            	 if(callFlag){
    	            		 Intent intent=new Intent(instance,MusicService2.class);
 	        				intent.putExtra("play","playing");
 	        				intent.putExtra("id",tempId);
 	        				intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
 	        				startService(intent);
 	        				callFlag=false;
    	            	 }
	                	 isPlaying=true;
			        	imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
			        	replaying=true;	 
    	                 break;    
                 
           			 case TelephonyManager.CALL_STATE_OFFHOOK:    
           			 case TelephonyManager.CALL_STATE_RINGING:

           				 Intent intent=new Intent(instance,MusicService2.class);
        				intent.putExtra("play","pause");
        				intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
        				startService(intent);
        				isPlaying=false;
			        	imageBtnPlay.setImageResource(R.drawable.proceed_fm);
			        	replaying=false;
			      
        				if(MusicService2.player!=null){
        				tempId=MusicService2.tempId;
        				callFlag=true;	
        				}
           				break;    
                      } 
                 }};  
    /**
     * True between a call pausing an existing player and the next idle state; it keeps an idle
     * state with no prior pause from sending a resume.
     */
    private boolean callFlag=false;
    private MobliePhoneStateListener phoneListener;
  	/**
  	 * On the completion broadcast, the index the service holds in MusicService2._id becomes the
  	 * current item and tempId, and the screen is updated.
  	 */
  	private class MyCompletionListner extends BroadcastReceiver{
  		@Override
  		public void onReceive(Context context, Intent intent) {
			vo=audioList.get(MusicService2._id);
			tempId=MusicService2._id;
			MyApplication.getInstance().setDebugAudiovo(vo);
			refreshUI(vo);
  	}
}
    /**
     * The guide checks run separately from the following chain, so a click on a guide is handled
     * there and matches none of the later branches.
     */
    private class MyListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The click guide leads to the pull guide, and both visibility flags are saved so the
			// order persists.
			if(v==layout_click_guid){
				layout_click_guid.setVisibility(View.GONE);
				layout_pull_guid.setVisibility(View.VISIBLE);
				spUtil.setFm_click_visible(false);
				spUtil.setFm_pull_visible(true);
			}else if(v==layout_pull_guid){
				layout_pull_guid.setVisibility(View.GONE);
				spUtil.setFm_pull_visible(false);
			}
			// The reply is checked in order "0|", "1|", then "2", so "1|2" counts as success. A
			// null reply gives -2; any other reply leaves what at 0 from Message.obtain and shows
			// the failure toast.
			if(v==imageBtnStore){
				if(Network.isNetworkAvailable(instance)){
					new Thread(){
						@Override
						public void run() {
							String audioID=audioList.get(tempId).getID();
							String addFav=new PsyDebug(instance).updateFavoriteNew(audioID, "5", "1");
							Log.e("musicActivity isplaying",tempId+"........."+audioList.get(tempId).getID());
							Message msg = Message.obtain();
							if(addFav==null){
							msg.what=-2;
							}else if (addFav.contains("0|")) {
								msg.what = 0;
							} else if (addFav.contains("1|")) {
								msg.what = 2;//数据提交且收藏成功
							} else if (addFav.contains("2")) { //表示已经收藏过
								msg.what = 3;
							} 
							handler.sendMessage(msg);
						}
					}.start();
				}
			}else if(v==imageBtnDownload){   
				 // Requires mounted external storage and a network. Status -1 shows the added
				 // toast and continues, 0 and 1 return early, and other values continue without a
				 // toast. The thread only posts message 6, so the download itself starts in the
				 // handler.
				 String status = Environment.getExternalStorageState();  
		        if (!status.equals(Environment.MEDIA_MOUNTED)) {  
		        	Toast.makeText(instance, "请您先确认是否已装备SD卡", Toast.LENGTH_SHORT).show();
		        }else if(!Network.isNetworkAvailable(instance)){
		        	Toast.makeText(instance, "网络异常，请您检查网络是否正常！", Toast.LENGTH_SHORT).show();}
		        else{ 
				DowloadFile testDownloader=new DowloadFile();
				final DebugAudioVo vo=audioList.get(tempId);
				int state=DownloadManager2.getInstance(instance).getStatus(vo.getItem(),spUtil.getUserId());
				switch (state) {
				case -1://可下载
					Toast.makeText(instance, "已成功添加到下载列表！", Toast.LENGTH_SHORT).show();
					break;
				case 0://已经存在
					Toast.makeText(instance, "该文件已经存在！", Toast.LENGTH_SHORT).show();
					return;
				case 1://在下载列表中
					Toast.makeText(instance, "该音频文件已经在下载列表！", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(){
					@Override
					public void run() {
						try { 
							Message msg=handler.obtainMessage();
							msg.what=6;
							msg.obj=vo;
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(4);
							e.printStackTrace();
						}
					}
				}.start();
			}
		 }else if(v==imageBtnPlay){
			    // Pausing saves the service's position in tempId; resuming sends "playing" with
			    // that tempId, so play continues where the pause left it.
			    if(isPlaying){
			    	Intent intent=new Intent(instance,MusicService2.class);
    				intent.putExtra("play","pause");
    				intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
    				startService(intent);
    			
					isPlaying=false;
		        	imageBtnPlay.setImageResource(R.drawable.proceed_fm);
		        	replaying=false;
		        	tempId=MusicService2.tempId;
			
		        }else{
		        	Intent intent=new Intent(instance,MusicService2.class);
    			    intent.putExtra("play","playing");
    			    intent.putExtra("id",tempId);
    			    intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
    			    startService(intent);
                    isPlaying=true;
		        	imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
		        	replaying=true;
		        }	
			}else if(v==imageBtnForward){
			  if(tempId==0&&!booleanFlag){
				   tempId=fromListFMId;
			   }
				   id1=(tempId-1);  
				   tempId=id1;
				   if((id1)>=audioList.size()-1){
					   id1=audioList.size()-1;
					  }
					   if((id1)<0){
						  Toast.makeText(instance, "当前已是第一首！", Toast.LENGTH_SHORT).show();
						  id1=0;
						  tempId=0;
				    }else{		
					    showProgressDialog("正在为您准备上一首曲目");
					    dialogFlag=false;
				    }
			    vo=audioList.get(id1);
			    MyApplication.getInstance().setDebugAudiovo(vo);
			    refreshUI(vo);
			    imageBtnPlay.setImageResource(R.drawable.stop_2_fm);//播放的时候显示的图片
				   Intent intent=new Intent(instance,MusicService2.class);
				   intent.putExtra("play","rewind");
				   intent.putExtra("id",id1);
				   intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
				   startService(intent);
				   seekBar1.setProgress(0);
				   seekBar1.invalidate();
				   Intent intent2=new Intent("cn.com.karl.seekBar2");
				   intent2.putExtra("seekBarPosition", seekBar1.getProgress());
				   sendBroadcast(intent2);
				   isPlaying=true;
				  booleanFlag=true;
			
			}else if(v==imageBtnNext){
				if(!booleanFlag){
					tempId=fromListFMId;
				}
				id1=(tempId+1);
				tempId=id1;
				if((id1)>=audioList.size()-1){   
					Toast.makeText(instance, "当前已是最后一首！", Toast.LENGTH_SHORT).show();
					id1=(audioList.size()-1);
					tempId=(audioList.size()-1);
					}else{
						showProgressDialog("正在为您准备下首曲目");
						dialogFlag=false;
					}
				
					if((id1)<=0){
					id1=0;
					}
				DebugAudioVo vo=audioList.get(id1); 
				MyApplication.getInstance().setDebugAudiovo(vo);
				refreshUI(vo);
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				   Intent intent=new Intent(instance,MusicService2.class);	   
				   intent.putExtra("play","forward");
				   intent.putExtra("id",id1);
				   intent.putParcelableArrayListExtra("list", (ArrayList<DebugAudioVo>)audioList);
				   LogUtil.i("audioList == " + audioList.toString());
				   startService(intent);
				   seekBar1.setProgress(0);
				   seekBar1.invalidate();
					Intent intent2=new Intent("cn.com.karl.seekBar2");
					intent2.putExtra("seekBarPosition", seekBar1.getProgress());
					sendBroadcast(intent2);
						isPlaying=true;	
						booleanFlag=true;
			}else if(v==iView_picture){
				if(spUtil.getIsFm_pull_visible()){
					layout_pull_guid.setVisibility(View.VISIBLE);
				}else{
					layout_pull_guid.setVisibility(View.GONE);
				}
				layout_lrc.setVisibility(View.VISIBLE);
				tv_lrc.setVisibility(View.VISIBLE);
			}else if(v==tv_lrc){
				layout_lrc.setVisibility(View.GONE);
				tv_lrc.setVisibility(View.GONE);
			}
			
		  }	
		}

    /**
     * Both lyric layouts are registered to this listener in onCreate, and either click hides the
     * lyric panel and text.
     */
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.layout_lrc:
    		layout_lrc.setVisibility(View.GONE);
    		tv_lrc.setVisibility(View.GONE);
    		break;
    	case R.id.linearLayout_music_lrc:
    		layout_lrc.setVisibility(View.GONE);
    		tv_lrc.setVisibility(View.GONE);
    		break;
    	}
    }

	/**
	 * The ctx argument is not used; the activity's own connectivity service is scanned for a
	 * connected network whose type name is "WIFI".
	 */
	public boolean isWifiAvailable(Context ctx) {
		      boolean result = false;
		      ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		      if (connectivity != null) {
		         NetworkInfo[] infos = connectivity.getAllNetworkInfo();
		         if (infos != null) {
		            for (NetworkInfo ni : infos) {
		               if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
		                  result = true;
		                  break;
		               }
		            }
		         }
		      }
		      return result;
		   }
}

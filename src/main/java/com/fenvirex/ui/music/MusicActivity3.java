/*
 * Runs the FM player screen. On create it binds the downloader service, loads the first page of
 * audio on a worker thread, and uses the main-thread handler to show the chosen track and start
 * MusicService. Playback lives in MusicService: this activity sends it start-service intents
 * carrying a "play" command, usually an index, and the whole audio list, and reads the current
 * track back from MusicService._id. Progress and completion arrive as broadcasts that refresh the
 * seek bar, the times and the track details. Worker threads for list loading, favouriting and
 * lyric download report back through numbered handler messages, and a phone-state listener pauses
 * and resumes playback around calls.
 */
package com.fenvirex.ui.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.datamodle.DownloadVO;
import com.fenvirex.db.DownloadDBUtil;
import com.fenvirex.db.FMDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Audio;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.service.MusicService;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.MusicListActivity;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.ui.view.myImageView;
import com.fenvirex.ui.view.myImageView.OnImageBitmapLoadedListener;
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

//FM
/**
 * @Description 首页音乐播放页面
 */ 
public class MusicActivity3 extends Activity implements OnClickListener
{
	
    /**
     * Index used for the first load and for the play button. The local variables named id in
     * onActivityResult and in the forward/next branches hide this field.
     */
    private static int id = 0;
    /**
     * Static, so it outlives this activity instance. Case 1 of the handler compares id with it:
     * equal sends "replaying", different sends "play" and stores id here. Example: first load has
     * id 0 and currentId 2, so "play" is sent and currentId becomes 0; a later instance then finds
     * 0 == 0 and replays.
     */
    private static int currentId = 2;
    /**
     * Static record of whether playback was running, so a new instance's case 1 can choose the
     * stop or proceed icon in its replay branch.
     */
    private static Boolean replaying = false;
    /**
     * This instance's view of playback. The play button reads it to decide whether to send pause
     * or resume.
     */
    private Boolean isPlaying = false;
    public static Boolean isLoop = true;
    /**
     * Checked before every MyListener action, guide taps included. Set from network state, except
     * that a cached list always allows play; cleared when the list fails to load.
     */
    private boolean canPlay = true;
    /**
     * Registered in onStart and unregistered in onStop, so progress updates only arrive while the
     * screen is visible.
     */
    private MyProgressBroadCastReceiver receiver;
    /**
     * Registered in onCreate and released in onDestroy, so track changes are followed even while
     * the screen is stopped.
     */
    private MyCompletionListner completionListner;
    
    LinearLayout params;
	private LinearLayout layout_lrc;
	private SeekBar seekBar1;
	private TextView textSinger,textEndTime,textStartTime,textName,textAuthor; 
	private ImageButton imageBtnStore,imageBtnDownload,imageBtnForward,imageBtnNext;
	/**音频文件列表*/
	List<AudioVO> audioList;
	/**音频文件*/
	private Audio audio;
	/**控制歌词业务类*/
	private LinearLayout linear_lrc;
	/**
	 * Lyric text view. Tapping the picture shows it; tapping it or the lyric layouts hides it
	 * again.
	 */
	public static TextView tv_lrc;
	
	private myImageView iView_picture;
	AsynImageLoader asyn;
	ProgressDialog pd;
	/**
	 * Screen size in pixels, read once in onCreate. The picture width and height are derived from
	 * devicewidth.
	 */
	int devicewidth,devicehigh;
	private LinearLayout layout_click_guid,layout_pull_guid;//引导图
	UserInfoSPUtil spUtil = null;
	FMDBUtil fmdbUtil = null;
	// 下载Service
	IDownloader downloader;
	/**
	 * Built in startService2. onDestroy must pass this same object to unbindService on the
	 * application context that bound it.
	 */
	private ServiceConnection conn;
	// 是否可以下载
	public boolean canDownload = true;
	
	public IMusicBackService player;
	/**
	 * Static so other code can reach the button. Its icon is stop_2_fm while playing and
	 * proceed_fm while paused.
	 */
	public static ImageButton imageBtnPlay;
	Bitmap defaultBitmap;
	/**
	 * Assigned in onCreate and returned by getInstance.
	 */
	public static MusicActivity3 instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set. It registers this handler with the application and binds
		// the downloader with the application context; onDestroy releases both.
		startService2();
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_fm);
		instance = this;
		fmdbUtil = new FMDBUtil(this);
		spUtil = new UserInfoSPUtil(this);
	
		DisplayMetrics dm = getAppWidthAndHeight(this);
		devicehigh = dm.heightPixels ;
		devicewidth = dm.widthPixels ;
		titleManager();
		
		layout_lrc = (LinearLayout) findViewById(R.id.layout_lrc);
		layout_lrc.setOnClickListener(this);
		linear_lrc = (LinearLayout) findViewById(R.id.linearLayout_music_lrc);
		linear_lrc.setOnClickListener(this);
		layout_click_guid = (LinearLayout) findViewById(R.id.layout_fm_click_guid);
		layout_pull_guid = (LinearLayout) findViewById(R.id.layout_fm_pull_guid);
		// Each guide's visibility comes from a stored preference. MyListener hides a guide when
		// tapped and updates the flags.
		if (spUtil.getIsFm_click_visible())
			layout_click_guid.setVisibility(View.VISIBLE);
		else
			layout_click_guid.setVisibility(View.GONE);
		if (spUtil.getIsFm_pull_visible())
			layout_pull_guid.setVisibility(View.VISIBLE);
		else
			layout_pull_guid.setVisibility(View.GONE);
	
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

		// canPlay starts from the network state at creation. Case -1 of the handler or a later
		// list choice can change it.
		if(!Network.isNetworkAvailable(this)){
			canPlay = false;
		}else{
			canPlay = true;
		}

		// Every control gets its own MyListener, but all instances share this activity's fields,
		// so they behave the same.
		layout_click_guid.setOnClickListener(new MyListener());
		layout_pull_guid.setOnClickListener(new MyListener());
        tv_lrc.setOnClickListener(new MyListener());
        imageBtnStore.setOnClickListener(new MyListener());
        imageBtnDownload.setOnClickListener(new MyListener());
        imageBtnPlay.setOnClickListener(new MyListener());
        imageBtnForward.setOnClickListener(new MyListener());
        imageBtnNext.setOnClickListener(new MyListener());
        iView_picture.setOnClickListener(new MyListener());
		audio = new Audio(this);
		// The dialog is non-cancelable and stays up until the handler processes the result of the
		// worker thread.
		showProgressDialog("正在加载播放列表……");
		new Thread(){
			public void run(){	
				// Page size 10, flag "1" and type "0" are passed to Audio as strings. The network
				// call runs off the main thread.
				getAudioList("10", "1", "0");
			}
		}.start();

		seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 //修改播放进度
				seekBar1.setProgress(seekBar.getProgress());
      			seekBar1.invalidate();
      			Intent intent = new Intent("cn.com.karl.seekBar");
          		intent.putExtra("seekBarPosition",seekBar.getProgress());
          		sendBroadcast(intent);    			
      			imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
      			isPlaying = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		// Registered in onCreate rather than onStart so completion updates also arrive while the
		// screen is stopped.
		completionListner = new MyCompletionListner();
		IntentFilter filter  = new IntentFilter("cn.com.karl.completion");
		this.registerReceiver(completionListner, filter );
	}
	public static MusicActivity3 getInstance()
	{
		return instance;
	}
	/**
	 * @return 屏幕尺寸
	 */
	public  static DisplayMetrics getAppWidthAndHeight(Context context)
  	{
  		// Static, so any Context can query the default display's metrics.
  		DisplayMetrics dm = new DisplayMetrics();
  		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
  		wm.getDefaultDisplay().getMetrics(dm);
  		return dm;
  	} 
    public int getAppWidth()
    {
    	return this.devicewidth ;
    }
    public int getImageviewWidth()
    {
    	// The picture is 80% of the screen width; for a 1080 px width that is 864 px.
    	return (int) (this.devicewidth*0.8);
    }
    public int getImageviewHigh()
    {
    	// The height is three quarters of the picture width; for a 1080 px screen that is 1080 *
    	// 0.8 * 0.75 = 648 px.
    	return (int) (this.devicewidth*0.8*0.75);
    } 
    public int getAppHeight()
    {
    	return this.devicehigh ;
    }
  
	
	/**
	 * 根據類型取得列表
	 * @param pageSize
	 * @param flag
	 * @param type
	 */
	public void getAudioList(String pageSize, String flag, String type) {
		// Blocks on the worker thread. A null result posts -1 (failure toast, play disabled);
		// otherwise the list goes to case 1 on the main thread.
		List<AudioVO> list = audio.getAudioList(pageSize, flag, type);
		if (list == null) {
			handler.sendEmptyMessage(-1);
		} else {
			Message msg = Message.obtain();
			msg.obj = list;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Must run on the main thread, as all its callers do. The cd placeholder is decoded once at
	 * picture size and cached. A null vo or one with no image URL shows the placeholder; otherwise
	 * the shared loader fetches the URL, and the listener resizes the view to the loaded bitmap's
	 * size.
	 */
	public void setPictureImage(AudioVO vo)
	{
		//可以根据地址，设置图片，和以后数据设定
		if (defaultBitmap==null)
			defaultBitmap = HandleBitmap.getBitmap(MusicActivity3.this, R.drawable.cd , getImageviewWidth(), getImageviewHigh());
		iView_picture.setDefaultBitmap(defaultBitmap);
		iView_picture.setOnImageBitmapLoadedListener(new OnImageBitmapLoadedListener() {
			
			@Override
			public void onImageBitmapLoaded(int bitmapWidth, int bitmapHight) {
				//这个地方也可以自动去调整图片的尺寸来适配界面,改变高宽，让图片显示图片显示正常，注意传来的是Bitmap的尺寸参数
				iView_picture.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth, bitmapHight));
				
			}
		});
		if(vo!=null&&!TextUtils.isEmpty(vo.getAudioImage())){
			if (asyn==null)
				asyn = new AsynImageLoader(new Handler(),defaultBitmap);
            asyn.loadBitmap(iView_picture, vo.getAudioImage(),getImageviewWidth(), getImageviewHigh());
    	}else{
    		iView_picture.setImageBitmap(defaultBitmap);
    	}
		
	}

	/**
	 * Left title button opens MainActivity's menu. Right title button opens MusicListActivity with
	 * request code 0, whose answer comes back through onActivityResult.
	 */
	private void titleManager() {
		// 初始化资源
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);

		// 控制资源
		btn_lift.setVisibility(View.GONE);
		ibtn_left.setVisibility(View.VISIBLE);
		// 设置左边按钮事件
		ibtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().open();
			}
		});
		// 设置标题名称
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("聆听心灵");
		
		// 初始化资源
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);

		// 控制资源
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.VISIBLE);
		// 设置右边按钮事件
		ibtn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MusicActivity3.this, MusicListActivity.class);
				MusicActivity3.this.startActivityForResult(intent, 0);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles RESULT_OK for request 0. The table, store and cached lists are checked in
		// that order, so a later non-empty list replaces an earlier one and the cached list wins.
		// The cached list enables play even offline. If all three are empty or absent, audioList
		// keeps its previous contents.
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case 0:
				List<AudioVO> list_table = data.getParcelableArrayListExtra("table");
				List<AudioVO> list_store = data.getParcelableArrayListExtra("store");
				List<AudioVO> list_cahed = data.getParcelableArrayListExtra("cahed");
				int id = data.getIntExtra("id", 0);
				if (list_table!=null&&list_table.size()>0)
				{
					audioList = list_table;
					if(!Network.isNetworkAvailable(this)){
						canPlay = false;
					}else{
						canPlay = true;
					}
				}
					
				if (list_store!=null&&list_store.size()>0)
				{
					audioList = list_store;
					if(!Network.isNetworkAvailable(this)){
						canPlay = false;
					}else{
						canPlay = true;
					}
				}
					
				if (list_cahed!=null&&list_cahed.size()>0)
				{
					audioList = list_cahed;
					canPlay = true;
				}
				// id defaults to 0 when absent and must be a valid index into the chosen list.
				AudioVO vo = audioList.get(id);
				this.setPictureImage(vo);
				textName.setText(vo.getAudioTitle());
				textAuthor.setText(vo.getAuthor());
				textSinger.setText(vo.getAnchor());
				// Durations use '.' between minutes and seconds and are shown with ':'; for
				// example "03.25" becomes "03:25".
				textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
				Intent intent = new Intent(this, MusicService.class);
				intent.putExtra("play","play");
				intent.putExtra("id", id);
				// The cast requires audioList to be an ArrayList instance; any other List type
				// throws ClassCastException.
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
				startService(intent);		
				break;
			default:
				break;
			}
		}	
	}
	@Override
	protected void onStart() {
	    super.onStart();  
	    //注册广播
	    receiver = new MyProgressBroadCastReceiver();
	    IntentFilter filter  = new IntentFilter("cn.com.karl.progress");
	    this.registerReceiver(receiver, filter );
		  
	  }

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application's handler is cleared only if it is still this activity's, so a newer
		// instance that registered its own is not cut off. The phone listener is stopped so it no
		// longer drives the service.
		unregisterReceiver(completionListner);
		getApplication().unbindService(conn);
		if (MyApplication.getInstance().getHandler() == handler) MyApplication.getInstance().setHandler(null);
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}
	
	// 启动Service
	private void startService2() {
		// Binding is asynchronous, so downloader stays null until onServiceConnected runs.
		conn = new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i("onServiceConnected");
				downloader = IDownloader.Stub.asInterface(service);
			}

			public void onServiceDisconnected(ComponentName name) {
				LogUtil.i("onServiceDisconnected");
			}
		};
		// Handing this handler to the application lets messages sent through it reach
		// handleMessage; code 9999 is forwarded on to the list screen.
		MyApplication.getInstance().setHandler(handler);
		Intent intent = new Intent(this, DownloaderService.class);
		getApplication().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	// 开始下载时
		private void startDownload(
				AudioVO vo) {
			// Runs on the main thread through case 6. It queues the file URL for the current user
			// and records the audio in the FM database once per user and path. It then posts 5,
			// which toasts and blocks further downloads. Any exception is only printed, so
			// canDownload stays true.
			try {
				DownloadManager.getInstance(this).start(vo.getAudioFile(), spUtil.getUserId());
				// The database is opened before the existence check.
				fmdbUtil.openReadableDatabase();
				if (!fmdbUtil.isExistAudioByID_Path(spUtil.getUserId(),
						vo.getAudioFile())) {
					vo.setUserID(new UserInfoSPUtil(this).getUserId());
					fmdbUtil.addAudioVO(vo);
					
				}
				handler.sendEmptyMessage(5);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	

	public String toTime(int time) {

		// Converts milliseconds to mm:ss, with minutes taken modulo 60. Example: 205000 ms gives
		// minute 3 and second 25, so "03:25".
		int minute = time / 1000 / 60;
		int hour = minute / 60;
		int second = time / 1000 % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	public void showProgressDialog(String msg) {
		// One dialog is reused for every call; only its message changes.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}
	public void cancelLoadingDialog() {
		// Does nothing when no dialog exists or it is hidden, so the handler can call it after
		// every message.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping either lyric layout hides both the layout and the lyric text.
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
	 * 接收音乐播放进度信息
	 */
	public class MyProgressBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//更新进度条
			int position = intent.getIntExtra("position",0);
			int total = intent.getIntExtra("total",0);
			// Both extras are in milliseconds. Example: position 30000 with total 120000 gives
			// progress 25.
			int pgs = position*100/total;
			textStartTime.setText(toTime(position));
			seekBar1.setProgress(pgs);
			seekBar1.invalidate();
		}
		
	}
	
	/**
	 * 接收音乐播放结束信息
	 */
	private class MyCompletionListner extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
						// Allows a download again for the new track. The details come from
						// MusicService._id, which must be an index into audioList.
						canDownload = true;
						AudioVO vo = audioList.get(MusicService._id);
						setPictureImage(vo);
						textName.setText(vo.getAudioTitle());
						textAuthor.setText(vo.getAuthor());
						textSinger.setText(vo.getAnchor());
						textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
						
						imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
		}
		
	}

	private class MyListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Every branch, including guide and lyric taps, is gated by canPlay.
			if (!canPlay) {
				Toast.makeText(MusicActivity3.this, "网络异常，请您检查您的网络！", Toast.LENGTH_LONG).show();
			} else {
				if (v == imageBtnStore)// 点击"最爱"
				{

					// canPlay can be stale, so the network is checked again before favouriting.
					if (!Network.isNetworkAvailable(MusicActivity3.this)) {
						Toast.makeText(MusicActivity3.this, "网络异常，请您检查您的网络！", Toast.LENGTH_LONG).show();
						return;
					}
					showProgressDialog("请稍候……");
					new Thread() {
						@Override
						public void run() {
							String result = audio.updateFavorite(audioList.get(MusicService._id).getAudioID(), "1");
							Message msg = Message.obtain();
							// Message.obtain starts with what = 0. Result "1" maps to 2 (saved),
							// "2" maps to 3 (already saved), and "0" or any unknown string leaves
							// 0 (failure toast). Null maps to -2, which has no handler case and
							// only dismisses the dialog.
							if (result == null)
								msg.what = -2;
							else {
								if ("0".equals(result))
									msg.what = 0;
								else if ("1".equals(result))
									msg.what = 2;
								else if ("2".equals(result))
									msg.what = 3;
							}
							handler.sendMessage(msg);
						}
					}.start();
				} else if (v == imageBtnDownload)// 点击"下载"
				{
					// Downloading needs mounted external storage and a network. These are checked
					// in that order, each with its own toast.
					if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
						Toast.makeText(MusicActivity3.this, "请您先确认是否已装备SD卡", Toast.LENGTH_SHORT).show();
						return;
					} else if (!Network.isNetworkAvailable(MusicActivity3.this)) {
						Toast.makeText(MusicActivity3.this, "网络异常，请您检查网络是否正常！", Toast.LENGTH_SHORT).show();
						return;
					}

					final DowloadFile dFile = new DowloadFile();
					final AudioVO vo = audioList.get(MusicService._id);
					// The mp3 is stored under the last path segment of its URL. The lyric file is
					// named after the track title.
					final File file_mp3 = new File(AppConstants.fm_music_Dir + vo.getAudioFile().substring(vo.getAudioFile().lastIndexOf("/") + 1));
					final File file_lrc = new File(AppConstants.fm_lrc_Dir + vo.getAudioTitle() + ".lrc");
					DownloadVO dVo = new DownloadVO();
					dVo.setUrl(vo.getAudioFile());
					// The track counts as downloaded only when the mp3 is on disk and the download
					// database has a record for its URL.
					if (file_mp3.exists() && new DownloadDBUtil(MusicActivity3.this).isExist(dVo))
						Toast.makeText(MusicActivity3.this, "该音频文件已经存在，无需重复下载~！", Toast.LENGTH_SHORT).show();
					else {
						// canDownload blocks repeated queuing of the current track until the track
						// changes, it completes, or case 4 reports an error.
						if (canDownload) {
							new Thread() {
								@Override
								public void run() {
									try {
										// 下载歌词
										if (!file_lrc.exists()) {
											// The lyric download is skipped when the .lrc file
											// already exists. An IOException posts 4, which
											// re-enables downloading.
											dFile.downFile2(vo.getLRC(), AppConstants.fm_lrc_Dir, null, true);
										}
										// Starting the mp3 download is handed to the main
										// thread (case 6) once the lyrics are on disk.
										Message msg = handler.obtainMessage();
										msg.what = 6;
										msg.obj = vo;
										handler.sendMessage(msg);
									} catch (IOException e) {
										handler.sendEmptyMessage(4);
										e.printStackTrace();
									}
								}
							}.start();

						} else
							Toast.makeText(MusicActivity3.this, "您已添加该文件到下载列表，请勿频繁添加！", Toast.LENGTH_SHORT).show();
					}
				} else if (v == imageBtnPlay)// 点击播放
				{
					// Pause sends no index. Resume sends "playing" with the static id field rather
					// than MusicService._id.
					if (isPlaying) {
						Intent intent = new Intent(MusicActivity3.this, MusicService.class);
						intent.putExtra("play", "pause");
						intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
						startService(intent);
						isPlaying = false;
						imageBtnPlay.setImageResource(R.drawable.proceed_fm);
						replaying = false;
					} else {
						Intent intent = new Intent(MusicActivity3.this, MusicService.class);
						intent.putExtra("play", "playing");
						intent.putExtra("id", id);
						intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
						startService(intent);
						isPlaying = true;
						imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
						replaying = true;
					}
				} else if (v == imageBtnForward)// 点击上一首
				{
					canDownload = true;
					// The previous index is clamped to the range 0 to size-1. Example: _id 0 gives
					// -1, which is clamped to 0, so the first track restarts.
					int id = MusicService._id - 1;
					if (id >= audioList.size() - 1)
						id = audioList.size() - 1;
					else if (id <= 0)
						id = 0;
					AudioVO vo = audioList.get(id);
					setPictureImage(vo);
					textName.setText(vo.getAudioTitle());
					textAuthor.setText(vo.getAuthor());
					textSinger.setText(vo.getAnchor());
					textEndTime.setText(vo.getAudioDuration().replace(".", ":"));

					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					Intent intent = new Intent(MusicActivity3.this, MusicService.class);
					intent.putExtra("play", "rewind");
					intent.putExtra("id", id);
					intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
					startService(intent);

					// The bar is reset and position 0 is broadcast, so the new track starts from
					// the beginning.
					seekBar1.setProgress(0);
					seekBar1.invalidate();
					Intent intent2 = new Intent("cn.com.karl.seekBar");
					intent2.putExtra("seekBarPosition", seekBar1.getProgress());
					sendBroadcast(intent2);
					isPlaying = true;
				} 
				else if (v == imageBtnNext)// 点击下一首
				{
					canDownload = true;
					// The next index is clamped the same way. Example: with 10 items and _id 9, 10
					// is at least 9, so it stays 9 on the last track.
					int id = MusicService._id + 1;
					if (id >= audioList.size() - 1)
						id = audioList.size() - 1;
					else if (id <= 0)
						id = 0;
					AudioVO vo = audioList.get(id);
					setPictureImage(vo);

					textName.setText(vo.getAudioTitle());
					textAuthor.setText(vo.getAuthor());
					textSinger.setText(vo.getAnchor());
					textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					Intent intent = new Intent(MusicActivity3.this, MusicService.class);
					intent.putExtra("play", "forward");
					intent.putExtra("id", id);
					intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
					LogUtil.i("audioList == " + audioList.toString());
					startService(intent);
					seekBar1.setProgress(0);
					seekBar1.invalidate();
					Intent intent2 = new Intent("cn.com.karl.seekBar");
					intent2.putExtra("seekBarPosition", seekBar1.getProgress());
					sendBroadcast(intent2);
					isPlaying = true;
				} else if (v == iView_picture)// 点击图片
				{
					// Showing lyrics also re-shows the pull guide while its preference is still
					// set.
					if (spUtil.getIsFm_pull_visible())
						layout_pull_guid.setVisibility(View.VISIBLE);
					else
						layout_pull_guid.setVisibility(View.GONE);
					layout_lrc.setVisibility(View.VISIBLE);
					tv_lrc.setVisibility(View.VISIBLE);

				} else if (v == tv_lrc) {
					layout_lrc.setVisibility(View.GONE);
					tv_lrc.setVisibility(View.GONE);
				} else if (v == layout_click_guid) {
					// Dismissing the click guide turns on the pull guide flag, so the next picture
					// tap shows the pull guide.
					layout_click_guid.setVisibility(View.GONE);
					spUtil.setFm_click_visible(false);
					spUtil.setFm_pull_visible(true);
				} else if (v == layout_pull_guid) {
					layout_pull_guid.setVisibility(View.GONE);
					spUtil.setFm_pull_visible(false);
				}
			}
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so every message here runs on the
	 * UI thread. Every message ends by dismissing the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载完后处理任务
			case 1:
				// Case 1 reads index id, so the loaded list must hold at least id + 1 entries.
				audioList = (List<AudioVO>) msg.obj;
				if (id == currentId){
					AudioVO vo = audioList.get(id);
					setPictureImage(vo);
					textName.setText(vo.getAudioTitle());
					textAuthor.setText(vo.getAuthor());
					textSinger.setText(vo.getAnchor());
					textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
					Intent intent = new Intent(MusicActivity3.this, MusicService.class);
					intent.putExtra("play","replaying");
					intent.putExtra("id", id);
					intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					if(replaying){
						imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
						isPlaying = true;
					}else{
						imageBtnPlay.setImageResource(R.drawable.proceed_fm);
						isPlaying = false;
					}
				}else{
					AudioVO vo = audioList.get(id);
					setPictureImage(vo);
					textName.setText(vo.getAudioTitle());
					textAuthor.setText(vo.getAuthor());
					textSinger.setText(vo.getAnchor());
					textEndTime.setText(vo.getAudioDuration().replace(".", ":"));
					imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
					Intent intent = new Intent(MusicActivity3.this, MusicService.class);
					intent.putExtra("play","play");
					intent.putExtra("id", id);
					intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
					startService(intent);
					isPlaying = true;
					replaying = true;
					currentId = id;
				}
				// The call listener is registered only once, after the first successful list load.
				// onDestroy stops it.
				TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				if (phoneListener == null) {
					phoneListener = new MobliePhoneStateListener();
					telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
				break;
			// 最爱成功
			case 2: {
				Toast.makeText(MusicActivity3.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 已经最爱过
			case 3: {
				Toast.makeText(MusicActivity3.this, "您已收藏过，无需收藏！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 请求失败
			case -1: {
				Toast.makeText(MusicActivity3.this, "请求失败！", Toast.LENGTH_SHORT).show();
				// A failed list load disables all controls until a list is picked from the list
				// screen.
				canPlay = false;
				break;
			}
			// 最爱收藏失败
			case 0: {
				Toast.makeText(MusicActivity3.this, "收藏失败，请检查网络或重新操作！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 开始下载
			case 5: {
				Toast.makeText(MusicActivity3.this, "添加到下载列表成功！", Toast.LENGTH_SHORT).show();
				canDownload = false;
				break;
			}
			// 准备下载
			case 6: {
				// The lyric worker thread hands over the AudioVO here, so startDownload runs on
				// the main thread.
				AudioVO vo = (AudioVO) msg.obj;
				if (vo != null) {
					startDownload(vo);
				}
				break;
			}
			// 下载出错
			case 4: {
				Toast.makeText(MusicActivity3.this, "下载出错啦~！", Toast.LENGTH_SHORT).show();
				canDownload = true;
				break;
			}
			// 转发给列表页面
			case 9999: {
				// Forwarded with its obj only when the list screen instance exists; otherwise the
				// message is dropped.
				if (MusicListActivity.getInstance() != null) {
					Handler mHandler = MusicListActivity.getInstance().getHandler();
					Message message = mHandler.obtainMessage();
					message.what = 9999;
					message.obj = msg.obj;
					MusicListActivity.getInstance().getHandler().sendMessage(message);
				}
				break;
			}
			default:
				break;
			}
			
			cancelLoadingDialog();
		}
	};
			
	/**
	 * 处理电话状态
	 */
	private MobliePhoneStateListener phoneListener;

	/**
	 * Both ringing and off-hook pause playback and show the proceed icon; idle resumes playback.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// When a call ends, playback resumes at the service's current track.
			case TelephonyManager.CALL_STATE_IDLE:
				Intent intent = new Intent(MusicActivity3.this, MusicService.class);
				intent.putExtra("play","playing");
				intent.putExtra("id", MusicService._id);
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
				startService(intent);
				isPlaying = true;
				imageBtnPlay.setImageResource(R.drawable.stop_2_fm);
				replaying = true;
				break;
			// Pause needs no index, but the list is still sent with the command.
			case TelephonyManager.CALL_STATE_RINGING:
				Intent intent2 = new Intent(MusicActivity3.this, MusicService.class);
				intent2.putExtra("play","pause");
				intent2.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
				startService(intent2);
				isPlaying = false;
				imageBtnPlay.setImageResource(R.drawable.proceed_fm);
				replaying = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Intent intent3 = new Intent(MusicActivity3.this, MusicService.class);
				intent3.putExtra("play","pause");
				intent3.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) audioList);
				startService(intent3);
				isPlaying = false;
				imageBtnPlay.setImageResource(R.drawable.proceed_fm);
				replaying = false;
				break;
			default:
				break;
			}
		}		
	}
}

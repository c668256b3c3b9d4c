/*
 * Shows the device's audio files in a list and controls a background playback service through the
 * bound IMusicBackService interface. onCreate builds the list from the media store, registers a
 * receiver for the service's update broadcast and starts the service; onStart then binds to it.
 * Once bound, a worker thread polls the service every second while music plays. Both that thread
 * and the broadcast receiver post messages to a main-thread Handler, which is the only code that
 * refreshes the player views. Button and list clicks are ignored until the binding exists.
 */
package com.fenvirex.ui.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity2 extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * 控制类
	 */
	private IMusicBackService mService;

	// 控制按钮们
	private Button mBtnPlayMusic, mBtnPlayUp, mBtnPlayNext;

	// 四个文本框
	private TextView mTextMaxTime, mTextNowTime, mTextArtist, mTextMusicName;

	/**
	 * listView控件.
	 * 
	 * <p>
	 * 该控件负责展示歌曲的具体信息
	 * </p>
	 */
	private ListView mListView;
	private ManaListAdapter mManaListAdapter;

	// UI线程更新用到的字段名

	/**
	 * 更新UI用到的消息，如果要继续添加更新条件，则修改它们
	 */
	public static final int MSG_UPDATE_UI = 49;
	/**
	 * 更新SEEKBAR条用到的消息
	 */
	public static final int MSG_UPDATE_SEEKBAR = 50;
	/**
	 * 更新UI用到的广播。
	 * 
	 */
	public static final String UPDATE_UI = "com.aidl.music.updateui";

	/**
	 * 用户 更新UI的广播接收机
	 */
	private UpdateUiBroadcastReceiver mUpdateUiBroadcastReceiver;

	// 控制类的实现

	/**
	 * 获得远程连接的服务
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {

		// 当远程链接建立之后，将会回调onService Connected这个方法，并且会传递一个IBinder对象，
		// 这个对象就是服务在onBind方法中返回的Binder对象。
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the binder for remote calls, then starts the polling thread. Each new
			// connection starts another thread, and all of them stop once mBlRun turns false.
			mService = IMusicBackService.Stub.asInterface(service);
			// 启动通信线程
			new Thread(new MyThread()).start();
		}

		public void onServiceDisconnected(ComponentName className) {
			// 远程断开链接之后，回调这个方法，我们在这里将mService变量置空
			mService = null;

		}
	};

	/**
	 * 控制进度条
	 */
	private SeekBar mSeekBar;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main_fm);
		initTextAndBtn();
		mListView = (ListView) findViewById(R.id.pager);
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		// The adapter is built before startService because the service copies
		// ManaListAdapter.mList in its own onCreate.
		mManaListAdapter = new ManaListAdapter(this,

		readAllMusicByDB());
		mListView.setAdapter(mManaListAdapter);

		// UI线程更新初始化
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_UI);
		mUpdateUiBroadcastReceiver = new UpdateUiBroadcastReceiver();
		// Registered before the service is started, so the broadcast sent from its onStartCommand
		// is already received.
		registerReceiver(mUpdateUiBroadcastReceiver, intentFilter);

		// 显式的启动服务
		startService(new Intent(this, MusicServiceAIDL.class));
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. mService stays null until onServiceConnected
	 * runs, and the click handlers check for that.
	 */
	protected void onStart() {
		super.onStart();
		/* 绑定服务 */
		bindService(new Intent(this, MusicServiceAIDL.class),
				mRemoteConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * 线程控制变量
	 */
	private volatile boolean mBlRun = true;

	/**
	 * 实现具体的通信类
	 * 
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {
			// Loops until onDestroy clears the volatile flag. The one-second sleep sets how often
			// the seek bar and clock advance.
			while (mBlRun) {
				//要求放了音乐才发送seekbar进度
				try {
					// Reading the field once keeps the null check and the remote call on the same
					// reference, even if the connection drops meanwhile.
					IMusicBackService service = mService;
					if (service != null && service.getMusicIsPlaying()) {
						// Only a message is sent, because views may be changed only on the main
						// thread, where mHandler runs.
						mHandler.sendEmptyMessage(MSG_UPDATE_SEEKBAR);
					}
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 更新ui广播接收机
	 */
	public class UpdateUiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast becomes one MSG_UPDATE_UI message, so a full refresh always goes
			// through the handler.
			mHandler.sendEmptyMessage(MSG_UPDATE_UI);

		}
	}

	/**
	 * 实例化那些东西
	 */
	private void initTextAndBtn() {
		mTextArtist = (TextView) findViewById(R.id.textArtist);
		mTextMaxTime = (TextView) findViewById(R.id.textMaxTime);
		mTextMusicName = (TextView) findViewById(R.id.textMusicName);
		mTextNowTime = (TextView) findViewById(R.id.textNowTime);
		mBtnPlayMusic = (Button) findViewById(R.id.btnPlayMusic);
		mBtnPlayNext = (Button) findViewById(R.id.btnPlayNext);
		mBtnPlayUp = (Button) findViewById(R.id.btnPlsyUp);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);

		mBtnPlayMusic.setOnClickListener(this);
		mBtnPlayNext.setOnClickListener(this);
		mBtnPlayUp.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

	}

	/**
	 * 为进度条设置监听器
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 判断是否为用户拖动控件触发
			if (fromUser) {
				// Only user drags seek the player. The handler's own once-a-second setProgress
				// calls also reach this listener, with fromUser false, and must not seek. Progress
				// is in milliseconds, because updateUi sets the maximum from the track duration.
				mSeekBar.setProgress(progress);
				// 传递参数
				try {
					mService.setProgress(progress);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * 读取数据库列表歌曲
	 * 
	 * @return
	 */
	public List<ManaMusic> readAllMusicByDB() {
		List<ManaMusic> list = new ArrayList<ManaMusic>();
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				null,
				null,
				null);
		// A null cursor yields an empty list.
		if (cursor == null) {
			return list;
		}
		/* 返回的数据放在一个数组里。 */
		if (cursor.getCount() != 0) {
			// The getCount check guards the do-while, which reads the first row before testing.
			// Each row becomes one ManaMusic in query order, and that order fixes the positions
			// the service plays by.
			cursor.moveToFirst();
			do {
				/* 新建一个音乐类 */
				ManaMusic info = new ManaMusic();
				/* 获取音乐的艺术家。 */
				info.mMusicArtist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 艺术家
				/* 获取音乐名。 */
				info.mMusicName = cursor
						.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐名
				/* 获取音乐长度。 */
				info.mMusicTime = getTime(cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION))); // 音乐长度
				/* 获取音乐路径 */
				info.mMusicPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA)); // 路径
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 
	 * 将毫秒转为 x:xx
	 */
	public String getTime(int time) {
		// Example: 225000 ms gives 225 s, which is 3 minutes and 45 seconds, so "03:45". Minutes
		// are kept below 60, so 3725000 ms (62 min 5 s) shows as "02:05".
		int tem = time / 1000; // 毫秒转为秒
		int minutes = tem / 60; // 获取分钟
		int seconds = tem % 60; // 获取秒

		minutes = minutes % 60; // 获取分钟
		return String.format("%02d:%02d", minutes, seconds);// 转为 分:秒
	}

	// 点击事件回调
	@Override
	public void onClick(View v) {
		if (mService == null) {
			return;
		}
		switch (v.getId()) {
		// 播放音乐按钮被单击
		case R.id.btnPlayMusic:
			try {
				// The button image shows the action the next click will take: the stop image while
				// playing, the play image while paused.
				if (mService.getMusicIsPlaying()) {
					mBtnPlayMusic
							.setBackgroundResource(R.drawable.play_button_selector);
					mService.stopMusic();
				} else {
					mBtnPlayMusic
							.setBackgroundResource(R.drawable.stop_button_selector);
					mService.playMusic();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		// 放上一首
		case R.id.btnPlsyUp:
			try {
				mService.playUpMusic();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		// 放下一首
		case R.id.btnPlayNext:
			try {
				mService.PlayNextMusic();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * 控制ui
	 */
	private void updateUi() throws RemoteException {
		// Runs on each track-change broadcast. The text fields read the adapter at the service's
		// current index, and the indexes line up because the service takes its list from
		// ManaListAdapter.mList.
		mSeekBar.setMax(mService.getNowPlayingMusicMaxTime());
		mSeekBar.setProgress(mService.getNowPlayingMusicCurTime());
		mTextMaxTime.setText(mManaListAdapter.getMusicTime(mService.getNowPlay()));
		mTextArtist.setText(mManaListAdapter.getArtist(mService.getNowPlay()));
		mTextMusicName.setText(mManaListAdapter.getMusicName(mService.getNowPlay()));

		if (mService.getMusicIsPlaying()) {
			mBtnPlayMusic.setBackgroundResource(R.drawable.stop_button_selector);
		} else {
			mBtnPlayMusic.setBackgroundResource(R.drawable.play_button_selector);
		}

	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (mService == null) {
			return;
		}
		// setNowPlay must come first, because setDataSourceAndPlay loads the track at the stored
		// index. The clicked list position is used directly as that index.
		try {
			// 先设置歌曲
			mService.setNowPlay(position);
			// 在设置源
			mService.setDataSourceAndPlay();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 必须实现的，作为子线程与ui线程通信的handler
	 * <p>
	 * 在子线程中,更新UI用到Message，传递过来
	 * </p>
	 * .
	 */
	Handler mHandler = new Handler() {
		// Runs on the main thread. MSG_UPDATE_UI refreshes everything for a new track, while
		// MSG_UPDATE_SEEKBAR only moves the bar and the elapsed-time text.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新ui
			case MSG_UPDATE_UI:
				try {
					updateUi();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// 更新seekbar
			case MSG_UPDATE_SEEKBAR:
				try {
					// The position is in milliseconds, matching the maximum set by updateUi, and
					// getTime formats it as mm:ss.
					mSeekBar.setProgress(mService.getNowPlayingMusicCurTime());
					// 同时更新当前时间
					mTextNowTime.setText(getTime(mService
							.getNowPlayingMusicCurTime()));
				} catch (RemoteException e) {

					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * The flag is cleared first, so the polling thread ends after its current sleep. The service
	 * is stopped only when nothing is playing, so a started service keeps the music going after
	 * this screen closes; unbinding then drops this activity's connection.
	 */
	protected void onDestroy() {

		// 关闭子线程
		mBlRun = false;
		unregisterReceiver(mUpdateUiBroadcastReceiver);
		try {
			// 不播放的时候，就摧毁服务
			if (mService != null && mService.getMusicIsPlaying() == false) {
				stopService(new Intent(this, MusicServiceAIDL.class));
		}
	} catch (RemoteException e) {
		e.printStackTrace();
	}
		// 解绑service
		unbindService(mRemoteConnection);

	super.onDestroy();
	}

}

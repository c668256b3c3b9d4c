/*
 * Plays a list of DebugAudioVo tracks through one MediaPlayer at a time, driven by string commands
 * in start intents. onStartCommand takes a new list only when a non-empty one arrives, then routes
 * play, rewind and forward to playAt. playAt releases any old player, clamps the index and
 * prepares a new player asynchronously. preparedListener starts playback only if wantPlay is still
 * set. While a track plays, progressTask broadcasts its position every second; completion moves to
 * the next index, wrapping around, and errors release the player and message the activity handler.
 */
package com.fenvirex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.ui.audio.PsyDebugMusicPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 养心乐符播放服务：PsyDebugMusicPlayActivity通过startService的"play"指令控制
 * （play/playing/pause/rewind/forward/stop，"id"为列表索引，"list"为DebugAudioVo列表），
 * 每秒广播progress2，一首播完后循环播放下一首并广播completion2，接收seekBar2广播拖动进度。
 */
public class MusicService2 extends Service {

	private static final String TAG = "MusicService2";

	/** 当前播放器，没有加载曲目时为null */
	public static MediaPlayer player;
	/** 当前播放曲目在列表中的索引 */
	public static int _id = 0;
	/** 最近一次开始或暂停的曲目索引，暂停后恢复播放时使用 */
	public static int tempId = 0;

	/** 发给界面handler：网络不稳定，无法播放（与界面的case 9对应） */
	private static final int PLAY_ERROR = 9;
	/** 发给界面handler：曲目已准备好，界面据此关闭“正在准备”对话框 */
	private static final int PREPARED = 10;
	/**
	 * Interval in milliseconds between progress2 broadcasts.
	 */
	private static final int PROGRESS_DELAY = 1000;

	private List<DebugAudioVo> list;
	/**
	 * True only from onPrepared until the next release; player calls such as isPlaying, pause,
	 * getDuration and seekTo are guarded by it so they never reach a player that is still
	 * preparing.
	 */
	private boolean prepared = false;
	/**
	 * Decides whether onPrepared starts playback; "pause" clears it, so a pause that arrives
	 * during async preparation keeps the track from starting on its own.
	 */
	private boolean wantPlay = false;

	/**
	 * Created with the service on the main thread, so progressTask runs there alongside the
	 * listeners.
	 */
	private Handler handler = new Handler();
	private SeekBarReceiver seekBarReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		seekBarReceiver = new SeekBarReceiver();
		// Paired with the unregisterReceiver in onDestroy.
		registerReceiver(seekBarReceiver, new IntentFilter("cn.com.karl.seekBar2"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		// An intent with no list or an empty list keeps the previous one, so control commands can
		// leave it out.
		ArrayList<DebugAudioVo> newList = intent.getParcelableArrayListExtra("list");
		if (newList != null && newList.size() > 0) {
			list = newList;
		}
		String play = intent.getStringExtra("play");
		// A missing "id" falls back to the current track index.
		int id = intent.getIntExtra("id", _id);
		if ("play".equals(play) || "rewind".equals(play) || "forward".equals(play)) {
			playAt(id);
		} else if ("playing".equals(play)) {
			if (player != null) {
				wantPlay = true;
				// While still preparing, only wantPlay is set and onPrepared does the start.
				if (prepared && !player.isPlaying()) {
					player.start();
					startProgress();
				}
			} else {
				playAt(id);
			}
		} else if ("pause".equals(play)) {
			wantPlay = false;
			if (player != null && prepared && player.isPlaying()) {
				player.pause();
			}
			tempId = _id;
		} else if ("stop".equals(play)) {
			release();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		if (seekBarReceiver != null) {
			unregisterReceiver(seekBarReceiver);
		}
		super.onDestroy();
	}

	private void playAt(int id) {
		if (list == null || list.size() == 0) {
			return;
		}
		release();
		if (id >= list.size()) {
			id = list.size() - 1;
		}
		// Out-of-range indexes are clamped; with 5 tracks, id 7 becomes 4 and id -3 becomes 0.
		_id = tempId = id < 0 ? 0 : id;
		wantPlay = true;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(preparedListener);
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
		try {
			player.setDataSource(getSource(list.get(_id)));
			// Returns at once; playback starts later in preparedListener, or errorListener runs.
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setDataSource failed", e);
			release();
			notifyActivity(PLAY_ERROR);
		}
	}

	/**
	 * 已下载到本地（fm_music2）的播放本地文件，否则播放网络地址
	 */
	private String getSource(DebugAudioVo vo) {
		String url = vo.getItem();
		// Only the part after the last "/" is used; an item ending "songs/a.mp3" is looked up as
		// fm_music_Dir2 + "a.mp3".
		File file = new File(AppConstants.fm_music_Dir2 + url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return url;
	}

	private void release() {
		// Stops the progress loop before the player is dropped.
		handler.removeCallbacks(progressTask);
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void startProgress() {
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void notifyActivity(int what) {
		// Sets the activity's static dialogFlag before each message; the message is dropped when
		// the application has no handler.
		PsyDebugMusicPlayActivity.dialogFlag = true;
		Handler activityHandler = MyApplication.getInstance().getHandler();
		if (activityHandler != null) {
			activityHandler.sendEmptyMessage(what);
		}
	}

	private Runnable progressTask = new Runnable() {
		public void run() {
			// The task reschedules itself only while playing, so a pause or release ends the loop
			// and startProgress must restart it.
			if (player != null && prepared && player.isPlaying()) {
				int total = player.getDuration();
				// A non-positive duration skips the broadcast but keeps ticking.
				if (total > 0) {
					Intent intent = new Intent("cn.com.karl.progress2");
					intent.putExtra("position", player.getCurrentPosition());
					intent.putExtra("total", total);
					sendBroadcast(intent);
				}
				handler.postDelayed(this, PROGRESS_DELAY);
			}
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			prepared = true;
			if (wantPlay) {
				mp.start();
				startProgress();
			}
			// Sent even when wantPlay is false, so the dialog closes after a pause during
			// preparation.
			notifyActivity(PREPARED);
		}
	};

	/**
	 * 播完后循环播放下一首，并广播completion2
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Example with 3 tracks: _id 2 gives (2 + 1) % 3 = 0. playAt releases mp before
			// building the next player.
			playAt((_id + 1) % list.size());
			sendBroadcast(new Intent("cn.com.karl.completion2"));
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "MediaPlayer error " + what + "," + extra);
			release();
			notifyActivity(PLAY_ERROR);
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	};

	/**
	 * 拖动进度条：seekBarPosition为进度百分比（0-100），拖动后继续播放
	 */
	private class SeekBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int percent = intent.getIntExtra("seekBarPosition", 0);
			if (player != null && prepared) {
				// Widened to long before multiplying; a 240000 ms track at 50 percent seeks to
				// 120000 ms.
				player.seekTo((int) ((long) player.getDuration() * percent / 100));
				wantPlay = true;
				if (!player.isPlaying()) {
					player.start();
				}
				startProgress();
			}
		}
	}
}

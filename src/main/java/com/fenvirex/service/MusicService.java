/*
 * Plays a list of AudioVO tracks with a MediaPlayer driven by start commands. Each command may
 * replace the list, and its play string decides whether to start a track, resume, pause, note an
 * index or stop. Preparation is asynchronous, so prepared and wantPlay carry state between a
 * command and onPrepared, and a pause during preparation keeps the track from starting. While
 * playing, a task repeats every second to broadcast position and duration and to show the current
 * lyric line. When a track finishes, playback moves on to the next one.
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
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.ui.MusicActivity;
import com.fenvirex.ui.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FM播放服务：由MusicActivity（及MusicActivity3）通过startService的"play"指令控制
 * （play/playing/pause/replaying/rewind/forward/stop，"id"为列表索引，"list"为播放列表），
 * 每秒广播一次播放进度，一首播完后自动播放下一首并广播completion，接收seekBar广播拖动进度。
 */
public class MusicService extends Service {

	private static final String TAG = "MusicService";

	/** 当前播放曲目在列表中的索引 */
	public static int _id = 0;
	/** 最近一次开始或暂停的曲目索引，暂停后恢复播放时使用 */
	public static int tempId = 0;

	/** 发给界面handler：网络不稳定，无法播放（与界面的case 9对应） */
	private static final int PLAY_ERROR = 9;
	/** 发给界面handler：曲目已准备好，界面据此关闭“正在准备”对话框 */
	private static final int PREPARED = 10;
	/** 进度广播间隔 */
	private static final int PROGRESS_DELAY = 1000;

	/** 当前的播放器，没有曲目时为null（MusicActivity的来电监听据此判断来电前是否在播放） */
	public static MediaPlayer player;
	private List<AudioVO> list;
	/**
	 * True only between onPrepared and the next release. isPlaying, pause and seekTo are called
	 * only while it is set.
	 */
	private boolean prepared = false;
	/** 准备完成后是否开始播放（准备期间暂停则为false） */
	private boolean wantPlay = false;

	/** 当前曲目的歌词：时间（毫秒）与文字，按时间排序；没有下载歌词时为空 */
	private List<Long> lrcTimes = new ArrayList<Long>();
	private List<String> lrcLines = new ArrayList<String>();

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
		registerReceiver(seekBarReceiver, new IntentFilter("cn.com.karl.seekBar"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		ArrayList<AudioVO> newList = intent.getParcelableArrayListExtra("list");
		// A missing or empty list keeps the previous one, so later commands may send only play and
		// id.
		if (newList != null && newList.size() > 0) {
			list = newList;
		}
		String play = intent.getStringExtra("play");
		// Without an id extra, the current index _id is used.
		int id = intent.getIntExtra("id", _id);
		// play, rewind and forward all restart the track at id from its beginning. Stepping back
		// or forward comes only from the id the caller sends.
		if ("play".equals(play) || "rewind".equals(play) || "forward".equals(play)) {
			playAt(id);
		} else if ("playing".equals(play)) {
			// 暂停后继续：已有曲目则从暂停处继续，否则播放指定曲目
			if (player != null) {
				wantPlay = true;
				// If the track is still preparing, setting wantPlay is enough, because onPrepared
				// will start it.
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
		} else if ("replaying".equals(play)) {
			// 重新进入界面：正在播放的曲目保持原状，没有曲目时只记下索引
			if (player == null && list != null) {
				// Only records the index. No player is created until a play or playing command
				// arrives.
				_id = tempId = clamp(id);
			}
		} else if ("stop".equals(play)) {
			// release frees the player before stopSelf. onDestroy calls release again and then
			// finds nothing to free.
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

	/**
	 * 从头播放列表中的第id首
	 */
	private void playAt(int id) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Releasing first keeps two tracks from playing together and also stops the old progress
		// task.
		release();
		_id = tempId = clamp(id);
		loadLrc(list.get(_id));
		wantPlay = true;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(preparedListener);
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
		try {
			player.setDataSource(getSource(list.get(_id)));
			// prepareAsync returns at once. Playback begins in preparedListener if wantPlay is
			// still true by then.
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setDataSource failed", e);
			release();
			notifyActivity(PLAY_ERROR);
		}
	}

	/**
	 * 已下载到本地的节目播放本地文件，否则播放网络地址
	 */
	private String getSource(AudioVO vo) {
		String url = vo.getAudioFile();
		// The local copy is looked up by the last path segment of the URL, so a URL ending in
		// /a.mp3 maps to fm_music_Dir plus a.mp3.
		File file = new File(AppConstants.fm_music_Dir + url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return url;
	}

	/**
	 * 读入已下载到fm_lrc的歌词（MusicActivity下载时以节目名命名：节目名.lrc），每行"[mm:ss.xx]文字"
	 */
	private void loadLrc(AudioVO vo) {
		lrcTimes.clear();
		lrcLines.clear();
		File file = new File(AppConstants.fm_lrc_Dir + vo.getAudioTitle() + ".lrc");
		if (!file.exists()) {
			return;
		}
		try {
			Pattern tag = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
			for (String line : new String(readAll(file), "UTF-8").split("\r?\n")) {
				Matcher m = tag.matcher(line);
				int end = 0;
				List<Long> times = new ArrayList<Long>();
				// Time tags are read only while they sit back to back from the start of the line,
				// so [00:12.50][01:02]text yields 12500 ms and 62000 ms for the same text. The
				// first tag that is not adjacent stops the loop.
				while (m.find() && m.start() == end) {
					times.add(Long.parseLong(m.group(1)) * 60000 + (long) (Double.parseDouble(m.group(2)) * 1000));
					end = m.end();
				}
				for (Long t : times) {
					int at = 0;
					// Inserting after any equal times keeps the lines sorted by time, with ties in
					// file order. showLrc depends on this order.
					while (at < lrcTimes.size() && lrcTimes.get(at) <= t) {
						at++;
					}
					lrcTimes.add(at, t);
					lrcLines.add(at, line.substring(end).trim());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "lrc " + file, e);
		}
	}

	private static byte[] readAll(File file) throws java.io.IOException {
		java.io.FileInputStream in = new java.io.FileInputStream(file);
		try {
			// The buffer is sized from the file length. If the stream ends early, the loop stops
			// and the rest of the buffer stays zero.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return data;
		} finally {
			in.close();
		}
	}

	/**
	 * 歌词随播放位置显示在MusicActivity.tv_lrc：位置之前的最后一行
	 */
	private void showLrc(int position) {
		String text = null;
		// The loop stops at the first time after position, so text ends up as the last line at or
		// before it. Before the first tag, nothing is changed.
		for (int i = 0; i < lrcTimes.size() && lrcTimes.get(i) <= position; i++) {
			text = lrcLines.get(i);
		}
		if (text != null && MusicActivity.tv_lrc != null) {
			MusicActivity.tv_lrc.setText(text);
		}
	}

	private int clamp(int id) {
		// Indexes past the end give the last track and negative ones give 0. Example: with 5
		// tracks, 7 gives 4 and -1 gives 0.
		if (list == null || id >= list.size()) {
			return list == null ? 0 : list.size() - 1;
		}
		return id < 0 ? 0 : id;
	}

	private void release() {
		// Removing the callback first means no progress tick runs for the old track.
		handler.removeCallbacks(progressTask);
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void startProgress() {
		// Removing before posting keeps only one progress loop running, even when startProgress is
		// called twice.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	/**
	 * 通知当前音乐界面的handler（由界面注册到MyApplication）
	 */
	private void notifyActivity(int what) {
		MusicActivity.flag = true;
		// The handler is null when no music screen has registered one, and the message is then
		// dropped.
		Handler activityHandler = MyApplication.getInstance().getHandler();
		if (activityHandler != null) {
			activityHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * 播放中每秒广播一次当前位置和总时长（毫秒）
	 */
	private Runnable progressTask = new Runnable() {
		public void run() {
			if (player != null && prepared && player.isPlaying()) {
				int total = player.getDuration();
				// The broadcast is skipped while the duration is unknown (0 or less), but the
				// lyric update and the next tick still happen.
				if (total > 0) {
					Intent intent = new Intent("cn.com.karl.progress");
					intent.putExtra("position", player.getCurrentPosition());
					intent.putExtra("total", total);
					sendBroadcast(intent);
				}
				showLrc(player.getCurrentPosition());
				// The task reschedules itself only while playing, so a pause ends the loop and
				// startProgress must be called to restart it.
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
			// PREPARED is sent even when wantPlay is false, so the screen can close its waiting
			// dialog after a pause during preparation.
			notifyActivity(PREPARED);
		}
	};

	/**
	 * 播完后播放下一首（最后一首之后按MusicActivity.isLoop回到第一首），并广播completion
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			int next = _id + 1;
			// Example: with 3 tracks and _id 2, next is 3. With isLoop set it wraps to 0;
			// otherwise the player is released and no completion broadcast is sent.
			if (next >= list.size()) {
				if (!MusicActivity.isLoop) {
					release();
					return;
				}
				next = 0;
			}
			playAt(next);
			sendBroadcast(new Intent("cn.com.karl.completion"));
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "MediaPlayer error " + what + "," + extra);
			release();
			notifyActivity(PLAY_ERROR);
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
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
				// The long cast keeps duration times percent from overflowing int on long tracks,
				// and multiplying before dividing keeps precision. Example: a 200000 ms track at
				// 50 seeks to 100000 ms.
				player.seekTo((int) ((long) player.getDuration() * percent / 100));
				// Seeking also resumes a paused track and restarts the progress loop.
				wantPlay = true;
				if (!player.isPlaying()) {
					player.start();
				}
				startProgress();
			}
		}
	}
}

/*
 * Plays songs from the list it takes from ManaListAdapter.mList, using one MediaPlayer, and
 * exposes control through the IMusicBackService binder. The current track is the index
 * mNowPlayIndex. setDataSource loads that track synchronously, records in mPrepared whether the
 * load succeeded, and broadcasts the update action so the activity refreshes. Next and previous
 * wrap around at the ends of the list, and a completion listener moves to the next track on its
 * own.
 */
package com.fenvirex.ui.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

/**
 * 音乐服务
 */

public class MusicServiceAIDL extends Service {

	/**
	 * 列数据
	 */
	private List<ManaMusic> mList = null;

	/**
	 * 播放器
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * 歌曲在ListView的位置
	 * 
	 */
	private int mNowPlayIndex = 0;

	/**
	 * 当前数据源是否已准备好
	 */
	private boolean mPrepared = false;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		mMediaPlayer = new MediaPlayer();
		// 填充数据，将默认显示，变为需Play的列表。
		mList = ManaListAdapter.mList;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A later start while playing only asks the activity to refresh. Otherwise the current
		// track is loaded but not started.
		if (mMediaPlayer.isPlaying()) {
			sendReceiverUpdateUI();
		} else {
			setDataSource();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * IDL文件所对应的类
	 */
	private final IMusicBackService.Stub mBinder = new IMusicBackService.Stub() {

		@Override
		public int getNowPlayingMusicCurTime() throws RemoteException {
			return mMediaPlayer.getCurrentPosition();
		}

		@Override
		public int getNowPlayingMusicMaxTime() throws RemoteException {

			return mMediaPlayer.getDuration();
		}

		@Override
		public boolean getMusicIsPlaying() throws RemoteException {
			return mMediaPlayer.isPlaying();
		}

		@Override
		public void stopMusic() throws RemoteException {
			System.out.println("start");
			mMediaPlayer.pause();
		}

		@Override
		public void playMusic() throws RemoteException {
			System.out.println("start");
			// start is skipped when the last load failed, since the player then holds no prepared
			// source.
			if (mPrepared) {
				mMediaPlayer.start();
			}
		}

		/**
		 * 播放上一首歌曲
		 */
		@Override
		public void playUpMusic() throws RemoteException {
			// 判断是否已经是第一首歌如果是，则跳到最后一首
			if (mNowPlayIndex - 1 < 0) {
				// Wraps from the first track to the last: index 0 becomes size - 1.
				mNowPlayIndex = mList.size() - 1;
			} else {
				mNowPlayIndex--;
			}
			setDataSource();
			if (mPrepared) {
				mMediaPlayer.start();
			}
		}

		/**
		 * 播放下一首
		 */
		@Override
		public void PlayNextMusic() throws RemoteException {

			playNextMusic();
		}

		@Override
		public void setNowPlay(int index) throws RemoteException {
			mNowPlayIndex = index;
		}

		@Override
		public int getNowPlay() throws RemoteException {
			return mNowPlayIndex;
		}

		@Override
		public void setDataSourceAndPlay() throws RemoteException {
			setDataSource();
			if (mPrepared) {
				mMediaPlayer.start();
			}

		}

		@Override
		public void setProgress(int progress) throws RemoteException {
			mMediaPlayer.seekTo(progress);

		}
	};

	/**
	 * 为MediaPlayer设置数据源
	 */
	void setDataSource() {
		// Cleared first so a failed load leaves it false. On IOException or
		// IllegalArgumentException the method returns before setting the completion listener or
		// broadcasting.
		mPrepared = false;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setDataSource(mList.get(mNowPlayIndex).mMusicPath);

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// prepare blocks until the file is ready, so callers can start the player as soon as this
		// method returns.
		mMediaPlayer.prepare();
	} catch (IOException e) {
		return;
	} catch (IllegalArgumentException e) {
		return;
	}
	mPrepared = true;
	mMediaPlayer.setOnCompletionListener(mMusicCompletionListener);
	sendReceiverUpdateUI();

	}

	/**
	 * 播放完一首歌曲，自己跳下一首歌的监听器
	 */
	MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playNextMusic();
		}
	};

	/**
	 * 播放下一首，用于服务自己和Binder对象都可以调用
	 */
	private void playNextMusic() {
		// Wraps from the last track to the first: with 5 songs, index 4 becomes 0; otherwise the
		// index grows by one.
		if (mNowPlayIndex + 1 > (mList.size() - 1)) {
			mNowPlayIndex = 0;
		} else {
			mNowPlayIndex++;
		}
		setDataSource();
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	/**
	 * 发送广播更新UI
	 */
	private void sendReceiverUpdateUI() {
		// The action string matches MusicActivity2.UPDATE_UI, which the activity's receiver
		// listens for.
		Intent intent = new Intent("com.aidl.music.updateui");
		sendBroadcast(intent);
	}
}

/*
 * Plays one audio file at a time through MediaPlayer. When the user's stored setting asks for it,
 * the AudioManager is switched to in-call mode first. Completion or stopPlay releases the player
 * and restores normal mode, and completion also notifies an optional listener.
 */
package com.fenvirex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fenvirex.db.UserInfoSPUtil;

public class AudioPlayer{
	private Context context;
	private OnPlayEndListener onPlayEndListener;
	private MediaPlayer player;

	private AudioManager am;// 音频管理
	/**
	 * Read once at construction, so a changed setting takes effect only in a new instance.
	 */
	boolean isCall;// 是否以通话模式播放
	public AudioPlayer(Context context) {
		this.context = context;
		am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		isCall = new UserInfoSPUtil(context).isCall();
	}

	public void play(String filePath) throws Exception {
		// Releases any earlier player first, so only one plays at a time.
		stopPlay();
		player = MediaPlayer.create(context,
				Uri.parse("file://" + filePath));

		if (player == null) {
			// MediaPlayer.create returns null when it cannot prepare the file.
			throw new Exception("MediaPlayer Create faile");
		}

		try {
			if (isCall) {
					am.setMode(AudioManager.MODE_IN_CALL);
				}
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The listener runs before the player is released.
						onPlayEnd();
						stopPlay();
					}
				});
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
			am.setMode(AudioManager.MODE_NORMAL);
			throw e;
		}

	}

	public void stopPlay() {
		if (player == null) {
			return;
		}

		try {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			 am.setMode(AudioManager.MODE_NORMAL);
		} catch (Exception e) {
			return;
		}finally{
			// Runs even when stop or release throws, so the player is dropped and the mode is
			// reset to normal in every case.
			player = null;
			am.setMode(AudioManager.MODE_NORMAL);
		}

	}

	public void setOnPlayEndListener(OnPlayEndListener onPlayEndListener) {
		this.onPlayEndListener = onPlayEndListener;
	}

	private void onPlayEnd() {
		if (onPlayEndListener != null) {
			onPlayEndListener.onPlayEnd();
		}
	}

	public interface OnPlayEndListener {
		void onPlayEnd();
	}

}

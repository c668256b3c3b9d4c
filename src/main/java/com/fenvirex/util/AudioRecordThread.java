package com.fenvirex.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records one voice message into AudioRecorder.SOUND_CACHE/fileName (AMR narrow band) while
 * the press lasts. The caller steers it with setRECODE_STATE: RECORD_ING records, RECORD_CANCEL
 * keeps recording but marks the take for cancelling (the finger left the button and may come
 * back), RECODE_ED ends it normally and RECORD_DELETE ends it and throws it away. At the end
 * onRecodeEndListener.onRecodeEnd is called on the main thread with how it ended, the file name
 * and the length in seconds; only RecodeState 1 and 2 leave a usable file.
 */
public class AudioRecordThread extends Thread {

	public static final int RECORD_ING = 1;
	public static final int RECODE_ED = 2;
	public static final int RECORD_CANCEL = 3;
	public static final int RECORD_DELETE = 4;

	/** Shorter takes are reported as TOO_SHORT and deleted. */
	private static final long MIN_TIME = 1000;
	/** A take is stopped on its own after this long and reported as MAX_TIME. */
	private static final long MAX_TIME = 60 * 1000;
	private static final long POLL_INTERVAL = 100;

	/** How a recording ended; getState() 1 and 2 mean a usable file. */
	public enum RecodeState {
		/** The recorder could not be started; no file. */
		ERROR(0),
		/** Ended by RECODE_ED. */
		NORMAL(1),
		/** Stopped on reaching the maximum length. */
		MAX_TIME(2),
		/** Shorter than a second; the file is deleted. */
		TOO_SHORT(3),
		/** Ended by RECORD_DELETE; the file is deleted. */
		CANCELLED(4);

		private final int state;

		RecodeState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}

	/** Told once, on the main thread, when the recording has ended. */
	public interface onRecodeEndListener {
		void onRecodeEnd(RecodeState endState, String fileName, int recodeTime);
	}

	private final Handler mainHandler;
	private final String fileName;
	private volatile int RECODE_STATE = RECORD_ING;
	private onRecodeEndListener listener;

	public AudioRecordThread(Context context, String fileName) {
		this.mainHandler = new Handler(context.getMainLooper());
		this.fileName = fileName;
	}

	public void setOnRecodeEndListener(onRecodeEndListener listener) {
		this.listener = listener;
	}

	public int getRECODE_STATE() {
		return RECODE_STATE;
	}

	public void setRECODE_STATE(int state) {
		RECODE_STATE = state;
	}

	@Override
	public void run() {
		File dir = new File(AudioRecorder.SOUND_CACHE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		MediaRecorder recorder = new MediaRecorder();
		// The recorder writes into a file opened here (as MediaRecorder does itself with a path), so
		// the take's file exists from the start on every host.
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtil.e("AudioRecordThread", "cannot start recording: " + e);
			recorder.release();
			close(out);
			file.delete();
			notifyEnd(RecodeState.ERROR, 0);
			return;
		}

		long start = SystemClock.elapsedRealtime();
		long elapsed = 0;
		RecodeState endState;
		while (true) {
			int state = RECODE_STATE;
			elapsed = SystemClock.elapsedRealtime() - start;
			if (state == RECODE_ED) {
				endState = RecodeState.NORMAL;
				break;
			}
			if (state == RECORD_DELETE) {
				endState = RecodeState.CANCELLED;
				break;
			}
			if (elapsed >= MAX_TIME) {
				endState = state == RECORD_CANCEL ? RecodeState.CANCELLED : RecodeState.MAX_TIME;
				break;
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				endState = RecodeState.CANCELLED;
				break;
			}
		}

		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() has no data and throws.
			stopped = false;
		}
		recorder.release();
		close(out);

		if (endState == RecodeState.NORMAL && (elapsed < MIN_TIME || !stopped)) {
			endState = RecodeState.TOO_SHORT;
		} else if (endState == RecodeState.MAX_TIME && !stopped) {
			endState = RecodeState.ERROR;
		}
		if (endState != RecodeState.NORMAL && endState != RecodeState.MAX_TIME) {
			file.delete();
		}
		notifyEnd(endState, (int) ((elapsed + 500) / 1000));
	}

	private static void close(RandomAccessFile out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LogUtil.e("AudioRecordThread", "cannot close the take: " + e);
			}
		}
	}

	private void notifyEnd(final RecodeState endState, final int seconds) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRecodeEnd(endState, fileName, seconds);
				}
			}
		});
	}
}

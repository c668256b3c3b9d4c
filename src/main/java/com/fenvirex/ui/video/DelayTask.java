package com.fenvirex.ui.video;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runOnUiThread() on the main thread once a delay has passed, e.g. to hide a view after
 * its slide animation has played.
 */
public abstract class DelayTask {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Schedules runOnUiThread() on the main looper after ms milliseconds. */
	public void execute(long ms) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread();
			}
		}, ms);
	}

	/** The work to do on the main thread. */
	protected abstract void runOnUiThread();
}

/*
 * Holds process-wide state: a static list of open activities that can all be finished together, a
 * shared two-thread executor and a static instance. It also keeps a handler, window layout params,
 * the current audio objects and a playing flag that screens can read and set. At startup it runs
 * SaveFeelThread when a user id is stored, then sets up alarms through SetAlarmActivity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.network.SaveFeelThread;
import com.fenvirex.ui.alarm.SetAlarmActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
	/**
	 * addListItem keeps entries unique; closeAllActivity finishes each entry but does not remove
	 * it from the list.
	 */
	public static List<Activity> activitylist = new ArrayList<Activity>();
	private Handler handler;
	/**
	 * Static, so one two-thread pool is shared by the whole process.
	 */
	private static ExecutorService es = Executors.newFixedThreadPool(2);
	private static MyApplication instance;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private static UserInfoSPUtil userSp;

	private DebugAudioVo debugAudiovo = null;
	private AudioVO vo = null;
	/**
	 * Starts as true until setPlaying changes it.
	 */
	private boolean isPlaying = true;

	@Override
	public void onCreate() {
		Log.i("test", "myapplication");
		super.onCreate();
		instance = this;
		userSp = new UserInfoSPUtil(getApplicationContext());
		// The background SaveFeelThread work is queued only when a user id is already stored.
		if (!TextUtils.isEmpty(userSp.getUserId())) {
			es.execute(new SaveFeelThread(getApplicationContext()));
		}
		SetAlarmActivity.startAlarm(getApplicationContext());
	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static void addListItem(Activity activity) {
		if (activitylist.indexOf(activity) == -1) {
			activitylist.add(activity);
		}
	}

	/**
	 * Always returns true, whether or not any activity was listed.
	 */
	public static boolean closeAllActivity() {
		for (int i = 0; i < activitylist.size(); i++) {
			activitylist.get(i).finish();
		}
		return true;
	}

	public static void removeListItem(Activity activity) {
		// Removal is by object equality, and the indexOf check makes absent activities a no-op.
		if (activitylist.indexOf(activity) != -1) {
			activitylist.remove(activity);
		}
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setVo(AudioVO vo) {
		this.vo = vo;
	}

	public AudioVO getVo() {
		return vo;
	}

	public void setDebugAudiovo(DebugAudioVo vo) {
		this.debugAudiovo = vo;
	}

	public DebugAudioVo getDebugAudiovo() {
		return debugAudiovo;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

}

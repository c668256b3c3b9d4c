/*
 * Builds and posts a status-bar notification from a pushed message. notify parses the message as a
 * JSON array and keeps its first NotificationVo. It then checks the user's settings in
 * "client_preferences", the keys NotificationSettingsActivity writes, and sets sound and vibration
 * from them. Finally it attaches a PendingIntent whose target activity and extras getIntentByType
 * picks from the item's type code. The parsed item is held in the notificationVo field that
 * getIntentByType reads, so notify must set it first.
 */
package com.fenvirex.notificationpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.datamodle.NotificationVo;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.consult.NewConsultDetailActivity;
import com.fenvirex.ui.information.InfoDetailActivity;
import com.fenvirex.ui.mood.MoodItemDetailActivity;
import com.fenvirex.ui.mood.MoodMainActivity;
import com.fenvirex.ui.mood.MoodPublishActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 初始化StatusBar信息 启动对应的Activity
 * 
 * 
 */
public class Notifier {
	// 推送消息的类型
	private final int RETEST_TIME = 20;

	/**
	 * These codes, together with RETEST_TIME, are matched against the item's type string once
	 * Integer.parseInt has converted it in getIntentByType.
	 */
	private final int CONSULT_REPLY = 21;

	private final int FM_UPDATE = 22;

	private final int INFO_UPDATE = 23;

	private final int NEWS_UPDATE = 24;
	
	private final int SHARETOME = 25;
	
	private final int REPLY_ALL = 26;
	
	private final int MOOD_HINT = 27;

	/**
	 * Set by each notify call and read by getIntentByType, so it holds the most recently parsed
	 * item.
	 */
	NotificationVo notificationVo;
	private Context context;
	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;
	/**
	 * Supplies both the notification ID and the PendingIntent request code. Random IDs add each
	 * notification rather than replacing an earlier one, and distinct request codes keep
	 * FLAG_UPDATE_CURRENT from overwriting an earlier PendingIntent's extras.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 进行Json和NotificationVo对象之间的转换
	 * 
	 * @param json
	 * @return
	 */
	private NotificationVo getListForJson(String json) {

		List<NotificationVo> infos = null;

		NotificationVo info = null;

		// Returns null for null json, for text that Gson cannot parse (the catch below), and for
		// an empty array; otherwise it returns the first element.
		if (json != null) {
			infos = new ArrayList<NotificationVo>(1);
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<NotificationVo>>() {
				}.getType();
				infos = gson.fromJson(json, type);
				Log.i("test", "getListForJson is " + infos.toString());
			} catch (Exception e) {
				return info;
			}

			if (infos != null && infos.size() != 0) {
				info = infos.get(0);
			}
		}
		// 只取列表中的第一条
		return info;
	}

	public void notify(String notificationId, String apiKey, String from,
			String message, String uri) {
	 
	    // Plain-text messages fail to parse here, leaving notificationVo null, so nothing is
	    // posted.
	    notificationVo = getListForJson(message);

		 
		Notification notification = null;
		// Posting needs both SETTINGS_NOTIFICATION_ENABLED (default true) and a parsed item.
		if (isNotificationEnabled() && notificationVo != null) {
			if (isNotificationToastEnabled()) {
				// The toast shows the raw message string, not the parsed body. It stays off unless
				// SETTINGS_TOAST_ENABLED is true, a key NotificationSettingsActivity never writes.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}

			notification = new Notification();
			notification.icon = getNotificationIcon();
			// The defaults start with lights only and gain the sound and vibration bits by OR;
			// with sound on and vibration off, for example, they become DEFAULT_LIGHTS |
			// DEFAULT_SOUND.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// FLAG_AUTO_CANCEL removes the notification from the status bar once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			notification.tickerText = notificationVo.getBody();

			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			notification.ledOnMS = 1;
			notification.ledOffMS = 0;
			notification.ledARGB = 0xff00ff00;
			// The returned Intent has its target and extras set by type; the title, body and uri
			// extras added here are shared by every type.
			Intent intent = getIntentByType(notificationVo.getType());

			intent.putExtra("NOTIFICATION_TITLE", "阳光心健康提醒您");
			intent.putExtra("NOTIFICATION_MESSAGE", notificationVo.getBody());

			intent.putExtra("NOTIFICATION_URI", uri);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// 在这儿要结合intent的各种内容进行activity的启动
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, "阳光心健康提醒您",
					notificationVo.getBody(), pendingIntent);
			// A fresh random ID posts this as a separate entry instead of updating an earlier one.
			notificationManager.notify(random.nextInt(), notification);
		} else {
			Log.i("test", "Notificaitons disabled.");
		}
	}

	/**
	 * 设置消息触发之后，将要启动的Activity
	 * 
	 * @param type
	 * @return
	 */
	private Intent getIntentByType(String type) {
		Intent intent = new Intent();
		// parseInt throws NumberFormatException for a null or non-numeric type, and nothing in
		// notify catches it.
		int hintType = Integer.parseInt(type);
		// An unknown code falls to default and returns an Intent with no target class set.
		switch (hintType) {
		case RETEST_TIME:
			intent.setClass(context, MainActivity.class);
			// 标记为推送启动
			intent.putExtra("isPush", true);
			intent.putExtra("TestID", notificationVo.getTag());
			break;
		case NEWS_UPDATE:
			intent.setClass(context, MainActivity.class);
			intent.putExtra("isPush", true);
			intent.putExtra("NewsID", notificationVo.getTag());
			break;
		case INFO_UPDATE:
			intent.setClass(context, InfoDetailActivity.class);
			intent.putExtra("isPush", true);
			InfoVo vo = new InfoVo(notificationVo.getTag(), "0");
			intent.putExtra("infoVO", vo);
			break;
		case FM_UPDATE:
			intent.setClass(context, MainActivity.class);
			intent.putExtra("isPush", true);
			intent.putExtra("FmID", notificationVo.getTag());
			break;
		case CONSULT_REPLY:
			intent.setClass(context, NewConsultDetailActivity.class);
			intent.putExtra("isPush", true);
			intent.putExtra("topicID", notificationVo.getTag());
			break;
		// The three mood cases pass the tag as feelRecordID and mark their origin with the string
		// "yes" instead of the boolean isPush.
		case SHARETOME:
			intent.setClass(context, MoodMainActivity.class);
			System.out.println("notificationVo.getTag()::"+notificationVo.getTag());
			intent.putExtra("feelRecordID", notificationVo.getTag());
			intent.putExtra("isFromNotification", "yes");
			break;
		case REPLY_ALL:
			intent.setClass(context, MoodItemDetailActivity.class);
			intent.putExtra("feelRecordID", notificationVo.getTag());
			intent.putExtra("isFromNotification", "yes");
			break;
		case MOOD_HINT:
			intent.setClass(context, MoodPublishActivity.class);
			intent.putExtra("feelRecordID", notificationVo.getTag());
			intent.putExtra("isFromNotification", "yes");
			break;
		default:
			break;
		}
		return intent;
	}

	private int getNotificationIcon() {
		// The user can specify their own default notification icon
		return this.sharedPrefs.getInt(
				"NOTIFICATION_ICON", 0);
	}

	private boolean isNotificationEnabled() {
		// The user can specify whether notifications should be shown
		return this.sharedPrefs.getBoolean(
				"SETTINGS_NOTIFICATION_ENABLED", true);
	}

	private boolean isNotificationSoundEnabled() {
		// The user can specify whether notifications that are received should
		// cause a sound to be played
		return this.sharedPrefs.getBoolean(
				"SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		// The user can specify whether notifications that are received should
		// cause the device to vibrate
		return this.sharedPrefs.getBoolean(
				"SETTINGS_VIBRATE_ENABLED", true);
	}

	private boolean isNotificationToastEnabled() {
		// Whether a short toast message should be displayed when a notification
		// is received.
		return this.sharedPrefs.getBoolean(
				"SETTINGS_TOAST_ENABLED", false);
	}

}

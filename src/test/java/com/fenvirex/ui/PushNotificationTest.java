/*
 * Checks push delivery end to end and by direct injection. The end-to-end test logs in through
 * WelcomeActivity and MainActivity, creates the NotificationService the app asked for, waits until
 * the server reports the user online, triggers a push over HTTP and follows the notification to
 * its article screen. It then logs out and checks the user is offline and unreachable. The other
 * tests skip the network: push builds a message with a JSON body, hands it to
 * MessagePacketListener and idles the main looper. Each notification's content intent is read back
 * for its target screen, id extra and push flag, and sound and on/off settings are checked.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.notificationpush.MessagePacketListener;
import com.fenvirex.notificationpush.NotificationService;
import com.fenvirex.notificationpush.XmppManager;
import com.fenvirex.ui.consult.NewConsultDetailActivity;
import com.fenvirex.ui.information.InfoDetailActivity;
import com.fenvirex.ui.mood.MoodItemDetailActivity;
import com.fenvirex.ui.mood.MoodMainActivity;
import com.fenvirex.ui.mood.MoodPublishActivity;
import com.fenvirex.util.DateUtil;

/**
 * Push: the app's XMPP client (NotificationService, XmppManager) against the push stand-in of
 * stubs/server/Push.java (XMPP on service.example:5222, trigger on 127.0.0.1:5280), and Notifier's routing of each
 * push type to its screen. Robolectric records started/stopped services without running them, so the test
 * creates and destroys the NotificationService that the app starts and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushNotificationTest {

	Application app;
	NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Its shadow keeps every posted notification; shown() reads them and cancelAll clears them
		// between checks.
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The stand-in's trigger: GET http://127.0.0.1:5280/push...; answers the HTTP status and text. */
	static String trigger(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5280" + pathAndQuery).openConnection();
		// For status 400 and above getInputStream throws, so the body comes from the error stream;
		// this lets tests assert 404 replies.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// Status and trimmed body joined by a space, e.g. 200 with body "1" gives "200 1".
		return c.getResponseCode() + " " + new String(in.readAllBytes(), "UTF-8").trim();
	}

	List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	static Intent target(Notification n) {
		// The saved intent is what the PendingIntent would start when the notification is tapped.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void loggedInUserReceivesAPushUntilLogout() throws Exception {
		// Sets up a logged-in user and child-activity hosting so the welcome screen moves on and
		// MainActivity can be built from its intent.
		WelcomeActivityTest.loggedIn(DateUtil.getDate("yyyy-MM-dd"), "2024-05-01 09:00:00");
		MainActivityTest.hostChildActivities();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = WelcomeActivityTest.awaitNextStarted(welcome);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// MainActivity.onStart starts the push service, which connects, registers user 1001 and logs in.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the service is built from that same intent and
		// created by hand, which begins the connection and login.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
		// call turns failures into text, so polling continues while the server is unreachable or
		// the login is unfinished; "200 1" means one session.
		HomeActivity2Test.await("push login", () -> call("/push/online?to=1001").equals("200 1"));
		assertEquals("1001", app.getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", ""));

		String body = URLEncoder.encode("新文章：情绪管理", "UTF-8");
		// Type 23 is routed to the article screen, and tag 42 becomes the article id checked
		// below.
		assertEquals("200 sent to 1 session(s)", trigger("/push?to=1001&type=23&tag=42&body=" + body));
		HomeActivity2Test.await("the notification", () -> shown().size() == 1);
		Notification n = shown().get(0);
		assertEquals("新文章：情绪管理", n.tickerText.toString());
		assertEquals(R.drawable.icon, n.icon);
		// A tap opens the article with its id.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("42", ((InfoVo) opened.getParcelableExtra("infoVO")).getArticleID());

		// Logout stops the push service: the user is disconnected and gets no more pushes.
		Robolectric.buildActivity(SettingActivity.class).setup().get().quitSystem();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
		// Destroying the service by hand disconnects it, after which the server reports zero
		// sessions and refuses further pushes.
		service.destroy();
		HomeActivity2Test.await("push logout", () -> call("/push/online?to=1001").equals("200 0"));
		assertEquals("404 1001 is not connected", trigger("/push?to=1001&type=23&tag=43&body=x"));
		assertTrue(main.isFinishing());
		// Connection and UI threads are awaited so none outlive the test.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.notificationpush.");
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	/**
	 * Same as trigger but returns the exception's text instead of throwing, so it can be polled
	 * inside a condition.
	 */
	static String call(String pathAndQuery) {
		try {
			return trigger(pathAndQuery);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** A push as the XMPP client hands it to the app: MessagePacketListener broadcasts it to NotificationReceiver. */
	void push(String type, String tag) {
		Message message = new Message();
		// A one-element JSON array; e.g. type "25" with tag "725" gives a body text of "push 25".
		message.setBody("[{\"Type\":\"" + type + "\",\"Tag\":\"" + tag + "\",\"Body\":\"push " + type + "\"}]");
		// processPacket runs the listener as the connection would for an incoming message, which
		// broadcasts it.
		new MessagePacketListener(new XmppManager(app)).processPacket(message);
		// Idling the main looper delivers the broadcast and lets the notification be posted before
		// the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTypeOpensItsScreenWithTheTargetId() {
		// Each row holds the type, the expected screen class and the extra name carrying the id;
		// null means the id travels inside an InfoVo under infoVO.
		Object[][] routes = {
				{ "20", MainActivity.class, "TestID" }, { "21", NewConsultDetailActivity.class, "topicID" },
				{ "22", MainActivity.class, "FmID" }, { "23", InfoDetailActivity.class, null },
				{ "24", MainActivity.class, "NewsID" }, { "25", MoodMainActivity.class, "feelRecordID" },
				{ "26", MoodItemDetailActivity.class, "feelRecordID" }, { "27", MoodPublishActivity.class, "feelRecordID" } };
		for (Object[] route : routes) {
			// Clears the previous route's notification so exactly one is counted.
			notifications.cancelAll();
			// The tag is "7" plus the type, e.g. type 21 gives "721", making each route's id
			// distinct.
			push((String) route[0], "7" + route[0]);
			assertEquals(1, shown().size());
			Intent intent = target(shown().get(0));
			assertEquals(((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
			String id = route[2] == null ? ((InfoVo) intent.getParcelableExtra("infoVO")).getArticleID()
					: intent.getStringExtra((String) route[2]);
			assertEquals("7" + route[0], id);
			// Types 20 to 24 carry a boolean isPush, and 25 to 27 a string "yes" under
			// isFromNotification.
			if (Integer.parseInt((String) route[0]) <= 24) {
				// read as a boolean by MainActivity and NewConsultDetailActivity
				assertTrue(intent.getBooleanExtra("isPush", false));
			} else {
				assertEquals("yes", intent.getStringExtra("isFromNotification"));
			}
		}
	}

	@Test
	public void switchedOffNotificationsAreSuppressed() {
		// NotificationSettingsActivity's switches, as it stores them.
		app.getSharedPreferences("client_preferences", 0).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", true)
				.putBoolean("SETTINGS_SOUND_ENABLED", false).commit();
		push("24", "1");
		Notification n = shown().get(0);
		// With sound off, DEFAULT_SOUND is cleared from defaults while DEFAULT_VIBRATE stays set.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);

		notifications.cancelAll();
		// With the master switch off no notification is posted at all.
		app.getSharedPreferences("client_preferences", 0).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
		push("24", "2");
		assertTrue(shown().isEmpty());
	}
}

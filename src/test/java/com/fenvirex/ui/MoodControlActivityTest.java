package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.db.MoodControlDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.SaveFeelThread;
import com.fenvirex.util.UpdateRes;

/**
 * The daily check-in of user 1001, from the alarm's "OK" (MoodControlActivity) through MoodSelectActivity:
 * grade, feel word of the unpacked data, stress event, Save, the local Feel table, FeelAnalyseActivity.
 * And the offline upload: a check-in made while the server cannot be reached is kept locally and sent by
 * SaveFeelThread at its hours (9 and 12 o'clock).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoodControlActivityTest {

	private final ProxySelector proxies = ProxySelector.getDefault();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void loggedInWithData() {
		new File(AppConstants.rootDir).mkdirs();
		HomeActivity2Test.logIn("1001");
		AppConstants.map_feel.clear(); // static: left over from an earlier test (MoodSelectActivity clears it when destroyed)
		forgetDataDbs();
		UpdateRes data = new UpdateRes(RuntimeEnvironment.getApplication());
		data.parseZIP(true);
		data.saveFeelWordInDB();
		data.saveEventInDB();
	}

	/** UpdateRes keeps its database helpers in static fields, made with the context of the test that first used them. */
	static void forgetDataDbs() {
		ReflectionHelpers.setStaticField(UpdateRes.class, "feelDb", null);
		ReflectionHelpers.setStaticField(UpdateRes.class, "eventDb", null);
	}

	@After
	public void restore() {
		forgetDataDbs();
		ProxySelector.setDefault(proxies);
		TimeZone.setDefault(zone);
	}

	static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** From the alarm's "OK" to a committed check-in of a good mood (grade 5, the second word, the first event). */
	static MoodSelectActivity checkIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent alarmOk = new Intent(app, MoodControlActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoodControlActivity control = Robolectric.buildActivity(MoodControlActivity.class, alarmOk).setup().get();
		assertEquals("今天心情怎么样？", ((TextView) control.findViewById(R.id.textView_moodcontrol_title)).getText().toString());
		control.findViewById(R.id.imageView_moodcontrol_good_bg).performClick();
		Intent next = shadowOf(control).getNextStartedActivity();
		assertEquals(MoodSelectActivity.class.getName(), next.getComponent().getClassName());

		MoodSelectActivity select = Robolectric.buildActivity(MoodSelectActivity.class, next).setup().visible().get();
		ShadowLooper.idleMainLooper();
		View help = select.findViewById(R.id.linearLayout_moodselect_firstUse);
		touch(help, MotionEvent.ACTION_DOWN, 10);
		touch(help, MotionEvent.ACTION_UP, 10);
		assertEquals(View.GONE, help.getVisibility());

		// No grade yet: the feel words are hidden, so no word (and no event) can be chosen.
		View words = select.findViewById(R.id.linerLayout_feelword_content);
		assertEquals(View.GONE, words.getVisibility());
		View bar = select.findViewById(R.id.sb2);
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_UP, 0);
		assertEquals("5", AppConstants.map_feel.get("_FeelGrade"));
		assertEquals(View.VISIBLE, words.getVisibility());
		ShadowLooper.idleMainLooper();

		// The page of GoodMood.xml's five words; the stress events open only once a word is chosen.
		GridView page = (GridView) select.findViewById(R.id.gridView_moodselect_emoticon);
		assertEquals(5, page.getAdapter().getCount());
		View stress = select.findViewById(R.id.linearLayout_moodselect_stress);
		assertEquals(View.GONE, stress.getVisibility());
		View word = page.getAdapter().getView(1, null, page);
		assertEquals("开心", ((TextView) word.findViewById(R.id.textView_main_gvItem_name)).getText().toString());
		page.performItemClick(word, 1, 1);
		assertEquals("2", AppConstants.map_feel.get("_FeelWordIDMark"));
		assertEquals(View.VISIBLE, stress.getVisibility());
		page.performItemClick(word, 1, 1); // the chosen word again: no word chosen
		assertNull(AppConstants.map_feel.get("_FeelWordIDMark"));
		page.performItemClick(word, 1, 1);

		ExpandableListView events = (ExpandableListView) select.findViewById(R.id.expandableListView_moodselect_event);
		events.expandGroup(0);
		ShadowLooper.idleMainLooper();
		View event = events.getExpandableListAdapter().getChildView(0, 0, false, null, events);
		assertEquals("家人团聚", ((TextView) event.findViewById(R.id.textView_dialog_inflateView_name)).getText().toString());
		event.performClick();
		assertEquals("101", AppConstants.map_feel.get("_EventIDMark"));
		return select;
	}

	/** The text of the shown MessageDialog, or null. */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		View text = d == null || !d.isShowing() ? null : d.findViewById(R.id.textView_messagedialog_message);
		return text == null ? null : ((TextView) text).getText().toString();
	}

	static List<FeelVo> waiting(Context context) {
		return new MoodControlDBUtil(context).queryNeedCommit();
	}

	@Test
	public void checkInIsSavedThenAnalysed() throws Exception {
		MoodSelectActivity select = checkIn();
		Intent next = WelcomeActivityTest.awaitNextStarted(select);
		assertNotNull("Save answered, the analysis opens", next);
		assertEquals(FeelAnalyseActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("feelId").matches("\\d+"));
		assertTrue(select.isFinishing());
		// Stored locally as sent (state 1) and as the user's last check-in (state 2).
		assertNull(waiting(select));
		FeelVo last = new MoodControlDBUtil(select).queryLastCollect("1001");
		assertEquals("5", last.getFeelGrade());
		assertEquals("2", last.getFeelwordIdMark());
		assertEquals("101", last.getEventIdMark());

		FeelAnalyseActivity analyse = Robolectric.buildActivity(FeelAnalyseActivity.class, next).setup().get();
		assertEquals("情绪分析", ((TextView) analyse.findViewById(R.id.textView_moodcontrol_title)).getText().toString());
		TextView advice = (TextView) analyse.findViewById(R.id.textView_feelanalyse_content);
		assertTrue(WelcomeActivityTest.await(() -> advice.getText().toString().startsWith("你的心情棒极了")));
		WelcomeActivityTest.screenshot(analyse);
		// Its feeling path: the day's or the month's (FeelPathActivity).
		analyse.findViewById(R.id.ll_feel_path).performClick();
		Intent dialog = shadowOf(analyse).getNextStartedActivity();
		FeelAnalyseDialogActivity choose = Robolectric.buildActivity(FeelAnalyseDialogActivity.class, dialog).setup().get();
		choose.findViewById(R.id.btn_feel_path_day).performClick();
		Intent path = shadowOf(choose).getNextStartedActivity();
		assertEquals(FeelPathActivity.class.getName(), path.getComponent().getClassName());
		assertEquals(1, path.getIntExtra("PATH_TIME", 0));
	}

	/** 一般 (user 1501): no grade bar, the feel words at once, and the check-in is saved with grade 0. */
	@Test
	public void mediumCheckInIsSavedWithGradeZero() throws Exception {
		HomeActivity2Test.logIn("1501");
		MoodControlActivity control = Robolectric.buildActivity(MoodControlActivity.class).setup().get();
		control.findViewById(R.id.imageView_moodcontrol_medium_bg).performClick();
		MoodSelectActivity select = Robolectric.buildActivity(MoodSelectActivity.class,
				shadowOf(control).getNextStartedActivity()).setup().visible().get();
		assertEquals(View.INVISIBLE, select.findViewById(R.id.frameLayout_moodselect_feel_grade).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.linerLayout_feelword_content).getVisibility());

		GridView page = (GridView) select.findViewById(R.id.gridView_moodselect_emoticon);
		View word = page.getAdapter().getView(0, null, page);
		assertEquals("平静", ((TextView) word.findViewById(R.id.textView_main_gvItem_name)).getText().toString());
		page.performItemClick(word, 0, 0);
		ExpandableListView events = (ExpandableListView) select.findViewById(R.id.expandableListView_moodselect_event);
		events.expandGroup(0);
		ShadowLooper.idleMainLooper();
		events.getExpandableListAdapter().getChildView(0, 0, false, null, events).performClick();

		Intent next = WelcomeActivityTest.awaitNextStarted(select);
		assertEquals(FeelAnalyseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", new MoodControlDBUtil(select).queryLastCollect("1501").getFeelGrade());
	}

	/** Every HTTP connection goes to a closed port: the server cannot be reached. */
	public static void serverUnreachable() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	/** Runs SaveFeelThread with the clock at the given hour until it has made its pass and sleeps; then stops it. */
	static void uploadAt(Context context, int hour) throws InterruptedException {
		int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		SaveFeelThread upload = new SaveFeelThread(context);
		Thread t = new Thread(upload);
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 200 && t.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(50);
		}
		assertEquals(Thread.State.TIMED_WAITING, t.getState());
		ReflectionHelpers.setField(upload, "isRun", false);
		t.interrupt();
		t.join(5000);
	}

	@Test
	public void offlineCheckInIsSentAtItsHours() throws Exception {
		serverUnreachable();
		MoodSelectActivity select = checkIn();
		WelcomeActivityTest.await(() -> message() != null);
		assertTrue(message().startsWith("发布失败，已将情绪记录存储在本地"));
		assertEquals(1, waiting(select).size());

		// Not at 10 o'clock; at 9 the server is still unreachable: the failed (null) call leaves it waiting.
		uploadAt(select, 10);
		assertEquals(1, waiting(select).size());
		uploadAt(select, 9);
		assertEquals(1, waiting(select).size());

		ProxySelector.setDefault(proxies);
		uploadAt(select, 12);
		assertNull("sent with Save and marked committed", waiting(select));
	}
}

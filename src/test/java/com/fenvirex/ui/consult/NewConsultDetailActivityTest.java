/*
 * Drives the consultation screen under Robolectric through whole user flows. A logged-in user
 * reaches it either from MainActivity's side menu or directly by intent, passes the protocol gate,
 * loads the conversation, sends text and voice, plays the voice back, and reloads after a reply is
 * posted over HTTP. The @Before step writes login state through UserInfoSPUtil and swaps the SDK
 * sandbox feature flags before any activity is built. Network results arrive on worker threads, so
 * each check waits with await, which alternates idling the main looper with short real sleeps. The
 * list helpers read the adapter's newest item or scroll so that its row exists.
 */
package com.fenvirex.ui.consult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.HomeActivity2Test;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.RegistActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AudioRecorder;
import com.fenvirex.util.DateUtil;

/**
 * Consultation: user 1001 opens 咨询问答 (MainActivity's pane 8) against the web-service
 * replacement (stubs/server/Consult.java; consulttopics.tsv, consultmessages.tsv), accepts the protocol, sends a
 * text and a voice message, and sees a counsellor's reply (given on the replacement's trigger, 127.0.0.1:5281) on
 * reload. The code's checks: protocol not read, empty text, phone not bound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewConsultDetailActivityTest {

	/**
	 * Shared application context; shadowOf(app) on it also records activities started from the
	 * panes, such as the dial intent.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** What the login leaves for user `id`; ActivityGroup panes need SDK 35's sandbox check off (see MainActivityTest). */
	@Before
	public void loggedIn() {
		// User 1001 is the one whose seeded conversation and bound phone the main test expects;
		// other tests call logIn again to switch users.
		logIn("1001");
		// A fake wrapping the real FeatureFlagsImpl keeps every flag's default except the one set
		// below.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads its static FEATURE_FLAGS field, so replacing it takes effect for every
		// activity built afterwards in the test.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * Writes the preferences a completed login leaves, so screens open as that user without going
	 * through the login UI.
	 */
	static void logIn(String id) {
		// HomeActivity2.list is static, so clearing it drops whatever an earlier test or user left
		// in it.
		HomeActivity2.list = null;
		UserInfoSPUtil sp = new UserInfoSPUtil(RuntimeEnvironment.getApplication());
		sp.setUserId(id);
		sp.setAutoLoginFlag(true);
		// The login time is today's date in the yyyy-MM-dd form.
		sp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
		sp.setLoginState("0");
	}

	/** Runs the main looper while background threads work, until the condition holds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Waits at most 200 rounds: 20 s of looper time (100 ms each) and 10 s of real sleep (50
		// ms each). The condition is checked after idling, so callbacks that workers have posted
		// have already run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// Reached only when the condition never held; fail throws an AssertionError naming what
		// was awaited.
		fail("timed out waiting for " + what);
	}

	/**
	 * Returns the status code, a space and the trimmed UTF-8 body, so a successful call reads "200
	 * " followed by the body.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// For codes 400 and up, HttpURLConnection gives the body only through getErrorStream,
		// because getInputStream throws.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return c.getResponseCode() + " " + new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	/**
	 * The list is oldest first, so the last adapter item is the newest message; the adapter must
	 * hold at least one item.
	 */
	static ConsultVo last(ListView lv) {
		return (ConsultVo) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	/**
	 * Child views exist only for visible positions. Selecting the last position and idling lays it
	 * out, and its child index is its position minus the first visible one: with 12 items and
	 * position 7 first visible, that is child 4.
	 */
	static View lastRow(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(lv.getCount() - 1 - lv.getFirstVisiblePosition());
	}

	/**
	 * Sends one touch at the view's centre. Down and up go out as separate calls so that looper
	 * time can pass between them.
	 */
	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** Drags the list up past its end and lets go (the footer's "load" gesture). */
	static void pullUp(View view) {
		// All events share one down time, and their event times step from t to t+100 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The finger moves upward 600 px in total over three moves 20 ms apart, then lifts where
		// the last move ended.
		int[] ys = { 700, 640, 400, 100 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	@Test
	public void consultFromTheMainPaneByTextAndVoiceThenTheCounsellorsReply() throws Exception {
		// setup() runs create, start and resume. The home pane is then MainActivity's current
		// LocalActivityManager activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		// The bind-phone flag is stored once the profile has loaded; the phone-button check at the
		// end relies on it.
		await("the profile", () -> new UserInfoSPUtil(app).getIsBindPhone());
		// Opens the side menu so that its rows are laid out for getChildAt(8).
		home.findViewById(R.id.ib_title_left).performClick();
		ListView modules = (ListView) main.findViewById(R.id.listView_main_left);
		modules.performItemClick(modules.getChildAt(8), 8, 8);
		// The menu click replaces the current pane, so the consultation activity is read back from
		// the same manager.
		NewConsultDetailActivity consult = (NewConsultDetailActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("咨询问答", ((TextView) consult.findViewById(R.id.tv_title_content)).getText().toString());
		assertEquals(View.VISIBLE, consult.findViewById(R.id.ib_title_left_menu).getVisibility());

		// The protocol comes first; entering without ticking "read" only reminds to read it.
		assertEquals(View.INVISIBLE, consult.findViewById(R.id.ib_title_phone).getVisibility());
		// Neither box is ticked yet, so the click only shows the reminder dialog.
		consult.findViewById(R.id.btn_enter_consult).performClick();
		assertEquals("请您先阅读咨询协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals(View.VISIBLE, consult.findViewById(R.id.linearlayout_protocol).getVisibility());
		((CheckBox) consult.findViewById(R.id.cb_hint)).setChecked(true);
		((CheckBox) consult.findViewById(R.id.cb_protocol_readed)).setChecked(true);
		// With both boxes ticked, the click stores the accepted flag and hides the protocol
		// layout.
		consult.findViewById(R.id.btn_enter_consult).performClick();
		assertTrue("accepted once: stored", new UserInfoSPUtil(app).getIsHintProtocol());
		assertEquals(View.GONE, consult.findViewById(R.id.linearlayout_protocol).getVisibility());

		// The conversation so far (consultmessages.tsv), oldest first.
		ListView lv = (ListView) consult.findViewById(R.id.lv_newconsult_info);
		// The adapter stays null until the first load returns, hence the null check.
		await("the conversation", () -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
		ConsultVo first = (ConsultVo) lv.getAdapter().getItem(0);
		assertEquals("这几天心情很低落，做什么都提不起劲。", first.getContent());
		assertEquals("王老师", ((ConsultVo) lv.getAdapter().getItem(1)).getExpertName());

		// An empty text is refused; a text is sent and appended.
		EditText et = (EditText) consult.findViewById(R.id.et_consult_content_new);
		// The edit text is still empty here.
		consult.findViewById(R.id.btn_consult_content_send).performClick();
		assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
		// The count before sending; the later waits expect one more item for the text and two more
		// for the voice.
		int before = lv.getAdapter().getCount();
		et.setText("已经两周了，晚上也睡不好。");
		consult.findViewById(R.id.btn_consult_content_send).performClick();
		await("the sent text", () -> lv.getAdapter().getCount() == before + 1);
		assertEquals("已经两周了，晚上也睡不好。", last(lv).getContent());
		// Sending clears the input field.
		assertEquals("", et.getText().toString());

		// A voice message: hold the record button, the recorder writes its take (here the test plays the
		// microphone: an AMR header and silent frames), release after two seconds.
		consult.findViewById(R.id.imageButton_consult_content_key).performClick();
		View record = consult.findViewById(R.id.btn_consult_content_new);
		assertEquals(View.VISIBLE, record.getVisibility());
		File sounds = new File(AudioRecorder.SOUND_CACHE);
		touch(record, MotionEvent.ACTION_DOWN);
		// ACTION_DOWN starts the recorder, which creates its take in SOUND_CACHE. Waiting for
		// exactly one file assumes that folder starts out empty.
		await("the take's file", () -> sounds.list() != null && sounds.list().length == 1);
		File take = sounds.listFiles()[0];
		byte[] amr = "#!AMR\n||||||||||||||||||||".getBytes("ISO-8859-1");
		// Overwrites the start of the take with known bytes, which are compared with the
		// downloaded copy further down.
		try (RandomAccessFile mic = new RandomAccessFile(take, "rw")) {
			mic.write(amr);
		}
		// Two seconds of looper time become the voice length "2", shown as 2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Releasing the button ends the take and sends it.
		touch(record, MotionEvent.ACTION_UP);
		await("the sent voice", () -> lv.getAdapter().getCount() == before + 2);
		ConsultVo voice = last(lv);
		// The server names the uploaded file "_" followed by the local file name.
		assertTrue(voice.getVoiceFile(), voice.getVoiceFile().startsWith("http://service.example/files/consult/")
				&& voice.getVoiceFile().endsWith("_" + take.getName()));
		assertEquals("2", voice.getVoiceLength());
		View row = lastRow(lv);
		assertEquals("2\"", ((TextView) row.findViewById(R.id.textView_consult_voiceLength)).getText().toString());

		// A tap plays it: the file is fetched back from the server into the sound folder and played.
		String name = voice.getVoiceFile().substring(voice.getVoiceFile().lastIndexOf('/') + 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + AudioRecorder.SOUND_CACHE + "/" + name)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Tapping the bubble fetches the file and starts playback.
		row.findViewById(R.id.linearLayout_consutl_right_content).performClick();
		ImageView icon = (ImageView) row.findViewById(R.id.imageView_consult_content_voice);
		// The voice icon becomes an AnimationDrawable while it plays.
		await("playing", () -> icon.getDrawable() instanceof AnimationDrawable);
		// The downloaded copy must match, byte for byte, what was written into the take.
		assertArrayEquals(amr, Files.readAllBytes(new File(sounds, name).toPath()));

		// The counsellor answers on the replacement's trigger; a reload (pull up) shows the answer.
		assertTrue(get("http://127.0.0.1:5281/reply?user=1001&content=" + URLEncoder.encode("建议先规律作息，我们下次细聊。", "UTF-8"))
				.startsWith("200 "));
		// Dragging up past the list's end triggers the footer refresh, which reloads the
		// conversation.
		pullUp(consult.findViewById(R.id.pull_refresh_view_consult_detail));
		// A reply is recognised by getIsExpert() equal to the string "True".
		await("the reply", () -> "True".equals(last(lv).getIsExpert()));
		assertEquals("建议先规律作息，我们下次细聊。", last(lv).getContent());
		assertEquals("王老师", last(lv).getExpertName());
		assertEquals("记录刷新成功", ShadowToast.getTextOfLatestToast());

		// With a bound phone (stored by the home feed from the profile) the phone button dials.
		assertEquals(View.VISIBLE, consult.findViewById(R.id.ib_title_phone).getVisibility());
		// With the phone bound, the click starts a dial intent instead of showing a dialog.
		consult.findViewById(R.id.ib_title_phone).performClick();
		// The dial is started through the application context, so its shadow records it.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4005550100", dial.getDataString());
	}

	/** The consultation as the home feed's 咨询问答 item opens it, its agreement accepted before. */
	NewConsultDetailActivity openFromHome() {
		// Storing the accepted flag lets the screen open past the protocol gate.
		new UserInfoSPUtil(app).setIsHintProtocol(true);
		// The home feed opens the screen with the extra "position" set to "19".
		Intent fromHome = new Intent(app, NewConsultDetailActivity.class).putExtra("position", "19");
		return Robolectric.buildActivity(NewConsultDetailActivity.class, fromHome).setup().get();
	}

	@Test
	public void pullDownAfterAnOfflineOpenLoadsNothing() throws Exception {
		// The shared helper from HomeActivity2Test makes the network unavailable before the screen
		// opens.
		HomeActivity2Test.goOffline();
		NewConsultDetailActivity consult = openFromHome();
		assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
		// Resetting ensures the next assertion sees the toast from the refresh, not the one from
		// onCreate.
		ShadowToast.reset();
		consult.onHeaderRefresh((PullToRefreshView) consult.findViewById(R.id.pull_refresh_view_consult_detail));
		assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
		// No load ran, so the list never got an adapter.
		assertNull(((ListView) consult.findViewById(R.id.lv_newconsult_info)).getAdapter());
	}

	@Test
	public void withoutABoundPhoneThePhoneButtonOffersBinding() throws Exception {
		// User 1002 has neither a bound phone nor any messages.
		logIn("1002");
		Activity consult = openFromHome();
		assertEquals(View.VISIBLE, consult.findViewById(R.id.ib_title_left).getVisibility());
		// No messages yet: only the welcome text.
		ListView lv = (ListView) consult.findViewById(R.id.lv_newconsult_info);
		// The list then holds a single expert-flagged welcome item.
		await("the welcome text", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("True", last(lv).getIsExpert());

		consult.findViewById(R.id.ib_title_phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("绑定手机，享受该项服务", shadowOf(dialog).getMessage().toString());
		// The positive button starts RegistActivity with flag "1" and dismisses the dialog; idling
		// lets the start complete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent bind = shadowOf(consult).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("1", bind.getStringExtra("flag"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCounsellorsVoiceMessageIsListed() throws Exception {
		// User 1627's seeded conversation ends with a counsellor's voice message.
		logIn("1627");
		Activity consult = openFromHome();
		ListView lv = (ListView) consult.findViewById(R.id.lv_newconsult_info);
		await("the messages", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("True", last(lv).getIsExpert());
		assertTrue(last(lv).getVoiceFile().endsWith("audio/fm1.wav"));
		View row = lastRow(lv);
		// Counsellor rows show the left-hand title layout.
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout_consutl_left_title).getVisibility());
	}
}

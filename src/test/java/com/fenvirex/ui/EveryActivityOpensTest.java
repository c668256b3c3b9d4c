/*
 * Opens every screen listed in ACTIVITIES in one test, after unpacking the seed data and logging
 * in user 1001. For each row it builds an intent from the row's name and value pairs and loads the
 * class under the com.fenvirex. prefix. It runs the activity through setup and calls settle until
 * that class's background threads are gone. It then requires the content view to have children,
 * unless the row is in NO_LAYOUT. Failures are collected as root cause plus first app frame, not
 * thrown, and each screen that opened is later paused, stopped and destroyed. Two screens are
 * first made to end their loops, and the test fails once with the whole list.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.ui.mood.MoodScreens;
import com.google.gson.Gson;
import com.fenvirex.ui.test.RealTabHost;
import com.fenvirex.ui.test.TestQuestionActivity;

/**
 * Every Activity of the manifest, started once as the seed user test (1001) with the data unpacked as the launcher
 * leaves it, with the extras its onCreate reads: each must open (no exception, its layout shown). Hosts come before
 * the tabs that read them. Each failure is listed, not just the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class EveryActivityOpensTest {

	/** Scale 1, fun-test category 1 and its test 31 of the seed data, as the lists before these screens pass them. */
	static final ReportVO SCALE = vo(ReportVO.class, "{TestID:'1',TestId:'1',TestName:'心理健康自评',QuestionCount:'4',Version:'1',"
			+ "IsMulti:'1',HasReport:'0',TestIntro:'',Guide:'',TestImage:''}");
	// Built from JSON through Gson in vo, so the keys must match what Gson maps in the class.
	static final InterestTestVo FUN_CATEGORY = vo(InterestTestVo.class, "{CategoryID:'1',CategoryName:'爱情'}");
	// Test 31 is in category 1, the same category as FUN_CATEGORY, so the two screens that receive
	// these values see matching data.
	static final InterestTestVo FUN_TEST = vo(InterestTestVo.class, "{CategoryID:'1',TestID:'31',TestName:'你的恋爱观',TestTypeID:'1'}");

	/** For the video and article screens: a video of the seed data, an article. */
	static final VideoVo VIDEO = vo(VideoVo.class,
			"{ID:'601',Title:'认识焦虑',Item:'http://ws.example/files/video/v601.mp4',MTID:'1',IsFavorite:'0'}");
	// The two information screens take this same article under different extra names, "info" and
	// "infoVO".
	static final InfoVo ARTICLE = vo(InfoVo.class, "{ChannelID:'1',ChannelName:'1',ArticleID:'1',ArticleTitle:'1',IsFavorite:'0'}");

	/** The classes that set no layout of their own: the share callback, the test module's base, an empty screen. */
	static final Set<String> NO_LAYOUT = Set.of(
			"share.WXEntryActivity", "util.BaseActivity_Test", "ui.video.VideoDownloadedActivity");

	/** Class (below com.fenvirex.), then extra name and value pairs. */
	static final Object[][] ACTIVITIES = {
		{ "ui.MainActivity" },
		{ "ui.test.TestMainActivity" },
		{ "ui.information.InfoMainActivity" },
		{ "ui.WelcomeActivity" },
		{ "download.TabDownloadedActivity" },
		{ "download.TabDownloadingActivity" },
		{ "notificationpush.NotificationSettingsActivity" },
		{ "share.WXEntryActivity" },
		{ "ui.ConstellationDetailActivity" },
		{ "ui.ConstellationMainActivity" },
		{ "ui.ContactDetailActivity" },
		{ "ui.FeelAnalyseActivity" },
		{ "ui.FeelAnalyseDialogActivity" },
		{ "ui.FeelPathActivity" },
		{ "ui.FeelShareActivity" },
		{ "ui.FeelShareReplyActivity", "feel", vo(FeelShareVo.class,
				"{FeelRecordID:'1',UserID:'1005',TrueName:'friend',UserImage:'http://service.example/files/img/avatar/avatar5.png',"
				+ "FeelGrade:'3',FeelWordIDMark:'2',EventIDMark:'302',FeelComment:'和老同学吃饭',ReplyCount:'1',CreateTime:'2024-06-03 20:15:00'}"), "feelTile", "friend" },
		{ "ui.ForgotPasswordActivity" },
		{ "ui.GetVIPPageActivity" },
		{ "ui.HomeActivity" },
		{ "ui.HomeActivity2" },
		{ "ui.LoginActivity2" },
		{ "ui.MainActivity_old" },
		{ "ui.MessageActivity" },
		{ "ui.MoodControlActivity" },
		{ "ui.MoodSelectActivity", "MoodType", 1 },
		{ "ui.MoodWarningActivity" },
		{ "ui.MusicActivity" },
		{ "ui.MusicListActivity" },
		{ "ui.QuestionNaireActivity" },
		{ "ui.ReadContactsActivity" },
		{ "ui.ReadHadContactsActivity" },
		{ "ui.RegistActivity" },
		{ "ui.RegistMainActivity" },
		{ "ui.RegistUserInfoActivity" },
		{ "ui.SaveSuggestActivity" },
		{ "ui.SearchContactsActivity" },
		{ "ui.SettingAboutActivity" },
		{ "ui.SettingActivity" },
		{ "ui.SettingEditeUserInfoActivity" },
		{ "ui.SettingUserInfoActivity" },
		{ "ui.ShareFeelActivity" },
		{ "ui.ShareMainActivity" },
		{ "ui.ShareUserActivity" },
		{ "ui.WhatsNewActivity" },
		{ "ui.alarm.SetAlarmActivity" },
		{ "ui.audio.PsyDebugMainActivity" },
		{ "ui.audio.PsyDebugMusicPlayActivity", "psyMusicListValueToPlay", 0, "psyMusicListValue", "疗愈之声", "psyMusicListSizeToPlay", list(vo(DebugAudioVo.class,
				"{ID:'101',MTID:'1',Title:'疗愈之声',Item:'http://service.example/files/audio/relax101.wav',ItemLength:'05:12',IsFavorite:'0'}")) },
		{ "ui.audio.PsyDebuglMusicListActivity", "debugMianValue", "心灵疗愈", "debugMianType", "1" },
		{ "ui.audio.PsyListActivity" },
		{ "ui.consult.ConsultProtocolActivity" },
		{ "ui.consult.HistoryConsultActivity" },
		{ "ui.consult.HistoryConsultDetail" },
		{ "ui.consult.HistoryConsultDetail2", "topicID", "1", "topName", "1", "consultTypeID", "1", "consultTypeName", "1", "stateID", "1" },
		{ "ui.consult.MainConsultActivity" },
		{ "ui.consult.MainConsultActivity2" },
		{ "ui.consult.NewConsultActivity" },
		{ "ui.consult.NewConsultDetailActivity" },
		{ "ui.information.InfoClassifyActivity" },
		{ "ui.information.InfoClassifyDetailActivity", "info", ARTICLE },
		{ "ui.information.InfoClassifyOrderActivity" },
		{ "ui.information.InfoDetailActivity", "infoVO", ARTICLE },
		{ "ui.information.InfoNotificationNew" },
		{ "ui.information.InfoRecommendActivity" },
		{ "ui.information.InfoStoreActivity" },
		{ "ui.information.InfoUpdateActivity" },
		{ "ui.mood.LocationSelectActivity" },
		{ "ui.mood.MoodAnalyzeActivity" },
		{ "ui.mood.MoodAtMeActivity" },
		{ "ui.mood.MoodCauseReasonActivity" },
		{ "ui.mood.MoodItemDetailActivity", "feelRecordID", "1" },
		{ "ui.mood.MoodMainActivity" },
		{ "ui.mood.MoodPublishActivity" },
		{ "ui.music.MusicActivity2" },
		{ "ui.music.MusicActivity3" },
		{ "ui.test.InterestAllAnswerDetailActivity", "vo", FUN_TEST, "cateGoryName", "爱情" },
		{ "ui.test.InterestAnswerActivity" },
		{ "ui.test.InterestTestAndTestDetailActivity" },
		{ "ui.test.InterestTestAndTestListActivity", "vo", FUN_CATEGORY },
		{ "ui.test.LoginActivity" },
		{ "ui.test.ShowWebImageActivity" },
		{ "ui.test.TestAndTestActivity" },
		{ "ui.test.TestGuideActivity", "reportVo", SCALE },
		{ "ui.test.TestListActivity" },
		{ "ui.test.TestQuestionActivity", "reportVo", SCALE },
		{ "ui.test.TestQuestionCommitActivity", "testID", "1" },
		{ "ui.test.TestQuestionEndActivity" },
		{ "ui.test.TestReportCatalogDetailActivity" },
		{ "ui.test.TestReportCatalogListActivity", "testID", "1", "reportVO", SCALE },
		{ "ui.test.TestReportListActivity", "testID", "1" },
		{ "ui.test.TestStoreActivity" },
		{ "ui.test.TestUserInfoActivity" },
		{ "ui.video.VideoDownloadedActivity" },
		{ "ui.video.VideoDownloadingActivity" },
		{ "ui.video.VideoDownloadingActivity2" },
		{ "ui.video.VideoListActivity" },
		{ "ui.video.VideoMainActivity" },
		{ "ui.video.VideoPlayerActivity", "position", 0, "path", VIDEO.getItem(), "title", VIDEO.getTitle(),
				"id", VIDEO.getID(), "isFavorite", "0", "listToplay", list(VIDEO) },
		{ "ui.video.VideoStoreListActivity" },
		{ "ui.yonkoma.PsyChologyListShowActivity", "item", "501" },
		{ "ui.yonkoma.PsyChologyListVFShow" },
		{ "ui.yonkoma.PsyChologyStoreActivity" },
		{ "ui.yonkoma.PsychologyMainActivity" },
		{ "util.BaseActivity_Test" },
	};

	@Test
	public void everyActivityOpens() throws Exception {
		// The data and the login are set up once for all rows; the screens then run in list order
		// against this shared state.
		MoodScreens.unpackData();
		MoodScreens.logIn("1001");
		// Failures are collected rather than thrown, so that one broken screen does not hide the
		// others.
		List<String> failed = new ArrayList<>();
		// Only screens whose setup succeeded are kept here, and they are closed once all rows have
		// run.
		List<ActivityController<? extends Activity>> screens = new ArrayList<>();
		for (Object[] row : ACTIVITIES) {
			try {
				Intent intent = new Intent();
				// Pairs start at index 1 and step by 2. A one-element row gives an empty intent,
				// and the consult detail row's 11 elements give five extras at indices 1 to 10.
				for (int i = 1; i < row.length; i += 2) {
					put(intent, (String) row[i], row[i + 1]);
				}
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.fenvirex." + row[0]);
				// setup takes the activity through create, start, post-create, resume and visible
				// before its views are checked.
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
				// Settling before the layout check lets views filled by background loads be added
				// first.
				settle(type.getName());
				ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
				// A missing content view and an empty one both count as no layout, except for the
				// classes named in NO_LAYOUT.
				if (!NO_LAYOUT.contains(row[0]) && (content == null || content.getChildCount() == 0)) {
					failed.add(row[0] + ": no layout shown");
				}
				screens.add(screen);
			} catch (Throwable e) {
				failed.add(row[0] + ": " + cause(e));
			}
		}
		// Closed again, so that no screen's work runs on into the next tests; the question screen's clock runs
		// while its flag holds, which only its own buttons clear, and the video player's loop until back.
		for (ActivityController<? extends Activity> screen : screens) {
			// Clearing the flag by reflection stands in for the buttons that would normally clear
			// it, so the question screen's clock stops.
			if (screen.get() instanceof TestQuestionActivity) {
				ReflectionHelpers.setField(screen.get(), "flag", false);
			}
			if (screen.get() instanceof com.fenvirex.ui.video.VideoPlayerActivity) {
				// the player's progress loop ends when the user leaves it with back
				screen.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
						new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			}
			// A failure while closing is only printed, so it never fails the test.
			try {
				screen.pause().stop().destroy();
			} catch (Throwable e) {
				System.out.println(screen.get().getClass().getName() + " failed on closing: " + cause(e)); // not this test's job
			}
		}
		// The message gives the count, then one line per failed screen.
		assertTrue(failed.size() + " did not open:\n" + String.join("\n", failed), failed.isEmpty());
	}

	/** Runs the main looper while the screen's own background work runs (at most 3 s: some keep a clock). */
	private static void settle(String type) throws InterruptedException {
		// At most 30 rounds, each idling the main looper for 100 ms and then sleeping 50 ms. That
		// bounds the wait at 3 s of looper time and about 4.5 s in all.
		for (int i = 0; i < 30; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Matches by prefix over every live thread's frames, so inner and anonymous classes
			// such as Foo$1 count. The prefix for HomeActivity also matches HomeActivity2.
			if (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.noneMatch(f -> f.getClassName().startsWith(type))) {
				// A last idle runs whatever the finished background work posted to the main
				// thread.
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
			// The real sleep gives background threads wall-clock time, which idling the looper
			// does not give them.
			Thread.sleep(50);
		}
	}

	static <T> T vo(Class<T> type, String json) {
		// A new Gson is made for each call; these calls only run while the static constants are
		// set up.
		return new Gson().fromJson(json, type);
	}

	// An ArrayList is returned because putParcelableArrayListExtra only takes an ArrayList.
	static ArrayList<Parcelable> list(Parcelable... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static void put(Intent intent, String name, Object value) {
		// Order matters: Parcelable and ArrayList come before Serializable because an ArrayList is
		// also Serializable. Strings end in the Serializable branch, and a value of any other type
		// is not put at all.
		if (value instanceof Integer) {
			intent.putExtra(name, (Integer) value);
		} else if (value instanceof Boolean) {
			intent.putExtra(name, (Boolean) value);
		} else if (value instanceof Parcelable) {
			intent.putExtra(name, (Parcelable) value);
		} else if (value instanceof ArrayList) {
			intent.putParcelableArrayListExtra(name, (ArrayList<? extends Parcelable>) value);
		} else if (value instanceof Serializable) {
			intent.putExtra(name, (Serializable) value);
		}
	}

	/** The root cause and where in the app it was thrown. */
	private static String cause(Throwable e) {
		// Unwraps to the deepest cause. For example, a RuntimeException wrapping a null-pointer
		// exception reports the null-pointer exception.
		while (e.getCause() != null) {
			e = e.getCause();
		}
		String at = "";
		// Reports the first frame in app code rather than framework frames; if there is none, only
		// the exception is returned.
		for (StackTraceElement f : e.getStackTrace()) {
			if (f.getClassName().startsWith("com.fenvirex.")) {
				at = " at " + f;
				break;
			}
		}
		return e + at;
	}
}

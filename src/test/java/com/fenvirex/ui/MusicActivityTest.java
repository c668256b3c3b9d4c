package com.fenvirex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager;
import com.fenvirex.download.DownloadUtil;
import com.fenvirex.download.DownloadVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.service.MusicService;
import com.fenvirex.ui.audio.MediaScreens;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.Downloader;

/**
 * FM music (聆听心灵) against the web-service replacement: programmes of stubs/server/data/fm.tsv (4 s tones,
 * files/audio/fm*.wav, lyrics files/lrc/), favourites of fmfavorites.tsv (user 1001: 303).
 * Robolectric records started services without running them: runServices() hands each recorded intent of
 * MusicService to a real MusicService, whose MediaPlayer is Robolectric's shadow, told here each source's
 * length; the service's broadcasts reach the screen's receivers as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { MusicActivityTest.RealTabHost.class,
		MusicActivityTest.RealTabSpec.class })
public class MusicActivityTest {

	/** Robolectric's own TabHost shadow builds every tab's content when the tab is added; these run the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	static final String FILES = "http://api.example/files/audio/";

	private ServiceController<MusicService> music;
	private ActivityController<MusicActivity> fmController;
	private int startId;

	@Before
	public void setUp() throws Exception {
		HomeActivity2Test.logIn("1001");
		// A phone is in touch mode: a tab label added to MusicListActivity's TabHost takes no focus (which would open its tab).
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		new File(AppConstants.rootDir).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String dir : new String[] { AppConstants.fm_lrc_Dir, AppConstants.fm_music_Dir }) {
			File[] left = new File(dir).listFiles();
			for (int i = 0; left != null && i < left.length; i++) {
				left[i].delete();
			}
		}
		for (String name : new String[] { "fm1.wav", "fm2.wav", "fm3.wav" }) {
			for (String source : new String[] { FILES + name, AppConstants.fm_music_Dir + name }) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(4000, 0));
			}
		}
		// Statics of the screens and download singletons holding an earlier test's application.
		ReflectionHelpers.setStaticField(MusicActivity.class, "currentId", 2);
		ReflectionHelpers.setStaticField(MusicActivity.class, "replaying", false);
		MusicActivity.isPlaying = true;
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadUtil.class, "instance", null);
		// Binding DownloaderService hands the screens its own binder, a util.Downloader.
		ServiceController<DownloaderService> downloads = Robolectric.buildService(DownloaderService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloaderService.class),
				downloads.get().onBind(new Intent()));
	}

	@After
	public void stopMusic() {
		if (music != null) {
			music.destroy();
		}
	}

	/** Runs the MusicService intents started so far, then the main looper for a moment. */
	void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			if (!MusicService.class.getName().equals(i.getComponent().getClassName())) {
				continue;
			}
			if (music == null) {
				music = Robolectric.buildService(MusicService.class, i).create();
			}
			music.withIntent(i).startCommand(0, ++startId);
			if (shadowOf(music.get()).isStoppedBySelf()) {
				music.destroy();
				music = null;
			}
		}
		idle(0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The FM screen as the home feed's item 20 opens it, with its programme loaded and playing. */
	MusicActivity openFromHome() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		HomeActivity2Test.awaitFeed(home);
		View row = HomeActivity2Test.row(home, "20");
		int position = home.lView.getFirstVisiblePosition() + home.lView.indexOfChild(row);
		home.lView.performItemClick(row, position, position);
		Intent started = shadowOf(home).getNextStartedActivity();
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.HomeActivity2$");
		fmController = Robolectric.buildActivity(MusicActivity.class, started).setup();
		awaitLoaded(fmController.get());
		// The loading dialog stays up until the service has prepared the programme.
		assertFalse(fmController.get().pd.isShowing());
		return fmController.get();
	}

	void awaitLoaded(MusicActivity fm) throws Exception {
		HomeActivity2Test.await("the programme", () -> fm.audioList != null);
		runServices();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean playing() {
		return MusicService.player != null && MusicService.player.isPlaying();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** MusicListActivity as the screen's list button starts it, with the tab of the given label shown. */
	static MusicListActivity openList(MusicActivity fm, int tabLabel) {
		tap(fm, R.id.ib_title_right);
		Intent intent = shadowOf(fm).getNextStartedActivityForResult().intent;
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
		tap(list, tabLabel);
		return list;
	}

	/** Returns the list screen's result to the FM screen, as its finish() does on a device. */
	static void returnResult(MusicActivity fm, MusicListActivity list) {
		assertTrue(list.isFinishing());
		shadowOf(fm).receiveResult(new Intent(fm, MusicListActivity.class), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}

	/** Waits, without running the main looper, until the list screen's loader has posted message what. */
	static void awaitPosted(MusicListActivity list, int what) throws InterruptedException {
		for (int i = 0; i < 200 && !list.getHandler().hasMessages(what); i++) {
			Thread.sleep(50);
		}
		assertTrue("message " + what + " posted", list.getHandler().hasMessages(what));
	}

	@Test
	public void listenPlaysPausesSeeksAndMovesOn() throws Exception {
		MusicActivity fm = openFromHome();
		assertEquals("聆听心灵", text(fm, R.id.tv_title_content));
		assertEquals(3, fm.audioList.size());
		assertEquals("清晨的海", text(fm, R.id.music_name));
		assertEquals("00:04", text(fm, R.id.music_end_time));
		assertTrue(playing());
		assertEquals(DataSource.toDataSource(FILES + "fm1.wav"), shadowOf(MusicService.player).getDataSource());

		idle(1000);
		assertEquals("00:01", text(fm, R.id.music_start_time));
		SeekBar seek = (SeekBar) fm.findViewById(R.id.music_seekBar);
		assertEquals(25, seek.getProgress());
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle(1000);
		assertEquals(3000, MusicService.player.getCurrentPosition(), 100);
		assertEquals(75, seek.getProgress());

		tap(fm, R.id.music_play);
		runServices();
		assertFalse(playing());
		tap(fm, R.id.music_play);
		runServices();
		assertTrue(playing());

		tap(fm, R.id.music_next);
		runServices();
		assertEquals("林间小路", text(fm, R.id.music_name));
		assertEquals(1, MusicService._id);
		tap(fm, R.id.music_forward);
		runServices();
		assertEquals("清晨的海", text(fm, R.id.music_name));
		assertEquals(0, MusicService._id);

		// At the end of a programme the service plays the next and the screen follows.
		idle(4100);
		assertEquals(1, MusicService._id);
		assertEquals("林间小路", text(fm, R.id.music_name));
		assertTrue(playing());
	}

	@Test
	public void phoneCallPausesAndTheEndOfTheCallResumes() throws Exception {
		// The call listener is set up when the screen comes back to a programme it has played, paused.
		openFromHome();
		fmController.pause().stop().destroy();
		runServices();
		assertNull(MusicService.player);
		MusicActivity fm = Robolectric.buildActivity(MusicActivity.class).setup().get();
		awaitLoaded(fm);
		assertFalse(MusicActivity.isPlaying);
		tap(fm, R.id.music_play);
		runServices();
		assertTrue(playing());

		TelephonyManager phone = (TelephonyManager) fm.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		runServices();
		assertFalse(playing());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		runServices();
		assertTrue("the end of the call resumes the programme", playing());
	}

	@Test
	public void favouriteShowsInTheFavouritesTab() throws Exception {
		MusicActivity fm = openFromHome();
		tap(fm, R.id.music_store);
		HomeActivity2Test.await("the favourite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		tap(fm, R.id.music_store);
		HomeActivity2Test.await("the second tap", () -> "您已收藏过，无需收藏！".equals(ShadowToast.getTextOfLatestToast()));

		MusicListActivity list = openList(fm, R.id.textView_list_sotre);
		ListView store = (ListView) list.findViewById(R.id.listView_music_list_store);
		HomeActivity2Test.await("the favourites", () -> store.getAdapter() != null && store.getChildCount() == 2);
		assertEquals("清晨的海", ((TextView) store.getChildAt(0).findViewById(R.id.textview_listview_store_item_name)).getText());
		assertEquals("星空夜话", ((TextView) store.getChildAt(1).findViewById(R.id.textview_listview_store_item_name)).getText());
		HomeActivity2Test.pullDown((PullToRefreshView) list.findViewById(R.id.pull_refresh_view_musiclist_store));
		awaitPosted(list, 2);
		assertEquals(2, store.getAdapter().getCount());
		idle(0);

		// Edit mode shows the delete buttons; deleting removes the favourite on the server.
		tap(list, R.id.ib_title_right_pen);
		idle(0);
		View delete = store.getChildAt(0).findViewById(R.id.imageview_listview_store_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeActivity2Test.await("the removal", () -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.getAdapter().getCount());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void emptyFavouritesTabTogglesEditAndClosedScreensReleaseTheDownloadService() throws Exception {
		MusicActivity fm = openFromHome();
		// User 1002 has no favourite: the tab loads none, and its pen still toggles the delete buttons.
		new UserInfoSPUtil(fm).setUserId("1002");
		tap(fm, R.id.ib_title_right);
		ActivityController<MusicListActivity> lists = Robolectric.buildActivity(MusicListActivity.class,
				shadowOf(fm).getNextStartedActivityForResult().intent).setup();
		tap(lists.get(), R.id.textView_list_sotre);
		awaitPosted(lists.get(), 0);
		idle(0);
		tap(lists.get(), R.id.ib_title_right_pen);
		lists.pause().stop().destroy();
		MediaScreens.assertReleased(lists.get());
		// The FM screen closed as MainActivity closes it on leaving the module: closeActivity, then destroy.
		fm.closeActivity();
		fmController.destroy();
		MediaScreens.assertReleased(fm);
	}

	@Test
	public void programmeListPlaysTheChosenOneAndWorksOffline() throws Exception {
		MusicActivity fm = openFromHome();
		MusicListActivity list = openList(fm, R.id.textView_list_table);
		ListView table = (ListView) list.findViewById(R.id.listView_music_list_table);
		HomeActivity2Test.await("the programme list", () -> table.getAdapter() != null && table.getChildCount() == 3);
		// A pull-down's page reaches the shown list only when the main thread takes it.
		HomeActivity2Test.pullDown((PullToRefreshView) list.findViewById(R.id.pull_refresh_view_musiclist_table));
		awaitPosted(list, 1);
		assertEquals(3, table.getAdapter().getCount());
		idle(0);
		assertEquals("星空夜话", ((TextView) table.getChildAt(2).findViewById(R.id.textview_listview_table_item_name)).getText());
		table.performItemClick(table.getChildAt(2), 2, 2);
		returnResult(fm, list);
		runServices();
		assertEquals("星空夜话", text(fm, R.id.music_name));
		assertEquals(DataSource.toDataSource(FILES + "fm3.wav"), shadowOf(MusicService.player).getDataSource());
		assertTrue(playing());

		// Offline, the list is the copy the FM screen saved in fenvirex_fm.db.
		HomeActivity2Test.goOffline();
		MusicListActivity offline = openList(fm, R.id.textView_list_table);
		ListView cached = (ListView) offline.findViewById(R.id.listView_music_list_table);
		idle(0);
		assertEquals(3, cached.getAdapter().getCount());
		MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
		idle(0);
		assertEquals("当前网络状态不佳，请您检查你的网络使用状况！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, again.audioList.size());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void downloadPausesResumesPlaysFromTheFileAndDeletes() throws Exception {
		MusicActivity fm = openFromHome();
		assertTrue(fm.downloader instanceof Downloader);
		String url = FILES + "fm1.wav";
		File lrc = new File(AppConstants.fm_lrc_Dir + "清晨的海.lrc");
		// The download task stores its progress under the DownloadUtil lock: holding it, the test catches the
		// task right after the lyrics, and pauses it in the caching tab once its first bytes are stored.
		DownloadUtil rows = DownloadUtil.getInstance(fm);
		DownloadManager dm = DownloadManager.getInstance(fm);
		synchronized (rows) {
			tap(fm, R.id.music_download);
			assertEquals("已成功添加到下载列表！", ShadowToast.getTextOfLatestToast());
			HomeActivity2Test.await("the download's start", () -> rows.getAsyncMap().get(url) != null);
		}
		assertTrue(lrc.exists());
		MusicListActivity list = null;
		while (list == null) {
			synchronized (rows) {
				if (rows.getDownloadedLength("1001", url) > 0) {
					list = openList(fm, R.id.textView_list_caching);
					LinearLayout rowsShown = (LinearLayout) list.findViewById(R.id.Linearlayout_downLoading_container);
					assertEquals(1, rowsShown.getChildCount());
					rowsShown.getChildAt(0).findViewById(R.id.imageview_listview_cahing_item_downbg).performClick();
				}
			}
		}
		LinearLayout caching = (LinearLayout) list.findViewById(R.id.Linearlayout_downLoading_container);
		ImageView toggle = (ImageView) caching.getChildAt(0).findViewById(R.id.imageview_listview_cahing_item_downbg);
		assertTrue("shown paused", toggle.isSelected());
		HomeActivity2Test.await("the pause", () -> dm.getStatus(url, "1001") == 2 && rows.getAsyncMap().get(url) == null);
		int total = (int) new File("stubs/server/data/files/audio/fm1.wav").length();
		int stored = rows.getDownloadedLength("1001", url);
		assertTrue("paused part way: " + stored, stored > 0 && stored < total);
		assertEquals(stored, new File(AppConstants.fm_music_Dir + "fm1.wav.tmp").length());

		// Resumed from the stored length (a Range request); the finished row leaves the caching tab.
		toggle.performClick();
		HomeActivity2Test.await("the download", () -> dm.getStatus(url, "1001") == 0 && caching.getChildCount() == 0);
		File file = new File(AppConstants.fm_music_Dir + "fm1.wav");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/audio/fm1.wav")), Files.readAllBytes(file.toPath()));

		// The cached tab lists it; choosing it plays the file, and the downloaded lyrics follow the position.
		tap(list, R.id.textView_list_cached);
		ListView cachedList = (ListView) list.findViewById(R.id.listView_music_list_cahed);
		idle(0);
		assertEquals(1, cachedList.getAdapter().getCount());
		cachedList.performItemClick(cachedList.getChildAt(0), 0, 0);
		returnResult(fm, list);
		runServices();
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(MusicService.player).getDataSource());
		idle(1000);
		assertEquals("海风轻轻吹过", MusicActivity.tv_lrc.getText().toString());
		idle(1000);
		assertEquals("浪花拍打着沙滩", MusicActivity.tv_lrc.getText().toString());

		// Deleting a cached programme removes the file and its row.
		MusicListActivity again = openList(fm, R.id.textView_list_cached);
		ListView cached = (ListView) again.findViewById(R.id.listView_music_list_cahed);
		tap(again, R.id.ib_title_right_pen);
		idle(0);
		cached.getChildAt(0).findViewById(R.id.imageview_listview_cahed_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		assertEquals(-1, dm.getStatus(url, "1001"));
		idle(0);
		assertEquals(0, cached.getAdapter().getCount());
	}

	@Test
	public void deletingOneDownloadingRowLeavesTheOtherFollowingItsDownload() throws Exception {
		HomeActivity2Test.logIn("1402");
		MusicActivity fm = openFromHome();
		DownloadUtil rows = DownloadUtil.getInstance(fm);
		DownloadManager dm = DownloadManager.getInstance(fm);
		// Two downloads left unfinished (status 2); the caching tab resumes both. Holding the DownloadUtil lock
		// keeps them from storing anything until the first row has been deleted.
		for (String name : new String[] { "fm1.wav", "fm2.wav" }) {
			rows.saveDownloading(new DownloadVo(name, "1402", FILES + name, AppConstants.fm_music_Dir, name, 0, 0, 0, 2, 0, 0));
		}
		LinearLayout caching;
		synchronized (rows) {
			MusicListActivity list = openList(fm, R.id.textView_list_caching);
			caching = (LinearLayout) list.findViewById(R.id.Linearlayout_downLoading_container);
			assertEquals(2, caching.getChildCount());
			tap(list, R.id.ib_title_right_pen);
			caching.getChildAt(0).findViewById(R.id.imageview_listview_cahing_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			assertEquals(1, caching.getChildCount());
		}
		// The row left follows fm2's download and leaves the tab when it ends.
		HomeActivity2Test.await("the second download", () -> dm.getStatus(FILES + "fm2.wav", "1402") == 0
				&& caching.getChildCount() == 0 && rows.getAsyncMap().isEmpty());
	}

	@Test
	public void favouriteAfterAProgrammeEndsIsTheNextOne() throws Exception {
		HomeActivity2Test.logIn("1401");
		MusicActivity fm = openFromHome();
		idle(4100);
		assertEquals("林间小路", text(fm, R.id.music_name));
		tap(fm, R.id.music_store);
		HomeActivity2Test.await("the favourite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		ListView store = (ListView) openList(fm, R.id.textView_list_sotre).findViewById(R.id.listView_music_list_store);
		HomeActivity2Test.await("the favourites", () -> store.getAdapter() != null && store.getChildCount() == 1);
		assertEquals("林间小路", ((TextView) store.getChildAt(0).findViewById(R.id.textview_listview_store_item_name)).getText());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void downloadAgainAfterDeletingTheCachedCopy() throws Exception {
		HomeActivity2Test.logIn("1401");
		MusicActivity fm = openFromHome();
		String url = FILES + "fm1.wav";
		DownloadManager dm = DownloadManager.getInstance(fm);
		tap(fm, R.id.music_download);
		HomeActivity2Test.await("the download", () -> dm.getStatus(url, "1401") == 0);
		MusicListActivity list = openList(fm, R.id.textView_list_cached);
		ListView cached = (ListView) list.findViewById(R.id.listView_music_list_cahed);
		tap(list, R.id.ib_title_right_pen);
		idle(0);
		cached.getChildAt(0).findViewById(R.id.imageview_listview_cahed_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);

		// The lyrics stay behind; the second download fetches the programme all the same.
		assertTrue(new File(AppConstants.fm_lrc_Dir + "清晨的海.lrc").exists());
		tap(fm, R.id.music_download);
		assertEquals("已成功添加到下载列表！", ShadowToast.getTextOfLatestToast());
		HomeActivity2Test.await("the second download", () -> dm.getStatus(url, "1401") == 0);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/audio/fm1.wav")),
				Files.readAllBytes(Paths.get(AppConstants.fm_music_Dir + "fm1.wav")));
	}
}

/*
 * Runs the relaxation-audio pane end to end against the server's data: category grid, per-category
 * audio list, favourites, player, download, and the favourites and downloaded lists of
 * PsyListActivity. Screens are reached through MediaScreens, whose await runs the main looper
 * until background loads post their results. Robolectric only records startService calls, so
 * runServices feeds MusicService2's intents to one real service controller, kept for the test and
 * destroyed afterwards. The setup registers a 4 s length for every audio's server URL and local
 * path, and clears the download and database singletons so state from one test does not reach the
 * next.
 */
package com.fenvirex.ui.audio;

import static com.fenvirex.ui.audio.MediaScreens.await;
import static com.fenvirex.ui.audio.MediaScreens.awaitToast;
import static com.fenvirex.ui.audio.MediaScreens.idle;
import static com.fenvirex.ui.audio.MediaScreens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.FMDBUtil2;
import com.fenvirex.download.DownloadManager2;
import com.fenvirex.download.DownloadUtil2;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.service.MusicService2;
import com.fenvirex.ui.MusicActivityTest;

/**
 * Relaxation audio (养心乐符, pane 5) against the web-service replacement: categories of mediatypes.tsv (the fourth
 * has no audio), audio of psydebug.tsv (4 s tones, files/audio/relax*.wav), favourites of favorites.tsv (user
 * 1001: 201). Robolectric records started services: runServices() hands MusicService2's intents to a real
 * MusicService2, whose MediaPlayer is Robolectric's shadow, told here each source's length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { MusicActivityTest.RealTabHost.class,
		MusicActivityTest.RealTabSpec.class })
public class PsyDebugMainActivityTest {

	// The audio rows point below this base; player and download checks build their expected
	// sources from it, for example FILES + "relax101.wav".
	static final String FILES = "http://service.example/files/audio/";
	// Created on the first MusicService2 intent and then reused, so later commands reach the same
	// service and its static player.
	private ServiceController<MusicService2> music;
	// Incremented before each command, so every startCommand gets a new id.
	private int startId;

	@Before
	public void setUp() {
		// User 1001 already has audio 201 among its favourites. Tests that need no earlier
		// favourites log in again under their own id.
		MediaScreens.logIn("1001");
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// Each audio id is registered twice, as the streamed URL and as the downloaded file in
		// fm_music_Dir2. The shadow MediaPlayer then knows a 4000 ms length whichever one the
		// service plays.
		for (String id : new String[] { "101", "102", "201", "202", "301", "401" }) {
			for (String source : new String[] { FILES + "relax" + id + ".wav", AppConstants.fm_music_Dir2 + "relax" + id + ".wav" }) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(4000, 0));
			}
		}
		// These singletons would otherwise keep the previous test's instances. Clearing them makes
		// getInstance build new ones for this test.
		ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadUtil2.class, "instance", null);
		ReflectionHelpers.setStaticField(FMDBUtil2.class, "instanceFmdbUtil2", null);
	}

	@After
	public void stopMusic() {
		// Only set if runServices created the service during the test.
		if (music != null) {
			music.destroy();
		}
	}

	void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains every recorded start; intents for any other service are dropped.
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			if (!MusicService2.class.getName().equals(i.getComponent().getClassName())) {
				continue;
			}
			// Built from the first MusicService2 intent only, then reused for every later one.
			if (music == null) {
				music = Robolectric.buildService(MusicService2.class, i).create();
			}
			// withIntent hands each recorded intent to the same service before its command runs.
			music.withIntent(i).startCommand(0, ++startId);
		}
		// idle(0) runs what is already posted to the main looper, such as the player screen's
		// updates from the service, without moving the clock.
		idle(0);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesListFavouritePlayNextDownloadAndTheLists() throws Exception {
		// Position 5 of MainActivity's left list is this pane.
		PsyDebugMainActivity psy = (PsyDebugMainActivity) MediaScreens.openPane(5);
		GridView grid = (GridView) psy.findViewById(R.id.gcMusic);
		// Waits until all four categories are both in the adapter and laid out as children, so
		// getChildAt(3) exists.
		await("the categories", () -> grid.getAdapter() != null && grid.getChildCount() == 4);
		assertEquals("音乐欣赏", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_debug_musicname)).getText().toString());

		// The fourth category has no audio.
		grid.getChildAt(3).findViewById(R.id.iv_debug_layout_item).performClick();
		// next asserts the started class and builds it. For an empty category the screen shows a
		// toast and never sets an adapter.
		PsyDebuglMusicListActivity empty = next(PsyDebuglMusicListActivity.class);
		awaitToast("没有更多记录！");
		assertEquals(null, ((ListView) empty.findViewById(R.id.lv_debug_musiclist)).getAdapter());

		grid.getChildAt(0).findViewById(R.id.iv_debug_layout_item).performClick();
		PsyDebuglMusicListActivity list = next(PsyDebuglMusicListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_debug_musiclist);
		// The first category holds two audio rows.
		await("the audio", () -> rows.getAdapter() != null && rows.getChildCount() == 2);
		assertEquals("雨后清晨", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_debug_psychology_musiclist_title)).getText().toString());

		// A favourite toggled twice: added, then already one.
		rows.getChildAt(0).findViewById(R.id.ll_debug_musiclist_down).performClick();
		// The first row is audio 102. It joins 201, already a favourite of user 1001, which is why
		// the favourites list later has two rows.
		rows.getChildAt(0).findViewById(R.id.ll_debug_psychology_store_show).performClick();
		awaitToast("收藏成功！");
		rows.getChildAt(0).findViewById(R.id.ll_debug_psychology_store_show).performClick();
		awaitToast("您已收藏过，无需收藏！");

		// The first plays; next moves to the second (the last) and sets the service's seek bar back to 0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// audioList is filled by a background load; the name and source are read only after it
		// arrives.
		PsyDebugMusicPlayActivity player = next(PsyDebugMusicPlayActivity.class);
		await("the audio's details", () -> player.audioList != null);
		// The player asks MusicService2 to play through startService, which only records the
		// intent until runServices delivers it.
		runServices();
		assertEquals("雨后清晨", text(player, R.id.music_name));
		// logIn emptied fm_music_Dir2, so the first row streams relax102 from the server URL.
		assertEquals(DataSource.toDataSource(FILES + "relax102.wav"), shadowOf(MusicService2.player).getDataSource());
		assertTrue(MusicService2.player.isPlaying());
		// Moves the shadow clock 2000 ms while the 4000 ms audio plays, so the elapsed label reads
		// two seconds.
		idle(2000);
		assertEquals("00:02", text(player, R.id.music_start_time));
		// Cleared so that index 0 of the broadcasts afterwards is the seek-bar reset sent when
		// next is pressed.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		player.findViewById(R.id.music_next).performClick();
		runServices();
		// From row 0 of two, next plays row 1, audio 101.
		assertEquals("疗愈之声", text(player, R.id.music_name));
		assertEquals(DataSource.toDataSource(FILES + "relax101.wav"), shadowOf(MusicService2.player).getDataSource());
		Intent seek = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("cn.com.karl.seekBar2", seek.getAction());
		// The default of -1 separates a missing extra from a reset to position 0.
		assertEquals(0, seek.getIntExtra("seekBarPosition", -1));

		// The download of the playing audio finishes in fm_music2.
		player.findViewById(R.id.music_download).performClick();
		// The toast only confirms the audio was queued; the download itself finishes later.
		awaitToast("已成功添加到下载列表！");
		String url = FILES + "relax101.wav";
		DownloadManager2 dm = DownloadManager2.getInstance(player);
		// Status 0 for this URL and user is the finished state polled here. await fails the test
		// after 200 rounds of about 150 ms each.
		await("the download", () -> dm.getStatus(url, "1001") == 0);
		// The downloaded file must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/audio/relax101.wav")),
				Files.readAllBytes(new File(AppConstants.fm_music_Dir2 + "relax101.wav").toPath()));

		// PsyListActivity: the favourites (201 and the new 102), the cached audio.
		psy.findViewById(R.id.ib_title_right).performClick();
		// The pane's right title button opens PsyListActivity.
		PsyListActivity lists = next(PsyListActivity.class);
		ListView store = (ListView) lists.findViewById(R.id.listView_music_list_store);
		// Two favourites: 201 from the data and 102 added above.
		await("the favourites", () -> store.getAdapter() != null && store.getChildCount() == 2);
		// Switches to the downloaded tab, whose list is filled separately.
		lists.findViewById(R.id.download_completed_list).performClick();
		ListView cached = (ListView) lists.findViewById(R.id.listView_music_list_cahed);
		// Only the audio downloaded above is in fm_music_Dir2, so exactly one row.
		await("the cached audio", () -> cached.getAdapter() != null && cached.getChildCount() == 1);
		assertEquals("疗愈之声", ((TextView) cached.getChildAt(0).findViewById(R.id.textview_listview_cahed_item_name1)).getText().toString());
	}

	@Test
	public void favouriteFromTheSecondAudioIsTheOneShown() throws Exception {
		// A user with no favourites in the data, so the favourites tab shows only what this test
		// adds.
		MediaScreens.logIn("1401");
		PsyDebugMainActivity psy = (PsyDebugMainActivity) MediaScreens.openPane(5);
		// Opened on row 1, audio 101, whose title is checked next.
		PsyDebugMusicPlayActivity player = openSecondAudio(psy);
		assertEquals("疗愈之声", text(player, R.id.music_name));
		// The favourite stored is the audio the player shows.
		assertEquals(Arrays.asList("疗愈之声"), favourWhatIsShown(psy, player));
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(player);
		// After destroy, the player must have unbound DownloaderService and must not have left its
		// handler installed in the application.
		MediaScreens.assertReleased(player);
	}

	@Test
	public void favouriteAfterAnAudioEndsIsTheNextOne() throws Exception {
		// Another user without favourites, so the result is not mixed with the other tests'
		// favourites.
		MediaScreens.logIn("1402");
		PsyDebugMainActivity psy = (PsyDebugMainActivity) MediaScreens.openPane(5);
		PsyDebugMusicPlayActivity player = openSecondAudio(psy);
		// Playback only starts once the recorded start reaches the service.
		runServices();
		// 4100 ms passes the 4000 ms length, so the audio completes and the player moves on. From
		// row 1, the last one, it wraps to row 0, audio 102.
		idle(4100);
		assertEquals("雨后清晨", text(player, R.id.music_name));
		// The favourite follows the audio now shown, not the one first opened.
		assertEquals(Arrays.asList("雨后清晨"), favourWhatIsShown(psy, player));
	}

	@Test
	public void editWithNoFavouritesKeepsTheFavouritesTab() throws Exception {
		MediaScreens.logIn("1403");
		// Built directly, with no pane. User 1403 has no favourites, which the toast reports.
		PsyListActivity lists = Robolectric.buildActivity(PsyListActivity.class).setup().get();
		awaitToast("暂时没有数据记录！");
		// The pen is tapped twice, entering and leaving edit mode with nothing to edit. The
		// favourites list must still be the one in place, with no adapter.
		lists.findViewById(R.id.ib_title_right_pen).performClick();
		lists.findViewById(R.id.ib_title_right_pen).performClick();
		assertEquals(null, ((ListView) lists.findViewById(R.id.listView_music_list_store)).getAdapter());
	}

	/** The player of the first category's second audio, opened from the categories and the audio list. */
	static PsyDebugMusicPlayActivity openSecondAudio(PsyDebugMainActivity psy) throws Exception {
		// The four categories must be laid out before row 0 can be tapped.
		GridView grid = (GridView) psy.findViewById(R.id.gcMusic);
		await("the categories", () -> grid.getAdapter() != null && grid.getChildCount() == 4);
		grid.getChildAt(0).findViewById(R.id.iv_debug_layout_item).performClick();
		// next checks that the tap started the audio list and builds it.
		ListView rows = (ListView) next(PsyDebuglMusicListActivity.class).findViewById(R.id.lv_debug_musiclist);
		await("the audio", () -> rows.getAdapter() != null && rows.getChildCount() == 2);
		// Position and id are both 1: the second of the two rows.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PsyDebugMusicPlayActivity player = next(PsyDebugMusicPlayActivity.class);
		// Waits for the audio details, so the caller can read the title and favourite at once.
		await("the audio's details", () -> player.audioList != null);
		return player;
	}

	/** Taps the player's favourite button, then gives the titles of the favourites tab. */
	static List<String> favourWhatIsShown(PsyDebugMainActivity psy, PsyDebugMusicPlayActivity player) throws Exception {
		// The favourite toast must appear before the list opens, or the list could be read before
		// the favourite is stored.
		player.findViewById(R.id.music_store).performClick();
		awaitToast("收藏成功！");
		psy.findViewById(R.id.ib_title_right).performClick();
		ListView store = (ListView) next(PsyListActivity.class).findViewById(R.id.listView_music_list_store);
		// Any laid-out row counts as loaded. The titles are then read from the visible children
		// only.
		await("the favourites", () -> store.getAdapter() != null && store.getChildCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < store.getChildCount(); i++) {
			names.add(((TextView) store.getChildAt(i).findViewById(R.id.textview_listview_store_item_name)).getText().toString());
		}
		return names;
	}
}

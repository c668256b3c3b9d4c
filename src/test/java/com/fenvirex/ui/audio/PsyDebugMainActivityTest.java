package com.fenvirex.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ServiceController;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.service.MusicService2;

/**
 * Relaxation audio (养心乐符, issue 16 job 1: categories, list, favourite, player) against the web-service replacement: the categories of
 * mediatypes.tsv, the audio of psydebug.tsv, favourites in favorites.tsv (module 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PsyDebugMainActivityTest {

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	@Test
	public void categoriesListAndAFavouriteTappedTwice() throws Exception {
		new UserInfoSPUtil(RuntimeEnvironment.getApplication()).setUserId("1001");
		PsyDebugMainActivity main = Robolectric.buildActivity(PsyDebugMainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gcMusic);
		await("the categories", () -> grid.getAdapter() != null && grid.getChildCount() == 4);
		assertEquals("心灵疗愈", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_debug_musicname)).getText().toString());

		grid.getChildAt(0).findViewById(R.id.iv_debug_layout_item).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		PsyDebuglMusicListActivity list = Robolectric.buildActivity(PsyDebuglMusicListActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_debug_musiclist);
		await("the category's audio", () -> rows.getAdapter() != null && rows.getChildCount() == 2);
		assertEquals("雨后清晨", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_debug_psychology_musiclist_title)).getText().toString());
		assertEquals("0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_store_num)).getText().toString());

		// The arrow opens the favourite bar; the first favourite succeeds, the second finds it there already.
		for (String toast : new String[] { "收藏成功！", "您已收藏过，无需收藏！" }) {
			View row = rows.getChildAt(0);
			row.findViewById(R.id.ll_debug_musiclist_down).performClick();
			assertEquals(View.VISIBLE, row.findViewById(R.id.ll_debug_musiclist_store_down).getVisibility());
			row.findViewById(R.id.ll_debug_psychology_store_show).performClick();
			await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}

		// A row opens the player with the category's list.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PsyDebugMusicPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(PsyDebuglMusicListActivity.psyMusicListValueToPlay, -1));
		assertEquals(2, play.getParcelableArrayListExtra(PsyDebuglMusicListActivity.psyMusicListSizeToPlay).size());

		// The player fetches each item (GetPsyDebugInfoByID) and has MusicService2 play the chosen one.
		for (String id : new String[] { "101", "102" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://service.example/files/audio/relax" + id + ".wav"),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		PsyDebugMusicPlayActivity player = Robolectric.buildActivity(PsyDebugMusicPlayActivity.class, play).setup().get();
		TextView name = (TextView) player.findViewById(R.id.music_name);
		await("the player's programme", () -> "雨后清晨".equals(name.getText().toString()));
		Intent start;
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"play".equals(start.getStringExtra("play")));
		assertEquals(MusicService2.class.getName(), start.getComponent().getClassName());
		ServiceController<MusicService2> service = Robolectric.buildService(MusicService2.class, start).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MusicService2.player.isPlaying());
		assertEquals(DataSource.toDataSource("http://service.example/files/audio/relax102.wav"),
				shadowOf(MusicService2.player).getDataSource());
		service.destroy();
	}
}

package com.fenvirex.ui.video;

import static com.fenvirex.ui.audio.MediaScreens.await;
import static com.fenvirex.ui.audio.MediaScreens.awaitToast;
import static com.fenvirex.ui.audio.MediaScreens.idle;
import static com.fenvirex.ui.audio.MediaScreens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.download.DownloadManager3;
import com.fenvirex.download.DownloadUtil3;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MusicActivityTest;
import com.fenvirex.ui.audio.MediaScreens;

/**
 * Video lessons (心理课堂, pane 7) against the web-service replacement: lessons of videos.tsv (2 s MP4 files made
 * locally, files/video/), favourites of favorites.tsv. The MediaPlayer is Robolectric's shadow, told each
 * source here, with a preparation longer than the test: once prepared, the screen's progress thread posts to the
 * main looper every 500 ms for as long as it plays, which Robolectric's paused looper was seen to hang on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { MusicActivityTest.RealTabHost.class,
		MusicActivityTest.RealTabSpec.class })
public class VideoMainActivityTest {

	static final String FILES = "http://ws.example/files/video/";

	@Before
	public void setUp() {
		MediaScreens.logIn("1001");
		((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		for (String name : new String[] { "v601.mp4", "v602.mp4" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + name), new ShadowMediaPlayer.MediaInfo(60000, 3_600_000));
		}
		ReflectionHelpers.setStaticField(DownloadManager3.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadUtil3.class, "instance", null);
	}

	static MediaPlayer player(VideoPlayerActivity a) {
		return ReflectionHelpers.getField(a, "mediaPlayer");
	}

	@Test
	public void lessonsFavouritePlayNextDownloadAndTheLists() throws Exception {
		VideoMainActivity video = (VideoMainActivity) MediaScreens.openPane(7);
		ListView list = (ListView) video.findViewById(R.id.lv_video_detail);
		await("the lessons", () -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("睡个好觉", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());

		// The first lesson made a favourite from its row; the second tap finds it one already.
		list.getChildAt(0).findViewById(R.id.ll_video_download_down_up).performClick();
		list.getChildAt(0).findViewById(R.id.ll_video_store).performClick();
		awaitToast("收藏成功！");
		list.getChildAt(0).findViewById(R.id.ll_video_store).performClick();
		awaitToast("您已收藏！");

		list.performItemClick(list.getChildAt(0), 0, 0);
		VideoPlayerActivity player = next(VideoPlayerActivity.class);
		idle(500);
		assertEquals(DataSource.toDataSource(FILES + "v602.mp4"), shadowOf(player(player)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player(player)).getState());
		assertEquals("睡个好觉", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());

		// Its favourite button removes it (the row's tap left the list's copy marked "1").
		player.findViewById(R.id.ib_video_store).performClick();
		awaitToast("取消收藏成功！");

		player.findViewById(R.id.ib_video_next).performClick();
		idle(500);
		assertEquals(DataSource.toDataSource(FILES + "v601.mp4"), shadowOf(player(player)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player(player)).getState());
		assertEquals("认识焦虑", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
		player.findViewById(R.id.ib_video_next).performClick();
		assertEquals("没有下一项", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// The download (of the lesson playing after next) finishes in fm_music2.
		player.findViewById(R.id.ib_video_download).performClick();
		awaitToast("已成功添加到下载列表！");
		String url = FILES + "v601.mp4";
		DownloadManager3 dm = DownloadManager3.getInstance(player);
		await("the download", () -> dm.getStatus(url, "1001") == 0);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/video/v601.mp4")),
				Files.readAllBytes(new File(AppConstants.fm_music_Dir3 + "v601.mp4").toPath()));

		// VideoListActivity: no favourite left; the cached lesson.
		video.findViewById(R.id.ib_title_right_pen).performClick();
		VideoListActivity lists = next(VideoListActivity.class);
		awaitToast("暂时没有数据记录！");
		// The pen still toggles the empty favourites' delete buttons.
		lists.findViewById(R.id.ib_title_right_pen).performClick();
		lists.findViewById(R.id.download_completed_list).performClick();
		ListView cached = (ListView) lists.findViewById(R.id.listView_music_list_cahed);
		await("the cached lesson", () -> cached.getAdapter() != null && cached.getChildCount() == 1);
		assertEquals("认识焦虑", ((TextView) cached.getChildAt(0).findViewById(R.id.textview_listview_cahed_item_name1)).getText().toString());
		// Back on it after the favourites, the pen shows the row's delete icon and deleting removes the row.
		lists.findViewById(R.id.collect_list).performClick();
		lists.findViewById(R.id.download_completed_list).performClick();
		idle(100);
		lists.findViewById(R.id.ib_title_right_pen).performClick();
		idle(100);
		View delete = cached.getChildAt(0).findViewById(R.id.imageview_listview_cahed_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the row's removal", () -> cached.getChildCount() == 0);
	}
}

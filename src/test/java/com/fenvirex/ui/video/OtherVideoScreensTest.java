package com.fenvirex.ui.video;

import static com.fenvirex.ui.audio.MediaScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.download.DownloadManager3;
import com.fenvirex.download.DownloadUtil3;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.audio.MediaScreens;

/**
 * The video screens that no other screen starts, started on their own for user 1005 (friend), whose favourite
 * lesson is 601 (favorites.tsv) and who has no download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherVideoScreensTest {

	@Before
	public void setUp() {
		MediaScreens.logIn("1005");
		ReflectionHelpers.setStaticField(DownloadManager3.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadUtil3.class, "instance", null);
	}

	@Test
	public void storeListDownloadingAndDownloadedScreensOpen() throws Exception {
		// VideoStoreListActivity lists the favourite lessons (one row per lesson; its rows show no fields).
		VideoStoreListActivity store = Robolectric.buildActivity(VideoStoreListActivity.class).setup().get();
		ListView rows = (ListView) store.findViewById(R.id.lv_video_store);
		await("the favourites", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		await("the favourite's row", () -> rows.getChildCount() == 1);
		assertNull(rows.getChildAt(0).findViewById(R.id.lv_video_store));

		// VideoDownloadingActivity shows its part bars and waits for a download to be started.
		VideoDownloadingActivity parts = Robolectric.buildActivity(VideoDownloadingActivity.class).setup().get();
		assertEquals(0, ((android.widget.ProgressBar) parts.findViewById(R.id.pb_total)).getProgress());

		// VideoDownloadingActivity2 builds a row per unfinished download of the user: none.
		VideoDownloadingActivity2 downloading = Robolectric.buildActivity(VideoDownloadingActivity2.class).setup().get();
		LinearLayout container = ReflectionHelpers.getField(downloading, "linear_downloading_container");
		assertEquals(0, container.getChildCount());

		// VideoDownloadedActivity has no content of its own.
		Robolectric.buildActivity(VideoDownloadedActivity.class).setup();
	}
}

package com.fenvirex.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ProxySelector;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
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
import com.fenvirex.download.TabDownloadedActivity;
import com.fenvirex.download.TabDownloadingActivity;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.service.MusicService;
import com.fenvirex.ui.audio.MediaScreens;
import com.fenvirex.ui.MoodControlActivityTest;
import com.fenvirex.ui.MusicActivity;

/**
 * The music screens that nothing in the app opens, started directly: MusicActivity2
 * (the device's songs, MediaStore, played by MusicServiceAIDL through IMusicBackService), MusicActivity3 (the
 * older FM screen, against the web-service replacement) and the afinal download tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherMusicScreensTest {

	static final String SONG = "/sdcard/Music/song.mp3";

	/** The device's media store with one song. */
	public static class Songs extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA });
			c.addRow(new Object[] { "晓雨", "晨曲", 225000, SONG });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void otherMusicScreensOpenAndWork() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// MusicActivity2 lists the store's songs; its service plays the chosen one and the screen follows.
		Robolectric.setupContentProvider(Songs.class, "media");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(225000, 0));
		ActivityController<MusicActivity2> local = Robolectric.buildActivity(MusicActivity2.class).create();
		Intent started = app.getNextStartedService();
		assertEquals(MusicServiceAIDL.class.getName(), started.getComponent().getClassName());
		ServiceController<MusicServiceAIDL> aidl = Robolectric.buildService(MusicServiceAIDL.class, started).create();
		app.setComponentNameAndServiceForBindService(new ComponentName(local.get(), MusicServiceAIDL.class),
				aidl.get().onBind(started));
		local.start().resume().visible();
		idle();
		aidl.startCommand(0, 1);
		idle();
		MusicActivity2 screen = local.get();
		assertEquals(1, ((ListView) screen.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("晨曲", ((TextView) screen.findViewById(R.id.textMusicName)).getText().toString());
		assertEquals("03:45", ((TextView) screen.findViewById(R.id.textMaxTime)).getText().toString());
		IMusicBackService service = ReflectionHelpers.getField(screen, "mService");
		screen.findViewById(R.id.btnPlayMusic).performClick();
		assertTrue(service.getMusicIsPlaying());
		screen.findViewById(R.id.btnPlayMusic).performClick();
		assertFalse(service.getMusicIsPlaying());
		local.pause().stop().destroy();
		aidl.destroy();

		// MusicActivity3 loads the programme (a page of ten) and has MusicService play the first. Its album
		// view (myImageView) sizes itself by MusicActivity.getInstance(): the FM screen has been opened before.
		new UserInfoSPUtil(RuntimeEnvironment.getApplication()).setUserId("1001");
		new File(AppConstants.rootDir).mkdirs();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/files/audio/fm1.wav"),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		MusicActivity current = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ActivityController<MusicActivity3> oldScreen = Robolectric.buildActivity(MusicActivity3.class).setup();
		MusicActivity3 old = oldScreen.get();
		TextView currentName = (TextView) current.findViewById(R.id.music_name);
		for (int i = 0; i < 100 && (old.audioList == null || currentName.length() == 0); i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(3, old.audioList.size());
		assertEquals("清晨的海", ((TextView) old.findViewById(R.id.music_name)).getText().toString());
		// Both screens' intents (play, and "playing" from MusicActivity3's call listener set up idle) run in one service.
		ServiceController<MusicService> fm = null;
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			fm = fm == null ? Robolectric.buildService(MusicService.class, i).create() : fm;
			fm.withIntent(i).startCommand(0, 1);
		}
		idle();
		assertTrue(MusicService.player.isPlaying());
		assertEquals(0, MusicService._id);
		// With the track's lyrics already on disk, download still queues the track itself and reports it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(AppConstants.fm_lrc_Dir).mkdirs();
		new File(AppConstants.fm_lrc_Dir + "清晨的海.lrc").createNewFile();
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadUtil.class, "instance", null);
		old.findViewById(R.id.music_download).performClick();
		MediaScreens.await("the track's download",
				() -> DownloadUtil.getInstance(old).isHas("1001", old.audioList.get(0).getAudioFile()));
		MediaScreens.awaitToast("添加到下载列表成功！");
		fm.destroy();
		// Closed, the screen leaves none of its receivers registered, nor its download binding.
		oldScreen.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(MusicActivity3.class.getName()));
		}
		MediaScreens.assertReleased(old);
		// With the server unreachable no programme loads, and its buttons say so instead of acting on none.
		ProxySelector proxies = ProxySelector.getDefault();
		MoodControlActivityTest.serverUnreachable();
		try {
			MusicActivity3 failed = Robolectric.buildActivity(MusicActivity3.class).setup().get();
			MediaScreens.awaitToast("请求失败！");
			failed.findViewById(R.id.music_next).performClick();
			assertEquals("网络异常，请您检查您的网络！", ShadowToast.getTextOfLatestToast());
		} finally {
			ProxySelector.setDefault(proxies);
		}

		// The afinal download tabs: the downloaded one is a plain screen, the downloading one lists user 100's rows.
		assertNotNull(Robolectric.buildActivity(TabDownloadedActivity.class).setup().get().findViewById(android.R.id.content));
		TabDownloadingActivity downloading = Robolectric.buildActivity(TabDownloadingActivity.class).setup().get();
		assertEquals(0, ((LinearLayout) downloading.findViewById(R.id.Linearlayout_downLoading_container)).getChildCount());
	}
}

/*
 * Walks the publish screen through its sub-screens. Robolectric does not carry out
 * startActivityForResult round trips, so each sub-screen is built from the recorded intent with
 * the publish screen as caller, used, and its finished result fed back through receiveResult. The
 * first test picks a mood, a cause, a place, a friend and a cropped photo, publishes, checks the
 * feedback intent's extras and the MoodAnalyzeActivity text, then waits for the circle to show the
 * new mood first and fetches its photo over HTTP. The second publishes as user 1601 with no cause
 * and checks that "_PublicContent" is empty.
 */
package com.fenvirex.ui.mood;

import static com.fenvirex.ui.mood.MoodScreens.await;
import static com.fenvirex.ui.mood.MoodScreens.awaitToast;
import static com.fenvirex.ui.mood.MoodScreens.moods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.ShareUserDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.ShareUserActivity;

/**
 * Publishing a mood from the mood circle (user 1001): mood, cause, place (reverse geocoding by the replacement's
 * places.tsv), a friend to show it to (GetMyFriends, friends.tsv), SaveNew, then the feedback of
 * GetFeelTicklingNew (ticklings.tsv); the circle shows the new mood.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoodPublishActivityTest {

	@Before
	public void loggedIn() throws Exception {
		MoodScreens.unpackData();
		MoodScreens.logIn("1001");
	}

	/** Starts the screen that intent names, as started for a result by caller. */
	static <T extends Activity> T open(Class<T> type, Intent intent, Activity caller) {
		// Guards against an intent that names another screen, which would be built as the wrong
		// type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// The calling activity is set on the instance before setup, so the screen already sees its
		// caller while it is created and resumed.
		shadowOf(c.get()).setCallingActivity(caller.getComponentName());
		return c.setup().get();
	}

	/** Hands the result that screen finished with back to caller. */
	static void returnResult(Activity screen, Activity caller, Intent request) {
		// The screen must have called finish itself; its result code and intent are then handed
		// back with the same request intent.
		assertTrue(screen.isFinishing());
		ShadowActivity s = shadowOf(screen);
		shadowOf(caller).receiveResult(request, s.getResultCode(), s.getResultIntent());
	}

	static Intent next(Activity from) {
		// Pops the next intent started through the application and fails when nothing was started;
		// the from argument is not read.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void publishedMoodGetsFeedbackAndHeadsTheCircle() throws Exception {
		MoodMainActivity circle = MoodScreens.openMoodMain();
		Intent intent = MoodScreens.menu(circle, R.id.ll_mood_mood);
		MoodPublishActivity publish = open(MoodPublishActivity.class, intent, circle);
		// pd is read directly, so waiting ends once the progress dialog exists and is no longer
		// showing, after the friends load.
		await("the friends", () -> !publish.isFinishing() && publish.pd != null && !publish.pd.isShowing());

		// Nothing chosen: the code refuses to publish.
		publish.findViewById(R.id.btn_title_right).performClick();
		// With no mood picked yet, the publish button only gives this toast.
		awaitToast("请先选择要发表的心情");

		// Mood 开心 (second of the grid: grade 2).
		GridView grid = (GridView) publish.findViewById(R.id.gridview_moods);
		await("the mood grid", () -> grid.getChildCount() > 1);
		// The second cell of the grid, position 1; the feedback intent later carries "2" for this
		// choice.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		// Cause: 校园生活 / 考试取得好成绩 (the causes of a good mood).
		publish.findViewById(R.id.linearlayout_mood_publish_reason).performClick();
		Intent request = next(publish);
		// The cause screen is asked for the causes that go with the mood picked at position 1.
		assertEquals("1", request.getStringExtra("moodType"));
		MoodCauseReasonActivity cause = open(MoodCauseReasonActivity.class, request, publish);
		cause.findViewById(R.id.rl_mood_reason2).performClick();
		ListView school = (ListView) cause.findViewById(R.id.lv_mood_reason2);
		assertEquals(3, school.getAdapter().getCount());
		// The view argument is null, so this works only while the item listener uses the position
		// alone; position 0 is the first cause of the group.
		school.performItemClick(null, 0, 0);
		returnResult(cause, publish, request);
		await("the cause", () -> "考试取得好成绩".equals(text(publish, R.id.textview_mood_publish_reason_content)));

		// Place: the device is in Shanghai; the picker lists the replacement's addresses of the nearest place.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2310);
		here.setLongitude(121.4740);
		here.setTime(System.currentTimeMillis());
		// Both location permissions and the GPS provider are in place before the fix is simulated
		// and before the place picker is opened by the tap.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		publish.findViewById(R.id.ll_mood_location).performClick();
		request = next(publish);
		LocationSelectActivity place = open(LocationSelectActivity.class, request, publish);
		ListView places = (ListView) place.findViewById(R.id.lv_mood_locations);
		await("the addresses", () -> places.getAdapter().getCount() > 1);
		// The row for the current place is picked instead of one of the listed addresses.
		place.findViewById(R.id.ll_mood_location_now).performClick();
		returnResult(place, publish, request);
		assertEquals("中国上海市黄浦区南京东路", text(publish, R.id.textview_mood_publish_address));

		// Private, shown to the friend picked in the share picker (cached in db.db).
		publish.findViewById(R.id.button_mood_publish_open).performClick();
		// The first tap makes the mood private; the second opens the friend picker.
		publish.findViewById(R.id.imageview_mood_publish_a_).performClick();
		request = next(publish);
		ShareUserActivity share = open(ShareUserActivity.class, request, publish);
		ListView friends = (ListView) share.findViewById(R.id.listView_sharefeeluser_namelist);
		// Exactly one row, since 1001 has a single friend in the picker's list.
		await("the friends", () -> friends.getAdapter() != null && friends.getChildCount() == 1);
		assertEquals("好友小明", ((TextView) friends.getChildAt(0).findViewById(R.id.textView_sharefeeluserlist_item_name)).getText().toString());
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		share.findViewById(R.id.button_moodcontrol_menu).performClick();
		returnResult(share, publish, request);
		// Choosing the friend puts id "1005" and its name into the static map
		// AppConstants.map_shareUser.
		assertEquals("好友小明", AppConstants.map_shareUser.get("1005"));
		// The picker's worker caches the friends after it shows them.
		await("the cached friend", () -> new ShareUserDBUtil(publish).findAllUsers() != null);
		assertEquals(1, new ShareUserDBUtil(publish).findAllUsers().size());
		GridView shown = (GridView) publish.findViewById(R.id.gridview_mood_publish_user);
		assertEquals(1, shown.getAdapter().getCount());

		// A photo from the album, cropped by the system's crop screen (which hands back the bitmap).
		publish.findViewById(R.id.linearlayout_mood_publish_imageview_add).performClick();
		publish.findViewById(R.id.bt_mood_album).performClick();
		request = next(publish);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// The album answers with a content Uri; the publish screen then starts a crop request for
		// it, checked next.
		shadowOf(publish).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		request = next(publish);
		assertEquals("com.android.camera.action.CROP", request.getAction());
		// A 300 by 300 bitmap returned in the "data" extra; the same width is checked after the
		// uploaded photo is fetched again.
		android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3F9FD8);
		shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(android.view.View.VISIBLE, publish.findViewById(R.id.rl_mood_publish_photo).getVisibility());

		String said = "今天考得不错" + System.nanoTime();
		((EditText) publish.findViewById(R.id.editText_moodpublish_say_content)).setText(said);
		publish.findViewById(R.id.btn_title_right).performClick();
		// peekNextStartedActivity leaves the intent in place, so next() below can still pop and
		// check it.
		await("the feedback screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent feedback = next(publish);
		assertEquals("2", feedback.getStringExtra("_FeelWordIDMark"));
		// The typed text is passed on to the feedback screen unchanged.
		assertEquals(said, feedback.getStringExtra("_FeelComment"));

		MoodAnalyzeActivity analyze = Robolectric.buildActivity(MoodAnalyzeActivity.class, feedback).setup().get();
		// The feedback text is filled after loading, so the test polls until it is not empty.
		await("the feedback", () -> !text(analyze, R.id.tv_mood_analyze).isEmpty());
		assertEquals("你的心情棒极了！把这份快乐分享给身边的人，快乐会加倍。", text(analyze, R.id.tv_mood_analyze));
		assertTrue(text(analyze, R.id.tv_mood_laugh).startsWith("老师："));
		assertEquals("考试取得好成绩", text(analyze, R.id.tv_mood_public_content));

		// The circle reloaded and shows the new mood first, with its place.
		await("the new mood in the circle", () -> moods(circle) != null && !moods(circle).isEmpty()
				&& said.equals(moods(circle).get(0).getFeelComment()));
		assertEquals("中国上海市黄浦区南京东路", moods(circle).get(0).getLocation());
		assertEquals("201", moods(circle).get(0).getEventIDMark());
		String photo = moods(circle).get(0).getFeelPhoto();
		assertTrue(photo, photo.startsWith("http://service.example/files/img/mood/"));
		// The photo URL must answer 200 and decode to a bitmap of the cropped width, 300.
		java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(photo).openConnection();
		assertEquals(200, get.getResponseCode());
		assertEquals(android.graphics.BitmapFactory.decodeStream(get.getInputStream()).getWidth(), 300);
	}

	@Test
	public void moodWithoutACauseShowsNoCauseOnTheFeedback() throws Exception {
		// User 1601 has no friends, so the mood it publishes is seen by no other test.
		MoodScreens.logIn("1601");
		MoodMainActivity circle = MoodScreens.openMoodMain();
		Intent intent = MoodScreens.menu(circle, R.id.ll_mood_mood);
		MoodPublishActivity publish = open(MoodPublishActivity.class, intent, circle);
		await("the friends", () -> !publish.isFinishing() && publish.pd != null && !publish.pd.isShowing());
		GridView grid = (GridView) publish.findViewById(R.id.gridview_moods);
		await("the mood grid", () -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// With no cause chosen, the cause line keeps its prompt text.
		assertEquals("引发此情绪的事件", text(publish, R.id.textview_mood_publish_reason_content));

		publish.findViewById(R.id.btn_title_right).performClick();
		await("the feedback screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent feedback = next(publish);
		// Without a cause the extra is the empty string rather than missing, as assertEquals with
		// "" shows.
		assertEquals("", feedback.getStringExtra("_PublicContent"));
	}
}

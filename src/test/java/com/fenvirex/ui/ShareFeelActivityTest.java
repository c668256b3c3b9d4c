/*
 * Tests sharing the mood record "2" from ShareFeelActivity as user 1001. The first test loads the
 * departments, checks that an empty choice is refused, picks 咨询组 in the picker dialog and shares.
 * It then logs in as 1005 and confirms the record is in the list shared with him. The second opens
 * the friend picker and leaves with back, which must choose no one. The third starts a share and
 * leaves before the answer, which must show no message. ShareFeelActivity.depList and
 * AppConstants.map_shareUser are static and outlive a test, so each test clears or sets the one it
 * depends on.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;

/**
 * Sharing a feeling (ShareFeelActivity, started as FeelAnalyseActivity starts it with the record's id): the
 * departments come from GetDepList; one department is picked and SaveSharerNew shares the record with its
 * members (stubs/server/data/feel_deps.tsv, feel_depmembers.tsv: 咨询组 = user 1005).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareFeelActivityTest {

	@Test
	public void feelingIsSharedWithAChosenDepartment() throws Exception {
		HomeActivity2Test.logIn("1001");
		ShareFeelActivity.depList = null; // static: left over from an earlier test
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFeelActivity.class).putExtra("feelId", "2");
		ShareFeelActivity share = Robolectric.buildActivity(ShareFeelActivity.class, intent).setup().get();
		// depList is filled when GetDepList answers; since it was nulled first, a non-null value
		// proves this screen loaded it.
		assertTrue(WelcomeActivityTest.await(() -> ShareFeelActivity.depList != null));

		// Nothing chosen yet: no share.
		share.findViewById(R.id.button_sharefeel_commit).performClick();
		// With no department and no friend chosen, commit is refused locally.
		assertEquals("请选择分享人员或部门！", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.button_sharefeel_addDep).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ExpandableListView deps = (ExpandableListView) picker.findViewById(R.id.expandableListView_sharerfeel_dep);
		// The seeded department data gives two top-level groups.
		assertEquals(2, deps.getExpandableListAdapter().getGroupCount());
		deps.expandGroup(0);
		// Expanding posts work to the main looper; idling it runs that work before child views are
		// asked for.
		ShadowLooper.idleMainLooper();
		// Child 1 of group 0 is built straight from the adapter; its name carries four leading
		// spaces, which the compare includes.
		View row = deps.getExpandableListAdapter().getChildView(0, 1, false, null, deps);
		assertEquals("    咨询组", ((TextView) row.findViewById(R.id.textView_dialog_inflateView_name)).getText().toString());
		row.performClick();
		View ok = picker.findViewById(R.id.button_meesagedialog_ok);
		// The OK button gets a raw down and up touch at (1,1), as a finger would, rather than
		// performClick.
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// The picker closes and the chosen department becomes the grid's single cell.
		assertFalse(picker.isShowing());
		GridView chosen = (GridView) share.findViewById(R.id.gridView_sharefeel_addDep);
		assertEquals(1, chosen.getAdapter().getCount());

		share.findViewById(R.id.button_sharefeel_commit).performClick();
		// The share result is polled for until the shown message reports success.
		assertTrue(WelcomeActivityTest.await(() -> MoodControlActivityTest.message() != null
				&& MoodControlActivityTest.message().contains("分享成功")));
		WelcomeActivityTest.screenshot(share);

		// The department's member now has the feeling among those shared with him.
		HomeActivity2Test.logIn("1005");
		// Now logged in as 1005, the list shared with this user must hold record 2 from user 1001.
		List<FeelShareVo> toFriend = new FeelSave(share).getShareToMeList("0", 10);
		assertTrue(toFriend.stream().anyMatch(f -> "2".equals(f.getFeelRecordID()) && "1001".equals(f.getUserID())));
	}

	@Test
	public void friendPickerLeftWithCancelChoosesNoOne() throws Exception {
		HomeActivity2Test.logIn("1001");
		// The static selection is cleared so that only this test's choices count.
		AppConstants.map_shareUser.clear(); // static: left over from an earlier test
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFeelActivity.class).putExtra("feelId", "2");
		ShareFeelActivity share = Robolectric.buildActivity(ShareFeelActivity.class, intent).setup().get();
		share.findViewById(R.id.button_sharefeel_addUser).performClick();
		ShareUserActivity picker = Robolectric.buildActivity(ShareUserActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) picker.findViewById(R.id.listView_sharefeeluser_namelist);
		// The friend list arrives from the server, so the poll waits until the adapter holds the
		// seeded single friend.
		assertTrue(WelcomeActivityTest.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1));

		// Back leaves the picker without adding anyone, so the later commit is still refused.
		picker.findViewById(R.id.button_moodcontrol_back).performClick();
		assertTrue(picker.isFinishing());
		assertTrue(AppConstants.map_shareUser.isEmpty());
		share.findViewById(R.id.button_sharefeel_commit).performClick();
		assertEquals("请选择分享人员或部门！", ShadowToast.getTextOfLatestToast());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void answerAfterTheUserLeftShowsNoDialog() throws Exception {
		HomeActivity2Test.logIn("1001");
		// One friend is preset so commit goes to the server instead of being refused.
		AppConstants.map_shareUser.put("1005", "好友小明"); // as the friend picker leaves it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFeelActivity.class).putExtra("feelId", "2");
		ActivityController<ShareFeelActivity> screen = Robolectric.buildActivity(ShareFeelActivity.class, intent).setup();
		ShareFeelActivity share = screen.get();
		share.findViewById(R.id.button_sharefeel_commit).performClick();
		// Back cancels the progress dialog, the screen's back button then leaves before the answer.
		ShadowDialog.getLatestDialog().cancel();
		// Leaves the screen while the share request is still in flight.
		share.findViewById(R.id.imageButton_moodcontrol_back).performClick();
		// Waits for the screen's background work to end, so the reply has surely been handled.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.ShareFeelActivity");
		assertNull(MoodControlActivityTest.message());
		// The controller drives the rest of the lifecycle to destroy, so the screen does not
		// outlive the test.
		screen.pause().stop().destroy();
	}
}

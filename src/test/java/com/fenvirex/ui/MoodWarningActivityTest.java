/*
 * Robolectric test of the mood calendar for user 1005. It stores three check-ins through FeelSave,
 * one each for two days ago, yesterday and today. It then opens the calendar from
 * MoodControlActivity's popup menu and compares the loaded entries with the days it stored.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.datamodle.MoodWarningVO;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;

/**
 * The mood calendar (MoodWarningActivity, from MoodControlActivity's menu) of user 1005: three bad days in a
 * row, checked in with Save, are marked with their feel word, the third with a warning; days without moods
 * carry no mark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoodWarningActivityTest {

	@Test
	public void calendarMarksTheDaysWithMoods() throws Exception {
		HomeActivity2Test.logIn("1005");
		Context app = RuntimeEnvironment.getApplication();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Starts two days back, so the loop covers two days ago, yesterday and today.
		c.add(Calendar.DAY_OF_MONTH, -2);
		Set<String> moodDays = new HashSet<String>();
		// c advances one day after each save.
		for (int i = 0; i < 3; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			String time = day.format(c.getTime()) + " 08:30:00";
			// Every record has a 08:30 time; only today's record, the third, differs in the
			// next-to-last field. saveMood must return a numeric id.
			assertTrue(new FeelSave(app).saveMood(new FeelVo("1005", "-2", "3", "", "207", "3", i == 2 ? "12" : "9", time)).matches("\\d+"));
			// Only days in the current month are expected among the calendar's entries. Example:
			// on the 2nd, the first day falls in the previous month, so moodDays holds two days.
			if (c.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
				moodDays.add(day.format(c.getTime()));
			}
		}

		MoodControlActivity control = Robolectric.buildActivity(MoodControlActivity.class).setup().get();
		control.findViewById(R.id.imageButton_moodcontrol_menu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.linlayout_moodControl_calendar).performClick();
		Intent next = shadowOf(control).getNextStartedActivity();
		assertEquals(MoodWarningActivity.class.getName(), next.getComponent().getClassName());
		// The flag is checked as 1 after the menu has opened the calendar.
		assertEquals(1, MoodControlActivity.flag);

		MoodWarningActivity calendar = Robolectric.buildActivity(MoodWarningActivity.class, next).setup().visible().get();
		// Waits until the entries have loaded and the progress dialog is no longer showing.
		assertTrue(WelcomeActivityTest.await(() -> calendar.list != null && !calendar.pd.isShowing()));
		assertNotNull(calendar.calendarView.getParent());
		assertEquals(calendar.getResources().getColor(R.color.unselect_bg),
				((ColorDrawable) calendar.calendarView.getBackground()).getColor());
		// The list must hold exactly the stored days of this month, with no entry for the other
		// days.
		assertEquals(moodDays.size(), calendar.list.size());
		for (MoodWarningVO vo : calendar.list) {
			assertTrue(vo.getStatDate(), moodDays.contains(vo.getStatDate()));
			assertFalse(vo.getWord().isEmpty());
		}
		// The last entry is expected to be today, the third day of the row.
		MoodWarningVO today = calendar.list.get(calendar.list.size() - 1);
		assertEquals(day.format(Calendar.getInstance().getTime()), today.getStatDate());
		assertEquals("伤心", today.getWord());
		assertEquals("1", today.getWarning());
		WelcomeActivityTest.screenshot(calendar);
	}
}

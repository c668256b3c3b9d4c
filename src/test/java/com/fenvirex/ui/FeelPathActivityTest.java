/*
 * Tests the mood track screen for user 1001, with the seed data unpacked and the user logged in
 * before each test. The first test opens the screen from the mood menu and picks another month in
 * the date dialog. It checks the curve's day labels and the grades, then taps a point to switch to
 * that day's records and taps a record to open its popup. Back then returns to the month list. The
 * second test counts EventMark rows in the app's database before and after unpacking the data a
 * second time.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.mood.MoodScreens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.db.DatabasesHelper;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.mood.MoodScreens;
import com.fenvirex.ui.view.FeelPathView;

/**
 * The mood track of user 1001 (FeelPathActivity from the mood circle's "心迹"): May 2024 of the seed moods by
 * day, one day by record with the cause names; and the event table that the data reload fills (EventMarkDBUtile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeelPathActivityTest {

	@Before
	public void loggedIn() throws Exception {
		MoodScreens.unpackData();
		MoodScreens.logIn("1001");
	}

	static boolean loaded(FeelPathActivity path) {
		// The progress dialog is read by reflection. Loading counts as done only once a dialog
		// exists and is no longer showing, so this is false before the first load starts.
		ProgressDialog pd = ReflectionHelpers.getField(path, "pd");
		return pd != null && !pd.isShowing();
	}

	/** Draws the curve (which places its points) and taps the centre of point i. */
	static void tapPoint(FeelPathView view, int i) {
		// The bitmap is sized to the view so the drawn points land at its real coordinates.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// Row 0 holds x coordinates and row 1 holds y coordinates, with column i for point i.
		float[][] points = ReflectionHelpers.getField(view, "points");
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, 10 px right of and below the stored coordinate of point i.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][i] + 10, points[1][i] + 10, 0));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void trackShowsAMonthByDayAndADayByRecord() throws Exception {
		Intent intent = MoodScreens.menu(MoodScreens.openMoodMain(), R.id.ll_mood_track);
		// The menu's intent asks for time mode 2.
		assertEquals(2, intent.getIntExtra(FeelPathActivity.TIME, 0));
		FeelPathActivity path = Robolectric.buildActivity(FeelPathActivity.class, intent).setup().get();
		await("this month's track", () -> loaded(path));

		// Another month: May 2024, one point per day with a record.
		path.findViewById(R.id.linearLayout_feelPath_selectTime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is the fifth month; the day does not matter for
		// a month view.
		picker.updateDate(2024, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Seven entries, one per day with at least one record, must be present before the labels
		// are read.
		await("May 2024", () -> loaded(path) && path.getList() != null && path.getList().size() == 7);
		assertEquals("2024-05", text(path.getWindow().getDecorView(), R.id.textView_feelPath_date));
		FeelPathView curve = (FeelPathView) path.findViewById(R.id.pathView_feelpath_path);
		assertArrayEquals(new String[] { "02", "06", "10", "13", "14", "18", "21" }, curve.xDisplay);
		List<FeelShareVo> days = path.getList();
		assertEquals("0", days.get(1).getFeelGrade()); // 06: +0 and -1, the rounded mean
		assertEquals("1", days.get(3).getFeelGrade()); // 13: the daily check-in

		// A tap on the 6th shows that day's records.
		tapPoint(curve, 1);
		// The switch to day mode loads in the background; the two entries are that day's two
		// records.
		await("the 6th", () -> loaded(path) && path.isDayPath() && path.getList().size() == 2);
		assertEquals("2024-05-06", text(path.getWindow().getDecorView(), R.id.textView_feelpath_isday_time));
		assertArrayEquals(new String[] { "06", "06" }, curve.xDisplay);

		// A tap on a record shows its time, mood and cause.
		tapPoint(curve, 1);
		PopupWindow popup = ReflectionHelpers.getField(curve, "mPopupWindow");
		assertTrue(popup.isShowing());
		assertEquals("21:40:00", text(popup.getContentView(), R.id.textView_popwindow_time));
		assertEquals("不高兴", text(popup.getContentView(), R.id.textView_popwindow_grade));
		assertEquals("学习压力大", text(popup.getContentView(), R.id.textView_popwindow_event));

		// Back goes back to the month.
		path.findViewById(R.id.imageButton_moodcontrol_back).performClick();
		assertFalse(path.isDayPath());
		assertEquals(7, path.getList().size());
		assertFalse(path.isFinishing());
	}

	static int eventRows() {
		String file = RuntimeEnvironment.getApplication().getDatabasePath(DatabasesHelper.DB_NAME).getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
		// One query counts both the rows and the distinct event ids; equal counts mean no id
		// appears twice.
		try (Cursor c = db.rawQuery("SELECT COUNT(*), COUNT(DISTINCT eventIdMark) FROM EventMark", null)) {
			c.moveToFirst();
			assertEquals("one row per event id", c.getInt(1), c.getInt(0));
			return c.getInt(0);
		} finally {
			// Closed in finally, so the read-only connection is released even if the assertion
			// fails.
			db.close();
		}
	}

	@Test
	public void reloadingTheDataKeepsOneEventRowPerEvent() throws Exception {
		int rows = eventRows();
		assertEquals("45 causes and their 5 groups", 50, rows);
		// Unpacking again reloads the event table; the row count must not grow.
		MoodScreens.unpackData();
		assertEquals(rows, eventRows());
	}
}

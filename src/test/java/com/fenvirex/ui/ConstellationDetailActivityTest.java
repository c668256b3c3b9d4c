/*
 * Checks the daily horoscope screen reached from a home feed item, with user 1001 logged in before
 * each test and the app's UI threads awaited after it. The test takes the intent that the home
 * item starts and builds the detail screen from it. It waits until the searching layout is hidden,
 * then checks the sign's names, date range, health text and star count. It then opens the sign
 * grid from the icon and delivers the grid's result back to the detail screen by hand. Finally it
 * waits for the second sign's data to replace the first.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.goldensunshine_b.R;

/**
 * The home feed's "每日星座运势" (item 22) of user 1001 (born 1990-05-20: 金牛座) against the web-service
 * replacement (stubs/server/data/settings_stars.tsv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConstellationDetailActivityTest {

	@Before
	public void loggedIn() {
		// Each test needs a logged-in user, whose birthday picks the sign the screen opens with.
		HomeActivity2Test.logIn("1001");
	}

	@After
	public void quiet() throws Exception {
		// Runs after each test with the app's UI package prefix, so that the screens' background
		// work does not run on into the next test.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int stars(Activity activity, int row) {
		// The row's first child is the label, so 4 children mean 3 stars.
		return ((ViewGroup) activity.findViewById(row)).getChildCount() - 1; // after the label
	}

	@Test
	public void horoscopeOfTheBirthdaySignThenAnother() throws Exception {
		Intent intent = MessageActivityTest.tapHomeItem("22");
		assertEquals(ConstellationDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The message names the sign expected for id 1.
		assertEquals("金牛座", 1, intent.getIntExtra("id", -1));
		ConstellationDetailActivity detail = Robolectric.buildActivity(ConstellationDetailActivity.class, intent).setup().get();
		// The day's data loads in the background; the searching layout turning INVISIBLE is taken
		// as the sign that loading has finished.
		HomeActivity2Test.await("the day", () -> detail.findViewById(R.id.ll_constellation_searching).getVisibility() == View.INVISIBLE);
		assertEquals("金牛座", text(detail, R.id.tv_constellation_cn));
		assertEquals("Taurus", text(detail, R.id.tv_constellation_en));
		assertEquals("4.20-5.20", text(detail, R.id.tv_constellation_date));
		assertEquals("健康指数:良好", text(detail, R.id.tv_constellation_jiankang));
		assertEquals("综合指数:", text(detail, R.id.tv_constellation_zonghe));
		assertEquals(3, stars(detail, R.id.ll_constellation_zonghe));
		WelcomeActivityTest.screenshot(detail);

		// The sign's icon opens the 12 signs; 狮子座 is picked.
		detail.findViewById(R.id.iv_constellation_icon).performClick();
		// The icon starts the grid for a result; the same intent is used both to build the grid
		// and to return its result.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		ConstellationMainActivity signs = Robolectric.buildActivity(ConstellationMainActivity.class, pick).setup().get();
		assertEquals(12, ((GridView) signs.findViewById(R.id.gridView_constellation)).getAdapter().getCount());
		((GridView) signs.findViewById(R.id.gridView_constellation)).performItemClick(null, 4, 4);
		assertTrue(signs.isFinishing());
		shadowOf(detail).receiveResult(pick, shadowOf(signs).getResultCode(), shadowOf(signs).getResultIntent());
		// The new sign loads in the background, so this waits for the name to change before
		// checking the other fields.
		HomeActivity2Test.await("the other sign", () -> "狮子座".equals(text(detail, R.id.tv_constellation_cn)));
		assertEquals("7.23-8.22", text(detail, R.id.tv_constellation_date));
		assertEquals(5, stars(detail, R.id.ll_constellation_zonghe));
	}

}

/*
 * Drives three screens under Robolectric as a logged-in user set before each test. The member page
 * shows a loaded image before moving to MainActivity, or moves on at once when the user has none.
 * The older main screen is fed a module file copied into the model path, then its grid items and
 * options menu are clicked. The questionnaire's web view is checked for the URL it loads, that URL
 * is fetched over HTTP, and an answer is sent so the stored choices come back checked.
 * HomeActivity2Test supplies login, polling and thread waits, and AccountSteps fetches pages.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.notificationpush.NotificationService;
import com.fenvirex.notificationpush.NotificationSettingsActivity;
import com.fenvirex.ui.consult.ConsultProtocolActivity;

/**
 * Screens that nothing in the code starts (the manifest declares them): the member page, the older main
 * screen with its options menu, and the questionnaire; user 1001, or 1005 who has a member page
 * (stubs/server/data/others_vippages.tsv), or 1301 who answers the questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OlderScreensTest {

	/**
	 * The Robolectric application, whose shadow records every activity and service start the
	 * screens request; tests read those records instead of real screens.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// mkdirs returns false without throwing when the directory already exists, so this runs
		// the same before every test.
		new File(AppConstants.rootDir).mkdirs();
		// Every test starts as user 1001; tests that need another user log in again or overwrite
		// the id afterwards.
		HomeActivity2Test.logIn("1001");
	}

	@After
	public void quiet() throws Exception {
		// Screens load data on background threads whose class names start with this package
		// prefix; waiting for them keeps one test's work from running into the next.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	/**
	 * Polls with peek, which leaves the intent queued, until any start is recorded, then removes
	 * it with getNextStartedActivity so a later call sees the following start.
	 */
	private Intent awaitStarted() throws InterruptedException {
		HomeActivity2Test.await("a started screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void memberPageIsShownThenTheMainScreen() throws Exception {
		// Overrides the @Before login's user id with 1005 so the page finds this user's member
		// image.
		new UserInfoSPUtil_Test(app).setUserID("1005");
		GetVIPPageActivity vip = Robolectric.buildActivity(GetVIPPageActivity.class).setup().get();
		ImageView image = (ImageView) vip.findViewById(R.id.iv_getvippage);
		// The image arrives asynchronously; a non-null drawable shows the page was loaded.
		HomeActivity2Test.await("the member page", () -> image.getDrawable() != null);
		// Right after the image appears no start is recorded yet, because the page stays up for a
		// delay first.
		assertNull("shown for 3 s first", shadowOf(app).peekNextStartedActivity());
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void noMemberPageOpensTheMainScreenAtOnce() throws Exception {
		// User 1001 from @Before has no member page, so the screen goes straight on to
		// MainActivity.
		GetVIPPageActivity vip = Robolectric.buildActivity(GetVIPPageActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(vip.isFinishing());
		assertNull(((ImageView) vip.findViewById(R.id.iv_getvippage)).getDrawable());
	}

	@Test
	public void olderMainScreenOpensItsModulesAndMenu() throws Exception {
		// The modules come from the data that the launcher unpacks (src/main/data/Model.xml).
		new File(AppConstants.targetDir).mkdirs();
		// REPLACE_EXISTING lets the copy overwrite a model file left by an earlier test; without
		// it Files.copy throws when the target exists.
		Files.copy(Paths.get("src/main/data/Model.xml"), Paths.get(AppConstants.MODEL_PATH), StandardCopyOption.REPLACE_EXISTING);
		MainActivity_old main = Robolectric.buildActivity(MainActivity_old.class).setup().get();
		// Setup starts the notification service first; taking it off the service queue here leaves
		// the activity queue holding only the module clicks that follow.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		GridView grid = (GridView) main.findViewById(R.id.gridView_main_module);
		// The grid is filled after loading, so the test waits for exactly six children before
		// indexing them.
		HomeActivity2Test.await("the modules", () -> grid.getChildCount() == 6);
		assertEquals("心情管理", ((TextView) grid.getChildAt(4).findViewById(R.id.textView_main_gvItem_name)).getText().toString());

		// performItemClick takes the view, position and id; position 4 opens the mood screen.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertEquals(MoodControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("the consult protocol first", ConsultProtocolActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Position 0 starts an activity of another package by class name and hands it the
		// logged-in user id as the userID extra.
		Intent tests = shadowOf(app).getNextStartedActivity();
		assertEquals("com.brighteasetest_b.ui.LoginActivity", tests.getComponent().getClassName());
		assertEquals("1001", tests.getStringExtra("userID"));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Position 2 starts nothing and only shows this toast.
		assertEquals("正在开发中，敬请期待……", ShadowToast.getTextOfLatestToast());

		// Menu item id 1 is routed by OptionsMenu to the notification settings screen.
		new OptionsMenu(main).optionsItemSelected(new RoboMenuItem(1));
		assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void questionnaireLoadsTheUsersPage() {
		QuestionNaireActivity page = Robolectric.buildActivity(QuestionNaireActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_oauth);
		assertEquals("问卷调查", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
		// The URL joins the service base, the questionnaire path, userid 1001 and productid 9.
		assertEquals("http://app-service.example/MobileAppAPI/AppWS.asmxcommon/web/questionnaire.aspx?userid=1001&productid=9",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void questionnaireAnswersAreStored() throws Exception {
		// A second login replaces 1001 with user 1301, whose answers this test writes.
		HomeActivity2Test.logIn("1301");
		QuestionNaireActivity page = Robolectric.buildActivity(QuestionNaireActivity.class).setup().get();
		URL url = new URL(shadowOf((WebView) page.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
		// Robolectric's WebView records the URL without loading it, so the page is fetched
		// directly to inspect the form.
		String form = new String(AccountSteps.get(url.toString()), StandardCharsets.UTF_8);
		assertTrue(form.contains("<p>您最近一周的睡眠怎么样？</p>"));
		assertTrue(form.contains("<form action=\"questionnaire.aspx\" method=\"get\">"));
		// No option is checked before any answer is sent.
		assertFalse(form.contains("checked"));

		// The form sent as the page's submit button would: the fields by GET to its action.
		String sent = new String(AccountSteps.get(new URL(url, "questionnaire.aspx?userid=1301&productid=9&q1="
				+ URLEncoder.encode("一般", "UTF-8") + "&q3=" + URLEncoder.encode("愿意", "UTF-8")).toString()), StandardCharsets.UTF_8);
		// The reply to the submission confirms it was stored.
		assertTrue(sent.contains("已提交"));

		// A fresh fetch of the same URL shows q1 and q3 checked with the sent values and no
		// confirmation text, so the answers persist across requests.
		String again = new String(AccountSteps.get(url.toString()), StandardCharsets.UTF_8);
		assertTrue(again.contains("name=\"q1\" value=\"一般\" checked>"));
		assertTrue(again.contains("name=\"q3\" value=\"愿意\" checked>"));
		assertFalse(again.contains("已提交"));
	}
}

/*
 * Tests the personal-info form reached from settings. For acct_forgot, id 1102, the form is filled
 * from the server, the signature is edited and saved when leaving by the title's back button. The
 * home screen still hosted by MainActivity then reloads the new signature, and the stored profile
 * keeps the unedited birth date. A second test opens the form for an account the server has no
 * profile for, and fields can still be set.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.AccountSteps.nextStarted;
import static com.fenvirex.ui.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenvirex.goldensunshine_b.R;

/** Settings → personal info for user acct_forgot: GetUserInfo fills the form, one field is edited and saved on back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingUserInfoActivityTest {

	@Before
	public void loggedIn() {
		AccountSteps.loggedInAs("acct_forgot", "1102", "0");
		MainActivityTest.hostChildActivities();
	}

	@Test
	public void editedSignatureIsSavedAndTheHomeScreenReloadsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		// The home screen's user must be loaded first, so the later reload shows up as a change of
		// home.userInfo.
		HomeActivity2Test.await("the home screen's user", () -> home.userInfo != null);
		home.findViewById(R.id.ib_title_left).performClick();
		MainActivityTest.tapModule(main, 9);
		SettingActivity setting = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
		setting.findViewById(R.id.linearLayout_setting_userInfo).performClick();

		SettingUserInfoActivity form = Robolectric.buildActivity(SettingUserInfoActivity.class,
				nextStarted(SettingUserInfoActivity.class)).setup().get();
		// The nickname appears only after the server answers, so it is polled for before the other
		// fields are read.
		HomeActivity2Test.await("the form", () -> "找回密码的人".equals(text(form, R.id.textView_petName)));
		assertEquals("女", text(form, R.id.textView_user_sex));
		assertEquals("13900001102", text(form, R.id.textView_user_phone));
		assertEquals("未婚", text(form, R.id.textView_user_married));

		AccountSteps.edit(form, R.id.linearLayout_signature, "明天会更好");
		assertEquals("明天会更好", text(form, R.id.textView_signature));
		// The form has no save button; leaving by the title's back button saves the edits.
		form.findViewById(R.id.ib_title_left).performClick();
		assertTrue(WelcomeActivityTest.await(form::isFinishing));
		// The home screen picks up the saved signature while staying open, without being rebuilt.
		HomeActivity2Test.await("the home screen reloads the user", () -> "明天会更好".equals(home.userInfo.getSignature()));
		assertEquals("明天会更好", AccountSteps.profile("1102").getSignature());
		// The birth date was never edited, so it must come through the save unchanged.
		assertEquals("1991-03-15", AccountSteps.profile("1102").getBirth());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.util.DowloadFile"); // avatar downloads
	}

	@Test
	public void profileThatTheServerDoesNotHaveYetCanBeFilledIn() throws Exception {
		// As LoginActivity2 opens it for a user whose profile GetUserInfo does not know ("0").
		AccountSteps.loggedInAs("no_profile", "1999", "0");
		// Built directly, without settings or the home screen.
		SettingUserInfoActivity form = Robolectric.buildActivity(SettingUserInfoActivity.class).setup().get();
		// A loading dialog shows while GetUserInfo runs; its closing marks that the answer has
		// been handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		HomeActivity2Test.await("GetUserInfo's answer", () -> !loading.isShowing());

		// Both choosing and editing still work with no profile from the server.
		AccountSteps.choose(form, R.id.linearLayout_sex, "女");
		assertEquals("女", text(form, R.id.textView_user_sex));
		AccountSteps.edit(form, R.id.linearLayout_petName, "新来的");
		assertEquals("新来的", text(form, R.id.textView_petName));
	}
}

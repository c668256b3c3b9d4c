/*
 * Covers a user whose login reports state 2: after logging in, the app opens
 * RegistUserInfoActivity, whose form is prefilled from the server. The form refuses an empty
 * nickname, and on submit it stores the profile and moves on to MainActivity. The stored profile
 * is then checked field by field, its state must now be "0", and a second login with the same
 * helper must go straight to the main screen.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.AccountSteps.nextStarted;
import static com.fenvirex.ui.AccountSteps.refusedAtOnce;
import static com.fenvirex.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.goldensunshine_b.R;

/**
 * A State 2 user (acct_profile) completes the profile after logging in: the form opens filled from GetUserInfo and
 * 提交 opens the main screen; the next login opens the main screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistUserInfoActivityTest {

	@Before
	public void deviceDataFolder() {
		new File(AppConstants.rootDir).mkdirs();
	}

	/**
	 * Types the seeded account's name and password into LoginActivity2 and taps commit; callers
	 * read the screen it starts through nextStarted.
	 */
	private static void logIn(LoginActivity2 login) {
		type(login, R.id.editText_login_userName, "acct_profile");
		type(login, R.id.editText_login_passWord, "123456");
		login.findViewById(R.id.button_login_commit).performClick();
	}

	@Test
	public void completedProfileIsStoredAndStateTwoBecomesZero() throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity2.class).setup().get());
		RegistUserInfoActivity form = Robolectric.buildActivity(RegistUserInfoActivity.class,
				nextStarted(RegistUserInfoActivity.class)).setup().get();
		// The form opens a message dialog first; its OK button is tapped so the form itself can be
		// used.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_meesagedialog_ok).performClick();
		// Filled from GetUserInfo: the seeded sex, no nickname yet.
		assertTrue(WelcomeActivityTest.await(() -> "男".equals(AccountSteps.text(form, R.id.textView_user_sex))));
		// No nickname came from the server, so submitting now is refused locally before any
		// upload.
		assertEquals("昵称不能为空！", refusedAtOnce(form.findViewById(R.id.button_user_commit)));

		AccountSteps.edit(form, R.id.linearLayout_petName, "小太阳");
		AccountSteps.choose(form, R.id.linearLayout_sex, "男");
		AccountSteps.pickDate(form, R.id.linearLayout_age, 1988, 9, 9);
		AccountSteps.choose(form, R.id.linearLayout_married, "是");
		AccountSteps.choose(form, R.id.linearLayout_child, "有");
		AccountSteps.edit(form, R.id.linearLayout_signature, "慢慢来");
		AccountSteps.pickAvatar(form, R.id.linearLayout_settinguserinfo_headImage, R.id.button_photo_album);
		form.findViewById(R.id.button_user_commit).performClick();
		nextStarted(MainActivity.class);
		assertTrue(form.isFinishing());

		UserInfoVo u = AccountSteps.profile("1101");
		assertEquals("小太阳", u.getNickName());
		assertEquals("男", u.getUserSex());
		assertEquals("1988-09-09", u.getBirth());
		assertEquals("是", u.getMarryType());
		assertEquals("有", u.getBeartype());
		assertEquals("慢慢来", u.getSignature());
		// The phone was never edited in the form; it comes from the seeded account and must
		// survive the save.
		assertEquals("13900001101", u.getBindPhone());
		assertEquals("0", u.getState());
		// The avatar URL starts with the upload path and the user id 1101 followed by an
		// underscore; the message shows the actual URL when the check fails.
		assertTrue(u.getUserImage(), u.getUserImage().startsWith("http://service.example/files/upload/avatar/1101_"));
		AccountSteps.get(u.getUserImage().replace("service.example", "127.0.0.1"));

		// With the state now 0, the same login is expected to start MainActivity instead of the
		// profile form.
		logIn(Robolectric.buildActivity(LoginActivity2.class).setup().get());
		nextStarted(MainActivity.class);
	}
}

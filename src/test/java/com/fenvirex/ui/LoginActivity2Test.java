/*
 * Logs in through LoginActivity2's fields and button against the replacement server, with a seeded
 * user for each outcome. A normal user goes on to MainActivity with the user stored, a user in
 * state two goes to RegistUserInfoActivity, and an expired user or a wrong or empty password is
 * refused with a toast and no screen. The helpers wait either for the next started activity or for
 * a new toast.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.FeelWordDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;

/** Log in against the web-service replacement (stubs/server): its seeded users reach each state. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {

	@Before
	public void deviceDataFolder() {
		// Creates AppConstants.rootDir and any missing parents before each test; nothing happens
		// if it already exists.
		new File(AppConstants.rootDir).mkdirs();
	}

	private static void type(LoginActivity2 activity, String name, String password) {
		((EditText) activity.findViewById(R.id.editText_login_userName)).setText(name);
		((EditText) activity.findViewById(R.id.editText_login_passWord)).setText(password);
		activity.findViewById(R.id.button_login_commit).performClick();
	}

	private static Intent login(LoginActivity2 activity, String name, String password) throws Exception {
		type(activity, name, password);
		// Waits for the activity the tap starts and returns its intent, so the caller can check
		// its class.
		return WelcomeActivityTest.awaitNextStarted(activity);
	}

	/** Logs in where no screen should open: waits for the toast that ends the attempt. */
	private static String refused(LoginActivity2 activity, String name, String password) throws Exception {
		// The count taken before the tap keeps an earlier toast from ending the wait.
		int toasts = ShadowToast.shownToastCount();
		type(activity, name, password);
		assertTrue(WelcomeActivityTest.await(() -> ShadowToast.shownToastCount() > toasts));
		assertNull(shadowOf(activity).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginOpensMainAndStoresTheUser() throws Exception {
		LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		Intent next = login(activity, "test", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A new user's first login loads the server's resource package (mood 16) before the next screen opens.
		assertNotNull(new FeelWordDBUtil(activity).findFeelWord("16"));
		UserInfoSPUtil userSp = new UserInfoSPUtil(activity);
		assertEquals("1001", userSp.getUserId());
		// The id is written to both preference stores.
		assertEquals("1001", new UserInfoSPUtil_Test(activity).getUserID());
		assertTrue(userSp.getAutoLoginFlag());
		// The login screen ends in the finishing state once it has opened the next screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stateTwoCompletesTheProfileAndStateThreeOpensNothing() throws Exception {
		LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		Intent next = login(activity, "newbie", "123456");
		assertEquals(RegistUserInfoActivity.class.getName(), next.getComponent().getClassName());

		// A fresh login screen is built, the first one having moved on to RegistUserInfoActivity.
		activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		assertEquals("服务已经过期！请联系管理员！", refused(activity, "expired", "123456"));
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		assertEquals("登录失败,卡号或密码错误！", refused(activity, "test", "654321"));
		// The refused login leaves the stored user id empty.
		assertEquals("", new UserInfoSPUtil(activity).getUserId());
		// An empty password is refused the same way: a toast and no started activity.
		assertEquals("密码不能为空！", refused(activity, "test", ""));
	}
}

/*
 * Tests the change-password dialog reached from settings inside MainActivity for account
 * acct_change, id 1103. A mismatched confirmation is refused locally and cancel hides the dialog.
 * A wrong old password is refused by the server and leaves the password unchanged. A correct
 * change makes only the new password log in. fill reopens the dialog from the settings row each
 * time and types all three fields.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.AccountSteps.refusedAtOnce;
import static com.fenvirex.ui.AccountSteps.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenvirex.goldensunshine_b.R;

/** Settings' change-password dialog (SettingActivity in the main shell) for user acct_change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingPasswordTest {

	@Before
	public void loggedIn() {
		// The session for acct_change is stored before MainActivity is built, so the app starts
		// logged in as 1103.
		AccountSteps.loggedInAs("acct_change", "1103", "0");
		MainActivityTest.hostChildActivities();
	}

	/** Opens the dialog from the settings row and types the three passwords. */
	private static Dialog fill(SettingActivity setting, String old, String new1, String new2) {
		setting.findViewById(R.id.linearLayout_setting_password).performClick();
		// Each row click shows a new dialog, so the latest one is the dialog just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.et_new_password)).setText(new1);
		((EditText) dialog.findViewById(R.id.et_new_password_2)).setText(new2);
		return dialog;
	}

	@Test
	public void wrongOldPasswordIsRefusedThenTheChangeLogsIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The drawer button sits on the current embedded home screen; module 9 then switches the
		// host to settings.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ib_title_left).performClick();
		MainActivityTest.tapModule(main, 9);
		SettingActivity setting = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();

		// The two new passwords differ in the last digit, so the refusal comes before any call and
		// the dialog stays open.
		Dialog dialog = fill(setting, "123456", "654321", "654320");
		assertEquals("两次输入密码不同，请重新输入！", refusedAtOnce(dialog.findViewById(R.id.btn_set_modify_password_ok)));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_set_modify_password_cancel).performClick();
		assertFalse(dialog.isShowing());

		dialog = fill(setting, "111111", "654321", "654321");
		// The server refuses the wrong old password and the dialog closes; a login with the
		// proposed password still answers "0", so nothing changed.
		assertEquals("原密码错误，修改失败", toastAfter(dialog.findViewById(R.id.btn_set_modify_password_ok)));
		assertFalse(dialog.isShowing());
		assertEquals("0", AccountSteps.login("acct_change", "654321"));

		dialog = fill(setting, "123456", "654321", "654321");
		View ok = dialog.findViewById(R.id.btn_set_modify_password_ok);
		assertEquals("修改成功！", toastAfter(ok));
		// After the change the old password answers "0" and the new one returns the record with
		// UserID 1103.
		assertEquals("0", AccountSteps.login("acct_change", "123456"));
		assertTrue(AccountSteps.login("acct_change", "654321").contains("\"UserID\":\"1103\""));
		// Background work from the ui package and the avatar downloads must end before the test
		// does.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.util.DowloadFile"); // avatar downloads
	}
}

/*
 * Walks the forgot-password flow from the login screen through its three steps: a phone number
 * that must be bound to an account, the SMS code sent to it, and a new password typed twice. At
 * each step the button is tapped once with an input that must be refused and once with one that
 * must pass, and the toast each tap ends with is checked. The result is then proven on the login
 * screen: the old password is turned down and the new one opens MainActivity.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.AccountSteps.nextStarted;
import static com.fenvirex.ui.AccountSteps.refusedAtOnce;
import static com.fenvirex.ui.AccountSteps.text;
import static com.fenvirex.ui.AccountSteps.toastAfter;
import static com.fenvirex.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;

/** Forgot password from the login screen, for user acct_forgot whose phone 13900001102 is bound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForgotPasswordActivityTest {

	@Before
	public void deviceDataFolder() {
		// mkdirs creates AppConstants.rootDir and any missing parents before each test, and does
		// nothing when the folder already exists.
		new File(AppConstants.rootDir).mkdirs();
	}

	@Test
	public void smsCodeResetsThePasswordAndOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		ActivityController<ForgotPasswordActivity> controller =
				Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(ForgotPasswordActivity.class)).setup();
		ForgotPasswordActivity forgot = controller.get();
		assertEquals("找回密码", text(forgot, R.id.tv_title_content));

		View send = forgot.findViewById(R.id.button_forgot_firststep_next);
		type(forgot, R.id.editText_forgot_firststep_phoneNum, "13900009999");
		assertEquals("该手机号没有绑定账号", toastAfter(send));
		type(forgot, R.id.editText_forgot_firststep_phoneNum, "13900001102");
		assertEquals("发送成功！", toastAfter(send));

		assertEquals("13900001102", text(forgot, R.id.textView_forgot_secondstep_phoneNum));
		String code = AccountSteps.smsCode("13900001102");
		View check = forgot.findViewById(R.id.button_fogot_secondstep_next);
		// The typed code must differ from the real one: if the code is 123456 the test types
		// 654321, otherwise it types 123456.
		type(forgot, R.id.editText_fogot_secondstep_testingNum, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证失败！", toastAfter(check));
		type(forgot, R.id.editText_fogot_secondstep_testingNum, code);
		assertEquals("验证成功！", toastAfter(check));

		View done = forgot.findViewById(R.id.button_forgot_thirdstep_next);
		type(forgot, R.id.editText_forgot_thirdstep_password, "abc12");
		type(forgot, R.id.editText_forgot_thirdstep_password2, "abc12");
		// abc12 has five characters and is refused at once; sun2024, with seven, is accepted.
		assertEquals("密码最少为6位！", refusedAtOnce(done));
		type(forgot, R.id.editText_forgot_thirdstep_password, "sun2024");
		type(forgot, R.id.editText_forgot_thirdstep_password2, "sun2024");
		assertEquals("新密码设置成功！", toastAfter(done));
		assertTrue(forgot.isFinishing());
		// The finished screen is taken through pause, stop and destroy before the login screen is
		// used again.
		controller.pause().stop().destroy();

		// The old password must now answer "0", while the new one, typed on the login screen still
		// open from the start, leads on to MainActivity.
		assertEquals("0", AccountSteps.login("acct_forgot", "123456"));
		type(login, R.id.editText_login_userName, "acct_forgot");
		type(login, R.id.editText_login_passWord, "sun2024");
		login.findViewById(R.id.button_login_commit).performClick();
		nextStarted(MainActivity.class);
	}
}

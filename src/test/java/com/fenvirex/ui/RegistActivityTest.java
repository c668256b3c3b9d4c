/*
 * Tests the phone-binding screen for a user whose login state is 1. It covers the phone format
 * check, sending a code, a wrong code, then the real code read back from the server, ending on
 * MainActivity with the phone stored and the account's login state now 0. A second test covers the
 * title's skip button, which also opens the main screen and finishes the login screen beneath.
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

/**
 * The bind-phone screen as LoginBLL opens it for a new user (State 1), here user acct_bind: the code that the
 * web-service replacement keeps instead of sending an SMS is read from its page /files/sms/<mobile>.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistActivityTest {

	@Before
	public void stateOneUser() {
		new File(AppConstants.rootDir).mkdirs();
		// Logs in as acct_bind with user id 1104 and state 1, the state for which the binding
		// screen applies.
		AccountSteps.loggedInAs("acct_bind", "1104", "1");
	}

	@Test
	public void bindPhoneWithTheSmsCodeThenLogsInToMain() throws Exception {
		ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity bind = controller.get();
		assertEquals("认证", text(bind, R.id.tv_title_content));
		// Ten digits are rejected before any request is made.
		type(bind, R.id.editText_regist_secondstep_phoneNum, "1390000110");
		assertEquals("电话号码格式有误，请重新输入！", refusedAtOnce(bind.findViewById(R.id.button_regist_secondstep_next)));
		type(bind, R.id.editText_regist_secondstep_phoneNum, "13900001104");
		assertEquals("发送成功！", toastAfter(bind.findViewById(R.id.button_regist_secondstep_next)));

		assertEquals("13900001104", text(bind, R.id.textView_regist_thirdstep_phoneNum));
		String code = AccountSteps.smsCode("13900001104");
		View next = bind.findViewById(R.id.button_regist_thirdstep_next);
		// Picks a code sure to differ from the real one: if the real code is 123456, 654321 is
		// typed instead.
		type(bind, R.id.editText_regist_thirdstep_testingNum, code.equals("123456") ? "654321" : "123456");
		assertEquals("认证失败！", toastAfter(next));
		type(bind, R.id.editText_regist_thirdstep_testingNum, code);
		next.performClick();
		// CheckVerificationCode, BindPhone, then UserLogin _Type 1 opens the main screen.
		nextStarted(MainActivity.class);
		assertTrue(bind.isFinishing());
		assertEquals("13900001104", AccountSteps.profile("1104").getBindPhone());
		// After binding, the same account logs in with State 0, so it is no longer treated as new.
		assertTrue(AccountSteps.login("acct_bind", "123456").contains("\"State\":\"0\""));
		// The lifecycle is run to destroy so the screen's resources end before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void skipLogsInAndOpensMain() throws Exception {
		// The login screen is built first so the test can see skip finish it as well.
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity bind = controller.get();
		bind.findViewById(R.id.btn_title_right).performClick();
		nextStarted(MainActivity.class);
		assertTrue(bind.isFinishing());
		assertTrue(login.isFinishing());
		controller.pause().stop().destroy();
	}
}

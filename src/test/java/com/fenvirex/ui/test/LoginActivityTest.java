package com.fenvirex.ui.test;

import static com.fenvirex.ui.test.TestListActivityTest.await;
import static com.fenvirex.ui.test.TestListActivityTest.next;
import static com.fenvirex.ui.test.TestListActivityTest.openTestPane;
import static com.fenvirex.ui.test.TestListActivityTest.tapItem;
import static com.fenvirex.ui.test.TestListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.db.DBHelperTest;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;

/**
 * The test module's own entry, which nothing in the app starts: its login screen (bundled test database, Login, the
 * scales fetched, then the end screen) and the personal-information screen (SaveUserInfoSimple, then the test list).
 * The test pane is open first, as the test list's dialogs need it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class LoginActivityTest {

	@Before
	public void hostChildActivities() {
		new TestListActivityTest().hostChildActivities();
	}

	@Test
	public void loginUserInfoAndEndScreens() throws Exception {
		openTestPane("1001");
		UserInfoSPUtil_Test sp = new UserInfoSPUtil_Test(RuntimeEnvironment.getApplication());
		sp.setUserID("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue("the bundled test database is in place",
				login.getDatabasePath(DBHelperTest.DB_NAME).exists());
		login.eText_userName.setText("test");
		login.eText_password.setText("123");
		login.btn_login.performClick();
		assertEquals("密码长度不能小于6位！", ShadowToast.getTextOfLatestToast());
		login.eText_password.setText("123456");
		login.btn_login.performClick();
		// The scales are fetched into the test database (GetTestData_Test), then it routes on: 1001 has no
		// uncommitted test stored, so to the end screen, with the typed card ID stored.
		TestQuestionEndActivity end = next(TestQuestionEndActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("1001", sp.getUserID());
		assertEquals("test", sp.getCardID());
		end.findViewById(R.id.btn_test_end).performClick();
		assertTrue(end.isFinishing());

		TestUserInfoActivity info = Robolectric.buildActivity(TestUserInfoActivity.class).setup().get();
		assertTrue(info.tView_cardID.getText().toString().contains("test"));
		info.layout_age.performClick();
		ListView ages = (ListView) info.mMessageDialog.getView().findViewById(R.id.listview_userinfo_select);
		await("the ages", () -> ages.getChildCount() == 5);
		tapItem(ages, 1);
		assertEquals("25-35岁", info.tView_age.getText().toString());
		// A contact number is checked only when given: a bad one is refused, a valid one passes.
		info.eText_call.setText("12345");
		info.btn_commit.performClick();
		assertEquals("请输入正确联系电话！", ShadowToast.getTextOfLatestToast());
		info.eText_call.setText("13800000001");
		info.btn_commit.performClick();
		TestListActivity list = next(TestListActivity.class);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", sp.getAid());
		await("the scales", () -> list.listView.getChildCount() == 2);
	}
}

/*
 * Drives registration end to end: the login screen's register link starts RegistMainActivity, and
 * the name check is tried empty, with a taken name and with a free name. Local password rules are
 * then tripped, the profile fields and avatar are filled through AccountSteps helpers, and
 * submission must start RegistActivity. The server's stored profile, the served avatar bytes and a
 * repeat name check confirm what was kept. Each step relies on the screen state left by the one
 * before it.
 */
package com.fenvirex.ui;

import static com.fenvirex.ui.AccountSteps.nextStarted;
import static com.fenvirex.ui.AccountSteps.refusedAtOnce;
import static com.fenvirex.ui.AccountSteps.toastAfter;
import static com.fenvirex.ui.AccountSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;

/** Register from the login screen against the web-service replacement: the new user goes on to bind a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistMainActivityTest {

	@Before
	public void deviceDataFolder() {
		// The app writes under AppConstants.rootDir, so the folder is made before each test;
		// mkdirs just returns false when it already exists.
		new File(AppConstants.rootDir).mkdirs();
	}

	@Test
	public void registerStoresTheUserWithAvatarThenAsksToBindAPhone() throws Exception {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		login.findViewById(R.id.register_account_pwd).performClick();
		// Building from nextStarted's intent asserts that the register link started
		// RegistMainActivity and hands the new screen that same intent.
		RegistMainActivity reg = Robolectric.buildActivity(RegistMainActivity.class, nextStarted(RegistMainActivity.class))
				.setup().get();
		View verify = reg.findViewById(R.id.btn_register_verify);
		View done = reg.findViewById(R.id.btn_title_right);

		// refusedAtOnce expects a toast with no server round trip (the empty-name refusal);
		// toastAfter waits for the reply, so "test" must come back taken and "sunny_new" free.
		assertEquals("用户名不能为空", refusedAtOnce(verify));
		type(reg, R.id.et_register_account_input, "test");
		assertEquals("用户名已存在", toastAfter(verify));
		type(reg, R.id.et_register_account_input, "sunny_new");
		assertEquals("用户名可用", toastAfter(verify));

		// The code's own checks refuse bad passwords before any call.
		type(reg, R.id.et_register_pwd_input, "abc12");
		// "abc12" has five characters, one short of the six required, so the length rule fires
		// before the two fields are compared.
		type(reg, R.id.et_register_pwd_ok, "abc12");
		assertEquals("输入密码长度为六位及六位以上数字！", refusedAtOnce(done));
		// The confirmation is now six characters but differs from the five-character password,
		// giving the mismatch message; the next line makes both "abc123".
		type(reg, R.id.et_register_pwd_ok, "abc123");
		assertEquals("密码与确认密码有误差", refusedAtOnce(done));
		type(reg, R.id.et_register_pwd_input, "abc123");

		AccountSteps.edit(reg, R.id.ll_register_nickname_input, "新来的阳光");
		AccountSteps.choose(reg, R.id.ll_register_sex_input, "女");
		AccountSteps.pickDate(reg, R.id.ll_register_date_input, 1993, 4, 18);
		AccountSteps.choose(reg, R.id.ll_register_marriage_input, "否");
		AccountSteps.choose(reg, R.id.ll_register_children_input, "无");
		AccountSteps.edit(reg, R.id.ll_register_singnature_input, "你好");
		// The avatar is picked through the album button; the 100 px width and byte comparison
		// below check this cropped picture.
		AccountSteps.pickAvatar(reg, R.id.ll_register_headportrait_input, R.id.button_register_photo_album);

		done.performClick();
		// UserRegister, then UserLogin _Type 1: State 1 opens the bind-phone screen.
		nextStarted(RegistActivity.class);
		// The register screen closes itself once the bind-phone screen is started.
		assertTrue(reg.isFinishing());
		// The new user's id comes from the shared-preferences store written by the login, and the
		// server's profile for that id is fetched.
		String uid = new UserInfoSPUtil(reg).getUserId();
		UserInfoVo u = AccountSteps.profile(uid);
		assertEquals("新来的阳光", u.getNickName());
		assertEquals("女", u.getUserSex());
		assertEquals("1993-04-18", u.getBirth());
		assertEquals("否", u.getMarryType());
		assertEquals("无", u.getBeartype());
		assertEquals("你好", u.getSignature());
		assertEquals("1", u.getState());
		// The avatar is served at its URL, the very picture the app cropped.
		byte[] served = AccountSteps.get(u.getUserImage().replace("service.example", "127.0.0.1"));
		assertEquals(100, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		// The cached file is matched by suffix: the URL ends with "_" plus the local file name, so
		// a file "a.jpg" matches ".../123_a.jpg"; cached[0] requires at least one match.
		File[] cached = new File(RegistMainActivity.IMAGE_DIR).listFiles((d, n) -> u.getUserImage().endsWith("_" + n));
		assertArrayEquals(java.nio.file.Files.readAllBytes(cached[0].toPath()), served);
		// verifyUserName answers status and message joined by "|"; "0" with the taken message
		// shows the registration now holds the name.
		assertEquals("the name is taken now", "0|用户名已存在", new UserBase(reg).verifyUserName("sunny_new"));
	}
}

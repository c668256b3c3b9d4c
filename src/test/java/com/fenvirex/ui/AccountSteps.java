package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;

/** What a user does on the account screens, as steps the account tests share. */
final class AccountSteps {

	private AccountSteps() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the login screen stores for a user who logged in (LoginActivity2 and LoginBLL). */
	static void loggedInAs(String name, String uid, String state) {
		HomeActivity2.list = null; // static: left over from an earlier test
		UserInfoSPUtil userSp = new UserInfoSPUtil(app());
		userSp.setUserName(name);
		userSp.setPassword("123456");
		userSp.setUserId(uid);
		userSp.setAutoLoginFlag(true);
		userSp.setLoginState(state);
		new UserInfoSPUtil_Test(app()).setUserID(uid);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks and returns the toast shown at once, before any answer from the server could arrive. */
	static String refusedAtOnce(View button) {
		int before = ShadowToast.shownToastCount();
		button.performClick();
		assertTrue("a toast at once", ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the next toast, once the background call has answered. */
	static String toastAfter(View button) throws InterruptedException {
		int before = ShadowToast.shownToastCount();
		button.performClick();
		assertTrue("a toast", WelcomeActivityTest.await(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity started by any screen, once one is. */
	static Intent nextStarted() throws InterruptedException {
		WelcomeActivityTest.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen opens", next);
		return next;
	}

	static Intent nextStarted(Class<?> screen) throws InterruptedException {
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps a profile row, types value in SettingEditeUserInfoActivity, taps 完成 and hands its result back. */
	static void edit(Activity caller, int rowId, String value) throws InterruptedException {
		caller.findViewById(rowId).performClick();
		Intent intent = nextStarted(SettingEditeUserInfoActivity.class);
		SettingEditeUserInfoActivity editor = Robolectric.buildActivity(SettingEditeUserInfoActivity.class, intent)
				.setup().get();
		type(editor, R.id.editText_setting_userinfo, value);
		editor.findViewById(R.id.btn_title_right).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(caller).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Taps a profile row and picks the choice shown as value in its list dialog. */
	static void choose(Activity caller, int rowId, String value) {
		caller.findViewById(rowId).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_userinfo_select);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (value.equals(((TextView) row.findViewById(R.id.textView_userinfo_select_item)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no choice " + value);
	}

	/** Taps the birthday row and sets the date in the date picker (month 1-12). */
	static void pickDate(Activity caller, int rowId, int year, int month, int day) {
		caller.findViewById(rowId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the photo drawer, picks a picture from the album and returns the cropped 100x100 image. */
	static void pickAvatar(Activity caller, int headRowId, int albumId) throws InterruptedException {
		caller.findViewById(headRowId).performClick();
		caller.findViewById(albumId).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(0xE8, 0x88, 0x4A));
		shadowOf(caller).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** The code the web-service replacement would have sent to mobile, from its own SMS page. */
	static String smsCode(String mobile) throws Exception {
		return new String(get("http://127.0.0.1/files/sms/" + mobile + ".txt"), StandardCharsets.UTF_8).trim();
	}

	static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** GetUserInfo of a user, as the app reads it. */
	static UserInfoVo profile(String uid) {
		List<UserInfoVo> list = UserBase.getUserInfoVoFromJson(new UserBase(app()).getUserInfo2(uid));
		assertNotNull(list);
		return list.get(0);
	}

	/** UserLogin with _Type 0: "0" for bad credentials, else the user's JSON. */
	static String login(String name, String password) {
		return new UserBase(app()).login(name, password, "0");
	}
}

/*
 * Exercises the contacts screens for user 1201, logged in before each test. The open helper goes
 * from the home feed's title-bar button to the contacts menu and then to one of its rows. Each hop
 * uses next, which takes the intent the last screen started, checks its target class and builds
 * that screen through setup. The tests cover three paths: searching for a user and adding them,
 * matching the device's phone book against accounts (add, profile toast, SMS invite), and going
 * from the friends list to a profile and its photo. PhoneBook answers the phone-book queries under
 * the contacts authority.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.test.ShowWebImageActivity;

/**
 * Contacts and friends of user 1201, from the home feed's title-bar button, against the web-service
 * replacement (stubs/server/Friends.java; users.tsv, friends.tsv: 1005 is a friend of 1201).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTest {

	@Before
	public void loggedIn() {
		HomeActivity2Test.logIn("1201");
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Each call takes the next started intent from the shadow, so two calls on the same
		// activity read two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The home feed's contacts button, then one row of the contacts menu. */
	static <T extends Activity> T open(int row, Class<T> screen) {
		// A fresh home screen is built for each open call; only its title-bar click is used.
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		home.findViewById(R.id.ib_title_right).performClick();
		ShareMainActivity menu = next(home, ShareMainActivity.class);
		menu.findViewById(row).performClick();
		return next(menu, screen);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void searchFindsAUserWhoCanBeAddedOnce() throws Exception {
		SearchContactsActivity search = open(R.id.ll_search_contacts, SearchContactsActivity.class);
		TextView input = (TextView) search.findViewById(R.id.et_search_contacts);
		// Input of only spaces must be refused with a toast before any search is made.
		input.setText("  ");
		search.findViewById(R.id.bt_contacts_search).performClick();
		assertEquals("请输入正确查询内容！", ShadowToast.getTextOfLatestToast());

		input.setText("bindme");
		search.findViewById(R.id.bt_contacts_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_contacts_search);
		// Results arrive in the background, so this waits for exactly one row to be shown.
		HomeActivity2Test.await("the search result", () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("待绑定", text(row, R.id.tv_search_contact_name));
		assertEquals("男", text(row, R.id.tv_search_contact_sex));
		assertTrue(shown(row, R.id.bt_contacts_add));
		row.findViewById(R.id.bt_contacts_add).performClick();
		HomeActivity2Test.await("the friend added", () -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));

		// Searched again, the server has the friendship: no add button, so no second add.
		search.findViewById(R.id.bt_contacts_search).performClick();
		// The same single row must now show the added label, which is how the screen shows the
		// friendship now stored on the server.
		HomeActivity2Test.await("the new result", () -> list.getChildCount() == 1 && shown(list.getChildAt(0), R.id.tv_contacts_added));
		assertTrue(!shown(list.getChildAt(0), R.id.bt_contacts_add));
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	/** The device's phone book: the contacts provider's phone numbers. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query returns the same three name and number rows, whatever the URI,
			// projection or selection.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			c.addRow(new Object[] { "小明", "13800000005" }); // 1005, a friend already
			// The spaces are kept on purpose; the test checks that the row shows the number
			// exactly as written.
			c.addRow(new Object[] { "老王", "138 0000 0004" }); // 1004, not a friend
			c.addRow(new Object[] { "小李", "13900000009" }); // no account
			return c;
		}

		/**
		 * The other operations return empty answers, and onCreate reports that the provider has
		 * loaded.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void phoneBookOffersAddOrInvite() throws Exception {
		// The provider is registered under the contacts authority before the screen opens, so the
		// screen's phone-book read reaches these rows.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		ReadContactsActivity phoneBook = open(R.id.ll_add_contacts, ReadContactsActivity.class);
		ListView list = (ListView) phoneBook.findViewById(R.id.LV_contacts);
		// The third row's invite button is checked too, which shows that all three numbers have
		// been matched against accounts, not just listed.
		HomeActivity2Test.await("the matched phone book", () -> list.getChildCount() == 3
				&& shown(list.getChildAt(2), R.id.bt_contacts_invite));
		// The first number belongs to an existing friend, so its row shows the added label.
		assertTrue(shown(list.getChildAt(0), R.id.tv_contacts_added));
		View wang = list.getChildAt(1);
		assertEquals("138 0000 0004", text(wang, R.id.tv_gs_contacts_phone));
		wang.findViewById(R.id.bt_contacts_add).performClick();
		// Both conditions are needed: the toast alone would not show that the second row switched
		// to the added label.
		HomeActivity2Test.await("the friend added", () -> "添加成功！".equals(ShadowToast.getTextOfLatestToast())
				&& shown(list.getChildAt(1), R.id.tv_contacts_added));

		// A contact without an account: no profile, and an invitation by SMS with the user's nickname.
		View li = list.getChildAt(2);
		// A number with no account gets a toast in place of a profile screen.
		li.findViewById(R.id.ll_contacts_lookfordetails).performClick();
		assertEquals("小李还不是阳光心健康用户，无法查看资料", ShadowToast.getTextOfLatestToast());
		li.findViewById(R.id.bt_contacts_invite).performClick();
		// The invite starts an SMS composer whose address is the row's number and whose body
		// contains the user's nickname.
		Intent sms = shadowOf(phoneBook).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("13900000009", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").contains("我的阳光心健康昵称：通讯录测试"));
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void friendsListOpensAFriendsProfileAndPhoto() throws Exception {
		ReadHadContactsActivity friends = open(R.id.ll_had_contacts, ReadHadContactsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.lv_contacts_result);
		HomeActivity2Test.await("the friends", () -> list.getChildCount() > 0);
		assertEquals("好友小明", text(list.getChildAt(0), R.id.tv_contacts_friends));
		// An item click on row 0 opens that friend's profile.
		list.performItemClick(list.getChildAt(0), 0, 0);

		ContactDetailActivity detail = next(friends, ContactDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		// The profile loads in the background; a non-empty nickname is taken as the sign that it
		// has loaded.
		HomeActivity2Test.await("the profile", () -> text(root, R.id.tv_contact_nick).length() > 0);
		assertEquals("好友小明", text(root, R.id.tv_contact_nick));
		assertEquals("男", text(root, R.id.tv_contact_sex));
		assertEquals("未婚", text(root, R.id.tv_contact_married));
		assertEquals("未育", text(root, R.id.tv_contact_child));
		assertEquals("13800000005", text(root, R.id.tv_contact_phone));
		assertEquals("心情不错", text(root, R.id.tv_contact_content));
		// Only checked for being non-empty, since the expected sign is not part of this test's
		// data.
		assertTrue(text(root, R.id.tv_contact_constellation).length() > 0);
		// Tapping the head picture opens the image viewer, with the avatar's address in the
		// "image" extra.
		detail.findViewById(R.id.iv_contact_head).performClick();
		Intent photo = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://service.example/files/img/avatar/avatar5.png", photo.getStringExtra("image"));
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}
}

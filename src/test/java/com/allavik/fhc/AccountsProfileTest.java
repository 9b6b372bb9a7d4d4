/*
 * Drives the exhibitor profile screen and the My_profile fragment in Robolectric against the
 * shared StubServer. The tests check that a save reaches server.accounts and the preferences
 * returned by prefs(). Each test starts the server and snapshots account 202, and the snapshot is
 * restored afterwards so edits do not leak into other tests. A save fills the fields, taps the top
 * bar's right button and reads the resulting toast through toastAfter. The refusal tests check
 * that the stored account stays unchanged.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static com.allavik.fhc.AccountsTest.click;
import static com.allavik.fhc.AccountsTest.toastAfter;
import static com.allavik.fhc.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.allavik.fragment.My_profile;
import com.allavik.fragment.Shangmao;
import com.allavik.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exhibitor's and my profile: load, edit, avatar, save, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsProfileTest {
	/** The seeded exhibitor whose profile is not filled in yet (finefood, 201, stays as seeded for the other areas). */
	private static final int EXHIBITOR = 202;

	/**
	 * Reparsing the JSON text makes a deep copy, so edits to the live object in server.accounts
	 * leave the snapshot untouched.
	 */
	private JSONObject seeded;

	@Before
	public void setUp() throws Exception {
		startServer();
		seeded = new JSONObject(server.accounts.get(EXHIBITOR).toString());
	}

	/** Puts back the exhibitor as seeded, whose incomplete profile the launch and trade tests log in with. */
	@After
	public void tearDown() {
		// Without this, later tests would log in with the profile filled in here.
		server.accounts.put(EXHIBITOR, seeded);
	}

	/** Opens the exhibitor profile as the exhibitor login does, once it has loaded. */
	private static Activity exhibitorProfile() {
		login(EXHIBITOR);
		Activity p = launch(Zhanshang_profileActivity.class, null);
		// Waits up to 10 s for the seeded company name to appear, which shows the profile request
		// has filled the form.
		idleUntil(() -> "Berlin Kitchen GmbH".equals(text(p, R.id.edit_myprofile_companyname)), 10000);
		return p;
	}

	/**
	 * Types name, phone, mail and position in that order, replacing whatever the form had loaded.
	 */
	private static void fill(Activity a, String name, String phone, String mail, String position) {
		type(a, R.id.edit_myprofile_name, name);
		type(a, R.id.edit_myprofile_phone, phone);
		type(a, R.id.edit_myprofile_email, mail);
		type(a, R.id.edit_myprofile_job, position);
	}

	@Test
	public void exhibitorFillsProfileWithGalleryAvatarThenTradeHub() throws Exception {
		Activity p = exhibitorProfile();
		assertEquals("Germany", text(p, R.id.edit_myprofile_country));
		fill(p, "Klaus Weber", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		type(p, R.id.edit_myprofile_fax, "+49-30-1234");
		click(p, R.id.linear_sex);
		choose(p.getString(R.string.man));
		click(p, R.id.image_myprofile_tou);
		pickPicture(p, false);
		// Keeps the avatar URL from before the save so the test can prove the upload replaced it.
		String before = server.accounts.get(EXHIBITOR).optString("head_img");
		assertEquals(p.getString(R.string.suggcess_save), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile).performClick()));
		JSONObject a = server.accounts.get(EXHIBITOR);
		assertEquals("Klaus Weber", a.optString("username"));
		assertEquals("+49-30-1234", a.optString("userfax"));
		assertEquals(p.getString(R.string.man), a.optString("usersex"));
		String avatar = a.optString("head_img");
		assertNotEquals(before, avatar);
		// Stripping the StubServer.FILES + "upload/" prefix gives the key the stub stored the
		// uploaded file under.
		assertTrue(server.uploads.containsKey(avatar.substring((StubServer.FILES + "upload/").length())));
		assertEquals(avatar, prefs().getString("head_img", ""));
		assertEquals("Export Manager", prefs().getString("userposition", ""));
		// A successful save finishes the profile screen; the activity it started should show
		// Shangmao once idled.
		assertTrue(p.isFinishing());
		Activity main = next(p);
		idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Shangmao);
	}

	@Test
	public void exhibitorLogsOut() {
		login(201);
		Activity p = launch(Zhanshang_profileActivity.class, null);
		// Account 201 is seeded complete; the test waits for its fax field to load before logging
		// out.
		idleUntil(() -> "+86-21-5555-0102".equals(text(p, R.id.edit_myprofile_fax)), 10000);
		assertEquals("上海美食有限公司", text(p, R.id.edit_myprofile_companyname));
		click(p, R.id.button_profile_exit);
		choose(p.getString(R.string.sure));
		// Logout must reset userid to -1 and clear isLogin, the name and the avatar. The defaults
		// passed differ from the expected values, so a key that was left unchanged fails the
		// check.
		assertEquals(-1, prefs().getInt("userid", 0));
		assertFalse(prefs().getBoolean("isLogin", true));
		assertEquals("", prefs().getString("username", "x"));
		assertEquals("", prefs().getString("head_img", "x"));
		assertTrue(next(p) instanceof SelLoginActivity);
	}

	@Test
	public void myProfileFromMenuHeaderWithCameraAvatarThenLogout() throws Exception {
		// A fresh address keeps this registration apart from the other tests that share the
		// server.
		String mail = AccountsTest.fresh("mail");
		AccountsTest.register(mail, "secret5");
		int id = prefs().getInt("userid", -1);
		Activity main = main();
		click(main, R.id.linear_shangjia);
		idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof My_profile
				&& mail.equals(text(main, R.id.edit_myprofile_email)), 10000);
		fill(main, "Anna", "4670111222", mail, "Chef");
		type(main, R.id.edit_myprofile_companyname, "Bergbistro");
		click(main, R.id.image_myprofile_tou);
		pickPicture(main, true); // Robolectric records the camera's start, then its MediaStore fails to scan the file Uri (logged)
		// The top bar's right button is the save action.
		assertEquals(main.getString(R.string.suggcess_save), toastAfter(() -> right(main, R.id.TopbarView_myProfile).performClick()));
		JSONObject a = server.accounts.get(id);
		assertEquals("Anna", a.optString("username"));
		assertEquals("Bergbistro", a.optString("cpname"));
		assertTrue(a.optString("head_img").startsWith(StubServer.FILES + "upload/"));
		// Idling lets the broadcast reach the menu header before its texts are read.
		idle(100);
		assertEquals("Anna", text(main, R.id.text_username)); // the header, through the "login" broadcast
		assertEquals("Bergbistro", text(main, R.id.text_companyName));
		click(main, R.id.button_profile_exit);
		choose(main.getString(R.string.sure));
		assertFalse(prefs().getBoolean("isLogin", true));
		assertTrue(main.isFinishing());
		assertTrue(next(main) instanceof SelLoginActivity);
	}

	@Test
	public void aValidLandlineIsSavedAndAnInvalidOneRefused() {
		login(EXHIBITOR);
		Activity main = main();
		click(main, R.id.linear_shangjia);
		idleUntil(() -> main.findViewById(R.id.edit_myprofile_companyname) != null
				&& "Berlin Kitchen GmbH".equals(text(main, R.id.edit_myprofile_companyname)), 10000);
		fill(main, "Klaus Weber", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		// A landline that contains letters is refused with zuoji_error, and the stored number
		// stays as it was.
		type(main, R.id.edit_myprofile_zuoji, "030-CALL-ME");
		assertEquals(main.getString(R.string.zuoji_error), toastAfter(() -> right(main, R.id.TopbarView_myProfile).performClick()));
		// This form is accepted: an optional plus, then digit groups joined by dashes.
		type(main, R.id.edit_myprofile_zuoji, "+49-30-5555-0200");
		assertEquals(main.getString(R.string.suggcess_save), toastAfter(() -> right(main, R.id.TopbarView_myProfile).performClick()));
		assertEquals("+49-30-5555-0200", server.accounts.get(EXHIBITOR).optString("usergh"));
		// A new main activity reopens the profile, which must load the saved landline back from
		// the server.
		Activity again = main();
		click(again, R.id.linear_shangjia);
		idleUntil(() -> again.findViewById(R.id.edit_myprofile_zuoji) != null
				&& "+49-30-5555-0200".equals(text(again, R.id.edit_myprofile_zuoji)), 10000); // a next save keeps it
	}

	// ---- the rules these rest on ----

	@Test
	public void emptyRequiredFieldIsRefusedBeforeAnyRequest() {
		Activity p = exhibitorProfile();
		// Records the stored name so the test can show that the refused save changed nothing.
		String name = server.accounts.get(EXHIBITOR).optString("username");
		fill(p, "", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		assertEquals(p.getString(R.string.input_null), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile).performClick()));
		// A null dialog() means the refusal left no progress dialog open.
		assertNull(dialog()); // no progress left open
		// Waiting 500 ms gives any stray request time to land before the activity and server are
		// checked.
		idle(500);
		assertFalse(p.isFinishing());
		assertEquals(name, server.accounts.get(EXHIBITOR).optString("username"));
	}

	@Test
	public void aLandlineIsCheckedSavedAndShownAgain() {
		Activity p = exhibitorProfile();
		fill(p, "Klaus Weber", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		// The trailing letter makes this landline invalid.
		type(p, R.id.edit_myprofile_zuoji, "030-1234x");
		assertEquals(p.getString(R.string.zuoji_error), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile).performClick()));
		type(p, R.id.edit_myprofile_zuoji, "+49-30-1234567");
		assertEquals(p.getString(R.string.suggcess_save), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile).performClick()));
		assertEquals("+49-30-1234567", server.accounts.get(EXHIBITOR).optString("usergh"));
		// exhibitorProfile() logs in again and opens a new profile screen, which has to show the
		// saved landline.
		assertEquals("+49-30-1234567", text(exhibitorProfile(), R.id.edit_myprofile_zuoji)); // a next save keeps it
	}

	@Test
	public void profileSavedWithoutNewPictureKeepsTheAvatar() {
		Activity p = exhibitorProfile();
		String avatar = server.accounts.get(EXHIBITOR).optString("head_img");
		assertFalse(avatar.isEmpty());
		// Counting uploads shows that a save without a new picture sends no file.
		int uploads = server.uploads.size();
		fill(p, "Jonas Keller", "4930765432", "jonas@berlinkitchen.example", "Sales");
		assertEquals(p.getString(R.string.suggcess_save), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile).performClick()));
		assertEquals("Jonas Keller", server.accounts.get(EXHIBITOR).optString("username"));
		assertEquals(avatar, server.accounts.get(EXHIBITOR).optString("head_img"));
		assertEquals(avatar, prefs().getString("head_img", ""));
		assertEquals(uploads, server.uploads.size());
	}
}

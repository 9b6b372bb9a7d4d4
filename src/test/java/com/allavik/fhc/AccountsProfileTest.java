package com.allavik.fhc;

import static com.allavik.fhc.AccountsTest.choose;
import static com.allavik.fhc.AccountsTest.click;
import static com.allavik.fhc.AccountsTest.right;
import static com.allavik.fhc.AccountsTest.sp;
import static com.allavik.fhc.AccountsTest.text;
import static com.allavik.fhc.AccountsTest.toastAfter;
import static com.allavik.fhc.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.allavik.fragment.My_profile;
import com.allavik.fragment.Shangmao;
import com.allavik.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A11 and A12: the exhibitor's and my profile: load, edit, avatar, save, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsProfileTest {
	/** The seeded exhibitor whose profile is not filled in yet (finefood, 201, stays as seeded for the other areas). */
	private static final int EXHIBITOR = 202;

	@Before
	public void setUp() {
		AppHost.startServer();
	}

	/** "userinfo" as ExhibitorLoginActivity leaves it for an account of the server. */
	private static void loggedInAs(int userid) {
		JSONObject a = AppHost.server.accounts.get(userid);
		sp().edit().putInt("userid", userid).putBoolean("isLogin", true).putString("password", a.optString("passwd"))
				.putString("email", a.optString("loginname")).putString("type", "zhanshang")
				.putString("shenfen", "zhanshang").putString("username", a.optString("username"))
				.putString("cpname", a.optString("cpname")).putString("head_img", a.optString("head_img")).commit();
	}

	/** Opens the exhibitor profile as the exhibitor login does, once it has loaded. */
	private static Activity exhibitorProfile() {
		loggedInAs(EXHIBITOR);
		Activity p = AppHost.launch(Zhanshang_profileActivity.class, null);
		AppHost.idleUntil(() -> "Berlin Kitchen GmbH".equals(text(p, R.id.edit_myprofile_companyname)), 10000);
		return p;
	}

	private static void fill(Activity a, String name, String phone, String mail, String position) {
		type(a, R.id.edit_myprofile_name, name);
		type(a, R.id.edit_myprofile_phone, phone);
		type(a, R.id.edit_myprofile_email, mail);
		type(a, R.id.edit_myprofile_job, position);
	}

	/** Answers the crop the screen asked of the system for the picture at uri, with a cropped bitmap. */
	private static void crop(Activity a, Uri uri) {
		ShadowActivity.IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", c.intent.getAction());
		assertEquals(uri, c.intent.getData());
		assertEquals(320, c.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(a).receiveResult(c.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void a11ExhibitorFillsProfileWithGalleryAvatarThenTradeHub() throws Exception {
		Activity p = exhibitorProfile();
		assertEquals("Germany", text(p, R.id.edit_myprofile_country));
		fill(p, "Klaus Weber", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		type(p, R.id.edit_myprofile_fax, "+49-30-1234");
		click(p, R.id.linear_sex);
		choose(p.getString(R.string.man));
		click(p, R.id.image_myprofile_tou);
		choose(p.getString(R.string.ftaget));
		ShadowActivity.IntentForResult gallery = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.fromFile(picture("pick.jpg"));
		shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(p, picked);
		String before = AppHost.server.accounts.get(EXHIBITOR).optString("head_img");
		assertEquals(p.getString(R.string.suggcess_save), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile)));
		JSONObject a = AppHost.server.accounts.get(EXHIBITOR);
		assertEquals("Klaus Weber", a.optString("username"));
		assertEquals("+49-30-1234", a.optString("userfax"));
		assertEquals(p.getString(R.string.man), a.optString("usersex"));
		String avatar = a.optString("head_img");
		assertNotEquals(before, avatar);
		assertTrue(AppHost.server.uploads.containsKey(avatar.substring((StubServer.FILES + "upload/").length())));
		assertEquals(avatar, sp().getString("head_img", ""));
		assertEquals("Export Manager", sp().getString("userposition", ""));
		assertTrue(p.isFinishing());
		Activity main = AppHost.next(p);
		AppHost.idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Shangmao);
	}

	@Test
	public void a11ExhibitorLogsOut() {
		loggedInAs(201);
		Activity p = AppHost.launch(Zhanshang_profileActivity.class, null);
		AppHost.idleUntil(() -> "+86-21-5555-0102".equals(text(p, R.id.edit_myprofile_fax)), 10000);
		assertEquals("上海美食有限公司", text(p, R.id.edit_myprofile_companyname));
		click(p, R.id.button_profile_exit);
		choose(p.getString(R.string.sure));
		assertEquals(-1, sp().getInt("userid", 0));
		assertFalse(sp().getBoolean("isLogin", true));
		assertEquals("", sp().getString("username", "x"));
		assertEquals("", sp().getString("head_img", "x"));
		assertTrue(AppHost.next(p) instanceof SelLoginActivity);
	}

	@Test
	public void a12MyProfileFromMenuHeaderWithCameraAvatarThenLogout() throws Exception {
		String mail = AccountsTest.fresh("mail");
		AccountsTest.register(mail, "secret5");
		int id = sp().getInt("userid", -1);
		Activity main = AppHost.main();
		click(main, R.id.linear_shangjia);
		AppHost.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof My_profile
				&& mail.equals(text(main, R.id.edit_myprofile_email)), 10000);
		fill(main, "Anna", "4670111222", mail, "Chef");
		type(main, R.id.edit_myprofile_companyname, "Bergbistro");
		click(main, R.id.image_myprofile_tou);
		choose(main.getString(R.string.takephotos)); // Robolectric records the start, then its MediaStore fails to scan the file Uri (logged)
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()).getName());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(main, shot);
		assertEquals(main.getString(R.string.suggcess_save), toastAfter(() -> right(main, R.id.TopbarView_myProfile)));
		JSONObject a = AppHost.server.accounts.get(id);
		assertEquals("Anna", a.optString("username"));
		assertEquals("Bergbistro", a.optString("cpname"));
		assertTrue(a.optString("head_img").startsWith(StubServer.FILES + "upload/"));
		AppHost.idle(100);
		assertEquals("Anna", text(main, R.id.text_username)); // the header, through the "login" broadcast
		assertEquals("Bergbistro", text(main, R.id.text_companyName));
		click(main, R.id.button_profile_exit);
		choose(main.getString(R.string.sure));
		assertFalse(sp().getBoolean("isLogin", true));
		assertTrue(main.isFinishing());
		assertTrue(AppHost.next(main) instanceof SelLoginActivity);
	}

	// ---- the rules these rest on ----

	@Test
	public void emptyRequiredFieldIsRefusedBeforeAnyRequest() {
		Activity p = exhibitorProfile();
		String name = AppHost.server.accounts.get(EXHIBITOR).optString("username");
		fill(p, "", "4930123456", "klaus@berlinkitchen.example", "Export Manager");
		assertEquals(p.getString(R.string.input_null), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile)));
		AppHost.idle(500);
		assertFalse(p.isFinishing());
		assertEquals(name, AppHost.server.accounts.get(EXHIBITOR).optString("username"));
	}

	@Test
	public void profileSavedWithoutNewPictureKeepsTheAvatar() {
		Activity p = exhibitorProfile();
		String avatar = AppHost.server.accounts.get(EXHIBITOR).optString("head_img");
		assertFalse(avatar.isEmpty());
		int uploads = AppHost.server.uploads.size();
		fill(p, "Jonas Keller", "4930765432", "jonas@berlinkitchen.example", "Sales");
		assertEquals(p.getString(R.string.suggcess_save), toastAfter(() -> right(p, R.id.TopbarView_zhanshang_Profile)));
		assertEquals("Jonas Keller", AppHost.server.accounts.get(EXHIBITOR).optString("username"));
		assertEquals(avatar, AppHost.server.accounts.get(EXHIBITOR).optString("head_img"));
		assertEquals(avatar, sp().getString("head_img", ""));
		assertEquals(uploads, AppHost.server.uploads.size());
	}
}

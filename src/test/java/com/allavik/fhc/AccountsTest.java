/*
 * Drives the role chooser, visitor and exhibitor login, registration, password reset and the
 * area-code picker in Robolectric, starting StubServer before each test. The static helpers are
 * shared with AccountsProfileTest. Because every test uses one server, fresh() gives each
 * registration its own phone number or mail address. Each flow performs an action, reads the toast
 * through toastAfter, then checks server.accounts, server.codes and the preferences from prefs().
 * Results from pickers are handed back by hand through receiveResult.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.db.AreaCodeDTO;
import com.allavik.fragment.Jianjie;
import com.allavik.fragment.My_profile;
import com.allavik.sidebar.SideBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Choosing a role, logging in, registering, resetting a password and picking an area code. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() {
		startServer();
	}

	// ---- helpers, shared with AccountsProfileTest ----

	/** A phone number or mail address no other test uses (all share one server). */
	static String fresh(String kind) {
		String n = String.valueOf(System.nanoTime() % 1000000000L + 1000000000L).substring(1);
		return kind.equals("phone") ? "17" + n : "u" + n + "@example.com";
	}

	/**
	 * Sets the text directly, which still fires the field's TextWatchers; the area-code search
	 * filter depends on that.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Runs the action and idles until a new toast shows; returns its text. */
	static String toastAfter(Runnable action) {
		// Counting toasts first keeps an earlier toast from being taken as the result; the wait
		// lasts up to 10 s.
		int n = ShadowToast.shownToastCount();
		action.run();
		idleUntil(() -> ShadowToast.shownToastCount() > n, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** In the SelAreaCodeActivity the caller opened, taps the country's row and hands the result back. */
	static void pickArea(Activity caller, String country) {
		Activity sel = next(caller);
		ListView list = (ListView) sel.findViewById(R.id.ListView_areaCode_Sel);
		// Scans every row and clicks any whose English country name matches; the picker finishes
		// on the click.
		for (int i = 0; i < list.getCount(); i++) {
			if (country.equals(((AreaCodeDTO) list.getItemAtPosition(i)).getCountryE())) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(sel.isFinishing());
		// Feeds the picker's result code and intent to the caller's onActivityResult, as the
		// platform would when the picker returns.
		shadowOf(caller).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	/** Login screen → Register; in phone mode (area +86) asks the code for the phone. */
	static Activity askPhoneCode(String phone) {
		Activity login = launch(GuanzhongLoginActivity.class, null);
		click(login, R.id.Text_Register);
		Activity reg = next(login);
		click(reg, R.id.Linear_sel_Register);
		choose(reg.getString(R.string.phone));
		pickArea(reg, "China");
		type(reg, R.id.Edit_name_Register, phone);
		// The server's own message is asserted as literal text, not as a string resource.
		assertEquals("The code has been sent", toastAfter(() -> click(reg, R.id.Text_code_Register)));
		return reg;
	}

	/** Fills both passwords and the code (phone mode), submits, and returns the toast. */
	static String submit(Activity reg, String code, String pwd) {
		// Mail registration has no code, so passing null leaves the code field untouched.
		if (code != null) {
			type(reg, R.id.Edit_code_Register, code);
		}
		type(reg, R.id.Edit_pwd_Register, pwd);
		type(reg, R.id.Edit_pwdAgain_Regiser, pwd);
		return toastAfter(() -> right(reg, R.id.TopbarView_register).performClick());
	}

	/** Registers through the app by phone (with the texted code) or by mail; returns RegisterActivity. */
	static Activity register(String who, String pwd) {
		Activity reg;
		if (who.contains("@")) {
			Activity login = launch(GuanzhongLoginActivity.class, null);
			click(login, R.id.Text_Register);
			reg = next(login);
			type(reg, R.id.Edit_name_Register, who);
			submit(reg, null, pwd);
		} else {
			reg = askPhoneCode(who);
			// The stub server keeps the code it sent in server.codes under the phone number, so
			// the test reads it back from there.
			submit(reg, server.codes.get(who), pwd);
		}
		// A successful registration finishes the register screen.
		assertTrue(reg.isFinishing());
		return reg;
	}

	/**
	 * Scans all accounts and returns the first whose field equals value exactly, or null if none
	 * does.
	 */
	static JSONObject account(String key, String value) {
		for (JSONObject a : server.accounts.values()) {
			if (value.equals(a.optString(key))) {
				return a;
			}
		}
		return null;
	}

	/** Logs in on the visitor screen (phone mode with +86 when there is no "@"); returns the toast. */
	static String visitorLogin(String who, String pwd) {
		Activity login = launch(GuanzhongLoginActivity.class, null);
		// Mail is the default mode; only a phone number needs the switch to phone and the China
		// area code.
		if (!who.contains("@")) {
			click(login, R.id.Linear_sel);
			choose(login.getString(R.string.phone));
			pickArea(login, "China");
		}
		type(login, R.id.Edit_name, who);
		type(login, R.id.Edit_pwd, pwd);
		return toastAfter(() -> click(login, R.id.Text_Login));
	}

	@Test
	public void roleChoiceOpensEitherLogin() {
		Activity sel = launch(SelLoginActivity.class, null);
		click(sel, R.id.Image_visitorLogin);
		// Visitor login is started for a result, while exhibitor login uses a plain start, so each
		// is read through a different shadow call.
		ShadowActivity.IntentForResult visitor = shadowOf(sel).getNextStartedActivityForResult();
		assertEquals(GuanzhongLoginActivity.class.getName(), visitor.intent.getComponent().getClassName());
		click(sel, R.id.Image_exhibitorsLogin);
		assertEquals(ExhibitorLoginActivity.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
		// Result code 200 from the visitor login makes the chooser finish.
		shadowOf(sel).receiveResult(visitor.intent, 200, null);
		assertTrue(sel.isFinishing());
	}

	@Test
	public void visitorLogsInByPhoneWithAreaCode() {
		Activity login = launch(GuanzhongLoginActivity.class, null);
		click(login, R.id.Linear_sel);
		choose(login.getString(R.string.phone));
		pickArea(login, "China");
		assertEquals("+86", text(login, R.id.Text_quhao));
		// The number is typed with spaces and still logs in as seeded account 101.
		type(login, R.id.Edit_name, "138 0000 0000");
		type(login, R.id.Edit_pwd, "123456");
		assertEquals(login.getString(R.string.login_ok), toastAfter(() -> click(login, R.id.Text_Login)));
		assertEquals(101, prefs().getInt("userid", -1));
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals("phone", prefs().getString("type", ""));
		assertEquals("guanzhong", prefs().getString("shenfen", ""));
		assertEquals("Li Lei", prefs().getString("username", ""));
		Activity main = next(login);
		// After login, main opens with type "jianjie" and shows the Jianjie fragment after 200 ms
		// of idling.
		assertEquals("jianjie", main.getIntent().getStringExtra("type"));
		idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Jianjie);
		assertEquals("Li Lei", text(main, R.id.text_username));
	}

	@Test
	public void visitorLogsInByMail() {
		assertEquals(s(R.string.login_ok), visitorLogin("visitor@example.com", "123456"));
		assertEquals(101, prefs().getInt("userid", -1));
		assertEquals("email", prefs().getString("type", ""));
		assertEquals("visitor@example.com", prefs().getString("email", ""));
		assertEquals("Sunrise Catering", prefs().getString("cpname", ""));
	}

	@Test
	public void skipOpensMainAsGuest() {
		Activity login = launch(GuanzhongLoginActivity.class, null);
		right(login, R.id.TopbarView_guanzhong).performClick();
		// Skipping sets result code 200 and opens main without logging in, as isLogin stays false
		// below.
		assertEquals(200, shadowOf(login).getResultCode());
		assertEquals("jianjie", next(login).getIntent().getStringExtra("type"));
		Activity ex = launch(ExhibitorLoginActivity.class, null);
		right(ex, R.id.TopbarView_ExhibitorLogin).performClick();
		Activity main = next(ex);
		assertTrue(main instanceof MainActivity);
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void areaCodesListFilterJumpAndPick() {
		Activity sel = launch(SelAreaCodeActivity.class, null);
		ListView list = (ListView) sel.findViewById(R.id.ListView_areaCode_Sel);
		// The seeded list holds 11 countries, and the first row carries the letter header.
		assertEquals(11, list.getCount());
		assertTrue(texts(list.getChildAt(0)).startsWith("A\n")); // the first row begins the letter A
		// Filtering by "ja" leaves one row, and clearing the text brings all 11 back.
		type(sel, R.id.Edit_search_areaCode, "ja");
		assertEquals(1, list.getCount());
		assertEquals("Japan", ((AreaCodeDTO) list.getItemAtPosition(0)).getCountryE());
		type(sel, R.id.Edit_search_areaCode, "");
		assertEquals(11, list.getCount());
		// the side bar lists A C F G H I J K S U: touch the "H" cell
		touch((SideBar) sel.findViewById(R.id.sideBar_areaCode_Sel), 4, 10);
		// The popup shows the touched letter. Idling lets the list jump, so its first visible row
		// is Hongkong.
		assertEquals("H", text(sel, R.id.sideText_areaCode_sel));
		idle(100);
		assertEquals("Hongkong", ((AreaCodeDTO) list.getItemAtPosition(list.getFirstVisiblePosition())).getCountryE());
		// Clicking that row returns code 200 with the row's area code in the result intent.
		list.performItemClick(null, 4, 4);
		assertEquals(200, shadowOf(sel).getResultCode());
		assertEquals(852, shadowOf(sel).getResultIntent().getIntExtra("areaCode", 0));
	}

	@Test
	public void registerByPhoneWithTextedCode() {
		String phone = fresh("phone");
		Activity reg = askPhoneCode(phone);
		assertEquals("+86", text(reg, R.id.Text_quhao_Register));
		// The code button stays disabled while its countdown runs.
		assertFalse(reg.findViewById(R.id.Text_code_Register).isEnabled()); // the countdown runs
		assertEquals("Registered", submit(reg, server.codes.get(phone), "secret1"));
		JSONObject a = account("phone", phone);
		// The server stores the area code without the plus, although the screen shows "+86".
		assertEquals("86", a.optString("areacode"));
		assertEquals(a.optInt("userid"), prefs().getInt("userid", -1));
		assertEquals(phone, prefs().getString("phone", ""));
		assertEquals("guanzhong", prefs().getString("shenfen", ""));
		// Registration finishes with result code 6 and opens main on My_profile, which loads the
		// new phone number.
		assertEquals(6, shadowOf(reg).getResultCode());
		Activity main = next(reg);
		idleUntil(() -> phone.equals(text(main, R.id.edit_myprofile_phone)), 10000);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof My_profile);
		// Logging in with the new password proves the account works.
		assertEquals(s(R.string.login_ok), visitorLogin(phone, "secret1"));
	}

	@Test
	public void registerByMail() {
		String mail = fresh("mail");
		Activity reg = register(mail, "secret2");
		JSONObject a = account("mail", mail);
		// The stub account holds the password as typed.
		assertEquals("secret2", a.optString("passwd"));
		assertEquals(a.optInt("userid"), prefs().getInt("userid", -1));
		assertEquals("email", prefs().getString("type", ""));
		Activity main = next(reg);
		idleUntil(() -> mail.equals(text(main, R.id.edit_myprofile_email)), 10000);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof My_profile);
	}

	@Test
	public void mailChosenAfterPhoneTakesTextAgain() {
		Activity reg = askPhoneCode(fresh("phone"));
		click(reg, R.id.Linear_sel_Register);
		choose(reg.getString(R.string.email));
		// Switching back to mail restores plain text input on the name field.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) reg.findViewById(R.id.Edit_name_Register)).getInputType());
	}

	/** Login screen → Forget; asks the code for the phone (area 86) or mail. */
	private static Activity askResetCode(String who) {
		Activity login = launch(GuanzhongLoginActivity.class, null);
		click(login, R.id.Text_forget);
		Activity forget = next(login);
		if (!who.contains("@")) {
			click(forget, R.id.Linear_sel_Forget);
			choose(forget.getString(R.string.phone));
			pickArea(forget, "China");
			// The forget screen shows the code without a plus, unlike the register screen.
			assertEquals("86", text(forget, R.id.Text_quhao_Forget));
		}
		type(forget, R.id.Edit_name_Forget, who);
		assertEquals(forget.getString(R.string.verificationcode_send_ok),
				toastAfter(() -> click(forget, R.id.Text_code_Forget)));
		return forget;
	}

	private static String reset(Activity forget, String code, String pwd) {
		type(forget, R.id.Edit_code_Forget, code);
		type(forget, R.id.Edit_pwd_Forget, pwd);
		type(forget, R.id.Edit_pwdAgain_Regiser, pwd);
		return toastAfter(() -> right(forget, R.id.TopbarView_forget).performClick());
	}

	@Test
	public void resetPasswordByPhone() {
		String phone = fresh("phone");
		register(phone, "before1");
		Activity forget = askResetCode(phone);
		assertEquals(forget.getString(R.string.re_ok), reset(forget, server.codes.get(phone), "after11"));
		assertTrue(forget.isFinishing());
		// After the reset the old password fails and the new one works.
		assertEquals(forget.getString(R.string.login_error), visitorLogin(phone, "before1"));
		assertEquals(forget.getString(R.string.login_ok), visitorLogin(phone, "after11"));
	}

	@Test
	public void resetPasswordByMailWithTheMailedCode() {
		String mail = fresh("mail");
		register(mail, "before2");
		Activity forget = askResetCode(mail);
		assertEquals(forget.getString(R.string.re_ok), reset(forget, server.codes.get(mail), "after22"));
		assertEquals(forget.getString(R.string.login_error), visitorLogin(mail, "before2"));
		assertEquals(forget.getString(R.string.login_ok), visitorLogin(mail, "after22"));
	}

	static String exhibitorLogin(Activity ex, String name, String pwd) {
		type(ex, R.id.Edit_name_ExhibitorLogin, name);
		type(ex, R.id.Edit_pwd_ExhibitorLogin, pwd);
		return toastAfter(() -> click(ex, R.id.Text_login_ExhibitorLogin));
	}

	@Test
	public void exhibitorLoginOpensProfileUntilItIsComplete() {
		Activity ex = launch(ExhibitorLoginActivity.class, null);
		// A wrong password gives login_error; the right one logs in as exhibitor 201.
		assertEquals(ex.getString(R.string.login_error), exhibitorLogin(ex, "finefood", "123456"));
		assertEquals(ex.getString(R.string.login_ok), exhibitorLogin(ex, "finefood", "654321"));
		assertEquals(201, prefs().getInt("userid", -1));
		assertEquals("zhanshang", prefs().getString("shenfen", ""));
		assertEquals("上海美食有限公司", prefs().getString("cpname", ""));
		// The profile is still incomplete, so login opens Zhanshang_profileActivity instead of
		// main.
		assertTrue(shadowOf(ex).getNextStartedActivity().getComponent().getClassName().endsWith("Zhanshang_profileActivity"));
		// what the profile screen leaves in "userinfo" once it has loaded the complete profile
		prefs().edit().putString("userphone", "13900000001").putString("usermail", "wang@finefood.example")
				.putString("userposition", "Sales Manager").commit();
		// With phone, mail and position now stored, the same login goes to main with type
		// "jianjie".
		Activity again = launch(ExhibitorLoginActivity.class, null);
		assertEquals(ex.getString(R.string.login_ok), exhibitorLogin(again, "finefood", "654321"));
		assertEquals("jianjie", next(again).getIntent().getStringExtra("type"));
	}

	// ---- the rules these rest on ----

	@Test
	public void loginRefusesWrongPasswordAndMalformedInputBeforeAnyRequest() {
		// The wrong password fails at the server, while "138-0000" and "visitor@" fail the format
		// checks with phone_error and email_error.
		assertEquals(s(R.string.login_error), visitorLogin("13800000000", "654321"));
		assertEquals(s(R.string.phone_error), visitorLogin("138-0000", "123456"));
		assertEquals(s(R.string.email_error), visitorLogin("visitor@", "123456"));
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void registrationRefusesWrongCodeAndTakenPhoneOrMail() {
		String phone = fresh("phone");
		Activity reg = askPhoneCode(phone);
		// Appending "9" makes the code wrong: nothing is registered and the screen stays open.
		assertEquals("Wrong code", submit(reg, server.codes.get(phone) + "9", "secret3"));
		assertNull(account("phone", phone));
		assertFalse(reg.isFinishing());
		Activity taken = askPhoneCode("13800000000");
		assertEquals("This phone number is already registered",
				submit(taken, server.codes.get("13800000000"), "secret3"));
		Activity login = launch(GuanzhongLoginActivity.class, null);
		click(login, R.id.Text_Register);
		Activity byMail = next(login);
		// The mixed-case address still counts as taken, and the existing account keeps its
		// password.
		type(byMail, R.id.Edit_name_Register, "Visitor@example.com");
		assertEquals("This mail address is already registered", submit(byMail, null, "secret3"));
		assertEquals("123456", account("mail", "visitor@example.com").optString("passwd"));
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void resetRefusesWrongCode() {
		String mail = fresh("mail");
		register(mail, "before4");
		Activity forget = askResetCode(mail);
		// A wrong reset code gives re_error, keeps the screen open and leaves the password
		// unchanged.
		assertEquals(forget.getString(R.string.re_error), reset(forget, server.codes.get(mail) + "9", "after44"));
		assertFalse(forget.isFinishing());
		assertEquals("before4", account("mail", mail).optString("passwd"));
	}
}

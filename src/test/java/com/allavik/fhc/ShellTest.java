/*
 * Drives the app in Robolectric against the stub server, checking the splash's update and map
 * prompts, the main screen's side menu and its recreation, the header, the unread badge, the
 * double-back quit, the in-app web page and the QR code. The static AppHost helpers carry each
 * flow. A test launches a screen, lets the looper run, then reads the dialog, the fragment shown
 * or the next started activity. setUp starts the server and copies its versions map and maps list.
 * tearDown writes both copies back and closes the main screens, so a test may change that server
 * state freely.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allavik.fragment.AudienceReservation;
import com.allavik.fragment.BoothReservation;
import com.allavik.fragment.Encode;
import com.allavik.fragment.HuiKan;
import com.allavik.fragment.Jianjie;
import com.allavik.fragment.Lianxi;
import com.allavik.fragment.Map;
import com.allavik.fragment.Message;
import com.allavik.fragment.My_profile;
import com.allavik.fragment.Shangmao;
import com.allavik.fragment.Shoucang;
import com.allavik.fragment.Shouye;
import com.allavik.server.StubServer;
import com.allavik.util.UpdateMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update prompts, map update, side menu, header, unread badge, quit, in-app web page, QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * Copy of the server's versions, kept in insertion order, that tearDown puts back after each
	 * test.
	 */
	private final java.util.Map<String, String> versions = new LinkedHashMap<>();
	/**
	 * The maps are kept as JSON strings, not as the server's objects, so later put calls on
	 * server.maps entries cannot reach this copy.
	 */
	private final List<String> maps = new ArrayList<>();

	@Before
	public void setUp() {
		// Must come before the copies, since they read server.versions and server.maps.
		startServer();
		versions.putAll(server.versions);
		for (JSONObject m : server.maps) {
			maps.add(m.toString());
		}
	}

	/** Puts back the server's state that a test changed, and closes the screens it opened. */
	@After
	public void tearDown() throws Exception {
		server.versions.clear();
		server.versions.putAll(versions);
		server.maps.clear();
		for (String m : maps) {
			// Each map is parsed anew from its string, so an object a test changed is replaced
			// rather than reused.
			server.maps.add(new JSONObject(m));
		}
		closeMains();
	}

	/**
	 * The fragment now in the Frame_replace container, which the menu entries swap.
	 */
	private static Fragment shown(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.Frame_replace);
	}

	/**
	 * Only works on an AlertDialog; another kind of dialog fails the cast.
	 */
	private static String message(Dialog d) {
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	// ---- app update ----

	@Test
	public void optionalUpdateOpensThePageAndComingBackGoesOn() {
		// Only android_version is raised to 2, so the splash offers the update as one the user may
		// skip.
		server.versions.put("android_version", "2");
		LogoActivity logo = splash();
		assertEquals(s(R.string.newverson), message(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE); // "gengxin"
		// The update button starts the in-app web page; its intent is kept so the page's result
		// can be handed back to the splash.
		Intent in = shadowOf(logo).getNextStartedActivity();
		ShouyeWebviewActivity web = launch(ShouyeWebviewActivity.class, in);
		assertEquals(server.versions.get("android_url"), shadowOf((WebView) web.findViewById(R.id.webview_homepage)).getLastLoadedUrl());
		assertTrue(texts(web.findViewById(R.id.TopbarView_shouye_webview)).contains(s(R.string.gengxin)));
		web.onBackPressed();
		assertTrue(web.isFinishing());
		// Robolectric needs the result delivered by hand; with it the splash finishes and routes
		// on to the login choice.
		shadowOf(logo).receiveResult(in, shadowOf(web).getResultCode(), null);
		assertTrue(logo.isFinishing());
		assertTrue(next(logo) instanceof SelLoginActivity);
	}

	@Test
	public void cancelGoesOnForAnOptionalUpdateAndClosesTheAppForAForcedOne() {
		server.versions.put("android_version", "2");
		LogoActivity logo = splash();
		press(DialogInterface.BUTTON_POSITIVE); // "quxiao"
		assertTrue(next(logo) instanceof SelLoginActivity);

		// Raising android_version_ex as well makes the same offer forced, so cancel finishes the
		// splash without starting any screen.
		server.versions.put("android_version_ex", "2");
		logo = splash();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logo.isFinishing());
		assertNull(shadowOf(logo).getNextStartedActivity());

		// forced, through the update page: coming back closes the app too
		logo = splash();
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent in = shadowOf(logo).getNextStartedActivity();
		ShouyeWebviewActivity web = launch(ShouyeWebviewActivity.class, in);
		web.onBackPressed();
		shadowOf(logo).receiveResult(in, shadowOf(web).getResultCode(), null);
		assertTrue(logo.isFinishing());
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	// ---- map update at launch ----

	/** Accepts the maps offer; returns the screen the splash routes to when the downloads are done. */
	private static Activity acceptMaps(LogoActivity logo) {
		// Precondition: the splash shows the maps offer.
		assertEquals(s(R.string.updatemap), message(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE); // "gengxin"
		// The progress dialog is read right after the press, before the downloads end and dismiss
		// it.
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.map_update_progress);
		// The splash finishes only once the downloads have ended, so this waits for it, up to
		// 30000.
		idleUntil(logo::isFinishing, 30000);
		// A progress above zero shows the bar moved while the files came down.
		assertTrue(bar.getProgress() > 0);
		assertNull(dialog());
		return next(logo);
	}

	private static byte[] served(String name) throws Exception {
		// Reads the file as the stub server holds it among its classpath resources, to compare
		// byte for byte with what the app saved.
		try (InputStream in = StubServer.class.getResourceAsStream("/files/maps/" + name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void newerMapsAreDownloadedWithProgressAndTheStartGoesOn() throws Exception {
		assertTrue(acceptMaps(splash()) instanceof SelLoginActivity);
		// The picture served as N2.png is saved under the name PPKC2015-N2-Model.png.
		assertArrayEquals(served("N1.html"), Files.readAllBytes(new File(UpdateMap.SAVE_HTML_PATH, "N1.html").toPath()));
		assertArrayEquals(served("N2.png"),
				Files.readAllBytes(new File(UpdateMap.SAVE_HTML_PATH, "PPKC2015-N2-Model.png").toPath()));
		// The stored versions are 2; the default 1 would mean nothing was saved.
		assertEquals(2, prefs().getInt("N1map10Version", 1));
		assertEquals(2, prefs().getInt("N2map11Version", 1));
	}

	@Test
	public void mapsUpToDateAreNotOfferedAndOnlyANewerOneIsFetchedUnderItsOwnName() throws Exception {
		// A first run brings both maps up to date, so the next splash finds nothing newer and
		// shows no dialog.
		acceptMaps(splash());
		LogoActivity logo = splash();
		assertNull(dialog());
		assertTrue(next(logo) instanceof SelLoginActivity);

		// Only the second map moves to version 3; tearDown restores it.
		server.maps.get(1).put("mapversion", 3); // N2 only
		// With N1.html gone, its absence after the update proves N1 was not fetched again, since
		// its stored version still matches.
		new File(UpdateMap.SAVE_HTML_PATH, "N1.html").delete();
		acceptMaps(splash());
		assertFalse(new File(UpdateMap.SAVE_HTML_PATH, "N1.html").exists());
		assertArrayEquals(served("N2.html"), Files.readAllBytes(new File(UpdateMap.SAVE_HTML_PATH, "N2.html").toPath()));
		assertEquals(3, prefs().getInt("N2map11Version", 1)); // where the next start looks for it
	}

	@Test
	public void cancellingTheMapsDownloadRoutesTheStartOnOnce() throws IOException {
		LogoActivity logo = splash();
		try (ServerSocket silent = silent()) { // the downloads are still under way at the cancel
			press(DialogInterface.BUTTON_NEGATIVE); // "gengxin"
			// The cancel comes while the downloads still hang on the silent socket.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		} finally {
			offline(false);
		}
		assertTrue(logo.isFinishing());
		assertTrue(next(logo) instanceof SelLoginActivity);
		// Routing must happen once: after this wait no second screen may have been started.
		idle(3000); // a download that still ends routes no second time
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void aMapsDownloadThatFailsStillRoutesTheStartOnAndIsOfferedAgain() throws Exception {
		LogoActivity logo = splash();
		// Offline before the press, so the downloads fail.
		offline(true);
		try {
			press(DialogInterface.BUTTON_NEGATIVE); // "gengxin"
			idleUntil(logo::isFinishing, 30000);
		} finally {
			offline(false);
		}
		assertTrue(next(logo) instanceof SelLoginActivity);
		// No newer version was stored by the failed run, so the next splash offers the maps again.
		splash();
		assertEquals(s(R.string.updatemap), message(dialog()));
	}

	// ---- menu ----

	private static final int[] ENTRIES = { R.id.radio_homepage, R.id.radio_jianjie, R.id.radio_huikan, R.id.radio_shangmao,
			R.id.radio_message, R.id.radio_shoucang, R.id.radio_zhanhuiMap, R.id.radio_yuding, R.id.radio_yudengji,
			R.id.radio_lianxi, R.id.radio_QRCode, R.id.linear_shangjia };
	/**
	 * SCREENS[i] is the fragment class expected after ENTRIES[i]; the two arrays must keep the
	 * same order and length.
	 */
	private static final Class<?>[] SCREENS = { Shouye.class, Jianjie.class, HuiKan.class, Shangmao.class, Message.class,
			Shoucang.class, Map.class, BoothReservation.class, AudienceReservation.class, Lianxi.class, Encode.class,
			My_profile.class };

	private static void open(Activity main, int entry) {
		main.findViewById(entry).performClick();
		// The fixed wait lets the fragment transaction and its first requests run before the test
		// reads what is shown.
		idle(1500);
	}

	@Test
	public void everyMenuEntryOpensItsScreen() {
		login(101);
		MainActivity main = main();
		for (int i = 0; i < ENTRIES.length; i++) {
			open(main, ENTRIES[i]);
			assertEquals(SCREENS[i], shown(main).getClass());
		}
	}

	/** A main screen as a login opens it, that the test has Android recreate. */
	private static ActivityController<MainActivity> recreatable() {
		// The intent carries type "jianjie"; each recreation in the next test ends on Jianjie,
		// whatever entry was open before.
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "jianjie")).setup();
	}

	/** Android recreates the main screen (a rotation, a restore): it brings back the screen shown, then opens the intro. */
	@Test
	public void everyMenuScreenLetsTheMainScreenBeRecreated() {
		login(201);
		ActivityController<MainActivity> c = recreatable();
		for (int entry : ENTRIES) {
			open(c.get(), entry);
			// recreate replaces the activity instance, so c.get() is read again after each call.
			c.recreate();
			idle(1500); // the screen brought back asks the server too, and its replies land once the intro has replaced it
			assertEquals(Jianjie.class, shown(c.get()).getClass());
		}
		// Takes the last instance through destroy so it does not outlive the test.
		c.pause().stop().destroy();
	}

	/** Points the app's requests at a server that takes them and answers none: they fail as it closes. */
	private static ServerSocket silent() throws IOException {
		// Port 0 lets the system pick a free port; the socket never accepts, so requests hang
		// until it closes.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		return silent;
	}

	/** Acts on the screen shown while the server answers nothing, opens the QR code, then lets the requests fail. */
	private static void leaveBeforeTheReply(MainActivity main, Runnable act) throws IOException {
		try (ServerSocket silent = silent()) {
			act.run();
			// Switching to the QR code while the requests still hang leaves their screen behind.
			open(main, R.id.radio_QRCode);
		} finally {
			offline(false);
		}
		// The socket is closed by now, so the hung requests fail here and their handlers run for a
		// screen no longer shown.
		idle(1500);
		// The QR code must still be shown, so no late handler replaced it.
		assertEquals(Encode.class, shown(main).getClass());
	}

	/** The user opens another screen before the server has answered the one shown. */
	@Test
	public void aScreenLeftBeforeItsRequestFailsLetsTheAppGoOn() throws IOException {
		login(201);
		MainActivity main = main();
		for (int entry : new int[] { R.id.radio_jianjie, R.id.radio_huikan, R.id.radio_message, R.id.radio_zhanhuiMap,
				R.id.radio_yuding, R.id.radio_yudengji, R.id.linear_shangjia }) {
			leaveBeforeTheReply(main, () -> open(main, entry));
		}
		open(main, R.id.linear_shangjia);
		leaveBeforeTheReply(main, () -> {
			right(main, R.id.TopbarView_myProfile).performClick(); // a save, its progress cancelled
			// Cancels the save's progress dialog before the QR code is opened.
			dialog().cancel();
		});
	}

	/** The screen is recreated while an answer, a feedback or the catalogue's download waits behind a progress. */
	@Test
	public void requestsUnderWayWhenTheMainScreenIsRecreatedFailWithoutHarm() throws Exception {
		// a is the request the agree button answers; at the end its accept field must still be 0,
		// showing the hung answer never reached the server.
		JSONObject a = MeetingsTest.request(1, "2029-11-01 09:00");
		login(201);
		prefs().edit().putString("exhibitor_version", "9").commit(); // a newer catalogue to download
		ActivityController<MainActivity> c = recreatable();
		open(c.get(), R.id.radio_message);
		View row = MeetingsTest.row(list(c.get().findViewById(R.id.list_message)),
				MeetingsTest.shown("2029-11-01 09:00", "yyyy-MM-dd HH:mm"));
		try (ServerSocket silent = silent()) {
			// The agree request hangs on the silent socket while the screen is recreated.
			row.findViewById(R.id.button_agree).performClick();
			c.recreate();
			open(c.get(), R.id.radio_lianxi);
			((TextView) c.get().findViewById(R.id.edit_your_jianyi)).setText("Hello");
			c.get().findViewById(R.id.button_lianxi_send).performClick();
			c.recreate();
			open(c.get(), R.id.radio_huikan);
			c.recreate();
		} finally {
			offline(false);
		}
		// Once the requests have failed, the recreated screen must show Jianjie with no progress
		// dialog left open.
		idle(1500);
		assertEquals(Jianjie.class, shown(c.get()).getClass());
		assertNull(dialog());
		assertEquals(0, a.getInt("accept"));
		c.pause().stop().destroy();
	}

	@Test
	public void loggedOutTheFourLoginEntriesAskToLogInAndTheQrCodeSaysSo() {
		// No login before this, so the main screen opens logged out.
		MainActivity main = main();
		Fragment intro = shown(main);
		for (int entry : new int[] { R.id.radio_shangmao, R.id.radio_message, R.id.radio_shoucang, R.id.radio_lianxi }) {
			open(main, entry);
			Dialog d = dialog();
			assertTrue(texts(d.getWindow()).contains(s(R.string.no_login)));
			// The negative button closes the prompt and leaves the intro in place.
			d.findViewById(R.id.alert_dialog_negative).performClick();
			assertEquals(intro, shown(main));
		}
		open(main, R.id.radio_QRCode);
		assertEquals(Encode.class, shown(main).getClass());
		assertEquals(s(R.string.no_login), text(main, R.id.text_encode));
		assertEquals(View.GONE, main.findViewById(R.id.image_encode).getVisibility());
		open(main, R.id.radio_lianxi);
		// The positive button instead finishes the main screen and opens the login choice.
		dialog().findViewById(R.id.alert_dialog_positive).performClick();
		assertTrue(main.isFinishing());
		assertTrue(next(main) instanceof SelLoginActivity);
	}

	// ---- header ----

	@Test
	public void headerShowsTheUserAndALoginBroadcastRefreshesIt() {
		login(101);
		MainActivity main = main();
		TextView name = (TextView) main.findViewById(R.id.text_username);
		ImageView head = (ImageView) main.findViewById(R.id.image_main_tou);
		assertEquals("Li Lei", name.getText().toString());
		assertEquals("Sunrise Catering", text(main, R.id.text_companyName));
		// Before any broadcast the header shows the default head drawable.
		assertEquals(R.drawable.image_default_tou, shadowOf(head.getDrawable()).getCreatedFromResId());

		// a profile save stores the new values and sends "login"
		prefs().edit().putString("username", "Li Lei Jr").putString("head_img", "http://files.example/pic/head.png").commit();
		main.sendBroadcast(new Intent("login"));
		// The head picture loads asynchronously through Universal Image Loader; its rounded
		// drawable shows the load has ended.
		idleUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000);
		assertEquals("Li Lei Jr", name.getText().toString());
	}

	// ---- unread badge ----

	@Test
	public void badgeCountsTheExhibitorsUnansweredRequestsUntilMessagesOpenAndNotForAWrongPassword() {
		login(201);
		MainActivity main = main();
		TextView badge = (TextView) main.findViewById(R.id.image_hongdian);
		idleUntil(() -> badge.getVisibility() == View.VISIBLE, 10000);
		int waiting = 0;
		// Counts the server's requests for exhibitor 1 with accept 0; with two such requests the
		// badge must read "2".
		for (JSONObject a : server.appointments.values()) {
			waiting += a.optInt("exhibitorid") == 1 && a.optInt("accept") == 0 ? 1 : 0;
		}
		assertEquals(String.valueOf(waiting), badge.getText().toString());
		main.findViewById(R.id.radio_message).performClick();
		// Opening messages makes the badge INVISIBLE, while the refused password below leaves it
		// GONE, which keeps the two cases apart.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// the same requests wait, but the server refuses the password: no count
		prefs().edit().putString("password", "wrong").commit();
		// A new main screen asks for the count again, now with the wrong password.
		TextView refused = (TextView) main().findViewById(R.id.image_hongdian);
		idle(3000);
		assertEquals(View.GONE, refused.getVisibility());
	}

	// ---- quit ----

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		login(101);
		MainActivity main = main();
		// A second activity, which the quit must finish too.
		ShouyeWebviewActivity other = launch(ShouyeWebviewActivity.class,
				new Intent().putExtra("content", "x").putExtra("web", "http://files.example/news/news.html"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(s(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 1500 stays inside the two-second window, so the second back quits.
		idle(1500);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	// ---- in-app web page ----

	@Test
	public void webPageShowsItsTitleAndUrlAndTheTopBarLeftClosesIt() {
		String url = "http://files.example/news/news.html";
		ShouyeWebviewActivity web = launch(ShouyeWebviewActivity.class,
				new Intent().putExtra("content", "Fair news").putExtra("web", url));
		ViewGroup bar = (ViewGroup) web.findViewById(R.id.TopbarView_shouye_webview);
		// Child 0 of the top bar is its left button and child 1 its title.
		assertEquals("Fair news", ((TextView) bar.getChildAt(1)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_homepage)).getLastLoadedUrl());
		bar.getChildAt(0).performClick();
		assertTrue(web.isFinishing());
		// 200 is the result code the splash received back from this page in the update tests.
		assertEquals(200, shadowOf(web).getResultCode());
	}

	// ---- QR code ----

	@Test
	public void qrCodeEntryShowsTheUsersCardAsAQrCode() throws Exception {
		login(201);
		MainActivity main = main();
		open(main, R.id.radio_QRCode);
		ImageView qr = (ImageView) main.findViewById(R.id.image_encode);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing decodes the shown bitmap back to text, so the test checks the code's content
		// rather than its pixels.
		String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The text must be a vCard with FN and ORG lines for the logged-in user.
		assertTrue(card, card.startsWith("BEGIN:VCARD") && card.contains("\nFN:Wang Fang\n") && card.contains("\nORG:上海美食有限公司\n"));
		assertTrue(texts(main.findViewById(R.id.text_encode)).contains("Wang Fang"));
	}
}

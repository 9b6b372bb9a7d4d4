/*
 * Robolectric tests drive MainActivity's side menu through the fair's intro, the home screen's
 * three news tabs, the feedback form, two web forms and the map screens. They check views, toasts,
 * loaded URLs and what the test server recorded. setUp starts the server and clears map downloads,
 * and tearDown closes the main screens. Shared helpers open a menu entry, tap list rows and return
 * the activity each tap starts, so a test can chain from one screen to the next. TabHost and
 * LocalActivityManager are shadowed so that tab activities are created in-process, and the offline
 * checks switch the network back on in a finally block.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.allavik.db.StaticDB;
import com.allavik.util.UpdateMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The intro, news tabs, feedback, booking pages and maps, from the side menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FairInfoTest.ShadowLocalActivityManager.class, FairInfoTest.RealTabHost.class,
		FairInfoTest.RealTabSpec.class })
public class FairInfoTest {
	/** Robolectric's own TabHost shadows only record the tabs: these let TabHost's code run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// This shadow has no @Implementation methods, so like RealTabHost it replaces Robolectric's
	// default shadow and lets TabSpec's real methods run.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The host's LocalActivityManager can't launch (ActivityThread.startActivityNow fails in Robolectric on SDK 35):
	 * this one creates and resumes the tab's activity without a window of its own, so that TabHost shows its
	 * decor view inside the tab content, as on a phone.
	 */
	@Implements(LocalActivityManager.class)
	public static class ShadowLocalActivityManager {
		/**
		 * Holds one activity per tab id, so returning to a tab reuses the activity built the first
		 * time instead of creating a second one.
		 */
		private final Map<String, Activity> started = new HashMap<>();
		/**
		 * The activity of the tab started last, which getCurrentActivity hands back to TabHost.
		 */
		private Activity current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			current = started.get(id);
			if (current == null) {
				// The intent's component names the tab's activity class. It is taken through
				// create, start, postCreate and resume, so its views exist and its resume work has
				// run before its window is returned.
				current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent()
						.getClassName()), intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/** Map downloads stay on the emulated card (UpdateMap fixes its folder once): each test starts without them. */
	@Before
	public void setUp() {
		startServer();
		// listFiles returns null when the folder does not exist yet, as on a first run; the empty
		// array then makes the loop do nothing.
		File[] downloads = new File(UpdateMap.SAVE_HTML_PATH).listFiles();
		for (File f : downloads == null ? new File[0] : downloads) {
			// Only files directly in the folder are removed, and delete's result is ignored.
			f.delete();
		}
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed ones included, so the main screens a test
		// opened do not carry over.
		closeMains();
	}

	/** Opens a side-menu entry and returns the main screen's content view. */
	private static View menu(MainActivity main, int radio) {
		// Clicks the radio button and idles 100 ms so that the fragment replacement lands before
		// Frame_replace's fragment is read.
		main.findViewById(radio).performClick();
		idle(100);
		return main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView();
	}

	/** Gives the server about a second of real time to answer, for checks that nothing changed. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of a 50 ms real sleep plus 50 ms of idling. The sleep gives the server
		// time to answer and the idling runs the callbacks that were posted, so a check that
		// nothing changed cannot pass merely because no reply had arrived yet.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	private static String web(Activity a) {
		// Reads the URL last loaded into the page's webview_homepage WebView; the link pages
		// opened below show their target there.
		return shadowOf((WebView) a.findViewById(R.id.webview_homepage)).getLastLoadedUrl();
	}

	// ---- the intro ----

	@Test
	public void introShowsTurningCarouselPictureAndRowsAndCachesThem() throws Exception {
		MainActivity main = main();
		View intro = main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView();
		ViewGroup rows = intro.findViewById(R.id.jianjie_forlist);
		// The test server's intro data gives four rows, and two of them are checked by their title
		// and value lines.
		assertEquals(4, rows.getChildCount());
		String texts = texts(rows);
		assertTrue(texts, texts.contains("Dates\n12-14 May 2016\n"));
		assertTrue(texts, texts.contains("Organiser\nwww.tradefair.example\n"));
		assertEquals(R.drawable.pic_en, shadowOf(((ImageView) intro.findViewById(R.id.Image_pic_Jianjie))
				.getDrawable()).getCreatedFromResId());
		// One indicator dot per carousel picture: two, the same as the photo_arr length read from
		// the cache below.
		assertEquals(2, ((ViewGroup) intro.findViewById(R.id.linear_jianjie_dian)).getChildCount());
		ViewPager pager = intro.findViewById(R.id.viewpager_jianjie);
		int page = pager.getCurrentItem();
		// After 2.5 s of idling the carousel must have turned exactly one page from where it was.
		idle(2500);
		assertEquals(page + 1, pager.getCurrentItem());
		// The modellist reply is cached in StaticDB's APIResult table, keyed by its request URL.
		// The first entry of the cached JSON's list holds the two carousel photos.
		Cursor c = StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.expo-host.example/modellist'",
				null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(2, new JSONObject(c.getString(c.getColumnIndex("APIResult"))).getJSONArray("list")
				.getJSONObject(0).getJSONArray("photo_arr").length());
		c.close();
	}

	@Test
	@Config(qualifiers = "zh")
	public void carouselPictureAndAddressRowOpenTheirPages() {
		MainActivity main = main();
		View intro = main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView();
		ViewGroup rows = intro.findViewById(R.id.jianjie_forlist);
		ViewPager pager = intro.findViewById(R.id.viewpager_jianjie);
		// The pager's first child takes the click, and next(main) returns the page activity that
		// the click started.
		pager.getChildAt(0).performClick();
		Activity page = next(main);
		assertEquals("http://www.tradefair.example/cn/index.html", web(page));
		// The address is the third row (index 2); the click goes to its inner item layout, not to
		// the row view itself.
		rows.getChildAt(2).findViewById(R.id.linear_jianjie_item).performClick();
		page = next(main);
		assertTrue(texts(page.getWindow()).contains("展览地址\n"));
		assertEquals("http://m.amap.com/search/view/keywords=上海新国际博览中心", web(page));
	}

	@Test
	public void introButtonShowsAreaPicturesWithArrows() {
		MainActivity main = main();
		main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView().findViewById(R.id.button_ad_zhanhui)
				.performClick();
		Activity areas = next(main);
		assertTrue(areas instanceof InExhibitionActivity);
		ViewPager pager = areas.findViewById(R.id.myviewPager);
		// The pager has no adapter until the areas arrive, hence the wait of up to 10 s.
		idleUntil(() -> pager.getAdapter() != null, 10000);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(texts(areas.getWindow()), texts(areas.getWindow()).contains("Hall N1\n"));
		View left = areas.findViewById(R.id.image_in_left), right = areas.findViewById(R.id.image_in_right);
		// Right moves to page 1, the last of the two, so the right arrow hides and the left one
		// shows. Left then goes back to page 0 and hides itself.
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(areas.getWindow()).contains("Hall N2\n"));
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(texts(areas.getWindow()).contains("Hall N1\n"));
		assertEquals(View.INVISIBLE, left.getVisibility());
	}

	@Test
	public void introOfflineShowsTheCachedRows() throws Exception {
		// A first online run fills the cache. Its screen is closed before going offline, so the
		// second main() starts anew.
		main();
		closeMains();
		offline(true);
		try {
			// Reset so that the toast awaited below can only come from the offline start.
			ShadowToast.reset();
			MainActivity offline = main();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
			assertEquals(offline.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
			ViewGroup cached = offline.findViewById(R.id.jianjie_forlist);
			// The counts equal the online ones, 4 rows and 2 dots, so they came from the cache.
			assertEquals(4, cached.getChildCount());
			assertEquals(2, ((ViewGroup) offline.findViewById(R.id.linear_jianjie_dian)).getChildCount());
		} finally {
			offline(false);
		}
	}

	// ---- the home screen's news tabs ----

	/** Opens home, switches to the tab and waits for its first page; returns the tab's pull-to-refresh list. */
	private static PullToRefreshListView tab(MainActivity main, int radio, int list) {
		// Each call reopens home from the menu, so a tab can be chosen from any screen.
		View home = menu(main, R.id.radio_homepage);
		home.findViewById(radio).performClick();
		// The list is looked up in the TabHost's current tab view, which is the content of the tab
		// just clicked.
		PullToRefreshListView tab = ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(list);
		// Returns once the tab's first page has at least one row.
		idleUntil(() -> rows(tab.getRefreshableView()).size() > 0, 10000);
		return tab;
	}

	/** Acts as a pull on the list: calls the listener the screen set. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pull(PullToRefreshListView list, boolean up) throws Exception {
		// The screen's listener sits in PullToRefreshBase's private mOnRefreshListener2 field.
		// Reading it by reflection lets the test call it without touch gestures; if that field is
		// missing, getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		if (up) {
			// up calls onPullUpToRefresh, otherwise onPullDownToRefresh, passing the list as the
			// view pulled.
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** Taps the list's row (0 = first item) and returns the page it opens. */
	private static Activity open(MainActivity main, PullToRefreshListView list, int row) {
		ListView l = list.getRefreshableView();
		// The ListView's children start with its header views, so their count is added to reach
		// item row; the row must be among the children that exist at that moment.
		l.getChildAt(l.getHeaderViewsCount() + row).findViewById(R.id.rela_shouye_item).performClick();
		return next(main);
	}

	// Counts the server's news items whose newstype equals type. optInt gives 0 for a missing
	// field, so such items count only when type is 0.
	private static int news(int type) {
		int n = 0;
		for (JSONObject o : server.news) {
			n += o.optInt("newstype") == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void announcementsPageAndOpen() throws Exception {
		MainActivity main = main();
		PullToRefreshListView list = tab(main, R.id.radio_gonggaolan, R.id.list_gonggao);
		// The first page holds 5 announcements, fewer than the server has.
		assertEquals(5, rows(list.getRefreshableView()).size());
		assertTrue(texts(list).startsWith("Shuttle buses run every 15 minutes\n"));
		// A pull up loads the rest until the rows equal every type-1 item. The pull down after it
		// must end on that same count, not a doubled one.
		pull(list, true);
		idleUntil(() -> rows(list.getRefreshableView()).size() == news(1), 10000);
		pull(list, false);
		idleUntil(() -> rows(list.getRefreshableView()).size() == news(1), 10000);
		assertEquals("http://files.example/news/news.html?id=6", web(open(main, list, 0)));
	}

	@Test
	public void industryNewsListAndOpen() {
		MainActivity main = main();
		PullToRefreshListView list = tab(main, R.id.radio_zixun, R.id.list_news);
		// Unlike announcements, every type-2 item is already on the first page.
		assertEquals(news(2), rows(list.getRefreshableView()).size());
		Activity page = open(main, list, 1);
		assertTrue(texts(page.getWindow()).contains("New rules for food labels\n"));
		assertEquals("http://files.example/news/news.html?id=7", web(page));
	}

	@Test
	public void concurrentEventsListAndPullUpPastTheEndAddsNothing() throws Exception {
		MainActivity main = main();
		PullToRefreshListView list = tab(main, R.id.radio_yantaohui, R.id.list_tongqi);
		assertEquals(news(3), rows(list.getRefreshableView()).size());
		// Every type-3 item is shown already, so the pull up past the end must change nothing.
		// Since there is no change to wait for, settle waits instead.
		pull(list, true);
		settle();
		assertEquals(news(3), rows(list.getRefreshableView()).size());
		assertEquals("http://files.example/news/news.html?id=10", web(open(main, list, 0)));
	}

	@Test
	public void aPullDownWithoutNetworkEndsOnEachTab() throws Exception {
		MainActivity main = main();
		// Each pair holds a tab's radio button and its list's id.
		int[][] tabs = { { R.id.radio_gonggaolan, R.id.list_gonggao }, { R.id.radio_zixun, R.id.list_news },
				{ R.id.radio_yantaohui, R.id.list_tongqi } };
		for (int[] t : tabs) {
			PullToRefreshListView list = tab(main, t[0], t[1]);
			offline(true);
			try {
				// This class's own pull has the same parameter types and hides the static import,
				// so AppHost's pull must be named with its class.
				AppHost.pull(list, true);
			} finally {
				offline(false);
			}
			// After the failed pull, every row the list holds must still be shown.
			assertEquals(rows(list.getRefreshableView()).size(), shownRows(list.getRefreshableView()));
		}
	}

	// ---- feedback and the web forms ----

	@Test
	public void feedbackIsSentAndClearedAndEmptyIsRefused() {
		login(101);
		MainActivity main = main();
		View lianxi = menu(main, R.id.radio_lianxi);
		EditText text = lianxi.findViewById(R.id.edit_your_jianyi);
		int before = server.feedback.size();
		// Whitespace only is refused with the baogui toast, and nothing is sent.
		text.setText("   ");
		lianxi.findViewById(R.id.button_lianxi_send).performClick();
		assertEquals(main.getString(R.string.baogui), ShadowToast.getTextOfLatestToast());
		// The server keeps the content with every space removed, inner ones too: " More  parking,
		// please " arrives as "Moreparking,please".
		text.setText(" More  parking, please ");
		lianxi.findViewById(R.id.button_lianxi_send).performClick();
		// The field is cleared after a successful send, which makes the clearing the signal to
		// wait for.
		idleUntil(() -> text.getText().length() == 0, 10000);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.feedback.size());
		JSONObject sent = server.feedback.get(before);
		assertEquals(101, sent.optInt("userid"));
		assertEquals("Moreparking,please", sent.optString("content"));
	}

	@Test
	public void feedbackWithAWrongPasswordIsNotStored() throws Exception {
		login(101);
		// The stored password is overwritten after login, so the request carries user 101 with a
		// password the server refuses.
		prefs().edit().putString("password", "wrong").commit();
		MainActivity main = main();
		View lianxi = menu(main, R.id.radio_lianxi);
		EditText text = lianxi.findViewById(R.id.edit_your_jianyi);
		int before = server.feedback.size();
		text.setText("Hello");
		lianxi.findViewById(R.id.button_lianxi_send).performClick();
		settle();
		// On refusal the text stays in the field, and the server stores nothing.
		assertEquals("Hello", text.getText().toString());
		assertEquals(before, server.feedback.size());
	}

	@Test
	public void boothBookingLoadsTheServersPage() {
		MainActivity main = main();
		WebView web = menu(main, R.id.radio_yuding).findViewById(R.id.web_booth);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		// Default qualifiers give lang=en in the booking URL; the zh test below gets lang=zh.
		assertEquals("http://files.example/pages/booking.html?lang=en", shadowOf(web).getLastLoadedUrl());
		assertEquals("Please fill in the form", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "zh")
	public void visitorPreRegistrationLoadsTheServersPage() {
		MainActivity main = main();
		WebView web = menu(main, R.id.radio_yudengji).findViewById(R.id.web_audience);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		assertEquals("http://files.example/pages/visitor.html?lang=zh", shadowOf(web).getLastLoadedUrl());
	}

	// ---- maps ----

	/** Opens Map from the menu and taps the row with the given text; returns the started MapListActivity. */
	private static Activity mapRow(MainActivity main, String name) {
		ListView list = menu(main, R.id.radio_zhanhuiMap).findViewById(R.id.list_map);
		return openRow(main, list, name);
	}

	/** Waits for the list's row with the given text, taps it and starts the screen it asks for. */
	private static Activity openRow(Activity from, ListView list, String name) {
		// Waits until some row's text holds the name. It then clicks every child whose whole text
		// is exactly the name, so two matching rows would both be clicked.
		idleUntil(() -> texts(list).contains(name + "\n"), 10000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals(name + "\n")) {
				list.getChildAt(i).findViewById(R.id.linear_zhanhui_map).performClick();
			}
		}
		return next(from);
	}

	private static Activity openMap(Activity mapList, String name) {
		return openRow(mapList, (ListView) mapList.findViewById(R.id.list_maplist), name);
	}

	/** Answers the map update offer: update or cancel. */
	private static void answerUpdate(boolean update) {
		// Update is the dialog's negative button and cancel its positive one.
		idleUntil(() -> dialog() instanceof AlertDialog, 10000);
		((AlertDialog) dialog()).getButton(update ? DialogInterface.BUTTON_NEGATIVE
				: DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String mapUrl(Activity map) {
		WebView web = map.findViewById(R.id.web_map_html);
		// Allows 20 s, as a map may first have to be downloaded.
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void floorPlansListTheHallMaps() throws Exception {
		MainActivity main = main();
		Activity plans = mapRow(main, main.getString(R.string.pingmian));
		assertTrue(plans instanceof MapListActivity);
		ListView list = plans.findViewById(R.id.list_maplist);
		idleUntil(() -> list.getChildCount() > 0, 10000);
		// The rows list the master plan and then halls N1 and N2, in the server's order.
		assertEquals("Master Floorplan\nN1\nN2\n", texts(list));
	}

	@Test
	public void mapIsUpdatedThenShownFromTheDownload() throws Exception {
		MainActivity main = main();
		// Accepting the update downloads N2.html into UpdateMap's folder, and the WebView loads
		// that file. Its bytes must equal the stub server's copy.
		Activity map = openMap(mapRow(main, main.getString(R.string.pingmian)), "N2");
		answerUpdate(true);
		String url = mapUrl(map);
		File page = new File(UpdateMap.SAVE_HTML_PATH, "N2.html");
		assertEquals("file://" + page.getPath(), url);
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/maps/N2.html").toPath()), "UTF-8"),
				new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		assertNull(dialog());
	}

	@Test
	public void masterPlanIsUpdatedThenShownAsAPicture() throws Exception {
		MainActivity main = main();
		// The master plan is a JPEG, so after its download it is shown as an img tag through
		// loadDataWithBaseURL rather than loaded as a URL.
		Activity map = openMap(mapRow(main, main.getString(R.string.pingmian)), "Master Floorplan");
		answerUpdate(true);
		WebView web = map.findViewById(R.id.web_map_html);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000);
		File plan = new File(UpdateMap.SAVE_HTML_PATH, "quanjing.jpg");
		assertEquals("<img src=\"file://" + plan.getPath() + "\" />", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Equal lengths show that the whole picture was written.
		assertEquals(new File("stubs/server/files/maps/quanjing.jpg").length(), plan.length());
	}

	@Test
	public void favouritesRowListsTheirHallsAndMarksTheirBooths() throws Exception {
		int first = server.favouriteExhibitors.get(101).iterator().next();
		// The hall is "N" plus the stand's first character; for example, stand 1A01 gives hall N1.
		String stand = server.exhibitors.get(first).getString("StandNo"), hall = "N" + stand.charAt(0);
		login(101);
		MainActivity main = main();
		Activity halls = mapRow(main, main.getString(R.string.shoucang_map));
		Activity map = openMap(halls, hall);
		// Declining the update makes the map load the bundled asset page. The favourite stands
		// follow id=, each ending with a comma.
		answerUpdate(false);
		String url = mapUrl(map);
		assertTrue(url, url.startsWith("file:///android_asset/" + hall + ".html?id=") && url.contains(stand + ","));
	}

	@Test
	public void favouritesHallsReloadedWithoutNetworkShowNoRowsTheyNoLongerHold() throws Exception {
		login(101);
		Activity halls = mapRow(main(), s(R.string.shoucang_map));
		Activity map = openMap(halls, "N" + server.exhibitors.get(1).getString("StandNo").charAt(0));
		answerUpdate(false);
		ListView list = halls.findViewById(R.id.list_maplist);
		offline(true);
		try {
			// Delivers a cancelled result from the map to the halls list as if the map had closed.
			// The reload this starts fails offline, and the list must then show no rows.
			shadowOf(halls).receiveResult(map.getIntent(), Activity.RESULT_CANCELED, null);
			replied();
			assertEquals(s(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
			assertEquals(0, shownRows(list));
		} finally {
			offline(false);
		}
	}

	/** The visitor's favourites are taken off the server for this test (and given back). */
	@Test
	public void noFavouritesRowWithoutFavourites() throws Exception {
		// This set is the server's own, so clearing it changes what the server answers; the
		// finally puts the ids back for the other tests.
		Set<Integer> mine = server.favouriteExhibitors.get(101);
		List<Integer> kept = new ArrayList<>(mine);
		mine.clear();
		try {
			login(101);
			MainActivity main = main();
			ListView list = menu(main, R.id.radio_zhanhuiMap).findViewById(R.id.list_map);
			// The check is that the favourites row never appears, so there is nothing to wait for
			// and settle is used.
			settle();
			assertEquals(main.getString(R.string.pingmian) + "\n", texts(list));
		} finally {
			mine.addAll(kept);
		}
	}

	@Test
	public void boothLinkOnAMapOpensItsExhibitor() throws Exception {
		MainActivity main = main();
		Activity map = openMap(mapRow(main, main.getString(R.string.pingmian)), "N1");
		answerUpdate(false);
		WebView web = map.findViewById(R.id.web_map_html);
		assertEquals("file:///android_asset/N1.html", mapUrl(map));
		// Calls the map's WebViewClient directly with a booth link. It must take the link (true),
		// start ExhibitionInfoActivity with the stand, set result 200 and finish the map.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"file:///android_asset/booth.html?hall=N1&targetID=1A01"));
		Intent exhibitor = shadowOf(map).getNextStartedActivity();
		assertEquals(ExhibitionInfoActivity.class.getName(), exhibitor.getComponent().getClassName());
		assertEquals("1A01", exhibitor.getStringExtra("standNo"));
		assertEquals(200, shadowOf(map).getResultCode());
		assertTrue(map.isFinishing());
	}
}

/*
 * Robolectric tests cover collecting exhibitors and products: the toggles on exhibitor and product
 * pages, the favourites menu's two tabs for a visitor and for an exhibitor, product detail and
 * saving a contact person. Each test drives the screens and compares view text and toasts with the
 * test server's favourite maps. Since a toggle changes that shared server state, tests that add a
 * favourite toggle again to give it back, some in a finally block. Offline and stale-password
 * cases check that the server's maps and the buttons stay as they were.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Collecting exhibitors and products, the favourites' tabs, product detail and saving contacts. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	/**
	 * User ids on the test server: a visitor, an exhibitor whose collectors are listed, and a
	 * visitor with no favourites.
	 */
	static final int VISITOR = 101, EXHIBITOR = 201, NO_FAVOURITES = 107;

	@Before
	public void setUp() {
		startServer();
	}

	static Set<Integer> favourites(Map<Integer, Set<Integer>> of, int userid) {
		// A user absent from the map counts as having no favourites. The empty set returned is
		// immutable, so callers may only read it.
		return of.getOrDefault(userid, Collections.emptySet());
	}

	static Activity product(int id) {
		// Opens ZhanpinInfoActivity with the product id as its id extra.
		return open(ZhanpinInfoActivity.class, new Intent().putExtra("id", id));
	}

	/** Taps a view and waits for the reply; returns the toast. */
	static String tap(View v) {
		// The toast is reset first, so a null return means the tap produced no toast.
		ShadowToast.reset();
		v.performClick();
		replied();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visitor taps an exhibitor's collect button. */
	static void visitorTogglesExhibitor(int id) {
		login(VISITOR);
		// Each call flips the favourite, so a second call gives it back; tests pair calls this
		// way.
		tap(CatalogueTest.detail(id).findViewById(R.id.linear_info_coll));
	}

	/** Opens the menu's favourites and returns the main screen once tab 1 is shown. */
	static Activity favouritesMenu() {
		Activity main = main();
		// Idling 200 ms lets the fragment switch land, and replied then waits for the first tab's
		// request.
		main.findViewById(R.id.radio_shoucang).performClick();
		idle(200);
		replied();
		return main;
	}

	/** The view of the favourites' tab shown. */
	static View tab(Activity main) {
		// The favourites' tabs are child fragments in Frame_shoucang, inside the main screen's
		// Frame_replace fragment.
		return main.getFragmentManager().findFragmentById(R.id.Frame_replace).getChildFragmentManager()
				.findFragmentById(R.id.Frame_shoucang).getView();
	}

	/** The rows of a tab's pull-to-refresh list. */
	static List<View> rows(View tab, int list) {
		return AppHost.rows(list(tab.findViewById(list)));
	}

	static List<String> names(List<View> rows, int id) {
		List<String> out = new ArrayList<>();
		for (View r : rows) {
			// One entry per row: the text of that row's id view.
			out.add(text(r, id));
		}
		return out;
	}

	/** The visitors' names the server lists for the exhibitor, in its order. */
	static List<String> collectors(int exhibitorid) {
		List<String> out = new ArrayList<>();
		// The order follows server.accounts' iteration, which the tests compare with the order the
		// tab shows.
		for (JSONObject a : server.accounts.values()) {
			if (favourites(server.favouriteExhibitors, a.optInt("userid")).contains(exhibitorid)) {
				out.add(a.optString("username"));
			}
		}
		return out;
	}

	@Test
	public void visitorCollectsAndUncollectsAnExhibitorOnItsPageAndOnAProductsPage() {
		login(VISITOR);
		Activity info = CatalogueTest.detail(3);
		assertEquals(s(R.string.collect), text(info, R.id.text_info_coll));
		assertEquals("Added to favourites", tap(info.findViewById(R.id.linear_info_coll)));
		assertEquals(s(R.string.colled), text(info, R.id.text_info_coll));
		assertTrue(favourites(server.favouriteExhibitors, VISITOR).contains(3));
		assertEquals("Removed from favourites", tap(info.findViewById(R.id.linear_info_coll)));
		assertEquals(s(R.string.collect), text(info, R.id.text_info_coll));
		assertFalse(favourites(server.favouriteExhibitors, VISITOR).contains(3));

		// Product 6 belongs to exhibitor 3. Collecting it therefore adds exhibitor 3, whose own
		// page then shows colled, and uncollecting it from the product removes the exhibitor
		// again.
		Activity p = product(6); // Milano Dairy's
		assertEquals(s(R.string.collect), text(p, R.id.text_zhanpin_coll));
		assertEquals("Added to favourites", tap(p.findViewById(R.id.linear_zhanpin_coll)));
		assertEquals(s(R.string.colled), text(p, R.id.text_zhanpin_coll));
		assertTrue(favourites(server.favouriteExhibitors, VISITOR).contains(3));
		assertEquals(s(R.string.colled), text(CatalogueTest.detail(3), R.id.text_info_coll));
		tap(p.findViewById(R.id.linear_zhanpin_coll));
		assertEquals(s(R.string.collect), text(p, R.id.text_zhanpin_coll));
		assertFalse(favourites(server.favouriteExhibitors, VISITOR).contains(3));
	}

	@Test
	public void visitorSeesItsCollectedExhibitorsAToZAndOpensOne() throws Exception {
		// Adds exhibitor 3 to the visitor's favourites; the last tap of the test gives it back.
		visitorTogglesExhibitor(3);
		Activity main = favouritesMenu();
		assertEquals(s(R.string.zhanshang), text(main, R.id.radio_zhanshang));
		List<String> want = new ArrayList<>();
		for (int id : favourites(server.favouriteExhibitors, VISITOR)) {
			want.add(server.exhibitors.get(id).getString("CompanyName_eng"));
		}
		// Sorted, since the tab lists the names A to Z.
		Collections.sort(want);
		assertTrue(want.contains("Milano Dairy S.p.A."));
		ListView list = CatalogueTest.shows((ListView) tab(main).findViewById(R.id.listview_exhi_shoucang), R.id.englishCompany2, want);
		CatalogueTest.row(list, "Milano Dairy S.p.A.", R.id.englishCompany2).findViewById(R.id.LinearLayout2).performClick();
		Activity info = next(main);
		assertEquals(3, info.getIntent().getIntExtra("id", 0));
		replied();
		assertEquals("Milano Dairy S.p.A.", text(info, R.id.text_info_en));
		assertEquals(s(R.string.colled), text(info, R.id.text_info_coll));
		tap(info.findViewById(R.id.linear_info_coll)); // and gives it back
		assertFalse(favourites(server.favouriteExhibitors, VISITOR).contains(3));
	}

	@Test
	public void exhibitorSeesTheVisitorsWhoCollectedItPagedByPulls() {
		// Visitor 101 collects exhibitor 1. The finally toggles it back even when an assert fails,
		// and the check after it confirms the result.
		visitorTogglesExhibitor(1);
		try {
			login(EXHIBITOR);
			Activity main = favouritesMenu();
			assertEquals(s(R.string.guan_zhong), text(main, R.id.radio_zhanshang));
			View tab = tab(main);
			List<String> all = collectors(1);
			// Six collectors with five on the first page, so a pull down (false) adds the sixth. A
			// second pull down finds nothing more, and a pull up ends on all six as well.
			assertEquals(6, all.size());
			assertEquals(all.subList(0, 5), names(rows(tab, R.id.list_shoucang_guanzhong), R.id.text_coll_guanzhong_name));
			PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_shoucang_guanzhong);
			pull(list, false);
			assertEquals(all, names(rows(tab, R.id.list_shoucang_guanzhong), R.id.text_coll_guanzhong_name));
			pull(list, false); // nothing more: the list stays
			pull(list, true);
			List<View> rows = rows(tab, R.id.list_shoucang_guanzhong);
			assertEquals(all, names(rows, R.id.text_coll_guanzhong_name));
			assertEquals(View.VISIBLE, list.getVisibility());
			JSONObject zhang = server.accounts.get(102);
			// Zhang Wei's row (account 102) shows the name and then four labelled lines with the
			// account's phone, usergh, fax and mail values.
			assertEquals("Zhang Wei\n" + s(R.string.phone_coll) + zhang.optString("userphone") + "\n" + s(R.string.zuoji_coll)
					+ zhang.optString("usergh") + "\n" + s(R.string.fax_coll) + zhang.optString("userfax") + "\n"
					+ s(R.string.email_coll) + zhang.optString("usermail") + "\n", texts(rows.get(all.indexOf("Zhang Wei"))));
		} finally {
			visitorTogglesExhibitor(1);
		}
		assertFalse(favourites(server.favouriteExhibitors, VISITOR).contains(1));
	}

	/** The exhibitor pulls its visitors' list down with no network and leaves for the products' tab before the reply. */
	@Test
	public void leavingTheTabDuringAFailingReloadIsHarmless() throws Exception {
		login(EXHIBITOR);
		Activity main = favouritesMenu();
		View list = tab(main).findViewById(R.id.list_shoucang_guanzhong);
		offline(true);
		try {
			long t = SystemClock.uptimeMillis();
			// A real drag at x 100: down at y 300, then moves through 340, 350 and 1100, so the
			// list sees a pull from the top.
			for (float y : new float[] { 300, 340, 350, 1100 }) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			// Releasing the pull starts a reload, which fails offline.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1100, 0));
			main.findViewById(R.id.radio_zhanpin).performClick();
			// Runs the tab switch now, so the products tab is in place before replied delivers the
			// failed reply.
			main.getFragmentManager().findFragmentById(R.id.Frame_replace).getChildFragmentManager().executePendingTransactions();
			replied();
		} finally {
			offline(false);
		}
		// The products tab shows its empty view even though the reply landed after the visitors'
		// tab had been left.
		assertEquals(View.VISIBLE, tab(main).findViewById(R.id.rela_zhanpin_coll).getVisibility());
	}

	@Test
	public void exhibitorRemovesAVisitorFromItsList() {
		visitorTogglesExhibitor(1);
		assertTrue(favourites(server.favouriteExhibitors, VISITOR).contains(1));
		login(EXHIBITOR);
		View tab = tab(favouritesMenu());
		List<View> rows = rows(tab, R.id.list_shoucang_guanzhong);
		// Tapping the row's image opens a choice, and choose picks the del entry.
		rows.get(names(rows, R.id.text_coll_guanzhong_name).indexOf("Li Lei")).findViewById(R.id.image_guanzhong_del).performClick();
		ShadowToast.reset();
		choose(s(R.string.del));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(favourites(server.favouriteExhibitors, VISITOR).contains(1));
		assertFalse(names(rows(tab, R.id.list_shoucang_guanzhong), R.id.text_coll_guanzhong_name).contains("Li Lei"));
	}

	@Test
	public void exhibitorSavesAVisitorToContacts() {
		login(EXHIBITOR);
		View tab = tab(favouritesMenu());
		List<View> rows = rows(tab, R.id.list_shoucang_guanzhong);
		rows.get(names(rows, R.id.text_coll_guanzhong_name).indexOf("Zhang Wei")).findViewById(R.id.image_guanzhong_del).performClick();
		choose(s(R.string.save_bendi));
		assertEquals(s(R.string.saved), ShadowToast.getTextOfLatestToast());
		JSONObject zhang = server.accounts.get(102);
		// The saved contact holds the name, then userphone, usermail, usergh and userfax, in that
		// order and with those type numbers.
		assertEquals(List.of("name Zhang Wei", "phone_v2 2 " + zhang.optString("userphone"), "email_v2 2 " + zhang.optString("usermail"),
				"phone_v2 3 " + zhang.optString("usergh"), "phone_v2 4 " + zhang.optString("userfax")), savedContact());
	}

	@Test
	public void aRefusedContactsSaveSaysItFailed() {
		login(EXHIBITOR);
		View tab = tab(favouritesMenu());
		// saveRefused returns the toast shown after a contacts save that fails.
		assertEquals(s(R.string.re_error), saveRefused(rows(tab, R.id.list_shoucang_guanzhong).get(0).findViewById(R.id.image_guanzhong_del)));
	}

	@Test
	public void secondTabListsMyCollectedProductsAndOpensOne() {
		login(VISITOR);
		// right(...) is the top bar's right view, the product's collect button.
		tap(right(product(2), R.id.TopbarView_zhanpin_info));
		assertTrue(favourites(server.favouriteProducts, VISITOR).contains(2));
		Activity main = favouritesMenu();
		main.findViewById(R.id.radio_zhanpin).performClick();
		idle(200);
		replied();
		View tab = tab(main);
		// Row order is expected to match the server set's iteration, so a product's index in ids
		// is its row index.
		List<Integer> ids = new ArrayList<>(favourites(server.favouriteProducts, VISITOR));
		List<View> rows = rows(tab, R.id.list_shoucang_zhanpin);
		assertEquals(ids.size(), rows.size());
		View row = rows.get(ids.indexOf(2));
		assertEquals("Berlin Kitchen GmbH\n柏林厨具公司\nKitchen equipment\nCombi oven\n", texts(row));
		row.findViewById(R.id.linear_coll_zhanpinall).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ZhanpinInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));
	}

	@Test
	public void productsTabReplacedBeforeItsFailedReplyLands() throws Exception {
		login(VISITOR);
		Activity main = favouritesMenu();
		offline(true);
		try {
			main.findViewById(R.id.radio_zhanpin).performClick();
			main.findViewById(R.id.radio_zhanpin).performClick(); // a new list replaces the first before its reply
			replied();
			assertEquals(s(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, tab(main).findViewById(R.id.rela_zhanpin_coll).getVisibility());
		} finally {
			offline(false);
		}
	}

	@Test
	public void productDetailShowsNamePicturesCardAndAttributes() throws Exception {
		login(VISITOR);
		Activity p = product(1);
		JSONObject goods = server.products.get(1), card = server.accounts.get(EXHIBITOR);
		assertEquals(goods.getString("goods_name"), text(p, R.id.text_product_name));
		assertEquals(goods.getString("goods_desc"), text(p, R.id.text_product_jianjie));
		assertEquals(card.getString("username"), text(p, R.id.text_info_name));
		assertEquals("Shanghai Fine Food Co., Ltd.\n上海美食有限公司\n" + s(R.string.phone_coll)
				+ card.getString("userphone") + "\n" + s(R.string.zuoji_coll) + card.getString("usergh") + "\n" + s(R.string.fax_coll)
				+ card.getString("userfax") + "\n" + s(R.string.email_coll) + card.getString("usermail") + "\n",
				texts(p.findViewById(R.id.linear_zhanpin_bottom)));
		assertEquals("Stand\n1A01\nProduct Index\nMeat\n", texts(p.findViewById(R.id.forlist_zhanpin)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.linear_zhanpin_info).getVisibility());
		p.findViewById(R.id.image_info_one).performClick();
		Intent big = shadowOf(p).getNextStartedActivity();
		assertEquals(BigPhotoActivity.class.getName(), big.getComponent().getClassName());
		JSONArray photos = goods.getJSONArray("photos");
		// join puts quotes around each string and may escape slashes; the replaces strip both, so
		// the extra is compared as a plain comma-separated list.
		assertEquals(photos.join(",").replace("\"", "").replace("\\/", "/"), big.getStringExtra("image"));
	}

	@Test
	public void topBarCollectsAndUncollectsTheProduct() {
		login(VISITOR);
		TextView collect = (TextView) right(product(4), R.id.TopbarView_zhanpin_info);
		assertEquals(s(R.string.coll_zhanpin), collect.getText().toString());
		assertEquals("Added to favourites", tap(collect));
		assertEquals(s(R.string.colled), collect.getText().toString());
		assertTrue(favourites(server.favouriteProducts, VISITOR).contains(4));
		assertEquals("Removed from favourites", tap(collect));
		assertEquals(s(R.string.coll_zhanpin), collect.getText().toString());
		assertFalse(favourites(server.favouriteProducts, VISITOR).contains(4));
	}

	@Test
	public void savesTheProductsContactPerson() {
		login(VISITOR);
		Activity p = product(1);
		// The image opens the same save choice for the product's contact, which is exhibitor
		// account 201.
		p.findViewById(R.id.image_zhanpin_reflu).performClick();
		choose(s(R.string.save_bendi));
		assertEquals(s(R.string.saved), ShadowToast.getTextOfLatestToast());
		JSONObject card = server.accounts.get(EXHIBITOR);
		assertEquals(List.of("name " + card.optString("username"), "phone_v2 2 " + card.optString("userphone"),
				"email_v2 2 " + card.optString("usermail"), "phone_v2 3 " + card.optString("usergh"),
				"phone_v2 4 " + card.optString("userfax")), savedContact());
		// A second save of the same card, this time refused, must report re_error.
		assertEquals(s(R.string.re_error), saveRefused(p.findViewById(R.id.image_zhanpin_reflu)));
	}

	@Test
	public void collectTappedWithoutNetworkSaysSoAndChangesNothing() throws Exception {
		login(VISITOR);
		Activity info = CatalogueTest.detail(3), p = product(4);
		// The text of both favourite maps is kept, so any change made offline shows up as a
		// different string.
		String before = server.favouriteExhibitors.toString() + server.favouriteProducts;
		offline(true);
		try {
			assertEquals(s(R.string.network_not_connected), tap(info.findViewById(R.id.linear_info_coll)));
			assertEquals(s(R.string.network_not_connected), tap(p.findViewById(R.id.linear_zhanpin_coll)));
			assertEquals(s(R.string.network_not_connected), tap(right(p, R.id.TopbarView_zhanpin_info)));
		} finally {
			offline(false);
		}
		assertEquals(s(R.string.collect), text(info, R.id.text_info_coll));
		assertEquals(s(R.string.collect), text(p, R.id.text_zhanpin_coll));
		assertEquals(before, server.favouriteExhibitors.toString() + server.favouriteProducts);
	}

	@Test
	public void visitorWithoutFavouritesSeesTheEmptyViews() {
		login(NO_FAVOURITES);
		Activity main = favouritesMenu();
		assertEquals(View.VISIBLE, tab(main).findViewById(R.id.rela_exhibiti_coll).getVisibility());
		assertEquals(View.GONE, tab(main).findViewById(R.id.listview_exhi_shoucang).getVisibility());
		main.findViewById(R.id.radio_zhanpin).performClick();
		idle(200);
		replied();
		View tab = tab(main);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rela_zhanpin_coll).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.list_shoucang_zhanpin).getVisibility());
	}

	@Test
	public void wrongPasswordIsRefusedAndChangesNothing() {
		login(VISITOR);
		// Login succeeds first, and the stale password then makes each collect request and the
		// products tab's load fail with the server's message.
		prefs().edit().putString("password", "stale").commit();
		String before = server.favouriteExhibitors.toString() + server.favouriteProducts;
		Activity info = CatalogueTest.detail(3);
		assertEquals("Wrong userid or password", tap(info.findViewById(R.id.linear_info_coll)));
		assertEquals(s(R.string.collect), text(info, R.id.text_info_coll));
		Activity p = product(4);
		assertEquals("Wrong userid or password", tap(right(p, R.id.TopbarView_zhanpin_info)));
		assertEquals(s(R.string.coll_zhanpin), ((TextView) right(p, R.id.TopbarView_zhanpin_info)).getText().toString());
		assertEquals(before, server.favouriteExhibitors.toString() + server.favouriteProducts);
		Activity main = favouritesMenu();
		main.findViewById(R.id.radio_zhanpin).performClick();
		idle(200);
		replied();
		// The products tab's request is refused too, and the tab shows its empty view.
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab(main).findViewById(R.id.rela_zhanpin_coll).getVisibility());
	}
}

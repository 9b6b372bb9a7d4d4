/*
 * Robolectric tests that sign in a stub-server account or stay a guest, then start the app through
 * LaunchTest.launchApp or AppHost.main, open the catalogue and drive its A-Z list, side bar, name
 * search, hall panel, country and category searches and the exhibitor detail. The server's replies
 * land on request threads, so every check waits through AppHost's idleUntil, mostly via shows,
 * until the rows equal what is expected. Rows are found by the exact text of one child view. setUp
 * runs before each test and makes sure the stub server is running and the proxy points at it.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.db.StaticDB;
import com.allavik.sidebar.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exhibitor catalogue, its searches and an exhibitor's detail. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * The four English names in the order the full catalogue must show them; catalogue() and the
	 * checks that a filter was cleared wait for exactly this list, so a change to the server's
	 * exhibitors means changing it too.
	 */
	static final List<String> ALL = Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG", "Milano Dairy S.p.A.",
			"Shanghai Fine Food Co., Ltd.");

	@Before
	public void setUp() {
		// Besides starting the server once, this sets the proxy port back to it, mounts external
		// storage and forgets the main screens of an earlier test.
		startServer();
	}

	/** Opens the menu's catalogue entry on a main screen and waits for its A-Z list of all exhibitors. */
	static ListView catalogue(Activity main) {
		// The list view only exists once the menu entry has put its page in place, so the id is
		// awaited before shows can read rows.
		main.findViewById(R.id.radio_huikan).performClick();
		idleUntil(() -> main.findViewById(R.id.listview_index) != null, 5000);
		return shows((ListView) main.findViewById(R.id.listview_index), R.id.englishCompany2, ALL);
	}

	/** The texts of the given view in each row a list shows. */
	static List<String> names(ListView list, int id) {
		// Reads only the rows the ListView has laid out as children, not its adapter, so rows
		// scrolled out of sight are left out, unlike AppHost.rowTexts.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), id));
		}
		return out;
	}

	/**
	 * Returns the first laid-out row whose view with this id shows exactly name; the error lists
	 * what the rows did show.
	 */
	static View row(ListView list, String name, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), id))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + names(list, id));
	}

	/** The texts an exhibitor's detail shows in its rows. */
	static String detail(Activity info) {
		return texts(info.findViewById(R.id.forlistiew_exhi_info));
	}

	/**
	 * Opens exhibitor id's detail and, through open, waits until no request is running and no
	 * progress dialog shows.
	 */
	static Activity detail(int id) {
		return open(ExhibitionInfoActivity.class, new Intent().putExtra("id", id));
	}

	/** A row of an exhibitor's detail by its name. */
	static View item(Activity info, String name) {
		ViewGroup rows = (ViewGroup) info.findViewById(R.id.forlistiew_exhi_info);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.text_exhi_item_name))) {
				// Returns the row's inner layout rather than the row, since that is the view the
				// tests tap.
				return rows.getChildAt(i).findViewById(R.id.linear_exhibi_item);
			}
		}
		throw new AssertionError("no row " + name + " in " + detail(info));
	}

	/** Waits until a list's rows show these texts in the given view. */
	static ListView shows(ListView list, int id, List<String> want) {
		// The lists are compared with equals, so order and count must both match; an empty want
		// waits until no row is laid out.
		idleUntil(() -> want.equals(names(list, id)), 20000);
		return list;
	}

	/** Whether the server holds a view of the exhibitor by the visitor since the given Unix second. */
	static boolean viewed(int visitor, int exhibitor, long since) {
		// Loops over a copy of server.views; only the first view matching visitor and exhibitor is
		// checked, and its looktime string is read as Unix seconds.
		for (JSONObject v : new ArrayList<>(server.views)) {
			if (v.optInt("visitorid") == visitor && v.optInt("exhibitorid") == exhibitor) {
				return Long.parseLong(v.optString("looktime")) >= since;
			}
		}
		return false;
	}

	@Test
	public void catalogueIsDownloadedSortedWithSideBar() {
		// Writes account 101's login into "userinfo" before the app starts, as a real login would.
		login(101);
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		// The stored version and the four rows in ExhibitionList show the catalogue was downloaded
		// and saved, not read from the bundled table.
		assertEquals("1", prefs().getString("exhibitor_version_old", ""));
		assertEquals(4, StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null).getCount());
		// With 4 letters, touch divides the bar into 27 cells and centres the 4 used ones; index 2
		// is the third letter, "M" for Milano, and the list selects position 2.
		touch((SideBar) main.findViewById(R.id.sidebar_index), 2, 4);
		assertEquals("M", text(main, R.id.dialog_index));
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void searchFiltersByNameAndClearRestores() {
		login(101);
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		main.findViewById(R.id.image_huikan_seach).performClick();
		TextView edit = (TextView) main.findViewById(R.id.edit_huikan);
		// "kitchen" in lower case still matches "Berlin Kitchen GmbH".
		edit.setText("kitchen");
		shows(list, R.id.englishCompany2, Arrays.asList("Berlin Kitchen GmbH"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_huikan_del).getVisibility());
		// One more letter matches no one, so the list must empty rather than keep the last match.
		edit.setText("kitchens");
		shows(list, R.id.englishCompany2, Arrays.asList());
		main.findViewById(R.id.image_huikan_del).performClick();
		shows(list, R.id.englishCompany2, ALL);
		assertEquals(View.GONE, main.findViewById(R.id.image_huikan_del).getVisibility());
	}

	@Test
	public void hallPanelFiltersAndAllRestores() {
		login(101);
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		main.findViewById(R.id.linear_huikan).performClick();
		ListView halls = (ListView) main.findViewById(R.id.list_huikan_search);
		shows(halls, R.id.text_map_name, Arrays.asList("N1", "N2"));
		// The tap goes to the hall row's inner layout; N2 holds two of the four exhibitors.
		row(halls, "N2", R.id.text_map_name).findViewById(R.id.linear_zhanhui_map).performClick();
		shows(list, R.id.englishCompany2, Arrays.asList("Hamburg Packaging AG", "Milano Dairy S.p.A."));
		assertEquals("N2", text(main, R.id.text_huikan_content));
		assertEquals(View.GONE, main.findViewById(R.id.linear_huikan_pop).getVisibility());
		main.findViewById(R.id.linear_huikan).performClick();
		main.findViewById(R.id.linear_huikan_all).performClick();
		// A second tap before the reload must not add rows twice; the adapter count below checks
		// for four rows, not eight.
		main.findViewById(R.id.linear_huikan_all).performClick(); // again, before the list has reloaded
		shows(list, R.id.englishCompany2, ALL);
		assertEquals(ALL.size(), list.getAdapter().getCount());
		assertEquals(main.getString(R.string.allz_zhanshang), text(main, R.id.text_huikan_content));
	}

	@Test
	public void countryOpensItsExhibitors() {
		login(101);
		Activity main = LaunchTest.launchApp();
		catalogue(main);
		// search taps the search button, then the popup's country entry, and starts the screen it
		// asked for.
		Activity countries = search(main, R.id.linear_seach, R.id.text_huikan_country);
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		shows(list, R.id.chinaCompany, Arrays.asList("China", "France", "Germany", "Italy"));
		assertEquals("1", prefs().getString("country_version_old", ""));
		// Index 2 of the four countries is Germany, so the list selects position 2.
		touch((SideBar) countries.findViewById(R.id.sidrbar_country), 2, 4);
		assertEquals(2, list.getSelectedItemPosition());
		// Position 2 is passed to match Germany's place in the list.
		list.performItemClick(row(list, "Germany", R.id.chinaCompany), 2, 2);
		Activity company = next(countries);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG"));
		assertEquals(View.GONE, company.findViewById(R.id.Text_nodata_huikanCompany).getVisibility());
		assertTrue(texts(company.findViewById(R.id.TopbarView_huikanCompany)).contains("Germany"));
	}

	@Test
	public void categoryTreeOpensALeafsExhibitors() {
		login(101);
		Activity main = LaunchTest.launchApp();
		catalogue(main);
		Activity categories = search(main, R.id.linear_seach, R.id.text_huikan_leibie);
		ListView list = (ListView) categories.findViewById(R.id.list_category);
		shows(list, R.id.textView_category_item, Arrays.asList("Food", "Equipment"));
		row(list, "Equipment", R.id.textView_category_item).performClick();
		shows(list, R.id.textView_category_item, Arrays.asList("Kitchen equipment", "Packaging machinery"));
		// Back from a sub-level shows the top categories again and leaves the screen open.
		categories.onBackPressed();
		shows(list, R.id.textView_category_item, Arrays.asList("Food", "Equipment"));
		assertFalse(categories.isFinishing());
		row(list, "Food", R.id.textView_category_item).performClick();
		shows(list, R.id.textView_category_item, Arrays.asList("Meat", "Dairy"));
		// Dairy has no sub-level, so its tap starts the exhibitors screen instead.
		row(list, "Dairy", R.id.textView_category_item).performClick();
		Activity company = next(categories);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Milano Dairy S.p.A.", "Shanghai Fine Food Co., Ltd."));
	}

	@Test
	public void rowOpensTheExhibitorsDetail() {
		login(101);
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		// Whole seconds, the unit of looktime, so viewed only counts views recorded from now on.
		long start = System.currentTimeMillis() / 1000;
		row(list, "Shanghai Fine Food Co., Ltd.", R.id.englishCompany2).findViewById(R.id.LinearLayout2).performClick();
		Activity info = next(main);
		// The view reaches the server after the detail opens; the extra idle lets the reply fill
		// the rows.
		idleUntil(() -> viewed(101, 1, start), 20000);
		idle(500);
		assertEquals("上海美食有限公司", text(info, R.id.text_info_zh));
		assertEquals("Shanghai Fine Food Co., Ltd.", text(info, R.id.text_info_en));
		assertEquals("Hall\nn1\nStand\n1A01\nCountry\nChina\nMobile\n+86-21-5555-0101\nFax\n+86-21-5555-0102\n"
				+ "Email\ninfo@finefood.example\nWebsite\nwww.finefood.example\nProduct categories\nMeat\nDairy\n", detail(info));
		// The two action labels for exhibitor 1 differ from those for exhibitor 2 below, so they
		// follow each exhibitor's state for account 101.
		assertEquals(info.getString(R.string.collect) + "\n" + info.getString(R.string.yuyued) + "\n",
				texts(info.findViewById(R.id.linear_exhi_info_all)));
		row(list, "Berlin Kitchen GmbH", R.id.englishCompany2).findViewById(R.id.LinearLayout2).performClick();
		Activity collected = next(main);
		idleUntil(() -> viewed(101, 2, start), 20000);
		idle(500);
		assertEquals(info.getString(R.string.colled) + "\n" + info.getString(R.string.yuyue) + "\n",
				texts(collected.findViewById(R.id.linear_exhi_info_all)));
	}

	@Test
	public void phoneRowCallsAndWebsiteRowOpensThePage() {
		Activity info = detail(1);
		item(info, info.getString(R.string.phone_myprofile)).performClick();
		// The phone row shows a dialog; its call entry starts ACTION_CALL with "tel:" and the
		// mobile number shown in the detail.
		choose(info.getString(R.string.call));
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+86-21-5555-0101", call.getDataString());
		item(info, info.getString(R.string.intent)).performClick();
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(ShouyeWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("www.finefood.example", web.getStringExtra("web"));
	}

	@Test
	public void pictureOpensBigPhotos() {
		Activity info = detail(2);
		ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager_exhiInfo);
		View picture = null;
		// The pager's last ImageView child is taken as the shown picture.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ImageView) {
				picture = pager.getChildAt(i);
			}
		}
		picture.performClick();
		Intent big = shadowOf(info).getNextStartedActivity();
		assertEquals("http://files.example/pic/ex2.png", big.getStringExtra("image"));
		// The picture's URL and position 0 are passed on, and the big view gets one page.
		assertEquals(0, big.getIntExtra("position", -1));
		Activity photos = launch(BigPhotoActivity.class, big);
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.viewpager_big_photo)).getAdapter().getCount());
	}

	@Test
	public void promotionOpensItsPageOrPictures() {
		Activity info = detail(1);
		info.findViewById(R.id.button_info_look).performClick();
		Activity pictures = next(info);
		// Exhibitor 1's promotion opens a two-picture pager, exhibitor 2's a web page with its URL
		// and name, and exhibitor 3 hides the button.
		assertTrue(pictures instanceof InExhibitionActivity);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.myviewPager)).getAdapter().getCount());
		info = detail(2);
		info.findViewById(R.id.button_info_look).performClick();
		Intent page = shadowOf(info).getNextStartedActivity();
		assertEquals(ShouyeWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.berlinkitchen.example/cn/index.html", page.getStringExtra("web"));
		assertEquals("Berlin Kitchen GmbH", page.getStringExtra("content"));
		assertEquals(View.GONE, detail(3).findViewById(R.id.button_info_look).getVisibility());

		// a product's page offers the same promotion: exhibitor 1's pictures
		login(101);
		// The product with id 1 leads to the same two pictures, which the assertions below check.
		Activity product = open(ZhanpinInfoActivity.class, new Intent().putExtra("id", 1));
		product.findViewById(R.id.button_zhanpin_look).performClick();
		pictures = next(product);
		assertTrue(pictures instanceof InExhibitionActivity);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.myviewPager)).getAdapter().getCount());
	}

	/** Before any download (no versions from the start): the list and the countries come from the bundled tables. */
	@Test
	public void bundledCatalogueAndACountryWithoutExhibitors() {
		// No login, so main() takes the login route while no catalogue has been downloaded.
		Activity main = main();
		// The Chinese name sits in the chinaCompany2 view of each row.
		assertTrue(names(catalogue(main), R.id.chinaCompany2).contains("上海美食有限公司")); // and each English name
		Activity countries = search(main, R.id.linear_seach, R.id.text_huikan_country);
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		shows(list, R.id.chinaCompany, Arrays.asList("China", "France", "Germany", "Italy"));
		list.performItemClick(row(list, "Germany", R.id.chinaCompany), 2, 2);
		Activity company = next(countries);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG"));
		// France sits at index 1 and has no exhibitors: the list stays empty and the no-data text
		// shows.
		list.performItemClick(row(list, "France", R.id.chinaCompany), 1, 1);
		company = next(countries);
		idle(500);
		assertEquals(0, ((ListView) company.findViewById(R.id.listview_indexdetail)).getCount());
		assertEquals(View.VISIBLE, company.findViewById(R.id.Text_nodata_huikanCompany).getVisibility());
		// ExhibitionList is still empty, so every row above came from the bundled tables.
		assertEquals(0, StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null).getCount());
	}

	/** A detail from the bundled table once the start has stored the categories; a guest records no view. */
	@Test
	public void bundledDetailNamesStoredCategories() {
		// Starts as a guest; the start stores the categories that the bundled detail then names.
		LaunchTest.launchApp();
		int views = server.views.size();
		Activity info = detail(3);
		assertTrue(detail(info).endsWith("Product categories\nDairy\n"));
		assertEquals(View.GONE, info.findViewById(R.id.linear_exhi_info_all).getVisibility());
		// The server's view count is unchanged, so a guest's detail records no view.
		assertEquals(views, server.views.size());
		// The swapped columns must still put the Chinese name in text_info_zh and the English one
		// in text_info_en.
		info = detail(1); // the bundled table holds the Chinese name in zs_name_en, the English one in zs_name
		assertEquals("上海美食有限公司\nShanghai Fine Food Co., Ltd.", text(info, R.id.text_info_zh) + "\n" + text(info, R.id.text_info_en));
		assertTrue(detail(info).endsWith("Product categories\nMeat\nDairy\n"));
	}
}

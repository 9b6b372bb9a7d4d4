package com.allavik.fhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;

/** C1-C9: the exhibitor catalogue, its searches and an exhibitor's detail. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	static final List<String> ALL = Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG", "Milano Dairy S.p.A.",
			"Shanghai Fine Food Co., Ltd.");

	@Before
	public void setUp() {
		AppHost.startServer();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** The visitor as a phone login leaves it. */
	static void visitor() {
		prefs().edit().putInt("userid", 101).putBoolean("isLogin", true).putString("email", "13800000000")
				.putString("password", "123456").putString("type", "phone").putString("shenfen", "guanzhong")
				.putString("username", "Li Lei").putString("cpname", "Sunrise Catering").putString("head_img", "").commit();
	}

	/** Opens the menu's catalogue entry on a main screen and waits for its A-Z list of all exhibitors. */
	static ListView catalogue(Activity main) {
		main.findViewById(R.id.radio_huikan).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.listview_index) != null, 5000);
		return shows((ListView) main.findViewById(R.id.listview_index), R.id.englishCompany2, ALL);
	}

	/** The texts of the given view in each row a list shows. */
	static List<String> names(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	static View row(ListView list, String name, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + names(list, id));
	}

	/** Touches a side bar at the letter it draws at index i of n. */
	static void touch(SideBar bar, int i, int n) {
		float cell = bar.getHeight() / (float) Math.max(n, 27), y = (bar.getHeight() - cell * n) / 2 + cell * (i + 0.5f);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
	}

	/** The texts an exhibitor's detail shows in its rows. */
	static String detail(Activity info) {
		return AppHost.texts(info.findViewById(R.id.forlistiew_exhi_info));
	}

	static Activity detail(int id) {
		Activity info = AppHost.launch(ExhibitionInfoActivity.class, new Intent().putExtra("id", id));
		AppHost.idle(1000);
		return info;
	}

	/** Taps an entry of the catalogue's search popup and returns the screen it opens. */
	static Activity search(Activity main, int entry) {
		main.findViewById(R.id.linear_seach).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		return AppHost.next(main);
	}

	/** A row of an exhibitor's detail by its name. */
	static View item(Activity info, String name) {
		ViewGroup rows = (ViewGroup) info.findViewById(R.id.forlistiew_exhi_info);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.text_exhi_item_name)).getText().toString())) {
				return rows.getChildAt(i).findViewById(R.id.linear_exhibi_item);
			}
		}
		throw new AssertionError("no row " + name + " in " + detail(info));
	}

	/** Waits until a list's rows show these texts in the given view. */
	static ListView shows(ListView list, int id, List<String> want) {
		AppHost.idleUntil(() -> want.equals(names(list, id)), 20000);
		return list;
	}

	/** Whether the server holds a view of the exhibitor by the visitor since the given Unix second. */
	static boolean viewed(int visitor, int exhibitor, long since) {
		for (JSONObject v : new ArrayList<>(AppHost.server.views)) {
			if (v.optInt("visitorid") == visitor && v.optInt("exhibitorid") == exhibitor) {
				return Long.parseLong(v.optString("looktime")) >= since;
			}
		}
		return false;
	}

	@Test
	public void c1CatalogueIsDownloadedSortedWithSideBar() {
		visitor();
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		assertEquals("1", prefs().getString("exhibitor_version_old", ""));
		assertEquals(4, StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null).getCount());
		touch((SideBar) main.findViewById(R.id.sidebar_index), 2, 4);
		assertEquals("M", ((TextView) main.findViewById(R.id.dialog_index)).getText().toString());
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void c2SearchFiltersByNameAndClearRestores() {
		visitor();
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		main.findViewById(R.id.image_huikan_seach).performClick();
		TextView edit = (TextView) main.findViewById(R.id.edit_huikan);
		edit.setText("kitchen");
		shows(list, R.id.englishCompany2, Arrays.asList("Berlin Kitchen GmbH"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_huikan_del).getVisibility());
		edit.setText("kitchens");
		shows(list, R.id.englishCompany2, Arrays.asList());
		main.findViewById(R.id.image_huikan_del).performClick();
		shows(list, R.id.englishCompany2, ALL);
		assertEquals(View.GONE, main.findViewById(R.id.image_huikan_del).getVisibility());
	}

	@Test
	public void c3HallPanelFiltersAndAllRestores() {
		visitor();
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		main.findViewById(R.id.linear_huikan).performClick();
		ListView halls = (ListView) main.findViewById(R.id.list_huikan_search);
		shows(halls, R.id.text_map_name, Arrays.asList("N1", "N2"));
		row(halls, "N2", R.id.text_map_name).findViewById(R.id.linear_zhanhui_map).performClick();
		shows(list, R.id.englishCompany2, Arrays.asList("Hamburg Packaging AG", "Milano Dairy S.p.A."));
		assertEquals("N2", ((TextView) main.findViewById(R.id.text_huikan_content)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.linear_huikan_pop).getVisibility());
		main.findViewById(R.id.linear_huikan).performClick();
		main.findViewById(R.id.linear_huikan_all).performClick();
		shows(list, R.id.englishCompany2, ALL);
		assertEquals(main.getString(R.string.allz_zhanshang), ((TextView) main.findViewById(R.id.text_huikan_content)).getText().toString());
	}

	@Test
	public void c4CountryOpensItsExhibitors() {
		visitor();
		Activity main = LaunchTest.launchApp();
		catalogue(main);
		Activity countries = search(main, R.id.text_huikan_country);
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		shows(list, R.id.chinaCompany, Arrays.asList("China", "France", "Germany", "Italy"));
		assertEquals("1", prefs().getString("country_version_old", ""));
		touch((SideBar) countries.findViewById(R.id.sidrbar_country), 2, 4);
		assertEquals(2, list.getSelectedItemPosition());
		list.performItemClick(row(list, "Germany", R.id.chinaCompany), 2, 2);
		Activity company = AppHost.next(countries);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG"));
		assertEquals(View.GONE, company.findViewById(R.id.Text_nodata_huikanCompany).getVisibility());
	}

	@Test
	public void c5CategoryTreeOpensALeafsExhibitors() {
		visitor();
		Activity main = LaunchTest.launchApp();
		catalogue(main);
		Activity categories = search(main, R.id.text_huikan_leibie);
		ListView list = (ListView) categories.findViewById(R.id.list_category);
		shows(list, R.id.textView_category_item, Arrays.asList("Food", "Equipment"));
		row(list, "Equipment", R.id.textView_category_item).performClick();
		shows(list, R.id.textView_category_item, Arrays.asList("Kitchen equipment", "Packaging machinery"));
		categories.onBackPressed();
		shows(list, R.id.textView_category_item, Arrays.asList("Food", "Equipment"));
		assertFalse(categories.isFinishing());
		row(list, "Food", R.id.textView_category_item).performClick();
		shows(list, R.id.textView_category_item, Arrays.asList("Meat", "Dairy"));
		row(list, "Dairy", R.id.textView_category_item).performClick();
		Activity company = AppHost.next(categories);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Milano Dairy S.p.A.", "Shanghai Fine Food Co., Ltd."));
	}

	@Test
	public void c6RowOpensTheExhibitorsDetail() {
		visitor();
		Activity main = LaunchTest.launchApp();
		ListView list = catalogue(main);
		long start = System.currentTimeMillis() / 1000;
		row(list, "Shanghai Fine Food Co., Ltd.", R.id.englishCompany2).findViewById(R.id.LinearLayout2).performClick();
		Activity info = AppHost.next(main);
		AppHost.idleUntil(() -> viewed(101, 1, start), 20000);
		AppHost.idle(500);
		assertEquals("上海美食有限公司", ((TextView) info.findViewById(R.id.text_info_zh)).getText().toString());
		assertEquals("Shanghai Fine Food Co., Ltd.", ((TextView) info.findViewById(R.id.text_info_en)).getText().toString());
		assertEquals("Hall\nn1\nStand\n1A01\nCountry\nChina\nMobile\n+86-21-5555-0101\nFax\n+86-21-5555-0102\n"
				+ "Email\ninfo@finefood.example\nWebsite\nwww.finefood.example\nProduct categories\nMeat\nDairy\n", detail(info));
		assertEquals(info.getString(R.string.collect) + "\n" + info.getString(R.string.yuyued) + "\n",
				AppHost.texts(info.findViewById(R.id.linear_exhi_info_all)));
		row(list, "Berlin Kitchen GmbH", R.id.englishCompany2).findViewById(R.id.LinearLayout2).performClick();
		Activity collected = AppHost.next(main);
		AppHost.idleUntil(() -> viewed(101, 2, start), 20000);
		AppHost.idle(500);
		assertEquals(info.getString(R.string.colled) + "\n" + info.getString(R.string.yuyue) + "\n",
				AppHost.texts(collected.findViewById(R.id.linear_exhi_info_all)));
	}

	@Test
	public void c7PhoneRowCallsAndWebsiteRowOpensThePage() {
		Activity info = detail(1);
		item(info, info.getString(R.string.phone_myprofile)).performClick();
		Dialog sheet = AppHost.dialog();
		assertNotNull(sheet);
		find(sheet.getWindow().getDecorView(), info.getString(R.string.call)).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+86-21-5555-0101", call.getDataString());
		item(info, info.getString(R.string.intent)).performClick();
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(ShouyeWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("www.finefood.example", web.getStringExtra("web"));
	}

	@Test
	public void c8PictureOpensBigPhotos() {
		Activity info = detail(2);
		ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager_exhiInfo);
		View picture = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ImageView) {
				picture = pager.getChildAt(i);
			}
		}
		picture.performClick();
		Intent big = shadowOf(info).getNextStartedActivity();
		assertEquals("http://files.example/pic/ex2.png", big.getStringExtra("image"));
		assertEquals(0, big.getIntExtra("position", -1));
		Activity photos = AppHost.launch(BigPhotoActivity.class, big);
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.viewpager_big_photo)).getAdapter().getCount());
	}

	@Test
	public void c9PromotionOpensItsPageOrPictures() {
		Activity info = detail(1);
		info.findViewById(R.id.button_info_look).performClick();
		Activity pictures = AppHost.next(info);
		assertTrue(pictures instanceof InExhibitionActivity);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.myviewPager)).getAdapter().getCount());
		info = detail(2);
		info.findViewById(R.id.button_info_look).performClick();
		Intent page = shadowOf(info).getNextStartedActivity();
		assertEquals(ShouyeWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.berlinkitchen.example/cn/index.html", page.getStringExtra("web"));
		assertEquals("Berlin Kitchen GmbH", page.getStringExtra("content"));
		assertEquals(View.GONE, detail(3).findViewById(R.id.button_info_look).getVisibility());
	}

	/** Before any download (no versions from the start): the list and the countries come from the bundled tables. */
	@Test
	public void bundledCatalogueAndACountryWithoutExhibitors() {
		Activity main = AppHost.main();
		catalogue(main);
		Activity countries = search(main, R.id.text_huikan_country);
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		shows(list, R.id.chinaCompany, Arrays.asList("China", "France", "Germany", "Italy"));
		list.performItemClick(row(list, "Germany", R.id.chinaCompany), 2, 2);
		Activity company = AppHost.next(countries);
		shows((ListView) company.findViewById(R.id.listview_indexdetail), R.id.englishCompany2,
				Arrays.asList("Berlin Kitchen GmbH", "Hamburg Packaging AG"));
		list.performItemClick(row(list, "France", R.id.chinaCompany), 1, 1);
		company = AppHost.next(countries);
		AppHost.idle(500);
		assertEquals(0, ((ListView) company.findViewById(R.id.listview_indexdetail)).getCount());
		assertEquals(View.VISIBLE, company.findViewById(R.id.Text_nodata_huikanCompany).getVisibility());
		assertEquals(0, StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null).getCount());
	}

	/** A detail from the bundled table once the start has stored the categories; a guest records no view. */
	@Test
	public void bundledDetailNamesStoredCategories() {
		LaunchTest.launchApp();
		int views = AppHost.server.views.size();
		Activity info = detail(3);
		assertTrue(detail(info).endsWith("Product categories\nDairy\n"));
		assertEquals(View.GONE, info.findViewById(R.id.linear_exhi_info_all).getVisibility());
		assertEquals(views, AppHost.server.views.size());
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

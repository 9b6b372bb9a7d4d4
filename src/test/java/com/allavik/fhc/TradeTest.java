/*
 * Exercises the trade hub inside the main screen, the publish screen, and the supply list with its
 * keyword, country and category searches, against the stub server started in setUp. Each test logs
 * in as a given user and opens a screen through the AppHost helpers. It then waits on the looper
 * for the replies and compares what is shown with server state such as products and uploads.
 * Nothing restores the server after a test. hub, hubView, supply and row are static package-level
 * helpers.
 */
package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.fragment.Shangmao;
import com.allavik.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The trade hub, publishing a product, the supply list and its searches. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
	@Before
	public void setUp() {
		startServer();
	}

	/** Opens the trade hub from the side menu; returns the main screen. */
	static MainActivity hub() {
		// hub asserts Shangmao is shown, so a caller always gets a main screen already on the hub.
		MainActivity main = main();
		main.findViewById(R.id.radio_shangmao).performClick();
		idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Shangmao);
		return main;
	}

	static View hubView(Activity main, int id) {
		// The hub's views sit under the Frame_replace fragment, so the lookup goes through that
		// fragment's view.
		return main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView().findViewById(id);
	}

	static SupplyInfoActivity supply() {
		// Opens the supply list with type "guanzhong", the extra each test here uses.
		return open(SupplyInfoActivity.class, new Intent().putExtra("type", "guanzhong"));
	}

	@Test
	public void hubShowsPublishToExhibitorOnlyAndSupplyToBoth() {
		// Logged in as 201, the hub shows the publish row and the English seek text.
		login(201);
		MainActivity main = hub();
		assertEquals(View.VISIBLE, hubView(main, R.id.linear1).getVisibility());
		assertEquals(View.VISIBLE, hubView(main, R.id.text_shangmao_english_seek).getVisibility());
		hubView(main, R.id.linear2).performClick();
		assertEquals(SupplyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in as 101 on a new hub, the publish row and both seek texts are hidden, yet the
		// supply row still opens the list.
		login(101);
		main = hub();
		assertEquals(View.GONE, hubView(main, R.id.linear1).getVisibility());
		assertEquals(View.GONE, hubView(main, R.id.text_shangmao_english_seek).getVisibility());
		assertEquals(View.GONE, hubView(main, R.id.text_shangmao_chinese_seek).getVisibility());
		hubView(main, R.id.linear2).performClick();
		assertEquals(SupplyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exhibitorRepublishesItsProductWithGalleryAndCameraPictures() throws Exception {
		login(201);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		int products = server.products.size();
		// own is the server's product that the publish screen loads for this user and that the
		// publish changes in place.
		JSONObject own = server.products.get(1);
		MainActivity main = hub();
		hubView(main, R.id.linear1).performClick();
		final FabuActivity fabu = (FabuActivity) next(main);
		// The first slot's delete mark shows once the product's existing photo has loaded.
		idleUntil(() -> fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE, 10000);
		assertEquals(own.getString("goods_name"), text(fabu, R.id.edit_fabu_name));
		assertEquals(own.getString("goods_desc"), text(fabu, R.id.edit_fabu_miaoshu));

		fabu.findViewById(R.id.image_two).performClick();
		// The second picture comes from the gallery and the third, below, from the camera.
		pickPicture(fabu, false);
		assertEquals(View.VISIBLE, fabu.findViewById(R.id.image_two_del).getVisibility());

		fabu.findViewById(R.id.image_three).performClick();
		pickPicture(fabu, true);
		assertEquals(View.VISIBLE, fabu.findViewById(R.id.image_three_del).getVisibility());

		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText("Prosciutto");
		((EditText) fabu.findViewById(R.id.edit_fabu_miaoshu)).setText("Aged 18 months");
		right(fabu, R.id.TopbarView_fabu).performClick();
		idleUntil(fabu::isFinishing, 10000);
		assertEquals("Published", ShadowToast.getTextOfLatestToast());

		// The count is unchanged, so the publish updated the existing product rather than adding
		// one.
		assertEquals(products, server.products.size());
		assertEquals("Prosciutto", own.getString("goods_name"));
		// The stored description has the typed spaces removed: "Aged 18 months" becomes
		// "Aged18months".
		assertEquals("Aged18months", own.getString("goods_desc"));
		JSONArray photos = own.getJSONArray("photos");
		assertEquals(3, photos.length());
		for (int i = 0; i < 3; i++) {
			// Each photo URL, without the stub's upload prefix, must name a file the server
			// received.
			assertTrue(server.uploads.containsKey(photos.getString(i).replace(StubServer.FILES + "upload/", "")));
		}
		// The new name also shows in the supply list.
		assertTrue(String.join("", rowTexts(list(supply().findViewById(R.id.list_supply)))).contains("Prosciutto"));
	}

	@Test
	public void publishWithoutProfileNameOrPictureSendsNothing() throws Exception {
		login(202); // its profile is not filled in yet
		MainActivity main = hub();
		hubView(main, R.id.linear1).performClick();
		// A user with no profile gets this prompt instead of the publish screen; its choice opens
		// the exhibitor profile screen.
		assertTrue(texts(dialog().getWindow()).contains(s(R.string.no_ziliao)));
		choose(s(R.string.wanshan_ziliao));
		assertEquals(Zhanshang_profileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(201);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		// Server state before the two refused publishes, to show both leave it unchanged.
		String before = server.products.toString();
		int uploads = server.uploads.size();
		final FabuActivity fabu = launch(FabuActivity.class, new Intent());
		idleUntil(() -> fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE, 10000);
		View publish = right(fabu, R.id.TopbarView_fabu);
		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText(" ");
		// A name of one space counts as empty and is refused.
		publish.performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());

		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText("Ham");
		// Deletes until the first slot's delete mark hides, so no picture is left.
		while (fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE) {
			fabu.findViewById(R.id.image_one_del).performClick();
		}
		// Reset so the toast read next comes from this publish and not from the one before.
		ShadowToast.reset();
		publish.performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		// After a wait the screen must still be open and the server untouched.
		idle(1000);
		assertFalse(fabu.isFinishing());
		assertEquals(before, server.products.toString());
		assertEquals(uploads, server.uploads.size());
	}

	@Test
	public void supplyListReloadsAppendsAndOpensAProduct() throws Exception {
		login(101);
		SupplyInfoActivity a = supply();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list_supply);
		List<String> rows = rowTexts(ptr.getRefreshableView());
		// The first page holds five rows.
		assertEquals(5, rows.size());
		JSONObject first = server.products.get(1);
		assertTrue(rows.get(0).contains(first.getString("goods_name")));
		// A row shows the company's English and Chinese names and the category, each on its own
		// line.
		assertTrue(rows.get(0).contains("Shanghai Fine Food Co., Ltd.\n上海美食有限公司\nMeat\n"));

		// pull with false loads the next page, here one more row; a second pull finds none, and
		// pull with true reloads the same six rows.
		pull(ptr, false);
		rows = rowTexts(ptr.getRefreshableView());
		assertEquals(6, rows.size());
		assertTrue(rows.get(5).contains("Parmesan"));
		pull(ptr, false);
		assertEquals("No more products", ShadowToast.getTextOfLatestToast());
		pull(ptr, true);
		assertEquals(rows, rowTexts(ptr.getRefreshableView()));

		ListView lv = ptr.getRefreshableView();
		// Builds the view of the first data row, past the header views, and clicks its tile to
		// open the product.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.linear_coll_zhanpinall).performClick();
		final Activity info = next(a);
		assertTrue(info instanceof ZhanpinInfoActivity);
		idleUntil(() -> ((TextView) info.findViewById(R.id.text_product_name)).length() > 0, 10000);
		String seen = texts(info.getWindow());
		assertTrue(seen, seen.contains(first.getString("goods_name")) && seen.contains("Stand\n1A01\n") && seen.contains("Meat"));
		assertTrue(seen, seen.contains(s(R.string.yuyued)));
	}

	@Test
	public void keywordSearchFindsByNameWithTheSpacesTheAppRemoves() {
		login(101);
		SupplyInfoActivity a = supply();
		((EditText) a.findViewById(R.id.edit_supply)).setText("combi OVEN");
		a.findViewById(R.id.text_supply_sure).performClick();
		replied();
		List<String> rows = rowTexts(list(a.findViewById(R.id.list_supply)));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("Berlin Kitchen GmbH\n柏林厨具公司\nKitchen equipment\nCombi oven"));
	}

	@Test
	public void searchFindingNothingAfterOneThatFoundAndWrongPasswordShowNoRows() {
		login(101);
		SupplyInfoActivity a = supply();
		// A search that finds rows comes first, so the empty result must also clear the rows left
		// from it.
		for (String key : new String[] { "oven", "caviar" }) {
			((EditText) a.findViewById(R.id.edit_supply)).setText(key);
			a.findViewById(R.id.text_supply_sure).performClick();
			replied();
		}
		assertEquals(0, shownRows(list(a.findViewById(R.id.list_supply))));
		assertEquals("No products found", ShadowToast.getTextOfLatestToast());

		// With the wrong password a new list shows no rows and the server's refusal as a toast.
		prefs().edit().putString("password", "wrong").commit();
		a = supply();
		assertEquals(0, rows(list(a.findViewById(R.id.list_supply))).size());
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowShownAgainForAnotherProductShowsOnlyItsOwnDivider() {
		login(101);
		SupplyInfoActivity a = supply();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list_supply);
		pull(ptr, false); // the first unregistered product comes, with a divider above it
		ListView lv = ptr.getRefreshableView();
		assertEquals(View.VISIBLE, row(lv, "Mascarpone").findViewById(R.id.View_line_item).getVisibility());
		((EditText) a.findViewById(R.id.edit_supply)).setText("e");
		a.findViewById(R.id.text_supply_sure).performClick();
		replied();
		for (int i = 0; i < lv.getChildCount(); i++) {
			int at = lv.getFirstVisiblePosition() + i;
			// Only adapter positions past the headers and before the footers are compared.
			if (at >= lv.getHeaderViewsCount() && at < lv.getCount() - lv.getFooterViewsCount()) {
				// A shown row's divider must match that of a new view built for the same position,
				// so no row keeps the divider of its previous product.
				assertEquals(texts(lv.getChildAt(i)), lv.getAdapter().getView(at, null, lv).findViewById(R.id.View_line_item).getVisibility(),
						lv.getChildAt(i).findViewById(R.id.View_line_item).getVisibility());
			}
		}
	}

	@Test
	public void searchesWithoutNetworkSaySo() throws Exception {
		login(101);
		SupplyInfoActivity a = supply();
		offline(true);
		try {
			((EditText) a.findViewById(R.id.edit_supply)).setText("oven");
			a.findViewById(R.id.text_supply_sure).performClick();
			replied();
			assertEquals(s(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// The search screen is opened directly with the extras it takes, and must also report
			// no network.
			open(SearchSupplyActivity.class, new Intent().putExtra("type", 2).putExtra("indexNo", "Germany"));
			assertEquals(s(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		} finally {
			offline(false);
		}
	}

	/** The row of a shown list (laid out) whose texts hold the text. */
	static View row(ListView lv, String text) {
		// Only laid-out children are searched, so a row scrolled off screen is not found and the
		// error lists what is shown.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(lv));
	}

	@Test
	public void countrySearchListsThatCountrysProducts() {
		login(101);
		Activity country = search(supply(), R.id.linear_seach_supply, R.id.text_huikan_country);
		assertTrue(country instanceof CountryActivity);
		ListView lv = (ListView) country.findViewById(R.id.listview_country);
		View germany = row(lv, "Germany");
		// The adapter position is the child's index plus the first visible position.
		lv.performItemClick(germany, lv.indexOfChild(germany) + lv.getFirstVisiblePosition(), 0);
		Activity found = next(country);
		assertTrue(texts(found.findViewById(R.id.TopbarView_search_supply)).contains("Germany"));
		ListView results = list(found.findViewById(R.id.list_search_supply));
		// Germany yields three products from two companies.
		idleUntil(() -> rows(results).size() == 3, 10000);
		for (String r : rowTexts(results)) {
			assertTrue(r, r.contains("Berlin Kitchen GmbH") || r.contains("Hamburg Packaging AG"));
		}
	}

	@Test
	public void categorySearchListsThatCategorysProducts() {
		login(101);
		Activity category = search(supply(), R.id.linear_seach_supply, R.id.text_huikan_leibie);
		assertTrue(category instanceof CategoryActivity);
		ListView lv = (ListView) category.findViewById(R.id.list_category);
		// Equipment is tapped first, then after a short wait Kitchen equipment, which starts the
		// search.
		row(lv, "Equipment").findViewById(R.id.linear_category_item).performClick();
		idle(300);
		row(lv, "Kitchen equipment").findViewById(R.id.linear_category_item).performClick();
		Activity found = next(category);
		assertTrue(texts(found.findViewById(R.id.TopbarView_search_supply)).contains("Kitchen equipment"));
		ListView results = list(found.findViewById(R.id.list_search_supply));
		idleUntil(() -> rows(results).size() == 2, 10000);
		List<String> rows = rowTexts(results);
		// Both products must come in this order.
		assertTrue(rows.get(0).contains("Combi oven") && rows.get(1).contains("Induction hob"));
	}
}

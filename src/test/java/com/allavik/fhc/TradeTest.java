package com.allavik.fhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavik.fragment.Shangmao;
import com.allavik.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** T1-T6: the trade hub, publishing a product, the supply list and its searches. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
	@Before
	public void setUp() {
		AppHost.startServer();
	}

	/** What a login leaves: the visitor 101, or the exhibitor 201 with its profile loaded (complete or not). */
	static void login(boolean exhibitor, boolean completeProfile) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear()
				.putInt("userid", exhibitor ? 201 : 101).putString("password", exhibitor ? "654321" : "123456")
				.putBoolean("isLogin", true).putString("shenfen", exhibitor ? "zhanshang" : "guanzhong")
				.putString("username", exhibitor ? "Wang Fang" : "Li Lei").putString("cpname", "Co")
				.putString("userphone", "13900000001").putString("usermail", "a@b.example")
				.putString("userposition", completeProfile ? "Sales Manager" : "").commit();
	}

	/** Opens the trade hub from the side menu; returns the main screen. */
	static MainActivity hub() {
		MainActivity main = AppHost.main();
		main.findViewById(R.id.radio_shangmao).performClick();
		AppHost.idle(200);
		Fragment f = main.getFragmentManager().findFragmentById(R.id.Frame_replace);
		assertTrue(f instanceof Shangmao);
		return main;
	}

	static View hubView(Activity main, int id) {
		return main.getFragmentManager().findFragmentById(R.id.Frame_replace).getView().findViewById(id);
	}

	static SupplyInfoActivity supply() {
		SupplyInfoActivity a = AppHost.launch(SupplyInfoActivity.class, new Intent().putExtra("type", "guanzhong"));
		replied();
		return a;
	}

	/** Waits for the reply the shown progress dialog stands for. */
	static void replied() {
		AppHost.idleUntil(() -> AppHost.dialog() == null, 10000);
	}

	/** The rows a list shows, as their texts, from its own adapter (the PullToRefresh header and footer left out). */
	static List<String> rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(AppHost.texts(ad.getView(i, null, lv)));
		}
		return out;
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Clicks the shown view whose text is the given one, below root. */
	static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void clickInDialog(String text) {
		assertTrue(text, click(AppHost.dialog().getWindow().getDecorView(), text));
	}

	/** Drags a pull-to-refresh list down (refresh) or up (more) far enough and lets go. */
	static void pull(PullToRefreshListView v, boolean down) {
		ListView lv = v.getRefreshableView();
		for (int i = 0; i < 20 && (down ? lv.getFirstVisiblePosition() > 0 : lv.getLastVisiblePosition() < lv.getCount() - 2); i++) {
			lv.scrollListBy(down ? -lv.getHeight() : lv.getHeight());
		}
		int s = down ? 1 : -1;
		float[] ys = { 300, 300 + s * 40, 300 + s * 50, 300 + s * 800 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, ys[3], 0));
		replied();
	}

	/** The system's media store, which Robolectric lacks: the camera Intent has it scan its output file; it answers the file's URI. */
	public static class FileMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File picture(File f) throws IOException {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the system crop FabuActivity asks for with the cropped picture. */
	static void crop(Activity fabu, Uri picked) {
		IntentForResult crop = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(320, crop.intent.getIntExtra("outputX", 0));
		shadowOf(fabu).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void hubShowsPublishToExhibitorOnlyAndSupplyToBoth() {
		login(true, true);
		MainActivity main = hub();
		assertEquals(View.VISIBLE, hubView(main, R.id.linear1).getVisibility());
		assertEquals(View.VISIBLE, hubView(main, R.id.text_shangmao_english_seek).getVisibility());
		hubView(main, R.id.linear2).performClick();
		assertEquals(SupplyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(false, true);
		main = hub();
		assertEquals(View.GONE, hubView(main, R.id.linear1).getVisibility());
		assertEquals(View.GONE, hubView(main, R.id.text_shangmao_english_seek).getVisibility());
		assertEquals(View.GONE, hubView(main, R.id.text_shangmao_chinese_seek).getVisibility());
		hubView(main, R.id.linear2).performClick();
		assertEquals(SupplyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exhibitorRepublishesItsProductWithGalleryAndCameraPictures() throws Exception {
		login(true, true);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		StubServer server = AppHost.server;
		int products = server.products.size();
		JSONObject own = server.products.get(1);
		MainActivity main = hub();
		hubView(main, R.id.linear1).performClick();
		final FabuActivity fabu = (FabuActivity) AppHost.next(main);
		AppHost.idleUntil(() -> fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE, 10000);
		assertEquals(own.getString("goods_name"), ((EditText) fabu.findViewById(R.id.edit_fabu_name)).getText().toString());
		assertEquals(own.getString("goods_desc"), ((EditText) fabu.findViewById(R.id.edit_fabu_miaoshu)).getText().toString());

		fabu.findViewById(R.id.image_two).performClick();
		clickInDialog(s(R.string.ftaget));
		IntentForResult gallery = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.fromFile(picture(new File(Environment.getExternalStorageDirectory(), "Pictures/ham.png")));
		shadowOf(fabu).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(fabu, picked);
		assertEquals(View.VISIBLE, fabu.findViewById(R.id.image_two_del).getVisibility());

		Robolectric.setupContentProvider(FileMediaStore.class, MediaStore.AUTHORITY);
		fabu.findViewById(R.id.image_three).performClick();
		clickInDialog(s(R.string.takephotos));
		IntentForResult camera = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()));
		shadowOf(fabu).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(fabu, shot);
		assertEquals(View.VISIBLE, fabu.findViewById(R.id.image_three_del).getVisibility());

		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText("Prosciutto");
		((EditText) fabu.findViewById(R.id.edit_fabu_miaoshu)).setText("Aged 18 months");
		ViewGroup bar = (ViewGroup) fabu.findViewById(R.id.TopbarView_fabu);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		AppHost.idleUntil(fabu::isFinishing, 10000);
		assertEquals("Published", ShadowToast.getTextOfLatestToast());

		assertEquals(products, server.products.size());
		assertEquals("Prosciutto", own.getString("goods_name"));
		assertEquals("Aged18months", own.getString("goods_desc"));
		JSONArray photos = own.getJSONArray("photos");
		assertEquals(3, photos.length());
		for (int i = 0; i < 3; i++) {
			assertTrue(server.uploads.containsKey(photos.getString(i).replace(StubServer.FILES + "upload/", "")));
		}
		assertTrue(String.join("", rows(list(supply(), R.id.list_supply))).contains("Prosciutto"));
	}

	@Test
	public void publishWithoutProfileNameOrPictureSendsNothing() throws Exception {
		login(true, false);
		MainActivity main = hub();
		hubView(main, R.id.linear1).performClick();
		assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(s(R.string.no_ziliao)));
		clickInDialog(s(R.string.wanshan_ziliao));
		assertEquals(Zhanshang_profileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(true, true);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		String before = AppHost.server.products.toString();
		int uploads = AppHost.server.uploads.size();
		final FabuActivity fabu = AppHost.launch(FabuActivity.class, new Intent());
		AppHost.idleUntil(() -> fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE, 10000);
		ViewGroup bar = (ViewGroup) fabu.findViewById(R.id.TopbarView_fabu);
		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText(" ");
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());

		((EditText) fabu.findViewById(R.id.edit_fabu_name)).setText("Ham");
		while (fabu.findViewById(R.id.image_one_del).getVisibility() == View.VISIBLE) {
			fabu.findViewById(R.id.image_one_del).performClick();
		}
		ShadowToast.reset();
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		AppHost.idle(1000);
		assertFalse(fabu.isFinishing());
		assertEquals(before, AppHost.server.products.toString());
		assertEquals(uploads, AppHost.server.uploads.size());
	}

	@Test
	public void supplyListReloadsAppendsAndOpensAProduct() throws Exception {
		login(false, true);
		SupplyInfoActivity a = supply();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list_supply);
		List<String> rows = rows(ptr.getRefreshableView());
		assertEquals(5, rows.size());
		JSONObject first = AppHost.server.products.get(1);
		assertTrue(rows.get(0).contains(first.getString("goods_name")));
		assertTrue(rows.get(0).contains("Shanghai Fine Food Co., Ltd.\n上海美食有限公司\nMeat\n"));

		pull(ptr, false);
		rows = rows(ptr.getRefreshableView());
		assertEquals(6, rows.size());
		assertTrue(rows.get(5).contains("Parmesan"));
		pull(ptr, false);
		assertEquals("No more products", ShadowToast.getTextOfLatestToast());
		pull(ptr, true);
		assertEquals(rows, rows(ptr.getRefreshableView()));

		ListView lv = ptr.getRefreshableView();
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.linear_coll_zhanpinall).performClick();
		final Activity info = AppHost.next(a);
		assertTrue(info instanceof ZhanpinInfoActivity);
		AppHost.idleUntil(() -> ((TextView) info.findViewById(R.id.text_product_name)).length() > 0, 10000);
		String seen = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(seen, seen.contains(first.getString("goods_name")) && seen.contains("Stand\n1A01\n") && seen.contains("Meat"));
		assertTrue(seen, seen.contains(s(R.string.yuyued)));
	}

	@Test
	public void keywordSearchFindsByName() {
		login(false, true);
		SupplyInfoActivity a = supply();
		((EditText) a.findViewById(R.id.edit_supply)).setText("OVEN");
		a.findViewById(R.id.text_supply_sure).performClick();
		replied();
		List<String> rows = rows(list(a, R.id.list_supply));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("Berlin Kitchen GmbH\n柏林厨具公司\nKitchen equipment\nCombi oven"));
	}

	@Test
	public void searchFindingNothingAndWrongPasswordShowNoRows() {
		login(false, true);
		SupplyInfoActivity a = supply();
		((EditText) a.findViewById(R.id.edit_supply)).setText("caviar");
		a.findViewById(R.id.text_supply_sure).performClick();
		replied();
		assertEquals(0, rows(list(a, R.id.list_supply)).size());
		assertEquals("No products found", ShadowToast.getTextOfLatestToast());

		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("password", "wrong").commit();
		a = supply();
		assertEquals(0, rows(list(a, R.id.list_supply)).size());
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the supply screen's search popup and taps one of its entries; returns the screen it starts. */
	static Activity searchBy(int entry) {
		SupplyInfoActivity a = supply();
		a.findViewById(R.id.linear_seach_supply).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		Activity next = AppHost.next(a);
		AppHost.idle(500);
		return next;
	}

	/** The row of a shown list (laid out) whose texts hold the text. */
	static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + AppHost.texts(lv));
	}

	@Test
	public void countrySearchListsThatCountrysProducts() {
		login(false, true);
		Activity country = searchBy(R.id.text_huikan_country);
		assertTrue(country instanceof CountryActivity);
		ListView lv = (ListView) country.findViewById(R.id.listview_country);
		View germany = row(lv, "Germany");
		lv.performItemClick(germany, lv.indexOfChild(germany) + lv.getFirstVisiblePosition(), 0);
		Activity found = AppHost.next(country);
		assertTrue(AppHost.texts(found.findViewById(R.id.TopbarView_search_supply)).contains("Germany"));
		ListView results = list(found, R.id.list_search_supply);
		AppHost.idleUntil(() -> rows(results).size() == 3, 10000);
		for (String r : rows(results)) {
			assertTrue(r, r.contains("Berlin Kitchen GmbH") || r.contains("Hamburg Packaging AG"));
		}
	}

	@Test
	public void categorySearchListsThatCategorysProducts() {
		login(false, true);
		Activity category = searchBy(R.id.text_huikan_leibie);
		assertTrue(category instanceof CategoryActivity);
		ListView lv = (ListView) category.findViewById(R.id.list_category);
		row(lv, "Equipment").findViewById(R.id.linear_category_item).performClick();
		AppHost.idle(300);
		row(lv, "Kitchen equipment").findViewById(R.id.linear_category_item).performClick();
		Activity found = AppHost.next(category);
		assertTrue(AppHost.texts(found.findViewById(R.id.TopbarView_search_supply)).contains("Kitchen equipment"));
		ListView results = list(found, R.id.list_search_supply);
		AppHost.idleUntil(() -> rows(results).size() == 2, 10000);
		List<String> rows = rows(results);
		assertTrue(rows.get(0).contains("Combi oven") && rows.get(1).contains("Induction hob"));
	}
}

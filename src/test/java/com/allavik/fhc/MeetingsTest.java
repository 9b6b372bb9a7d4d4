package com.allavik.fhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allavik.fragment.Message;
import com.allavik.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** M1-M10: booking a meeting, both sides' requests and records, and the visitors who viewed an exhibitor. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
	@Before
	public void setUp() {
		AppHost.startServer();
	}

	/** What a login leaves: the visitor 101 or the exhibitor 201 (exhibitor 1). */
	static void login(boolean exhibitor) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear()
				.putInt("userid", exhibitor ? 201 : 101).putString("password", exhibitor ? "654321" : "123456")
				.putBoolean("isLogin", true).putString("shenfen", exhibitor ? "zhanshang" : "guanzhong").commit();
	}

	/** Waits until no request of the app is under way and no progress dialog shows, then runs what the replies posted. */
	static void replied() {
		AppHost.idleUntil(() -> AppHost.dialog() == null && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.allavik.util.DataUtil")), 10000);
		AppHost.idle(100);
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String seen(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	static void right(Activity a, int bar) {
		ViewGroup b = (ViewGroup) a.findViewById(bar);
		b.getChildAt(b.getChildCount() - 1).performClick();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T a = AppHost.launch(screen, intent);
		replied();
		return a;
	}

	/** Starts the screen the given one asked for with startActivityForResult, with its Intent. */
	static Activity forResult(Activity from, IntentForResult f) throws Exception {
		return open(Class.forName(f.intent.getComponent().getClassName()).asSubclass(Activity.class), f.intent);
	}

	/** Picks the time ("yyyy-MM-dd HH:mm") in YuyueActivity's TimeDialog, types the message and taps submit. */
	static void book(Activity yuyue, String time, String message) {
		replied(); // the times already booked
		yuyue.findViewById(R.id.text_input_time).performClick();
		Dialog d = AppHost.dialog();
		String[] t = time.split("[- :]");
		((DatePicker) d.findViewById(R.id.time_dialog_date)).updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1,
				Integer.parseInt(t[2]));
		((TimePicker) d.findViewById(R.id.time_dialog_time)).setHour(Integer.parseInt(t[3]));
		((TimePicker) d.findViewById(R.id.time_dialog_time)).setMinute(Integer.parseInt(t[4]));
		d.findViewById(R.id.time_dialog_positive).performClick();
		((EditText) yuyue.findViewById(R.id.edit_input_info)).setText(message);
		right(yuyue, R.id.TopbarView_exhibi_yuyue);
		replied();
	}

	/** The visitor asks the exhibitor for a meeting (YuyueActivity as the exhibitor's pages start it); returns it as held. */
	static JSONObject request(int exhibitor, String time) {
		login(false);
		Activity y = AppHost.launch(YuyueActivity.class, new Intent().putExtra("id", exhibitor));
		book(y, time, "Hello");
		assertTrue(y.isFinishing());
		return held(exhibitor, time);
	}

	static JSONObject held(int exhibitor, String time) {
		String stamp = Tools.getTimestamp(time, "yyyy-MM-dd HH:mm") + "";
		for (JSONObject a : AppHost.server.appointments.values()) {
			if (a.optInt("visitorid") == 101 && a.optInt("exhibitorid") == exhibitor && stamp.equals(a.optString("order_time"))) {
				return a;
			}
		}
		return null;
	}

	/** Opens the menu's messages entry; returns the main screen. */
	static MainActivity messages() {
		MainActivity main = open(MainActivity.class, new Intent().putExtra("type", "jianjie")); // the intro loaded first
		main.findViewById(R.id.radio_message).performClick();
		AppHost.idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Message);
		replied();
		return main;
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A fresh view of each row a list's adapter holds. */
	static List<View> rows(ListView lv) {
		List<View> out = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	/** The row whose texts hold the text, or null. */
	static View row(ListView lv, String text) {
		for (View v : rows(lv)) {
			if (AppHost.texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	static String shown(String time, String pattern) {
		return Tools.getDateYear(Tools.getTimestamp(time, "yyyy-MM-dd HH:mm") + "", pattern);
	}

	/** Taps an entry of the shown action sheet. */
	static void sheet(String entry) {
		assertTrue(entry, TradeTest.click(AppHost.dialog().getWindow().getDecorView(), entry));
		AppHost.idle(300);
	}

	/** The phone's contacts, which Robolectric lacks: raw contacts and their data rows, in memory. */
	public static class Contacts extends ContentProvider {
		final List<ContentValues> data = new ArrayList<>();
		int raw;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			if (uri.getPath().contains("raw_contacts")) {
				return ContentUris.withAppendedId(uri, ++raw);
			}
			data.add(new ContentValues(v));
			return ContentUris.withAppendedId(uri, data.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2 });
			for (ContentValues v : data) {
				c.addRow(new Object[] { v.get(Data.RAW_CONTACT_ID), v.get(Data.MIMETYPE), v.get(Data.DATA1), v.get(Data.DATA2) });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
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

	/** The data rows of the phone's contacts, "data1" or (for a name) "data2" each, one contact a line. */
	static String contacts() {
		StringBuilder out = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI, null, null, null, null)) {
			String last = null;
			while (c.moveToNext()) {
				out.append(c.getString(0).equals(last) ? " " : "\n").append(c.isNull(2) ? c.getString(3) : c.getString(2));
				last = c.getString(0);
			}
		}
		return out.toString().trim();
	}

	@Test
	public void m1VisitorBooksFromAProductAndFromAnExhibitorsDetail() throws Exception {
		login(false);
		Activity product = open(ZhanpinInfoActivity.class, new Intent().putExtra("id", 6));
		bookFrom(product, R.id.linear_zhanpin_yuyue, R.id.text_zhanpin_yuyue, 3, "2029-03-01 10:00");
		IntentForResult f = shadowOf(product).getNextStartedActivityForResult();
		assertEquals(held(3, "2029-03-01 10:00").getInt("orderid"), f.intent.getIntExtra("id", 0));
		Activity info = forResult(product, f);
		String card = seen(info);
		assertTrue(card, card.contains("米兰乳业\nMilano Dairy S.p.A.\n+39-02-5555-0301\n+39-02-5555-0302\n"
				+ "info@milanodairy.example\n" + shown("2029-03-01 10:00", "yyyy年MM月dd日 HH:mm") + "\nSamples-please\n"));

		Activity exhibitor = open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 4));
		bookFrom(exhibitor, R.id.linear_info_yuyue, R.id.text_info_yuyue, 4, "2029-03-01 15:00");
	}

	/** Taps a page's book button, books in YuyueActivity and hands its result back: the button then says booked. */
	static void bookFrom(Activity page, int button, int label, int exhibitor, String time) throws Exception {
		assertEquals(s(R.string.yuyue), ((TextView) page.findViewById(label)).getText().toString());
		page.findViewById(button).performClick();
		IntentForResult f = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(exhibitor, f.intent.getIntExtra("id", 0));
		Activity yuyue = forResult(page, f);
		right(yuyue, R.id.TopbarView_exhibi_yuyue);
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		book(yuyue, time, "Samples-please");
		assertEquals("Your request has been sent", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(yuyue).getResultCode());
		JSONObject a = held(exhibitor, time);
		assertEquals(0, a.getInt("accept"));
		assertEquals("Samples-please", a.getString("value"));
		shadowOf(page).receiveResult(f.intent, 200, null);
		replied();
		assertEquals(s(R.string.yuyued), ((TextView) page.findViewById(label)).getText().toString());
		page.findViewById(button).performClick();
	}

	@Test
	public void aTimeAlreadyBookedIsNotSentAgain() {
		request(1, "2029-04-01 09:00");
		int before = AppHost.server.appointments.size();
		Activity y = AppHost.launch(YuyueActivity.class, new Intent().putExtra("id", 1));
		book(y, "2029-04-01 09:00", "Again");
		assertEquals(s(R.string.chongfu), ShadowToast.getTextOfLatestToast());
		assertFalse(y.isFinishing());
		assertEquals(before, AppHost.server.appointments.size());
	}

	@Test
	public void m2m3ExhibitorSeesWaitingRequestsAndViewersAndAcceptsOne() throws Exception {
		login(false);
		open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 1));
		JSONObject a = request(1, "2029-05-01 09:00");
		login(true);
		MainActivity main = messages();
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_mess_kanni).getVisibility());
		ListView lv = list(main, R.id.list_message);
		View r = row(lv, shown("2029-05-01 09:00", "yyyy-MM-dd HH:mm"));
		r.findViewById(R.id.button_agree).performClick();
		replied();
		assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getInt("accept"));
		assertNull(row(lv, shown("2029-05-01 09:00", "yyyy-MM-dd HH:mm")));
	}

	@Test
	public void m4m7ExhibitorRefusesWithAReasonTheVisitorThenReads() throws Exception {
		JSONObject a = request(1, "2029-05-02 09:00");
		login(true);
		MainActivity main = messages();
		ListView lv = list(main, R.id.list_message);
		row(lv, shown("2029-05-02 09:00", "yyyy-MM-dd HH:mm")).findViewById(R.id.button_refuse).performClick();
		IntentForResult f = shadowOf(main).getNextStartedActivityForResult();
		Activity refuse = forResult(main, f);
		refuse.findViewById(R.id.button_refused_reply).performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("Fully booked");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();
		assertEquals("Request refused", ShadowToast.getTextOfLatestToast());
		assertTrue(refuse.isFinishing());
		assertEquals(2, a.getInt("accept"));
		shadowOf(main).receiveResult(f.intent, 200, null);
		assertNull(row(lv, shown("2029-05-02 09:00", "yyyy-MM-dd HH:mm")));

		login(false);
		main = messages();
		View r = row(list(main, R.id.list_message), shown("2029-05-02 09:00", "yyyy年MM月dd日 HH:mm"));
		assertEquals(s(R.string.jujue_info), ((TextView) r.findViewById(R.id.button_guan_message_jieshou)).getText());
		r.findViewById(R.id.linear_guan_message_item).performClick();
		Activity why = AppHost.next(main);
		replied();
		assertEquals("Fullybooked", ((TextView) why.findViewById(R.id.text_jujue_because)).getText().toString());
	}

	@Test
	public void m5ExhibitorAcceptsOrRefusesInTheDetail() throws Exception {
		JSONObject accepted = request(1, "2029-06-01 09:00"), refused = request(1, "2029-06-02 09:00");
		login(true);
		Activity info = open(YuyueInfoActivity.class, new Intent().putExtra("id", accepted.getInt("orderid"))
				.putExtra("type", "zhanshang").putExtra("isQuxiao", true));
		String card = seen(info);
		assertTrue(card, card.contains("Li Lei\n") && card.contains("Sunrise Catering\n13800000000\nvisitor@example.com\n"
				+ shown("2029-06-01 09:00", "yyyy年MM月dd日 HH:mm") + "\nHello\n"));
		info.findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		assertEquals(1, accepted.getInt("accept"));
		assertEquals(s(R.string.jieshou_ed) + "\n", AppHost.texts(info.findViewById(R.id.rela_yuyue_bottom)));

		info = open(YuyueInfoActivity.class, new Intent().putExtra("id", refused.getInt("orderid"))
				.putExtra("type", "zhanshang").putExtra("isQuxiao", true));
		info.findViewById(R.id.button_yuyue_info_yuyue).performClick();
		IntentForResult f = shadowOf(info).getNextStartedActivityForResult();
		Activity refuse = forResult(info, f);
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("Away");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();
		shadowOf(info).receiveResult(f.intent, 200, null);
		assertEquals(2, refused.getInt("accept"));
		assertEquals(s(R.string.jujue_ed) + "\n", AppHost.texts(info.findViewById(R.id.rela_yuyue_bottom)));
	}

	@Test
	public void m5ExhibitorSavesAndDeletesARequestTheVisitorThenNoLongerSees() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		JSONObject a = request(1, "2029-06-03 09:00");
		login(true);
		MainActivity main = messages();
		ListView lv = list(main, R.id.list_message);
		row(lv, shown("2029-06-03 09:00", "yyyy-MM-dd HH:mm")).findViewById(R.id.linear_message_item).performClick();
		IntentForResult f = shadowOf(main).getNextStartedActivityForResult();
		Activity info = forResult(main, f);
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		sheet(s(R.string.save_bendi));
		assertEquals(s(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals("Li Lei 13800000000 visitor@example.com", contacts());
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		sheet(s(R.string.del));
		replied();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(YuyueInfoActivity.DEL_INFO, shadowOf(info).getResultCode());
		assertFalse(AppHost.server.appointments.containsKey(a.getInt("orderid")));
		shadowOf(main).receiveResult(f.intent, YuyueInfoActivity.DEL_INFO, null);
		assertNull(row(lv, shown("2029-06-03 09:00", "yyyy-MM-dd HH:mm")));

		login(false);
		assertNull(row(list(messages(), R.id.list_message), shown("2029-06-03 09:00", "yyyy年MM月dd日 HH:mm")));
	}

	@Test
	public void m6VisitorSeesItsRequestsWaitingRefusedOrPast() throws Exception {
		request(1, "2020-01-01 09:00");
		request(1, "2029-07-01 09:00");
		JSONObject refused = request(1, "2029-07-02 09:00");
		login(true);
		Activity refuse = open(RefusedActivity.class, new Intent().putExtra("id", refused.getInt("orderid")));
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("No");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();

		login(false);
		MainActivity main = messages();
		ListView lv = list(main, R.id.list_message);
		String[][] want = { { "2020-01-01 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.yuqi) },
				{ "2029-07-01 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.dai_jieshou) },
				{ "2029-07-02 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.jujue_info) } };
		for (String[] w : want) {
			View r = row(lv, shown(w[0], "yyyy年MM月dd日 HH:mm"));
			assertTrue(AppHost.texts(r), AppHost.texts(r).startsWith(w[1]));
			assertEquals(w[2], ((TextView) r.findViewById(R.id.button_guan_message_jieshou)).getText().toString());
		}
		row(lv, shown("2020-01-01 09:00", "yyyy年MM月dd日 HH:mm")).findViewById(R.id.linear_guan_message_item).performClick();
		Intent past = shadowOf(main).getNextStartedActivity();
		assertEquals(YuyueInfoActivity.class.getName(), past.getComponent().getClassName());
		assertFalse(past.getBooleanExtra("isQuxiao", true));
	}

	@Test
	public void m8VisitorSeesTheExhibitorsCardSavesItAndCancels() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		JSONObject a = request(1, "2029-08-01 09:00");
		MainActivity main = messages();
		row(list(main, R.id.list_message), shown("2029-08-01 09:00", "yyyy年MM月dd日 HH:mm"))
				.findViewById(R.id.linear_guan_message_item).performClick();
		Activity info = AppHost.next(main);
		replied();
		String card = seen(info);
		assertTrue(card, card.contains(s(R.string.cancel_yuyue) + "\n") && card.contains("Wang Fang\n上海美食有限公司\n"
				+ "Shanghai Fine Food Co., Ltd.\n13900000001\n+86-21-5555-0101\n+86-21-5555-0102\nwang@finefood.example\n"));
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		assertFalse(TradeTest.click(AppHost.dialog().getWindow().getDecorView(), s(R.string.del)));
		sheet(s(R.string.save_bendi));
		assertEquals("Wang Fang 13900000001 wang@finefood.example +86-21-5555-0101 +86-21-5555-0102", contacts());
		right(info, R.id.TopbarView_yuyueinfo);
		replied();
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertFalse(AppHost.server.appointments.containsKey(a.getInt("orderid")));

		login(true);
		assertNull(row(list(messages(), R.id.list_message), shown("2029-08-01 09:00", "yyyy-MM-dd HH:mm")));
	}

	@Test
	public void m9RecordsListTheAcceptedMeetingsForBothSides() throws Exception {
		JSONObject a = request(1, "2029-09-01 09:00");
		login(true);
		open(YuyueInfoActivity.class, new Intent().putExtra("id", a.getInt("orderid")).putExtra("type", "zhanshang")
				.putExtra("isQuxiao", true)).findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		MainActivity main = messages();
		right(main, R.id.TopbarView_message);
		Activity records = AppHost.next(main);
		replied();
		View r = row(list(records, R.id.list_yuyue_jilu), shown("2029-09-01 09:00", "yyyy-MM-dd HH:mm"));
		r.findViewById(R.id.linear_jilu_item).performClick();
		assertEquals(a.getInt("orderid"), shadowOf(records).getNextStartedActivity().getIntExtra("id", 0));

		login(false);
		main = messages();
		right(main, R.id.TopbarView_message);
		records = AppHost.next(main);
		replied();
		List<View> rows = rows(list(records, R.id.list_yuyue_jilu));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int todays = 0, accepted = 0;
		for (JSONObject m : AppHost.server.appointments.values()) {
			if (m.optInt("visitorid") == 101 && m.optInt("accept") == 1) {
				accepted++;
				todays += today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(m.optLong("answered") * 1000))) ? 1 : 0;
			}
		}
		assertEquals(Math.min(5, accepted), rows.size());
		assertTrue(AppHost.texts(rows.get(0)).startsWith(s(R.string.today_yuyue) + "\n"));
		String mine = AppHost.texts(row(list(records, R.id.list_yuyue_jilu), shown("2029-09-01 09:00", "yyyy年MM月dd日 HH:mm")));
		assertTrue(mine, mine.contains("Shanghai Fine Food Co., Ltd.\n上海美食有限公司\n"));
		if (todays < rows.size()) {
			assertTrue(AppHost.texts(rows.get(todays)).startsWith(s(R.string.old_yuyue) + "\n"));
		}
	}

	@Test
	public void m10ExhibitorSeesItsViewersOpensSavesAndDeletesOne() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login(false);
		open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 1));
		login(true);
		MainActivity main = messages();
		main.findViewById(R.id.linear_mess_kanni).performClick();
		Activity viewers = AppHost.next(main);
		replied();
		ListView lv = list(viewers, R.id.list_seeyou);
		View r = row(lv, "Li Lei");
		assertTrue(AppHost.texts(r), AppHost.texts(r).contains("Li Lei\nSunrise Catering\nSunrise Catering\n13800000000\nvisitor@example.com"));
		r.findViewById(R.id.linear_seeyou_item).performClick();
		Activity card = AppHost.next(viewers);
		replied();
		assertTrue(seen(card), seen(card).contains("Li Lei\n") && seen(card).contains("13800000000\nvisitor@example.com\n"));

		r.findViewById(R.id.image_seeyou_reflush).performClick();
		sheet(s(R.string.save_bendi));
		assertEquals("Li Lei 13800000000 visitor@example.com", contacts());
		r.findViewById(R.id.image_seeyou_reflush).performClick();
		sheet(s(R.string.del));
		replied();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertNull(row(lv, "Li Lei"));
		for (JSONObject v : AppHost.server.views) {
			assertFalse(v.optInt("visitorid") == 101 && v.optInt("exhibitorid") == 1);
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		JSONObject a = request(1, "2029-10-01 09:00");
		login(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("password", "wrong").commit();
		Activity info = open(YuyueInfoActivity.class, new Intent().putExtra("id", a.getInt("orderid"))
				.putExtra("type", "zhanshang").putExtra("isQuxiao", true));
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
		assertFalse(seen(info).contains("Li Lei"));
		info.findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		right(info, R.id.TopbarView_yuyueinfo);
		replied();
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getInt("accept"));
		assertNotNull(AppHost.server.appointments.get(a.getInt("orderid")));
	}
}

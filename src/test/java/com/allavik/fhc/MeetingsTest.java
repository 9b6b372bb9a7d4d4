package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allavik.fragment.Message;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Booking a meeting, both sides' requests and records, and the visitors who viewed an exhibitor. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
	static final DateTimeFormatter BOOKED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Before
	public void setUp() {
		startServer();
	}

	/** Starts the screen the given one asked for with startActivityForResult, with its Intent. */
	static Activity forResult(Activity from, IntentForResult f) throws Exception {
		// The screen is found by the class name in the started Intent and opened with that same
		// Intent, so its extras such as "id" arrive.
		return open(Class.forName(f.intent.getComponent().getClassName()).asSubclass(Activity.class), f.intent);
	}

	/** Picks the time ("yyyy-MM-dd HH:mm") in YuyueActivity's TimeDialog, types the message and taps submit. */
	static void book(Activity yuyue, String time, String message) {
		replied(); // the times already booked
		yuyue.findViewById(R.id.text_input_time).performClick();
		Dialog d = dialog();
		// Splitting on '-', ' ' and ':' gives five fields, e.g. [2029, 03, 01, 10, 00]. DatePicker
		// months count from zero, so "03" is passed as 2.
		String[] t = time.split("[- :]");
		((DatePicker) d.findViewById(R.id.time_dialog_date)).updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1,
				Integer.parseInt(t[2]));
		((TimePicker) d.findViewById(R.id.time_dialog_time)).setHour(Integer.parseInt(t[3]));
		((TimePicker) d.findViewById(R.id.time_dialog_time)).setMinute(Integer.parseInt(t[4]));
		d.findViewById(R.id.time_dialog_positive).performClick();
		((EditText) yuyue.findViewById(R.id.edit_input_info)).setText(message);
		right(yuyue, R.id.TopbarView_exhibi_yuyue).performClick();
		replied();
	}

	/** The visitor asks the exhibitor for a meeting (YuyueActivity as the exhibitor's pages start it); returns it as held. */
	static JSONObject request(int exhibitor, String time) {
		login(101);
		Activity y = launch(YuyueActivity.class, new Intent().putExtra("id", exhibitor));
		book(y, time, "Hello");
		assertTrue(y.isFinishing());
		return held(exhibitor, time);
	}

	static JSONObject held(int exhibitor, String time) {
		// order_time is held as epoch seconds in the system zone, so the same wall time matches
		// only under the same zone. For example, "2029-03-01 10:00" in UTC is "1867053600".
		String stamp = String.valueOf(LocalDateTime.parse(time, BOOKED).atZone(ZoneId.systemDefault()).toEpochSecond());
		for (JSONObject a : server.appointments.values()) {
			// Visitor 101 is fixed because request always books as 101. Returns null when no
			// appointment matches.
			if (a.optInt("visitorid") == 101 && a.optInt("exhibitorid") == exhibitor && stamp.equals(a.optString("order_time"))) {
				return a;
			}
		}
		return null;
	}

	/** Opens the menu's messages entry; returns the main screen. */
	static MainActivity messages() {
		MainActivity main = main();
		main.findViewById(R.id.radio_message).performClick();
		idle(200);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Message);
		replied();
		return main;
	}

	/** The row whose texts hold the text, or null. */
	static View row(ListView lv, String text) {
		for (View v : rows(lv)) {
			// The first row whose texts contain the text wins, so each test books distinct times.
			if (texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	/** A time booked as "yyyy-MM-dd HH:mm", as a screen shows it in the pattern. */
	static String shown(String time, String pattern) {
		// Exhibitor lists show the booked pattern and visitor screens show "yyyy年MM月dd日 HH:mm".
		// For example, "2029-03-01 10:00" becomes "2029年03月01日 10:00".
		return LocalDateTime.parse(time, BOOKED).format(DateTimeFormatter.ofPattern(pattern));
	}

	@Test
	public void visitorBooksFromAProductAndFromAnExhibitorsDetail() throws Exception {
		login(101);
		Activity product = open(ZhanpinInfoActivity.class, new Intent().putExtra("id", 6));
		assertEquals(s(R.string.yuyue), text(product, R.id.text_zhanpin_yuyue));
		product.findViewById(R.id.linear_zhanpin_yuyue).performClick();
		IntentForResult f = shadowOf(product).getNextStartedActivityForResult();
		// Product 6 belongs to exhibitor 3, and the booking screen gets the exhibitor's id, not
		// the product's.
		assertEquals(3, f.intent.getIntExtra("id", 0));
		Activity yuyue = forResult(product, f);
		// Submitting with no time or message shows input_null and sends nothing.
		right(yuyue, R.id.TopbarView_exhibi_yuyue).performClick();
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		book(yuyue, "2029-03-01 10:00", "Samples-please");
		assertEquals("Your request has been sent", ShadowToast.getTextOfLatestToast());
		// The result code 200 is what the product page is handed back below to switch its label to
		// yuyued.
		assertEquals(200, shadowOf(yuyue).getResultCode());
		JSONObject a = held(3, "2029-03-01 10:00");
		assertEquals(0, a.getInt("accept"));
		assertEquals("Samples-please", a.getString("value"));
		shadowOf(product).receiveResult(f.intent, 200, null);
		replied();
		assertEquals(s(R.string.yuyued), text(product, R.id.text_zhanpin_yuyue));
		product.findViewById(R.id.linear_zhanpin_yuyue).performClick();
		f = shadowOf(product).getNextStartedActivityForResult();
		// Once booked, the same entry opens the existing request by its orderid instead of a new
		// booking.
		assertEquals(a.getInt("orderid"), f.intent.getIntExtra("id", 0));
		String card = texts(forResult(product, f).getWindow());
		assertTrue(card, card.contains("米兰乳业\nMilano Dairy S.p.A.\n+39-02-5555-0301\n+39-02-5555-0302\n"
				+ "info@milanodairy.example\n" + shown("2029-03-01 10:00", "yyyy年MM月dd日 HH:mm") + "\nSamples-please\n"));

		// an exhibitor's detail starts the same booking screen for its exhibitor
		Activity exhibitor = open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 4));
		assertEquals(s(R.string.yuyue), text(exhibitor, R.id.text_info_yuyue));
		exhibitor.findViewById(R.id.linear_info_yuyue).performClick();
		f = shadowOf(exhibitor).getNextStartedActivityForResult();
		assertEquals(YuyueActivity.class.getName(), f.intent.getComponent().getClassName());
		assertEquals(4, f.intent.getIntExtra("id", 0));
		book(forResult(exhibitor, f), "2029-03-01 15:00", "Hello");
		shadowOf(exhibitor).receiveResult(f.intent, 200, null);
		replied();
		assertEquals(s(R.string.yuyued), text(exhibitor, R.id.text_info_yuyue));
	}

	@Test
	public void aTimeAlreadyBookedIsNotSentAgain() {
		request(1, "2029-04-01 09:00");
		int before = server.appointments.size();
		Activity y = launch(YuyueActivity.class, new Intent().putExtra("id", 1));
		book(y, "2029-04-01 09:00", "Again");
		// A time this visitor already holds with this exhibitor is caught before sending. The
		// screen stays open and the server count is unchanged.
		assertEquals(s(R.string.chongfu), ShadowToast.getTextOfLatestToast());
		assertFalse(y.isFinishing());
		assertEquals(before, server.appointments.size());
	}

	@Test
	public void exhibitorSeesWaitingRequestsAndViewersAndAcceptsOne() throws Exception {
		login(101);
		// Opening the detail records a view, which is why the exhibitor's viewers entry is shown
		// below.
		open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 1));
		JSONObject a = request(1, "2029-05-01 09:00");
		login(201);
		MainActivity main = messages();
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_mess_kanni).getVisibility());
		ListView lv = list(main.findViewById(R.id.list_message));
		View r = row(lv, shown("2029-05-01 09:00", "yyyy-MM-dd HH:mm"));
		r.findViewById(R.id.button_agree).performClick();
		replied();
		assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getInt("accept"));
		// Accepting drops the row from the exhibitor's waiting list right away.
		assertNull(row(lv, shown("2029-05-01 09:00", "yyyy-MM-dd HH:mm")));
	}

	@Test
	public void exhibitorRefusesWithAReasonTheVisitorThenReads() throws Exception {
		JSONObject a = request(1, "2029-05-02 09:00");
		login(201);
		MainActivity main = messages();
		ListView lv = list(main.findViewById(R.id.list_message));
		row(lv, shown("2029-05-02 09:00", "yyyy-MM-dd HH:mm")).findViewById(R.id.button_refuse).performClick();
		IntentForResult f = shadowOf(main).getNextStartedActivityForResult();
		Activity refuse = forResult(main, f);
		refuse.findViewById(R.id.button_refused_reply).performClick();
		// An empty reason is refused with input_null.
		assertEquals(s(R.string.input_null), ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("Fully booked");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();
		assertEquals("Request refused", ShadowToast.getTextOfLatestToast());
		assertTrue(refuse.isFinishing());
		// accept is 0 while waiting, 1 once accepted and 2 once refused.
		assertEquals(2, a.getInt("accept"));
		shadowOf(main).receiveResult(f.intent, 200, null);
		assertNull(row(lv, shown("2029-05-02 09:00", "yyyy-MM-dd HH:mm")));

		login(101);
		main = messages();
		View r = row(list(main.findViewById(R.id.list_message)), shown("2029-05-02 09:00", "yyyy年MM月dd日 HH:mm"));
		assertEquals(s(R.string.jujue_info), ((TextView) r.findViewById(R.id.button_guan_message_jieshou)).getText());
		r.findViewById(R.id.linear_guan_message_item).performClick();
		Activity why = next(main);
		replied();
		// "Fully booked" is read back as "Fullybooked", so the spaces of a reason do not survive
		// the round trip.
		assertEquals("Fullybooked", text(why, R.id.text_jujue_because));
	}

	/** Opens the request booked at the time from the exhibitor's Messages, as a tap on its row does. */
	static IntentForResult detail(MainActivity main, String time) {
		row(list(main.findViewById(R.id.list_message)), shown(time, "yyyy-MM-dd HH:mm")).findViewById(R.id.linear_message_item)
				.performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void exhibitorAcceptsOrRefusesInTheDetailAndMessagesNoLongerListsIt() throws Exception {
		JSONObject accepted = request(1, "2029-06-01 09:00"), refused = request(1, "2029-06-02 09:00");
		login(201);
		MainActivity main = messages();
		ListView lv = list(main.findViewById(R.id.list_message));
		IntentForResult f = detail(main, "2029-06-01 09:00");
		Activity info = forResult(main, f);
		String card = texts(info.getWindow());
		assertTrue(card, card.contains("Li Lei\n") && card.contains("Sunrise Catering\n13800000000\nvisitor@example.com\n"
				+ shown("2029-06-01 09:00", "yyyy年MM月dd日 HH:mm") + "\nHello\n"));
		info.findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		assertEquals(1, accepted.getInt("accept"));
		assertEquals(s(R.string.jieshou_ed) + "\n", texts(info.findViewById(R.id.rela_yuyue_bottom)));
		// Messages drops the row only once it receives the detail's result code.
		shadowOf(main).receiveResult(f.intent, shadowOf(info).getResultCode(), null);
		assertNull(row(lv, shown("2029-06-01 09:00", "yyyy-MM-dd HH:mm")));

		f = detail(main, "2029-06-02 09:00");
		info = forResult(main, f);
		info.findViewById(R.id.button_yuyue_info_yuyue).performClick();
		IntentForResult why = shadowOf(info).getNextStartedActivityForResult();
		Activity refuse = forResult(info, why);
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("Away");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();
		shadowOf(info).receiveResult(why.intent, shadowOf(refuse).getResultCode(), null);
		assertEquals(2, refused.getInt("accept"));
		assertEquals(s(R.string.jujue_ed) + "\n", texts(info.findViewById(R.id.rela_yuyue_bottom)));
		shadowOf(main).receiveResult(f.intent, shadowOf(info).getResultCode(), null);
		assertNull(row(lv, shown("2029-06-02 09:00", "yyyy-MM-dd HH:mm")));
	}

	@Test
	public void aReloadAfterEveryRequestIsAnsweredShowsNoRows() throws Exception {
		JSONObject a = request(2, "2029-06-04 09:00");
		login(202);
		PullToRefreshListView p = messages().findViewById(R.id.list_message);
		assertEquals(1, shownRows(p.getRefreshableView()));
		// Refused outside the list, so the row stays until the pull-down reload.
		Activity refuse = open(RefusedActivity.class, new Intent().putExtra("id", a.getInt("orderid"))); // answered elsewhere
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("Away");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();
		// true pulls down to reload and false loads the next page.
		pull(p, true);
		assertEquals(0, shownRows(p.getRefreshableView()));
	}

	@Test
	public void exhibitorSavesAndDeletesARequestTheVisitorThenNoLongerSees() throws Exception {
		JSONObject a = request(1, "2029-06-03 09:00");
		login(201);
		MainActivity main = messages();
		ListView lv = list(main.findViewById(R.id.list_message));
		IntentForResult f = detail(main, "2029-06-03 09:00");
		Activity info = forResult(main, f);
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		choose(s(R.string.save_bendi));
		assertEquals(s(R.string.saved), ShadowToast.getTextOfLatestToast());
		// Entries come in save order with the name first. A visitor's card has only one phone and
		// one mail.
		assertEquals(List.of("name Li Lei", "phone_v2 2 13800000000", "email_v2 2 visitor@example.com"), savedContact());
		// Saving the same contact a second time is refused with re_error.
		assertEquals(s(R.string.re_error), saveRefused(info.findViewById(R.id.image_yuyue_info_reflush)));
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		choose(s(R.string.del));
		replied();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		// DEL_INFO is the code that tells Messages to remove the row.
		assertEquals(YuyueInfoActivity.DEL_INFO, shadowOf(info).getResultCode());
		assertFalse(server.appointments.containsKey(a.getInt("orderid")));
		shadowOf(main).receiveResult(f.intent, YuyueInfoActivity.DEL_INFO, null);
		assertNull(row(lv, shown("2029-06-03 09:00", "yyyy-MM-dd HH:mm")));

		login(101);
		// Deleting on the exhibitor's side removes the request from the visitor's list too.
		assertNull(row(list(messages().findViewById(R.id.list_message)), shown("2029-06-03 09:00", "yyyy年MM月dd日 HH:mm")));
	}

	@Test
	public void visitorSeesItsRequestsWaitingRefusedOrPast() throws Exception {
		request(1, "2020-01-01 09:00");
		request(1, "2029-07-01 09:00");
		JSONObject refused = request(1, "2029-07-02 09:00");
		login(201);
		Activity refuse = open(RefusedActivity.class, new Intent().putExtra("id", refused.getInt("orderid")));
		((EditText) refuse.findViewById(R.id.edit_refused)).setText("No");
		refuse.findViewById(R.id.button_refused_reply).performClick();
		replied();

		login(101);
		MainActivity main = messages();
		ListView lv = list(main.findViewById(R.id.list_message));
		// Order here does not matter because each row is found by its time.
		String[][] want = { { "2020-01-01 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.yuqi) },
				{ "2029-07-01 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.dai_jieshou) },
				{ "2029-07-02 09:00", "Shanghai Fine Food Co., Ltd.\n上海美食有限公司", s(R.string.jujue_info) } };
		for (String[] w : want) {
			View r = row(lv, shown(w[0], "yyyy年MM月dd日 HH:mm"));
			assertTrue(texts(r), texts(r).startsWith(w[1]));
			assertEquals(w[2], text(r, R.id.button_guan_message_jieshou));
		}
		row(lv, shown("2020-01-01 09:00", "yyyy年MM月dd日 HH:mm")).findViewById(R.id.linear_guan_message_item).performClick();
		Intent past = shadowOf(main).getNextStartedActivity();
		assertEquals(YuyueInfoActivity.class.getName(), past.getComponent().getClassName());
		// A past request opens its detail with isQuxiao false.
		assertFalse(past.getBooleanExtra("isQuxiao", true));
	}

	@Test
	public void visitorSeesTheExhibitorsCardSavesItAndCancels() throws Exception {
		JSONObject a = request(1, "2029-08-01 09:00");
		MainActivity main = messages();
		row(list(main.findViewById(R.id.list_message)), shown("2029-08-01 09:00", "yyyy年MM月dd日 HH:mm"))
				.findViewById(R.id.linear_guan_message_item).performClick();
		Activity info = next(main);
		replied();
		String card = texts(info.getWindow());
		assertTrue(card, card.contains(s(R.string.cancel_yuyue) + "\n") && card.contains("Wang Fang\n上海美食有限公司\n"
				+ "Shanghai Fine Food Co., Ltd.\n13900000001\n+86-21-5555-0101\n+86-21-5555-0102\nwang@finefood.example\n"));
		info.findViewById(R.id.image_yuyue_info_reflush).performClick();
		// The visitor's menu offers no delete entry.
		assertNull(find(dialog().getWindow().getDecorView(), s(R.string.del)));
		choose(s(R.string.save_bendi));
		assertEquals(List.of("name Wang Fang", "phone_v2 2 13900000001", "email_v2 2 wang@finefood.example",
				"phone_v2 3 +86-21-5555-0101", "phone_v2 4 +86-21-5555-0102"), savedContact());
		right(info, R.id.TopbarView_yuyueinfo).performClick();
		replied();
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertFalse(server.appointments.containsKey(a.getInt("orderid")));

		login(201);
		assertNull(row(list(messages().findViewById(R.id.list_message)), shown("2029-08-01 09:00", "yyyy-MM-dd HH:mm")));
	}

	@Test
	public void recordsListTheAcceptedMeetingsForBothSides() throws Exception {
		JSONObject a = request(1, "2029-09-01 09:00");
		login(201);
		// These are the extras an exhibitor's detail gets, with isQuxiao true so the accept button
		// is live.
		open(YuyueInfoActivity.class, new Intent().putExtra("id", a.getInt("orderid")).putExtra("type", "zhanshang")
				.putExtra("isQuxiao", true)).findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		MainActivity main = messages();
		right(main, R.id.TopbarView_message).performClick();
		Activity records = next(main);
		replied();
		View r = row(list(records.findViewById(R.id.list_yuyue_jilu)), shown("2029-09-01 09:00", "yyyy-MM-dd HH:mm"));
		r.findViewById(R.id.linear_jilu_item).performClick();
		assertEquals(a.getInt("orderid"), shadowOf(records).getNextStartedActivity().getIntExtra("id", 0));

		login(101);
		main = messages();
		right(main, R.id.TopbarView_message).performClick();
		records = next(main);
		replied();
		List<View> rows = rows(list(records.findViewById(R.id.list_yuyue_jilu)));
		// Counted from the server so the check holds for whatever appointments already exist
		// there. answered is in seconds, hence the ×1000.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int todays = 0, accepted = 0;
		for (JSONObject m : server.appointments.values()) {
			if (m.optInt("visitorid") == 101 && m.optInt("accept") == 1) {
				accepted++;
				todays += today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(m.optLong("answered") * 1000))) ? 1 : 0;
			}
		}
		// The first page holds at most 5 records.
		assertEquals(Math.min(5, accepted), rows.size());
		// The meeting accepted above was answered today, so row 0 always carries the today_yuyue
		// header.
		assertTrue(texts(rows.get(0)).startsWith(s(R.string.today_yuyue) + "\n"));
		String mine = texts(row(list(records.findViewById(R.id.list_yuyue_jilu)), shown("2029-09-01 09:00", "yyyy年MM月dd日 HH:mm")));
		assertTrue(mine, mine.contains("Shanghai Fine Food Co., Ltd.\n上海美食有限公司\n"));
		// The old_yuyue header sits at index todays and only appears when a row past today's fits
		// on the page.
		if (todays < rows.size()) {
			assertTrue(texts(rows.get(todays)).startsWith(s(R.string.old_yuyue) + "\n"));
		}

		// every record loaded, then a pull-down: Today and Past still head their rows
		PullToRefreshListView p = records.findViewById(R.id.list_yuyue_jilu);
		// Keeps loading pages until the row count stops growing. n starts at 0, so the first pull
		// always happens.
		for (int n = 0; n != p.getRefreshableView().getCount(); pull(p, false)) {
			n = p.getRefreshableView().getCount();
		}
		pull(p, true);
		rows = rows(p.getRefreshableView());
		// After the reload every accepted meeting is still shown and both headers keep their
		// places.
		assertEquals(accepted, shownRows(p.getRefreshableView()));
		assertTrue(texts(rows.get(0)).startsWith(s(R.string.today_yuyue) + "\n"));
		assertTrue(texts(rows.get(todays)).startsWith(s(R.string.old_yuyue) + "\n"));
	}

	@Test
	public void exhibitorSeesItsViewersOpensSavesAndDeletesOne() throws Exception {
		login(101);
		open(ExhibitionInfoActivity.class, new Intent().putExtra("id", 1));
		login(201);
		MainActivity main = messages();
		main.findViewById(R.id.linear_mess_kanni).performClick();
		Activity viewers = next(main);
		replied();
		ListView lv = list(viewers.findViewById(R.id.list_seeyou));
		View r = row(lv, "Li Lei");
		// "Sunrise Catering" appears twice in a viewer row.
		assertTrue(texts(r), texts(r).contains("Li Lei\nSunrise Catering\nSunrise Catering\n13800000000\nvisitor@example.com"));
		r.findViewById(R.id.linear_seeyou_item).performClick();
		Activity card = next(viewers);
		replied();
		assertTrue(texts(card.getWindow()), texts(card.getWindow()).contains("Li Lei\n") && texts(card.getWindow()).contains("13800000000\nvisitor@example.com\n"));

		r.findViewById(R.id.image_seeyou_reflush).performClick();
		choose(s(R.string.save_bendi));
		assertEquals(List.of("name Li Lei", "phone_v2 2 13800000000", "email_v2 2 visitor@example.com"), savedContact());
		assertEquals(s(R.string.re_error), saveRefused(r.findViewById(R.id.image_seeyou_reflush)));
		r.findViewById(R.id.image_seeyou_reflush).performClick();
		choose(s(R.string.del));
		replied();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertNull(row(lv, "Li Lei"));
		// Deleting a viewer removes its view record on the server.
		for (JSONObject v : server.views) {
			assertFalse(v.optInt("visitorid") == 101 && v.optInt("exhibitorid") == 1);
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		JSONObject a = request(1, "2029-10-01 09:00");
		login(201);
		// With a wrong stored password, loading, accepting and cancelling all fail with the same
		// toast and leave the appointment as it was.
		prefs().edit().putString("password", "wrong").commit();
		Activity info = open(YuyueInfoActivity.class, new Intent().putExtra("id", a.getInt("orderid"))
				.putExtra("type", "zhanshang").putExtra("isQuxiao", true));
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(info.getWindow()).contains("Li Lei"));
		info.findViewById(R.id.button_yuyue_info_ok).performClick();
		replied();
		right(info, R.id.TopbarView_yuyueinfo).performClick();
		replied();
		assertEquals("Wrong userid or password", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getInt("accept"));
		assertNotNull(server.appointments.get(a.getInt("orderid")));
	}
}

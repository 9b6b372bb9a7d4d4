// Meetings and messages: a visitor's meeting requests to exhibitors (0 waiting, 1 accepted, 2 refused with a reason,
// 3 past its time while still waiting), both sides' lists and details, and the visitors who viewed an exhibitor.
package com.allavik.server;

import static com.allavik.server.StubServer.VISITOR;
import static com.allavik.server.StubServer.denied;
import static com.allavik.server.StubServer.ok;
import static com.allavik.server.StubServer.reply;
import static com.allavik.server.StubServer.t;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class Meetings {
	static void register(StubServer s) {
		// the times this visitor has booked and still stand (waiting or accepted)
		s.routes.put("electronic_catalogue_visitor_ordertime", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return denied(r);
			}
			JSONArray times = new JSONArray();
			for (JSONObject a : s.appointments.values()) {
				if (a.optInt("visitorid") == u.getInt("userid") && a.optInt("accept") <= 1) {
					times.put(a.optString("order_time"));
				}
			}
			return ok().put("zslist", times);
		});
		// the app sends no password with a request: the userid must be a visitor's
		s.routes.put("electronic_catalogue_exhibitors_order", r -> {
			JSONObject u = s.accounts.get(r.i("userid", -1));
			int ex = r.i("vs_orderid", -1);
			String time = r.p("order_time");
			if (u == null || !VISITOR.equals(u.optString("role"))) {
				return reply(109, t(r, "请以观众身份登录", "Please log in as a visitor"));
			}
			if (!s.exhibitors.containsKey(ex) || r.p("order_msg").isEmpty() || !time.matches("[1-9][0-9]*")) {
				return reply(110, t(r, "请填写时间和留言", "Enter a time and a message"));
			}
			for (JSONObject a : s.appointments.values()) {
				if (a.optInt("accept") <= 1 && time.equals(a.optString("order_time"))
						&& (a.optInt("visitorid") == u.getInt("userid") || a.optInt("exhibitorid") == ex)) {
					return reply(111, t(r, "该时间已被预约", "This time is already taken"));
				}
			}
			int id = s.appointments.isEmpty() ? 1 : Collections.max(s.appointments.keySet()) + 1;
			s.appointments.put(id, new JSONObject().put("orderid", id).put("visitorid", u.getInt("userid")).put("exhibitorid", ex)
					.put("order_time", time).put("value", r.p("order_msg")).put("accept", 0).put("reason", "").put("seen", false));
			return reply(200, t(r, "预约已发送", "Your request has been sent"));
		});
		// an exhibitor's requests in one state, newest first, with how many visitors viewed it
		s.routes.put("msg_list", r -> {
			JSONObject u = s.user(r);
			if (u == null || !u.has("exhibitorid")) {
				return denied(r);
			}
			int views = 0;
			for (JSONObject v : s.views) {
				views += v.optInt("exhibitorid") == u.getInt("exhibitorid") ? 1 : 0;
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : StubServer.slice(r, mine(s, u, r.i("accept", 0) == 1 ? 1 : 0))) {
				list.put(new JSONObject().put("orderid", a.getInt("orderid")).put("order_time", a.optString("order_time"))
						.put("headphoto", visitor(s, a).optString("head_img")));
			}
			return listed(r, "list", list).put("havelookcount", views);
		});
		// a visitor's requests: accept 1 the accepted ones (nowflag 1 = accepted today, listed first), else all others
		s.routes.put("msg_usr_info_list", r -> {
			JSONObject u = s.user(r);
			if (u == null || u.has("exhibitorid")) {
				return denied(r);
			}
			boolean accepted = r.i("accept", 0) == 1;
			List<JSONObject> all = mine(s, u, accepted ? 1 : -1);
			String today = day(System.currentTimeMillis() / 1000);
			if (accepted) {
				all.sort((a, b) -> Boolean.compare(today.equals(day(b.optLong("answered"))), today.equals(day(a.optLong("answered")))));
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : StubServer.slice(r, all)) {
				JSONObject e = s.exhibitor(a);
				a.put("seen", true);
				list.put(new JSONObject().put("orderid", a.getInt("orderid")).put("accept", a.optInt("accept"))
						.put("cpname", e.optString("CompanyName_chn")).put("cpname_en", e.optString("CompanyName_eng"))
						.put("mapname", e.optString("StandNo")).put("order_time", a.optString("order_time"))
						.put("nowflag", today.equals(day(a.optLong("answered"))) ? 1 : 0));
			}
			return listed(r, "list", list);
		});
		// the exhibitor accepts (1) or refuses (2, value = the reason) a waiting request
		s.routes.put("msg_accept", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return denied(r);
			}
			JSONObject a = s.appointments.get(r.i("orderid", -1));
			int accept = r.i("accept", 0);
			if (a == null || !u.has("exhibitorid") || a.optInt("exhibitorid") != u.getInt("exhibitorid")) {
				return reply(110, t(r, "预约不存在", "No such request"));
			}
			if (a.optInt("accept") != 0 || accept != 1 && accept != 2 || accept == 2 && r.p("value").isEmpty()) {
				return reply(110, t(r, "该预约无法处理", "This request can no longer be answered"));
			}
			a.put("accept", accept).put("reason", accept == 2 ? r.p("value") : "").put("seen", false)
					.put("answered", System.currentTimeMillis() / 1000);
			return reply(200, accept == 1 ? t(r, "已接受预约", "Request accepted") : t(r, "已拒绝预约", "Request refused"));
		});
		// the exhibitor's view of a request (or of a visitor who viewed it): the visitor's card
		s.routes.put("msg_yydetail", r -> {
			JSONObject u = s.user(r);
			if (u == null || !u.has("exhibitorid")) {
				return denied(r);
			}
			int id = r.i("orderid", -1);
			JSONObject a = s.appointments.get(id), v;
			if (a != null && a.optInt("exhibitorid") == u.getInt("exhibitorid")) {
				v = visitor(s, a);
			} else if (viewer(s, u, id) != null) {
				a = null;
				v = s.accounts.get(id);
			} else {
				return reply(110, t(r, "预约不存在", "No such request"));
			}
			JSONObject o = reply(200, t(r, "获取成功", "Loaded")).put("headphoto", v.optString("head_img"))
					.put("username", v.optString("username")).put("userphone", v.optString("userphone"))
					.put("usergh", v.optString("usergh")).put("usermail", v.optString("usermail"))
					.put("userfax", v.optString("userfax")).put("cpname", v.optString("cpname"))
					.put("cpname_en", v.optString("cpname_en"));
			return a == null ? o : o.put("orderid", a.getInt("orderid")).put("value", a.optString("value"))
					.put("order_time", a.optString("order_time")).put("orderaccept", a.optInt("accept"));
		});
		// the visitor's view of its request: the exhibitor's card (its account's, else the catalogue's)
		s.routes.put("msg_usr_yydetail", r -> {
			JSONObject a = own(s, r);
			if (a == null) {
				return s.user(r) == null ? denied(r) : reply(110, t(r, "预约不存在", "No such request"));
			}
			JSONObject e = s.exhibitor(a), c = s.exhibitorAccount(a.optInt("exhibitorid"));
			return reply(200, t(r, "获取成功", "Loaded")).put("orderid", a.getInt("orderid"))
					.put("headphoto", c.optString("head_img")).put("vname", StubServer.encode(c.optString("username")))
					.put("mobile", c.optString("userphone")).put("tel", c.optString("usergh", e.optString("Tel")))
					.put("fax", c.optString("userfax", e.optString("Fax"))).put("mail", c.optString("usermail", e.optString("Email")))
					.put("cpnameb", e.optString("CompanyName_chn")).put("cpnameb_en", e.optString("CompanyName_eng"))
					.put("value", a.optString("value")).put("order_time", a.optString("order_time"));
		});
		// why the visitor's request was refused
		s.routes.put("msg_jjdetail", r -> {
			JSONObject a = own(s, r);
			if (a == null || a.optInt("accept") != 2) {
				return s.user(r) == null ? denied(r) : reply(110, t(r, "该预约未被拒绝", "This request was not refused"));
			}
			return reply(200, t(r, "获取成功", "Loaded")).put("value", a.optString("reason"));
		});
		// the visitor cancels its request, or the exhibitor deletes one made to it
		s.routes.put("msg_delyy", r -> {
			JSONObject u = s.user(r), a = s.appointments.get(r.i("orderid", -1));
			if (u == null) {
				return denied(r);
			}
			if (a == null || (u.has("exhibitorid") ? a.optInt("exhibitorid") != u.getInt("exhibitorid")
					: a.optInt("visitorid") != u.getInt("userid"))) {
				return reply(110, t(r, "预约不存在", "No such request"));
			}
			s.appointments.remove(a.getInt("orderid"));
			return reply(200, u.has("exhibitorid") ? t(r, "已删除", "Deleted") : t(r, "已取消预约", "Request cancelled"));
		});
		// the visitors who viewed this exhibitor, latest first
		s.routes.put("msg_looked", r -> {
			JSONObject u = s.user(r);
			if (u == null || !u.has("exhibitorid")) {
				return denied(r).put("total", 0);
			}
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject v : s.views) {
				if (v.optInt("exhibitorid") == u.getInt("exhibitorid") && s.accounts.containsKey(v.optInt("visitorid"))) {
					all.add(v);
				}
			}
			all.sort((a, b) -> Long.compare(b.optLong("looktime"), a.optLong("looktime")));
			JSONArray list = new JSONArray();
			for (JSONObject v : StubServer.slice(r, all)) {
				JSONObject a = s.accounts.get(v.optInt("visitorid"));
				list.put(new JSONObject().put("visitor_id", a.getInt("userid")).put("looktime", v.optString("looktime"))
						.put("head_url", a.optString("head_img")).put("lookname", a.optString("username"))
						.put("compname", a.optString("cpname")).put("compname_en", a.optString("cpname_en"))
						.put("mobile", a.optString("userphone")).put("fax", a.optString("userfax"))
						.put("mail", a.optString("usermail")).put("telphone", a.optString("usergh")));
			}
			return listed(r, "exlist", list);
		});
		s.routes.put("msg_dellooked", r -> {
			JSONObject u = s.user(r);
			if (u == null || !u.has("exhibitorid")) {
				return denied(r);
			}
			JSONObject v = viewer(s, u, r.i("visitorid", -1));
			if (v == null) {
				return reply(110, t(r, "没有该记录", "No such viewer"));
			}
			s.views.remove(v);
			return reply(200, t(r, "已删除", "Deleted"));
		});
	}

	/** The user's requests (as visitor or exhibitor), newest first: in the given state, or (-1) in any but accepted. */
	private static List<JSONObject> mine(StubServer s, JSONObject u, int accept) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : s.appointments.values()) {
			boolean his = u.has("exhibitorid") ? a.optInt("exhibitorid") == u.optInt("exhibitorid")
					: a.optInt("visitorid") == u.optInt("userid");
			if (his && (accept < 0 ? a.optInt("accept") != 1 : a.optInt("accept") == accept)) {
				out.add(0, a);
			}
		}
		return out;
	}

	/** A page's reply: total = the rows in it, under key. */
	private static JSONObject listed(StubServer.Req r, String key, JSONArray list) throws JSONException {
		return reply(200, list.length() > 0 ? t(r, "获取成功", "Loaded") : t(r, "没有更多了", "No more"))
				.put("total", list.length()).put(key, list);
	}

	/** The request the asking visitor made, by orderid, or null. */
	private static JSONObject own(StubServer s, StubServer.Req r) {
		JSONObject u = s.user(r), a = s.appointments.get(r.i("orderid", -1));
		return u != null && a != null && a.optInt("visitorid") == u.optInt("userid") ? a : null;
	}

	/** The record that a visitor viewed the exhibitor whose account u is, or null. */
	private static JSONObject viewer(StubServer s, JSONObject u, int visitor) {
		for (JSONObject v : s.views) {
			if (v.optInt("visitorid") == visitor && v.optInt("exhibitorid") == u.optInt("exhibitorid")) {
				return v;
			}
		}
		return null;
	}

	private static JSONObject visitor(StubServer s, JSONObject a) {
		JSONObject v = s.accounts.get(a.optInt("visitorid"));
		return v == null ? new JSONObject() : v;
	}

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(seconds * 1000));
	}

	private Meetings() {
	}
}

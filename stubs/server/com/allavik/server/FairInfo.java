// The fair information endpoints of the stub server: the exhibition areas' pictures, feedback, the booking and
// pre-registration pages, and the exhibitors a visitor collected (which the maps and the favourites list show).
package com.allavik.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

final class FairInfo {
	static void register(StubServer s) {
		// one picture per hall (its hall map's picture), titled with the hall
		s.routes.put("areaphotoshowing", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject h : s.halls) {
				for (JSONObject m : s.maps) {
					if (m.optString("mapname").equals(h.optString("el_title")) && !m.optString("mappath").isEmpty()) {
						list.put(new JSONObject().put("imgUrl", m.getString("mappath"))
								.put("imgTitle", StubServer.t(r, h.optString("el_title") + "馆", "Hall " + h.optString("el_title"))));
					}
				}
			}
			return StubServer.ok().put("total", list.length()).put("list", list);
		});
		s.routes.put("contact_us", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return StubServer.denied(r);
			}
			if (r.p("content").trim().isEmpty()) {
				return StubServer.reply(101, StubServer.t(r, "请填写您的意见", "Please write your message"));
			}
			s.feedback.add(new JSONObject().put("userid", u.getInt("userid")).put("content", r.p("content"))
					.put("time", String.valueOf(System.currentTimeMillis() / 1000)));
			return StubServer.reply(200, StubServer.t(r, "感谢您的反馈", "Thank you for your feedback"));
		});
		s.routes.put("UrlForExhibitor", r -> page(r, "booking"));
		s.routes.put("UrlForVisitor", r -> page(r, "visitor"));
		// a visitor's collected exhibitors that the server still holds; others have none
		s.routes.put("favorites_visitor", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return StubServer.denied(r);
			}
			JSONArray list = new JSONArray();
			if (StubServer.VISITOR.equals(u.optString("role"))) {
				for (int id : s.favouriteExhibitors.getOrDefault(u.getInt("userid"), Collections.emptySet())) {
					if (s.exhibitors.containsKey(id)) {
						list.put(new JSONObject().put("exhibitor_id", id));
					}
				}
			}
			return StubServer.ok().put("total", list.length()).put("exlist", list);
		});
	}

	/** The page served under files/pages/, in the asked language. */
	private static JSONObject page(StubServer.Req r, String name) throws Exception {
		return StubServer.reply(200, StubServer.t(r, "请填写表格", "Please fill in the form"))
				.put("url", StubServer.FILES + "pages/" + name + ".html?lang=" + (r.zh() ? "zh" : "en"));
	}
}

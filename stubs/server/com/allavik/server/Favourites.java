// Favourites: a visitor's collected exhibitors (set here, read by the catalogue and fair-info areas), the visitors who
// collected an exhibitor, and any user's collected products. Lists are paged by nstart/ntotal; total counts them all.
package com.allavik.server;

import static com.allavik.server.StubServer.denied;
import static com.allavik.server.StubServer.ok;
import static com.allavik.server.StubServer.reply;
import static com.allavik.server.StubServer.t;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Favourites {
	static void register(StubServer s) {
		s.routes.put("favorites_visitor_co_exhibitor", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return denied(r);
			}
			if (!StubServer.VISITOR.equals(u.optString("role"))) {
				return reply(110, t(r, "只有观众可以收藏展商", "Only visitors collect exhibitors"));
			}
			return toggle(r, s.favouriteExhibitors, u, s.exhibitors.containsKey(r.i("exhibitorid", -1)), "exhibitorid");
		});
		s.routes.put("favorites_user_co_goods", r -> {
			JSONObject u = s.user(r);
			return u == null ? denied(r) : toggle(r, s.favouriteProducts, u, s.products.containsKey(r.i("goodsid", -1)), "goodsid");
		});
		s.routes.put("favorites_exhibitor", r -> {
			JSONObject u = s.user(r);
			if (u == null || !StubServer.EXHIBITOR.equals(u.optString("role"))) {
				return denied(r);
			}
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject a : s.accounts.values()) {
				Set<Integer> of = s.favouriteExhibitors.get(a.getInt("userid"));
				if (of != null && of.contains(u.optInt("exhibitorid"))) {
					all.add(new JSONObject().put("visitor_id", a.getInt("userid")).put("head_url", a.optString("head_img"))
							.put("compname", a.optString("username")).put("mobile", a.optString("userphone"))
							.put("telphone", a.optString("usergh")).put("fax", a.optString("userfax")).put("mail", a.optString("usermail")));
				}
			}
			return page(r, all);
		});
		s.routes.put("favorites_exhibitor_delete", r -> {
			JSONObject u = s.user(r);
			if (u == null || !StubServer.EXHIBITOR.equals(u.optString("role"))) {
				return denied(r);
			}
			Set<Integer> of = s.favouriteExhibitors.get(r.i("visitor_id", -1));
			return of != null && of.remove(u.optInt("exhibitorid")) ? reply(200, t(r, "删除成功", "Deleted"))
					: reply(110, t(r, "该观众没有收藏您", "This visitor has not collected you"));
		});
		s.routes.put("favorites_goods", r -> {
			JSONObject u = s.user(r);
			if (u == null) {
				return denied(r);
			}
			List<JSONObject> all = new ArrayList<>();
			for (int id : mine(s.favouriteProducts, u.getInt("userid"))) {
				JSONObject p = s.products.get(id);
				if (p != null) {
					JSONObject e = s.exhibitor(p);
					JSONArray photos = p.optJSONArray("photos");
					all.add(new JSONObject().put("goods_id", id).put("goods_photo", photos == null ? "" : photos.optString(0))
							.put("goods_index", p.optString("goods_index")).put("goods_name", p.optString("goods_name"))
							.put("cpname", e.optString("CompanyName_chn")).put("cpname_en", e.optString("CompanyName_eng")));
				}
			}
			return page(r, all);
		});
	}

	/** type 1 adds the item (exhibitor or product) to the user's favourites, 2 removes it; the msg tells the new state. */
	private static JSONObject toggle(StubServer.Req r, Map<Integer, Set<Integer>> favourites, JSONObject u,
			boolean exists, String key) throws JSONException {
		if (!exists) {
			return reply(110, t(r, "没有该收藏对象", "No such item"));
		}
		Set<Integer> set = mine(favourites, u.getInt("userid"));
		if ("1".equals(r.p("type"))) {
			set.add(r.i(key, -1));
			return reply(200, t(r, "收藏成功", "Added to favourites"));
		}
		if ("2".equals(r.p("type"))) {
			set.remove(r.i(key, -1));
			return reply(200, t(r, "已取消收藏", "Removed from favourites"));
		}
		return reply(110, t(r, "参数错误", "Unknown type"));
	}

	private static Set<Integer> mine(Map<Integer, Set<Integer>> favourites, int userid) {
		return favourites.computeIfAbsent(userid, k -> new LinkedHashSet<>());
	}

	private static JSONObject page(StubServer.Req r, List<JSONObject> all) throws JSONException {
		return ok().put("total", all.size()).put("exlist", new JSONArray(StubServer.slice(r, all)));
	}

	private Favourites() {
	}
}

// Trade matching: the products' list and searches, one product's detail, and an exhibitor publishing its one product.
package com.allavik.server;

import static com.allavik.server.StubServer.denied;
import static com.allavik.server.StubServer.ok;
import static com.allavik.server.StubServer.reply;
import static com.allavik.server.StubServer.t;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class Trade {
	static void register(StubServer s) {
		s.routes.put("commerce_trade_goodslist", r -> page(s, r, p -> true));
		s.routes.put("commerce_trade_goodssearch", r -> page(s, r, match(s, r.p("searchtype"), r.p("searchkey"))));
		s.routes.put("commerce_trade_goodslistdetail", r -> detail(s, r));
		s.routes.put("commerce_trade_release_goods", r -> release(s, r));
	}

	/** 1 = the name, its spaces removed as the app removes the keyword's, holds the keyword, 2 = the exhibitor is from the country (English name), 3 = a category code. */
	private static Predicate<JSONObject> match(StubServer s, String type, String key) {
		switch (type) {
		case "1":
			return p -> p.optString("goods_name").replace(" ", "").toLowerCase().contains(key.toLowerCase());
		case "2":
			return p -> s.exhibitor(p).optString("Country").equalsIgnoreCase(key);
		case "3":
			return p -> Arrays.asList(p.optString("goods_index").split(",")).contains(key);
		default:
			return p -> false;
		}
	}

	/** The matching products from nstart, ntotal of them, registered ones (regflag 1) first; code 111 for an empty page. */
	private static JSONObject page(StubServer s, StubServer.Req r, Predicate<JSONObject> keep) throws JSONException {
		if (s.user(r) == null) {
			return denied(r);
		}
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject p : s.products.values()) {
			if (keep.test(p)) {
				all.add(p);
			}
		}
		all.sort((a, b) -> b.optInt("regflag") - a.optInt("regflag"));
		JSONArray list = new JSONArray();
		for (JSONObject p : StubServer.slice(r, all)) {
			JSONObject e = s.exhibitor(p);
			JSONArray photos = p.optJSONArray("photos");
			list.put(new JSONObject().put("goods_id", p.getInt("goods_id"))
					.put("goods_photo", photos == null ? "" : photos.optString(0))
					.put("goods_index", p.optString("goods_index")).put("goods_name", p.optString("goods_name"))
					.put("cpname", e.optString("CompanyName_chn")).put("cpname_en", e.optString("CompanyName_eng"))
					.put("regflag", p.optInt("regflag")));
		}
		JSONObject o = list.length() > 0 ? ok()
				: reply(111, r.i("nstart", 0) <= 0 ? t(r, "没有找到产品", "No products found") : t(r, "没有更多产品", "No more products"));
		return o.put("total", list.length()).put("list", list);
	}

	/** goods_id -1 = the logged-in exhibitor's own product (or none yet); otherwise that product as its detail page shows it. */
	private static JSONObject detail(StubServer s, StubServer.Req r) throws JSONException {
		JSONObject u = s.user(r);
		if (u == null) {
			return denied(r);
		}
		int id = r.i("goods_id", 0);
		JSONObject p = id == -1 ? own(s, u) : s.products.get(id);
		if (p == null) {
			JSONObject none = id == -1 ? reply(200, t(r, "您还没有发布产品", "You have not published a product yet"))
					: reply(110, t(r, "产品不存在", "No such product"));
			return none.put("total", 0).put("list", new JSONArray());
		}
		JSONObject e = s.exhibitor(p), a = s.exhibitorAccount(e.optInt("ExhibitorID"));
		JSONArray photos = p.optJSONArray("photos") == null ? new JSONArray() : p.getJSONArray("photos");
		JSONArray attributes = new JSONArray()
				.put(new JSONObject().put("name", t(r, "展位", "Stand")).put("value", e.optString("StandNo")))
				.put(new JSONObject().put("name", t(r, "产品索引", "Product Index")).put("value", p.optString("goods_index")));
		int uid = u.getInt("userid"), orderid = s.standing(uid, e.optInt("ExhibitorID"));
		Set<Integer> none = Collections.emptySet();
		return reply(200, t(r, "获取成功", "Loaded")).put("total", photos.length()).put("list", photos)
				.put("goods_id", p.getInt("goods_id")).put("exhibitorid", e.optInt("ExhibitorID"))
				// FabuActivity (goods_id -1) URL-decodes the name and description
				.put("goods_name", id == -1 ? StubServer.encode(p.optString("goods_name")) : p.optString("goods_name"))
				.put("goods_desc", id == -1 ? StubServer.encode(p.optString("goods_desc")) : p.optString("goods_desc"))
				.put("cpname", e.optString("CompanyName_chn")).put("cpname_en", e.optString("CompanyName_eng"))
				.put("headphoto", a.optString("head_img")).put("vname", a.optString("username"))
				.put("mobile", a.optString("userphone")).put("tel", a.optString("usergh", e.optString("Tel")))
				.put("fax", a.optString("userfax", e.optString("Fax"))).put("mail", a.optString("usermail", e.optString("Email")))
				.put("zstotal", attributes.length()).put("zslist", attributes)
				.put("orderid", orderid).put("appointment", orderid == 0 ? 0 : 1)
				.put("collection", s.favouriteProducts.getOrDefault(uid, none).contains(p.getInt("goods_id")) ? 1 : 0)
				.put("collection_exhibitor", s.favouriteExhibitors.getOrDefault(uid, none).contains(e.optInt("ExhibitorID")) ? 1 : 0)
				.put("zs_hburltype", e.optInt("zs_hburltype")).put("zs_hburl", e.optString("zs_hburl"));
	}

	/** Creates or replaces the exhibitor's one product: name, description and the uploaded pictures (up to three). */
	private static JSONObject release(StubServer s, StubServer.Req r) throws JSONException {
		JSONObject u = s.user(r);
		if (u == null) {
			return denied(r);
		}
		if (!StubServer.EXHIBITOR.equals(u.optString("role"))) {
			return reply(110, t(r, "只有展商可以发布产品", "Only exhibitors publish products"));
		}
		String name = StubServer.decode(r.p("goodsname")); // the app URL-encodes the name and description
		if (name.trim().isEmpty() || r.files.isEmpty()) {
			return reply(110, t(r, "请填写产品名称并添加图片", "Enter a name and add a picture"));
		}
		JSONObject p = own(s, u);
		if (p == null) {
			int id = s.products.isEmpty() ? 1 : Collections.max(s.products.keySet()) + 1;
			JSONObject e = s.exhibitors.get(u.optInt("exhibitorid"));
			p = new JSONObject().put("goods_id", id).put("exhibitorid", u.optInt("exhibitorid")).put("regflag", 1)
					.put("goods_index", e == null ? "" : e.optString("ProductIndex"));
			s.products.put(id, p);
		}
		p.put("goods_name", name).put("goods_desc", StubServer.decode(r.p("goodsdesc")))
				.put("photos", new JSONArray(r.files.subList(0, Math.min(3, r.files.size()))));
		return reply(200, t(r, "发布成功", "Published"));
	}

	private static JSONObject own(StubServer s, JSONObject u) {
		for (JSONObject p : s.products.values()) {
			if (u.has("exhibitorid") && p.optInt("exhibitorid") == u.optInt("exhibitorid")) {
				return p;
			}
		}
		return null;
	}

	private Trade() {
	}
}

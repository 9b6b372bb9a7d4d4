// The exhibitor catalogue: halls, exhibitors, countries, and one exhibitor's detail with what the asking visitor did
// about it. (Nothing changes these lists, so index_version's exhibitor_version and country_version stay as seeded.)
package com.allavik.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

final class Catalogue {
	static void register(StubServer s) {
		s.routes.put("electronic_catalogue_list", r -> StubServer.ok().put("list", new JSONArray(s.halls)));
		// HuiKan stores the fields it reads by name in ExhibitionList
		s.routes.put("ElcatalogueExhibitorDList", r -> StubServer.ok().put("list", new JSONArray(s.exhibitors.values())));
		s.routes.put("ElcatalogueExhibitorCountryIndex", r -> StubServer.ok().put("list", new JSONArray(s.countries)));
		s.routes.put("electronic_catalogue_exhibitordetail", r -> {
			if (r.i("userid", -1) != -1 && s.user(r) == null) {
				return StubServer.denied(r);
			}
			int id = r.i("exhibitorid", -1);
			JSONObject e = s.exhibitors.get(id), u = s.user(r);
			if (e == null) {
				return StubServer.reply(404, StubServer.t(r, "没有该展商", "No such exhibitor"));
			}
			int collection = 0, orderid = 0;
			if (u != null && StubServer.VISITOR.equals(u.optString("role"))) {
				int me = u.getInt("userid");
				collection = s.favouriteExhibitors.getOrDefault(me, Collections.emptySet()).contains(id) ? 1 : 0;
				orderid = s.standing(me, id);
				view(s, me, id);
			}
			int type = e.optInt("zs_hburltype");
			return StubServer.ok().put("collection", collection).put("appointment", orderid > 0 ? 1 : 0).put("orderid", orderid)
					.put("zs_hburltype", type).put("zs_hburl", type == 0 ? "" : e.optString("zs_hburl"));
		});
	}

	/** Records that a visitor viewed an exhibitor now: one record per pair, its looktime the latest view. */
	private static void view(StubServer s, int visitor, int exhibitor) throws JSONException {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		for (JSONObject v : s.views) {
			if (v.optInt("visitorid") == visitor && v.optInt("exhibitorid") == exhibitor) {
				v.put("looktime", now);
				return;
			}
		}
		s.views.add(new JSONObject().put("visitorid", visitor).put("exhibitorid", exhibitor).put("looktime", now));
	}

	private Catalogue() {
	}
}

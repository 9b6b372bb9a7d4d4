/*
 * Turns server JSON into lists of DTOs. One method posts a language to the catalogue endpoint and
 * fills its list asynchronously. The other parses a map list that has already been fetched. Both
 * copy a field into a new DTO only when its key is present, so missing keys leave the DTO's
 * defaults. JSON errors are printed and swallowed, which keeps any entries added before the
 * failure.
 */
package com.allavik.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;

import com.allavik.db.HuikanDTO;
import com.allavik.db.MapDTO;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Returns the list at once, still empty. It is filled in the callback when the response
	 * arrives, and then the adapter is told to redraw. A progress indicator opens before the
	 * request and closes on every response.
	 */
	public static List<HuikanDTO> getExhibitionList(final Context context,
			String mLang, final BaseAdapter adapter) {
		final List<HuikanDTO> huiInfo = new ArrayList<HuikanDTO>();
		Tools.OpenProgress(context.getString(R.string.mess), false, null);
		String url = "http://api.example/electronic_catalogue_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", mLang));

		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] responseBody) {
						
					}
					
					@Override
					public void onCompleted(String data) {
						Tools.CloseProgress();
						Log.e("", "所有展商列表返回===" + data);
						// A null or empty body counts as no network: a toast on the shared
						// activity and no change to the list.
						if (data == null || data.equals("") ) {
							Laura_toast.showShortToast(
									context.getString(R.string.network_not_connected),
									Tools.myActivity);
							return;
						}
						try {
							JSONObject jsonObj2 = new JSONObject(data);
							int code = jsonObj2.getInt("code");
							// Any code other than 200 leaves the list empty and shows no message.
							switch (code) {
							case 200:
								JSONArray array2 = jsonObj2
										.getJSONArray("list");
								for (int i = 0; i < array2.length(); i++) {
									HuikanDTO huikandto = new HuikanDTO();
									JSONObject object2 = array2
											.optJSONObject(i);
									if (object2.has("el_id")) {
										huikandto.setId(object2
												.getInt("el_id"));
									}
									if (object2.has("el_type")) {
										huikandto.setType(object2
												.getInt("el_type"));
									}
									if (object2.has("el_title")) {
										huikandto.setExhibit_name(object2
												.getString("el_title"));
									}
									huiInfo.add(huikandto);
								}
								adapter.notifyDataSetChanged();
								break;

							default:
								break;
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});

		return huiInfo;
	}

	/**
	 * Parses synchronously into a new list, which is empty when total is 0 or parsing fails. A
	 * code other than 200 only toasts the server's msg and parsing goes on, so a body without
	 * total ends in the catch with an empty list.
	 */
	public static final List<MapDTO> jsonMapHTML(String result, Context context) {
		List<MapDTO> list = new ArrayList<MapDTO>();
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.optInt("code");
			if (code != 200) {
				String msg = obj.getString("msg");
				Laura_toast.showShortToast(msg, context);
			}
			int total = obj.getInt("total");
			MapDTO dto;
			if (total > 0) {
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					dto = new MapDTO();
					if (jsonObject.has("mapname")) {
						dto.setMapname(jsonObject.getString("mapname"));
					}
					if (jsonObject.has("mtype")) {
						dto.setType(jsonObject.getString("mtype"));
					}
					if (jsonObject.has("mapid")) {
						dto.setId(jsonObject.getInt("mapid"));
					}
					if (jsonObject.has("mappath")) {
						dto.setUrl(jsonObject.getString("mappath"));
					}
					if (jsonObject.has("mapphtml")) {
						dto.setHtml(jsonObject.getString("mapphtml"));
					}
					if (jsonObject.has("mapversion")) {
						dto.setVersion(jsonObject.getInt("mapversion"));
					}
					list.add(dto);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;
	}

}

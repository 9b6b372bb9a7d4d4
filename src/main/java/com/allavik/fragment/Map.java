/*
 * Lists map entries and opens MapListActivity for the one tapped. After the view is built,
 * initView puts a fixed plane-map entry of type "1" into the mapInfo list and attaches MapAdapter.
 * Then getFaveritesInfo posts the stored user id, password and language to the favorites endpoint.
 * On a 200 code with a positive total, it appends an entry of type "3" and refreshes the adapter.
 * The left title-bar button toggles the sliding menu found in the host activity, and that menu is
 * closed when the fragment is destroyed.
 */
package com.allavik.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.base.BaseFragment;
import com.allavik.db.MapDTO;
import com.allavik.db.StaticDB;
import com.allavik.fhc.MapListActivity;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the title-bar listener so initView can register this fragment for left and right
 * clicks.
 */
public class Map extends BaseFragment implements TopBarView.onTitleBarClickListener {
	public static final String TAG = "Map";
	private TopBarView TopbarView_map;
	private ListView list_map;
	/**
	 * Shared by reference with MapAdapter; entries are only appended, so the entry from initView
	 * stays first and the favorites entry, when present, follows it.
	 */
	private List<MapDTO> mapInfo = new ArrayList<MapDTO>();
	private MapAdapter adapter;
	private SharedPreferences sp;
	private SlidingMenu menu;
	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public Map() {
	}

	public Map(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the returned view itself.
		return inflater.inflate(R.layout.activity_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity's layout must hold a SlidingMenu with this id, since onLeftClick and
		// onDestroy call menu without a null check.
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		// Read by getFaveritesInfo for the user id (-1 when absent) and password (empty when
		// absent).
		sp=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Runs last so sp is already set when initView starts the request that reads it.
		initView(view);

	}

	private void initView(View v) {
		TopbarView_map = (TopBarView) v.findViewById(R.id.TopbarView_map);
		TopbarView_map.setOnTitleBarClickListener(this);
		list_map = (ListView) v.findViewById(R.id.list_map);
		// This entry is added locally before any request, so the list shows one row even when the
		// network fails.
		MapDTO mapInfo1 = new MapDTO();
		mapInfo1.setMapname(getString(R.string.pingmian));
		mapInfo1.setType("1");
		mapInfo.add(mapInfo1);
		// The adapter keeps this same list object rather than a copy, so later appends need only
		// notifyDataSetChanged.
		adapter = new MapAdapter(getActivity(), mapInfo);
		list_map.setAdapter(adapter);
		getFaveritesInfo();
		}
	
	private void getFaveritesInfo() {
		final String url = "http://api.expo.example/favorites_visitor";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// The int becomes text by string concatenation, e.g. 42 gives "42" and a missing id gives
		// "-1".
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang",getLanguage()));
		DataUtil.loadPostData(new Handler(), parms,url,new onDataCompletedListener(){

			@Override
			public void onCompletedByte(byte[] by) {
			}

			@Override
			public void onCompleted(String str) {
				Log.e(TAG, "观众收藏的展商返回==="+str);
				// The reply can come after the fragment is detached, and getString throws then, so
				// the callback stops here.
				if (!isAdded()) {
					return;
				}
				// A null or empty reply is taken as no network connection, and the list keeps its
				// single entry.
				if(TextUtils.isEmpty(str)){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), getActivity());
					return ;
				}
				try {
					JSONObject json=new JSONObject(str);
					int code=json.getInt("code");
					// Any code other than 200 is ignored without a message.
					if(code==200){
						// getInt throws JSONException when "total" is missing; the catch below
						// then leaves the list unchanged.
						int total=json.getInt("total");
						// Offer the favorites map only when the visitor has saved exhibitors
						if(total>0){
							MapDTO mapInfo2 = new MapDTO();
							mapInfo2.setMapname(getString(R.string.shoucang_map));
							// Type "3" reaches MapListActivity as the "type" extra when this row
							// is tapped.
							mapInfo2.setType("3");
							mapInfo.add(mapInfo2);
							// The adapter's list grew in place, so without this call the ListView
							// would not draw the new row.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	private void getMap() {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang",getLanguage()));
		DataUtil.loadPostData(new Handler(), parms,"http://api.expo.example/map_list", new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] by) {
			}

			@Override
			public void onCompleted(final String str) {
				Tools.CloseProgress();
				Log.e("", "地图返回==="+str);
				if (str == null||str.equals("")) {
					Laura_toast.showShortToast(getActivity().getString(R.string.network_not_connected), getActivity());
					// No response: fall back to the cached result
					Cursor cursor = StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.expo.example/map_list'",null, null, null, null);
					for (int j = 0; j < cursor.getCount(); j++) {
						cursor.moveToPosition(j);
						String res = cursor.getString(cursor.getColumnIndex("APIResult"));
						try {
							JSONObject json = new JSONObject(res);
							int code = json.getInt("code");
							if (code == 200) {
								int total = json.getInt("total");
								if (total != 0) {
									JSONArray array = json.getJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.optJSONObject(i);
										MapDTO mapInfo1 = new MapDTO();
										if (obj.has("maplistname")) {
											mapInfo1.setMapname(obj.getString("maplistname"));
										}
										if (obj.has("mtype")) {
											mapInfo1.setType(obj.getString("mtype"));
										}
										mapInfo.add(mapInfo1);

									}
									adapter = new MapAdapter(getActivity(), mapInfo);
									list_map.setAdapter(adapter);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						return;
					}
					// Store the fresh response for offline use
					Cursor cursor=StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.expo.example/map_list'", null, null, null, null);
            		ContentValues values1=new ContentValues();
            		values1.put("APIParams","http://api.expo.example/map_list");
            		values1.put("APIResult",str);
                	if(cursor.moveToNext()){
                		StaticDB.db.UpdateDateTable("APIResult", values1, "APIParams='http://api.expo.example/map_list'");
                	}else{
                	StaticDB.db.InsertDateTable("APIResult", values1);
                	}
                	try {
					JSONObject jso=new JSONObject(str);
					int code = jso.getInt("code");
					if (code == 200) {
						int total = jso.getInt("total");
						if (total != 0) {
							JSONArray array = jso.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								MapDTO mapInfo1 = new MapDTO();
								if (obj.has("maplistname")) {
									mapInfo1.setMapname(obj.getString("maplistname"));
								}
								if (obj.has("mtype")) {
									mapInfo1.setType(obj.getString("mtype"));
								}
								mapInfo.add(mapInfo1);

							}
							adapter = new MapAdapter(getActivity(), mapInfo);
							list_map.setAdapter(adapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		// menu is the view looked up in onViewCreated; each tap flips it between open and closed.
		menu.toggle();
	}

	/**
	 * The right title-bar button has no action on this screen.
	 */
	@Override
	public void onRightClick(View v) {

	}
	@Override
	public void onDestroy() {
		// Closes the menu before the base class tears the fragment down; menu must be non-null
		// here too.
		menu.closeMenu();
		super.onDestroy();
	}

	/**
	 * Row view holder kept as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class Hodler {
		private LinearLayout all;
		private TextView name;
	}

	/**
	 * Shows each entry's map name as a row and starts MapListActivity with that entry's name and
	 * type on tap.
	 */
	class MapAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		/**
		 * The constructor replaces this empty list with the caller's list.
		 */
		private List<MapDTO> data = new ArrayList<MapDTO>();

		public MapAdapter(Context context, List<MapDTO> data) {
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public MapDTO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Hodler hodler;
			// Views are inflated and looked up only for a new row; a recycled convertView already
			// carries its Hodler in the tag.
			if (convertView == null) {
				hodler = new Hodler();
				convertView = layoutInflater.inflate(R.layout.huikan_list_item, parent, false);
				hodler.all = (LinearLayout) convertView.findViewById(R.id.linear_zhanhui_map);
				hodler.name = (TextView) convertView.findViewById(R.id.text_map_name);
				// Alpha runs from 0 to 255, so 90 leaves the row background about 35% opaque.
				hodler.all.getBackground().setAlpha(90);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}
			hodler.name.setText(data.get(position).getMapname());
			// A fresh listener is set on every bind, so a recycled row opens the entry at its
			// current position, not the one it first showed.
			hodler.all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), MapListActivity.class);
					// The extras "content" and "type" carry the tapped entry's name and type, e.g.
					// type "1" for the plane-map row.
					in.putExtra("content", data.get(position).getMapname());
					in.putExtra("type", data.get(position).getType());
					startActivity(in);
				}
			});
			return convertView;
		}

	}
}

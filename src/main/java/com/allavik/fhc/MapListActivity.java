/*
 * Shows a list of map entries whose contents depend on the "type" extra. For type "1" it loads map
 * subcategories from the server and caches the raw reply in the local APIResult table for offline
 * use. It then lists a master floorplan row followed by each map that has HTML. For type "3" it
 * loads the visitor's favorited exhibitors, looks up each one's booth number in local tables, and
 * lists one row per distinct first character of those booth numbers. Tapping a row opens
 * MapHtmlActivity, and returning from it reloads the favorites.
 */
package com.allavik.fhc;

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

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.MapDTO;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.JsonUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapListActivity extends BaseActivity implements TopBarView.onTitleBarClickListener {
	public static final String TAG="MapListActivity";
	public static final String VER="version";
	private TopBarView TopbarView_maplist;
	
	private ListView list_maplist;
	private SharedPreferences sp;
	private MapAdapter adapter;
	/**
	 * Backing list for type "1" rows. For type "3" it holds the resolved booth numbers instead,
	 * which the adapter reads when a group row is tapped.
	 */
	private List<String> mapInfo=new ArrayList<String>();
	/**
	 * Type "3" rows: each distinct first character of a booth number prefixed with "N". For
	 * example, booths "A12" and "A15" give the single row "NA". The list is sorted after each
	 * load.
	 */
	private ArrayList<String> firstList=new ArrayList<String>();
	private String content="";
	private String type="";
	
	private String masterChina="全景图";
	private String masterEnglish="Master Floorplan";
	
	@Override
	protected void onRestart() {
		// Points the shared Tools.myActivity back at this screen when it returns to the front,
		// since other screens reassign it in their onCreate.
		Tools.myActivity=this;
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maplist);
		Tools.myActivity=this;
	
		// Both extras are read without null checks, so the launching Intent must supply them;
		// content becomes the title bar text.
		content=this.getIntent().getExtras().getString("content");
		type=this.getIntent().getExtras().getString("type");
		sp=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		initView();
	}
	private void initView()
	{
		TopbarView_maplist=(TopBarView)findViewById(R.id.TopbarView_maplist);
		TopbarView_maplist.setTitle(content);
		TopbarView_maplist.setOnTitleBarClickListener(this);
		list_maplist=(ListView)findViewById(R.id.list_maplist);
		// Each mode binds the adapter to a different list before the request, so the async
		// callbacks only need to fill that list and notify.
		if(type.equals("1"))
		{
			adapter=new MapAdapter(this,mapInfo);
			list_maplist.setAdapter(adapter);
			getMapInfo();
		}else if(type.equals("3"))
		{
			adapter=new MapAdapter(this,firstList);
			list_maplist.setAdapter(adapter);
			getFaveritesInfo();
		}
	}
	//获取地图子类
	private void getMapInfo()
	{
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid",sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd",sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", this.getLanguage()));
		parms.add(new BasicNameValuePair("mtype",type+""));
		DataUtil.loadPostData(new Handler(), parms, "http://api.example/map_mtypelist",new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] by) {}
			@Override
			public void onCompleted(String str) {
				Log.e(TAG,"地图子类返回=="+str);
				List<MapDTO> list=new ArrayList<MapDTO>();
				Cursor mapCursor;
				// An empty reply is treated as a network failure and the cached reply for this URL
				// is used instead. If several cache rows match, the last one parsed wins; with
				// none, the list stays empty and only the master row shows.
				if(TextUtils.isEmpty(str))
				{
					Laura_toast.showShortToast(getString(R.string.network_not_connected), context);
					mapCursor=StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.example/map_mtypelist'", null, null, null, null);
					for(int i=0;i<mapCursor.getCount();i++)
					{
						mapCursor.moveToPosition(i);
						String result=mapCursor.getString(mapCursor.getColumnIndex("APIResult"));
						list=JsonUtil.jsonMapHTML(result, context);
					}
					mapCursor.close();
				}else
				{
					// Inserts or updates the cache row keyed by the URL, so the next offline load
					// sees this reply.
					mapCursor=StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.example/map_mtypelist'", null, null, null, null);
					ContentValues values=new ContentValues();
					values.put("APIParams", "http://api.example/map_mtypelist");
					values.put("APIResult", str);
					if(mapCursor.moveToNext())
					{
					StaticDB.db.UpdateDateTable("APIResult", values, "APIParams='http://api.example/map_mtypelist'");
					}else
					{
					StaticDB.db.InsertDateTable("APIResult", values);	
					}
					list=JsonUtil.jsonMapHTML(str, context);
					mapCursor.close();
				}
				// Index 0 is the master floorplan label in the current language, and index i maps
				// to list item i-1, skipped when its HTML is empty. For example, three maps where
				// the second has no HTML give the rows: master, map 1, map 3.
				int listSize=list.size()+1;
				for(int i=0;i<listSize;i++) {
					if(i==0) {
						if(getLanguage().equals("zh")) {
							mapInfo.add(masterChina);
						}else {
							mapInfo.add(masterEnglish);
						}
					}else {
						if(!TextUtils.isEmpty(list.get(i-1).getHtml()))
						mapInfo.add(list.get(i-1).getMapname());
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	//获取观众收藏的展商
	private void getFaveritesInfo()
	{
		final String url="http://api.example/favorites_visitor";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid",sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd",sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", this.getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] by) {}
			@Override
			public void onCompleted(String str) {
				Log.e(TAG,"观众收藏的展商返回==="+str);
				if(TextUtils.isEmpty(str))
				{
					Laura_toast.showShortToast(getString(R.string.network_not_connected),context);
				}else
				{
					try {
						JSONObject json=new JSONObject(str);
						String suoyouzhanshang="";
						// Only a 200 code fills the lists; any other code leaves them as they were
						// and shows no message.
						if(json.getInt("code")==200)
						{
							JSONArray arr=json.getJSONArray("exlist");
							for(int i=0;i<arr.length();i++)
							{
								JSONObject j=arr.optJSONObject(i);
								// An exhibitor with no matching booth yields an empty string,
								// which stays in mapInfo but gets no group row below.
								suoyouzhanshang=getBoothNo(j.getInt("exhibitor_id"));
								mapInfo.add(suoyouzhanshang);
							}
							for(String mapValue:mapInfo) {
								if(mapValue.length()>0) {
									// Only the first character is kept, so booths sharing a first
									// character collapse into one row.
									String firstStr="N"+mapValue.substring(0,1);
									if(!firstList.contains(firstStr)) {
										firstList.add(firstStr);
									}
								}
							}
							Collections.sort(firstList);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	//匹配展位号，ExhibitionList 为空时查展商详情表
	private String getBoothNo(int exhiId)
	{
		String boothNo="";
		// ExhibitionList is the primary source whenever it has any rows. Only when it is empty
		// does the lookup go to the exhibitor detail table in the second database.
		Cursor c=StaticDB.db.QueryDateTable("ExhibitionList",null,null, null, null, null, null);
		if(c.getCount()==0)
		{
			boothNo=userInfo(exhiId);
		}else
		{
			boothNo=queryInfo(exhiId);
		}
		c.close();
		return boothNo;
	}
	//从展商详情表取展位号
	private String userInfo(int exhiId)
	{
		String boothNo="";
		// With several matching rows, the last one's zs_zwno is returned; with none, an empty
		// string.
		Cursor cur=StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null, "id="+"'"+exhiId+"'", null, null, null, null);
		for(int i=0;i<cur.getCount();i++)
		{
			cur.moveToPosition(i);
			boothNo=cur.getString(cur.getColumnIndex("zs_zwno"));
		}
		cur.close();
		return boothNo;
	}
	//从 ExhibitionList 取展位号
	private String queryInfo(int exhiId)
	{
		String boothNo="";
		// Same last-row-wins rule as userInfo, reading the "no" column instead.
		Cursor cur=StaticDB.db.QueryDateTable("ExhibitionList", null, "id="+"'"+exhiId+"'", null, null, null, null);
		for(int i=0;i<cur.getCount();i++)
		{
			cur.moveToPosition(i);
			boothNo=cur.getString(cur.getColumnIndex("no"));
		}
		cur.close();
		return boothNo;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a child screen, whatever its result code, clears both lists and
		// refetches the favorites so changes made there show. Type "1" lists are left as they are.
		if(type.equals("3"))
		{
			mapInfo.clear();
			firstList.clear();
			adapter.notifyDataSetChanged();
			getFaveritesInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Wraps the list passed in from the activity, not a copy, so rows change by adding to mapInfo
	 * or firstList and then calling notifyDataSetChanged.
	 */
	class MapAdapter extends BaseAdapter{
		private Context context;
		private List<String> data=new ArrayList<String>();
		private LayoutInflater layoutInflater;
		
		public MapAdapter(Context context,List<String> data)
		{
			this.context=context;
			this.data=data;
			layoutInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public String getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Hodler h;
			if(convertView==null)
			{
				h=new Hodler();
				convertView=layoutInflater.inflate(R.layout.huikan_list_item, parent,false);
				h.all=(LinearLayout)convertView.findViewById(R.id.linear_zhanhui_map);
				h.name=(TextView)convertView.findViewById(R.id.text_map_name);
				// The background alpha is set only when a row view is inflated; recycled views
				// keep it.
				h.all.getBackground().setAlpha(90);
				convertView.setTag(h);
			}else
			{
				h=(Hodler)convertView.getTag();
			}
			h.name.setText(data.get(position));
			// The listener is rebound on every bind, so a recycled view opens the row at its
			// current position.
			h.all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in=new Intent(context,MapHtmlActivity.class);
					in.putExtra("content",data.get(position));
					if(type.equals("3"))
					{
						StringBuffer sb=new StringBuffer();
						for(String value:mapInfo)
						{
							// Character 1 of a group label is the booth's first character after
							// the "N" prefix. Matching booths are joined with a trailing comma;
							// for example, row "NA" with booths A12 and A15 sends "A12,A15,".
							if(value.length()>0&&value.substring(0,1).equals(data.get(position).substring(1, 2))) {
								sb.append(value+",");
							}
						}
						in.putExtra("boothNo", sb.toString());
					}
					// Started for a result so that onActivityResult runs and refreshes the
					// favorites when the user comes back.
					startActivityForResult(in,1);
				}
			});
			return convertView;
		}
		class Hodler{
			private TextView name;
			private LinearLayout all;
		}
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}
	@Override
	public void onRightClick(View v) {}
	@Override
	protected void onDestroy() {
		Tools.CloseProgress();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page name reported for analytics; the start and end calls pair across onResume and
		// onPause.
		MobclickAgent.onPageStart("不同地图类型的展馆");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("不同地图类型的展馆");
		MobclickAgent.onPause(this);
	}
}

/*
 * Fragment that loads the user's favorites list from the server, looks up each returned exhibitor
 * id in the local databases to get its names, and shows the entries in a letter-indexed list
 * driven by SortListManager. The reply arrives in onCompleted through a Handler, and entries are
 * appended to oldList. onActivityResult clears oldList before reloading after a detail screen
 * closes. An empty reply or a total of 0 shows the empty layout in place of the list and side bar.
 */
package com.allavik.fhc;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavik.base.BaseFragment;
import com.allavik.db.ExhibitorsConfig;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.sidebar.SideBar;
import com.allavik.sidebar.SortListManager;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shoucang_exhibiActivity extends BaseFragment {
	public static final String TAG="Shoucang_exhibiActivity";
	private RelativeLayout rela_exhibiti_coll;		//数据为空的布局
	private ListView listview_exhi_shoucang;		//listview
	private TextView dialog_exhi_shoucang;			//当前点击的是那个字母
	private SideBar sidebar_exhi_shoucang;			//字母排序控件
	private SharedPreferences sp;
	/**
	 * Kept across loads. getInfo only appends to it, so it must be cleared before any reload or
	 * entries repeat.
	 */
	private ArrayList<ExhibitorsConfig> oldList=new ArrayList<ExhibitorsConfig>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_shoucang_exhibi, container,false);
	}

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView(view);
	}

	private void initView(View v) {
		rela_exhibiti_coll=(RelativeLayout)v.findViewById(R.id.rela_exhibiti_coll);
		listview_exhi_shoucang=(ListView)v.findViewById(R.id.listview_exhi_shoucang);
		dialog_exhi_shoucang=(TextView)v.findViewById(R.id.dialog_exhi_shoucang);
		sidebar_exhi_shoucang=(SideBar)v.findViewById(R.id.sidebar_exhi_shoucang);
		// The progress dialog opened here is closed at the start of the network callback, whatever
		// the reply.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		getInfo();
	}
	//访问数据
	private void getInfo() {
		String url="http://server.example/favorites_visitor";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		// Credentials come from the userinfo preferences. A missing userid is sent as -1 and a
		// missing password as an empty string.
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang",getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			public void onCompletedByte(byte[] by) {}
			public void onCompleted(String str) {
				Tools.CloseProgress();
				// Returns after closing the progress dialog if the fragment was detached while the
				// request ran, since getActivity may then return null.
				if (!isAdded()) {
					return;
				}
				Log.e(TAG, "观众收藏的展商返回==="+str);
				if(TextUtils.isEmpty(str)){
					Laura_toast.showShortToast( getActivity().getString(R.string.network_not_connected), getActivity());
					rela_exhibiti_coll.setVisibility(View.VISIBLE);
					listview_exhi_shoucang.setVisibility(View.GONE);
					sidebar_exhi_shoucang.setVisibility(View.GONE);
				}else{
					try {
						JSONObject json=new JSONObject(str);
						// Any code other than 200 leaves the views as they are. A JSONException is
						// only printed and also leaves them unchanged.
						if(json.getInt("code")==200){
							if(json.getInt("total")!=0){
								rela_exhibiti_coll.setVisibility(View.GONE);
								listview_exhi_shoucang.setVisibility(View.VISIBLE);
								sidebar_exhi_shoucang.setVisibility(View.VISIBLE);
								JSONArray arr=json.getJSONArray("exlist");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject j=arr.optJSONObject(i);
									ExhibitorsConfig exhibi=new ExhibitorsConfig();
									if(j.has("exhibitor_id"))
										exhibi.exhibitorId=j.getInt("exhibitor_id");
									// The source is chosen for each entry. If the ExhibitionList
									// table has no rows, names come from td_exhibition_detail in
									// the second database. Otherwise they come from ExhibitionList
									// itself. Either way, an id with no matching row keeps the
									// default names.
									Cursor s=StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null);
									if(s.getCount()==0){
										s.close();
										s=StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null, "id='"+exhibi.exhibitorId+"'",null, null, null, null);
										 if(s.moveToNext()){
											 exhibi.companyNameC=s.getString(s.getColumnIndex("zs_name_en"));
											 exhibi.companyNameE=s.getString(s.getColumnIndex("zs_name"));
										 }
									}else{
										s.close();
										s=StaticDB.db.QueryDateTable("ExhibitionList", null, "id='"+exhibi.exhibitorId+"'", null, null, null, null);
										 if(s.moveToNext()){
											 exhibi.companyNameC=s.getString(s.getColumnIndex("CountryChineseName"));
											 exhibi.companyNameE=s.getString(s.getColumnIndex("CountryEnglishName"));
										}
									}
									// Closes whichever cursor the chosen branch left open before
									// moving on to the next entry.
									s.close();
									oldList.add(exhibi);
								}
								// A new manager is built on every successful load, over the whole
								// of oldList.
								SortListManager sortListUtil=new SortListManager(listview_exhi_shoucang,sidebar_exhi_shoucang,dialog_exhi_shoucang, oldList, getActivity());
								sortListUtil.setOnSortListItemClickListener(new SortListManager.onSortListItemClickListener() {
									public void onSortListItemClick(ExhibitorsConfig config) {
										Intent in=new Intent(getActivity(),ExhibitionInfoActivity.class);
										in.putExtra("id", config.exhibitorId);
										// onActivityResult uses request code 0 to refresh the list
										// when the detail screen returns.
										startActivityForResult(in,0);
									}
								});
							}else{
								rela_exhibiti_coll.setVisibility(View.VISIBLE);
								listview_exhi_shoucang.setVisibility(View.GONE);
								sidebar_exhi_shoucang.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the detail screen reloads the list, whatever the result code. Clearing
		// first keeps the appended entries from doubling.
		if(requestCode==0){
			oldList.clear();
			getInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Fragment that pages through the user's favorites list from the server into a pull-to-refresh
 * list. Pulling down reloads from the start and pulling up asks for the next five. Each reply is
 * parsed into Guanzhong_collecttionDTO objects that are appended to collInfo, which the adapter
 * shows. The progress dialog opened when the view is created is closed by the first reply. An
 * empty reply or a total of 0 swaps in the empty layout.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allavik.adapter.Guanzhong_collecttionAdapter;
import com.allavik.base.BaseFragment;
import com.allavik.db.Guanzhong_collecttionDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shoucang_guanzhongActivity extends BaseFragment {

	private RelativeLayout rela_shoucang_no;	  	 	//观众为空布局
	private PullToRefreshListView list_shoucang_guanzhong;		//观众收藏信息列表
	private Guanzhong_collecttionAdapter adapter;			//观众收藏适配器
	/**
	 * Shared with the adapter, so changes to it only show after notifyDataSetChanged.
	 */
	private List<Guanzhong_collecttionDTO> collInfo=new ArrayList<Guanzhong_collecttionDTO>();
	private SharedPreferences sp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_shoucang_guanzhong, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Tools.OpenProgress(getString(R.string.mess), false, null);
		initView(view);
	}
	
	private void initView(View v) {
		rela_shoucang_no=(RelativeLayout)v.findViewById(R.id.rela_shoucang_no);
		list_shoucang_guanzhong=(PullToRefreshListView)v.findViewById(R.id.list_shoucang_guanzhong);
		list_shoucang_guanzhong.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo(0);  //刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo(1);  //加载更多
			}
		});
		adapter = new Guanzhong_collecttionAdapter(getActivity(),collInfo,getLanguage());
		list_shoucang_guanzhong.setAdapter(adapter);
		getInfo(0);
	}
	
	private void getInfo(final int index){
		String url="http://server.example/favorites_exhibitor";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		// A refresh keeps the count already shown. With 15 items loaded it asks for nstart 0,
		// ntotal 15 and empties the list before the reply arrives. With none loaded it asks for
		// the first 5.
		if(index==0){
			if(collInfo.size()>0){
				parms.add(new BasicNameValuePair("nstart", "0"));
				parms.add(new BasicNameValuePair("ntotal",collInfo.size() + ""));
				collInfo.clear();
				adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("nstart", "0"));
				parms.add(new BasicNameValuePair("ntotal", "5"));
			}
		}else{
			// Loading more starts after the items already held. With 10 items it asks for nstart
			// 10, ntotal 5, and the reply is appended.
			parms.add(new BasicNameValuePair("nstart", collInfo.size() + ""));
			parms.add(new BasicNameValuePair("ntotal","5"));
		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			
			@Override
			public void onCompletedByte(byte[] by) {}
			
			@Override
			public void onCompleted(String str) {
				Tools.CloseProgress();
				// Stops the pull indicator before the isAdded check, so it resets even if the
				// fragment was detached in the meantime.
				list_shoucang_guanzhong.onRefreshComplete();
				if (!isAdded()) {
					return;
				}
				Log.e("", "观众收藏返回==="+str);
				// An empty or missing reply hides the whole list, including any rows still held,
				// and shows the empty layout.
				if(str==null||str.equals("")){
					Laura_toast.showShortToast( getActivity().getString(R.string.network_not_connected), getActivity());
					rela_shoucang_no.setVisibility(View.VISIBLE);
					list_shoucang_guanzhong.setVisibility(View.GONE);
				}else{
					try {
						JSONObject json=new JSONObject(str);
						// Codes other than 200 and JSON errors leave the views unchanged. After a
						// refresh the list was already emptied, so nothing is shown.
						if(json.getInt("code")==200){
							if(json.getInt("total")!=0){
								rela_shoucang_no.setVisibility(View.GONE);
								list_shoucang_guanzhong.setVisibility(View.VISIBLE);
								JSONArray arr=json.getJSONArray("exlist");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject j=arr.optJSONObject(i);
									Guanzhong_collecttionDTO d=new Guanzhong_collecttionDTO();
									// Each field is set only when its key is present, so missing
									// keys keep the DTO's defaults.
									if(j.has("visitor_id"))
										d.setId(j.getInt("visitor_id"));
									if(j.has("head_url"))
										d.setTouUrl(j.getString("head_url"));
									if(j.has("compname"))
										d.setCname(j.getString("compname"));
									if(j.has("mobile"))
										d.setPhone(j.getString("mobile"));
									if(j.has("fax"))
										d.setFax(j.getString("fax"));
									if(j.has("mail"))
										d.setEmail(j.getString("mail"));
									if(j.has("telphone"))
										d.setZuoji(j.getString("telphone"));
									collInfo.add(d);
								}
								adapter.notifyDataSetChanged();
							}else{
								rela_shoucang_no.setVisibility(View.VISIBLE);
								list_shoucang_guanzhong.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}

/*
 * Shows a pull-to-refresh list of news items fetched with newstype "3". Pulling down reloads from
 * the start and pulling up appends the next page. Each reply with code 200 is parsed into
 * ShouyeDTO objects and appended to tongqiList, the list the adapter displays.
 */
package com.allavik.fhc;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.ShouYeAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.ShouyeDTO;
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

/**
 * 同期活动
 */

public class TongqiActivity extends BaseActivity{
	public static final String TAG="TongqiActivity";

	private PullToRefreshListView list_tongqi;
	/**
	 * Shared by reference with the adapter; its size is the paging offset for the next pull-up.
	 */
	private List<ShouyeDTO> tongqiList=new ArrayList<ShouyeDTO>();
	private ShouYeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongqi);
		// Must run before initView, because the adapter is built with Tools.myActivity.
		Tools.myActivity=this;
		initView();
	}
	private void initView() {
		list_tongqi=(PullToRefreshListView) findViewById(R.id.list_tongqi);
		list_tongqi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Argument 0 reloads from offset 0 and 1 appends five more after the current rows.
				getInfo(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				getInfo(1);
			}
		});
		adapter=new ShouYeAdapter(tongqiList, Tools.myActivity);
		list_tongqi.setAdapter(adapter);

		getInfo(0);
	}
	/**
	 * For index 0 it asks for as many rows as are shown now, at least 5, and clears the list
	 * first. For index 1 it sends nstart equal to the list size and ntotal 5, e.g. 10 rows shown
	 * gives nstart 10.
	 */
	private void getInfo(int index) {
		String url="http://api.expo.example/newslist";

		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("newstype", "3"));
		if(index==0){
			parms.add(new BasicNameValuePair("nstart",0+""));
			if(tongqiList.size()>0){
				parms.add(new BasicNameValuePair("ntotal",tongqiList.size()+""));
				tongqiList.clear();
				adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("ntotal",5+""));	
			}
		}else{
			parms.add(new BasicNameValuePair("nstart",tongqiList.size()+""));
			parms.add(new BasicNameValuePair("ntotal",5+""));			

		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			
			@Override
			public void onCompletedByte(byte[] result) {
			}
			
			@Override
			public void onCompleted(String result) {
				Tools.CloseProgress();
				Log.e("", "同期活动返回==="+result);
				if(result==null||result.equals("")){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), Tools.myActivity);
				}else{
					try {
						JSONObject json=new JSONObject(result);
						int code=json.getInt("code");
						// Items are parsed only for code 200; code 111 just ends the refresh, and
						// any other code adds nothing.
						if(code==200){
							JSONArray arr=json.getJSONArray("list");
							for(int i=0;i<arr.length();i++){
								JSONObject j=arr.optJSONObject(i);
								ShouyeDTO d=new ShouyeDTO();
								// Each field is set only when its key is present, so a missing key
								// leaves that DTO field at its default.
								if(j.has("newsid")){
									d.setNewsid(j.getInt("newsid"));
								}
								if(j.has("news_title")){
									d.setTitle(j.getString("news_title"));
								}
								if(j.has("photo_url")){
									d.setUrl(j.getString("photo_url"));
								}
								if(j.has("contentabout")){
									d.setContentabout(j.getString("contentabout"));						
								}
								tongqiList.add(d);
							}
							adapter.notifyDataSetChanged();
							list_tongqi.onRefreshComplete();
							// The last-update label is refreshed only after a successful load.
							Laura_toast.setLastUpdateTime(list_tongqi);
						}else if(code==111){
							list_tongqi.onRefreshComplete();							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs on every reply, including empty replies and JSON errors, so the pull
				// indicator never stays spinning.
				list_tongqi.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("同期活动"); //统计页面
		 MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("同期活动"); 
		MobclickAgent.onPause(this);
	};
	
	
}

/*
 * Notice-board list with pull-to-refresh paging. gonggaoList is shared by the adapter and the
 * network callback, so each change to it is followed by notifyDataSetChanged. Pull-down reloads
 * from the start, asking for as many items as were loaded (5 the first time) and clearing the list
 * first. Pull-up appends the next 5 items, starting at the current size. Each array entry becomes
 * a ShouyeDTO.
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

/** 公告栏 */
public class GonggaoActivity extends BaseActivity {
	public static final String TAG="GonggaoActivity";
	private PullToRefreshListView list_gonggao;
	private List<ShouyeDTO> gonggaoList = new ArrayList<ShouyeDTO>();
	private ShouYeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao);
		Tools.myActivity = this;
		// Opened once on creation. Every callback closes it, including later refreshes that never
		// opened one.
		Tools.OpenProgress(this.getString(R.string.mess),false,null);
		initView();
	}

	private void initView()
	{
		list_gonggao = (PullToRefreshListView) findViewById(R.id.list_gonggao);
		list_gonggao.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo(1);
			}
		});
		// Tools.myActivity was set to this screen in onCreate, so the adapter gets this activity.
		adapter=new ShouYeAdapter(gonggaoList, Tools.myActivity);
		list_gonggao.setAdapter(adapter);
		getInfo(0);
	}
	/** 获取公告栏信息
	 * @param type 0-下拉刷新 1-上拉刷新*/
	private void getInfo(final int type) {
		
		String url = "http://app-server.example/newslist";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();							  //新闻类型 1-公告栏
		parms.add(new BasicNameValuePair("newstype", "1"));
		// For example, after two pull-ups the list holds 15 items. A pull-down then sends nstart 0
		// and ntotal 15 and clears the list, so the reply replaces it with the same number of
		// items.
		if (type==0) {
			parms.add(new BasicNameValuePair("nstart","0"));			//int 下载第几条news开始
			//下拉刷新时按已加载的条数重新获取
			if(gonggaoList.size()>0)
			{
				parms.add(new BasicNameValuePair("ntotal",gonggaoList.size()+""));						//int总共下载几条
				// The list is cleared before the reply arrives, so it stays empty if the request
				// fails.
				gonggaoList.clear();
				adapter.notifyDataSetChanged();
			}
			else
			{
				parms.add(new BasicNameValuePair("ntotal","5"));						//int总共下载几条
			}
		}else
		{
			// Pull-up: with 10 items loaded, this asks for 5 items starting at index 10.
			parms.add(new BasicNameValuePair("nstart",gonggaoList.size()+""));
			parms.add(new BasicNameValuePair("ntotal","5"));			
		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {		
			@Override
			public void onCompletedByte(byte[] result) {
				
			}
			@Override
			public void onCompleted(String result) {
				Tools.CloseProgress();
				Log.e("", "公告栏返回==="+result);
				if (result!=null&&!result.equals("")) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int an = json.getInt("code");
						if (an == 200){
							JSONArray carray=json.getJSONArray("list");
							for (int i = 0; i < carray.length(); i++) {
								JSONObject j = carray.optJSONObject(i);
								ShouyeDTO d=new ShouyeDTO();
								// Each key is optional; a missing key leaves that ShouyeDTO field
								// at its default.
								if (j.has("newsid")) {
									d.setNewsid(j.getInt("newsid"));
								}
								if (j.has("news_title")) {
									d.setTitle(j.getString("news_title"));
								}
								if (j.has("photo_url")) {
									d.setUrl(j.getString("photo_url"));
								}
								if (j.has("contentabout")) {
									d.setContentabout(j.getString("contentabout"));
								}
								gonggaoList.add(d);
							}
							adapter.notifyDataSetChanged();
							list_gonggao.onRefreshComplete();
							//头部显示最新刷新时间
							Laura_toast.setLastUpdateTime(list_gonggao);
						}else if(an==111){//平台无数据
							list_gonggao.onRefreshComplete();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Laura_toast.showShortToast(GonggaoActivity.this.getString(R.string.network_not_connected), Tools.myActivity);
				}
				// The refresh indicator is stopped on every path, including empty responses and
				// JSON errors.
				list_gonggao.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公告栏");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公告栏");
		MobclickAgent.onPause(this);
	}
}

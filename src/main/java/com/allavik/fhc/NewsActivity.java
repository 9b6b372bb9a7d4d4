/*
 * Shows a pull-to-refresh list of industry news fetched page by page with news type "2". Pulling
 * down reloads from the start and pulling up appends the next page. Both feed the shared newsList
 * that ShouYeAdapter displays.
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

public class NewsActivity extends BaseActivity {
	public static final String TAG="NewsActivity";

	private PullToRefreshListView list_news;
	
	private ShouYeAdapter adapter;
	private List<ShouyeDTO> newsList=new ArrayList<ShouyeDTO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		Tools.myActivity=this;
		// The progress dialog opened here is closed in the response callback.
		Tools.OpenProgress(getString(R.string.mess),false,null);
		initView();
	}
	private void initView()
	{
		list_news=(PullToRefreshListView)findViewById(R.id.list_news);
		list_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getInfo(0);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getInfo(1);
			}
		});
		adapter=new ShouYeAdapter(newsList,Tools.myActivity);
		list_news.setAdapter(adapter);
		getInfo(0);
	}
	private void getInfo(int index)
	{
		String url="http://api.example/newslist";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("newstype", "2"));
		// Pull down (0) restarts at offset 0 and asks for as many items as are shown now, so the
		// reload keeps the same length. For example, 15 loaded items give nstart 0 and ntotal 15;
		// with nothing loaded it asks for 5. The list is cleared before the request is sent.
		if(index==0)
		{
			parms.add(new BasicNameValuePair("nstart", "0"));
			if(newsList.size()>0)
			{
				parms.add(new BasicNameValuePair("ntotal",newsList.size()+""));
				newsList.clear();
				adapter.notifyDataSetChanged();
			}else
			{
				parms.add(new BasicNameValuePair("ntotal","5"));
			}
		}else
		{
			// Pull up (1) continues from the current count in pages of 5; for example, 10 items
			// give nstart 10 and ntotal 5.
			parms.add(new BasicNameValuePair("nstart", newsList.size()+""));
			parms.add(new BasicNameValuePair("ntotal", "5"));
		}
		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] by) {}
			@Override
			public void onCompleted(String str) {
				Tools.CloseProgress();
				Log.e("", "行业新闻返回==="+str);
				if(str==null||str.equals(""))
				{
					Laura_toast.showShortToast(getString(R.string.network_not_connected), Tools.myActivity);
					list_news.onRefreshComplete();
					return;
				}
				try {
					JSONObject json=new JSONObject(str);
					int code=json.getInt("code");
					if(code==200)
					{
						JSONArray arr=json.getJSONArray("list");
						for(int i=0;i<arr.length();i++)
						{
							JSONObject j=arr.optJSONObject(i);
							ShouyeDTO d=new ShouyeDTO();
							// Each field is set only when its key is present, so missing keys keep
							// the DTO's defaults.
							if(j.has("newsid"))
							{
								d.setNewsid(j.getInt("newsid"));
							}
							if(j.has("news_title"))
							{
								d.setTitle(j.getString("news_title"));
							}
							if(j.has("photo_url"))
							{
								d.setUrl(j.getString("photo_url"));
							}
							if(j.has("contentabout"))
							{
								d.setContentabout(j.getString("contentabout"));
							}
							newsList.add(d);
						}
						adapter.notifyDataSetChanged();
						list_news.onRefreshComplete();
						Laura_toast.setLastUpdateTime(list_news);
					}else if(code==111)
					{
						list_news.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the refresh on every path that did not return early, including a parse
				// error or any other code.
				list_news.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("行业新闻");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("行业新闻");
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a pull-to-refresh list of goods returned by a remote search, keyed by a type and an index
 * value taken from the launching intent. onCreate reads the extras, then initView wires the list
 * and fires the first request; pulling down reloads from the start and pulling up appends the next
 * page. searchInfo posts the parameters through DataUtil, parses the JSON reply into DTOs and
 * appends them to supplyInfo, which the adapter displays. Each item's goods_index is turned into
 * readable country names by showIndexInfo, which reads one of two local tables.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.Zhanpin_collectionAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.db.Zhanpin_collectionDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: SearchSupplyActivity
* @Description: 通过国家、货物类型、索引搜索该类型的供应信息
*/
public class SearchSupplyActivity extends BaseActivity implements TopBarView.onTitleBarClickListener{
	private PullToRefreshListView list_search_supply;
	private TopBarView TopbarView_search_supply;
	private String name,indexNo;
	/**
	 * Backing list shared with the adapter; searchInfo clears it on reload and appends to it on
	 * every reply, and its size sets the next page offset.
	 */
	private List<Zhanpin_collectionDTO> supplyInfo = new ArrayList<Zhanpin_collectionDTO>();
	private Zhanpin_collectionAdapter adapter;
	private SharedPreferences sp;
	/**
	 * Sent to the server as searchtype.
	 */
	private int type = 0;
	/**
	* @Fields ARG_NAME : 获取控件传来的name值
	*/ 
	public static final String ARG_NAME = "arg_name";
	public static final String TAG = "SearchSupplyActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_supply);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Bundle bundle=getIntent().getExtras();
		// The type and indexNo values come from the extras bundle, while the title text comes from
		// the ARG_NAME extra.
		type = bundle.getInt("type");
		name = getIntent().getStringExtra(ARG_NAME);
		indexNo = bundle.getString("indexNo");
		// initView has to run after the extras are read, because it uses name, type and indexNo.
		initView();
	}

	private void initView(){
		TopbarView_search_supply = (TopBarView) findViewById(R.id.TopbarView_search_supply);
		TopbarView_search_supply.setOnTitleBarClickListener(this);
		TopbarView_search_supply.setTitle(name);
		list_search_supply = (PullToRefreshListView) findViewById(R.id.list_search_supply);
		// Pull-down passes index 0 to restart from the first row, and pull-up passes 1 to append
		// the next page.
		list_search_supply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(type==2){
					searchInfo(0, type,indexNo);
				}else{
					searchInfo(0, type, indexNo);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(type==2){
					searchInfo(1, type,indexNo);
				}else{
					searchInfo(1,type,indexNo);
				}
			}
		});
		// The adapter wraps supplyInfo itself, so changes to that list appear once
		// notifyDataSetChanged is called.
		adapter = new Zhanpin_collectionAdapter(SearchSupplyActivity.this, supplyInfo);
		list_search_supply.setAdapter(adapter);
		// The first load uses the same reload path as a pull-down.
		if(type==2){
			searchInfo(0,type,indexNo);
		}else{
			searchInfo(0, type, indexNo);
		}
		
	}
	/**
	* @Title: searchInfo 
	* Description: 请求搜索供应信息
	*/ 
	private void searchInfo(final int index,int type,String name) {
		String url = "http://api.example/commerce_trade_goodssearch";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		// Reload example: with 12 items shown, nstart=0 and ntotal=12, so the refreshed list keeps
		// its length; with no items shown, the first page asks for 5.
		if (index == 0) {
			parms.add(new BasicNameValuePair("nstart", "0"));
			if (supplyInfo.size() > 0) {
			parms.add(new BasicNameValuePair("ntotal",supplyInfo.size()+""));
				// The list is emptied before the request is sent, so the reply rebuilds it from
				// scratch.
				supplyInfo.clear();
				adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("ntotal","5"));
			}
		} else {
			// Paging example: with 10 items shown, nstart=10 and ntotal=5 ask for the rows after
			// the ones already listed.
			parms.add(new BasicNameValuePair("nstart",supplyInfo.size() + ""));
			parms.add(new BasicNameValuePair("ntotal", "5"));
		}
		parms.add(new BasicNameValuePair("searchkey", name));
		parms.add(new BasicNameValuePair("searchtype",type+""));
		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] by) {
			}
			@Override
			public void onCompleted(String str) {
				Log.e(TAG, "搜索供应信息返回==" + str);
				// The refresh indicator is stopped first so that it ends on every path, including
				// an empty reply and a parse error.
				list_search_supply.onRefreshComplete();
				if(TextUtils.isEmpty(str)){
					Laura_toast.showShortToast(getString(R.string.network_not_connected),SearchSupplyActivity.this);
					return;
				}
				try {
					JSONObject json = new JSONObject(str);
					// A code other than 200 only shows the server message; parsing still goes on
					// to check total.
					if(json.optInt("code")!=200){
						Laura_toast.showShortToast(json.getString("msg"),SearchSupplyActivity.this);
					}
					// getInt throws JSONException when total is absent, which lands in the catch
					// and leaves the list as it was.
					if(json.getInt("total")==0){
						return;
					}
					JSONArray arr = json.optJSONArray("list");
					for(int i = 0;i<arr.length();i++){
						JSONObject j = arr.optJSONObject(i);
						Zhanpin_collectionDTO d = new Zhanpin_collectionDTO();
						d.setId(j.optInt("goods_id"));
						d.setImageUrl(j.optString("goods_photo"));
						// goods_index holds comma-separated index values, which are resolved to
						// one name per line.
						d.setSuoyin(showIndexInfo(j.optString("goods_index")));
						d.setCname_zh(j.optString("cpname"));
						d.setCname_en(j.optString("cpname_en"));
						d.setZhanping_name(j.optString("goods_name"));
						supplyInfo.add(d);
					}
					adapter.notifyDataSetChanged();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	* @Title: showIndexInfo 
	* @Description: 搜索传递指定CategotyList表字段国家坐标信息用以查询数据库搜索国家信息
	* @return String
	*/ 
	private String showIndexInfo(String ss) {
		String content = "";
		if (!TextUtils.isEmpty(ss)) {
			// This full-table query only checks whether CategotyList has any rows; when it is
			// empty, the lookup falls back to the main table of exhidb.
			Cursor s = StaticDB.db.QueryDateTable("CategotyList", null,
					null, null, null, null, null);
			if (s.getCount() == 0) {
				content = userInfo(ss);
			} else {
				content = queryInfo(ss);
			}
			s.close();
		}
		return content.trim();
	}
	/**
	* @Title: userInfo 
	* @Description: 通过国家索引值查询数据库
	* @return String
	*/ 
	private String userInfo(String s){
	    // Each comma-separated value is matched against index_NO in main, with single quotes
	    // doubled so that the value stays a SQL literal; the Chinese or English name is chosen by
	    // getLanguage. For example, "a,b" with one match each gives "NameA\nNameB".
	    String[] index = s.split(",");
	    StringBuffer index_content = new StringBuffer();
	    String content;
		for (int i = 0; i < index.length; i++) {
			Cursor s_ca = StaticDB.exhidb.QueryDateTable("main", null,
					"index_NO ='" + index[i].replace("'", "''") + "'", null, null, null, null);
			int size = s_ca.getCount();
			for (int j = 0; j < size; j++) {
				s_ca.moveToPosition(j);
				if (getLanguage().equals("zh")) {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("index_name_cn")) + "\n");
				} else {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("index_name_en")) + "\n");
				}
			}
			s_ca.close();
		}
		// Only the final trailing newline is removed, so the names stay separated by newlines.
		if (index_content.length()>0 && index_content.substring(
				index_content.length() - 1, index_content.length()).equals(
				"\n")) {
			content = index_content.substring(0, index_content.length() - 1);
		} else {
			content = index_content.toString();
		}
		return content;
	
	}
	/**
	* @Title: queryInfo 
	* @Description: 通过国家索引值查询数据库
	* @return String
	*/ 
	private String queryInfo(String s){
		 // Works like userInfo, but matches indexno in CategotyList and reads the
		 // CountryChineseName or CountryEnglishName column.
		 String[] index = s.split(",");
	    StringBuffer index_content = new StringBuffer();
	    String content;
		for (int i = 0; i < index.length; i++) {
			Cursor s_ca = StaticDB.db.QueryDateTable("CategotyList", null,
					"indexno ='" + index[i].replace("'", "''") + "'", null, null, null, null);
			int size = s_ca.getCount();
			for (int j = 0; j < size; j++) {
				s_ca.moveToPosition(j);
				if (getLanguage().equals("zh")) {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("CountryChineseName")) + "\n");
				} else {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("CountryEnglishName")) + "\n");
				}
			}
			s_ca.close();
		}
		if (index_content.length()>0 && index_content.substring(
				index_content.length() - 1, index_content.length()).equals(
				"\n")) {
			content = index_content.substring(0, index_content.length() - 1);
		} else {
			content = index_content.toString();
		}
		return content;
	
	}

	@Override
	public void onLeftClick(View v) {
		// The left title-bar button closes the screen.
		finish();
	}

	@Override
	public void onRightClick(View v) {
	}
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is paired with onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("按国家类别搜索供应信息");
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("按国家类别搜索供应信息");
		MobclickAgent.onPause(this);
	};
}

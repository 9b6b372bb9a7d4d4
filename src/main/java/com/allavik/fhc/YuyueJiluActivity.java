/*
 * Shows a paged, pull-to-refresh list of order records from one of two sources, chosen by the
 * intent extra "type". The value "guanzhong" uses msg_usr_info_list with GuanJiluAdapter; any
 * other value uses msg_list with JiluAdapter. Each loader posts userid, password, language,
 * accept=1 and a window given by nstart and ntotal. It then parses the reply's "list" into the
 * list bound to the adapter and notifies it. Pull-down reloads from the start, pull-up appends the
 * next five, and the progress dialog opened in onCreate is closed by the first reply.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.GuanJiluAdapter;
import com.allavik.adapter.JiluAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.GuanMessageDTO;
import com.allavik.db.JiluDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;
import com.allavik.views.TopBarView.onTitleBarClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueJiluActivity extends BaseActivity implements OnClickListener,onTitleBarClickListener{

	private TopBarView TopbarView_yuyue_jilu;
	private TextView text_no_jilu;
	private PullToRefreshListView list_yuyue_jilu;
	private SharedPreferences sp;
	
	private List<JiluDTO> jiluInfo = new ArrayList<JiluDTO>();
	/**
	 * Gets one "1" string for each accepted item whose nowflag is 1, so its size counts those
	 * items; other items add nothing here, so its positions do not line up with guanInfo.
	 */
	private List<String> guan_todayInfo = new ArrayList<String>();
	private List<GuanMessageDTO> guanInfo = new ArrayList<GuanMessageDTO>();
	
	/**
	 * Only one of the two adapters is created, matching type; each loader touches only its own,
	 * and the refresh listener picks the loader by the same test.
	 */
	private JiluAdapter adapter;
	private GuanJiluAdapter guan_adapter;
	
	
	/**
	 * Must be present in the extras; a null value makes type.equals throw a NullPointerException.
	 */
	private String type = "";
	@Override
	protected void onRestart() {
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_jilu);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		// Opened before any request and closed in the first reply's callback.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		type = getIntent().getExtras().getString("type");
		initView();
	}
	
	private void initView(){
		TopbarView_yuyue_jilu = (TopBarView) findViewById(R.id.TopbarView_yuyue_jilu);
		TopbarView_yuyue_jilu.setOnTitleBarClickListener(this);
		
		text_no_jilu = (TextView) findViewById(R.id.text_no_jilu);
		
		list_yuyue_jilu = (PullToRefreshListView) findViewById(R.id.list_yuyue_jilu);
		list_yuyue_jilu.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Index 0 means reload from the start and index 1 means load the next page, for
				// both sources.
				if(type.equals("guanzhong")){
					getGuanJilu(0);
				}else{
					getJiluInfo(0);
				}
			
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(type.equals("guanzhong")){
					getGuanJilu(1);
				}else{
					getJiluInfo(1);
				}
				
				
			}
		});
		if(type.equals("guanzhong")){
			guan_adapter = new GuanJiluAdapter(this, guanInfo, guan_todayInfo);
			list_yuyue_jilu.setAdapter(guan_adapter);
			getGuanJilu(0);
		}else{
			adapter = new JiluAdapter(this, jiluInfo);
			list_yuyue_jilu.setAdapter(adapter);
			getJiluInfo(0);
		}
		
	}
	
	
	private void getGuanJilu(final int index) {
		// 获取预约记录
		
		
		String url = "http://exhibition.example/msg_usr_info_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("accept", "1"));
		
		// A reload keeps the current count: with 10 rows shown it asks for nstart 0 and ntotal 10
		// and clears the lists at once, so the list is empty until the reply refills it; with no
		// rows it asks for 5.
		if(index == 0){
			parms.add(new BasicNameValuePair("nstart", "0"));
			if(guanInfo.size()>0){
				parms.add(new BasicNameValuePair("ntotal", guanInfo.size()+""));
				guanInfo.clear();
				guan_todayInfo.clear();
				guan_adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("ntotal", "5"));
			}
			
		}else{
			// Load more continues after the rows already shown: with 10 rows it asks for nstart 10
			// and ntotal 5.
			parms.add(new BasicNameValuePair("nstart", guanInfo.size()+""));
			parms.add(new BasicNameValuePair("ntotal", "5"));
		}
		
		
		// 请求服务器接口获取消息列表
		com.allavik.util.DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] by) {
						
					}

					@Override
					public void onCompleted(String str) {
						Log.e("","观众消息通知列表==="+str);
						Tools.CloseProgress();
						// Ends the pull animation after either direction and after the first load
						// as well.
						list_yuyue_jilu.onRefreshComplete();
						if (null != str && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								int length = json.getInt("total");
								// A total of 0 shows the empty text and returns before any notify;
								// a reload has already cleared and notified the lists, so the list
								// then shows no rows.
								if(length == 0){
									text_no_jilu.setVisibility(View.VISIBLE);
									return;
								}else{
									text_no_jilu.setVisibility(View.GONE);
									list_yuyue_jilu.setVisibility(View.VISIBLE);
								}
								Laura_toast.showShortToast(json.getString("msg"),
										YuyueJiluActivity.this);
								JSONArray arr = json.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									GuanMessageDTO d = new GuanMessageDTO();
									JSONObject j = arr.optJSONObject(i);
									// Items without accept, or with any other value, are skipped.
									// A page of 5 can therefore add fewer rows, and the next
									// nstart counts only the rows that were kept.
									if(j.has("accept") && j.getInt("accept") == 1){
										if(j.has("orderid")){
											d.setId(j.getInt("orderid"));
										}
										if(j.has("accept")){
											d.setAccept(j.getInt("accept"));
										}
										if(j.has("cpname")){
											d.setCname_zh(j.getString("cpname"));
										}
										if(j.has("cpname_en")){
											d.setCname_en(j.getString("cpname_en"));
										}
										if(j.has("mapname")){
											d.setZhan(j.getString("mapname"));
										}
										if(j.has("order_time")){
											d.setTime(j.getString("order_time"));
										}
										if(j.has("nowflag")){
											if(j.getInt("nowflag") == 1){
												guan_todayInfo.add(j.getInt("nowflag")+"");
											}
										}
										guanInfo.add(d);
									}
									
								}
								guan_adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// 异常提示
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									YuyueJiluActivity.this);
						}
					}
				});
	}
	
	private void getJiluInfo(final int index) {
		// 获取预约记录
		
		
		String url = "http://exhibition.example/msg_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("accept", "1"));
		
		if(index == 0){
			parms.add(new BasicNameValuePair("nstart", "0"));
			// Same reload rule as the guanzhong branch: keep the shown count, clear the list now
			// and refill it from the reply.
			if(jiluInfo.size()>0){
				parms.add(new BasicNameValuePair("ntotal", jiluInfo.size()+""));
				jiluInfo.clear();
				adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("ntotal", "5"));
			}
			
		}else{
			parms.add(new BasicNameValuePair("nstart", jiluInfo.size()+""));
			parms.add(new BasicNameValuePair("ntotal", "5"));
		}
		
		
		// 请求服务器接口获取消息列表
		com.allavik.util.DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] by) {
						
					}

					@Override
					public void onCompleted(String str) {
						Log.e("","预约记录列表==="+str);
						Tools.CloseProgress();
						list_yuyue_jilu.onRefreshComplete();
						if (null != str && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								int length = json.getInt("total");
								if(length == 0){
									text_no_jilu.setVisibility(View.VISIBLE);
									return;
								}else{
									text_no_jilu.setVisibility(View.GONE);
									list_yuyue_jilu.setVisibility(View.VISIBLE);
								}
								Laura_toast.showShortToast(json.getString("msg"),
										YuyueJiluActivity.this);
								JSONArray arr = json.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JiluDTO d = new JiluDTO();
									JSONObject j = arr.optJSONObject(i);
									// Each key is optional; a missing key leaves that field of the
									// DTO at its default value.
									if(j.has("orderid")){
										d.setId(j.getInt("orderid"));
									}
									if(j.has("headphoto")){
										d.setImageUrl(j.getString("headphoto"));
									}
									if(j.has("order_time")){
										d.setTime(j.getString("order_time"));
									}
									jiluInfo.add(d);
								}
								// Notifies once after the whole page has been added instead of
								// once per row.
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// 异常提示
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									YuyueJiluActivity.this);
						}
					}
				});
	}

	@Override
	public void onLeftClick(View v) {
		// Closes the screen without setting a result.
		YuyueJiluActivity.this.finish();
		
	}

	@Override
	public void onRightClick(View v) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking under this page name, ended in onPause.
		MobclickAgent.onPageStart("预约记录");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("预约记录");
		MobclickAgent.onPause(this);
	}
}

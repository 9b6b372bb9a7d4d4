/*
 * Shows a paged list of supply goods, either the full list or the results of a keyword search, and
 * offers a popup that opens a country or category picker. Pulling down reloads from the start and
 * pulling up appends the next page. Both getInfo and searchInfo post a request, parse the JSON
 * reply into DTOs and append them to supplyInfo. That list is the one the adapter shows, so its
 * size also sets the paging offsets. Each item's comma-separated index codes become readable names
 * through local database lookups.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.Zhanpin_collectionAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.db.Zhanpin_collectionDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.DisplayUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应信息
 */

public class SupplyInfoActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener{

   private TopBarView TopbarView_supply_info;
   private LinearLayout linear_seach_supply;
   /**
    * coun and leibie are filled only when getPop inflates the popup, so they stay null until it
    * first opens.
    */
   private TextView text_supply_company,coun,leibie;
   private EditText edit_supply;
   private ImageView image_supply_jiantou;
   private TextView text_supply_sure;
   private PullToRefreshListView list_supply;

    /**
     * Taken from the "type" extra in onCreate.
     */
    private String type="";

   private View view;
   private PopupWindow pop_sea;
   private DisplayMetrics dm;
   private SharedPreferences sp;
   private Zhanpin_collectionAdapter adapter;
    /**
     * Sent as the "searchtype" parameter of every search request; nothing in this class changes it
     * from 1.
     */
    private int searchtype=1;

     /**
      * Shared by reference with the adapter, so every clear or add must be followed by
      * notifyDataSetChanged to reach the screen; its size is the paging cursor for the next
      * request.
      */
     private List<Zhanpin_collectionDTO> supplyInfo=new ArrayList<Zhanpin_collectionDTO>();

      /**
       * Points the shared static activity reference back at this screen when it returns to the
       * foreground from another activity.
       */
      @Override
    protected void onRestart() {
        Tools.myActivity=this;
        super.onRestart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_info);
        Tools.myActivity=this;
        // The launching Intent must carry an extras bundle, because getExtras() is dereferenced
        // directly.
        type=this.getIntent().getExtras().getString("type");
        // The "userinfo" preferences supply the userid and password sent with each request.
        sp=getSharedPreferences("userinfo", MODE_PRIVATE);
        initView();
    }


    private void initView() {
        TopbarView_supply_info = (TopBarView) findViewById(R.id.TopbarView_supply_info);
        TopbarView_supply_info.setOnTitleBarClickListener(this);
        linear_seach_supply=(LinearLayout) findViewById(R.id.linear_seach_supply);
        linear_seach_supply.setOnClickListener(this);
        text_supply_company=(TextView) findViewById(R.id.text_supply_company);
        // English labels are longer, so the search label text is shrunk to size 14.
        if(getLanguage().equals("en")){
        	text_supply_company.setTextSize(14);
        }
        edit_supply=(EditText) findViewById(R.id.edit_supply);
        text_supply_sure=(TextView) findViewById(R.id.text_supply_sure);
        text_supply_sure.setOnClickListener(this);
        image_supply_jiantou=(ImageView) findViewById(R.id.image_supply_jiantou);
        list_supply=(PullToRefreshListView) findViewById(R.id.list_supply);
        // Both pull directions strip every space from the search box; an empty result means the
        // unfiltered list, otherwise a search. Argument 0 reloads from the start and 1 appends the
        // next page.
        list_supply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		            String content=edit_supply.getText().toString().replace(" ", "");
		            if(TextUtils.isEmpty(content)){
		        		getInfo(0);
		            }else{
		            	searchInfo(0,content);
		            }
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		            String content=edit_supply.getText().toString().replace(" ", "");
		            if(TextUtils.isEmpty(content)){
		        		getInfo(1);
		            }else{
		            	searchInfo(1,content);
		            }
			}
		});
        adapter = new Zhanpin_collectionAdapter(SupplyInfoActivity.this, supplyInfo);
        list_supply.setAdapter(adapter);
        // The list is still empty here, so the first request asks for nstart 0 and ntotal 5.
        getInfo(0);
    }

    /**
     * 把逗号分隔的索引编号转换为类别名称
     */

    private String showIndexInfo(String indexNo) {
        // An empty index string skips all lookups and returns "". Otherwise the cursor is used
        // only to test whether CategotyList has rows: if it has none, names come from the exhidb
        // "main" table via userInfo, else from CategotyList via queryInfo.
        String content = "";
        if(!indexNo.equals("")){
            Cursor cursor = StaticDB.db.QueryDateTable("CategotyList", null, null,null,null,null,null);
            if(cursor.getCount() == 0){
                content = userInfo(indexNo);
            }else{
                content = queryInfo(indexNo);
            }
            cursor.close();
        }
        // trim drops the newline left after the last appended name, e.g. "A\nB\n" becomes "A\nB".
        return content.trim();
    }

    /**
     * Splits the codes on commas and queries the exhidb "main" table once per code, e.g. "3,7"
     * gives two queries. Every matching row adds its Chinese name when the language is "zh" and
     * its English name otherwise, each followed by "\n". The previous cursor is closed before each
     * new query and the last one after the loop.
     */
    private String userInfo(String indexes) {
        Tools.CloseProgress();
        Cursor s_ca = null;
        String[] index=indexes.split(",");
        StringBuffer index_content=new StringBuffer();
        for(int k=0;k<index.length;k++)
        {
            if(s_ca != null){
                s_ca.close();
            }
            s_ca = StaticDB.exhidb.QueryDateTable("main", null, "index_NO =?", new String[]{index[k]}, null, null, null);
            for (int j = 0; j < s_ca.getCount(); j++) {
                s_ca.moveToPosition(j);
                if(getLanguage().equals("zh")){
                    index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_cn"))+"\n");
                }else{
                    index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_en"))+"\n");
                }
            }
        }

        String content ;
        if(index_content.length()>0){
            if(index_content.substring(index_content.length()-2,index_content.length()).equals("\n")){
                content = index_content.substring(0,index_content.length()-2);
            }else{
                content = index_content.toString();
            }
        }else{
            content = index_content.toString();
        }
        s_ca.close();
        return content;

    }

    /**
     * Same loop as userInfo, but it matches the indexno column of CategotyList and reads its
     * CountryChineseName or CountryEnglishName column.
     */
    private String queryInfo(String indexes) {
        Tools.CloseProgress();
        Cursor s_ca = null;
        String[] index=indexes.split(",");
        StringBuffer index_content=new StringBuffer();
        for(int k=0;k<index.length;k++)
        {
            if(s_ca != null){
                s_ca.close();
            }
            s_ca = StaticDB.db.QueryDateTable("CategotyList", null, "indexno =?", new String[]{index[k]}, null, null, null);
            for (int j = 0; j < s_ca.getCount(); j++) {
                s_ca.moveToPosition(j);
                if(getLanguage().equals("zh")){
                    index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryChineseName"))+"\n");
                }else{
                    index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryEnglishName"))+"\n");
                }
            }
        }
        
        String content ;
        if(index_content.length()>0){
            if(index_content.substring(index_content.length()-2,index_content.length()).equals("\n")){
                content = index_content.substring(0,index_content.length()-2);
            }else{
                content = index_content.toString();
            }
        }else{
            content = index_content.toString();
        }

        s_ca.close();
        return content;
    }

	/**
	 * With index 0 it reloads from offset 0 and asks for as many rows as are shown now, at least
	 * 5, so a refresh keeps the list length: with 15 rows shown it sends nstart 0 and ntotal 15,
	 * then clears the list. With index 1 it sends nstart equal to the current size and ntotal 5,
	 * e.g. 15 and 5.
	 */
	private void getInfo(int index) {
		// The progress dialog opened here is closed in the response callback.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url="http://api.expo.example/commerce_trade_goodslist";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		// A userid that was never stored is sent as -1.
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang",getLanguage()));
		if(index==0){
			parms.add(new BasicNameValuePair("nstart",0+""));
			if(supplyInfo.size()>0){
				parms.add(new BasicNameValuePair("ntotal",supplyInfo.size()+""));
				supplyInfo.clear();
				adapter.notifyDataSetChanged();
			}else{
				parms.add(new BasicNameValuePair("ntotal",5+""));	
			}
		}else{
			parms.add(new BasicNameValuePair("nstart",supplyInfo.size()+""));
			parms.add(new BasicNameValuePair("ntotal",5+""));			

		}
		// new Handler() binds to the calling thread's looper.
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			
			@Override
			public void onCompletedByte(byte[] result) {
				
			}
			
			@Override
			public void onCompleted(String result) {
				Log.e("", "供应信息==="+result);
				Tools.CloseProgress();
				// The pull indicator is reset on every reply, whether it is empty, an error or
				// data.
				list_supply.onRefreshComplete();
				if(TextUtils.isEmpty(result)){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), context);
				}else{
					try {
						JSONObject json=new JSONObject(result);
						// A non-200 code shows the server message, but parsing goes on, so any
						// listed items are still added.
						if(json.getInt("code")!=200){
							Laura_toast.showShortToast(json.getString("msg"), SupplyInfoActivity.this);
						}
						// getInt throws when "total" is missing; the exception is caught below and
						// nothing is added.
						if(json.getInt("total")!=0){
							JSONArray arr=json.optJSONArray("list");
							for(int i=0;i<arr.length();i++){
								JSONObject j=arr.optJSONObject(i);
								Zhanpin_collectionDTO d=new Zhanpin_collectionDTO();
								d.setId(j.optInt("goods_id"));
								d.setImageUrl(j.optString("goods_photo"));
                                // Index names are resolved through synchronous database queries
                                // for each row while the reply is handled.
                                d.setSuoyin(showIndexInfo(j.optString("goods_index")));
								d.setCname_zh(j.optString("cpname"));
								d.setCname_en(j.optString("cpname_en"));
								d.setZhanping_name(j.optString("goods_name"));
                                // regflag defaults to -1 when absent; search results do not set
                                // it.
                                d.setRegflag(j.optInt("regflag",-1));
								supplyInfo.add(d);
							}
						}
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onClick(View v) {
		// Opening the filter popup turns the arrow icon up; the popup's dismiss listener turns it
		// back down.
		if(v == linear_seach_supply){
			image_supply_jiantou.setImageResource(R.drawable.image_title_top);
			getPop();
		}else if(v == text_supply_sure){
            String content=edit_supply.getText().toString().replace(" ", "");
            // Clearing first makes searchInfo(0) see an empty list, so a new search always starts
            // with nstart 0 and ntotal 5.
            supplyInfo.clear();
            adapter.notifyDataSetChanged();
            searchInfo(0,content);
        }
	}

    /**
     * Uses the same paging rules as getInfo, and adds the space-stripped keyword and searchtype.
     */
    private void searchInfo(int index,String name){
        Tools.OpenProgress(getString(R.string.mess), false, null);
        String url="http://api.expo.example/commerce_trade_goodssearch";
        List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
        parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
        parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
        parms.add(new BasicNameValuePair("lang", getLanguage()));
        if(index==0){
            parms.add(new BasicNameValuePair("nstart",0+""));
            if(supplyInfo.size()>0){
                parms.add(new BasicNameValuePair("ntotal",supplyInfo.size()+""));
                supplyInfo.clear();
                adapter.notifyDataSetChanged();
            }else{
                parms.add(new BasicNameValuePair("ntotal",5+""));
            }
        }else{
            parms.add(new BasicNameValuePair("nstart",supplyInfo.size()+""));
            parms.add(new BasicNameValuePair("ntotal",5+""));

        }
        parms.add(new BasicNameValuePair("searchkey", name));
        parms.add(new BasicNameValuePair("searchtype", searchtype+""));
        DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

            @Override
            public void onCompletedByte(byte[] result) {

            }

            @Override
            public void onCompleted(String result) {
                Log.e("", "搜索供应信息返回=="+result);
                Tools.CloseProgress();
                // An empty reply ends the refresh here and returns, because the later
                // onRefreshComplete would not be reached.
                if(TextUtils.isEmpty(result)){
                    Laura_toast.showShortToast(getString(R.string.network_not_connected), context);
                    list_supply.onRefreshComplete();
                    return;
                }
                try {
                    JSONObject json=new JSONObject(result);
                    // optInt gives 0 when "code" is absent, so a missing code also shows the
                    // message, which optString turns into "" if it too is absent.
                    if(json.optInt("code")!=200){
                        Laura_toast.showShortToast(json.optString("msg"), context);
                    }
                    if(json.getInt("total")!=0){
                        JSONArray arr=json.getJSONArray("list");
                        for(int i=0;i<arr.length();i++){
                            JSONObject j=arr.optJSONObject(i);
                            Zhanpin_collectionDTO d=new Zhanpin_collectionDTO();
                            d.setId(j.optInt("goods_id"));
                            d.setImageUrl(j.optString("goods_photo"));
                            d.setSuoyin(showIndexInfo(j.optString("goods_index")));
                            d.setCname_zh(j.optString("cpname"));
                            d.setCname_en(j.optString("cpname_en"));
                            d.setZhanping_name(j.optString("goods_name"));
                            supplyInfo.add(d);
                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a successful parse and after a caught JSONException, so the pull
                // indicator always resets.
                list_supply.onRefreshComplete();
            }
        });
    }

	/**
	 * Inflates a new popup on every call. Its two entries open CountryActivity with type
	 * "shangmao" or CategoryActivity with tag "shangmao", then dismiss the popup.
	 */
	private void getPop() {
    	 view = LayoutInflater.from(this).inflate(R.layout.huikan_index_pop, null);
         pop_sea = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         coun=(TextView) view.findViewById(R.id.text_huikan_country);
         leibie=(TextView) view.findViewById(R.id.text_huikan_leibie);
         //为了实现点击外部使之消失需设置背景
         ColorDrawable dw = new ColorDrawable(0x90000000);
         pop_sea.setBackgroundDrawable(dw);  
         pop_sea.setAnimationStyle(R.style.popupwindow_style);
         // Shown only after the background and animation are set, so both apply to this display.
         showAsDropDown(linear_seach_supply,pop_sea);
         pop_sea.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				image_supply_jiantou.setImageResource(R.drawable.image_title_xia);
			}
		});
         coun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
          		Intent in=new Intent();
        		in.setClass(SupplyInfoActivity.this, CountryActivity.class);
        		in.putExtra("type", "shangmao");
        		startActivity(in);
        		pop_sea.dismiss();
			}
		});
         leibie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
          		Intent in=new Intent();
        		in.setClass(SupplyInfoActivity.this, CategoryActivity.class);
        		in.putExtra("tag", "shangmao");
        		startActivity(in);		
        		pop_sea.dismiss();
			}
		});
	}

    /**
     * Drops the popup below the parent, offset by px2dip(2, density). Focus and outside-touch are
     * set after it is shown, so update() is needed to apply them to the window already on screen.
     */
    public void showAsDropDown(View parent,PopupWindow popupWindow) {
    	dm=getResources().getDisplayMetrics();
        popupWindow.showAsDropDown(parent, 0, DisplayUtil.px2dip(2,dm.density));
        //使其获得焦点
        popupWindow.setFocusable(true); 
        //设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

	@Override 
	protected void onResume() { 
		super.onResume();
		// Starts page tracking for the analytics agent; onPause ends it under the same page name.
		MobclickAgent.onPageStart("供应信息");
		MobclickAgent.onResume(this); 
	} 
	@Override 
	protected void onPause() { 
		super.onPause(); 
		MobclickAgent.onPageEnd("供应信息");
		MobclickAgent.onPause(this); 
	}
}

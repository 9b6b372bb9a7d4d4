/*
 * Shows a list of countries sorted by the first letter of their name in the current language, with
 * a letter side bar for jumping to a section. initView decides where the data comes from. If the
 * stored "country_version" equals "country_version_old", it reads the cached CountryList table, or
 * the td_country_index table from StaticDB.exhidb when that cache is empty. Otherwise it posts to
 * the server, rewrites CountryList and records the version. Every path fills oldList and calls
 * Set, which builds the row list and side-bar letters, sorts the rows and refreshes the adapter.
 * Tapping a row opens a company list or a supply search, depending on the "type" extra.
 */
package com.allavik.fhc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.ExhibitorsConfig;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.sidebar.CharacterParser;
import com.allavik.sidebar.SideBar;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements TopBarView.onTitleBarClickListener{

	private TopBarView TopbarView_country;
	private TextView dialog_country;
	
	private SideBar sidrbar_country;
	private ListView listview_country;
	private CountryAdapter adapter;
	/**
	 * The adapter receives this same list instance, so the click handler's position indexes the
	 * sorted rows exactly as they are displayed.
	 */
	private List<Menu2Activity_InfoList_Data> SourceDateList = new ArrayList<Menu2Activity_InfoList_Data>();
	/**
	 * Keyed by the cursor or JSON row index 0..n-1, and filled by whichever loading path ran.
	 */
	private Hashtable<Integer, ExhibitorsConfig> oldList = new Hashtable<Integer, ExhibitorsConfig>();
	
	/**
	 * Collects the accepted first letter of every row, duplicates included; newlist holds each
	 * letter once for the side bar.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> newlist = new ArrayList<String>();
	private Menu2Activity_InfoList_PinyinComparator pinyinComparator;  
	private CharacterParser characterParser;
	private String pinyin = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	public static CountryActivity instance=null;
	
	private String type="";

	@Override
	protected void onRestart() {
		// Points Tools.myActivity back at this screen when it returns from another activity that
		// set it.
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		ed = sp.edit();
		
		// The activity must be started with extras; getExtras() returning null would throw here.
		type=getIntent().getExtras().getString("type");
		
		// Closed by whichever loader runs: getBendiInfo, getMyInfo or getJsonObjectInfo.
		Tools.OpenProgress(getString(R.string.mess),false,null);
		initView();
	}

	private void initView() {
		TopbarView_country = (TopBarView) findViewById(R.id.TopbarView_country);
		TopbarView_country.setOnTitleBarClickListener(this);
		
		listview_country = (ListView) findViewById(R.id.listview_country);
		listview_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long item) {
				
				// position indexes SourceDateList, which Set has already sorted into display
				// order.
				String countryName = SourceDateList.get(position).chinaCountry;
				String countryName_en = SourceDateList.get(position).englishCountry;
				// The "huikan" path keeps this screen on the back stack, while the search path
				// finishes it.
				if(type.equals("huikan")){
					Intent in=new Intent();
					in.setClass(CountryActivity.this, HuikanCompanyActivity.class);
					in.putExtra("type", "country");
					// "name" follows the UI language, while "name_en" is always the English name.
					in.putExtra("name", getLanguage().equals("en") ? countryName_en : countryName);
					in.putExtra("name_en", countryName_en);
					startActivity(in);
				}else{
					Intent data = new Intent();
					data.setClass(CountryActivity.this, SearchSupplyActivity.class);
					data.putExtra("type", 2);
					data.putExtra(SearchSupplyActivity.ARG_NAME, getLanguage().equals("en") ? countryName_en : countryName);
					data.putExtra("indexNo", countryName_en);
					startActivity(data);
					finish();
				}
			}
		});
		adapter = new CountryAdapter(this,SourceDateList);
		listview_country.setAdapter(adapter);
		
		dialog_country = (TextView) findViewById(R.id.dialog_country);
		sidrbar_country = (SideBar) findViewById(R.id.sidrbar_country);
		
		pinyinComparator = new Menu2Activity_InfoList_PinyinComparator();
		characterParser = CharacterParser.getInstance();
		// newlist is still empty here; each loader passes it again after Set fills it and then
		// invalidates the bar.
		sidrbar_country.setTextInfo(newlist);
		sidrbar_country.setTextView(dialog_country);
		sidrbar_country.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
			@Override  
			public void onTouchingLetterChanged(String s) {  
				// The letter's first char is used as the section. -1 means no row starts with that
				// letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));  
				if(position != -1){  
					listview_country.setSelection(position);  
				}  
			}  
		});
		
		//获取版本
		String ver = sp.getString("country_version", "0");
		String old_ver = sp.getString("country_version_old", "0");
		// Both keys default to "0", so with nothing stored the local data is used. With
		// country_version "3" and country_version_old "2", the server is asked again.
		if(old_ver.equals(ver)){
			isVerTrue();
		}else{
			RefreshLoadRes();
		}
	}
	
	//本地是否有国家数据
	private void isVerTrue() {
		// CountryList holds the rows saved from the last successful server reply.
		Cursor cursor = StaticDB.db.QueryDateTable(
					"CountryList",
					null,
					null,
					null,
					null,
					null,
					null
				);
		int count = cursor.getCount();
		if(count==0){
			// With an empty cache, it falls back to the table in the second database.
			getBendiInfo();
		}else{
			getMyInfo(cursor);
		}
	}
	
	//本地查询
	private void getBendiInfo() {
		Cursor cursor = StaticDB.exhidb.QueryDateTable(
				"td_country_index", 
				null,
				null,
				null,
				null,
				null,
				null);
		Tools.CloseProgress();
		for(int i=0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);			
			ExhibitorsConfig config = new ExhibitorsConfig();
			// These rows carry no index number, so boothNo is left unset on this path.
			config.country = cursor.getString(cursor.getColumnIndex("index_name_cn"));
			config.country_en = cursor.getString(cursor.getColumnIndex("index_name_en"));
			oldList.put(i, config);
		}
		cursor.close();
		Set(oldList);
    	// 设置SideBar的参数
		sidrbar_country.setTextInfo(newlist);
		sidrbar_country.setTextView(dialog_country);
    	// 刷新侧边栏
		sidrbar_country.invalidate();
	}
	
	//读取缓存的网络数据
	private void getMyInfo(Cursor cursor) {
		Tools.CloseProgress();
		for(int i=0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);
			ExhibitorsConfig config = new ExhibitorsConfig();
			// boothNo keeps the server's index number, but Set does not copy it into the row
			// model.
			config.boothNo = cursor.getString(cursor.getColumnIndex("no"));
			config.country = cursor.getString(cursor.getColumnIndex("CountryChineseName"));
			config.country_en = cursor.getString(cursor.getColumnIndex("CountryEnglishName"));
			oldList.put(i, config);
		}
		cursor.close();
		Set(oldList);
    	// 设置SideBar的参数
		sidrbar_country.setTextInfo(newlist);
		sidrbar_country.setTextView(dialog_country);
    	// 刷新侧边栏
		sidrbar_country.invalidate();
	}

	// 刷新网络数据
	private void RefreshLoadRes() {
		String url ="http://api.example/ElcatalogueExhibitorCountryIndex";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
			@Override public void onCompletedByte(byte[] by) {}
			@Override public void onCompleted(String str) {
				Log.e("", "国家返回数据==="+str);
				// A null or empty reply counts as no network. isVerTrue then shows cached or local
				// data without saving the version, so the next visit tries the server again.
				if (str!=null && !str.equals("")) {
					getJsonObjectInfo(str);
				}else {
					Laura_toast.showShortToast(getString(R.string.network_not_connected), context);
					isVerTrue();
				}	
			}
		});
	}
	
	// 解析刷新数据
	private void getJsonObjectInfo(String value) {
		Tools.CloseProgress();
		try {
			JSONObject obj = new JSONObject(value);
			JSONArray jsonn = obj.getJSONArray("list");
			StaticDB.db.DeleteDateTable("CountryList", null);
			for(int i=0; i<jsonn.length(); i++){
				JSONObject object = jsonn.optJSONObject(i);
				
				ContentValues cv = new ContentValues();
				cv.put("no", object.getString("index_NO"));
				cv.put("CountryChineseName", object.getString("index_name_cn"));
				cv.put("CountryEnglishName", object.getString("index_name_en"));
				StaticDB.db.InsertDateTable("CountryList", cv);
				
				ExhibitorsConfig info = new ExhibitorsConfig();
				info.boothNo = object.getString("index_NO");
				info.country = object.getString("index_name_cn");
				info.country_en = object.getString("index_name_en");
				oldList.put(i, info);
			}
			// 保存版本
			ed.putString("country_version_old", sp.getString("country_version", "0"));
			ed.commit();
			Set(oldList);
	    	// 设置SideBar的参数
			sidrbar_country.setTextInfo(newlist);
			sidrbar_country.setTextView(dialog_country);
	    	// 刷新侧边栏
			sidrbar_country.invalidate();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void Set(Hashtable<Integer, ExhibitorsConfig> oldList) {
		Set<Integer> keys = oldList.keySet();
		for (Integer key : keys) {
			ExhibitorsConfig info = oldList.get(key);
			Menu2Activity_InfoList_Data data = new Menu2Activity_InfoList_Data();
			data.chinaCountry = info.country;
			data.englishCountry = info.country_en;
			if(getLanguage().equals("en")){
				// The letter comes from the first character of getSelling's result for the name in
				// the display language.
				pinyin = characterParser.getSelling(data.englishCountry);
			}else{
				pinyin = characterParser.getSelling(data.chinaCountry);
			}
			String sortString = "";
			if(pinyin !=null && !pinyin.equals("")){
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			data.sortLetters = sortString;
			// Digits, double quotes and parentheses are kept out of the side-bar letters; any
			// other first character, e.g. "A", is added. filledData later overwrites sortLetters.
			if(!data.sortLetters.equals("0") && !data.sortLetters.equals("1") && !data.sortLetters.equals("2") && !data.sortLetters.equals("3") && !data.sortLetters.equals("4") && !data.sortLetters.equals("5") && !data.sortLetters.equals("6") && !data.sortLetters.equals("7") && !data.sortLetters.equals("8") && !data.sortLetters.equals("9") && !data.sortLetters.equals("\"") && !data.sortLetters.equals("(") && !data.sortLetters.equals(")")){
				list.add(data.sortLetters);
			}
			data.Id = info.exhibitorId;
			SourceDateList.add(data);
		}
		// The HashSet drops duplicates, so newlist gets each letter once, in the set's iteration
		// order.
		Set<String> hs = new HashSet<String>();
		hs.addAll(list);
		newlist.addAll(hs);
		// Recomputes sortLetters so each row has either one letter A-Z or "#", which the
		// comparator places last.
		filledData(SourceDateList);
		Collections.sort(SourceDateList, pinyinComparator);
		// The adapter already holds this list, so this call mainly triggers notifyDataSetChanged.
		adapter.updateListView(SourceDateList);
	}
	
	//获取汉字的首字母
	private void filledData(List<Menu2Activity_InfoList_Data> dataList) {  
		for(int i=0; i<dataList.size(); i++){  
			String sortString = "";
			Menu2Activity_InfoList_Data sortModel = dataList.get(i);  
			//汉字转换成拼音 
			String key = getLanguage().equals("en") ? sortModel.englishCountry : sortModel.chinaCountry;
			// An empty name leaves sortString as "", which fails the regex and becomes "#".
			if(!key.equals("")){
				sortString = characterParser.getSelling(key).substring(0, 1).toUpperCase();
			}
			//正则表达式，判断首字母是否是英文字母  
			if(sortString.matches("[A-Z]")){  
				sortModel.sortLetters = sortString.toUpperCase();  
			}else{  
				sortModel.sortLetters = "#";  
			}  
		}  
	}
	
	/**
	 * Only getPositionForSection does real work for the side bar; getSections returns null and
	 * getSectionForPosition returns 0.
	 */
	public class CountryAdapter extends BaseAdapter implements SectionIndexer{
		private List<Menu2Activity_InfoList_Data> list = new ArrayList<Menu2Activity_InfoList_Data>();
		private Context mContext;
		
		public CountryAdapter(Context mContext, List<Menu2Activity_InfoList_Data> list) {  
			this.mContext = mContext;  
			this.list = list;  
		} 
		
		public void updateListView(List<Menu2Activity_InfoList_Data> list){  
			this.list = list;  
			notifyDataSetChanged();  
		} 

		@Override 
		public int getCount() { 
			return this.list.size(); 
		} 

		@Override 
		public Object getItem(int position) { 
			return list.get(position); 
		} 

		@Override 
		public long getItemId(int position) { 
			return position; 
		}

		@Override 
		public View getView(int position, View view, ViewGroup arg2) { 
			Menu2Activity_InfoList_ViewHolder viewHolder = null; 

			if (view == null) { 
				viewHolder = new Menu2Activity_InfoList_ViewHolder(); 
				// The row layout is inflated without a parent.
				view = LayoutInflater.from(mContext).inflate(R.layout.country_item, null);
				viewHolder.chinaCompany = (TextView) view.findViewById(R.id.chinaCompany); 
				// The holder is stored as the tag so recycled rows reuse the found TextView.
				view.setTag(viewHolder); 
			} else { 
				viewHolder = ((Menu2Activity_InfoList_ViewHolder)view.getTag()); 
			} 

			final Menu2Activity_InfoList_Data data = list.get(position); 
			// The language is checked per row, so the text matches the language the list was
			// sorted by.
			if(getLanguage().equals("en")){
				viewHolder.chinaCompany.setText(data.englishCountry); 
				viewHolder.chinaCompany.setTag(data.englishCountry);
			}else{
				viewHolder.chinaCompany.setText(data.chinaCountry); 
				viewHolder.chinaCompany.setTag(data.chinaCountry);
			}
			 
			return view; 
		}
 
		@Override 
		public int getSectionForPosition(int position) { 
			return 0; 
		} 

		@Override public Object[] getSections() { 
			return null; 
		} 

		@Override 
		public int getPositionForSection(int section) { 
			// A linear scan returns the first row whose letter matches. Because the list is
			// sorted, that row starts the letter's group. For 'C', section is 67 and is compared
			// with the row's first char.
			for(int i = 0; i < getCount(); i++) { 
				String sortStr = list.get(i).sortLetters; 
				// After filledData, sortLetters is never empty ("A"-"Z" or "#"), so charAt(0) has
				// a character to read.
				char firstChar = sortStr.toUpperCase().charAt(0); 
				if(firstChar == section) { 
					return i; 
				} 
			} 
			return -1; 
		} 
		
		private class Menu2Activity_InfoList_ViewHolder { 
			TextView chinaCompany; 
		} 
		
		
	}
	
	public class Menu2Activity_InfoList_Data { 
		public String chinaCountry; 
		public String englishCountry; 
		public String sortLetters; //显示数据拼音的首字母  
		public int Id;//唯一id
	} 
	
	//根据拼音来排列ListView里面的数据类  
	public class Menu2Activity_InfoList_PinyinComparator implements Comparator<Menu2Activity_InfoList_Data> {
		@Override 
		public int compare(Menu2Activity_InfoList_Data o1, Menu2Activity_InfoList_Data o2) {
			//这里主要是用来对ListView里面的数据根据ABCDEFG...来排序  
			int c;
			if (o1.sortLetters.equals(o2.sortLetters)){
				c = 0;
			}else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")){ 
				c = -1;
			}else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) { 
				c = 1;
			} else{
				c = o1.sortLetters.compareTo(o2.sortLetters);
			}
			return c;
		} 
		
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("国家");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("国家");
		MobclickAgent.onPause(this);
	}
}

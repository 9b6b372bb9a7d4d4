/*
 * Shows a category list that the user can drill into, keeping one stored list per depth level. On
 * create it compares index_version with index_version_old in the "userinfo" preferences. If they
 * are equal, it reads the top-level rows from the local CategotyList table, or from exhidb when
 * that table is empty. If they differ, it downloads the "exlist" array, rewrites CategotyList and
 * marks the version as current. Tapping a row with havefather 0 opens its children as the next
 * level. Tapping any other row opens a search screen or a company screen. Back moves up one level.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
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
 * 类别  （分类页）
 */
public class CategoryActivity extends BaseActivity implements
		TopBarView.onTitleBarClickListener, View.OnClickListener {
	public static final String TAG = "CategoryActivity";
	private TopBarView TopbarView_category;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private ListView listview;
	/**
	 * The list the adapter shows. It is replaced rather than mutated, so each reassignment is
	 * followed by adapter.refresh().
	 */
	private List<RegionVList> orgDataCurrent = new ArrayList<RegionVList>();
	private MyAdapter adapter;
	/**
	 * Stored list per depth, indexed by flag, so going back redisplays a level without querying
	 * again.
	 */
	private List<List<RegionVList>> allInfo = new ArrayList<List<RegionVList>>();
	private List<RegionVList> orgData = new ArrayList<RegionVList>();
	private List<RegionVList> orgData1 = new ArrayList<RegionVList>();
	/**
	 * Current depth; 0 is the top level.
	 */
	private int flag = 0;
	private String tag = "";
	/**
	 * True when category rows come from CategotyList. False when they come from exhidb's
	 * Category_database table.
	 */
	private boolean isNewInfo = false;

	@Override
	protected void onRestart() {
		// Points the shared Tools.myActivity back to this screen when it returns, as onCreate
		// does.
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		ed = sp.edit();
		// The intent must carry extras. A tag of "shangmao" sends leaf taps to
		// SearchSupplyActivity.
		tag = getIntent().getExtras().getString("tag");

		// Closed by whichever loader runs: userMyInfo, QueryMyInfo or the network callback.
		Tools.OpenProgress(getString(R.string.loading), false, null);

		initView();

	}

	/**
	 * Fallback for an empty CategotyList: scans every row of exhidb's table using the StaticDB
	 * column constants and keeps the rows whose father is "0" as the level at flag.
	 */
	private void userMyInfo() {
		Tools.CloseProgress();
		RegionVList l;
		List<RegionVList> info = new ArrayList<RegionVList>();
		Cursor s = StaticDB.exhidb.QueryDateTable(
				StaticDB.Category_database, null, null, null, null, null, null);
		for (int i = 0; i < s.getCount(); i++) {
			s.moveToPosition(i);
			if (s.getString(s.getColumnIndex(StaticDB.KEY_Father)).equals("0")) {
				l = new RegionVList();
				l.hava_fa = s.getInt(s.getColumnIndex(StaticDB.KEY_HaveFather));
				l.father = s.getString(s.getColumnIndex(StaticDB.KEY_Father));
				l.child = s.getString(s.getColumnIndex(StaticDB.KEY_Child));
				l.no = s.getString(s.getColumnIndex(StaticDB.KEY_No));
				l.VName_en = s.getString(s
						.getColumnIndex(StaticDB.Key_CategoryEnglishName));
				l.VName_zh = s.getString(s
						.getColumnIndex(StaticDB.Key_CategoryChineseName));
				info.add(l);
			}
		}
		s.close();
		allInfo.add(flag, info);
		orgDataCurrent = info;
		adapter.refresh();
	}

	// 查询数据库类别分类数据
	private void QueryMyInfo(Cursor s) {
		Tools.CloseProgress();
		RegionVList l;
		List<RegionVList> info = new ArrayList<RegionVList>();
		for (int i = 0; i < s.getCount(); i++) {
			s.moveToPosition(i);
			if (s.getString(s.getColumnIndex("father")).equals("0")) {
				l = new RegionVList();
				l.hava_fa = s.getInt(s.getColumnIndex("havefather"));
				l.father = s.getString(s.getColumnIndex("father"));
				l.child = s.getString(s.getColumnIndex("child"));
				l.no = s.getString(s.getColumnIndex("indexno"));
				l.VName_en = s.getString(s.getColumnIndex("CountryEnglishName"));
				l.VName_zh = s.getString(s.getColumnIndex("CountryChineseName"));
				info.add(l);
			}
		}
		s.close();
		allInfo.add(flag, info);
		orgDataCurrent = info;
		adapter.refresh();
	}

	private void initView() {
		TopbarView_category = (TopBarView) findViewById(R.id.TopbarView_category);
		TopbarView_category.setOnTitleBarClickListener(this);
		listview = (ListView) findViewById(R.id.list_category);
		adapter = new MyAdapter(orgDataCurrent);
		listview.setAdapter(adapter);

		// Both values default to "0", so when neither is stored, the local path is taken without
		// downloading.
		String ver = sp.getString("index_version", "0");
		String old_ver = sp.getString("index_version_old", "0");
		if (old_ver.equals(ver)) {
			isVerTrue();
		} else {
			getCategory();
		}
	}

	// 版本未变时读取本地分类数据
	private void isVerTrue() {
		Cursor s;
		int count;
		s = StaticDB.db.QueryDateTable("CategotyList", null, null, null,
				null, null, null);
		count = s.getCount();
		if (count == 0) {
			isNewInfo = false; // 在展品库里查询
			userMyInfo();
		} else {
			isNewInfo = true; // 在CategotyList数据库里查询
			QueryMyInfo(s);
		}
	}

	// adapter
	class MyAdapter extends BaseAdapter {
		private List<RegionVList> mList;

		public MyAdapter(List<RegionVList> mList) {
			super();
			this.mList = mList;
		}

		/**
		 * Re-reads orgDataCurrent because callers replace that list object instead of changing it.
		 */
		public void refresh() {
			mList = orgDataCurrent;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.catergory_item, parent, false);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.gotobutton);
				holder.linear_mylist = (LinearLayout) convertView
						.findViewById(R.id.linear_category_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.textView_category_item);
			
			// For language "zh" the Chinese name is shown; for any other language the English name
			// is shown.
			if(getLanguage().equals("zh")){
				holder.mTextView.setText(mList.get(position).VName_zh);
			}else{
				holder.mTextView.setText(mList.get(position).VName_en);
			}
			
			// A hava_fa of 0 shows the arrow and, on tap, drills down. Any other value is a leaf.
			if (mList.get(position).hava_fa == 0) {
				holder.mImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mImageView.setVisibility(View.GONE);
			}
			// 点击
			final Holder holder1 = holder;
			holder.linear_mylist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// flag is raised before the query so the children are stored one level deeper.
					// allInfo.get(flag - 1) is the tapped level. For example, tapping position 2
					// at the top: flag goes 0→1, allInfo[0][2].child becomes the father filter,
					// and the result lands in allInfo[1].
					if (mList.get(position).hava_fa == 0) {
						flag++;
						Tools.OpenProgress(getString(R.string.loading), false,
								null);
						// 查询数据库
						QueryDateTableCate2Info(allInfo.get(flag - 1).get(
								position).child);
					} else {
						// 若从商贸进入，查询该分类下的产品，否则查询企业
						if (tag.equals("shangmao")) {
							Intent in = new Intent(CategoryActivity.this,
									SearchSupplyActivity.class);
							in.putExtra("type", 3); // 分类
							in.putExtra("indexNo", mList.get(position).no); // 编号
							in.putExtra("arg_name", holder1.mTextView.getText()
									.toString()); // 商贸页面输入框显示名称
							startActivity(in);
							// Only this path closes the screen, so returning from the company list
							// comes back here but returning from the search screen does not.
							finish();
						} else {
							Intent in = new Intent();
							in.setClass(CategoryActivity.this,
									HuikanCompanyActivity.class);  
							in.putExtra("type", "category");   
							in.putExtra("index", mList.get(position).no);
							in.putExtra("name", holder1.mTextView.getText()
									.toString()); // 首页分类显示名称
							startActivity(in);
						}
					}
				}
			});
			return convertView;
		}
	}

	class Holder {
		ImageView mImageView;
		LinearLayout linear_mylist;
		TextView mTextView;

	}

	public void onClick(View v) {

	}

	/**
	 * Same as onBackPressed: closes at depth 0, otherwise shows the stored list one level up.
	 */
	public void onLeftClick(View v) {
		if (flag == 0) {
			finish();
		} else {
			flag--;
			orgDataCurrent = allInfo.get(flag);
			adapter.refresh();
		}

	}

	public void onRightClick(View v) {

	}

	// 获取类别分类
	private void getCategory() {
		// Posts lang only. A null or empty reply shows the not-connected toast and leaves the list
		// empty.
		String url = "http://exhibition.example/goods_index_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] by) {

					}

					@Override
					public void onCompleted(String str) {
						Log.e("", "类别返回数据===" + str);
						Tools.CloseProgress();
						if (str == null || str.equals("")) {
							Laura_toast
									.showShortToast(
											getString(R.string.network_not_connected),
											CategoryActivity.this.context);
						} else {
							getJsonObjectInfo(str);
						}
					}
				});
	}

	/**
	 * Clears CategotyList first so that it mirrors this response. Every item is stored, but only
	 * items with father "0" are shown. The version is marked current only after the loop. If a
	 * JSONException occurs, the table may be partly filled and the next start downloads again.
	 */
	private void getJsonObjectInfo(String str) {
		Tools.CloseProgress();
		JSONArray arr;
		RegionVList l;
		List<RegionVList> info = new ArrayList<RegionVList>();
		try {
			JSONObject obj = new JSONObject(str);
			arr = obj.getJSONArray("exlist");
			StaticDB.db.DeleteDateTable("CategotyList", null);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject j = arr.optJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("havefather", j.getInt(StaticDB.KEY_HaveFather));
				cv.put("indexno", j.getString(StaticDB.KEY_No));
				cv.put("father", j.getString(StaticDB.KEY_Father));
				cv.put("child", j.getString(StaticDB.KEY_Child));
				cv.put("CountryEnglishName",
						j.getString(StaticDB.Key_CategoryEnglishName));
				cv.put("CountryChineseName",
						j.getString(StaticDB.Key_CategoryChineseName));
				StaticDB.db.InsertDateTable("CategotyList", cv);
				if (j.getString(StaticDB.KEY_Father).equals("0")) {
					l = new RegionVList();
					l.hava_fa = j.getInt(StaticDB.KEY_HaveFather);
					l.no = j.getString(StaticDB.KEY_No);
					l.father = j.getString(StaticDB.KEY_Father);
					l.child = j.getString(StaticDB.KEY_Child);
					l.VName_en = j.getString(StaticDB.Key_CategoryEnglishName);
					l.VName_zh = j.getString(StaticDB.Key_CategoryChineseName);
					info.add(l);
				}
			}
			ed.putString("index_version_old", sp.getString("index_version", "0"));
			ed.commit();

			allInfo.add(flag, info);
			orgDataCurrent = info;
			adapter.refresh();
			isNewInfo = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	 // 查询二级数据
	private void QueryDateTableCate2Info(String father) {
		Tools.CloseProgress();
		RegionVList l;
		List<RegionVList> info = new ArrayList<RegionVList>();
		if (isNewInfo) {// 自己服务器分类所有数据
			Cursor s = StaticDB.db.QueryDateTable("CategotyList", null,
					"father=?", new String[] { father }, null, null, null);
			for (int i = 0; i < s.getCount(); i++) {
				s.moveToPosition(i);
				l = new RegionVList();
				l.hava_fa = s.getInt(s.getColumnIndex("havefather"));
				l.father = s.getString(s.getColumnIndex("father"));
				l.child = s.getString(s.getColumnIndex("child"));
				l.no = s.getString(s.getColumnIndex("indexno"));
				l.VName_en = s.getString(s.getColumnIndex("CountryEnglishName"));
				l.VName_zh = s.getString(s.getColumnIndex("CountryChineseName"));
				info.add(l);
			}
		} else {// 展品分类
			Cursor s = StaticDB.exhidb.QueryDateTable(
					StaticDB.Category_database, null, StaticDB.KEY_Father
							+ "=?", new String[] { father }, null, null, null);
			for (int i = 0; i < s.getCount(); i++) {
				s.moveToPosition(i);
				l = new RegionVList();
				l.hava_fa = s
						.getInt(s.getColumnIndex(StaticDB.KEY_HaveFather));
				l.father = s.getString(s.getColumnIndex(StaticDB.KEY_Father));
				l.child = s.getString(s.getColumnIndex(StaticDB.KEY_Child));
				l.no = s.getString(s.getColumnIndex(StaticDB.KEY_No));
				l.VName_en = s.getString(s
						.getColumnIndex(StaticDB.Key_CategoryEnglishName));
				l.VName_zh = s.getString(s
						.getColumnIndex(StaticDB.Key_CategoryChineseName));
				info.add(l);
			}
		}
		// flag was already raised by the click, so this stores the new level.
		allInfo.add(flag, info);
		orgDataCurrent = info;
		adapter.refresh();
	}

	/**
	 * One list row. child links to its sub-rows' father, and no is passed on as indexNo or index.
	 */
	class RegionVList {
		String VName_zh;
		String VName_en;
		String father;
		String child;
		int hava_fa;
		String no;
	}

	@Override
	public void onBackPressed() {
		if (flag == 0) {
			finish();
		} else {
			flag--;
			orgDataCurrent = allInfo.get(flag);
			adapter.refresh();
		}
	}

		/**
		 * Page tracking for "类别", started here and ended in onPause, so it spans the time the
		 * screen is in front.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("类别");
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("类别");
			MobclickAgent.onPause(this);
		}
}

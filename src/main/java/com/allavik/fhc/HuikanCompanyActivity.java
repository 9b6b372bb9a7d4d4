/*
 * Lists exhibitor companies filtered by a country or a product index taken from the launching
 * intent, with a letter side bar for jumping through the list. onCreate reads the extras and
 * initView wires the title bar, side bar and list, then calls RefreshLoadRes to pick a source. If
 * the ExhibitionList table in StaticDB.db has any rows, it is filtered there and read by
 * getMyInfo; otherwise td_exhibition_detail in StaticDB.exhidb is filtered by getBendiInfo. Both
 * paths fill the shared oldList and hand it to Set, which builds display rows, collects side-bar
 * letters, assigns sort letters through filledData, sorts and refreshes the adapter. Tapping a row
 * opens ExhibitionInfoActivity with that row's exhibitor id.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.ExhibitorsConfig;
import com.allavik.db.StaticDB;
import com.allavik.sidebar.CharacterParser;
import com.allavik.sidebar.SideBar;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

// 根据国家或类别展示公司列表
public class HuikanCompanyActivity extends BaseActivity implements
		TopBarView.onTitleBarClickListener, View.OnClickListener {

	private TopBarView TopbarView_huikanCompany;

	/**
	 * name becomes the title; name_en and index are read from the extras later, and only by the
	 * branch that needs them.
	 */
	private String name = "";
	private String name_en = "";
	/**
	 * Compared with "country" to choose the exact country filter; any other value selects the
	 * product-index filter, so the launcher must supply this extra because equals is called on it.
	 */
	private String type = "";
	private String index = "";
	private TextView Text_nodata_huikanCompany;

	private Menu2Activity_InfoList_Adapter adapter;
	private ListView sortListView;
	private CharacterParser characterParser;
	private Menu2Activity_InfoList_PinyinComparator pinyinComparator;
	/**
	 * The adapter is built around this same list object, so clearing and refilling it in Set
	 * changes the adapter's data, and item clicks index straight into it.
	 */
	private List<Menu2Activity_InfoList_Data> SourceDateList = new ArrayList<Menu2Activity_InfoList_Data>();

	/**
	 * 右侧侧边栏
	 */
	private RelativeLayout rela_indexdetail_jiantou;
	private SideBar sideBar_indexdetail;
	private TextView dialog_indexdetail;
	/**
	 * Collects each row's first letter across calls to Set; newlist receives the de-duplicated
	 * letters in HashSet order, not sorted, and is the list object handed to the side bar.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> newlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikan_company);
		Tools.myActivity = this;

		// getExtras() returns null when the intent has no extras, so callers must always pass at
		// least name and type.
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");

		// Runs after name and type are read because it sets the title from name and ends by
		// loading data, which branches on type.
		initView();

	}
	
	@Override
	protected void onRestart() {
		// Points the shared Tools.myActivity back at this screen when it returns to the
		// foreground, matching what onCreate does.
		Tools.myActivity = this;	
		super.onRestart();
	}

	private void initView() {
		TopbarView_huikanCompany = (TopBarView) findViewById(R.id.TopbarView_huikanCompany);
		TopbarView_huikanCompany.setOnTitleBarClickListener(this);
		TopbarView_huikanCompany.setTitle(name);
		Text_nodata_huikanCompany = (TextView) findViewById(R.id.Text_nodata_huikanCompany);

		pinyinComparator = new Menu2Activity_InfoList_PinyinComparator();
		characterParser = CharacterParser.getInstance();

		// 右侧边栏初始化
		sideBar_indexdetail = (SideBar) findViewById(R.id.sidrbar_indexdetail);
		dialog_indexdetail = (TextView) findViewById(R.id.dialog_indexdetail);
		rela_indexdetail_jiantou = (RelativeLayout) findViewById(R.id.rela_indexdetail_jiantou);
		rela_indexdetail_jiantou.setOnClickListener(this);

		// The side bar gets newlist while it is still empty; Set fills it later.
		sideBar_indexdetail.setTextInfo(newlist);

		sideBar_indexdetail
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						if (s.equals("")) {

						} else {
							// The touched letter's char is used as the section index, so touching
							// "B" finds the first row whose sortLetters starts with 'B'. Because
							// rows are sorted, that is the start of the B block; -1, when no row
							// has that letter, leaves the scroll position unchanged.
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								sortListView.setSelection(position);
							}
						}
					}
				});

		// The adapter must exist before RefreshLoadRes, since Set ends by calling
		// adapter.updateListView.
		sortListView = (ListView) findViewById(R.id.listview_indexdetail);
		SourceDateList = new ArrayList<Menu2Activity_InfoList_Data>();
		adapter = new Menu2Activity_InfoList_Adapter(context, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position >= 0 && position < adapter.getCount()) {
							// Subtracts header rows so a tap maps to the data index.
							adapter.Select(position
									- sortListView.getHeaderViewsCount());
						}

						Intent intent = new Intent();
						intent.setClass(context, ExhibitionInfoActivity.class);
						// The click position indexes SourceDateList, which holds the rows in the
						// same sorted order the adapter shows.
						intent.putExtra("id", SourceDateList.get(position).Id);
						startActivity(intent);

					}
				});
		
		RefreshLoadRes();

	}

	/**
	 * 本地的数据刷新
	 */
	private void RefreshLoadRes() {
		// Queries the whole table only to count its rows; any row at all routes loading to
		// ExhibitionList instead of the exhibitor-detail database.
		Cursor cursor = StaticDB.db.QueryDateTable("ExhibitionList", null, null, null,
				null, null, null);
		int count = cursor.getCount();
		if (count == 0) {
			isNewInfo = false;
		} else {
			isNewInfo = true;
		}

		if (isNewInfo) {

			// Country filtering matches the English name exactly, while the other branch does a
			// substring LIKE match on productindex. Both values go through escapeSql first.
			if (type.equals("country")) {
				name_en = getIntent().getExtras().getString("name_en");
				Cursor cursor1 = StaticDB.db.QueryDateTable("ExhibitionList", null,
						"country='" + escapeSql(name_en) + "'", null, null, null, null);
				getMyInfo(cursor1);

			} else {
				index = getIntent().getExtras().getString("index");
				Cursor cursor2 = StaticDB.db.QueryDateTable("ExhibitionList", null,
						"productindex like '%" + escapeSql(index) + "%'", null, null,
						null, null);
				getMyInfo(cursor2);

			}

		} else {
			getBendiInfo();
		}
		// The counting cursor is closed only after the filtered cursor has been read and closed
		// inside getMyInfo.
		cursor.close();

	}

	/**
	 * Keyed by cursor row position and filled by getBendiInfo or getMyInfo, then read by Set.
	 * Hashtable iteration order is unspecified, so Set sorts the rows afterwards.
	 */
	private Hashtable<Integer, ExhibitorsConfig> oldList = new Hashtable<Integer, ExhibitorsConfig>();
	/**
	 * True when ExhibitionList had at least one row.
	 */
	private boolean isNewInfo = false;

	private void getBendiInfo() {
		Cursor cursor = null;
		
		if (type.equals("country")) {
			name_en = getIntent().getExtras().getString("name_en");
			cursor = StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null,
					"zs_country_en='" + escapeSql(name_en) + "'", null, null, null, null);
			// Dismisses the progress indicator before reading the rows.
			Tools.CloseProgress();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				ExhibitorsConfig exhibitorsConfig = new ExhibitorsConfig();
				exhibitorsConfig.exhibitorId = cursor.getInt(cursor
						.getColumnIndex("id"));
				exhibitorsConfig.companyNameC = cursor.getString(cursor
						.getColumnIndex("zs_name_en"));
				exhibitorsConfig.companyNameE = cursor.getString(cursor
						.getColumnIndex("zs_name"));

				// Copies id and the two name columns of each row into an ExhibitorsConfig stored
				// under its row number.
				oldList.put(i, exhibitorsConfig);
			}

			Set(oldList);

			cursor.close();

		} else {
			index = getIntent().getExtras().getString("index");
			String escapedIndex = escapeSql(index);

			// Matches the escaped term as a substring in any of the product-index columns listed
			// in the condition.
			cursor = StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null,
					"ProductIndexFood like '%" + escapedIndex
							+ "%' or ProductIndexFood_Other like '%" + escapedIndex
							+ "%' or ProductIndexEquipment like '%" + escapedIndex
							+ "%' or ProductIndexFood_Other like '%" + escapedIndex
							+ "%'", null, null, null, null);
			Tools.CloseProgress();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				ExhibitorsConfig exhibitorsConfig = new ExhibitorsConfig();
				exhibitorsConfig.exhibitorId = cursor.getInt(cursor
						.getColumnIndex("id"));
				exhibitorsConfig.companyNameC = cursor.getString(cursor
						.getColumnIndex("zs_name_en"));
				exhibitorsConfig.companyNameE = cursor.getString(cursor
						.getColumnIndex("zs_name"));

				oldList.put(i, exhibitorsConfig);
			}

			Set(oldList);

			cursor.close();
		}

	}

	private void getMyInfo(Cursor cursor) {

		// Reads and then closes the caller's cursor; the names come from the CountryChineseName
		// and CountryEnglishName columns.
		Tools.CloseProgress();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			ExhibitorsConfig exhibitorsConfig = new ExhibitorsConfig();
			exhibitorsConfig.exhibitorId = cursor.getInt(cursor
					.getColumnIndex("id"));
			exhibitorsConfig.companyNameC = cursor.getString(cursor
					.getColumnIndex("CountryChineseName"));
			exhibitorsConfig.companyNameE = cursor.getString(cursor
					.getColumnIndex("CountryEnglishName"));

			oldList.put(i, exhibitorsConfig);
		}

		Set(oldList);
		cursor.close();

	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a SQL string literal, for example
		// a'b becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将内存中的数据转到适配器中进行展示
	 * 
	 * @param oldList
	 */
	private void Set(Hashtable<Integer, ExhibitorsConfig> oldList) {

		// Cleared in place rather than replaced so the adapter's reference stays valid.
		SourceDateList.clear();
		Set<Integer> keys = oldList.keySet();
		for (Integer key : keys) {
			ExhibitorsConfig exhibitorsConfig = oldList
					.get(key);

			Menu2Activity_InfoList_Data data = new Menu2Activity_InfoList_Data();
			data.chinaCompany = exhibitorsConfig.companyNameC;
			data.englishCompany = exhibitorsConfig.companyNameE;

			// The side-bar letter comes from the pinyin of the English name when the language is
			// "en", otherwise from the Chinese name. It is the first character upper-cased, or an
			// empty string when the pinyin is empty.
			if (getLanguage().equals("en")) {// 应该根据具体用英文还是中文来截取
				pinyin = characterParser.getSelling(data.englishCompany);
			} else {
				pinyin = characterParser.getSelling(data.chinaCompany);
			}

			String sortString = "";
			if (pinyin != null && !pinyin.equals("")) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			data.sortLetters = sortString;

			// Digits, double quotes and parentheses are kept out of the side-bar letters, so a row
			// whose letter is "3" adds nothing. Any other value, including an empty string, is
			// added.
			if (!(data.sortLetters.equals("0") || data.sortLetters.equals("1")
					|| data.sortLetters.equals("2")
					|| data.sortLetters.equals("3")
					|| data.sortLetters.equals("4")
					|| data.sortLetters.equals("5")
					|| data.sortLetters.equals("6")
					|| data.sortLetters.equals("7")
					|| data.sortLetters.equals("8")
					|| data.sortLetters.equals("9")
					|| data.sortLetters.equals("\"")
					|| data.sortLetters.equals("(") || data.sortLetters
						.equals(")"))) {

				list.add(data.sortLetters);
			}

			data.Id = exhibitorsConfig.exhibitorId;
			SourceDateList.add(data);
		}
		// 去除字母相同的
		Set<String> set = new HashSet<String>();
		set.addAll(list);
		newlist.addAll(set);

		// 为源数据填充首字母
		filledData(SourceDateList);
		// 根据a-z进行排序
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.updateListView(SourceDateList);

		// Shows the no-data label only when the query produced no rows.
		if (SourceDateList.size() == 0) {
			Text_nodata_huikanCompany.setVisibility(View.VISIBLE);
		} else {
			Text_nodata_huikanCompany.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Serves the rows to the ListView and, through getPositionForSection, maps side-bar letters to
	 * positions.
	 */
	public class Menu2Activity_InfoList_Adapter extends BaseAdapter implements
			SectionIndexer {
		private List<Menu2Activity_InfoList_Data> list = new ArrayList<Menu2Activity_InfoList_Data>();

		public Menu2Activity_InfoList_Adapter(Context mContext,
				List<Menu2Activity_InfoList_Data> list) {
			super();
			this.mContext = mContext;
			this.list = list;

		}

		/**
		 * Swaps in the given list and asks the ListView to redraw.
		 */
		public void updateListView(List<Menu2Activity_InfoList_Data> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void Select(int position) {
			if (position >= 0) {
				if (position < list.size()) {
				}

			}

		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a recycled row keeps its looked-up child views in its tag.
		 * The click listener is set again on every bind, so a recycled row opens the id of the row
		 * it now shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Menu2Activity_InfoList_ViewHolder viewHolder = null;

			if (null == convertView) {
				viewHolder = new Menu2Activity_InfoList_ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.menu2_infolist_item, null);

				viewHolder.all = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout2);
				viewHolder.chinaCompany = (TextView) convertView
						.findViewById(R.id.chinaCompany2);
				viewHolder.englishCompany = (TextView) convertView
						.findViewById(R.id.englishCompany2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Menu2Activity_InfoList_ViewHolder) convertView
						.getTag();
			}

			final Menu2Activity_InfoList_Data data = this.list.get(position);

			viewHolder.englishCompany.setText(data.englishCompany);
			viewHolder.chinaCompany.setText(data.chinaCompany);

			viewHolder.all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(HuikanCompanyActivity.this,
							ExhibitionInfoActivity.class);
					intent.putExtra("id", data.Id);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class Menu2Activity_InfoList_ViewHolder {
			LinearLayout all;
			TextView chinaCompany;
			TextView englishCompany;

		}

		private Context mContext;

		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Scans the rows in order and compares the first character of each sortLetters with
		 * sectionIndex as a char code, for example 'D' is 68. It returns the first matching
		 * position, or -1 when none match.
		 */
		public int getPositionForSection(int sectionIndex) {

			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Scratch holder for the pinyin computed in Set.
	 */
	private String pinyin = "";

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */

	private void filledData(List<Menu2Activity_InfoList_Data> date) {

		// For each row, the name chosen by language is converted to pinyin and its first letter
		// upper-cased. Only A–Z is kept; an empty name or a non-letter start, such as a leading
		// digit, becomes "#".
		for (int i = 0; i < date.size(); i++) {
			String sortString = "";
			Menu2Activity_InfoList_Data sortModel = date.get(i);
			String key = getLanguage().equals("en") ? sortModel.englishCompany : sortModel.chinaCompany;
			if (key.equals("")) {

			} else {
				sortString = characterParser.getSelling(key)
						.substring(0, 1).toUpperCase();
			}
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}

		}

	}

	public class Menu2Activity_InfoList_Data {
		public String chinaCompany;
		public String englishCompany;

		public int Id;

		public String sortLetters; // 显示数据拼音的首字母

	}

	// 使用a-z给源数据排序
	public class Menu2Activity_InfoList_PinyinComparator implements
			Comparator<Menu2Activity_InfoList_Data> {

		public int compare(Menu2Activity_InfoList_Data o1,
				Menu2Activity_InfoList_Data o2) {
			// "@" always sorts first and "#" always sorts last. Everything else uses plain string
			// order. Rows with the same letter, "#" or "@" included, compare equal.
			if (o1.sortLetters.equals(o2.sortLetters)) {
				return 0;
			} else if (o1.sortLetters.equals("@")
					|| o2.sortLetters.equals("#")) {
				return -1;
			} else if (o1.sortLetters.equals("#")
					|| o2.sortLetters.equals("@")) {
				return 1;
			} else {

				// Remaining values are single letters, so plain string order puts "B" before "D".
				// filledData never produces "@", so in practice only the "#" rule applies.
				return o1.sortLetters.compareTo(o2.sortLetters);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the same page name in onResume and onPause so the
		// analytics pair them.
		MobclickAgent.onPageStart("根据国家或类别索引展示公司名"); // 统计页面
		MobclickAgent.onResume(HuikanCompanyActivity.this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("根据国家或类别索引展示公司名");
		MobclickAgent.onPause(HuikanCompanyActivity.this);
	}
}

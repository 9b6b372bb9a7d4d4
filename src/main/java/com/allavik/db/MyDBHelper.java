/*
 * Wraps one SQLite database: on first creation it builds four tables whose column names and types
 * come from paired StaticDB arrays, and it offers thin insert, update, delete, query and clear
 * helpers that skip the work, or return -1 or null, when the database is not open. CreateTable
 * asks TableIsExist before issuing its CREATE statement, and both rely on isDBOpen and
 * deleteCursor for null-tolerant checks and cleanup. queryAreaCode searches a country table by
 * name prefix through the shared StaticDB.exhidb instance rather than this one, and maps each row
 * into an AreaCodeDTO. addAreaCodeData fills a country table from a fixed list of inline INSERT
 * statements.
 */
package com.allavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.allavik.sidebar.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class MyDBHelper extends SQLiteOpenHelper {

	public static final String TAG = "MyDBHelper";
	/**
	 * Kept so that onCreate, which receives only the database, can hand a Context to initTable.
	 */
	private Context mContext;
	/**
	 * Only records the arguments. SQLiteOpenHelper opens or creates the file lazily on the first
	 * getReadableDatabase or getWritableDatabase call, and that is when onCreate may run.
	 */
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file is first created. The tables are built through the db
		// handed in here, not through a fresh getWritableDatabase call.
		initTable(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Each CreateTable call stands alone and skips any table that TableIsExist reports, so calling
	 * this on a database that already has all four tables issues no CREATE.
	 */
	public void initTable(Context context, SQLiteDatabase sqdb) {
		// Each key array must pair index by index with its type array, because CreateTable reads
		// typeStr[i] for every index of the key array.
		CreateTable(sqdb, "APIResult", StaticDB.APIRESULT_KeyArray,
				StaticDB.APIRESULT_TypeArray);
		CreateTable(sqdb, "CountryList", StaticDB.Country_KeyArray,
				StaticDB.Country_TypeArray);
		CreateTable(sqdb, "CategotyList", StaticDB.Category_KeyArray,
				StaticDB.Category_TypeArray);
		CreateTable(sqdb, "ExhibitionList", StaticDB.Exhibition_KeyArray,
				StaticDB.Exhibition_TypeArray);
	}
	
	// 创建指定表
	public boolean CreateTable(SQLiteDatabase sqdb, String tablename,
			String[] TableContents, String[] typeStr) {
		// Returns false without running SQL when the handle is closed or the table already exists,
		// so true means a CREATE statement was actually executed. TableIsExist opens its own
		// readable handle instead of using sqdb. Any exception there is reported as false, which
		// lets the CREATE go ahead, and IF NOT EXISTS then leaves an existing table untouched.
		if (!this.isDBOpen(sqdb) || TableIsExist(tablename))
			return false;

		// The prefix already ends with a comma after the _id column, so TableContents must hold at
		// least one name. Example: keys {name, code} with types {text, integer} on table T give
		// CREATE TABLE IF NOT EXISTS T(_id integer primary key autoincrement, name text,code
		// integer).
		StringBuffer Str_DB = new StringBuffer("CREATE TABLE IF NOT EXISTS "
				+ tablename + "(_id integer primary key autoincrement, ");
		int length = TableContents.length;
		for (int i = 0; i < length; i++) {
			// The separator goes before every column after the first, so no comma is left in front
			// of the closing parenthesis.
			if (i != 0) {
				Str_DB.append(",");
			}
			// typeStr must be at least as long as TableContents, or this index throws
			// ArrayIndexOutOfBoundsException.
			Str_DB.append(TableContents[i] + " " + typeStr[i]);
		}
		Str_DB.append(")");

		sqdb.execSQL(Str_DB.toString());
		// Logs the full statement at error level.
		Log.e("createtable...sql", Str_DB.toString());
		return true;
	}

	// 清空指定表
	public void ClearTable(String tabName) {
		// 取得数据库操作实例
		SQLiteDatabase sqdb = this.getWritableDatabase();
		// The where clause "1" is true for every row, so all rows are removed while the table and
		// its schema stay. The deleted count is discarded.
		if (this.isDBOpen(sqdb)) {
			sqdb.delete(tabName, "1", null);
		}
	}

	// 判断表是否存在
	public boolean TableIsExist(String tabName) {
		// Stays false on blank input, a closed handle, an empty cursor or any exception, so false
		// means either absent or not determined.
		boolean result = false;
		if (tabName == null || tabName.equals("")) {// 判断传参是否合法
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase sqdb = this.getReadableDatabase();
			if (this.isDBOpen(sqdb)) {
				// sqlite_master lists every schema object, so counting rows of type table with
				// this name gives a positive count only when the table exists. The name is bound
				// through ? after trim, so surrounding spaces in tabName do not affect the match.
				String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
				cursor = sqdb.rawQuery(sql, new String[] { tabName.trim() });
				// count(*) always yields exactly one row, so this branch is taken whenever the
				// query itself succeeds.
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the cursor is closed on both the normal path and the
		// caught-exception path. deleteCursor accepts the null that is left when the query never
		// ran.
		this.deleteCursor(cursor);
		return result;
	}

	// 删除表中的数据
	public int DeleteDateTable(String tablename, String wherestr) {
		// 获取数据库 这里是将其转换为可写模式
		SQLiteDatabase sqdb = this.getWritableDatabase();
		// -1 marks a closed handle, which keeps it apart from the zero or more rows that delete
		// reports.
		if (!this.isDBOpen(sqdb)) {
			return -1;
		}
		// wherestr is used verbatim with no bound arguments, so any values inside it must already
		// be quoted. A null wherestr deletes every row.
		return sqdb.delete(tablename, wherestr, null);

	}

	// 更新表中数据
	public int UpdateDateTable(String tablename, ContentValues ContentValues,
			String wherestr) {
		SQLiteDatabase sqdb = this.getWritableDatabase();
		// As with delete, -1 means the handle was closed. Otherwise the result is the number of
		// rows changed.
		if (!this.isDBOpen(sqdb)) {
			return -1;
		}

		// A null wherestr applies the values to every row, and the clause takes no bound
		// arguments.
		return sqdb.update(tablename, ContentValues, wherestr, null);
	}

	// 插入数据
	public long InsertDateTable(String tablename, ContentValues ContentValues) {

		SQLiteDatabase sqdb = this.getWritableDatabase();
		if (!this.isDBOpen(sqdb)) {
			return -1;
		}
		// -1 covers both a closed handle and null values. SQLiteDatabase.insert also returns -1
		// when the insert fails, and otherwise returns the new row id.
		if (ContentValues != null)
			return sqdb.insert(tablename, null, ContentValues);
		else
			return -1;
	}

	// 查询数据
	public Cursor QueryDateTable(String tablename, String[] columns,
			String selection, String[] selectionArgs, String having, String orderBy,
			String limit) {
		// Returns null when the handle is closed. groupBy is always passed as null, and the having
		// argument goes in the HAVING position.
		SQLiteDatabase sqdb = this.getReadableDatabase();
		if (!this.isDBOpen(sqdb)) {
			return null;
		}
		// The caller owns the returned cursor and must close it. selectionArgs fill the ? marks
		// in selection.
		return sqdb.query(tablename, columns, selection, selectionArgs, null, having,
				orderBy, limit);
	}

	// 判断某一条目是否存在。
	public int ElementIsExist(String tablename, String[] columns,
			String selection, String groupBy, String having, String orderBy,
			String limit) {

		// Reads the first column of the first row, so columns should put the wanted number first,
		// e.g. {"count(*)"}. selection is sent with no arguments and must be literal. An empty
		// result gives 0.
		Cursor cs = QueryDateTable(tablename, columns, selection, null,
				having, orderBy, limit);
		int i = 0;
		if (cs.moveToNext()) {
			i = cs.getInt(0);
		} else
			i = 0;
		return i;
	}

	/**
	 * A null handle counts as closed instead of throwing.
	 */
	public boolean isDBOpen(SQLiteDatabase sqdb) {
		return sqdb != null && sqdb.isOpen();
	}

	/**
	 * Null-tolerant close, so callers can pass a cursor that was never assigned.
	 */
	public void deleteCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	
	
	
	/**
	 * Prefix search on country names: language "zh" searches countryC, and any other language
	 * searches countryE. Rows are read from StaticDB.exhidb, not from this helper's own database.
	 */
	public List<AreaCodeDTO> queryAreaCode(String countryName, String mLanguage,CharacterParser characterParser) {
		Cursor cursor = null;
		// mLanguage must be non-null whenever countryName is non-empty. Example: countryName Ch
		// with language en gives the selection countryE like 'Ch%'. Quotes are doubled, so O'x
		// becomes countryE like 'O''x%'.
		if(countryName!=null && !countryName.equals("")){
			if(mLanguage.equals("zh"))
			{
				cursor = StaticDB.exhidb.QueryDateTable("countrycode", null, "countryC like '"+countryName.replace("'", "''")+"%'", null, null, null, null);
			}
			else
			{
				cursor = StaticDB.exhidb.QueryDateTable("countrycode", null, "countryE like '"+countryName.replace("'", "''")+"%'", null, null, null, null);
		}
		}		
		else
		{
			// A null or empty countryName goes in as the selection itself. A null or empty
			// selection adds no WHERE clause, so every row comes back.
			cursor = StaticDB.exhidb.QueryDateTable("countrycode", null, countryName, null, null, null, null);
		}		
		// Rows are visited by absolute position from 0 to count-1, and each becomes one
		// AreaCodeDTO in cursor order. No matches give an empty list, not null.
		int number = cursor.getCount();
		List<AreaCodeDTO> mAreaCodeList = new ArrayList<AreaCodeDTO>();
		for (int i = 0; i < number; i++) {
			cursor.moveToPosition(i);

			AreaCodeDTO areaCode = new AreaCodeDTO();

			// Columns are looked up by name on each row, so the queried table must expose
			// countryE, countryC and code.
			String countryE = cursor.getString(cursor
					.getColumnIndex("countryE"));
			String countryC = cursor.getString(cursor
					.getColumnIndex("countryC"));
			int code = cursor.getInt(cursor.getColumnIndex("code"));
			areaCode.setCountryE(countryE);
			areaCode.setCountryC(countryC);
			areaCode.setCode(code);	
			mAreaCodeList.add(areaCode);
		}

		// Closed here because the cursor is created and fully consumed within this method.
		deleteCursor(cursor);
		return mAreaCodeList;
	}
	
	/**
	 * Appends every row as an inline INSERT with literal values into one buffer, then executes the
	 * statements one by one on the given handle. No transaction is opened here.
	 */
	private void addAreaCodeData(SQLiteDatabase sqdb) {

		StringBuffer sb = new StringBuffer();

		// Values are inlined between single quotes with no escaping, and none of the names below
		// contains an apostrophe. The trailing ; on each statement is what the split at the end
		// relies on.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Korea" + "','" + "韩国" + "',82);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Vietnam" + "','" + "越南" + "',84);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "China" + "','" + "中国" + "',86);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Turkey" + "','" + "土耳其" + "',90);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "India" + "','" + "印度" + "',91);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Pakistan" + "','" + "巴基斯坦" + "',92);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Afghanistan" + "','" + "阿富汗" + "',93);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Sri Lanka" + "','" + "斯里兰卡" + "',94);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Burma" + "','" + "缅甸" + "',95);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Iran" + "','" + "伊朗" + "',98);");

		// Within each blank-line group, rows are appended in non-decreasing order of code.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Morocco" + "','" + "摩洛哥" + "',212);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Algeria" + "','" + "阿尔及利亚" + "',213);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Tunisia" + "','" + "突尼斯" + "',216);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Libya" + "','" + "利比亚" + "',218);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Gambia" + "','" + "冈比亚" + "',220);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Senegal" + "','" + "塞内加尔" + "',221);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Mali" + "','" + "马里" + "',223);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Guinea" + "','" + "几内亚" + "',224);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "IvoryCoast" + "','" + "科特迪瓦" + "',225);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Burkina-faso" + "','" + "布基纳法索" + "',226);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Niger" + "','" + "尼日尔" + "',227);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Togo" + "','" + "多哥" + "',228);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Benin" + "','" + "贝宁" + "',229);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Mauritius" + "','" + "毛里求斯" + "',230);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Liberia" + "','" + "利比里亚" + "',231);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Sierra Leone" + "','" + "塞拉利昂" + "',232);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ghana" + "','" + "加纳" + "',233);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Uzbekistan" + "','" + "乌兹别克斯坦" + "',233);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Nigeria" + "','" + "尼日利亚" + "',234);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Chad" + "','" + "乍得" + "',235);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Central African Republic" + "','" + "中非共和国" + "',236);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Cameroon" + "','" + "喀麦隆" + "',237);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Sao Tome and Principe" + "','" + "圣多美和普林西比" + "',239);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Gabon" + "','" + "加蓬" + "',241);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Congo" + "','" + "刚果" + "',242);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Zaire" + "','" + "扎伊尔" + "',243);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Angola" + "','" + "安哥拉" + "',244);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ascension" + "','" + "阿森松" + "',247);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Seychelles" + "','" + "塞舌尔" + "',248);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Sudan" + "','" + "苏丹" + "',249);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ethiopia" + "','" + "埃塞俄比亚" + "',251);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Somali" + "','" + "索马里" + "',252);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Djibouti" + "','" + "吉布提" + "',253);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Kenya" + "','" + "肯尼亚" + "',254);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Tanzania" + "','" + "坦桑尼亚" + "',255);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Uganda" + "','" + "乌干达" + "',256);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Burundi" + "','" + "布隆迪" + "',257);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Mozambique" + "','" + "莫桑比克" + "',258);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Zambia" + "','" + "赞比亚" + "',260);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Madagascar" + "','" + "马达加斯加" + "',261);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Reunion" + "','" + "留尼旺" + "',262);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Zimbabwe" + "','" + "津巴布韦" + "',263);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Namibia" + "','" + "纳米比亚" + "',264);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Malawi" + "','" + "马拉维" + "',265);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Lesotho" + "','" + "莱索托" + "',266);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Botswana" + "','" + "博茨瓦纳" + "',267);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Swaziland" + "','" + "斯威士兰" + "',268);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Kazakstan" + "','" + "哈萨克斯坦" + "',327);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Kyrgyzstan" + "','" + "吉尔吉斯坦" + "',331);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Gibraltar" + "','" + "直布罗陀" + "',350);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Portugal" + "','" + "葡萄牙" + "',351);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Luxembourg" + "','" + "卢森堡" + "',352);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ireland" + "','" + "爱尔兰" + "',353);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Iceland" + "','" + "冰岛" + "',354);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Albania" + "','" + "阿尔巴尼亚" + "',355);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Malta" + "','" + "马耳他" + "',356);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Cyprus" + "','" + "塞浦路斯" + "',357);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Finland" + "','" + "芬兰" + "',358);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Bulgaria" + "','" + "保加利亚" + "',359);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Lithuania" + "','" + "立陶宛" + "',370);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Latvia" + "','" + "拉脱维亚" + "',371);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Estonia" + "','" + "爱沙尼亚" + "',372);");
		// The comma inside this quoted value does no harm, because only ; separates statements.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Moldova, Republic of" + "','" + "摩尔多瓦" + "',373);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Armenia" + "','" + "亚美尼亚" + "',374);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Belarus" + "','" + "白俄罗斯" + "',375);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Andorra" + "','" + "安道尔共和国" + "',376);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Monaco" + "','" + "摩纳哥" + "',377);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "San Marino" + "','" + "圣马力诺" + "',378);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ukraine" + "','" + "乌克兰" + "',380);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Yugoslavia" + "','" + "南斯拉夫" + "',381);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Slovenia" + "','" + "斯洛文尼亚" + "',386);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Czech Republic" + "','" + "捷克" + "',420);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Slovakia" + "','" + "斯洛伐克" + "',421);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Liechtenstein" + "','" + "列支敦士登" + "',423);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Belize" + "','" + "伯利兹" + "',501);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Guatemala" + "','" + "危地马拉" + "',502);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "EISalvador" + "','" + "萨尔瓦多" + "',503);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Honduras" + "','" + "洪都拉斯" + "',504);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Nicaragua" + "','" + "尼加拉瓜" + "',505);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Costa Rica" + "','" + "哥斯达黎加" + "',506);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Panama" + "','" + "巴拿马" + "',507);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Haiti" + "','" + "海地" + "',509);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Bolivia" + "','" + "玻利维亚" + "',591);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Guyana" + "','" + "圭亚那" + "',592);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Ecuador" + "','" + "厄瓜多尔" + "',593);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "French Guiana" + "','" + "法属圭亚那" + "',594);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Paraguay" + "','" + "巴拉圭" + "',595);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Martinique" + "','" + "马提尼克" + "',596);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Suriname" + "','" + "苏里南" + "',597);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Uruguay" + "','" + "乌拉圭" + "',598);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Netheriands Antilles" + "','" + "荷属安的列斯" + "',599);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Brunei" + "','" + "文莱" + "',673);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Nauru" + "','" + "瑙鲁" + "',674);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Papua New Cuinea" + "','" + "巴布亚新几内亚" + "',675);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Tonga" + "','" + "汤加" + "',676);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Solomon Is" + "','" + "所罗门群岛" + "',677);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Fiji" + "','" + "斐济" + "',679);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Cook Is." + "','" + "库克群岛" + "',682);");
		// The parentheses inside the quoted literal are stored as plain text.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Samoa Eastern" + "','" + "东萨摩亚(美)" + "',684);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Samoa Western" + "','" + "西萨摩亚" + "',685);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "French Polynesia" + "','" + "法属玻利尼西亚" + "',689);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "North Korea" + "','" + "朝鲜" + "',850);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Hongkong" + "','" + "香港" + "',852);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Macao" + "','" + "澳门" + "',853);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Kampuchea (Cambodia )" + "','" + "柬埔寨" + "',855);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Laos" + "','" + "老挝" + "',856);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Bangladesh" + "','" + "孟加拉国" + "',880);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Taiwan" + "','" + "台湾省" + "',886);");

		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Maldives" + "','" + "马尔代夫" + "',960);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Lebanon" + "','" + "黎巴嫩" + "',961);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Jordan" + "','" + "约旦" + "',962);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Syria" + "','" + "叙利亚" + "',963);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Iraq" + "','" + "伊拉克" + "',964);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Kuwait" + "','" + "科威特" + "',965);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Saudi Arabia" + "','" + "沙特阿拉伯" + "',966);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Yemen" + "','" + "也门" + "',967);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Oman" + "','" + "阿曼" + "',968);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "United Arab Emirates" + "','" + "阿拉伯联合酋长国" + "',971);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Israel" + "','" + "以色列" + "',972);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Bahrain" + "','" + "巴林" + "',973);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Qatar" + "','" + "卡塔尔" + "',974);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Mongolia" + "','" + "蒙古" + "',976);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Nepal" + "','" + "尼泊尔" + "',977);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Tajikstan" + "','" + "塔吉克斯坦" + "',992);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Turkmenistan" + "','" + "土库曼斯坦" + "',993);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Azerbaijan" + "','" + "阿塞拜疆" + "',994);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Georgia" + "','" + "格鲁吉亚" + "',995);");

		// Four-digit codes start here. code is always written unquoted as a numeric literal,
		// unlike the two quoted names.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Bahamas" + "','" + "巴哈马" + "',1242);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Barbados" + "','" + "巴巴多斯" + "',1246);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Anguilla" + "','" + "安圭拉岛" + "',1264);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Antigua and Barbuda" + "','" + "安提瓜和巴布达" + "',1268);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Cayman Is." + "','" + "开曼群岛" + "',1345);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "BermudaIs." + "','" + "百慕大群岛" + "',1441);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Montserrat Is" + "','" + "蒙特塞拉特岛" + "',1664);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Mariana Is" + "','" + "马里亚那群岛" + "',1670);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Guam" + "','" + "关岛" + "',1671);");
		// Two spellings share 1758 here, and two more share 1784 just below, so a lookup by code
		// can return more than one row.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Saint Lueia" + "','" + "圣卢西亚" + "',1758);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "St.Lucia" + "','" + "圣卢西亚" + "',1758);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Saint Vincent" + "','" + "圣文森特岛" + "',1784);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "St.Vincent" + "','" + "圣文森特" + "',1784);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "PuertoRico" + "','" + "波多黎各" + "',1787);");
		// 1809 likewise appears on two rows.
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Grenada" + "','" + "格林纳达" + "',1809);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Trinidad and Tobago" + "','" + "特立尼达和多巴哥" + "',1809);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Jamaica" + "','" + "牙买加" + "',1876);");
		sb.append("Insert into areaCodeTable(countryE,countryC,code) values('"
				+ "Dominica Rep." + "','" + "多米尼加共和国" + "',1890);");

		// execSQL runs a single statement, so the combined buffer cannot be passed in one call.
		String sql = sb.toString();
		// Splitting on ";" assumes no value contains a semicolon. A name with ";" would cut one
		// statement in two, and both pieces would fail in execSQL. split drops the empty piece
		// after the final ";", so no empty statement reaches execSQL.
		for (String s : sql.split(";")) {
			// A statement that fails throws out of the loop: the rows before it stay inserted and
			// the statements after it never run.
			sqdb.execSQL(s);
		}
	}
}

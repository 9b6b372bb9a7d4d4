/*
 * SQLiteOpenHelper with generic table helpers over an existing database file. Its onCreate and
 * onUpgrade do nothing, so tables come only from the file on disk or from CreateTable. The row
 * helpers (insert, update, delete, query, clear) get a writable database on each call and do
 * nothing, or return -1 or null, when it is not open. CreateTable and DelTable work on a handle
 * the caller passes in. GetExhibitorsList runs QueryDateTable, builds one ExhibitorsConfig per
 * cursor row and then closes the cursor.
 */
package com.allavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Exhibitor_info extends SQLiteOpenHelper {

	public Exhibitor_info(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqdb) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqdb, int oldVersion, int newVersion) {

	}

	private boolean isDBOpen(SQLiteDatabase sqdb){
		return sqdb!=null && sqdb.isOpen();
	}

	/**
	 * Returns true only when sqdb is open and TableIsExist, which checks through this helper's own
	 * readable database, does not find the table. An id autoincrement column always comes first,
	 * and TableContentType needs at least as many entries as TableContent. Example: T, {name,
	 * age}, {text, integer} gives CREATE TABLE IF NOT EXISTS T(id integer primary key
	 * autoincrement, name text,age integer).
	 */
	public boolean CreateTable(SQLiteDatabase sqdb,String TableName,String[] TableContent,String[] TableContentType){
		boolean isSusess = false;
		if(isDBOpen(sqdb) && !TableIsExist(TableName)){
			//创建表
			String Str_DB = "CREATE TABLE IF NOT EXISTS " + TableName + "(" + "id" + " " + "integer primary key autoincrement, ";
			for(int i=0;i<TableContent.length;i++){
				if(i!=0){Str_DB += ",";}
				Str_DB +=TableContent[i] + " " +TableContentType[i];
			}
			Str_DB += ")";
			sqdb.execSQL(Str_DB);
			isSusess = true;
		}
		return isSusess;
	}
	public void DelTable(SQLiteDatabase sqdb,String TableName){
		if(isDBOpen(sqdb)){
			String Str_DB = "DROP TABLE IF EXISTS " + TableName;
			sqdb.execSQL(Str_DB);
		}
	}
	public boolean TableIsExist(String TableName){
		boolean isExist = false;
		// Null or empty names return false without touching the database; the name is trimmed
		// before it is looked up in sqlite_master.
		if(TableName==null || TableName.equals("")) return isExist;
		Cursor cursor=null;
		try{
			SQLiteDatabase sqdb = this.getReadableDatabase();
			if(!isDBOpen(sqdb)) return isExist;
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = sqdb.rawQuery(sql, new String[]{TableName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					isExist = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached both on success and after a caught exception, so the cursor is closed either
		// way.
		deleteCursor(cursor);
		return isExist;
	}
	public void ClearTable(String TableName){
		SQLiteDatabase sqdb = this.getWritableDatabase();
		if(isDBOpen(sqdb)){
			// The where clause 1 matches every row, so all rows are removed while the table itself
			// stays.
			sqdb.delete(TableName, "1", null);
		}
	}
	//删除表中记录
	public int DeleteDateTable(String TableName,String Where){
		SQLiteDatabase sqdb = this.getWritableDatabase();
		if(!isDBOpen(sqdb)) return -1;
		return sqdb.delete(TableName, Where, null);
	}
	//更新表中记录
	public int UpdateDateTable(String TableName,ContentValues newRowValues,String Where){
		SQLiteDatabase sqdb = this.getWritableDatabase();
		if(!isDBOpen(sqdb)) return -1;
		return sqdb.update(TableName, newRowValues, Where, null);
	}
	//插入表
	public long InsertDateTable(String TableName,ContentValues InitialValues){
		SQLiteDatabase sqdb = this.getWritableDatabase();
		if(!isDBOpen(sqdb) || InitialValues==null) return -1;
		return sqdb.insert(TableName, null, InitialValues);
	}
	//查询表
	public Cursor QueryDateTable(String TableName, String[] strCloumns, String selection, String[] selectionArgs, String having, String orderBy, String limint){
		SQLiteDatabase sqdb = this.getWritableDatabase();
		if(!isDBOpen(sqdb)) return null;
		// Rows are not grouped, and having is passed through as given. The caller owns the
		// returned cursor and must close it.
		return sqdb.query(TableName, strCloumns, selection, selectionArgs, null, having, orderBy, limint);
	}

	private void deleteCursor(Cursor cursor){
		if(cursor!=null){
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	public int ElementIsExist(String TableName, String[] strCloumns, String selection, String groupBy, String having, String orderBy, String limint){
		Cursor csr=QueryDateTable(TableName, strCloumns, selection, null, having, orderBy, limint);
		if(csr.moveToNext()){
			return csr.getInt(0);
		}
		return 0;
	}

	private ContentValues CombExhibitorsInfo(ExhibitorsConfig info){
		ContentValues values = new ContentValues();
		return values;
	}

	public List<ExhibitorsConfig> GetExhibitorsList(String TableName, String[] strCloumns, String selection, String groupBy, String having, String orderBy, String limint){
		List<ExhibitorsConfig> allInfos =new ArrayList<ExhibitorsConfig>();
		Cursor csr=QueryDateTable(TableName, strCloumns, selection, null, having, orderBy, limint);
		if(csr.moveToFirst()){
			do {
				ExhibitorsConfig allInfo = ExhibitorsConfigs(csr);
				allInfos.add(allInfo);
			} while (csr.moveToNext());
		}
		deleteCursor(csr);
		return allInfos;
	}

	private ExhibitorsConfig ExhibitorsConfigs(Cursor cursor){
		ExhibitorsConfig info=new ExhibitorsConfig();
		return info;
	}
}

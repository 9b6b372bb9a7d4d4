/*
 * Holds the table names, column names and column-type lists for the app's SQLite tables, plus two
 * shared static database handles. Each *_KeyArray is matched index for index with its *_TypeArray,
 * so both arrays must keep the same length and order. CategoryActivity calls db and exhidb
 * directly, so both must be assigned before that screen opens.
 */
package com.allavik.db;

public class StaticDB {
	public static final String TABLE_APIRESULT = "APIResult";
	public static final String TABLE_AREACODE = "countrycode";
	/**
	 * Matched by index: APIParams is TEXT and APIResult is TEXT. One column has the same name as
	 * the table.
	 */
	public static final String[] APIRESULT_KeyArray = { "APIParams", "APIResult" };
	public static final String[] APIRESULT_TypeArray = { "TEXT", "TEXT" };
	/**
	 * The third column, code, is the only INTEGER column in this pair of arrays.
	 */
	public static final String[] AREACODE_KeyArray = { "countryE","countryC","code"};
	public static final String[] AREACODE_TypeArray = { "TEXT", "TEXT","INTEGER"};
	/**
	 * Not assigned here. CategoryActivity clears, fills and reads its CategotyList table through
	 * this handle.
	 */
	public static MyDBHelper db;
	/**
	 * Starts as null. CategoryActivity queries Category_database through it when CategotyList is
	 * empty, so it must be set before that happens.
	 */
	public static Exhibitor_info exhidb=null;
	/**
	 * Used as a table name in exhidb.QueryDateTable calls.
	 */
	public static final String Category_database = "main";
	public static final String Country_database = "td_country_index";
	public static final String Exhibition_database = "td_exhibition_detail";

	//库中表共有字段
	public static final String Key_Id = "id";

	//表CategotyList字段相同
	public static final String KEY_No = "index_NO"; //人员表中是zs_zwno
	public static final String KEY_HaveFather = "index_have_fa";
	/**
	 * In CategoryActivity, a father value of "0" marks a top-level row. A row's KEY_Child value is
	 * the father value that its sub-rows carry.
	 */
	public static final String KEY_Father = "index_father";
	public static final String KEY_Child = "index_child";
	public static final String Key_CategoryEnglishName ="index_name_en";
	public static final String Key_CategoryChineseName ="index_name_cn";

	//CategotyList外表字段
	public static final String KEY_SNo = "zs_zwno";
	public static final String Key_ConpanyEnglishName ="zs_name";
	public static final String Key_ConpanyChineseName ="zs_name_en";

	//内表独有字段
	public static final String KEY_ProductImage = "ProductImage";
	public static final String KEY_HallNo = "HallNo";
	public static final String KEY_Tel = "zs_telphone";
	public static final String KEY_Fax = "zs_fax";
	public static final String KEY_ProductName = "ProductName";
	public static final String KEY_Address1 = "Address1";
	public static final String KEY_Address2 = "Address2";
	public static final String KEY_Address3 = "Address3";
	public static final String KEY_Email = "zs_email";
	public static final String KEY_Website = "zs_web";
	public static final String KEY_Description_eng = "zs_detail_en";
	public static final String KEY_Description_chn = "zs_detail";
	public static final String KEY_ProductIndexFood = "ProductIndexFood";
	public static final String KEY_ProductIndexFood_Other = "ProductIndexFood_Other";
	public static final String KEY_ProductIndexEquipment = "ProductIndexEquipment";
	public static final String KEY_ProductIndexEquipment_Other = "ProductIndexFood_Other";
	public static final String KEY_Country = "zs_country";
	public static final String KEY_Country_en = "zs_country_en";
	public static final String KEY_PostalCode = "zs_zipcode";

	/**
	 * These two point to the same column strings as Key_CategoryChineseName and
	 * Key_CategoryEnglishName.
	 */
	public static final String KEY_ChineseCountry = "index_name_cn";
	public static final String KEY_EnglishCountry = "index_name_en";
	public static final String KEY_Category = "zs_Category";

	/**
	 * Four columns: id is INTEGER and the rest are TEXT.
	 */
	public static final String[] Country_KeyArray = {   "id",
			"no","CountryChineseName","CountryEnglishName" };
	public static final String[] Country_TypeArray = { "INTEGER",
			"TEXT","TEXT","TEXT" };
	/**
	 * These are the column names CategoryActivity writes to and reads from CategotyList. The two
	 * Country*Name columns hold category names there.
	 */
	public static final String[] Category_KeyArray = { "id","indexno","havefather","father","child","CountryEnglishName","CountryChineseName" };
	public static final String[] Category_TypeArray = { "INTEGER","TEXT", "INTEGER", "TEXT", "TEXT", "TEXT","TEXT"};

	//内库独有字段
	public static final String[] Exhibition_KeyArray = {   "id",
			"CountryChineseName","CountryEnglishName","Category","country","address1","address2","address3",
			"description_chn","description_eng","email","fax","no","postalcode",
			"productimage","productindex","productname","tel","website","hallno","country_en" };
	public static final String[] Exhibition_TypeArray = { "INTEGER","TEXT","TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
			"TEXT", "TEXT", "TEXT", "TEXT", "TEXT","TEXT","TEXT"};
}

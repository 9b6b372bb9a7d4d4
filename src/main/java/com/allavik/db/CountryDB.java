/*
 * Serializable row for the CountryList table: column name constants paired with public fields for
 * the id, English name, Chinese name and number.
 */
package com.allavik.db;

import java.io.Serializable;

/**
 * Description: 国家名称数据库表
 */

public class CountryDB implements Serializable {
	public static final String CKey_Id="id";
	public static final String CKey_CountryEnglishName="CountryEnglishName";//英文名称
	public static final String CKey_CountryChineseName="CountryChineseName";//中文名称
	public static final String CKey_no = "no";
	public static final String Table_CountryList="CountryList";	
	
	public int Id;
	public String CountryEnglishName;//英文名称
	public String CountryChineseName;//中文名称
	public String No;
	
}

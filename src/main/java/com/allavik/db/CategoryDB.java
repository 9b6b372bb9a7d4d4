/*
 * Serializable row for the CategotyList table: each public field has a matching column name
 * constant, including Father, HaveFather and Child.
 */
package com.allavik.db;

import java.io.Serializable;

public class CategoryDB implements Serializable {
	public static final String CKey_Id="id";
	public static final String CKey_CategoryEnglishName="CountryEnglishName";//英文名称
	public static final String CKey_CategoryChineseName="CountryChineseName";//中文名称
	public static final String CKEY_No = "indexno";
	
	public static final String CKEY_Father = "father";
	public static final String CKEY_HaveFather = "havefather";
	public static final String CKEY_Child = "child";
	public static final String Table_CategoryList="CategotyList";	
	
	public int Id;
	public String CategoryEnglishName;//英文名称
	public String CategoryChineseName;//中文名称
	public String No;
	
	public String Father;
	/**
	 * An int flag, while Father and Child are strings.
	 */
	public int HaveFather;
	public String Child;
	
}

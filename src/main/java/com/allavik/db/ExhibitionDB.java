/*
 * Plain record for one row of the ExhibitionList table. Each public field has a matching column
 * name constant, covering company names, country, contact details, three address lines,
 * descriptions in two languages, product data, category and hall number. The fields are public and
 * start as null, so readers must allow for missing values. Unlike the other table records here, it
 * does not implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.allavik.db;

public class ExhibitionDB  {
	public static final String CKey_Id="id";
	/**
	 * The company name keys use the column names CountryEnglishName and CountryChineseName, the
	 * same strings CountryDB uses.
	 */
	public static final String CKey_ConpanyEnglishName="CountryEnglishName";//英文名称
	public static final String CKey_ConpanyChineseName="CountryChineseName";//中文名称
	public static final String CKEY_No = "no";
	
	public static final String CKEY_Country_en = "country_en";
	public static final String CKEY_Country = "country";
	public static final String CKEY_Tel = "tel";
	public static final String CKEY_Fax = "fax";
	public static final String CKEY_Email = "email";
	public static final String CKEY_Address1 = "address1";
	public static final String CKEY_Address2 = "address2";
	public static final String CKEY_Address3 = "address3";
	public static final String CKEY_PostalCode = "postalcode";
	public static final String CKEY_Website = "website";
	public static final String CKEY_Description_eng = "description_eng";
	public static final String CKEY_Description_chn = "description_chn";
	public static final String CKEY_ProductName = "productname";
	public static final String CKEY_ProductImage = "productimage";
	public static final String CKEY_Category = "Category";
	public static final String CKEY_HallNo = "hallno";
	public static final String CKEY_ProductIndex = "productindex";
	public static final String Table_ExhibitionList="ExhibitionList";	
	
	public int Id;
	public String No;
	public String ConpanyEnglishName;//英文名称
	public String ConpanyChineseName;//中文名称
	public String Country;
	public String Country_en;
	public String Tel;
	public String Fax;
	public String Email;
	public String Address1;
	public String Address2;
	public String Address3;
	public String PostalCode;
	public String Website;
	public String Description_eng;
	public String Description_chn;
	public String ProductName;
	public String ProductImage;
	public String Category;
	public String HallNo;
	public String ProductIndex;
	
	
}

/*
 * Holds one area code entry: English and Chinese country names, a numeric code and sort letters,
 * plus string keys for the first three fields; sortLetters has no key constant.
 */
package com.allavik.db;

public class AreaCodeDTO {
	public static final String KEY_COUNTRY_ENGLISH = "countryE";
	public static final String KEY_COUNTRY_CHINA = "countryC";
	public static final String KEY_CODE = "code";
	private String countryE;
	private String countryC;
	/**
	 * Stored as an int, so leading zeros are not kept.
	 */
	private int code;
	private String sortLetters;	

	public String getCountryE() {
		return countryE;
	}
	public void setCountryE(String countryE) {
		this.countryE = countryE;
	}
	public String getCountryC() {
		return countryC;
	}
	public void setCountryC(String countryC) {
		this.countryC = countryC;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

}

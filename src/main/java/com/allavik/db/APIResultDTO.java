/*
 * Holds only two string key constants and no instance state.
 */
package com.allavik.db;

public class APIResultDTO {

	public static final String KEY_PARAMS = "APIParams";
	public static final String KEY_RESULT = "APIResult";
	
}

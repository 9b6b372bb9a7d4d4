/*
 * Single-method callback that receives a time result as a String.
 */
package com.allavik.interfaces;

public interface onDialogTime {
	public void onGetTime(String result);
}

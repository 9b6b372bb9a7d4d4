/*
 * Reads the width and height in pixels and the density scale from the context's current display
 * metrics, afresh on each call.
 */
package com.allavik.util;

import android.content.Context;

/** Screen size and density of the device. */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}

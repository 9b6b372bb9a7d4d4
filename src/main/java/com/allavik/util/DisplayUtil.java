package com.allavik.util;

import android.content.Context;

/** dp/px conversions. */
public class DisplayUtil {

	public static int dip2px(float dip, float density) {
		return (int) (dip * density + 0.5f);
	}

	public static int px2dip(float px, float density) {
		return (int) (px / density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(dp, context.getResources().getDisplayMetrics().density);
	}
}

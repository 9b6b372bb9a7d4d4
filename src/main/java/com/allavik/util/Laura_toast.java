/*
 * Static helpers that show short or long toasts and stamp a pull-to-refresh list with the current
 * time, under a label chosen by the device language.
 */
package com.allavik.util;

import android.content.Context;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 弹出信息类
 *
 */
public class Laura_toast {
	
	public static SimpleDateFormat mDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
	
	public static void showShortToast(String info,Context context) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToast(String info,Context context) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	private static String formatDateTime(long time) {
		// A time of 0 gives an empty string instead of the epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	public static void setLastUpdateTime(PullToRefreshListView mListView) {
		String text;
		// Only an English default locale gets the English label, and every other language gets the
		// Chinese one. The time is appended with no separating space.
		if (Locale.getDefault().getLanguage().equals("en")) {
			text="last update time"+ formatDateTime(System.currentTimeMillis());
		}
		else{
			text = "最后更新时间"+ formatDateTime(System.currentTimeMillis());
		}
		   mListView.setLastUpdatedLabel(text); 
	}
}

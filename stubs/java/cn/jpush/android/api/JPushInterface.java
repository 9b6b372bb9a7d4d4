// A stand-in for JPush's cn.jpush.android.api.JPushInterface (push service): no network, it only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		Log.i(TAG, "alias=" + alias + " tags=" + tags);
	}
}

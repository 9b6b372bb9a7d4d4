package com.allavik.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/** Registers the logged-in user's alias ("ppkc16" + userid) and tags with the JPush push service. */
public class JPushUtil {
	private Context context;
	private String alias;
	private Set<String> tags;

	public JPushUtil(Context context, String alias, Set<String> tags) {
		this.context = context;
		this.alias = alias;
		this.tags = tags;
	}

	public void startJPush() {
		// Registers with the application context rather than the one passed in, which may be an
		// activity.
		JPushInterface.setAliasAndTags(context.getApplicationContext(), alias, tags);
	}
}

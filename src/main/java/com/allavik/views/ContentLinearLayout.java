/*
 * A LinearLayout whose touch routing can be switched at run time. With the flag off, touches reach
 * its children as usual. After setIntercept(true), it takes every gesture for itself.
 */
package com.allavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 可设置是否拦截触摸操作的LinearLayout
 * @ClassName: ContentLinearLayout
 */
public class ContentLinearLayout extends LinearLayout {
	
	/**
	 * Starts false, so children receive touches until setIntercept(true) is called.
	 */
	private boolean isIntercept;
	
	public ContentLinearLayout(Context context) {
		this(context, null);
	}
	
	public ContentLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ContentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIntercept(boolean isIntercept){
		this.isIntercept = isIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isIntercept;
	}
}

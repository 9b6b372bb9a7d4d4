/*
 * Implements a sliding side menu on a horizontal scroll. onMeasure makes the menu the view's width
 * less 80 dp and the content the full width. onLayout jumps to the offset that matches isOpen.
 * When the finger lifts, the scroll position decides whether to snap open (x 0) or closed (x
 * menuWidth). isOpen is set before each smooth scroll, so a later layout keeps the side that was
 * chosen.
 */
package com.allavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import com.allavik.util.DisplayUtil;
import com.allavik.util.Constant;

/** Side menu: its only child is a horizontal layout holding [menu, content]; scrolled to the content while closed. */
public class SlidingMenu extends HorizontalScrollView {

	private final int menuRightPadding;
	private int menuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuRightPadding = DisplayUtil.dp2px(context, 80);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A zero measured width falls back to Constant.WIDTH.
		if (width == 0) {
			width = Constant.WIDTH;
		}
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		if (wrapper != null && wrapper.getChildCount() >= 2) {
			menuWidth = width - menuRightPadding;
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// This runs only when the layout changed, so ordinary scrolling is not reset.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// With a menuWidth of 600, a release below 300 opens the menu and 300 or more closes
			// it. Returning true consumes the release, so the default fling does not run.
			if (getScrollX() < menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(menuWidth, 0);
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}

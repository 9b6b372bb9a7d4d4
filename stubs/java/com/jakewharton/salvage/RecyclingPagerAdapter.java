// A small replacement of Jake Wharton's Salvage com.jakewharton.salvage.RecyclingPagerAdapter:
// a PagerAdapter whose pages are views, and whose removed pages are handed back to getView for reuse.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final List<View> scrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// One scrap pool for all pages, while Salvage keeps reused views apart by getItemViewType.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Returns the page view for position, reusing convertView (a removed page) when it is not null. */
	public abstract View getView(int position, View convertView, ViewGroup container);
}

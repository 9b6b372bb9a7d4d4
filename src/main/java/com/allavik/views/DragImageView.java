package com.allavik.views;

import android.content.Context;
import android.widget.ImageView;

/** ImageView for the full-size pictures of a hall (InExhibitionActivity); callers use only plain ImageView members. */
public class DragImageView extends ImageView {

	/**
	 * Only the code constructor exists, so this view is not inflated from XML.
	 */
	public DragImageView(Context context) {
		super(context);
	}
}

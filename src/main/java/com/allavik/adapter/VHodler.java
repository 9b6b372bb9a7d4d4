/*
 * Holds the avatar, time and row views JiluAdapter caches per row.
 */
package com.allavik.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class VHodler {
	LinearLayout all;
	ImageView tou;
	TextView time;
}

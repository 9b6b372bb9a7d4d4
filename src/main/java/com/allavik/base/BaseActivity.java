package com.allavik.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

/** Base of every activity: registers it with MyApplication and offers the helpers BaseFragment has. */
public class BaseActivity extends Activity {
	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Returns "zh" only for a Chinese default locale. Every other language gives "en".
	 */
	protected String getLanguage() {
		if (Locale.getDefault().getLanguage().equals("zh")) {
			return "zh";
		}
		return "en";
	}

	/**
	 * The view must already have LinearLayout params, or the cast throws.
	 */
	protected LinearLayout.LayoutParams setLinearLayoutParams(View view, int width, int height) {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) view.getLayoutParams();
		ll.width = width;
		ll.height = height;
		view.setLayoutParams(ll);
		return ll;
	}

	/**
	 * The view must already have RelativeLayout params, or the cast throws.
	 */
	protected RelativeLayout.LayoutParams setRelativeLayoutParams(View view, int width, int height) {
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
		rl.width = width;
		rl.height = height;
		view.setLayoutParams(rl);
		return rl;
	}

	protected void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Finishes every activity of the app (quits it). */
	protected void removeAllActivity() {
		MyApplication.getInstance().removeAllActivity();
	}
}

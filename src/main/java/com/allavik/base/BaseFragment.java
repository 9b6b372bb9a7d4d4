/*
 * Helpers for fragments: a two-value language code taken from the default locale, and setters that
 * resize a view by changing its current layout params in place.
 */
package com.allavik.base;

import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

public class BaseFragment extends Fragment{
	protected String getLanguage(){
		String lan="";
		if(Locale.getDefault().getLanguage().equals("zh")){
			lan="zh";
		}else{
			lan="en";
		}
		return lan;
	}
	protected LinearLayout.LayoutParams setLinearLayoutParams(View view,int width,int height){
		// The view's params must already be LinearLayout.LayoutParams, as for a child of a
		// LinearLayout, or the cast fails.
		LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams) view.getLayoutParams();
		ll.width=width;
		ll.height=height;
		view.setLayoutParams(ll);
		return ll;
	}
	protected RelativeLayout.LayoutParams setRelativeLayoutParams(View view,int width,int height){
		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams) view.getLayoutParams();
		rl.width=width;
		rl.height=height;
		view.setLayoutParams(rl);
		return rl;
	}
}

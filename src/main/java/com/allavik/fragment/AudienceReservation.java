/*
 * Shows a registration web page in a WebView whose address is fetched from the server, not taken
 * from the fields. onViewCreated looks up the activity's SlidingMenu, binds the views, configures
 * the WebView and posts the current language to the endpoint. The reply callback then loads the
 * returned URL into the same WebView. The progress bar tracks page loading, followed links stay
 * inside the view, the top bar's left button toggles the menu, and onDestroy closes it.
 */
package com.allavik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.allavik.base.BaseFragment;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观众预登记
 */
public class AudienceReservation extends BaseFragment implements View.OnClickListener, TopBarView.onTitleBarClickListener {
	private TopBarView TopbarView_audience;
	/**
	 * 加载进度
	 */
	private ProgressBar pro;
	private WebView audience_web;
	/**
	 * 观众预登记 中文网址
	 */
	private String webUrl = "http://manual.tradefair.example/visitor/indexc.asp?show=EXPO";
	/**
	 * 观众预登记 英文网址
	 */
	private String webUrl_en = "http://manual.tradefair.example/visitor/index.asp?show=EXPO";
	SlidingMenu menu;

	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public AudienceReservation() {
	}

	public AudienceReservation(SlidingMenu menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audience_reservation, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity's layout must hold a view with this id, because onLeftClick and
		// onDestroy use the menu without a null check.
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		// initView has to run first, because it assigns audience_web and pro, which every
		// following line uses.
		initView(view);
		audience_web.getSettings().setJavaScriptEnabled(true);// 可用JS
		audience_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = audience_web.getSettings();
		// 支持缩放(适配到当前屏幕)
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		// With the wide viewport set below, this tiny initial scale makes the page open zoomed out
		// to its full width.
		audience_web.setInitialScale(1);
		
		audience_web.getSettings().setUseWideViewPort(true);
		audience_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		getUrl();
		audience_web.setWebChromeClient(new WebChromeClient() {// 进度回调(设置进度)
			public void onProgressChanged(WebView view,
					int newProgress) {
				// Progress runs from 0 to 100. Any value below that, such as 40, keeps the bar
				// visible, and only a finished load hides it.
				if (newProgress == 100)
					pro.setVisibility(View.GONE);
				else
					pro.setVisibility(View.VISIBLE);
			}
		});
		
		audience_web.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
	}
	
	/**
	 * 获取观众预登记地址
	 */
	private void getUrl() {
		String url = "http://api.appvendor.example/UrlForVisitor";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(),parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] by) {

			}

			@Override
			public void onCompleted(String str) {
				Log.e("", "观众预登记返回===" + str);
				// The reply may arrive after the user has left this screen; returning here avoids
				// calling getString and getActivity on a detached fragment.
				if (!isAdded()) {
					return;
				}
				if (str == null || str.equals("")) {
					Laura_toast.showShortToast(getString(R.string.network_not_connected),Tools.myActivity);
				} else {
					try {
						JSONObject json = new JSONObject(str);
						Laura_toast.showShortToast(json.getString("msg"),getActivity());
						// A page is loaded only for code 200 with an http or https url. Any other
						// code, or a url with another scheme, shows the server's msg and leaves
						// the view as it was.
						if (json.getInt("code") == 200) {
							String pageUrl = json.getString("url");
							if (URLUtil.isNetworkUrl(pageUrl)) {
								audience_web.loadUrl(pageUrl);
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing msg, code or url key ends handling with only
						// a stack trace, and nothing is loaded.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void initView(View v) {
		TopbarView_audience = (TopBarView) v.findViewById(R.id.TopbarView_audience);
		TopbarView_audience.setOnTitleBarClickListener(this);
		// 进度
		pro = (ProgressBar) v.findViewById(R.id.pro_audience);
		// 网页
		audience_web = (WebView) v.findViewById(R.id.web_audience);

	}

	@Override
	public void onLeftClick(View v) {
		menu.toggle();
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroy() {
		// Closing the activity's menu here leaves it shut for the screen that replaces this one.
		menu.closeMenu();
		super.onDestroy();
	}

}

/*
 * Embeds a booking web page whose address the server supplies for the user's language. The views
 * are bound first, and the WebView is set up for JavaScript, zoom, no caching and a zoomed-out
 * wide viewport. getUrl then posts the "lang" parameter, and its callback loads the returned
 * address into booth_web only when the reply says code 200. The SlidingMenu found in the host
 * activity is toggled from the top bar and closed on destroy.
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
 * 展位预登记
 */
public class BoothReservation extends BaseFragment implements View.OnClickListener, TopBarView.onTitleBarClickListener {
	private TopBarView TopbarView_booth;
	/**
	 * 加载进度
	 */
	private ProgressBar pro;
	private WebView booth_web;
	/**
	 * 展位预订页面（中文）
	 */
	private String webUrl = "http://www.tradefair.example/cn/booking.asp";
	/**
	 * 展位预订页面（英文）
	 */
	private String webUrl_en = "http://www.tradefair.example/en/booking.asp";
	SlidingMenu menu;

	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public BoothReservation() {
	}

	public BoothReservation(SlidingMenu menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.booth_reservation, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The menu field is always replaced here, so a menu passed to the constructor is not the
		// one used later.
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		initView(view);
		booth_web.getSettings().setJavaScriptEnabled(true);// 可用JS
		booth_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = booth_web.getSettings();
		// 支持缩放(适配到当前屏幕)
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		// Clicks on the WebView are routed to this fragment's onClick.
		booth_web.setOnClickListener(this);
		booth_web.setInitialScale(1);
		// With LOAD_NO_CACHE, every page is fetched from the network and never served from the
		// cache.
		booth_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		booth_web.getSettings().setUseWideViewPort(true);
		getUrl();
		booth_web.setWebChromeClient(new WebChromeClient() {// 进度回调(设置进度)
			public void onProgressChanged(WebView view,
					int newProgress) {
				// The bar reappears on every new load, for example after a tapped link, and hides
				// again once that page reaches 100.
				if (newProgress == 100)
					pro.setVisibility(View.GONE);
				else
					pro.setVisibility(View.VISIBLE);
			}
		});
		
		booth_web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here means links open in booth_web, so the
                // progress callback above covers them too.
                view.loadUrl(url);
                return true;
            }
        });
	}

	/**
	 * 获取展位登记地址
	 */
	private void getUrl() {
		// The request sends only the language; the reply is read as JSON holding code, msg and
		// url.
		String url = "http://api.appvendor.example/UrlForExhibitor";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(),parms, url, new onDataCompletedListener() {

			
			@Override
			public void onCompletedByte(byte[] by) {
				
			}
			
			@Override
			public void onCompleted(String str) {
				Log.e("", "展位预订返回===" + str);
				// Guards against a reply that lands after the fragment is detached, where
				// getString or getActivity would fail.
				if (!isAdded()) {
					return;
				}
				// A null or empty body is reported as no network connection, and nothing is
				// loaded.
				if (str == null || str.equals("")) {
					Laura_toast.showShortToast(getString(R.string.network_not_connected),Tools.myActivity);
				} else {
					try {
						JSONObject json = new JSONObject(str);
						// msg is shown before code is checked, so failures also reach the user.
						// For example, code 500 shows its message and loads nothing.
						Laura_toast.showShortToast(json.getString("msg"),getActivity());
						if (json.getInt("code") == 200) {
							String pageUrl = json.getString("url");
							// Only http or https addresses are loaded; a url with any other scheme
							// is ignored without notice.
							if (URLUtil.isNetworkUrl(pageUrl)) {
								booth_web.loadUrl(pageUrl);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void initView(View v) {
		TopbarView_booth = (TopBarView) v.findViewById(R.id.TopbarView_booth);
		TopbarView_booth.setOnTitleBarClickListener(this);
		// 进度
		pro = (ProgressBar) v.findViewById(R.id.pro_booth);
		// 网页
		booth_web = (WebView) v.findViewById(R.id.web_booth);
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
		// Closing the menu as the screen is destroyed keeps the side menu from staying open after
		// this page goes away.
		menu.closeMenu();
		super.onDestroy();
	}

}

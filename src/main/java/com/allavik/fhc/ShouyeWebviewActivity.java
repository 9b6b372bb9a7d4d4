/*
 * Activity that shows one web page in a WebView, under a title bar whose text and target URL come
 * from the intent extras "content" and "web". Both the title bar's left button and the back key
 * finish it with result 201 when the userinfo preference isQiangzhi is true and 200 otherwise, so
 * the caller can tell the two cases apart. Analytics page tracking starts in onResume and ends in
 * onPause.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.views.TopBarView;

/**
 * 首页网页
 * 
 * 
 */
public class ShouyeWebviewActivity extends BaseActivity implements
		TopBarView.onTitleBarClickListener {
	public final static String TAG = "ShoeyeWebviewActivity";
	private TopBarView TopbarView_shouye_webview;
	private WebView webview_homepage;
	private String content = "";
	private String web = "";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoeye_webview);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// getExtras() must be non-null, so the launching intent has to carry these extras.
		content = getIntent().getExtras().getString("content");
		web = getIntent().getExtras().getString("web");
		initView();
	}

	private void initView() {
		TopbarView_shouye_webview = (TopBarView) findViewById(R.id.TopbarView_shouye_webview);
		TopbarView_shouye_webview.setTitle(content);
		TopbarView_shouye_webview.setOnTitleBarClickListener(this);
		webview_homepage = (WebView) findViewById(R.id.webview_homepage);
		webview_homepage.getSettings().setJavaScriptEnabled(true);
		webview_homepage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview_homepage.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		// A wide viewport plus an initial scale of 1 percent lets the page open zoomed out as far
		// as the WebView allows, fitting its width on screen.
		webview_homepage.getSettings().setUseWideViewPort(true);
		webview_homepage.setInitialScale(1);
		webview_homepage.loadUrl(web);
		webview_homepage.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {


			}

		});

	}

	@Override
	public void onLeftClick(View v) {

		if (sp.getBoolean("isQiangzhi", false)) {
			setResult(201);
			this.finish();
		} else {
			setResult(200);
			this.finish();
		}

	}

	/**
	 * Overridden so the back key sets the same result code as the left title button before
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		if (sp.getBoolean("isQiangzhi", false)) {
			setResult(201);
			this.finish();
		} else {
			setResult(200);
			this.finish();
		}

	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls use the same name, so each visit is counted as one page view of
		// matching length.
		MobclickAgent.onPageStart("首页网页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页网页");
		MobclickAgent.onPause(this);
	}

}

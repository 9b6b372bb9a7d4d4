/*
 * Shows a map named by the "content" extra in a WebView, optionally highlighting the booth passed
 * as "boothNo". initView creates UpdateMap with mode 1 for names containing "N" and mode 2
 * otherwise, and nothing loads until onUpdateMapComplete is called. Names containing "N" load an
 * HTML page, preferring a saved copy under UpdateMap.SAVE_HTML_PATH over the bundled asset, with
 * "?id=" plus the booth added when one is given. Other names show a single image wrapped in an img
 * tag. A link containing "&targetID=" opens ExhibitionInfoActivity for that stand and closes the
 * map with result 200.
 */
package com.allavik.fhc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.util.Tools;
import com.allavik.util.UpdateMap;
import com.allavik.util.UpdateMap.onUpdateMapCompleteListener;
import com.allavik.views.TopBarView;
import com.allavik.views.TopBarView.onTitleBarClickListener;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class MapHtmlActivity extends BaseActivity implements
		onTitleBarClickListener, onUpdateMapCompleteListener {
	public static final String TAG = "MapHtmlActivity";
	private TopBarView TopbarView_maphtml;
	private WebView web_map_html;
	private String content,boothNo;
	public static final int REQUESTCODE_MAPHTML = 3;

	@Override
	protected void onRestart() {
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_html);
		// content must be present: it is the title, the mode switch and the file name.
		content = this.getIntent().getExtras().getString("content");
		boothNo = getIntent().getStringExtra("boothNo");
		com.allavik.util.Tools.myActivity = this;
		initView();
	}

	private void initView() {
		TopbarView_maphtml = (TopBarView) findViewById(R.id.TopbarView_maphtml);
		TopbarView_maphtml.setOnTitleBarClickListener(this);
		TopbarView_maphtml.setTitle(content);
		web_map_html = (WebView) findViewById(R.id.web_map_html);
		// 名称含 "N" 的地图传 1，其余传 2
		if (content.contains("N")) {
			// The listener is set after construction, and the WebView loads nothing until
			// onUpdateMapComplete runs.
			UpdateMap updateMap = new UpdateMap(context, getLanguage(), 1);
			updateMap.setOnUpdateMapCompleteListener(this);
		} else {
			UpdateMap updateMap = new UpdateMap(context, getLanguage(), 2);
			updateMap.setOnUpdateMapCompleteListener(this);
		}
	}

	// 在 web 中显示地图图片
	// NString 是地图名称
	public void loadHTML(WebView web, String NString) {

		// Zoom controls, file access and a wide viewport with initial scale 1 let the map open
		// zoomed out and be zoomed in.
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = web.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		web.getSettings().setUseWideViewPort(true);
		web.setInitialScale(1);
		String data = "";
		if (NString.equals("全景图") || NString.equals("Master Floorplan")) {
			File file = new File(UpdateMap.SAVE_HTML_PATH
					+ "/quanjing.jpg");
			if(!file.exists()){
				data = "<img src=\"file:///android_asset/quanjing.jpg\" />";				
			}else{
			data = "<img src=\"" + "file://" + file.getPath() + "\" />";
			}
		} else {
			data = "<img src=\"file:///android_asset/" + NString + ".png" + "\" />";		
		}
		web.loadDataWithBaseURL(null, data, "text/html", "utf-8", "");
	}

	/**
	 * Uses the same settings as loadHTML but loads a URL. The client is attached after loadUrl,
	 * and it still intercepts link clicks made in the page later.
	 */
	private void get_web(WebView web, String mApString) {
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = web.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		web.getSettings().setUseWideViewPort(true);
		web.setInitialScale(1);
		web.loadUrl(mApString);
		web.setWebViewClient(new MyWebViewClient());

	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("可标红的地图");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("可标红的地图");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onUpdateMapComplete() {
		if (content.contains("N")) {
			File file = new File(UpdateMap.SAVE_HTML_PATH + "/" + content
					+ ".html");
			if (!file.exists()) {
				if (TextUtils.isEmpty(boothNo)) {
					get_web(web_map_html, "file:///android_asset/" + content+ ".html");
				} else {
					get_web(web_map_html,
							"file:///android_asset/" + content + ".html"+"?id="+boothNo);
				}
			} else {
				if (TextUtils.isEmpty(boothNo)) {
					get_web(web_map_html, "file://" + file.getPath());
				} else {
					get_web(web_map_html, "file://" + file.getPath() + "?id="
							+ boothNo);
				}
			}
		} else {
			loadHTML(web_map_html, content);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: a URL ending "&targetID=B12" matches "ID=" inside "targetID=", and the
			// substring after it gives "B12". Everything to the end of the URL becomes the stand
			// number.
			if (url.contains("&targetID=")) {
				int indexOf = url.indexOf("ID=");
				String standNo = url.substring(indexOf + 3);
				Intent intent = new Intent(MapHtmlActivity.this,
						ExhibitionInfoActivity.class);
				intent.putExtra("standNo", standNo);
				startActivity(intent);
				// Result 200 is set before finish so that the caller receives it.
				setResult(200);
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

	}
}

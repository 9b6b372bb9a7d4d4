/*
 * Shows a swipeable gallery of regional exhibition images, with a per-page title and left and
 * right arrow buttons. initView picks the source from the intent: when ARG_TYPE equals
 * ARG_ZHANSHANGLIST, the comma-separated ARG_WEBURL string becomes the image list directly.
 * Otherwise getInfo posts the language to the area-photo endpoint, caches a non-empty reply in the
 * APIResult table or falls back to that cache, and parsingInfo turns the JSON into image URLs and
 * titles. myViewpager builds one DragImageView per URL behind a PagerAdapter, and the page-change
 * listener and onClick keep the shared current index, arrows and title in step.
 */
package com.allavik.fhc;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.DragImageView;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地区展会
public class InExhibitionActivity extends BaseActivity implements
		TopBarView.onTitleBarClickListener, View.OnClickListener {
	/**
	 * When equal to ARG_ZHANSHANGLIST, images come from the ARG_WEBURL extra; any other or missing
	 * value loads them from the network.
	 */
	public static final String ARG_TYPE = "arg_type";// 判断是加载哪一个固定值，还是加载传过来的字符串
	public static final String ARG_JIANJIE = "jianjie";// 介绍
	public static final String ARG_ZHANSHANGLIST = "zhanShangList";// 展商速报传过来的字符串
	public static final String ARG_WEBURL = "webUrl";// 递过来的网址URL

	private TopBarView TopbarView_in_exhibition;

	private ViewPager myviewPager;
	private ArrayList<View> alist;
	/**
	 * Page titles by index; the title bar uses an entry only when one exists for the current
	 * index.
	 */
	private List<String> content_list = new ArrayList<String>();
	private List<String> imageurl_list = new ArrayList<String>();// 图片网址

	private ImageView image_in_left, image_in_right;
	private ScrollView scroll;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_exhibition);
		Tools.myActivity = this;

		// Images are cached both in memory and on disk.
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		initView();
	}

	private void initView() {
		TopbarView_in_exhibition = (TopBarView) findViewById(R.id.TopbarView_in_exhibition);
		TopbarView_in_exhibition.setOnTitleBarClickListener(this);

		myviewPager = (ViewPager) findViewById(R.id.myviewPager);

		image_in_left = (ImageView) findViewById(R.id.image_in_left);
		image_in_right = (ImageView) findViewById(R.id.image_in_right);
		// Hidden at start because the pager opens on page 0, where there is nothing to the left.
		image_in_left.setVisibility(View.INVISIBLE);
		image_in_left.setOnClickListener(this);
		image_in_right.setOnClickListener(this);

		String type = getIntent().getStringExtra(ARG_TYPE);
		if (!TextUtils.isEmpty(type) && type.equals(ARG_ZHANSHANGLIST)) {
			String webUrl = getIntent().getStringExtra(ARG_WEBURL);
			// Each comma-separated entry becomes one page, so "a.jpg,b.jpg" gives two pages. No
			// titles are added on this path, and the extra must be present because split is called
			// on it.
			String[] webUrlArr = webUrl.split(",");
			Collections.addAll(imageurl_list, webUrlArr);
			myViewpager(myviewPager);
		} else {
			getInfo();// 联网获取数据
		}

	}

	// 获取地区展会图片
	private void getInfo() {

		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// The only request parameter is the current language code.
		parms.add(new BasicNameValuePair("lang", getLanguage()));

		DataUtil.loadPostData(new Handler(), parms,
				"http://api.example/areaphotoshowing", new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] sdata) {
					}

					@Override
					public void onCompleted(String reString) {
						Log.e("",
								"地区展会返回==" + reString);

						// A null or empty reply is treated as offline: a toast is shown, then
						// every cached row stored under this endpoint is parsed.
						if (reString == null || reString.equals("")) {
							// 读取本地缓存的数据
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									Tools.myActivity);

							Cursor cursor1 = StaticDB.db.QueryDateTable("APIResult",
									null, "APIParams='http://api.example/areaphotoshowing'",
									null, null, null, null);

							for (int i = 0; i < cursor1.getCount(); i++) {
								cursor1.moveToPosition(i);
								String result = cursor1.getString(cursor1
										.getColumnIndex("APIResult"));
								parsingInfo(result);
							}
						} else {

							// Updates the cached row when one already exists for the endpoint,
							// otherwise inserts one, so the next offline start shows the latest
							// reply.
							Cursor cursor1 = StaticDB.db.QueryDateTable("APIResult",
									null, "APIParams='http://api.example/areaphotoshowing'",
									null, null, null, null);
							ContentValues cv = new ContentValues(); // 保存联网信息在本地
							cv.put("APIParams", "http://api.example/areaphotoshowing");
							cv.put("APIResult", reString);
							if (cursor1.moveToNext()) {
								StaticDB.db.UpdateDateTable("APIResult", cv,
										"APIParams='http://api.example/areaphotoshowing'");
							} else {
								StaticDB.db.InsertDateTable("APIResult", cv);
							}

							parsingInfo(reString);
						}

					}
				});

	}

	private void parsingInfo(String reString) {
		JSONArray zhan_area;
		try {
			// Expects an object whose "list" array holds imgUrl and imgTitle strings. getString
			// throws when a key is missing, which ends parsing at that item; only empty values are
			// skipped.
			zhan_area = new JSONObject(reString).getJSONArray("list");// 地区展会返回的json数据
			for (int p = 0; p < zhan_area.length(); p++) {
				JSONObject js = zhan_area.optJSONObject(p);

				if (!TextUtils.isEmpty(js.getString("imgUrl"))) {
					imageurl_list.add(js.getString("imgUrl"));
				}
				if (!TextUtils.isEmpty(js.getString("imgTitle"))) {
					content_list.add(js.getString("imgTitle"));
				}
			}
			// The pager is rebuilt from the lists as they stand after parsing.
			myViewpager(myviewPager);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of the shown page, shared by the page-change listener and the arrow buttons.
	 */
	private int current = 0;

	private void myViewpager(ViewPager pager) {
		alist = new ArrayList<View>();

		for (int i = 0; i < imageurl_list.size(); i++) {

			DragImageView img = new DragImageView(this);
			// An empty URL still gets a page; only the image load is skipped.
			if (imageurl_list.get(i) != null
					&& !imageurl_list.get(i).equals("")) {
				ImageLoader.getInstance().displayImage(imageurl_list.get(i),
						img, options, animateFirstListener);
			}
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));// 大图
			img.setEnabled(true);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("", "点击");

				}
			});

			alist.add(img);
		}
		pager.setCurrentItem(current);
		// Sets the title only when a title exists for the current index.
		if (content_list.size() > current) {
			TopbarView_in_exhibition.setTitle(content_list.get(current));
		}
		// Pages are built up front, so instantiateItem just adds the stored view and returns it as
		// its own key, which is why isViewFromObject compares by identity.
		PagerAdapter mypageradapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return alist.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(alist.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(alist.get(position));
				return alist.get(position);
			}
		};
		pager.setAdapter(mypageradapter);
		pager.setOnPageChangeListener(pageChangeListener);

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			current = arg0;
			if (current == 0) {
				image_in_left.setVisibility(View.INVISIBLE);
				image_in_right.setVisibility(View.VISIBLE);
			} else if (current + 1 == alist.size()) {
				image_in_left.setVisibility(View.VISIBLE);
				image_in_right.setVisibility(View.INVISIBLE);
			} else {
				image_in_left.setVisibility(View.VISIBLE);
				image_in_right.setVisibility(View.VISIBLE);
			}

			if (content_list.size() > arg0) {
				TopbarView_in_exhibition.setTitle(content_list.get(arg0));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public void onClick(View v) {

		if (v == image_in_left) {
			if (imageurl_list.size() > 0) {
				// Reads the pager's real position, since current could trail a swipe still in
				// progress.
				current = myviewPager.getCurrentItem();
				if (current > 0) {
					// Changing the page fires onPageSelected, which then updates current, both
					// arrows and the title for the new page.
					myviewPager.setCurrentItem(current - 1);
					if (content_list.size() > current) {
						TopbarView_in_exhibition.setTitle(content_list
								.get(current));
					}
				}
				if (current == 0) {
					image_in_left.setVisibility(View.INVISIBLE);
				}
				if ((current - 1) < (alist.size() - 1)) {
					image_in_right.setVisibility(View.VISIBLE);
				}
			}
		}

		if (v == image_in_right) {
			if (imageurl_list.size() > 0) {
				current = myviewPager.getCurrentItem();
				// Moves forward only while a later page exists; onPageSelected then refreshes the
				// arrows and title for the new page.
				if (current < alist.size() - 1) {
					myviewPager.setCurrentItem(current + 1);
					if (content_list.size() > current) {
						TopbarView_in_exhibition.setTitle(content_list
								.get(current));
					}
				}
				if (current + 1 == 1) {
					image_in_left.setVisibility(View.VISIBLE);
				}
				if (current == (alist.size() - 1)) {
					image_in_right.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

}

/*
 * Shows the exhibition introduction screen: a top image carousel with dot indicators, a fixed
 * picture chosen by language, and a list of titled entries that open a web page when tapped.
 * onViewCreated binds the views and then calls getJianjieInfo, which posts the language to the
 * server. On an empty reply it falls back to the stored copy of an earlier reply; otherwise it
 * stores the new reply. Both paths end in parsingJianjian, which fills imageurl_list and
 * jian_info. The list adapter is then set, and when images exist, getViewpager sets up the
 * carousel and get_dian builds the dots.
 */
package com.allavik.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ListUtils;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.jakewharton.salvage.ImagePagerAdapter;
import com.allavik.base.BaseFragment;
import com.allavik.db.GuanggaoDTO;
import com.allavik.db.JianjieDTO;
import com.allavik.db.StaticDB;
import com.allavik.fhc.InExhibitionActivity;
import com.allavik.fhc.R;
import com.allavik.fhc.ShouyeWebviewActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.LinearLayoutForListView;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:  展会简介 </p>
 *
 */
public class Jianjie extends BaseFragment implements TopBarView.onTitleBarClickListener {

	public static final String TAG = "Jianjie";

	private TopBarView mTopbarJianjie; // 顶部条

	private AutoScrollViewPager mViewPagerJianjie; // 顶部广告

	private ImageView picImage;
	
	private LinearLayoutForListView jianjie_forlist;

	/**
	 * Entries whose model_type is not 1, kept in response order; the adapter shares this same list
	 * object.
	 */
	private List<JianjieDTO> jian_info = new ArrayList<JianjieDTO>(); // 全部内容

	private Button button_ad_zhanhui; // 展会介绍

	/**
	 * Carousel entries taken from every model_type 1 block; the size sets whether the pager
	 * auto-scrolls and how many dots get_dian creates.
	 */
	private List<GuanggaoDTO> imageurl_list = new ArrayList<GuanggaoDTO>(); // 顶部AD数据

	private ImagePagerAdapter mImagePagerAdapter;

	/**
	 * Handed to the pager adapter as a new, empty list each time getViewpager runs.
	 */
	private List<Bitmap> bitmapList; // 顶部Viewpager的图片

	// 小点
	private ViewGroup dianGroup;

	private ImageView dian_image[];

	/**
	 * One-based index of the highlighted dot, worked out again on every scroll callback.
	 */
	private int position = 0; // 顶部小点位置初始值

	private SlidingMenu mMenu;

	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public Jianjie() {
	}

	/**
	 * Stores the menu, but onViewCreated replaces it with the one found in the activity, so both
	 * constructors end up with the same menu.
	 */
	public Jianjie(SlidingMenu mMenu) {
		this.mMenu = mMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.jianjie, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read from the activity's layout so that onLeftClick and onDestroy have a menu even after
		// the no-argument constructor.
		mMenu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		mTopbarJianjie = (TopBarView) (view
				.findViewById(R.id.TopbarView_jianjie));
		mTopbarJianjie.setOnTitleBarClickListener(this);

		mViewPagerJianjie = (AutoScrollViewPager) (view
				.findViewById(R.id.viewpager_jianjie));
		// The height keeps a 420:750 ratio to the screen width using integer division, e.g. WIDTH
		// 1080 gives 453600 / 750 = 604 px.
		setRelativeLayoutParams(mViewPagerJianjie, ViewGroup.LayoutParams.MATCH_PARENT,
				420 * Constant.WIDTH / 750);

		picImage = (ImageView)view.findViewById(R.id.Image_pic_Jianjie);
		setLinearLayoutParams(picImage, 494*Constant.WIDTH/750, 277*Constant.WIDTH/750);
		
		// Any language code other than "en" gets the default picture.
		if(getLanguage().equals("en")){
			picImage.setImageResource(R.drawable.pic_en);
		}else{
			picImage.setImageResource(R.drawable.pic);
		}
		
		jianjie_forlist = (LinearLayoutForListView)view.findViewById(R.id.jianjie_forlist);

		dianGroup = (ViewGroup) view.findViewById(R.id.linear_jianjie_dian);

		button_ad_zhanhui = (Button) view.findViewById(R.id.button_ad_zhanhui);
		button_ad_zhanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Jianjie.this.getActivity(),InExhibitionActivity.class);
				intent.putExtra("arg_type", "jianjie");
				startActivity(intent);
			}
		});
		// Runs last because parsing writes into jianjie_forlist and mViewPagerJianjie, which must
		// already be bound.
		getJianjieInfo();

	}

	/**
	 * viewpager广告及下面的小点
	 * 
	 * @param viewPagerJianjie
	 */
	private void getViewpager(AutoScrollViewPager viewPagerJianjie) {
		bitmapList = new ArrayList<Bitmap>();
		// With one image the pager stays still; the adapter below is still set to loop without
		// end.
		if (imageurl_list.size() > 1) {
			// 打开自动滚动
			viewPagerJianjie.startAutoScroll();
			// 设置滚动间隔时间
			viewPagerJianjie.setInterval(2000);
			// 设置为无尽滚动
			viewPagerJianjie.setCycle(true);
			// 设置在触碰时停止滚动
			viewPagerJianjie.setStopScrollWhenTouch(true);
			// 设置滚动方向
			viewPagerJianjie.setDirection(AutoScrollViewPager.RIGHT);
			// 设置到达边界时是否启动动画
			viewPagerJianjie.setBorderAnimation(true);
		}
		// 绑定适配器
		mImagePagerAdapter = new ImagePagerAdapter(getActivity(), bitmapList,
				imageurl_list).setInfiniteLoop(true);
		viewPagerJianjie.setAdapter(mImagePagerAdapter);
		// 下面的小圆点
		get_dian(viewPagerJianjie);
	}

	/**
	 * 获取简介信息，根据type类型，显示不同的样式
	 * 
	 */
	private void getJianjieInfo() {
		// 建立参数
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// The language code is the only request parameter, so the server picks the text language.
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		// 建立异步网络加载类，把参数和url还有数据加载实现类传输进去
		DataUtil.loadPostData(new Handler(), parms, "http://api.expo-host.example/modellist",
				new onDataCompletedListener() {

					@Override
					public void onCompleted(String reString) {
						Log.e("", "展会简介返回===" + reString);
						// The reply can arrive after the fragment is detached; getString and
						// getActivity need it attached, so the reply is dropped.
						if (!isAdded()) {
							return;
						}
						// A null or empty reply counts as no network: a toast is shown and every
						// stored row for this request key is parsed instead.
						if (reString == null || reString.equals("")) {
							// 无网络时读取缓存
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									Tools.myActivity);
							Cursor cursor = StaticDB.db.QueryDateTable(
									"APIResult", null,
									"APIParams='http://api.expo-host.example/modellist'",
									null, null, null, null);
							// Each cached row is parsed in turn, so more than one stored row would
							// append its entries to the same lists.
							for (int i = 0; i < cursor.getCount(); i++) {
								cursor.moveToPosition(i);
								String APIResult = cursor.getString(cursor
										.getColumnIndex("APIResult"));
								parsingJianjian(APIResult);
							}
							cursor.close();
						} else {
							// 缓存返回结果
							Cursor cursor = StaticDB.db.QueryDateTable(
									"APIResult", null,
									"APIParams='http://api.expo-host.example/modellist'",
									null, null, null, null);
							ContentValues cv = new ContentValues();
							cv.put("APIParams", "http://api.expo-host.example/modellist");
							cv.put("APIResult", reString);

							// Keeps one row per request key: the row is updated if a row exists,
							// otherwise a new row is inserted.
							if (cursor.moveToNext()) {
								StaticDB.db.UpdateDateTable("APIResult", cv,
										"APIParams='http://api.expo-host.example/modellist'");
							} else {
								StaticDB.db.InsertDateTable("APIResult", cv);
							}
							cursor.close();
							// The reply is parsed only after it has been saved, so the next
							// offline open sees this same content.
							parsingJianjian(reString);
						}

					}

					@Override
					public void onCompletedByte(byte[] reByte) {

					}

				});

	}

	/**
	 * 解析
	 * 
	 * @param reString
	 */
	private void parsingJianjian(String reString) {
		JSONObject result;
		try {
			result = new JSONObject(reString);
			// A missing "list" or a missing model_type throws JSONException, which is caught
			// below; nothing is then shown, but items added before the throw stay in the lists.
			JSONArray list = result.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject list_item = list.optJSONObject(i);
				JianjieDTO item = new JianjieDTO();
				int model_type = list_item.getInt("model_type");
				// Type 1 blocks feed only the carousel and add nothing to the text list; their
				// photo fields are each optional.
				if (model_type == 1) { // 是顶上的轮播图
					JSONArray photo_arr = list_item.getJSONArray("photo_arr");
					for (int j = 0; j < photo_arr.length(); j++) {
						JSONObject got_item = photo_arr.optJSONObject(j);
						GuanggaoDTO see_item = new GuanggaoDTO();
						if(got_item.has("photo_url")){
							see_item.setUrl(got_item.getString("photo_url"));
						}
						if(got_item.has("photo_address")){
							see_item.setWebAdress(got_item.getString("photo_address"));
						}
						imageurl_list.add(see_item);
					}
				} else {
					// Every field is optional; a missing one leaves the JianjieDTO default in
					// place.
					if (list_item.has("model_id")) {
						item.setId(list_item.getInt("model_id")); // id
					}
					if (list_item.has("model_type")) {
						item.setType(list_item.getInt("model_type")); // 类型
					}
					if (list_item.has("mode_title")) {
						item.setName(list_item.getString("mode_title")); // 名称
					}
					if (list_item.has("mode_content")) {
						item.setContent(list_item.getString("mode_content")); // 内容
					}
					if (list_item.has("mode_address")) {
						item.setUrl(list_item.getString("mode_address")); // url
					}
					jian_info.add(item);
				}
			}
			// A new adapter is made over the whole jian_info list after every parse.
			adapter = new JianjieAdapter(jian_info,
					Jianjie.this.getActivity());
			jianjie_forlist.setAdapter(adapter);
			// The carousel and its dots are built only when at least one photo was parsed.
			if (imageurl_list.size() > 0) {
				getViewpager(mViewPagerJianjie);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JianjieAdapter adapter;

	@Override
	public void onDestroy() {
		// Closes the sliding menu before the fragment goes away.
		mMenu.closeMenu();
		super.onDestroy();
	}

	/**
	 * 适配器
	 * @see: Jianjie
	 */
	class JianjieAdapter extends BaseAdapter{

		/**
		 * The constructor replaces this starting list with the caller's list, so later changes to
		 * jian_info are visible here.
		 */
		List<JianjieDTO> data = new ArrayList<JianjieDTO>();
		Context context;
		LayoutInflater inflater;

		public JianjieAdapter(List<JianjieDTO> data, Context context) {
			super();
			this.data = data;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row index as the id; the entries' own model_id is not used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Vhodler vhodler;
			// A new row is inflated only when there is no view to reuse; the holder kept in the
			// tag saves repeated findViewById calls.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.jianjie_item, parent, false);
				vhodler = new Vhodler();
				vhodler.line = convertView.findViewById(R.id.Line_Jianjie1);
				vhodler.li = (LinearLayout)convertView.findViewById(R.id.linear_jianjie_item);
				vhodler.name = (TextView)convertView.findViewById(R.id.text_jianjie_name);
				vhodler.content = (TextView)convertView.findViewById(R.id.text_jianjie_content);
				
				// The divider is 666/750 of the screen width and 2 px high, and this is set once
				// per inflated row.
				setLinearLayoutParams(vhodler.line, 666*Constant.WIDTH/750, 2);
				
				convertView.setTag(vhodler);
			}else{
				vhodler = (Vhodler)convertView.getTag();
			}
			
			vhodler.name.setText(data.get(position).getName());
			
			// Type 3 rows draw their content underlined; setFlags replaces all of the paint's
			// flags with the underline flag, and anti-aliasing is then added back.
			if(data.get(position).getType() == 3){
				vhodler.content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线风格
				vhodler.content.getPaint().setAntiAlias(true);// 消除锯齿
			}
			
			vhodler.content.setText(data.get(position).getContent());
						
			vhodler.li.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!data.get(position).getUrl().equals("")) {

					}
					// A type 3 row with that exact title opens a map search with the content as
					// keywords. Every other row treats its content as a host name and opens a page
					// path built on it. Both cases open the same web view, with the title as
					// "content".
					if (data.get(position).getType() == 3
							&& data.get(position).getName().equals("展览地址")) {
						Intent intent = new Intent();
						intent.setClass(context, ShouyeWebviewActivity.class);
						intent.putExtra("content", data.get(position).getName());
						intent.putExtra("web",
								"http://m.amap.com/search/view/keywords="+data.get(position).getContent());
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, ShouyeWebviewActivity.class);
						intent.putExtra("content", data.get(position).getName());
						intent.putExtra("web",
								"http://" + data.get(position).getContent() + "/cn/index.html");
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		
		class Vhodler{
			View line;
			LinearLayout li;
			TextView name;
			TextView content;
		}
		
	}
	
	@Override
	public void onLeftClick(View v) {
		// The left top-bar button opens or closes the sliding menu.
		mMenu.toggle();
	}

	@Override
	public void onRightClick(View v) {

	}

	/**
	 * 有小圆点滚动的viewpager类
	 */
	private void get_dian(AutoScrollViewPager viewPagerJianjie) {
		// Makes one dot per carousel entry and adds each dot to dianGroup; nothing here clears
		// views that earlier calls added to that group.
		dian_image = new ImageView[imageurl_list.size()];
		for (int i = 0; i < imageurl_list.size(); i++) {
			ImageView img = new ImageView(getActivity());
			// Each dot is 20×20 px with 30 px of left padding and 10 px of right padding, and the
			// first dot starts out selected.
			img.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			img.setPadding(30, 0, 10, 0);
			dian_image[i] = img;
			if (i == 0) {
				dian_image[i].setBackgroundResource(R.drawable.play_page_selected);
			} else {
				dian_image[i].setBackgroundResource(R.drawable.play_page_unselected);
			}
			dianGroup.addView(dian_image[i]);
		}

		// 滚动时更新小点
		viewPagerJianjie.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (ListUtils.getSize(imageurl_list) != 0) {
					// The page index is reduced to a one-based dot index, e.g. 3 images and page 7
					// give 7 % 3 + 1 = 2, so dot index 1 is highlighted and every other dot is set
					// to unselected.
					position = (arg0) % ListUtils.getSize(imageurl_list) + 1;
					for (int i = 0; i < dian_image.length; i++) {
						dian_image[position - 1]
								.setBackgroundResource(R.drawable.play_page_selected);
						if (position - 1 != i) {
							dian_image[i]
									.setBackgroundResource(R.drawable.play_page_unselected);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}
}

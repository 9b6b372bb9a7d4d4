/*
 * Shows one exhibit's detail page. onCreate reads the product id from the launching intent, builds
 * two image option sets and binds the views. getInfo then posts to the detail endpoint and fills
 * the gallery, description, exhibitor contact card, attribute list and collect/appointment states
 * from the JSON reply. The reply's flags stay in fields (collection, collection_exhibitor,
 * appointment, orderid, exhibitorid, haibao), which later clicks read to pick the request to send
 * or the screen to open, and getCollectType repaints the three state widgets from them. Results
 * from the appointment screens return through onActivityResult with request code 1.
 */
package com.allavik.fhc;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.ZhanpinInfoAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.db.ZhanpinInfoDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.LinearLayoutForListView;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述:展品详情
 */
public class ZhanpinInfoActivity extends BaseActivity implements
		View.OnClickListener, TopBarView.onTitleBarClickListener {
	private ImageView image_info_tou, image_zhanpin_coll, image_zhanpin_yuyue,
			image_info_one, image_info_two, image_info_three,
			image_zhanpin_reflu;
	private TextView text_product_name, text_product_jianjie, text_info_name,
			text_info_cname_en, text_info_cname_zh, text_info_phone,
			text_info_zuoji, text_info_fax, text_info_email,
			text_zhanpin_coll, text_zhanpin_yuyue,text_no_info,image_lv_canzhan;
	private Button button_zhanpin_look;
	private LinearLayout linear_zhanpin_coll, linear_zhanpin_yuyue,
			linear_zhanpin_info,linear_zhanpin_bottom;
	private LinearLayoutForListView forlist_zhanpin;
	private View view_zhanpin_xian;
	private TopBarView TopbarView_zhanpin_info;
	/**
	 * Product id from the launching intent's extras; sent as goods_id when loading and as goodsid
	 * when toggling the product collection.
	 */
	private int id;// 产品的id
	private SharedPreferences sp;
	/**
	 * Rows for the attribute list; cleared before each refill so a reload replaces rows instead of
	 * appending to them.
	 */
	List<ZhanpinInfoDTO> infoList = new ArrayList<ZhanpinInfoDTO>();
	private ZhanpinInfoAdapter adapter;
	private LinearLayout linear_collect_all;

	/**
	 * Exhibitor id from the last detail reply; 0 until getInfo succeeds. Used by the
	 * exhibitor-collect request and passed to the booking screen.
	 */
	private int exhibitorid = 0;
	
	/**
	 * Product collection flag from the server: 1 means collected, any other value counts as not
	 * collected in getCollectType.
	 */
	private int collection = 0;
	private int appointment = 0;// 是否预约
	private int collection_exhibitor = 0;// 是否收藏展商
	/**
	 * Existing appointment order id; only opened when appointment is non-zero.
	 */
	private int orderid = 0;// 预约订单id
	private String web_url = "";
	/**
	 * Copied from zs_hburltype: 0 hides the look button, 1 sends the click to the web view screen,
	 * any other value to InExhibitionActivity.
	 */
	private int haibao = 0;//是否有华报
	/**
	 * Comma-joined gallery URLs, e.g. list ["a.jpg","b.jpg"] gives "a.jpg,b.jpg"; handed whole to
	 * BigPhotoActivity with a position index.
	 */
	private String images = "";
	private String name = "";
	/**
	 * The contact strings are set only when the reply field is non-empty; isNull and Save read
	 * them.
	 */
	private String phone = "";
	private String zuoji = "";
	private String fax = "";
	private String email = "";
	private String cname = "";
	private String cname_en = "";

	@Override
	protected void onRestart() {
		// Points the shared static Tools.myActivity back at this instance whenever the screen
		// returns to the front, as onCreate also does.
		Tools.myActivity = ZhanpinInfoActivity.this;
		super.onRestart();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanpin_info);
		Tools.myActivity = ZhanpinInfoActivity.this;
		// The "userinfo" preferences supply userid, password and shenfen for every request and for
		// role checks.
		sp = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		Bundle extras = this.getIntent().getExtras();
		// Precondition: the intent must carry extras, or getExtras returns null and this line
		// throws; a missing "id" key yields 0.
		id = extras.getInt("id");
		// Must run before initView, because initView ends in getInfo, whose callback uses these
		// options and listeners.
		iniImageLoader();
		// Progress dialog opened here is closed in getInfo's callback, on both the success and the
		// empty-reply path.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		initView();
	}

	private DisplayImageOptions options, options_tou;
	private ImageLoadingListener animateFirstListener,
			animateFirstListener_tou;

	private void iniImageLoader() {
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Plain options for the gallery: memory and disc caching, no placeholder images.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		animateFirstListener_tou = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Avatar options: the default head drawable stands in while loading, for an empty URI and
		// on failure, and RoundedBitmapDisplayer rounds corners with a 200 px radius.
		options_tou = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou)
				.showImageForEmptyUri(R.drawable.image_default_tou)
				.showImageOnFail(R.drawable.image_default_tou)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	private void initView() {
		TopbarView_zhanpin_info = (TopBarView) this
				.findViewById(R.id.TopbarView_zhanpin_info);
		TopbarView_zhanpin_info.setOnTitleBarClickListener(this);
		// English labels are longer, so the top bar title and right text get smaller sizes.
		if (getLanguage().equals("en")) {
			TopbarView_zhanpin_info.setRightSize(13f);
			TopbarView_zhanpin_info.setTitleSize(16f);
		}
		
		text_product_name = (TextView) findViewById(R.id.text_product_name);
		text_product_jianjie = (TextView) findViewById(R.id.text_product_jianjie);
		text_info_name = (TextView) findViewById(R.id.text_info_name);
		text_info_cname_en = (TextView) findViewById(R.id.text_info_cname_en);
		text_info_cname_zh = (TextView) findViewById(R.id.text_info_cname_zh);
		text_info_phone = (TextView) findViewById(R.id.text_info_phone);
		text_info_zuoji = (TextView) findViewById(R.id.text_info_zuoji);
		text_info_fax = (TextView) findViewById(R.id.text_info_fax);
		text_info_email = (TextView) findViewById(R.id.text_info_email);

		text_zhanpin_coll = (TextView) findViewById(R.id.text_zhanpin_coll);
		text_zhanpin_yuyue = (TextView) findViewById(R.id.text_zhanpin_yuyue);

		text_no_info = (TextView) findViewById(R.id.text_no_info);
		image_info_tou = (ImageView) findViewById(R.id.image_info_tou);
		image_zhanpin_coll = (ImageView) findViewById(R.id.image_zhanpin_coll);
		image_zhanpin_yuyue = (ImageView) findViewById(R.id.image_zhanpin_yuyue);

		linear_zhanpin_coll = (LinearLayout) findViewById(R.id.linear_zhanpin_coll);
		linear_zhanpin_coll.setOnClickListener(this);
		linear_zhanpin_yuyue = (LinearLayout) findViewById(R.id.linear_zhanpin_yuyue);
		linear_zhanpin_yuyue.setOnClickListener(this);
		linear_zhanpin_bottom = (LinearLayout) findViewById(R.id.linear_zhanpin_bottom);
		forlist_zhanpin = (LinearLayoutForListView) findViewById(R.id.forlist_zhanpin);
		button_zhanpin_look = (Button) findViewById(R.id.button_zhanpin_look);
		button_zhanpin_look.setOnClickListener(this);

		linear_zhanpin_info = (LinearLayout) findViewById(R.id.linear_zhanpin_info);
		image_info_one = (ImageView) findViewById(R.id.image_info_one);
		image_info_two = (ImageView) findViewById(R.id.image_info_two);
		image_info_three = (ImageView) findViewById(R.id.image_info_three);
		image_zhanpin_reflu = (ImageView) findViewById(R.id.image_zhanpin_reflu);
		image_info_one.setOnClickListener(this);
		image_info_two.setOnClickListener(this);
		image_info_three.setOnClickListener(this);
		image_zhanpin_reflu.setOnClickListener(this);
		view_zhanpin_xian = findViewById(R.id.view_zhanpin_xian);
		
		image_lv_canzhan = (TextView) findViewById(R.id.image_lv_canzhan);
		if (getLanguage().equals("en")){
			image_lv_canzhan.setTextSize(12.0F);
		}

		linear_collect_all = (LinearLayout) findViewById(R.id.linear_collect_all);

		// When the stored shenfen is "zhanshang", the whole collect area is hidden; the
		// appointment click also reads this value.
		if (sp.getString("shenfen", "").equals("zhanshang")) {
			linear_collect_all.setVisibility(View.GONE);
		}

		// Called last so every view field is bound before the network reply arrives.
		getInfo();
	}

	private void getInfo() {
		String url = "http://api.fairapp.example/commerce_trade_goodslistdetail";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// A user who never logged in sends userid -1, the getInt default.
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("goods_id", id + ""));

		// The listener receives the reply as a string; null or "" is treated as a network failure.
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] by) {
					}

					@Override
					public void onCompleted(String str) {
						Tools.CloseProgress();
						Log.e("", "产品详情返回===" + str);
						if (str != null && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								// A non-200 code only shows the server's msg; parsing still
								// continues, and a missing key then lands in the JSONException
								// catch, leaving the rest of the page unfilled.
								if (json.getInt("code") == 200) {
								} else {
									Laura_toast.showShortToast(
											json.getString("msg"),
											ZhanpinInfoActivity.this);
								}
								int total = json.getInt("total");
								JSONArray arr = json.getJSONArray("list");
								StringBuffer sb = new StringBuffer();
								// Builds the comma list by appending "url," per item and cutting
								// the last comma; an empty list hides the gallery row instead.
								if (arr.length() >= 1) {
									for (int f = 0; f < arr.length(); f++) {
										sb.append(arr.get(f) + ",");
									}
									if (sb.length() > 0) {
										images = sb.substring(0,
												sb.length() - 1);
									}
								} else {
									linear_zhanpin_info.setVisibility(View.GONE);
								}
								// showImg goes by the server's total, not by arr.length().
								showImg(total, arr);
								exhibitorid = json.getInt("exhibitorid");
								text_product_name.setText(json
										.getString("goods_name"));
								text_product_jianjie.setText(json
										.getString("goods_desc"));

								String image = json.getString("headphoto");
								if (image != null && !image.equals("")) {
									ImageLoader.getInstance().displayImage(
											image, image_info_tou, options_tou,
											animateFirstListener_tou);
								}
								text_info_name.setText(json.getString("vname"));
								name = json.getString("vname");

								// getString turns a JSON null into the text "null", so both "" and
								// "null" count as no English company name.
								if (json.getString("cpname_en").equals("")
										|| json.getString("cpname_en").equals(
												"null")) {
									text_info_cname_en.setVisibility(View.GONE);
								} else {
									text_info_cname_en.setText(json
											.getString("cpname_en"));
								}
								cname = json.getString("cpname");
								cname_en = json.getString("cpname_en");
								text_info_cname_zh.setText(json
										.getString("cpname"));
								if (json.getString("mobile").equals("")) {
									text_info_phone.setVisibility(View.GONE);
								} else {
									text_info_phone.setVisibility(View.VISIBLE);
									text_info_phone.setText(getString(R.string.phone_coll)
											+ json.getString("mobile"));
									phone = json.getString("mobile");
								}
								if (json.getString("tel").equals("")) {
									text_info_zuoji.setVisibility(View.GONE);
								} else {
									text_info_zuoji
											.setVisibility(View.VISIBLE);
									text_info_zuoji
											.setText(getString(R.string.zuoji_coll)
													+ json.getString("tel"));
									zuoji = json.getString("tel");
								}
								if (json.getString("fax").equals("")) {
									text_info_fax.setVisibility(View.GONE);
								} else {
									text_info_fax.setVisibility(View.VISIBLE);
									text_info_fax.setText(getString(R.string.fax_coll)
											+ json.getString("fax"));
									fax = json.getString("fax");
								}
								if (json.getString("mail").equals("")) {
									text_info_email.setVisibility(View.GONE);
								} else {
									text_info_email.setVisibility(View.VISIBLE);
									text_info_email
											.setText(getString(R.string.email_coll)
													+ json.getString("mail"));
									email = json.getString("mail");
								}

								// Must follow the contact parsing above, since isNull reads the
								// phone, zuoji, fax and email fields set there.
								isNull(json.getString("cpname"),
										json.getString("cpname_en"));

								// A zstotal of 0 hides the attribute list without reading zslist.
								int zstotal = json.getInt("zstotal");
								if (zstotal != 0) {
									forlist_zhanpin.setVisibility(View.VISIBLE);
									JSONArray forArr = json
											.getJSONArray("zslist");
									infoList.clear();
									for (int i = 0; i < forArr.length(); i++) {
										ZhanpinInfoDTO d = new ZhanpinInfoDTO();
										JSONObject j = forArr
												.optJSONObject(i);
										if (j.has("name")) {
											d.setName(j.getString("name"));
										}
										if (j.has("value")) {
											// Only the row named "产品索引" or "Product Index" has its
											// comma-separated codes turned into readable names;
											// other values are shown as received.
											if (j.getString("name").equals(
													"产品索引")
													|| j.getString("name")
															.equals("Product Index")) {
												d.setInfo(showIndexInfo(j.getString("value")));
											} else {
												d.setInfo(j.getString("value"));
											}
										}
										infoList.add(d);
									}
									// A new adapter is built on each load over the just-refilled
									// list.
									adapter = new ZhanpinInfoAdapter(context,
											infoList);
									forlist_zhanpin.setAdapter(adapter);
								} else {
									forlist_zhanpin.setVisibility(View.GONE);
								}
								orderid = json.getInt("orderid");
								collection = json.getInt("collection");
								appointment = json.getInt("appointment");// 是否預約
								collection_exhibitor = json
										.getInt("collection_exhibitor"); 
								// Paints the three state widgets from the flags just read, so
								// collect and appointment labels match the server.
								getCollectType(collection, appointment,
										collection_exhibitor);
								haibao = json.getInt("zs_hburltype");
								if (haibao == 0) {// 沒有宣傳片
									button_zhanpin_look.setVisibility(View.GONE);
								} else {
									button_zhanpin_look
											.setVisibility(View.VISIBLE);
									// web_url keeps its previous value when zs_hburltype is 0.
									web_url = json.getString("zs_hburl");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									ZhanpinInfoActivity.this);
						}
					}
				});
	}
	
	private void isNull(String cname,String cname_en){
		// Hides the contact block and shows the no-info text only when all six values are empty;
		// any single one keeps the block visible.
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(zuoji) && TextUtils.isEmpty(fax)
				&& TextUtils.isEmpty(email) && TextUtils.isEmpty(cname) && TextUtils.isEmpty(cname_en)) {
			linear_zhanpin_bottom.setVisibility(View.GONE);
			text_no_info.setVisibility(View.VISIBLE);
		}else {
			linear_zhanpin_bottom.setVisibility(View.VISIBLE);
			text_no_info.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @描述:产品索引名称
	 */
	private String showIndexInfo(String ss) {
		// An empty input skips both lookups and returns "".
		String content = "";
		if (!ss.equals("")) {
			Cursor s = StaticDB.db
					.QueryDateTable("CategotyList", null, null, null,
							null, null, null);
			// If the category table is empty, codes are resolved from the exhibitor database's
			// main table; otherwise from CategotyList.
			if (s.getCount() == 0) {
				content = userInfo(ss);
			} else {
				content = queryInfo(ss);
			}
		}
		// trim strips the trailing newline left by the lookups, e.g. "Lighting\nAudio\n" becomes
		// "Lighting\nAudio".
		return content.trim();
	}

	/**
	 * 
	 * @描述:从展商库查询索引名称
	 */
	private String userInfo(String s) {
		// Closes the progress indicator again; this runs inside getInfo's callback after its own
		// close.
		Tools.CloseProgress();
		Cursor s_ca = null;
		// Each comma-separated code becomes one query, e.g. "A01,B02" gives two lookups.
		String[] index = s.split(",");
		StringBuffer index_content = new StringBuffer();
		for (int k = 0; k < index.length; k++) {
			s_ca = StaticDB.exhidb.QueryDateTable("main", null,
					"index_NO ='" + index[k].replace("'", "''") + "'", null, null, null, null);
			for (int j = 0; j < s_ca.getCount(); j++) {
				s_ca.moveToPosition(j);
				// Chinese name column when the language is "zh", English column for every other
				// language; each match adds one line.
				if (getLanguage().equals("zh")) {
					index_content
							.append(s_ca.getString(s_ca
									.getColumnIndex("index_name_cn")) + "\n");
				} else {
					index_content
							.append(s_ca.getString(s_ca
									.getColumnIndex("index_name_en")) + "\n");
				}
			}
		}
		String content = "";
		if (index_content.length() > 0
				&& (index_content.substring(index_content.length() - 2,
						index_content.length())).equals("\n")) {
			content = index_content.substring(0, index_content.length() - 2);
		} else {
			content = index_content.toString();
		}
		// Only the cursor from the last code's query is closed here.
		s_ca.close();
		return content;
	}

	/**
	 * 
	 * @描述:从分类表查询索引名称
	 */
	private String queryInfo(String s) {
		// Same steps as userInfo, but against CategotyList in the main database, matching on
		// indexno.
		Tools.CloseProgress();
		Cursor s_ca = null;
		String[] index = s.split(",");
		StringBuffer index_content = new StringBuffer();
		for (int k = 0; k < index.length; k++) {
			s_ca = StaticDB.db.QueryDateTable("CategotyList", null,
					"indexno ='" + index[k].replace("'", "''") + "'", null, null, null, null);
			for (int j = 0; j < s_ca.getCount(); j++) {
				s_ca.moveToPosition(j);
				// The Country*Name columns hold the display names for each index number, chosen by
				// language.
				if (getLanguage().equals("zh")) {
					index_content
							.append(s_ca.getString(s_ca
									.getColumnIndex("CountryChineseName"))
									+ "\n");
				} else {
					index_content
							.append(s_ca.getString(s_ca
									.getColumnIndex("CountryEnglishName"))
									+ "\n");
				}
			}
		}
		String content = "";
		if (index_content.length() > 0
				&& (index_content.substring(index_content.length() - 2,
						index_content.length())).equals("\n")) {
			content = index_content.substring(0, index_content.length() - 2);
		} else {
			content = index_content.toString();
		}
		s_ca.close();
		return content;
	}

	/**
	 * 
	 * @描述:收藏、预约
	 */
	private void getCollectType(int coll, int yuyue, int exhi) {
		// 展商是否已收藏：0=否，1=是
		if (exhi == 1) {
			// Exhibitor flag 1 shows the clicked collect icon and the collected label in the
			// bottom bar.
			image_zhanpin_coll.setImageResource(R.drawable.image_coll_click);
			text_zhanpin_coll.setText(getString(R.string.colled));
		} else {
			image_zhanpin_coll.setImageResource(R.drawable.image_coll_normal);
			text_zhanpin_coll.setText(getString(R.string.collect));
		}
		// 展品是否已收藏：0=否，1=是
		if (coll == 1) {
			// The product flag is shown only as the top bar's right text; tapping it calls
			// getCollection.
			TopbarView_zhanpin_info.setRightText(getString(R.string.colled));
		} else {
			TopbarView_zhanpin_info.setRightText(getString(R.string.coll_zhanpin));
		}
		// 展品是否已预约：0=否，1=是
		if (yuyue == 1) {
			// Appointment flag 1 shows the booked label and icon; onClick then opens the existing
			// order instead of a new booking.
			text_zhanpin_yuyue.setText(getString(R.string.yuyued));
			image_zhanpin_yuyue.setImageResource(R.drawable.image_yuyue_click);
		} else {
			text_zhanpin_yuyue.setText(getString(R.string.yuyue));
			image_zhanpin_yuyue
					.setImageResource(R.drawable.image_yuyue_normal);
		}
	}

	/**
	 * 
	 * @描述:收藏展商
	 */
	private void getCollExhibition() {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.fairapp.example/favorites_visitor_co_exhibitor";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("exhibitorid", exhibitorid + ""));
		
		// Sends type 1 to add and type 2 to remove, chosen by the current flag, so one tap toggles
		// the state.
		if (collection_exhibitor == 0) {
			parms.add(new BasicNameValuePair("type", "1"));
		} else {
			parms.add(new BasicNameValuePair("type", "2"));
		}
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] by) {
					}

					@Override
					public void onCompleted(String str) {
						Log.e("", "收藏展商返回===" + str);
						Tools.CloseProgress();
						if (str == null || str.equals("")) {
							Laura_toast.showShortToast(getString(R.string.network_not_connected), ZhanpinInfoActivity.this);
							return;
						}
						try {
							JSONObject json = new JSONObject(str);
							// The server's msg is shown whatever the code; the flag changes only
							// on 200.
							Laura_toast.showShortToast(json.getString("msg"),
									ZhanpinInfoActivity.this);
							if (json.getInt("code") == 200) {
								// On success the flag flips, e.g. 0 becomes 1 and the icon turns
								// to image_coll_click, without reloading the page.
								if (collection_exhibitor == 0) {
									collection_exhibitor = 1;
									getCollectType(collection, appointment,
											collection_exhibitor);
								} else {
									collection_exhibitor = 0;
									getCollectType(collection, appointment,
											collection_exhibitor);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 
	 * @描述:收藏展品
	 */
	private void getCollection() {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.fairapp.example/favorites_user_co_goods";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("goodsid", id + ""));
		// Same toggle as the exhibitor request: collection 0 sends type 1 to add, otherwise type 2
		// to remove.
		if (collection == 0) {
			parms.add(new BasicNameValuePair("type", "1"));
		} else {
			parms.add(new BasicNameValuePair("type", "2"));
		}
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] by) {
					}

					@Override
					public void onCompleted(String str) {
						Log.e("", "收藏展品返回===" + str);
						Tools.CloseProgress();
						if (str == null || str.equals("")) {
							Laura_toast.showShortToast(getString(R.string.network_not_connected), ZhanpinInfoActivity.this);
							return;
						}
						try {
							JSONObject json = new JSONObject(str);
							Laura_toast.showShortToast(json.getString("msg"),
									ZhanpinInfoActivity.this);
							if (json.getInt("code") == 200) {
								// Flips the product flag on a 200 reply only; getCollectType then
								// swaps the top bar text.
								if (collection == 0) {
									collection = 1;
									getCollectType(collection, appointment,
											collection_exhibitor);
								} else {
									collection = 0;
									getCollectType(collection, appointment,
											collection_exhibitor);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 
	 * @描述:显示图片
	 */
	private void showImg(int total, JSONArray arr) {
		// total 1 to 3 fills that many slots from arr in order; 0 hides the gallery row; larger
		// totals load nothing.
		switch (total) {
		case 0:
			linear_zhanpin_info.setVisibility(View.GONE);
			break;
		case 1:
			// optString returns "" for a missing index, so the empty check also covers a total
			// larger than the array.
			String image = arr.optString(0);
			if (image != null && !image.equals("")) {
				ImageLoader.getInstance().displayImage(image, image_info_one,
						options, animateFirstListener);
			}

			break;
		case 2:
			String image1 = arr.optString(0);
			if (image1 != null && !image1.equals("")) {
				ImageLoader.getInstance().displayImage(image1, image_info_one,
						options, animateFirstListener);
			}

			String image2 = arr.optString(1);
			if (image2 != null && !image2.equals("")) {
				ImageLoader.getInstance().displayImage(image2, image_info_two,
						options, animateFirstListener);
			}
			break;
		case 3:
			String image_one = arr.optString(0);
			if (image_one != null && !image_one.equals("")) {
				ImageLoader.getInstance().displayImage(image_one,
						image_info_one, options, animateFirstListener);
			}

			String image_two = arr.optString(1);
			if (image_two != null && !image_two.equals("")) {
				ImageLoader.getInstance().displayImage(image_two,
						image_info_two, options, animateFirstListener);
			}

			String image_thr = arr.optString(2);
			if (image_thr != null && !image_thr.equals("")) {
				ImageLoader.getInstance().displayImage(image_thr,
						image_info_three, options, animateFirstListener);
			}
			break;

		default:
			break;
		}
	}

	// 绑定接口
	@Override
	public void onLeftClick(View v) {
		// Back arrow closes the screen with no result set.
		finish();
	}

	@Override
	public void onRightClick(View v) {
		// The top bar's right text is the product collect toggle.
		getCollection();
	}

	@Override
	public void onClick(View v) {
		// Look button: any haibao other than 1 opens InExhibitionActivity with the web URL; haibao
		// 1 falls to the next branch.
		if (v == button_zhanpin_look && haibao != 1) {
			Intent in = new Intent();
			in.setClass(context, InExhibitionActivity.class);
			in.putExtra("arg_type", "zhanShangList");
			in.putExtra("webUrl", web_url);
			startActivity(in);
		} else if (v == button_zhanpin_look) {
			Intent in = new Intent();
			in.setClass(context, ShouyeWebviewActivity.class);
			// For non-Chinese languages the English company name is passed when present, falling
			// back to the Chinese one.
			if (getLanguage().equals("zh")) {
				in.putExtra("content", cname);
			} else {
				if (TextUtils.isEmpty(cname_en)) {
					in.putExtra("content", cname);
				} else {
					in.putExtra("content", cname_en);
				}
			}
			in.putExtra("web", web_url);
			startActivity(in);
		} else if (v == linear_zhanpin_coll) {
			getCollExhibition();
		} else if (v == linear_zhanpin_yuyue) {
			// No appointment yet: open the booking screen for this exhibitor. Otherwise open the
			// existing order by orderid, marked cancellable, with a role type from shenfen.
			if (appointment == 0) {
				Intent in = new Intent();
				in.setClass(this, YuyueActivity.class);
				in.putExtra("id", exhibitorid);
				// Request code 1 is matched in onActivityResult for both appointment screens.
				startActivityForResult(in, 1);
			} else {
				Intent in = new Intent();
				in.setClass(context, YuyueInfoActivity.class);
				in.putExtra("id", orderid);
				if (sp.getString("shenfen", "").equals("zhanshang")) {
					in.putExtra("type", "zhanshang");
				} else {
					in.putExtra("type", "guanzhong");
				}
				in.putExtra("isQuxiao", true);
				startActivityForResult(in, 1);
			}

		} else if (v == image_info_one) {
			// All three gallery taps pass the same URL list; only the start position differs (0,
			// 1, 2).
			Intent in = new Intent();
			in.setClass(this, BigPhotoActivity.class);
			in.putExtra("image", images);
			in.putExtra("position", 0);
			startActivity(in);
		} else if (v == image_info_two) {
			Intent in = new Intent();
			in.setClass(this, BigPhotoActivity.class);
			in.putExtra("image", images);
			in.putExtra("position", 1);
			startActivity(in);
		} else if (v == image_info_three) {
			Intent in = new Intent();
			in.setClass(this, BigPhotoActivity.class);
			in.putExtra("image", images);
			in.putExtra("position", 2);
			startActivity(in);
		} else if (v == image_zhanpin_reflu) {
			// A one-item action sheet; choosing it writes the exhibitor's contact card to the
			// phone's contacts.
			new ActionSheetDialog(context).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem(context.getString(R.string.save_bendi), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Save(context);
					}
				}).show();
		
		}

	}
	
	private void Save(Context context) {
		// Raw contact insert first: every data row below uses a back reference to result 0, the
		// new raw contact's id.
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// A null account_name makes a local contact not tied to any sync account.
		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(uri)
				.withValue("account_name", null) // 帐号名称
				.build();

		// 联系人添加姓名
		ContentProviderOperation operation2 = ContentProviderOperation
				.newInsert(
						Uri.parse("content://com.android.contacts/data"))
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype",
						"vnd.android.cursor.item/name").withValue("data2", name)
				.build();

		// 手机联系人
		ContentProviderOperation operation3 = ContentProviderOperation
				.newInsert(
						Uri.parse("content://com.android.contacts/data"))
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype",
						"vnd.android.cursor.item/phone_v2")
				.withValue("data2", 2).withValue("data1", phone)
				.build();
		
		// 邮箱
		uri = Uri.parse("content://com.android.contacts/data");
		ContentProviderOperation operation4 = null;
		if (email != null && !email.equals("")) {
			// Email with type 2, a work address; added only when an email was received.
			operation4 = ContentProviderOperation
					.newInsert(uri)
					.withValueBackReference(
							"raw_contact_id", 0)
					.withValue("mimetype",
							"vnd.android.cursor.item/email_v2")
					.withValue("data2", "2").withValue("data1", email)
					.build();
		}
		
		// 座机
		uri = Uri.parse("content://com.android.contacts/data");
		ContentProviderOperation operation5 = null;
		if (zuoji != null && !zuoji.equals("")) {
			// Landline stored as phone type 3, a work number; skipped when empty.
			operation5 = ContentProviderOperation
					.newInsert(uri)
					.withValueBackReference(
							"raw_contact_id", 0)
					.withValue("mimetype",
							"vnd.android.cursor.item/phone_v2")
					.withValue("data2", 3).withValue("data1", zuoji)
					.build();
		}
		
		// 传真
		uri = Uri.parse("content://com.android.contacts/data");
		ContentProviderOperation operation6 = null;
		if (fax != null && !fax.equals("")) {
			// Fax stored as phone type 4, a work fax; skipped when empty.
			operation6 = ContentProviderOperation
					.newInsert(uri)
					.withValueBackReference(
							"raw_contact_id", 0)
					.withValue("mimetype",
							"vnd.android.cursor.item/phone_v2")
					.withValue("data2", 4).withValue("data1", fax)
					.build();
		}
		
		// The raw contact must stay at index 0, because each data row's back reference points to
		// position 0.
		operations.add(operation);
		operations.add(operation2);
		operations.add(operation3);
		if (operation4 != null) {
			operations.add(operation4);
		}
		if (operation5 != null) {
			operations.add(operation5);
		}
		if (operation6 != null) {
			operations.add(operation6);
		}
		try {
			// The batch runs as one call; any exception shows the error toast instead of the saved
			// one.
			resolver.applyBatch("com.android.contacts",
					operations);
			Laura_toast.showShortToast(
					context.getString(R.string.saved), context);
		} catch (Exception e) {
			e.printStackTrace();
			Laura_toast.showShortToast(
					context.getString(R.string.re_error), context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 200 from request 1 reloads the whole page; DEL_INFO only clears the
		// appointment flag and repaints, with no network call.
		if (requestCode == 1 && resultCode == 200) {
			getInfo();
		} else if (requestCode == 1 && resultCode == YuyueInfoActivity.DEL_INFO) {
			appointment = 0;
			getCollectType(collection, appointment, collection_exhibitor);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart and onResume here pair with onPageEnd and onPause under
		// the same page label.
		MobclickAgent.onPageStart("展品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("展品详情");
		MobclickAgent.onPause(this);
	}
}

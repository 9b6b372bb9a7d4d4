/*
 * Shows one exhibitor's details: a pager whose first page holds the two names and whose later
 * pages hold product images, a list of labelled rows, and buttons to collect the exhibitor and to
 * book with it. initView chooses the source: if the local ExhibitionList table has any rows,
 * queryInfo reads from it; otherwise userInfo reads td_exhibition_detail from the exhibition
 * database. Both fill the shared exhiInfo and imageurl_list, build the pager, start the server
 * request and attach ExhiAdapter. The server reply sets isColl, isYuyue, orderid, haibao and
 * web_url, which onClick and getCollect read later, so those actions see default values until the
 * reply has arrived.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.ExhibitionInfoDTO;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.DisplayUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.LinearLayoutForListView;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展商资料信息
 */
public class ExhibitionInfoActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener{
	
	private TopBarView TopbarView_exhibi_info;//顶部标题栏
	
	private LinearLayoutForListView forlistiew_exhi_info;//列表控件
	private ExhiAdapter adapter;
	
	/**
	 * Rows are appended in a fixed order (hall, stand, country, phone, fax, mail, web, product
	 * categories), and a row is added only when its value is non-empty. The adapter is given this
	 * same list object.
	 */
	private List<ExhibitionInfoDTO> exhiInfo = new ArrayList<ExhibitionInfoDTO>();//所有数据都放在这个集合中
	
	private LinearLayout linear_exhi_info_all,linear_info_coll,linear_info_yuyue;//全部线性布局，收藏按钮线性布局，预约按钮线性布局
	private ImageView image_info_coll,image_info_yuyue;//收藏图片，预约图片
	private TextView text_info_coll,text_info_yuyue;//收藏文字，预约文字
	
	private Button button_info_look;//查看华报按钮
	
	
	/**
	 * Starts at 0, and getIntExtra uses the current value as its default, so a missing "id" extra
	 * leaves 0. Each matched database row then overwrites it with that row's id column.
	 */
	private int exhiId;//展商id
	private String standNo;//展位号
	
	/**
	 * orderid, isColl and isYuyue are set only from the server reply, so they stay 0 until it
	 * arrives; 0 means "not yet" and any other value counts as set.
	 */
	private int orderid = 0;//预约单id
	private int isColl = 0;//是否收藏  0未收藏  1收藏
	private int isYuyue = 0;//是否预约  0未预约  1已预约
	private SharedPreferences sp;//SharedPreferences文件对象 
	
	/**
	 * Filled only when the reply's zs_hburltype is non-zero; otherwise it stays "".
	 */
	private String web_url = "";//查看华报或者馆中馆的链接地址
	private String cname = "";//展商中文名
	private String cname_en = "";//展商英文名
	
	/**
	 * 以下内容是从xml中调出的布局
	 */
	private ViewPager viewpager_exhiInfo;//viewpager图片控件
	private ViewGroup dianGroup;// 小圆点的父控件
	/**
	 * Sized imageurl_list.size() + 1 so that dot i matches pager page i, with page 0 being the
	 * name page.
	 */
	private ImageView[] dian_image;// 小圆点 以代表viewpager的数量
	private TextView text_info_zh,text_info_en;//中文名和英文名都在xml文件中
	private ArrayList<View> alist;// 这个是图文详情的容器
	
	/**
	 * One entry per matched row, added even when the column is null.
	 */
	private List<String> imageurl_list = new ArrayList<String>();//大图的网络路径
	private ImageLoadingListener animateFirstListener;// 异步载入图片函数
	private DisplayImageOptions options;// 异步载入图片参数函数
	public static final int REQUESTCODE_EXHIBITIONINFO = 0;
	/**
	 * 0 hides the look button; 1 opens the web view in onClick; any other non-zero value opens
	 * InExhibitionActivity.
	 */
	private int haibao = 0;//是否有华报
	
	
	/**
	 * 当从别的页面返回此页面时，进栈
	 */
	@Override
	protected void onRestart() {
		// Tools.myActivity is pointed back at this screen on every restart, as it is in onCreate.
		Tools.myActivity = this;
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibition_info);
		Tools.myActivity = this;
		// 得到从上个页面传来的展商id
		exhiId = getIntent().getIntExtra("id", exhiId);
		// May be null or empty; both query methods then look the exhibitor up by exhiId instead.
		standNo = getIntent().getStringExtra("standNo");
		// 得到用户的一些信息
		sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// 异步载入图片函数
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// 异步载入图片参数
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.info_bg)
				.showImageForEmptyUri(R.drawable.info_bg)
				.showImageOnFail(R.drawable.info_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();
				
		// Must run last: initView reads sp, and the query methods it calls load images with
		// options and animateFirstListener.
		initView();
	}
	
	private void initView(){
		TopbarView_exhibi_info = (TopBarView)findViewById(R.id.TopbarView_exhibi_info);
		TopbarView_exhibi_info.setOnTitleBarClickListener(this);
		viewpager_exhiInfo = (ViewPager)findViewById(R.id.viewpager_exhiInfo);
		
		dianGroup = (ViewGroup)findViewById(R.id.linear_exhi_info_dian);
		text_info_coll = (TextView)findViewById(R.id.text_info_coll);
		text_info_yuyue = (TextView)findViewById(R.id.text_info_yuyue);
		
		linear_exhi_info_all = (LinearLayout)findViewById(R.id.linear_exhi_info_all);//默认显示，展商不显示
		linear_info_coll = (LinearLayout)findViewById(R.id.linear_info_coll);
		linear_info_coll.setOnClickListener(this);
		linear_info_yuyue = (LinearLayout)findViewById(R.id.linear_info_yuyue);
		linear_info_yuyue.setOnClickListener(this);
		// The collect/book bar stays visible only when the stored "shenfen" is exactly
		// "guanzhong"; a missing value reads as "" and hides it.
		if (!sp.getString("shenfen", "").equals("guanzhong")) {
			linear_exhi_info_all.setVisibility(View.GONE);
		}
		
		image_info_coll = (ImageView)findViewById(R.id.image_info_coll);
		image_info_yuyue = (ImageView)findViewById(R.id.image_info_yuyue);
		
		forlistiew_exhi_info = (LinearLayoutForListView)findViewById(R.id.forlistiew_exhi_info);
		
		button_info_look = (Button)findViewById(R.id.button_info_look);
		button_info_look.setOnClickListener(this);
		
		
		/**
		 * 判断ExhibitionList表是否有数据
		 * 有数据就从ExhibitionList表查询，否则从展会库查询
		 */
		Cursor s = StaticDB.db.QueryDateTable("ExhibitionList", null, null, null, null, null, null);
		// Only the row count matters: any row in ExhibitionList sends the lookup to queryInfo,
		// even if none of them belongs to this exhibitor.
		if (s.getCount()!=0) {
			queryInfo(standNo);
		}else {
			userInfo(standNo);
		}
		s.close();
	}
	
	/**
	 * Fills the screen from td_exhibition_detail in the exhibition database. It matches rows by id
	 * when standNo is empty and by zs_zwno otherwise, then builds the rows, the pager and the
	 * adapter and fetches the server state.
	 */
	private void userInfo(String standNo){
		Tools.CloseProgress();
		/**
		 * 上个页面传过来一个展位号，用展位号查询数据库
		 */
		Cursor s = null;
		if (TextUtils.isEmpty(standNo)) {
			// The id is compared as a quoted text literal, while the stand-number branch binds its
			// value as a parameter.
			s = StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null, "id='"+exhiId+"'", null, null, null, null);
		}else {
			s = StaticDB.exhidb.QueryDateTable("td_exhibition_detail", null, "zs_zwno=?", new String[]{standNo}, null, null, null);
		}
		// If several rows match, each one appends its own rows and image, and cname, cname_en and
		// exhiId end up holding the last row's values.
		for (int i = 0; i < s.getCount(); i++) {
			s.moveToPosition(i);
			//展商中英文名和id
			cname = s.getString(s.getColumnIndex("zs_name_en"));
			cname_en = s.getString(s.getColumnIndex("zs_name"));
			exhiId = s.getInt(s.getColumnIndex("id"));
			//展商的展馆
			String hall = s.getString(s.getColumnIndex("HallNo"));//展馆
			
			if (!hall.equals("")) {
				// Keeps only the first character and prefixes "n", e.g. "5A" becomes "n5".
				hall = "n"+hall.subSequence(0, 1);//截取第一位，前面加上n
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.zhanguan));
				d.setContent(hall);
				exhiInfo.add(d);
			}
			// Added unconditionally, so every matched row gets a pager page even when its image
			// column is null.
			imageurl_list.add(s.getString(s.getColumnIndex("ProductImage")));//展会图片地址
			//展会展位号
			String No = s.getString(s.getColumnIndex("zs_zwno"));
			if (!No.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.zhanwei));
				d.setContent(No);
				exhiInfo.add(d);	
			}
			String country = s.getString(s.getColumnIndex("zs_country"));//国家
			if (!country.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.country));
				d.setContent(country);
				exhiInfo.add(d);
			}
			String phone = s.getString(s.getColumnIndex("zs_telphone"));//电话
			if (!phone.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.phone_myprofile));
				d.setContent(phone);
				exhiInfo.add(d);
			}
			String fax = s.getString(s.getColumnIndex("zs_fax"));//传真
			if (!fax.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.fax));
				d.setContent(fax);
				exhiInfo.add(d);
			}
			String mail = s.getString(s.getColumnIndex("zs_email"));//邮件
			if (!mail.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.youjian));
				d.setContent(mail);
				exhiInfo.add(d);
			}
			String intet = s.getString(s.getColumnIndex("zs_web"));//网址
			if (!intet.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.intent));
				d.setContent(intet);
				exhiInfo.add(d);
			}
			
			//处理产品类别数据
			StringBuffer ProductIndex = new StringBuffer();
			ProductIndex.append(s.getString(s.getColumnIndex("ProductIndexFood"))); //餐饮用食品
			ProductIndex.append(s.getString(s.getColumnIndex("ProductIndexFood_Other"))); //其他食品
			ProductIndex.append(s.getString(s.getColumnIndex("ProductIndexEquipment"))); //餐饮用设备
			ProductIndex.append(s.getString(s.getColumnIndex("ProductIndexFood_Other")));
			String[] index = ProductIndex.toString().split(",");
			StringBuffer index_content = new StringBuffer();
			
			/**
			 * 产品类别，先看本地CategotyList表是否有数据，如果没有
			 * 就去展会库main表去查询
			 */
			Cursor s_cate = StaticDB.db.QueryDateTable("CategotyList", null, null, null, null, null, null);
			// Each code is looked up on its own, and each matching row adds one name line ending
			// in "\n".
			for (int k = 0; k < index.length; k++) {
				Cursor s_ca = null;
				if (s_cate.getCount()==0) {//本地没有数据
					s_ca = StaticDB.exhidb.QueryDateTable("main", null, "index_NO =?", new String[]{index[k]}, null, null, null);
					for (int j = 0; j < s_ca.getCount(); j++) {
						s_ca.moveToPosition(j);
						// Only "zh" picks the Chinese column; every other language picks the
						// English one.
						if (getLanguage().equals("zh")) {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_cn"))+"\n");
						}else {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_en"))+"\n");
						}
					}
				}else {//本地有数据
					s_ca = StaticDB.db.QueryDateTable("CategotyList", null, "indexno =?", new String[]{index[k]}, null, null, null);
					for (int j = 0; j < s_ca.getCount(); j++) {
						s_ca.moveToPosition(j);
						if (getLanguage().equals("zh")) {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryChineseName"))+"\n");
						}else {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryEnglishName"))+"\n");
						}
					}
				}
				s_ca.close();
			}
			s_cate.close();
			String content ;
			// Drops the last character, which is the trailing "\n", but only when the text is
			// longer than 2: "Tea\n" (4 chars) becomes "Tea", and 2 chars or fewer are kept as
			// they are.
			if (!TextUtils.isEmpty(index_content)) {
				if (index_content.length()>2) {
					content = index_content.substring(0, index_content.length()-1);
				}else {
					content = index_content.toString();
				}
			}else {
				content = index_content.toString();
			}
			
			// An empty result, for example when no code matched, adds no product-category row.
			if (!content.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.product_index));
				d.setContent(content);
				exhiInfo.add(d);
			}	
		}
		// This has to come after the loop because the pager reads cname, cname_en and
		// imageurl_list. The request is started here, after the progress dialog was closed at the
		// top of the method.
		getViewpager(viewpager_exhiInfo);//实体化ViewPager
		getExhibitionInfo();//从网络获取展商的详细信息
		adapter = new ExhiAdapter(ExhibitionInfoActivity.this, exhiInfo);
		forlistiew_exhi_info.setAdapter(adapter);
		s.close();
	}
	
	/**
	 * 获取展商详情
	 */
	private void getExhibitionInfo(){
		
		Tools.OpenProgress(getString(R.string.mess), false, null);
		
		String url = "http://api.example/electronic_catalogue_exhibitordetail";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("exhibitorid", exhiId+""));
		
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {
					
					@Override
					public void onCompletedByte(byte[] result) {
						
					}
					
					@Override
					public void onCompleted(String result) {
						
						Tools.CloseProgress();
						Log.e("", "展商详情返回==="+result);
						if (result!=null && !result.equals("")) {
							
							try {
								JSONObject json = new JSONObject(result);
								isColl = json.getInt("collection");//是否收藏
								isYuyue = json.getInt("appointment");
								getCollStyle(isColl,isYuyue);
								
								/**
								 * 判断是否有华报
								 */
								haibao = json.getInt("zs_hburltype");
								if (haibao ==0) {
									button_info_look.setVisibility(View.GONE);
								}else {
									button_info_look.setVisibility(View.VISIBLE);
									web_url = json.getString("zs_hburl");
								}
								orderid = json.getInt("orderid");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						else{
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									ExhibitionInfoActivity.this);
						}
					}
				});
	}
	
	/**
	 * Same flow as userInfo, but against the local ExhibitionList table and its column names: it
	 * matches by id when standNo is empty and by the "no" column otherwise.
	 */
	private void queryInfo(String standNo){
		Tools.CloseProgress();
		Cursor s = null;
		if (TextUtils.isEmpty(standNo)) {
			s = StaticDB.db.QueryDateTable("ExhibitionList", null, "id='"+exhiId+"'", null, null, null, null);
		}else {
			s = StaticDB.db.QueryDateTable("ExhibitionList", null, "no=?", new String[]{standNo}, null, null, null);
		}
		for (int i = 0; i < s.getCount(); i++) {
			s.moveToPosition(i);
			
			// Here the page-one names come from the CountryChineseName and CountryEnglishName
			// columns.
			cname = s.getString(s.getColumnIndex("CountryChineseName"));
			cname_en = s.getString(s.getColumnIndex("CountryEnglishName"));
			exhiId = s.getInt(s.getColumnIndex("id"));
			String hall = s.getString(s.getColumnIndex("hallno"));//展馆
			if (!hall.equals("")) {
				hall = "n"+hall.subSequence(0, 1);//截取第一位，前面加上n
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.zhanguan));
				d.setContent(hall);
				exhiInfo.add(d);
			}
			
			imageurl_list.add(s.getString(s.getColumnIndex("productimage")));
			
			String No = s.getString(s.getColumnIndex("no"));
			if (!No.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.zhanwei));
				d.setContent(No);
				exhiInfo.add(d);	
			}
			
			String country = s.getString(s.getColumnIndex("country"));//国家
			if (!country.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.country));
				d.setContent(country);
				exhiInfo.add(d);
			}
			
			String phone = s.getString(s.getColumnIndex("tel"));//电话
			if (!phone.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.phone_myprofile));
				d.setContent(phone);
				exhiInfo.add(d);
			}
			
			String fax = s.getString(s.getColumnIndex("fax"));//传真
			if (!fax.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.fax));
				d.setContent(fax);
				exhiInfo.add(d);
			}
			
			String mail = s.getString(s.getColumnIndex("email"));//邮件
			if (!mail.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.youjian));
				d.setContent(mail);
				exhiInfo.add(d);
			}
			
			String intet = s.getString(s.getColumnIndex("website"));//网址
			if (!intet.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.intent));
				d.setContent(intet);
				exhiInfo.add(d);
			}
			
			// Product codes come from one comma-separated productindex column.
			String[] index = s.getString(s.getColumnIndex("productindex")).split(",");
			StringBuffer index_content = new StringBuffer();
			Cursor s_cate = StaticDB.db.QueryDateTable("CategotyList", null, null, null, null, null, null);
			for (int k = 0; k < index.length; k++) {
				Cursor s_ca = null;
				/**
				 * 当本地数据没有数据的时候，去主库里面查询
				 */
				if (s_cate.getCount()==0) {//本地没有数据
					s_ca = StaticDB.exhidb.QueryDateTable("main", null, "index_NO =?", new String[]{index[k]}, null, null, null);
					for (int j = 0; j < s_ca.getCount(); j++) {
						s_ca.moveToPosition(j);
						if (getLanguage().equals("zh")) {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_cn"))+"\n");
						}else {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("index_name_en"))+"\n");
						}
					}
				}else {//本地有数据
					s_ca = StaticDB.db.QueryDateTable("CategotyList", null, "indexno =?", new String[]{index[k]}, null, null, null);
					for (int j = 0; j < s_ca.getCount(); j++) {
						s_ca.moveToPosition(j);
						if (getLanguage().equals("zh")) {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryChineseName"))+"\n");
						}else {
							index_content.append(s_ca.getString(s_ca.getColumnIndex("CountryEnglishName"))+"\n");
						}
					}
				}
				// s_ca is always assigned in one of the two branches above; the close releases
				// each per-code cursor before the next query.
				if (s_ca!=null) {
					s_ca.close();
				}
				
			}
			s_cate.close();
			String content ;
			if (!TextUtils.isEmpty(index_content)) {
				if (index_content.length()>2) {
					content = index_content.substring(0, index_content.length()-1);
				}else {
					content = index_content.toString();
				}
			}else {
				content = index_content.toString();
			}
			
			if (!content.equals("")) {
				ExhibitionInfoDTO d = new ExhibitionInfoDTO();
				d.setName(getString(R.string.product_index));
				d.setContent(content);
				exhiInfo.add(d);
			}
		}
		getViewpager(viewpager_exhiInfo);//实体化ViewPager
		// The same ordering as in userInfo: the pager is built from the filled fields, then the
		// server state is requested, then the list is bound.
		getExhibitionInfo();//获取展商信息的网络数据
		adapter = new ExhiAdapter(ExhibitionInfoActivity.this, exhiInfo);
		forlistiew_exhi_info.setAdapter(adapter);
		s.close();
	}
	
	/**
	 * 对viewpager的一些操作
	 */
	private void getViewpager(ViewPager pager) {
		
		// 初始化
		alist = new ArrayList<View>();
		// 第一个面要放的页面
		View v1 = LayoutInflater.from(this).inflate(
				R.layout.exhibition_info_top, null);
		// v1 is inflated without a parent; the pager adapter adds it later.
		text_info_zh = (TextView)v1.findViewById(R.id.text_info_zh);
		text_info_en = (TextView)v1.findViewById(R.id.text_info_en);
		text_info_zh.setText(cname);
		text_info_en.setText(cname_en);
		alist.add(v1);

		// 后面的页面，每张产品图片一页
		final StringBuffer sb = new StringBuffer();
		// sb ends up holding every URL followed by a comma. Each click handler reads sb only when
		// it is clicked, after the loop has finished, so it always sees the full list with the
		// trailing comma cut off. With URLs a and b it sends "a,b", and tapping the second image
		// sends position 1.
		for (int i = 0; i < imageurl_list.size(); i++) {
			final int posi = i;
			ImageView image = new ImageView(this);
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 判断取出的图片地址是否为空
			if (imageurl_list.get(i) != null) {
				// 载入数据显示图片
				ImageLoader.getInstance().displayImage(
						imageurl_list.get(i), image, options,
						animateFirstListener);
			}
			// 这里再创建一个图片的网址，为大图传过去用
			sb.append(imageurl_list.get(i) + ",");
			// Keeps the image tappable so the handler below opens the large-photo screen at this
			// index.
			image.setClickable(true);//设置为true才能出现点击事件
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 这里跳转到大图片集合页面
					Intent in = new Intent();
					in.setClass(ExhibitionInfoActivity.this,
							BigPhotoActivity.class);
					in.putExtra("image",
							sb.substring(0, sb.length() - 1));
					in.putExtra("position", posi);
					startActivity(in);
				}
			});
			alist.add(image);
		}

		// 这是一个实例化一个Myadapter方法,需要下item,和destroyitem方法
		PagerAdapter mypageradapter = new PagerAdapter() {
			// 多少页

			@Override
			public int getCount() {
				return alist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is enough
				// here.
				return view == object;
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
		// 这是填充viewPager的类,我们来给他添加一些内容吧
		pager.setAdapter(mypageradapter);

		get_dian(pager);

	}
	
	/**
	 * Adds one dot per pager page (images plus the name page); with 3 images that is 4 dots. With
	 * no images the group is made invisible but still keeps its space, and one dot is still
	 * created.
	 */
	private void get_dian(ViewPager pager) {
		if (imageurl_list.size() == 0) {
			dianGroup.setVisibility(View.INVISIBLE);
		} 
		// 给小点个数
		dian_image = new ImageView[imageurl_list.size() + 1];
		// 循环给小圆点设置宽高
		for (int j = 0; j < imageurl_list.size() + 1; j++) {
			// 创建一个ImageView
			ImageView imageView = new ImageView(this);
			// 设置宽高
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			// 并排列
			imageView.setPadding(30, 0, 10, 0);
			dian_image[j] = imageView;
			// 默认第一个原点是表示选中
			if (j == 0) {
				dian_image[j]
						.setBackgroundResource(R.drawable.play_page_selected);
			} else {
				dian_image[j]
						.setBackgroundResource(R.drawable.play_page_unselected);
			}
			// 给LinearLayout添加圆点ImageView
			dianGroup.addView(dian_image[j]);
		}
		// oldposition remembers the last selected page so its dot can be reset. This stays in
		// range because the dot count equals the page count.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int oldposition = 0;

			@Override
			public void onPageSelected(int position) {
				dian_image[oldposition]
						.setBackgroundResource(R.drawable.play_page_unselected);
				dian_image[position]
						.setBackgroundResource(R.drawable.play_page_selected);
				oldposition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	
	/**
	 * 0 shows the normal icon and label; any other value shows the selected state. Both indicators
	 * are refreshed on every call.
	 */
	private void getCollStyle(int coll,int yuyue){
		if (coll==0) {
			image_info_coll.setImageResource(R.drawable.image_coll_normal);
			text_info_coll.setText(R.string.collect);
		}else {
			image_info_coll.setImageResource(R.drawable.image_coll_click);
			text_info_coll.setText(R.string.colled);
		}
		
		if (yuyue == 0) {
			image_info_yuyue.setImageResource(R.drawable.image_yuyue_normal);
			text_info_yuyue.setText(R.string.yuyue);
		}else {
			image_info_yuyue.setImageResource(R.drawable.image_yuyue_click);
			text_info_yuyue.setText(R.string.yuyued);
		}
	}
	
	/**
	 * TopBarView点击事件,左侧
	 */
	@Override
	public void onLeftClick(View v) {
		// 关闭页面
		this.finish();
	}
	
	/**
	 * TopBarView点击事件,右侧
	 */
	@Override
	public void onRightClick(View v) {
		
	}
	
	/**
	 * 预约相关页面返回200时刷新展商详情，返回201时重置为未预约
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both screens started from onClick use request code 1. A 200 result refreshes all state
		// from the server, while DEL_INFO resets the booking state locally without sending a
		// request.
		if (requestCode == 1 && resultCode == 200) {
			getExhibitionInfo();
		}
		else if (requestCode == 1 && resultCode == YuyueInfoActivity.DEL_INFO) {
			isYuyue = 0;
			getCollStyle(isColl, isYuyue);
		}
		else if (requestCode ==3 && resultCode == 200) {
			ExhibitionInfoActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Click targets are matched by view identity against the fields found in initView.
		if (v==linear_info_coll) {
			getCollect();
		}else if (v==linear_info_yuyue) {
			// With no booking it opens YuyueActivity for this exhibitor. Otherwise it opens
			// YuyueInfoActivity with the orderid from the server reply; there "zhanshang" is
			// passed as is and every other shenfen is sent as "guanzhong".
			if (isYuyue==0) {
				Intent intent = new Intent(this, YuyueActivity.class);
				intent.putExtra("id", exhiId);
				startActivityForResult(intent, 1);
			}else {
				Intent in = new Intent(context,
						YuyueInfoActivity.class);
				in.putExtra("id", orderid);
				if (sp.getString("shenfen", "").equals("zhanshang")) {
					in.putExtra("type", "zhanshang");
				} else {
					in.putExtra("type", "guanzhong");
				}
				in.putExtra("isQuxiao", true);
				startActivityForResult(in, 1);
			}
			
		}else if (v==button_info_look) {
			Intent in = new Intent();
			// The web view is titled with cname in Chinese. In other languages it uses cname_en
			// and falls back to cname when cname_en is empty.
			if (haibao == 1) {
				in.setClass(context, ShouyeWebviewActivity.class);
				if (getLanguage().equals("zh")) {
					in.putExtra("content", cname);
				}else {
					if (TextUtils.isEmpty(cname_en)) {
						in.putExtra("content", cname);
					}else {
						in.putExtra("content", cname_en);
					}
					
				}
				in.putExtra("web", web_url);
			}else {
				// Reached for any haibao other than 1. The button is visible only when haibao is
				// non-zero, so that means values of 2 and above or negative values.
				in.setClass(context,InExhibitionActivity.class);
				in.putExtra("arg_type", "zhanShangList");
				in.putExtra("webUrl", web_url);
			}
			context.startActivity(in);
		}
		
	}
	
	/**
	 * 收藏
	 */
	private void getCollect(){
		Tools.OpenProgress(getString(R.string.mess), false, null);
		
		String url = "http://api.example/favorites_visitor_co_exhibitor";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("exhibitorid", exhiId+""));
		if (isColl == 0) {
			parms.add(new BasicNameValuePair("type", "1"));
		}else {
			parms.add(new BasicNameValuePair("type", "2"));
		}
		
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {
					
					@Override
					public void onCompletedByte(byte[] result) {
						
					}
					
					@Override
					public void onCompleted(String result) {
						Log.e("", "收藏返回==="+result);
						Tools.CloseProgress();
						// An empty or null reply shows the network toast and leaves isColl
						// unchanged.
						if (result==null || result.equals("")) {
							Laura_toast.showShortToast(getString(R.string.network_not_connected), ExhibitionInfoActivity.this);
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							Laura_toast.showShortToast(json.getString("msg"), ExhibitionInfoActivity.this);
							if (json.getInt("code")==200) {
								if (isColl == 0) {
									isColl = 1;
									getCollStyle(isColl,isYuyue);
								}else {
									isColl = 0;
									getCollStyle(isColl,isYuyue);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	
	/*
	 * 拨打电话
	 */
	private void chooseCall(final String phone) {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setTitle(getString(R.string.stp))
				.addSheetItem(getString(R.string.call),
						ActionSheetDialog.SheetItemColor.Hong, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + phone));
								startActivity(intent);
							}
						}).show();
	}
	
	/**
	 * Caches one list row's views; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class Hodler{
		private RelativeLayout Relative_exhi_item;//中控件
		private ImageView jiantou;//右侧箭头
		private LinearLayout all;//全部线性布局 用于分割线
		private TextView name;//名称
		private TextView info;//内容
	}
	
	//自定义适配器，适配listview
	class ExhiAdapter extends BaseAdapter{

		private Context context;
		private List<ExhibitionInfoDTO> data;
		private LayoutInflater layoutInflater; 
		
		/**
		 * Holds the same object as context.
		 */
		private Context mContext;
		
		public ExhiAdapter(Context context,List<ExhibitionInfoDTO> data){
			this.context = context;
			this.data = data;
			mContext = context;
			this.layoutInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Hodler h = null;
			// A recycled view reuses its Hodler, so every visual property that differs between
			// rows must be set on each bind.
			if (convertView == null) {
				h = new Hodler();
				convertView = layoutInflater.inflate(R.layout.exhibition_item, parent, false);
				h.all = (LinearLayout)convertView.findViewById(R.id.linear_exhibi_item);
				h.name = (TextView)convertView.findViewById(R.id.text_exhi_item_name);
				h.info = (TextView)convertView.findViewById(R.id.text_exhi_item_info);
				h.jiantou = (ImageView)convertView.findViewById(R.id.Image_jiantou);
				h.Relative_exhi_item = (RelativeLayout)convertView.findViewById(R.id.Relative_exhi_item);
				convertView.setTag(h);
			}else {
				h = (Hodler)convertView.getTag();
			}
			final String nameText = data.get(position).getName();
			h.name.setText(nameText);
			h.info.setText(data.get(position).getContent());
			
			// The stand-number row gets the arrow and a background; every other row explicitly
			// hides the arrow and clears the background, because a recycled view may still carry
			// them.
			if (nameText.equals(getString(R.string.zhanwei))) {
				h.jiantou.setVisibility(View.VISIBLE);
				h.Relative_exhi_item.setBackgroundResource(R.drawable.zhanwei_num_drawable);
			}
			else {
				h.jiantou.setVisibility(View.GONE);
				h.Relative_exhi_item.setBackgroundResource(0);
			}
			
			// The product-category row can span several lines, so its container switches to
			// wrap-content height and its label is pinned to the top with a 5dp margin.
			if (h.name.getText().equals(mContext.getString(R.string.product_index))) {
				//产品类别高度自适应，名称靠上显示
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				h.all.setLayoutParams(lp);
				
				LinearLayout.LayoutParams nameLp = (LinearLayout.LayoutParams)h.name.getLayoutParams();
				nameLp.gravity = Gravity.TOP;
				nameLp.topMargin = DisplayUtil.dp2px(mContext, 5);
				h.name.setLayoutParams(nameLp);
			}
			
			// A new listener is set on each bind so it uses this row's position. Stand and
			// unlisted rows do nothing, the phone row opens the call sheet, and the web row opens
			// the web view with the label as its title.
			h.all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String name = data.get(position).getName();
					if (!name.equals(getString(R.string.zhanwei))) {
						if (name.equals(getString(R.string.phone_myprofile))) {
							chooseCall(data.get(position).getContent());
						}else if (name.equals(getString(R.string.intent))) {
							Intent in = new Intent();
							in.setClass(context,
									ShouyeWebviewActivity.class);
							in.putExtra("content", data.get(position).getName());
							in.putExtra("web", data.get(position).getContent());
							context.startActivity(in);
						}
					}
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name here must match the one passed to onPageEnd in onPause so the
		// page's time is paired.
		MobclickAgent.onPageStart("展商详情");
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("展商详情");
		// 统计时长
		MobclickAgent.onPause(this);
	}
	
}

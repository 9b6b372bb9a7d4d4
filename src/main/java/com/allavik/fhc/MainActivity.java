/*
 * Runs the main screen: a sliding side menu whose radio buttons and link row each swap a new
 * fragment into the Frame_replace container through MyFragmentManager. The first fragment depends
 * on the launching intent's "type" extra. The "userinfo" preferences fill the user name, company
 * name and round avatar in the menu header, and a "login" broadcast refreshes them through
 * ChangeTouXiangReceiver. When logged in, it posts to a message endpoint and shows a count badge
 * from the reply. Four menu entries need a login and otherwise offer a dialog that opens
 * SelLoginActivity and finishes this screen.
 */
package com.allavik.fhc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.fragment.AudienceReservation;
import com.allavik.fragment.BoothReservation;
import com.allavik.fragment.Encode;
import com.allavik.fragment.HuiKan;
import com.allavik.fragment.Jianjie;
import com.allavik.fragment.Lianxi;
import com.allavik.fragment.Map;
import com.allavik.fragment.Message;
import com.allavik.fragment.My_profile;
import com.allavik.fragment.Shangmao;
import com.allavik.fragment.Shoucang;
import com.allavik.fragment.Shouye;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.MyFragmentManager;
import com.allavik.util.Tools;
import com.allavik.views.AlertDialog;
import com.allavik.views.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements OnClickListener {
	private SlidingMenu menu;
	private ScrollView scroll_cehua;
	private MyFragmentManager myFragmentManager;
	private ImageView image_shang_jiantou, image_xia_jiantou;
	/**
	 * Registered in initView and unregistered in onDestroy; the null check there covers a destroy
	 * before registration.
	 */
	private ChangeTouXiangReceiver ChangeTouXiangReceiver;
	/**
	 * A result with this code for request code 1 makes onActivityResult finish this activity.
	 */
	public static final int MAINFINISH = 5;
	private ImageView image_main_tou;
	private TextView text_username, text_companyName,image_hongdian;
	/**
	 * Holds isLogin, userid, password, username, cpname and head_img; every login check reads
	 * isLogin again, so a change written elsewhere shows up on the next read.
	 */
	private SharedPreferences sp;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private LinearLayout shangjiaLinear;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long exitTime;

	@Override
	protected void onRestart() {
		// Makes this the current activity in Tools.myActivity again, because other activities such
		// as MapHtmlActivity overwrite it in their own onCreate.
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Avatar options: the default head image stands in while loading, for an empty URL and on
		// failure; radius 200 rounds the bitmap, which is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou)
				.showImageForEmptyUri(R.drawable.image_default_tou)
				.showImageOnFail(R.drawable.image_default_tou)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();
		// Runs last because isUser, called from initView, needs sp, options and
		// animateFirstListener set.
		initView();
	}

	private void initView() {
		menu = (SlidingMenu) findViewById(R.id.SlidingMenu);
		scroll_cehua = (ScrollView) findViewById(R.id.scroll_cehua);
		// On each finger lift, sets the up and down arrow hints from the scroll position;
		// returning false lets the ScrollView still scroll. Example with content 1000 px and view
		// 400 px: offset 600 gives 1000 <= 1000, so only the up arrow shows; offset 0 shows only
		// the down arrow; offset 300 shows both.
		scroll_cehua.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View contentView = scroll_cehua.getChildAt(0);
				int offset = scroll_cehua.getScrollY();
				int sh = scroll_cehua.getHeight();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (contentView != null
							&& contentView.getMeasuredHeight() <= offset + sh) {
						image_shang_jiantou.setVisibility(View.VISIBLE);
						image_xia_jiantou.setVisibility(View.INVISIBLE);

					} else {
						if (offset == 0) {
							image_xia_jiantou.setVisibility(View.VISIBLE);
							image_shang_jiantou.setVisibility(View.INVISIBLE);
						} else {
							image_shang_jiantou.setVisibility(View.VISIBLE);
							image_xia_jiantou.setVisibility(View.VISIBLE);
						}
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		// The arrows are looked up after the listener is attached; this works because the listener
		// reads them only on a later touch.
		image_shang_jiantou = (ImageView) findViewById(R.id.image_shang_jiantou);
		image_xia_jiantou = (ImageView) findViewById(R.id.image_xia_jiantou);
		// The intent must carry a "type" extra, or equals throws a NullPointerException. "ziliao"
		// opens My_profile, "shangmao" opens Shangmao without a login check, and any other value
		// opens Jianjie.
		String type = getIntent().getExtras().getString("type");
		if (type.equals("ziliao")) {
			myFragmentManager = MyFragmentManager.newInstance(context,
					R.id.Frame_replace);
			myFragmentManager.replaceFragment(new My_profile(menu));
		} else if (type.equals("shangmao")) {
			myFragmentManager = MyFragmentManager.newInstance(context,
					R.id.Frame_replace);
			myFragmentManager.replaceFragment(new Shangmao(menu));
		} else {
			myFragmentManager = MyFragmentManager.newInstance(context,
					R.id.Frame_replace);
			myFragmentManager.replaceFragment(new Jianjie(menu));
		}
		// Each "login" broadcast reruns isUser, so the header follows a login made in another
		// screen.
		IntentFilter infil = new IntentFilter("login");
		ChangeTouXiangReceiver = new ChangeTouXiangReceiver();
		registerReceiver(ChangeTouXiangReceiver, infil);
		text_username = (TextView) findViewById(R.id.text_username);
		text_companyName = (TextView) findViewById(R.id.text_companyName);
		image_main_tou = (ImageView) findViewById(R.id.image_main_tou);
		image_hongdian = (TextView) findViewById(R.id.image_hongdian);
		
		// These button fields are declared further down the class; each click goes to onClick.
		homepageRBtn = (RadioButton) findViewById(R.id.radio_homepage);
		homepageRBtn.setOnClickListener(this);
		jianjieRBtn = (RadioButton) findViewById(R.id.radio_jianjie);
		jianjieRBtn.setOnClickListener(this);
		huikanRBtn = (RadioButton) findViewById(R.id.radio_huikan);
		huikanRBtn.setOnClickListener(this);
		shangmaoRBtn = (RadioButton) findViewById(R.id.radio_shangmao);
		shangmaoRBtn.setOnClickListener(this);
		messageRBtn = (RadioButton) findViewById(R.id.radio_message);
		messageRBtn.setOnClickListener(this);
		shoucangRBtn = (RadioButton) findViewById(R.id.radio_shoucang);
		shoucangRBtn.setOnClickListener(this);
		QRCodeRBtn = (RadioButton) findViewById(R.id.radio_QRCode);
		QRCodeRBtn.setOnClickListener(this);
		zhanhuiMapRBtn = (RadioButton) findViewById(R.id.radio_zhanhuiMap);
		zhanhuiMapRBtn.setOnClickListener(this);
		lianxiRBtn = (RadioButton) findViewById(R.id.radio_lianxi);
		lianxiRBtn.setOnClickListener(this);
		yudingRBtn = (RadioButton) findViewById(R.id.radio_yuding);
		yudingRBtn.setOnClickListener(this);
		yudengjiRBtn = (RadioButton) findViewById(R.id.radio_yudengji);
		yudengjiRBtn.setOnClickListener(this);
		shangjiaLinear = (LinearLayout) findViewById(R.id.linear_shangjia);
		shangjiaLinear.setOnClickListener(this);
		isUser();
		
		// The badge request needs stored credentials, so it is only sent when logged in.
		if (sp.getBoolean("isLogin", false)) {
			getMessageCode();
		}
		
	}
	/**
	 * Posts userid, password and language. A reply with code 200 and value 1 shows the badge with
	 * value2 as its text, and value 2 hides it; other values, a null or empty reply, or bad JSON
	 * leave the badge as it is, and JSON errors are only printed.
	 */
	private void getMessageCode() {
		String getMessageCodeURL = "http://api.example/msg_getmsginfo";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// A missing userid is sent as the string "-1".
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));

		DataUtil.loadPostData(new Handler(), parms, getMessageCodeURL, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] result) {
			}

			@Override
			public void onCompleted(String result) {
				Log.e("", "获取有无消息返回==="+result);
				try {
					if(result!=null&&!result.equals("")){
						JSONObject json = new JSONObject(result);
						if (json.getInt("code")==200) {
							if (json.optInt("value")==1) {
								image_hongdian.setVisibility(View.VISIBLE);
								image_hongdian.setText(json.getString("value2"));
							} else if (json.optInt("value")==2) {
								image_hongdian.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		

	}
	/**
	 * Fills the header only while isLogin is true; otherwise the views keep what they showed
	 * before. An empty head_img shows the default drawable instead of calling the loader.
	 */
	private void isUser() {
		if (sp.getBoolean("isLogin", false)) {
			text_username.setText(sp.getString("username", ""));
			text_companyName.setText(sp.getString("cpname", ""));
			String touUrl = sp.getString("head_img", "");
			if (touUrl != null && !touUrl.equals("")) {
				ImageLoader.getInstance().displayImage(touUrl, image_main_tou,
						options, animateFirstListener);
			} else {
				image_main_tou
						.setImageResource(R.drawable.image_default_tou);
			}
		}
	}

	/**
	 * An inner class rather than a static one, so onReceive can call isUser on this activity.
	 */
	public class ChangeTouXiangReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isUser();
		}

	}

	@Override
	protected void onDestroy() {
		if (ChangeTouXiangReceiver != null) {
			unregisterReceiver(ChangeTouXiangReceiver);
		}
		// Lets the fragment manager release the context before the activity is torn down.
		myFragmentManager.destroyContext();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms close every activity. Example: exitTime 0 and a press at
		// t=10000 shows the toast and stores 10000; a press at 11500 (difference 1500) exits; a
		// press at 12500 (difference 2500) shows the toast again. The key is consumed either way.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.exit), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				removeAllActivity();
				Tools.myActivity=null;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private RadioButton homepageRBtn, jianjieRBtn, huikanRBtn, shangmaoRBtn,
			messageRBtn, shoucangRBtn, QRCodeRBtn, zhanhuiMapRBtn, lianxiRBtn,
			yudingRBtn, yudengjiRBtn;

	/**
	 * Every case builds a fresh fragment with the sliding menu. Shangmao, Message, Shoucang and
	 * Lianxi need isLogin, and without it they show the login dialog instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_shangjia:
				myFragmentManager.replaceFragment(new My_profile(menu));
			break;
		case R.id.radio_homepage:
			myFragmentManager.replaceFragment(new Shouye(menu));
			break;
		case R.id.radio_jianjie:
			myFragmentManager.replaceFragment(new Jianjie(menu));
			break;
		case R.id.radio_huikan:
			myFragmentManager.replaceFragment(new HuiKan(menu));
			break;
		case R.id.radio_shangmao:
			if (sp.getBoolean("isLogin", false)) {
				myFragmentManager.replaceFragment(new Shangmao(menu));
			} else {
				// Cancel only closes the dialog. Confirm starts SelLoginActivity with request code
				// 1 and finishes this activity right away.
				new AlertDialog(this)
						.builder()
						.setTitle(getString(R.string.tishi))
						.setMsg(getString(R.string.no_login))
						.setNegativeButton(getString(R.string.quxiao), null)
						.setPositiveButton(getString(R.string.sure_login), new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										MainActivity.this,
										SelLoginActivity.class),
										1);
								MainActivity.this.finish();
							}
						}).show();
			}
			break;
		case R.id.radio_message:
			if (sp.getBoolean("isLogin", false)) {
				// Opening messages hides the badge; INVISIBLE keeps its space, while the GONE used
				// in the reply handler removes it.
				image_hongdian.setVisibility(View.INVISIBLE);
				myFragmentManager.replaceFragment(new Message(menu));
			} else {
				new AlertDialog(this)
						.builder()
						.setTitle(getString(R.string.tishi))
						.setMsg(getString(R.string.no_login))
						.setNegativeButton(getString(R.string.quxiao), null)
						.setPositiveButton(getString(R.string.sure_login), new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										MainActivity.this,
										SelLoginActivity.class),
										1);
								MainActivity.this.finish();
							}
						}).show();
			}
			break;
		case R.id.radio_shoucang:
			if (sp.getBoolean("isLogin", false)) {
				myFragmentManager.replaceFragment(new Shoucang(menu));
			} else {
				new AlertDialog(this)
						.builder()
						.setTitle(getString(R.string.tishi))
						.setMsg(getString(R.string.no_login))
						.setNegativeButton(getString(R.string.quxiao), null)
						.setPositiveButton(getString(R.string.sure_login), new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										MainActivity.this,
										SelLoginActivity.class),
										1);
								MainActivity.this.finish();
							}
						}).show();
			}
			break;
		case R.id.radio_zhanhuiMap:
			myFragmentManager.replaceFragment(new Map(menu));
			break;
		case R.id.radio_yuding:
			myFragmentManager.replaceFragment(new BoothReservation(menu));
			break;
		case R.id.radio_yudengji:
			myFragmentManager.replaceFragment(new AudienceReservation(menu));
			break;
		case R.id.radio_lianxi:
			if (sp.getBoolean("isLogin", false)) {
				myFragmentManager.replaceFragment(new Lianxi(menu));
			} else {
				new AlertDialog(this)
						.builder()
						.setTitle(getString(R.string.tishi))
						.setMsg(getString(R.string.no_login))
						.setNegativeButton(getString(R.string.quxiao), null)
						.setPositiveButton(getString(R.string.sure_login), new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(
										MainActivity.this,
										SelLoginActivity.class),
										1);
								MainActivity.this.finish();
							}
						}).show();
			}
			break;
		case R.id.radio_QRCode:
			myFragmentManager.replaceFragment(new Encode(menu));
			break;
		default:
			break;
		}
	}

	/**
	 * Only request code 1 returning MAINFINISH finishes this screen; every result still reaches
	 * the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == MAINFINISH) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Starts the analytics session on resume; onPause ends it.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

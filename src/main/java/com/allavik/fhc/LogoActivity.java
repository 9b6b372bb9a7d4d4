/*
 * Shows a splash screen that fades in a launch image chosen by language over three seconds, then
 * asks the server for version data and stores it in the "userinfo" preferences. When the category
 * version has changed it also reloads the local CategotyList table. Depending on the version
 * codes, it either shows an update dialog or runs UpdateMap. Both paths can end in drop(), which
 * uses the stored login and profile state to pick the next screen and closes this one.
 */
package com.allavik.fhc;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.StaticDB;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.BitmapUtil;
import com.allavik.util.CommonUtil;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.util.UpdateMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements Animation.AnimationListener,UpdateMap.onUpdateMapCompleteListener{
	public static final String TAG = "LogoActivity";
	private ImageView mImage;
	private Bitmap mBitmap;
	private AlphaAnimation animation;
	/**
	 * Length of the fade-in in milliseconds; the fade-out in onAnimationEnd uses its own 2500 ms.
	 */
	private final int animationTime = 3000;
	/**
	 * Editor and preferences are shared by the network callbacks, so writes queued on ed only
	 * persist after a commit.
	 */
	private SharedPreferences.Editor ed;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		Tools.myActivity = this;
		sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		ed=sp.edit();
		initView();
	}
	private void initView() {
		mImage = (ImageView) findViewById(R.id.first_Image);
		/**按语言选择启动图*/
		if(getLanguage().equals("zh")){
			mBitmap = BitmapUtil.openDrawable(context,R.drawable.index,2);
		}else{
			mBitmap = BitmapUtil.openDrawable(context,R.drawable.indexe,2);
		}
		mImage.setImageBitmap(mBitmap);
		animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(animationTime);
		animation.setAnimationListener(this);
		mImage.setAnimation(animation);
		animation.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the decoded launch bitmap when the activity goes away.
		recycleBitmap(mBitmap);
		super.onDestroy();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The version request and the fade-out start together; which screen comes next depends on
		// the request's callback, not on the fade-out finishing.
		getExhibitionVerson();
		Animation CurrAnimation = new AlphaAnimation(1.0F, 0.0F);
		CurrAnimation.setDuration(2500);
		// Keeps the image at alpha 0 once the fade-out ends, so it does not reappear at full
		// opacity.
		CurrAnimation.setFillAfter(true);
		// 设置动画结束时的状态
		mImage.setAnimation(CurrAnimation);
		CurrAnimation.start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
	private void getExhibitionVerson() {
		String url = "http://app-server.example/index_version";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] result) {
					}
					@Override
					public void onCompleted(String result) {
						Log.e("","展商版本号返回==="+result);
						// With no response, the version checks are skipped and the user is routed
						// straight on.
						if(result==null||result.equals("")){
							drop();
							return;
						}
						try {
							JSONObject js = new JSONObject(result);
							if(js.has("exhibitor_version")){
								ed.putString("exhibitor_version", js.getString("exhibitor_version"));
							}
							if(js.has("country_version")){
								ed.putString("country_version", js.getString("country_version"));
							}
							if(js.has("index_version")){
								String index_version=js.getString("index_version");
								ed.putString("index_version", index_version);
								// index_version_old is only written by getCategory after a
								// successful parse, so a failed load is retried on the next
								// launch. For example, server "5" against the default "0" triggers
								// a reload.
								String old_ver=sp.getString("index_version_old", "0");
								if(!old_ver.equals(index_version)){
									getCategory();
								}
							}
							// Commits the version strings queued above in a single write.
							ed.commit();
							// A missing android_version, android_version_ex or android_url key
							// throws JSONException, which lands in the catch and routes on through
							// drop().
							updateVersion(Integer.parseInt(js.getString("android_version")),
									Integer.parseInt(js.getString("android_version_ex")),js.getString("android_url"));
						} catch (JSONException e) {
							e.printStackTrace();
							drop();
						}
					}
				});
	}
	private void getCategory(){
		String url = "http://app-server.example/goods_index_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] result) {
			}
			@Override
			public void onCompleted(String result) {
				Log.e("","类别返回数据==="+result);
				if(result==null||result.equals("")){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), context);
					return;
				}
				try {
					JSONObject js = new JSONObject(result);
					JSONArray jsar=js.getJSONArray("exlist");
					// Empties the table first so it holds only the entries from this exlist.
					StaticDB.db.DeleteDateTable("CategotyList", null);
					for(int i=0;i<jsar.length();i++){
						JSONObject job=jsar.optJSONObject(i);
						ContentValues initialValues = new ContentValues();
						initialValues.put("havefather",job.getInt("index_have_fa"));
						initialValues.put("indexno", job.getString("index_NO"));
						initialValues.put("father", job.getString("index_father"));
						initialValues.put("child", job.getString("index_child"));
						initialValues.put("CountryEnglishName",job.getString("index_name_en"));
						initialValues.put("CountryChineseName", job.getString("index_name_cn"));
						StaticDB.db.InsertDateTable("CategotyList", initialValues);	
					}
					// Marks the stored index_version as loaded, so an unchanged version skips the
					// reload next time.
					ed.putString("index_version_old", sp.getString("index_version", "0")).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void updateVersion(int value,int value1,final String url){
		int currentApk = CommonUtil.getAppVersionCode(this);
		final int finalVerson=value1;
		// Prompts when the server version code is above the installed one, or when the stored
		// version_ex (default 1) is below android_version_ex. For example, installed 10, server
		// 10, stored 1, server ex 2 gives a forced prompt.
		if(value > currentApk||sp.getInt("version_ex", 1)<finalVerson){
			// The dialog is only built when the connection check passes.
			if(CommonUtil.connCheck(this)){
				new AlertDialog.Builder(context)
						.setNegativeButton(getString(R.string.gengxin), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Records that this update is forced when the ex version is
								// behind.
								if(sp.getInt("version_ex", 1)<finalVerson)
									ed.putBoolean("isQiangzhi", true).commit();
								Intent in = new Intent(context, ShouyeWebviewActivity.class);
								in.putExtra("web", url);
								in.putExtra("content", getString(R.string.gengxin));
								// The result comes back to onActivityResult under request code 1.
								startActivityForResult(in, 1);
							}
						}).setTitle(getString(R.string.tishi))
						.setMessage(getString(R.string.newverson))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.quxiao),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// On a forced update, cancelling closes this screen
										// instead of continuing into the app.
										if(sp.getInt("version_ex", 1)<finalVerson){
											finish();
										}else{
											drop();
										}
									}
						}).create().show();
			}
		}else{
			// No update is needed, so map data is handled by UpdateMap, which reports back through
			// onUpdateMapComplete.
			UpdateMap updateMap = new UpdateMap(context, getLanguage(),1);
			updateMap.setOnUpdateMapCompleteListener(this);
		}
	}

	// 个人资料是否已填写完整
	private boolean judge_myprofile() {
		String name = sp.getString("username", "");
		String company = sp.getString("cpname", "");
		String mobile = sp.getString("userphone", "");
		String email = sp.getString("usermail", "");
		String position = sp.getString("userposition", "");
		if (name.equals("") || company.equals("") || mobile.equals("")
				|| email.equals("") || position.equals("")) {
			return false;
		}
		return true;
	}

	private void drop(){
		boolean islogin=sp.getBoolean("isLogin", false);
		// Users who are not logged in go to SelLoginActivity. Logged-in "zhanshang" users with an
		// incomplete profile go to Zhanshang_profileActivity, and everyone else opens MainActivity
		// with type "jianjie".
		if(!islogin){
			startActivity(new Intent(context,SelLoginActivity.class));
		}else{
			if(sp.getString("shenfen", "").equals("zhanshang")){
				if(judge_myprofile()){
					Intent in=new Intent();
					in.setClass(context, MainActivity.class);
					in.putExtra("type", "jianjie");
					startActivity(in);
				}else{
					Intent in=new Intent();
					in.setClass(this, Zhanshang_profileActivity.class);
					startActivity(in);
				}
			}else{
				Intent in=new Intent();
				in.setClass(context, MainActivity.class);
				in.putExtra("type", "jianjie");
				startActivity(in);
			}
		}
		// Fades into the next screen and finishes, so Back does not return to the splash.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 200 from the update page continues into the app, 201 closes this screen, and any
		// other code leaves it open.
		if(requestCode==1&&resultCode==200){
			drop();
		}else if(requestCode==1&&resultCode==201){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is ended by the matching calls in onPause.
		MobclickAgent.onPageStart("启动页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("启动页");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onUpdateMapComplete() {
		// Map update finished, so route to the next screen.
		drop();
	}
}

/*
 * Shows and edits the signed-in user's profile, backed by the private "userinfo" preferences and
 * two HTTP endpoints. On create it posts the stored userid and password, fills the form from the
 * reply and caches each field in preferences, and it falls back to that cache when no reply
 * arrives. Tapping the avatar offers gallery or camera, and onActivityResult chains either one
 * into a square crop whose bitmap is rounded, shown and written to a file whose path is attached
 * to the next save. The top bar's right button validates and uploads the form, then caches the
 * values, broadcasts "login" and opens MainActivity. The logout button clears the cached identity
 * and opens SelLoginActivity.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.BitmapUtil;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.AlertDialog;
import com.allavik.views.TopBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the view click listener and the top bar listener, so onClick tells the avatar, sex
 * row and logout button apart by comparing the clicked view.
 */
public class Zhanshang_profileActivity extends BaseActivity implements OnClickListener,TopBarView.onTitleBarClickListener{
	private TopBarView myProfileTopbar;
	private Button button_profile_exit;
	private EditText email,phone,fax,adress;
	private TextView sex;
	private LinearLayout linear_sex;
	private EditText name;
	private EditText c_name;//公司名
	private ImageView image_cname_zh;
	private EditText job;//职位
	private EditText city;
	private EditText country;
	/**
	 * Landline field: it is sent as "usergh" without the UTF-8 conversion the other fields get,
	 * and it is never cached in preferences.
	 */
	private EditText edit_myprofile_zuoji;

	private TextView Tv_name,Tv_cname,Tv_phone,Tv_position,Tv_city,Tv_countries,Tv_sex,Tv_address,Tv_fax,Tv_email;


	private RelativeLayout headRelativeMyProfile;

	private ImageView tou;

	/**
	 * Shared by load, save and logout; the single editor below collects puts that reach storage
	 * only when commit is called.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener ;

	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识裁剪 */
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Local path of the last cropped avatar; it stays empty until a crop is saved, and subProfile
	 * attaches it only when non-empty.
	 */
	private String ParamsPath = "";
	/**
	 * Fixed name, so each new crop overwrites the previous file rather than adding one.
	 */
	private static final String IMAGE_FILE_NAME = "PPKC2016_HeadImage.JPG";
	/**
	 * Kept as a field because the camera writes to this URI and onActivityResult needs it again to
	 * start the crop.
	 */
	private Uri photoUri;
	private String imageUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanshang_profile);
		// Network callbacks below use this static reference as the context for toasts and the
		// broadcast.
		Tools.myActivity = Zhanshang_profileActivity.this;
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		edit = sp.edit();
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Rounds the avatar with radius 200 and shows the default head image while loading, for an
		// empty URL and on failure; results are cached in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou) //加载的时候显示的图片
				.showImageForEmptyUri(R.drawable.image_default_tou) //为空或错误显示的图片
				.showImageOnFail(R.drawable.image_default_tou )
				.displayer(new RoundedBitmapDisplayer(200))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		initView();
	}
	private void initView(){
		tou = (ImageView)findViewById(R.id.image_myprofile_tou);
		name = (EditText)findViewById(R.id.edit_myprofile_name);
		image_cname_zh = (ImageView)findViewById(R.id.image_cname_zh);

		c_name = (EditText)findViewById(R.id.edit_myprofile_companyname);
		phone = (EditText)findViewById(R.id.edit_myprofile_phone);
		edit_myprofile_zuoji = (EditText)findViewById(R.id.edit_myprofile_zuoji);
		job= (EditText)findViewById(R.id.edit_myprofile_job);
		city = (EditText)findViewById(R.id.edit_myprofile_city);
		country = (EditText)findViewById(R.id.edit_myprofile_country);
		sex = (TextView)findViewById(R.id.edit_myprofile_sex);
		linear_sex = (LinearLayout)findViewById(R.id.linear_sex);
		linear_sex.setOnClickListener(this);
		adress = (EditText)findViewById(R.id.edit_myprofile_adress);

		fax = (EditText)findViewById(R.id.edit_myprofile_fax);
		email = (EditText)findViewById(R.id.edit_myprofile_email);
		tou.setOnClickListener(this);
		Tv_name=(TextView)findViewById(R.id.Tv_name);
		Tv_cname=(TextView)findViewById(R.id.Tv_cname);
		Tv_phone=(TextView)findViewById(R.id.Tv_phone);
		Tv_position=(TextView)findViewById(R.id.Tv_position);
		Tv_city=(TextView)findViewById(R.id.Tv_city);
		Tv_countries=(TextView)findViewById(R.id.Tv_countries);
		Tv_sex=(TextView)findViewById(R.id.Tv_sex);
		Tv_address=(TextView)findViewById(R.id.Tv_address);
		Tv_fax=(TextView)findViewById(R.id.Tv_fax);
		Tv_email=(TextView)findViewById(R.id.Tv_email);

		myProfileTopbar = (TopBarView)findViewById(R.id.TopbarView_zhanshang_Profile);
		myProfileTopbar.setOnTitleBarClickListener(this);
		button_profile_exit = (Button)findViewById(R.id.button_profile_exit);
		button_profile_exit.setOnClickListener(this);
		headRelativeMyProfile = (RelativeLayout)findViewById(R.id.Relative_head_MyProfile);
		// The header keeps a 750:346 width-to-height ratio; for example, with Constant.WIDTH 1080
		// the height is 1080*346/750 = 498 after integer division.
		setLinearLayoutParams(headRelativeMyProfile, LayoutParams.MATCH_PARENT, Constant.WIDTH*346/750);
		// Called last so every view is bound before the response callback writes into it.
		getProfile();
	}

	/*********************************获取个人信息**********************************************/
	private void getProfile(){
		Tools.OpenProgress(getString(R.string.mess), true, null);
		String url = "http://api.example/userinfoget";
		// Falls back to -1 when no user is stored, the same value logout writes.
		int userid = sp.getInt("userid", -1);
		String pwd = sp.getString("password", "");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid",userid+""));
		parms.add(new BasicNameValuePair("passwd",pwd));
		// The Handler is created on the UI thread here, which gives the loader a way to deliver
		// onCompleted on that thread.
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] by) {

			}

			@Override
			public void onCompleted(String str) {
				Log.e("", "获取个人信息==="+str);
				Tools.CloseProgress();
				// A null or empty reply is treated as no network; a reply that is present but not
				// valid JSON is only printed, and the form stays blank.
				if(str != null && !str.equals("")){
					try {
						JSONObject json = new JSONObject(str);
						String code = json.getString("code");
						// Only code "200" fills the form; any other code leaves it untouched
						// without a message.
						if(code.equals("200")){
							if(json.has("username")){
								name.setText(Tools.fromUTF8(json.getString("username")));
								edit.putString("username", Tools.fromUTF8(json.getString("username")));
							}
							if(json.has("userphone")){
								phone.setText(json.getString("userphone"));
								edit.putString("userphone", json.getString("userphone"));
							}
							if(json.has("usermail")){
								email.setText(Tools.fromUTF8(json.getString("usermail")));
								edit.putString("usermail", Tools.fromUTF8(json.getString("usermail")));
							}
							if(json.has("cpname")){
								c_name.setText(Tools.fromUTF8(json.getString("cpname")));
								edit.putString("cpname", Tools.fromUTF8(json.getString("cpname")));
							}
							if(json.has("userposition"))
							{
								job.setText(Tools.fromUTF8(json.getString("userposition")));
								edit.putString("userposition",Tools.fromUTF8(json.getString("userposition")));
							}
							if(json.has("usercountry")){
								country.setText(Tools.fromUTF8(json.getString("usercountry")));
								edit.putString("usercountry", Tools.fromUTF8(json.getString("usercountry")));
							}
							if(json.has("usercity")){
								city.setText(Tools.fromUTF8(json.getString("usercity")));
								edit.putString("usercity", Tools.fromUTF8(json.getString("usercity")));
							}
							if(json.has("usersex")){
								sex.setText(Tools.fromUTF8(json.getString("usersex")));
								edit.putString("usersex", Tools.fromUTF8(json.getString("usersex")));
							}
							if(json.has("useradress")){
								adress.setText(Tools.fromUTF8(json.getString("useradress")));
								edit.putString("useradress", Tools.fromUTF8(json.getString("useradress")));
							}
							if(json.has("userfax")){
								fax.setText(Tools.fromUTF8(json.getString("userfax")));
								edit.putString("userfax", Tools.fromUTF8(json.getString("userfax")));
							}
							// Unlike the fields above, the landline is shown but not written to
							// preferences, so the offline fallback cannot restore it.
							if(json.has("usergh")){
								edit_myprofile_zuoji.setText(Tools.fromUTF8(json.getString("usergh")));
							}

							// A present but empty head_img shows the default image and still
							// overwrites the cached URL with the empty string.
							if(json.has("head_img")){
								String imageurl = json.getString("head_img");
								if(imageurl != null && !imageurl.equals("")){
	 								ImageLoader.getInstance().displayImage(imageurl, tou,options,animateFirstListener);
								}else{
									tou.setImageResource(R.drawable.image_default_tou);
								}
								edit.putString("head_img", imageurl);
							}
							// One commit stores all fields put above in a single write.
							edit.commit();
						}else if(code.equals("109")){

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// Offline path: rebuilds the form from values cached by an earlier successful
					// load or save.
					Laura_toast.showShortToast(getString(R.string.network_not_connected),Tools.myActivity);
					name.setText(sp.getString("username", ""));
					c_name.setText(sp.getString("cpname", ""));
					phone.setText(sp.getString("userphone", ""));
					job.setText(sp.getString("userposition", ""));
					city.setText(sp.getString("usercity", ""));
					country.setText(sp.getString("usercountry", ""));
					sex.setText(sp.getString("usersex", ""));
					adress.setText(sp.getString("useradress",""));
					fax.setText(sp.getString("userfax",""));
					email.setText(sp.getString("usermail",""));

					String imageurl = sp.getString("head_img","");
					if(imageurl != null && !imageurl.equals("")){
							ImageLoader.getInstance().displayImage(imageurl, tou,options,animateFirstListener);
					}else{
						tou.setImageResource(R.drawable.image_default_tou);
					}
				}
			}
		});
	}


	/*******************************************上传个人信息**************************************************/
	private void subProfile(){
		// Stays empty unless validation passes and the upload address is assigned.
		String url = "";
		HashMap<String, String> parms = new HashMap<String, String>();
		final int id = sp.getInt("userid", -1);
		final String nameStr = name.getText().toString().trim();
		final String cnameStr = c_name.getText().toString().trim();
		final String phoneStr = phone.getText().toString().trim();
		final String position = job.getText().toString().trim();
		final String cityStr = city.getText().toString().trim();
		final String countryStr = country.getText().toString().trim();
		final String sexStr = sex.getText().toString().trim();
		final String contactAddr = adress.getText().toString().trim();
		final  String faxStr = fax.getText().toString().trim();
		final String emailStr = email.getText().toString().trim();
		// All spaces are removed from the landline rather than trimming it, so "010 1234" becomes
		// "0101234" before it is checked and sent.
		String zuoji = edit_myprofile_zuoji.getText().toString().replace(" ", "");
		parms.put("userid", id+"");
		parms.put("passwd", sp.getString("password", ""));
		parms.put("username", Tools.toUTF8(nameStr));
		parms.put("cpname", Tools.toUTF8(cnameStr));
		parms.put("userphone",Tools.toUTF8(phoneStr));
		parms.put("userposition",Tools.toUTF8(position));
		parms.put("usercity",Tools.toUTF8(cityStr));
		parms.put("usercountry",Tools.toUTF8(countryStr));
		parms.put("usersex",Tools.toUTF8(sexStr));
		parms.put("useradress",Tools.toUTF8(contactAddr));
		parms.put("userfax",Tools.toUTF8(faxStr));
		parms.put("usermail",Tools.toUTF8(emailStr));
		// Holds at most one path, the cropped avatar, for the multipart upload.
		List<String> list=new ArrayList<String>();
		parms.put("usergh",zuoji);

		if (!TextUtils.isEmpty(ParamsPath)) {
			list.add(ParamsPath);
		}

		// Name, mobile, email, company and position are required; city, country, sex, address, fax
		// and landline may be empty.
		if(!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(emailStr)&& !TextUtils.isEmpty(cnameStr)&& !TextUtils.isEmpty(position)){
			// The mobile check runs before the landline check, so only the first failing rule is
			// reported.
			if(!Tools.testMobile(phoneStr)){
				Laura_toast.showShortToast(getString(R.string.phone_error), Zhanshang_profileActivity.this);
			}else if(Tools.isPhoneNumberInvalid(zuoji)){
				Laura_toast.showShortToast(getString(R.string.zuoji_error), Zhanshang_profileActivity.this);
			}
			else{
		Tools.OpenProgress(getString(R.string.mess), true, null);
		url = "http://api.example/userinforeg";

		// Uploads the form fields together with the listed file under the part name "faceImage".
		DataUtil.loadImage(new Handler(), parms, url,list,"faceImage", new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] by) {

			}

			@Override
			public void onCompleted(String str) {
				Log.e("", "保存个人信息==="+str);
				Tools.CloseProgress();
				if(str != null && !str.equals("")){
					try {
						JSONObject json = new JSONObject(str);
						String code = json.getString("code");
						// Caches the trimmed plain values rather than the UTF-8 converted ones
						// sent to the server; codes other than "200" do nothing.
						if(code.equals("200")){
							edit.putString("username", nameStr);
							edit.putString("userphone", phoneStr);
							edit.putString("usermail", emailStr);
							edit.putString("cpname", cnameStr);
							edit.putString("userposition", position);
							edit.putString("usercountry", countryStr);
							edit.putString("usercity", cityStr);
							edit.putString("usersex", sexStr);
							edit.putString("useradress", contactAddr);
							edit.putString("userfax",faxStr);
							// A missing head_img key throws JSONException, which is caught and
							// printed, so the screen stays open; an empty value keeps the
							// previously cached avatar URL.
							if(!json.getString("head_img").equals("")){
								edit.putString("head_img", json.getString("head_img"));
							}
							edit.commit();
							// Broadcasts the "login" action so any receiver can refresh from the
							// updated preferences.
							Intent intent = new Intent();
							intent.setAction("login");
							Tools.myActivity.sendBroadcast(intent);
							Laura_toast.showShortToast(getString(R.string.suggcess_save), Tools.myActivity);
							// The extra "type" = "shangmao" is passed to MainActivity before this
							// screen closes.
							Intent in = new Intent();
							in.setClass(context, MainActivity.class);
							in.putExtra("type","shangmao");
							startActivity(in);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Laura_toast.showShortToast(getString(R.string.network_not_connected),Tools.myActivity);
				}
			}
		});
			}
		}
		else{
			ToastUtils.show(this,getString(R.string.input_null));
		}
	}
	/**
	 * super is not called, so the system back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
	@Override
	public void onLeftClick(View v) {

	}
	/**
	 * The top bar's right button is the save action.
	 */
	@Override
	public void onRightClick(View v) {
		subProfile();
	}
	@Override
	public void onClick(View v) {
		// Avatar tap: the first sheet item opens any image picker and the second opens the camera;
		// both results come back through onActivityResult.
		if(v == tou){
			new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getString(R.string.stp))
			.addSheetItem(getString(R.string.ftaget), ActionSheetDialog.SheetItemColor.Hong,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery
					.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery,
							IMAGE_REQUEST_CODE);
				}
			}).addSheetItem(getString(R.string.takephotos), ActionSheetDialog.SheetItemColor.Lan,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					photo();
				}
			}).show();
		}
		else if(v==linear_sex)
		{
			// The sex row is a picker rather than free text, so the saved value is one of the two
			// localized strings.
			new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getString(R.string.stp))
			.addSheetItem(getString(R.string.man), ActionSheetDialog.SheetItemColor.Hong,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					sex.setText(R.string.man);

				}
			}).addSheetItem(getString(R.string.women), ActionSheetDialog.SheetItemColor.Lan,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					sex.setText(R.string.women);

				}
			}).show();

		}
		else if(v == button_profile_exit){
			new AlertDialog(this).builder().setTitle(getString(R.string.tishi)).setMsg(getString(R.string.sure_exit)).setNegativeButton(getString(R.string.quxiao), new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).setPositiveButton(getString(R.string.sure), new OnClickListener() {
				// Logout resets userid to -1 and isLogin to false, blanks every cached profile
				// field and the password, and sets type and shenfen to "zhanshang" before the
				// commit.
				@Override
				public void onClick(View v) {
					edit.putInt("userid", -1);
					edit.putBoolean("isLogin", false);
					edit.putString("email", "");
					edit.putString("password", "");
					edit.putString("type", "zhanshang");
					edit.putString("shenfen", "zhanshang");
					edit.putString("username", "");
					edit.putString("userphone", "");
					edit.putString("usermail", "");
					edit.putString("cpname", "");
					edit.putString("userposition", "");
					edit.putString("usercountry", "");
					edit.putString("usercity", "");
					edit.putString("usersex", "");
					edit.putString("useradress", "");
					edit.putString("userfax", "");
					edit.putString("head_img", "");
					edit.commit();
					// The profile screen finishes after opening the login chooser, so it is not
					// left beneath it.
					startActivity(new Intent(Zhanshang_profileActivity.this,SelLoginActivity.class));
					finish();
				}
			}).show();
		}
	}

	/**
	 * Launches the camera with an output file in DCIM named by the current time in milliseconds;
	 * when external storage is not mounted, file stays null and nothing is launched.
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String SD = Environment.getExternalStorageState();
			String path_sd = Environment.getExternalStorageDirectory().getPath()+"/DCIM/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(SD)) {
				File fileDir = new File(path_sd);
				if (!fileDir.exists()) {
					// Creates the DCIM directory first, since the camera cannot write into a
					// directory that does not exist.
					fileDir.mkdirs();
				}
				file = new File(path_sd + System.currentTimeMillis() + ".JPEG");
			}
			if(file!=null){
				// Stored before launching so the CAMERA_REQUEST_CODE branch can crop this same
				// file.
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests a 1:1 crop scaled to 320 by 320 pixels from an external crop activity; a null URI
	 * starts nothing.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			// With return-data the cropped bitmap comes back inside the result intent's "data"
			// extra rather than as a file.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}
	/**
	 *
	 * 保存裁剪之后的图片数据
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Reads the bitmap returned by the crop, rounds it for display, and saves that rounded
		// bitmap so the uploaded file matches what is shown.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Bitmap b = BitmapUtil.toRoundBitmap(photo);
			tou.setImageBitmap(b);
			ParamsPath = saveBitmap(b);

		}
	}
	/**
	 * 将bitmap转地址
	 * @param mBitmap
	 * @return
	 */
	private String saveBitmap(Bitmap mBitmap){
		// Writes to DCIM/PPKC2016_HeadImage.JPG, replacing any earlier crop, and returns its path
		// or null on an I/O failure.
		File f=new File(Environment.getExternalStorageDirectory()+ "/DCIM/"+IMAGE_FILE_NAME);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			FileOutputStream fOut = new FileOutputStream(f);
			// Quality 100 selects the highest JPEG quality.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
			fOut.close();
			return f.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The null reaches ParamsPath, and TextUtils.isEmpty treats it as empty, so the save then
		// attaches no image.
		return null;
	}


	/**
	 * 拍照结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop leaves the current avatar and ParamsPath unchanged.
		if(resultCode==RESULT_CANCELED){

		}
		else {
			// Gallery and camera results both feed startPhotoZoom; only the crop result reaches
			// getImageToView, which completes the chain.
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// The gallery returns its image URI in the result intent.
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// The camera result carries no URI of its own, so the saved photoUri is used.
					startPhotoZoom(photoUri);
					break;
				case RESULT_REQUEST_CODE:
					if (data != null) {
						getImageToView(data);
					}
					break;
			}
		}
		// Still forwarded to the superclass after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks the analytics page start and session resume under the same page name that onPause
	 * ends.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人信息");
		MobclickAgent.onResume(this);
	}
	/**
	 * Pairs with onResume, ending the same named page and pausing the session.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人信息");
		MobclickAgent.onPause(this);
	}
}

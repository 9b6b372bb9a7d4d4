/*
 * Shows and edits the signed-in user's profile inside a screen with a sliding menu. When the view
 * is created, it reads userid and password from the "userinfo" preferences and posts them to fetch
 * the profile. The reply fills the edit fields and is cached back into those same preferences; an
 * empty reply refills the fields from that cache instead. A new head image comes from the gallery
 * or the camera, goes through a square crop, and is rounded, shown and written to a fixed JPEG
 * whose path ParamsPath keeps for upload. The title bar's right button validates and uploads the
 * fields and that file, and the exit button resets the preferences and opens the login screen.
 */
package com.allavik.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import com.allavik.base.BaseFragment;
import com.allavik.fhc.R;
import com.allavik.fhc.SelLoginActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.BitmapUtil;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.ActionSheetDialog.OnSheetItemClickListener;
import com.allavik.views.ActionSheetDialog.SheetItemColor;
import com.allavik.views.AlertDialog;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;
import com.allavik.views.TopBarView.onTitleBarClickListener;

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
 * 我的界面
 */
public class My_profile extends BaseFragment implements OnClickListener,
		onTitleBarClickListener {

	private Button button_profile_exit;
	private ImageView tou ,image_cname_zh;
	private EditText name, c_name, phone, job, city, country, adress, fax, email, edit_myprofile_zuoji;
	private TextView sex;
	private LinearLayout linear_sex;
	private Editor edit;
	private SharedPreferences sp;
	/**
	 * ParamsPath stays "" until a crop is saved and becomes null if saving fails; subProfile
	 * attaches the file only when it is neither null nor empty.
	 */
	private String ParamsPath = "", imageUrl = "";
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private TopBarView myProfileTopbar;
	private RelativeLayout headRelativeMyProfile ;
	
	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public My_profile() {
	}

	public My_profile(SlidingMenu menu){
		this.menu = menu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resize mode lets the soft keyboard shrink the window so the lower fields stay reachable;
		// onDestroy and onLeftClick switch the window back to pan mode.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return inflater.inflate(R.layout.my_profile, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		// One Editor, edit, is shared by getProfile, subProfile and the exit button, so every
		// commit writes whatever has been put on it since the last commit.
		sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		// Tools.myActivity is what the network callbacks later use to show toasts and to send the
		// "login" broadcast.
		Tools.myActivity=this.getActivity();
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		
		// The stub, empty-URI and failure states all show the default head drawable;
		// RoundedBitmapDisplayer(200) rounds corners with a 200 px radius, and images are cached
		// in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou)
				.showImageForEmptyUri(R.drawable.image_default_tou)
				.showImageOnFail(R.drawable.image_default_tou)
				.displayer(new RoundedBitmapDisplayer(200))
				.cacheInMemory(true)
				.cacheOnDisc(true).build();
		// initView ends by calling getProfile, which needs sp, edit and options, so it must run
		// after they are set.
		initView(view);
		
	}
	/**
	 * photo() sets this before starting the camera, and onActivityResult reads it back because the
	 * camera writes to EXTRA_OUTPUT and its result carries no URI for that file.
	 */
	private Uri photoUri;
	/**
	 * The request codes route onActivityResult: 0 is a gallery pick, 1 is the camera, and 2 is the
	 * crop result.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Because the name is fixed, each saved head image overwrites the previous one.
	 */
	private static final String IMAGE_FILE_NAME = "PPKC2016_HeadImage.JPG";

	private SlidingMenu menu;
	
	private void initView(View view) {
		tou = (ImageView) view.findViewById(R.id.image_myprofile_tou);
		name = (EditText) view.findViewById(R.id.edit_myprofile_name);
		image_cname_zh = (ImageView) view.findViewById(R.id.image_cname_zh);
		c_name = (EditText) view.findViewById(R.id.edit_myprofile_companyname);
		phone = (EditText) view.findViewById(R.id.edit_myprofile_phone);
		edit_myprofile_zuoji = (EditText) view.findViewById(R.id.edit_myprofile_zuoji);
		job = (EditText) view.findViewById(R.id.edit_myprofile_job);
		city = (EditText) view.findViewById(R.id.edit_myprofile_city);
		country = (EditText) view.findViewById(R.id.edit_myprofile_country);
		linear_sex = (LinearLayout) view.findViewById(R.id.linear_sex);
		linear_sex.setOnClickListener(this);
		sex = (TextView) view.findViewById(R.id.edit_myprofile_sex);
		adress = (EditText) view.findViewById(R.id.edit_myprofile_adress);
		fax = (EditText) view.findViewById(R.id.edit_myprofile_fax);
		email = (EditText) view.findViewById(R.id.edit_myprofile_email);

		tou.setOnClickListener(this);

		Tv_name = (TextView) view.findViewById(R.id.Tv_name);
		Tv_cname = (TextView) view.findViewById(R.id.Tv_cname);
		Tv_phone = (TextView) view.findViewById(R.id.Tv_phone);
		Tv_position = (TextView) view.findViewById(R.id.Tv_position);
		Tv_city = (TextView) view.findViewById(R.id.Tv_city);
		Tv_countries = (TextView) view.findViewById(R.id.Tv_countries);
		Tv_sex = (TextView) view.findViewById(R.id.Tv_sex);
		Tv_address = (TextView) view.findViewById(R.id.Tv_address);
		Tv_fax = (TextView) view.findViewById(R.id.Tv_fax);
		Tv_email = (TextView) view.findViewById(R.id.Tv_email);

		myProfileTopbar = (TopBarView) view.findViewById(R.id.TopbarView_myProfile);
		myProfileTopbar.setOnTitleBarClickListener(this);
		button_profile_exit = (Button) view.findViewById(R.id.button_profile_exit);
		button_profile_exit.setOnClickListener(this);
		
		headRelativeMyProfile = (RelativeLayout) view.findViewById(R.id.Relative_head_MyProfile);
		// The header height keeps a 346:750 ratio to the screen width using integer division; for
		// example, WIDTH 1080 gives 1080*346 = 373680, and 373680/750 = 498 px.
		setLinearLayoutParams(headRelativeMyProfile, LayoutParams.MATCH_PARENT, Constant.WIDTH*346/750);
		
		// getProfile runs only after every view is bound, because its callback writes into them.
		getProfile();
	}

	@SuppressWarnings("unchecked")
	private void getuserInfo(int userid, String pwd) {
		Tools.OpenProgress(getString(R.string.mess), true, null);
		
		final String url = "http://api.exhibit-service.example/userinfoget";
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("userid", userid+""));
			parms.add(new BasicNameValuePair("passwd", pwd));
			DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
				@Override
				public void onCompletedByte(byte[] by) {
				}

				@Override
				public void onCompleted(String str) {

				}
			});
	}
	private TextView Tv_name, Tv_cname, Tv_phone, Tv_position, Tv_city,
			Tv_countries, Tv_sex, Tv_address, Tv_fax, Tv_email;

	/**
	 * A null URI returns without cropping. Otherwise it asks the system crop activity for a 1:1
	 * aspect and 320x320 output, and return-data true brings the bitmap back in the result extras
	 * under "data", where getImageToView reads it.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Rounds the cropped bitmap, shows it at once and saves that same rounded bitmap, so the
	 * uploaded file matches the preview; with no extras, neither the image nor ParamsPath changes.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Bitmap b = BitmapUtil.toRoundBitmap(photo);
			tou.setImageBitmap(b);
			ParamsPath = saveBitmap(b);
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to DCIM on external storage and returns its path; a
	 * FileNotFoundException or IOException is printed and null is returned.
	 */
	private String saveBitmap(Bitmap mBitmap) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/" + IMAGE_FILE_NAME);
		FileOutputStream fOut = null;
		try {
			if (!f.exists()) {
				f.createNewFile(); // 确保要保存的图片已经存在
			}
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			return f.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts the camera only when external storage is mounted, naming the output DCIM/<current
	 * millis>.JPEG and creating DCIM if needed; when storage is not mounted, file stays null and
	 * nothing starts.
	 */
	public void photo() {

		try {
			// 启动系统相机
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/";
			File file = null;
			// 判断sd卡是否存在
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				// 获取跟目录
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();// 创建照片的存储目录
				}
				// 创建文件对象用户存储拍照后的图片
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {
				// 存储拍照后的图片
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result except cancel is dispatched; gallery and camera images both go through
		// startPhotoZoom, so each head image is cropped square before it is used.
		if (resultCode != getActivity().RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera result takes the URI that photo() stored, not anything from data.
				startPhotoZoom(this.photoUri);
				break;
			case RESULT_REQUEST_CODE:
				// Only the crop result needs the returned intent, because the bitmap travels in
				// its extras.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_myprofile_tou:
			new ActionSheetDialog(getActivity())
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.setTitle(getString(R.string.stp))
					.addSheetItem(getString(R.string.ftaget),
							SheetItemColor.Hong,
							new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*");
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);

								}
							})
					.addSheetItem(getString(R.string.takephotos),
							SheetItemColor.Lan, new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									photo();
								}
							}).show();
			break;
		case R.id.linear_sex:
			// The chosen localized string is written into the sex TextView, and subProfile later
			// sends that displayed text.
			new ActionSheetDialog(getActivity())
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.setTitle(getString(R.string.stp))
			.addSheetItem(getString(R.string.man),SheetItemColor.Hong,
							new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									sex.setText(R.string.man);

								}
							})
			.addSheetItem(getString(R.string.women),SheetItemColor.Lan,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											sex.setText(R.string.women);
										}
									}).show();
			break;
		case R.id.button_profile_exit:
			

			// The negative button does nothing; only the positive button logs out.
			new AlertDialog(getActivity())
			.builder()
			.setTitle(getString(R.string.tishi))
			.setMsg(getString(R.string.sure_exit))
			.setNegativeButton(getString(R.string.quxiao),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
			.setPositiveButton(getString(R.string.sure),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// userid -1 matches the getInt fallback used by getProfile and
							// subProfile, and type and shenfen are reset to "zhanshang". commit
							// writes synchronously, so the cleared values are stored before the
							// login screen starts and this activity finishes.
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
							
							startActivity(new Intent(getActivity(), SelLoginActivity.class));
							getActivity().finish();
						}
					}).show();
		
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void subProfile() {
		// The progress dialog opens before validation, so each failing branch below closes it
		// itself.
		Tools.OpenProgress(getString(R.string.mess), true, null);
		
		final HashMap<String, String> parms = new HashMap<String, String>();
		int id = sp.getInt("userid", -1);
		// replace(" ", "") removes every space, including inner ones: "Ann Lee" becomes "AnnLee",
		// and a field holding only spaces becomes "" and then fails the required check.
		final String nameStr = name.getText().toString().replace(" ", "");
		final String cnameStr = c_name.getText().toString().replace(" ", "");
		final String phoneStr = phone.getText().toString().replace(" ", "");
		final String position = job.getText().toString().replace(" ", "");
		final String cityStr = city.getText().toString().replace(" ", "");
		final String countryStr = country.getText().toString().replace(" ", "");
		final String sexStr = sex.getText().toString().replace(" ", "");
		final String contactAddr = adress.getText().toString().replace(" ", "");
		final String faxStr = fax.getText().toString().replace(" ", "");
		final String emailStr = email.getText().toString().replace(" ", "");
		String zuoji = edit_myprofile_zuoji.getText().toString().replace(" ", "");
		
		// userid falls back to -1 when none is stored; the text fields pass through Tools.toUTF8,
		// while usergh is sent as typed.
		parms.put("userid", id+"");			
		parms.put("passwd", sp.getString("password", ""));
		parms.put("username", Tools.toUTF8(nameStr));
		parms.put("cpname", Tools.toUTF8(cnameStr));
		parms.put("userphone", Tools.toUTF8(phoneStr));
		parms.put("userposition", Tools.toUTF8(position));
		parms.put("usercity", Tools.toUTF8(cityStr));
		parms.put("usercountry", Tools.toUTF8(countryStr));
		parms.put("usersex", Tools.toUTF8(sexStr));
		parms.put("useradress", Tools.toUTF8(contactAddr));
		parms.put("userfax", Tools.toUTF8(faxStr));
		parms.put("usermail", Tools.toUTF8(emailStr));
		parms.put("usergh", zuoji);
		
		// The list holds at most one path, which is uploaded under the part name "faceImage".
		final List<String> list = new ArrayList<String>();
		// saveBitmap yields null when the head image could not be written
		if (ParamsPath != null && !ParamsPath.equals("")) {
			list.add(ParamsPath);
		}
		
		// Checks run in order: the five required fields (name, phone, email, company, position),
		// then a phone longer than 20 characters, then the landline via
		// Tools.isPhoneNumberInvalid; city, country, sex, address and fax may be empty.
		if (TextUtils.isEmpty(nameStr)|| TextUtils.isEmpty(phoneStr)
				|| TextUtils.isEmpty(emailStr) ||  TextUtils.isEmpty(cnameStr) ||  TextUtils.isEmpty(position)) {
			ToastUtils.show(getActivity(), getString(R.string.input_null));
			Tools.CloseProgress();
		} else {
			if (phoneStr.length() > 20) {
				Laura_toast.showShortToast(getString(R.string.phone_error), getActivity());
				Tools.CloseProgress();
			} else if (Tools.isPhoneNumberInvalid(zuoji)) {
				Laura_toast.showShortToast(getString(R.string.zuoji_error),	getActivity());
				Tools.CloseProgress();
			} else {
				
				final String url = "http://api.exhibit-service.example/userinforeg";
				DataUtil.loadImage(new Handler(), parms, url, list, "faceImage", new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] by) {
					}

					@Override
					public void onCompleted(String str) {
						// A null or empty reply shows the network toast; a reply with code 200
						// updates the cache.
						Log.e("", "保存个人信息===" + str);
						Tools.CloseProgress();	
						if (str != null && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								String code = json.getString("code");
								// Only code 200 updates the cache, and any other code changes
								// nothing and shows no message; the landline is never cached here.
								if (code.equals("200")) {
									edit.putString("username", nameStr);
									edit.putString("userphone", phoneStr);
									edit.putString("usermail", emailStr);
									edit.putString("cpname", cnameStr);
									edit.putString("userposition", position);
									edit.putString("usercountry", countryStr);
									edit.putString("usercity", cityStr);
									edit.putString("usersex", sexStr);
									edit.putString("useradress", contactAddr);
									edit.putString("userfax", faxStr);
									// getString throws JSONException when head_img is absent, and
									// the catch below skips the commit and the broadcast; an empty
									// value keeps the cached image URL.
									if(!json.getString("head_img").equals("")){
										edit.putString("head_img", json.getString("head_img"));
									}
									edit.commit();
									
									// The "login" broadcast is sent after the commit, so receivers
									// that read the preferences see the saved values.
									Intent intent = new Intent();
									intent.setAction("login");
									Tools.myActivity.sendBroadcast(intent);

									// The preferences and the broadcast are already handled; the
									// check only guards getString, which needs the fragment to be
									// attached.
									if (!isAdded()) {
										return;
									}
									Laura_toast.showShortToast(
											getString(R.string.suggcess_save),
											Tools.myActivity);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} else {
							if (!isAdded()) {
								return;
							}
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									Tools.myActivity);
						}
					}
				});
			}
		}
	}

	/**
	 * Credentials come from the preferences, with -1 and "" when the user is logged out.
	 */
	private void getProfile() {
		Tools.OpenProgress(getString(R.string.mess), true, null);
		
		final String url = "http://api.exhibit-service.example/userinfoget";
		int userid = sp.getInt("userid", -1);
		String pwd = sp.getString("password", "");
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("userid", userid+""));
			parms.add(new BasicNameValuePair("passwd", pwd));
			DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
				@Override
				public void onCompletedByte(byte[] by) {
				}

				@Override
				public void onCompleted(String str) {
					Log.e("", "获取个人信息===" + str);
					// The dialog closes before the isAdded check, so it is dismissed even if the
					// user has left this screen.
					Tools.CloseProgress();	
					if (!isAdded()) {
						return;
					}
					if (str != null && !str.equals("")) {
						try {
							JSONObject json = new JSONObject(str);
							String code = json.getString("code");
							// Each key present sets both its field and its cache entry, and absent
							// keys leave both unchanged; userphone is taken without fromUTF8,
							// usergh is shown but not cached, and one commit at the end writes
							// everything.
							if (code.equals("200")) {
								if (json.has("username")) {
									name.setText(Tools
											.fromUTF8(json.getString("username")));
									edit.putString("username",
											Tools.fromUTF8(json.getString("username")));
								}
								if (json.has("userphone")) {
									phone.setText(json.getString("userphone"));
									edit.putString("userphone",
											json.getString("userphone"));
								}
								if (json.has("usermail")) {
									email.setText(Tools
											.fromUTF8(json.getString("usermail")));
									edit.putString("usermail",
											Tools.fromUTF8(json.getString("usermail")));
								}
								if (json.has("cpname")) {
									c_name.setText(Tools.fromUTF8(json
											.getString("cpname")));
									edit.putString("cpname",
											Tools.fromUTF8(json.getString("cpname")));
								}
								if (json.has("userposition")) {
									job.setText(Tools.fromUTF8(json
											.getString("userposition")));
									edit.putString("userposition",
											Tools.fromUTF8(json
													.getString("userposition")));
								}
								if (json.has("usercountry")) {
									country.setText(Tools.fromUTF8(json
											.getString("usercountry")));
									edit.putString("usercountry",
											Tools.fromUTF8(json
													.getString("usercountry")));
								}
								if (json.has("usercity")) {
									city.setText(Tools.fromUTF8(json
											.getString("usercity")));
									edit.putString("usercity",
											Tools.fromUTF8(json.getString("usercity")));
								}
								if (json.has("usersex")) {
									sex.setText(Tools.fromUTF8(json
											.getString("usersex")));
									edit.putString("usersex",Tools.fromUTF8(json.getString("usersex")));
								}
								if (json.has("useradress")) {
									adress.setText(Tools.fromUTF8(json
											.getString("useradress")));
									edit.putString("useradress",
											Tools.fromUTF8(json.getString("useradress")));
								}
								if (json.has("userfax")) {
									fax.setText(Tools.fromUTF8(json
											.getString("userfax")));
									edit.putString("userfax",
											Tools.fromUTF8(json.getString("userfax")));
								}
								if (json.has("usergh")) {
									edit_myprofile_zuoji.setText(Tools.fromUTF8(json
											.getString("usergh")));
								}

								// An empty head_img shows the default drawable and also stores ""
								// as the cached URL.
								if (json.has("head_img")) {
									String imageurl = json.getString("head_img");
									if (imageurl != null && !imageurl.equals("")) {
										ImageLoader.getInstance().displayImage(
												imageurl, tou, options,
												animateFirstListener);
									} else {
										tou.setImageResource(R.drawable.image_default_tou);
									}
									edit.putString("head_img", imageurl);
								}
								edit.commit();
							} else if (code.equals("109")) {
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}else{
						// An empty reply refills the fields from the cache written earlier; the
						// landline field is not restored here.
						Laura_toast.showShortToast(getString(R.string.network_not_connected),Tools.myActivity);
						name.setText(sp.getString("username", ""));
						c_name.setText(sp.getString("cpname", ""));
						phone.setText(sp.getString("userphone", ""));
						job.setText(sp.getString("userposition", ""));
						city.setText(sp.getString("usercity", ""));
						country.setText(sp.getString("usercountry", ""));
						sex.setText(sp.getString("usersex", ""));
						adress.setText(sp.getString("useradress", ""));
						fax.setText(sp.getString("userfax", ""));
						email.setText(sp.getString("usermail", ""));
						String imageurl = sp.getString("head_img", "");
						if (imageurl != null && !imageurl.equals("")) {
							ImageLoader.getInstance().displayImage(
									imageurl, tou, options,
									animateFirstListener);
						} else {
							tou.setImageResource(R.drawable.image_default_tou);
						}
					}
				}
			});
	}
	
	@Override  
    public void onDestroy()  
    {  
		// This undoes the resize mode set in onCreateView and closes the menu, so the next screen
		// does not open with the menu showing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		menu.closeMenu();
        super.onDestroy();  
    }

	@Override
	public void onLeftClick(View v) {
		// Opening the menu switches the window back to pan mode.
		menu.toggle();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onRightClick(View v) {
		// The right title button saves the profile through subProfile's validation and upload.
		subProfile();
	}
}

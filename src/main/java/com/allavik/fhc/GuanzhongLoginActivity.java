/*
 * Runs the audience login screen: it sizes its widgets from the screen width, lets the user pick
 * phone or email login, and opens an area-code picker for phone. The `type` field is set by the
 * action sheet or by tapping the area-code text, and it decides which validation runs and which
 * numeric type is posted. A response with code "200" writes the account into the "userinfo"
 * preferences, starts push registration, opens MainActivity with the extra "jianjie", sets
 * RESULTCODE_GUANZHONG and finishes.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.DisplayUtil;
import com.allavik.util.JPushUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.ScreenUtils;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanzhongLoginActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener{
	public static final String TAG = "GuanzhongLoginActivity";
	private TopBarView guanzhongTopbar;
	private TextView registerText,loginText,quhaoText,emailText,forgetText;
	private EditText nameEdit,pwdEdit;
	private LinearLayout  nameLinear,selLinear,rightLinear;
	private ImageView xialaImage;
	/**
	 * Request code for the area-code picker; RESULTCODE_GUANZHONG is both the result expected back
	 * from that picker and the result this screen returns to its caller.
	 */
	public static final int REQUESTCODE_GUANZHONG = 1;
	public static final int RESULTCODE_GUANZHONG = 200;
	private SharedPreferences sp;
	/**
	 * The editor is made once in onCreate and reused; nothing is saved until commit() in the login
	 * callback.
	 */
	private SharedPreferences.Editor edit;
	/**
	 * Extra key for the picked area code; onActivityResult reads it and falls back to 86 when it
	 * is absent.
	 */
	public static final String ARG_AREACODE = "areaCode";
	/**
	 * Starts as "email", so a login with no prior choice is validated as an email and sent with
	 * type "2".
	 */
	private String type = "email";
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guangzhong_login);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		initView();
	}

	private void initView(){
		registerText = (TextView) findViewById(R.id.Text_Register);
		// Sizes are fractions of Constant.WIDTH on a 750-unit design grid; multiplying before
		// dividing keeps precision, e.g. WIDTH 1080 gives 1080*631/750 = 908 px wide and
		// 1080*94/750 = 135 px high after integer truncation.
		setLinearLayoutParams(registerText, Constant.WIDTH *631/750, Constant.WIDTH *94/750);
		registerText.setOnClickListener(this);
		loginText = (TextView) findViewById(R.id.Text_Login);
		setLinearLayoutParams(loginText, Constant.WIDTH *631/750, Constant.WIDTH *94/750);
		loginText.setOnClickListener(this);
		quhaoText = (TextView) findViewById(R.id.Text_quhao);
		quhaoText.setOnClickListener(this);
		emailText = (TextView) findViewById(R.id.Text_email);
 
		forgetText = (TextView) findViewById(R.id.Text_forget);
		setLinearLayoutParams(forgetText, Constant.WIDTH *631/750, LinearLayout.LayoutParams.WRAP_CONTENT);
		forgetText.setOnClickListener(this);
		
		pwdEdit = (EditText) findViewById(R.id.Edit_pwd);
		setLinearLayoutParams(pwdEdit, Constant.WIDTH *631/750, Constant.WIDTH *94/750);
		nameEdit = (EditText) findViewById(R.id.Edit_name);
		selLinear = (LinearLayout) findViewById(R.id.Linear_sel);
		setLinearLayoutParams(selLinear, Constant.WIDTH *207/750, Constant.WIDTH *94/750);
		selLinear.setOnClickListener(this);
		nameLinear = (LinearLayout) findViewById(R.id.Linear_name);
		setLinearLayoutParams(nameLinear, Constant.WIDTH *631/750, Constant.WIDTH *94/750);
		rightLinear = (LinearLayout) findViewById(R.id.Linear_right);
		setRelativeLayoutParams(rightLinear, Constant.WIDTH *402/750, Constant.WIDTH *94/750);
		xialaImage = (ImageView) findViewById(R.id.Image_xiala);
		setLinearLayoutParams(xialaImage, Constant.WIDTH *28/750, Constant.WIDTH *14/750);
		// The margins are changed on the params object the view already holds, so no further
		// setLayoutParams call is made; the cast succeeds only if those params are
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params =   (LinearLayout.LayoutParams)xialaImage.getLayoutParams();
		//设置左右外边距
		params.setMargins(Constant.WIDTH *34/750,0, Constant.WIDTH *22/750,0);
		guanzhongTopbar = (TopBarView) findViewById(R.id.TopbarView_guanzhong);
		guanzhongTopbar.setOnTitleBarClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Linear_sel:
			new ActionSheetDialog(context)
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			
			.setTitle(getString(R.string.sel_login_type))
			.addSheetItem(getString(R.string.phone), ActionSheetDialog.SheetItemColor.Anhei,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Choosing phone changes the hint and keyboard and opens the picker
							// right away; the area-code text becomes visible only when the picker
							// returns RESULTCODE_GUANZHONG.
							type = "phone";
							emailText.setText(R.string.phone);
							nameEdit.setHint(R.string.input_phone);
							nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
							startActivityForResult(new Intent(context, SelAreaCodeActivity.class), REQUESTCODE_GUANZHONG);
				          
						}
					})
			.addSheetItem(getString(R.string.email), ActionSheetDialog.SheetItemColor.Hong,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							type = "email";
							emailText.setText(R.string.email);
							// Email mode hides the area-code prefix and gives the field 10 dp of
							// horizontal padding, converted with the screen density.
							quhaoText.setVisibility(View.GONE);
							nameEdit.setHint(R.string.input_email);
							nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
							float density = ScreenUtils.getScreenDensity(context);
							nameEdit.setPadding(DisplayUtil.dip2px(10, density), 0, DisplayUtil.dip2px(10, density), 0);
							
							
						}
					}).show();
			break;
		case R.id.Text_quhao:
			// Tapping the prefix forces phone mode even if the label still shows email.
			type = "phone";
			startActivityForResult(new Intent(context, SelAreaCodeActivity.class), REQUESTCODE_GUANZHONG);
			break;
		case R.id.Text_Login:
			// Every space is removed, not just the ends, so input of only spaces counts as empty
			// and the 6-character minimum is checked on the stripped password.
			String name = nameEdit.getText().toString().replace(" ", "");
			String pwd = pwdEdit.getText().toString().replace(" ", "");
			if( name.equals("") || pwd.equals("")){
				Laura_toast.showShortToast(getString(R.string.input_null), this);
			}
			else if (pwd.length() < 6){
				Laura_toast.showShortToast(getString(R.string.pwd_length), this);
			}else{
				// The string passed on becomes the "type" parameter: "2" for email, "1" for phone.
				if(type.equals("email")){
					if(Tools.isEmail(name)){
						UserPhoneLogin("2");
						
					}else{
						Laura_toast.showShortToast(getString(R.string.email_error), this);
					}
				}else{
					if(Tools.testMobile(name)){
						UserPhoneLogin("1");
					}else {
						Laura_toast.showShortToast(getString(R.string.phone_error), this);
					}
				}
				
			}
			break;
		case R.id.Text_Register:
			// Registration's outcome comes back in onActivityResult, where a MAINRESULT closes
			// this screen too.
			startActivityForResult(new Intent(context, RegisterActivity.class), RegisterActivity.REQUESTCODE_REGISSTER);
		
			
 
			break;
		case R.id.Text_forget:
			// 忘记密码
			startActivity(new Intent(context, ForgetActivity.class));
			break;
		default:
			break;
		}
		
	}
	//type 登录帐号所属哪种类型 1：phone 2：email
	private void UserPhoneLogin(final String type){
		// Serves both phone and email logins; it reads both fields again and strips spaces the
		// same way as the click handler did.
		String url = "http://api.example/phonelogin";
		
		final String name = nameEdit.getText().toString().replace(" ", "");
		final String pwd = pwdEdit.getText().toString().replace(" ", "");
		List<BasicNameValuePair > parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_phone", name));
		parms.add(new BasicNameValuePair("passwd", pwd));
		parms.add(new BasicNameValuePair("type", type));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		// Sends whatever the area-code text currently shows, even when that text is hidden in
		// email mode.
		parms.add(new BasicNameValuePair("country", quhaoText.getText().toString().trim()));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
				
			}

			@Override
			public void onCompleted(String result) {
				Log.e("", "登录返回===" + result);
				// A null or empty response is reported as a network failure and nothing is stored.
				if(result==null || result.equals("")){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), GuanzhongLoginActivity.this);
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A missing "code" key or a missing "userid", "username", "cpname" or
					// "head_img" key throws JSONException; it is only printed, so no toast appears
					// and the screen stays open.
					if(json.getString("code").equals("200")){
						Laura_toast.showShortToast(getString(R.string.login_ok), GuanzhongLoginActivity.this);
						// The push alias is the fixed prefix followed by the numeric user id, e.g.
						// userid 42 gives "ppkc1642".
						new JPushUtil(context, "ppkc16" + json.getInt("userid"), null).startJPush();
						edit.putInt("userid", json.getInt("userid"));
						edit.putBoolean("isLogin", true);
						edit.putString("email", name);
						edit.putString("password", pwd);
						// This `type` is the method parameter, which shadows the field, so "1"
						// stores "phone" and any other value stores "email".
						if(type.equals("1")){
							edit.putString("type", "phone");
						}else{
							edit.putString("type", "email");
						}
						
						edit.putString("shenfen", "guanzhong");
						edit.putString("username", Tools.fromUTF8(json.getString("username")));
						edit.putString("cpname", Tools.fromUTF8(json.getString("cpname")));
						edit.putString("head_img", json.getString("head_img"));
						// commit() writes synchronously, so the stored login is on disk before
						// MainActivity starts.
						edit.commit();
						Intent in = new Intent();
						in.setClass(GuanzhongLoginActivity.this, MainActivity.class);	
						in.putExtra("type", "jianjie");
						startActivity(in);
						// The result is set before finish() so the caller receives
						// RESULTCODE_GUANZHONG.
						setResult(RESULTCODE_GUANZHONG);
						finish();
					}else{
						Laura_toast.showShortToast(getString(R.string.login_error), GuanzhongLoginActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	//邮箱登录
	private void userEmailLogin(){
	 
		// Posts only email and password to a different endpoint; a success opens MainActivity
		// without writing any preferences.
		String url = "http://api.example/maillongin";
		String email = nameEdit.getText().toString().replace(" ", "");
		String pwd = pwdEdit.getText().toString().replace(" ", "");
		
		List<BasicNameValuePair > parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_mail", email));
		parms.add(new BasicNameValuePair("passwd", pwd));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			
			@Override
			public void onCompletedByte(byte[] data) {
				
				
			}
			
			@Override
			public void onCompleted(String result) {
				Log.e("", "邮箱登录返回===" + result);
				if(result==null || result.equals("")){
					Laura_toast.showShortToast(getString(R.string.network_not_connected), GuanzhongLoginActivity.this);
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(result);
					if(json.getString("code").equals("200")){
						Laura_toast.showShortToast(getString(R.string.login_ok), GuanzhongLoginActivity.this);
						
						Intent in = new Intent();
						in.setClass(GuanzhongLoginActivity.this, MainActivity.class);	
						in.putExtra("type", "jianjie");
						startActivity(in);
						setResult(RESULTCODE_GUANZHONG);
						finish();
					}else{
						Laura_toast.showShortToast(getString(R.string.login_error), GuanzhongLoginActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUESTCODE_GUANZHONG && resultCode == RESULTCODE_GUANZHONG){
			// Shown with a leading plus, e.g. 1 becomes "+1"; data is dereferenced without a null
			// check once the codes match.
			int areaCode = data.getIntExtra(ARG_AREACODE, 86);
			quhaoText.setText("+" + areaCode);
			quhaoText.setVisibility(View.VISIBLE);
			ScreenUtils.getScreenDensity(context);
		}else if(requestCode == RegisterActivity.REQUESTCODE_REGISSTER && resultCode == RegisterActivity.MAINRESULT){
			setResult(RESULTCODE_GUANZHONG);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onLeftClick(View v) {
		finish();
		
	}

	@Override
	public void onRightClick(View v) {
		// 跳过登录，进入主页
		this.setResult(RESULTCODE_GUANZHONG);
		Intent in = new Intent();
		in.setClass(this, MainActivity.class);
		in.putExtra("type", "jianjie");
		this.startActivity(in);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Tags this screen for analytics under a fixed page name; the matching onPageEnd call in
		// onPause closes the page span.
		MobclickAgent.onPageStart("观众登录");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("观众登录");
		MobclickAgent.onPause(this);
	}
}

/*
 * Logs an exhibitor in. A tap checks that name and password are non-empty after removing spaces,
 * then posts them with the UI language. On a reply code of "200" it saves the account fields in
 * the "userinfo" preferences and registers a push alias built from the userid. It then opens the
 * main screen if judge_myprofile finds the profile complete, or the profile screen if not. Both
 * success and the top bar's right button return RESULTCODE_EXHIBITOR to the caller before
 * finishing.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.JPushUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorLoginActivity extends BaseActivity implements TopBarView.onTitleBarClickListener, View.OnClickListener{

	private TopBarView exhibitorLoginTopBar;
	private EditText nameEdit, pwdEdit;
	private TextView loginText;
	private TextView textText;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	public static final String TAG = "ExhibitorLoginActivity";
	
	/**
	 * Request code for callers starting this screen; RESULTCODE_EXHIBITOR is what it sets on
	 * success or skip.
	 */
	public static final int REQUESTCODE_EXHIBITOR = 2;// 发起登录请求的code
	public static final int RESULTCODE_EXHIBITOR = 200;// 登录成功后返回的code
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_login);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		edit = sp.edit();
		
		initView();
	}

	private void initView() {
		exhibitorLoginTopBar = (TopBarView) findViewById(R.id.TopbarView_ExhibitorLogin);
		exhibitorLoginTopBar.setOnTitleBarClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.Edit_name_ExhibitorLogin);
		// Sizes scale with Constant.WIDTH as a share of 750; at WIDTH 750 the field is 631 by 94.
		setLinearLayoutParams(nameEdit, Constant.WIDTH*631/750, Constant.WIDTH*94/750);

		pwdEdit = (EditText) findViewById(R.id.Edit_pwd_ExhibitorLogin);
		setLinearLayoutParams(pwdEdit, Constant.WIDTH*631/750, Constant.WIDTH*94/750);

		textText = (TextView) findViewById(R.id.Text_text_ExhibitorLogin);
		setLinearLayoutParams(textText, Constant.WIDTH*631/750, LinearLayout.LayoutParams.WRAP_CONTENT);

		loginText = (TextView) findViewById(R.id.Text_login_ExhibitorLogin);
		setLinearLayoutParams(loginText, Constant.WIDTH*631/750, Constant.WIDTH*94/750);
		loginText.setOnClickListener(this);
	}

	private void login() {
		String url = "http://api.example/exhibitorlogin";
		// Spaces anywhere are removed, the same way onClick does, so the values sent match the
		// ones it checked.
		final String name = nameEdit.getText().toString().replace(" ", "");
		final String pwd = pwdEdit.getText().toString().replace(" ", "");
		
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_name", name));  
		parms.add(new BasicNameValuePair("passwd", pwd));  
		parms.add(new BasicNameValuePair("lang", getLanguage()));  
		
		DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
			
			@Override public void onCompletedByte(byte[] by) {}
			
			@Override
			public void onCompleted(String str) {
				// The progress dialog is closed before the reply is handled, whatever the outcome.
				Tools.CloseProgress();
				Log.e("", "展商登录返回==="+str);
				if(str != null && !str.equals("")){
					try {
						JSONObject json = new JSONObject(str);
						// Only the string "200" counts as success; other codes show the login
						// error, and malformed JSON is only printed.
						if(json.getString("code").equals("200")){
							Laura_toast.showShortToast(getString(R.string.login_ok), ExhibitorLoginActivity.this);		
							// The alias is a fixed prefix followed by the numeric userid.
							new JPushUtil(context, "ppkc16"+json.getInt("userid"), null).startJPush();//展商别名推送
							edit.putInt("userid", json.getInt("userid"));
		            		edit.putBoolean("isLogin", true);
		            		edit.putString("email", name);
							edit.putString("password", pwd);
		    				edit.putString("type", "zhanshang");
		    				edit.putString("shenfen", "zhanshang");
		    				edit.putString("username", Tools.fromUTF8(json.getString("username")));
		    				edit.putString("cpname", Tools.fromUTF8(json.getString("cpname")));
		    				edit.putString("head_img", json.getString("head_img"));
		            		edit.commit();
		            		// judge_myprofile reads the values just committed plus phone, mail and
		            		// position, which this login never writes, so those must come from
		            		// earlier saves.
		            		if(judge_myprofile()){
		            			//资料完整，进入首页
		            			Intent in = new Intent(ExhibitorLoginActivity.this, MainActivity.class);
		            			in.putExtra("type", "jianjie");
		            			startActivity(in);
		            		}else{
		            			//进入展商信息
		            			Intent in = new Intent(ExhibitorLoginActivity.this, Zhanshang_profileActivity.class);
		            			startActivity(in);
		            		}
		            		// The result is set before finish() so the caller receives it.
		            		setResult(RESULTCODE_EXHIBITOR);
		    				finish();
		    			}else{
		    				Laura_toast.showShortToast(getString(R.string.login_error), ExhibitorLoginActivity.this);
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Laura_toast.showShortToast(getString(R.string.network_not_connected), ExhibitorLoginActivity.this);
				}
			}
		});
	}

	//判断展商信息是否完整
	private boolean judge_myprofile() {
		String name = sp.getString("username", "");
		String company = sp.getString("cpname", "");
		String mobile = sp.getString("userphone", "");
		String email = sp.getString("usermail", "");
		String position = sp.getString("userposition", "");
		// Any one empty field marks the profile incomplete.
		if(name.equals("") || company.equals("") || mobile.equals("") || email.equals("") || position.equals("")){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}
	
	@Override
	public void onRightClick(View v) {
		// Skipping login returns the same result code as success and opens the main screen.
		setResult(RESULTCODE_EXHIBITOR);
		Intent in = new Intent();
		in.setClass(context, MainActivity.class);
		in.putExtra("type", "jianjie");
		startActivity(in);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Text_login_ExhibitorLogin:
			String name = nameEdit.getText().toString().replace(" ", "");
			String pwd = pwdEdit.getText().toString().replace(" ", "");
			// Input made only of spaces becomes empty after removal and is rejected here.
			if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)){
				Laura_toast.showShortToast(getString(R.string.input_null),Tools.myActivity);
			}else{
				login();
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("展商登录");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("展商登录");
		MobclickAgent.onPause(this);
	}
}

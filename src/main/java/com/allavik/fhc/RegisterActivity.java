/*
 * Implements a registration screen where a user signs up either by email or by phone number plus
 * SMS code. The `type` field holds the current mode. The selector dialog and the area-code label
 * switch it and reset the form, and phone mode opens SelAreaCodeActivity, whose result becomes the
 * `quhaoText` prefix later sent as the country parameter. The code button posts the phone number
 * and starts a 60-second countdown that a background thread drives through `handle_control`. The
 * top-bar right button validates the form and calls the email or phone registration request. A
 * "200" reply saves the account into the "userinfo" preferences, starts JPush, opens MainActivity
 * and finishes with MAINRESULT.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener{
	public static final String TAG="RegisterActivity";
	private LinearLayout rightLinear,selLinear,nameLinear,codeLinear;
	private TopBarView registerTopbar;
	private EditText nameEdit,pwdEdit,pwdAgainEdit,codeEdit;
	private TextView emailText,quhaoText,codeText;
	private ImageView xialaImage;
	/**
	 * Opened in onCreate; the shared `edit` is filled and committed by both registration
	 * callbacks.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor edit;
    public static final int REQUESTCODE_REGISSTER=0;
	public static final int MAINRESULT=6;
    
	/**
	 * Starts as "email"; the phone sheet item and the area-code label set it to "phone", and
	 * onRightClick branches on it.
	 */
	private String type = "email";
	/**
	 * Intent extra key read in onActivityResult for the chosen area code.
	 */
	public static final String ARG_AREACODE = "areaCode";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		edit = sp.edit();
		initView();
	}
	private void initView(){
		quhaoText=(TextView) findViewById(R.id.Text_quhao_Register);
		quhaoText.setOnClickListener(this);
		emailText=(TextView) findViewById(R.id.Text_email_Register);
		
		pwdEdit=(EditText) findViewById(R.id.Edit_pwd_Register);
		// Sizes are scaled from a 750-unit design width, multiplying before dividing to keep
		// integer precision: with WIDTH 1080, width is 1080*631/750 = 908 and height 1080*94/750 =
		// 135.
		setLinearLayoutParams(pwdEdit, Constant.WIDTH*631/750, Constant.WIDTH*94/750);
		
		pwdAgainEdit=(EditText) findViewById(R.id.Edit_pwdAgain_Regiser);
		setLinearLayoutParams(pwdAgainEdit, Constant.WIDTH*631/750, Constant.WIDTH*94/750);
		
		nameEdit=(EditText) findViewById(R.id.Edit_name_Register);
		
		selLinear=(LinearLayout) findViewById(R.id.Linear_sel_Register);
		setLinearLayoutParams(selLinear, Constant.WIDTH*207/750, Constant.WIDTH*94/750);
		selLinear.setOnClickListener(this);
		nameLinear=(LinearLayout) findViewById(R.id.Linear_name_Register);
		setLinearLayoutParams(nameLinear, Constant.WIDTH*631/750, Constant.WIDTH*94/750);
		
		rightLinear=(LinearLayout) findViewById(R.id.Linear_right_Register);
		setRelativeLayoutParams(rightLinear, Constant.WIDTH*402/750, Constant.WIDTH*94/750);
		
		xialaImage=(ImageView) findViewById(R.id.Image_xiala_Register);
		setLinearLayoutParams(xialaImage, Constant.WIDTH*28/750, Constant.WIDTH*14/750);
		// Margins are applied after the size call, and the cast requires the image to sit inside a
		// LinearLayout.
		LinearLayout.LayoutParams xialaImageLp=(LinearLayout.LayoutParams) xialaImage.getLayoutParams();
		xialaImageLp.setMargins(Constant.WIDTH*42/750, 0, Constant.WIDTH*30/750, 0);
		
		registerTopbar=(TopBarView) findViewById(R.id.TopbarView_register);
		registerTopbar.setOnTitleBarClickListener(this);
		
		codeText=(TextView) findViewById(R.id.Text_code_Register);
		setLinearLayoutParams(codeText, Constant.WIDTH*207/750, Constant.WIDTH*94/750);
		codeText.setOnClickListener(this);
		
		codeEdit=(EditText) findViewById(R.id.Edit_code_Register);
		setRelativeLayoutParams(codeEdit, Constant.WIDTH*402/750, Constant.WIDTH*94/750);
		codeLinear=(LinearLayout) findViewById(R.id.Linear_code_Register);
		setLinearLayoutParams(codeLinear, Constant.WIDTH*631/750, Constant.WIDTH*94/750);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only when both the picker's request code and its result code match; 86 is used
		// when the extra is absent.
		if(requestCode == SelAreaCodeActivity.REQUESTCODEE_SEL_AREACODE && resultCode == SelAreaCodeActivity.RESULTCODEE_SEL_AREACODE){
			int areaCode = data.getIntExtra(ARG_AREACODE, 86);
			// The shown text, e.g. "+86", is read back and trimmed as the country value in both
			// phone requests.
			quhaoText.setText("+" + String.valueOf(areaCode));
			quhaoText.setVisibility(View.VISIBLE);
			ScreenUtils.getScreenDensity(context);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Linear_sel_Register:
			// Action sheet whose two items switch between phone and email modes, each clearing the
			// name and both password fields.
			new ActionSheetDialog(context).builder().setCancelable(true)
			.setCanceledOnTouchOutside(true).setTitle(getString(R.string.sel_login_type))
			.addSheetItem(getString(R.string.phone), ActionSheetDialog.SheetItemColor.Anhei,
			new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Phone mode shows the code row, expects phone input and opens the area-code
					// picker straight away.
					type = "phone";
					emailText.setText(R.string.phone);
					codeLinear.setVisibility(View.VISIBLE);
					nameEdit.setText("");
					nameEdit.setHint(R.string.input_phone);
					nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
					pwdEdit.setText("");
					pwdAgainEdit.setText("");
					startActivityForResult(new Intent(context,SelAreaCodeActivity.class), SelAreaCodeActivity.REQUESTCODEE_SEL_AREACODE);
				}
			})
			.addSheetItem(getString(R.string.email), ActionSheetDialog.SheetItemColor.Hong,
            new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                     	// Email mode hides the area code and code row, and resets the name field
                     	// to 10dp side padding for the current density.
                     	type = "email";
    					emailText.setText(R.string.email);
    					quhaoText.setVisibility(View.GONE);
    					codeLinear.setVisibility(View.GONE);
    					nameEdit.setText("");
    					nameEdit.setHint(R.string.input_email);
    					nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    					pwdEdit.setText("");
    					pwdAgainEdit.setText("");
    					float dmyt = ScreenUtils.getScreenDensity(context);
    					nameEdit.setPadding(DisplayUtil.dip2px(10, dmyt), 0, DisplayUtil.dip2px(10, dmyt), 0);
                    }
            }).show();
			break;
		case R.id.Text_quhao_Register:
			// Tapping the area code also forces phone mode before reopening the picker.
			type = "phone";
			startActivityForResult(new Intent(context,SelAreaCodeActivity.class), SelAreaCodeActivity.REQUESTCODEE_SEL_AREACODE);
			break;
		case R.id.Text_code_Register:	
			// The progress dialog opens before validation, so the failing branch must close it
			// here; on success the request callback closes it.
			Tools.OpenProgress(getString(R.string.mess), false, null);
			if (Tools.testMobile(nameEdit.getText().toString().replace(" ", "")))
				getVerificationCode("1");
			else {
				Laura_toast.showShortToast(getString(R.string.phone_error), RegisterActivity.this);
				Tools.CloseProgress();
			}
			break;
		default:
			break;
		}

	}
	// 获取验证码
	private void getVerificationCode(String asktype) {
		// Posts the space-stripped phone number with asktype, language and area code. The callback
		// closes the progress dialog and toasts the server's "msg". It starts the countdown only
		// when "code" is "200". A null or empty reply gives the network toast. A JSON error is
		// only printed, with the dialog already closed.
		String url = "http://api.example/phoneregister";
		String phone=nameEdit.getText().toString().replace(" ", "");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_phone", phone));
		parms.add(new BasicNameValuePair("asktype", asktype));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("contury", quhaoText.getText().toString().trim()));
		// The Handler is created on the calling thread, which here is the UI thread from onClick.
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
					@Override
					public void onCompleted(String str) {
						Tools.CloseProgress();
						Log.e("", "获取验证码返回===" + str);
						if (str != null && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								String result = json.getString("code");
								Laura_toast.showShortToast(json.getString("msg"), RegisterActivity.this);
								if (result.equals("200")) {
									get_time();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else
							Laura_toast.showShortToast(getString(R.string.network_not_connected), RegisterActivity.this);
					}

					@Override
					public void onCompletedByte(byte[] by) {
					}
				});
	}
	/**
	 * Disables the button and shows 60 at once. The thread then sleeps one second before each
	 * message, sending 60 down to 0: 61 messages, so the button is re-enabled about 61 seconds
	 * later.
	 */
	private void get_time() {
		codeText.setEnabled(false);
		codeText.setText("60" + getString(R.string.miao_hou));
		new Thread() {
			public void run() {
				for (int i = 60; i >= 0; i--) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handle_control.sendEmptyMessage(i);
				}
			}
		}.start();

	}
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread; `what` carries the seconds left.
	 */
	Handler handle_control = new Handler() {
		public void handleMessage(Message msg) {
			int time = msg.what;
			codeText.setText(time + getString(R.string.miao_hou));
			// At 0 the countdown text is replaced by the get-code label and the button works
			// again.
			if (time == 0) {
				codeText.setEnabled(true);
				codeText.setText(getString(R.string.get_sms_code));
			}

		}
	};
	/**
	 * The `type` parameter hides the field of the same name. With "1" the typed code is sent as
	 * "validation"; any other value sends a fixed one, and the shown code only passes "1". The
	 * password comes from the confirmation field, which onRightClick has already checked equals
	 * the first.
	 */
	private void UserPhoneRegister(final String type) {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/phoneregister_setpasswd";
		final String phone = nameEdit.getText().toString().replace(" ", "");
		String verilication = codeEdit.getText().toString().replace(" ", "");
		final String password = pwdAgainEdit.getText().toString().replace(" ", "");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_phone", phone));
		if (type.equals("1")){
			parms.add(new BasicNameValuePair("validation", verilication));
		}else{
			parms.add(new BasicNameValuePair("validation", "1111"));
		}
		parms.add(new BasicNameValuePair("passwd", password));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("country", quhaoText.getText().toString().trim()));
		parms.add(new BasicNameValuePair("regtype", "1"));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
					@Override
					public void onCompleted(String str) {
						Tools.CloseProgress();
						Log.e("", "手机注册返回==="+str);
						if (str != null && !str.equals("")) {
							try {
								JSONObject json=new JSONObject(str);
								String result=json.getString("code");
								Laura_toast.showShortToast(json.getString("msg"), RegisterActivity.this);
								// On success the JPush alias is a prefix plus the user id, so user
								// id 42 gives "ppkc1642". The id, login flag, phone, password and
								// mode are then committed synchronously before MainActivity opens.
								if(result.equals("200")){
									//向极光注册用户
									JPushUtil jpush = new JPushUtil(context, "ppkc16".concat(String.valueOf(json.getInt("userid"))), null);
									jpush.startJPush();
									edit.putInt("userid", json.getInt("userid"));
									edit.putBoolean("isLogin", true);
									edit.putString("phone", phone);
									edit.putString("password", password);
									edit.putString("type", "phone");
									edit.putString("shenfen", "guanzhong");
									edit.commit();
									Intent in=new Intent();
									in.setClass(RegisterActivity.this, MainActivity.class);
									in.putExtra("type", "ziliao");
									startActivity(in);
									// MAINRESULT tells the activity that started this screen that
									// registration succeeded.
									setResult(MAINRESULT);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else
							Laura_toast.showShortToast(getString(R.string.network_not_connected), RegisterActivity.this);
					}
					@Override
					public void onCompletedByte(byte[] by) {
					}
				});
		
	}
	/**
	 * Same flow as the phone request, but it sends only the email, password and language, and
	 * stores "email" instead of "phone".
	 */
	private void UserEmailRegister() {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/mailregister";
		final String user_email = nameEdit.getText().toString().replace(" ", "");
		final String password = pwdAgainEdit.getText().toString().replace(" ", "");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_mail", user_email));
		parms.add(new BasicNameValuePair("passwd", password));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
					@Override
					public void onCompleted(String str) {
						Tools.CloseProgress();
						Log.e("", "邮箱注册返回==="+str);
						if (str != null && !str.equals("")) {
							try {
								JSONObject json=new JSONObject(str);
								String result=json.getString("code");
								Laura_toast.showShortToast(json.getString("msg"), RegisterActivity.this);
								if(result.equals("200")){
									//向极光注册用户
									JPushUtil jpush = new JPushUtil(context, "ppkc16".concat(String.valueOf(json.getInt("userid"))), null);
									jpush.startJPush();
									edit.putInt("userid", json.getInt("userid"));
									edit.putBoolean("isLogin", true);
									edit.putString("email", user_email);
									edit.putString("password", password);
									edit.putString("type", "email");
									edit.putString("shenfen", "guanzhong");
									edit.commit();
									Intent in=new Intent();
									in.setClass(RegisterActivity.this, MainActivity.class);
									in.putExtra("type", "ziliao");
									startActivity(in);
									setResult(MAINRESULT);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else
							Laura_toast.showShortToast(getString(R.string.network_not_connected), RegisterActivity.this);
					}
					@Override
					public void onCompletedByte(byte[] by) {
					}
				});
		
	}
	@Override
	public void onLeftClick(View v) {
		// Leaves without setting a result.
		finish();
	}
	@Override
	public void onRightClick(View v) {
		// Checks run in order: all three fields non-empty, passwords equal, both 6 to 12
		// characters, then the mode. Spaces are removed first, so "abc 123" counts as "abc123",
		// length 6, and passes. Email mode registers at once. Phone mode also needs a valid mobile
		// number and a non-empty code.
		if (nameEdit.getText().toString().replace(" ", "").equals("")
				|| pwdEdit.getText().toString().replace(" ", "").equals("")
				|| pwdAgainEdit.getText().toString().replace(" ", "").equals("")) {
			Laura_toast.showShortToast(getString(R.string.input_null), RegisterActivity.this);
		} else if (!pwdEdit.getText().toString().replace(" ", "").equals(pwdAgainEdit.getText().toString().replace(" ", ""))) {
			Laura_toast.showShortToast(getString(R.string.no_two_pwd), RegisterActivity.this);
		} else if ((pwdEdit.getText().toString().replace(" ", "").length() < 6 || pwdEdit.getText().toString().replace(" ", "").length() > 12)
				|| (pwdAgainEdit.getText().toString().replace(" ", "").length() < 6 || pwdAgainEdit.getText().toString()
								.replace(" ", "").length() > 12))
			Laura_toast.showShortToast(getString(R.string.pwd_length), RegisterActivity.this);
		else if (type.equals("email"))
			UserEmailRegister();
		else if(!Tools.testMobile(nameEdit.getText().toString().replace(" ", "")))
			Laura_toast.showShortToast(getString(R.string.phone_error), RegisterActivity.this);
		else if (codeEdit.getText().toString().replace(" ", "").equals(""))
			Laura_toast.showShortToast(getString(R.string.input_null), RegisterActivity.this);
		else
			UserPhoneRegister("1");
	}
	 @Override
		protected void onResume() {
			super.onResume();
			// Page tracking starts here and ends in onPause, so each resume is paired with a
			// pause.
			MobclickAgent.onPageStart("注册");
			MobclickAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("注册");
			MobclickAgent.onPause(this); 
		}

}

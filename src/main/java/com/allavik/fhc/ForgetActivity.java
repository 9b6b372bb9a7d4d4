/*
 * Password-reset screen where the user picks phone or email as the account, requests a
 * verification code, then sends a new password with that code. The `type` field holds "phone" or
 * "email" and is shared by every step: it changes the labels, picks asktype "1" or "2" for the
 * code request, and picks which format check runs on submit. Choosing phone opens
 * SelAreaCodeActivity, and onActivityResult puts the chosen area code into quhaoText, which both
 * requests send as the country. A successful code request starts a 60-second countdown thread that
 * posts to handle_control. A successful reset finishes the activity.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ForgetActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener {
	private TopBarView ForgetTopbar;
	/**区号*/
	public static final String ARG_AREACODE="areaCode";
	/**验证方式*/
	private String type="email";
	/**选择手机区号*/
	private TextView quhaoText;
	/**选择类型 手机|邮箱*/
	private TextView emailText;
	/**获取验证码*/
	private TextView codeText;
	/**密码*/
	private EditText pwdEdit;
	/**确认密码*/
	private EditText pwdAgainEdit;
	/**账号名字*/
	private EditText nameEdit;
	/**验证码*/
	private EditText codeEdit;
	/**下拉图标*/
	private ImageView xialaImage;
	/**手机邮箱选择*/
	private LinearLayout selLinear;
	private LinearLayout nameLinear;
	private LinearLayout codeLinear;
	private LinearLayout rightLinear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// Stores this screen in the static Tools.myActivity; each screen shown here sets it when
		// created.
		Tools.myActivity=ForgetActivity.this;
		initView();
	}

	private void initView() {
		quhaoText=(TextView) findViewById(R.id.Text_quhao_Forget);
		emailText=(TextView) findViewById(R.id.Text_email_Forget);
		pwdEdit=(EditText) findViewById(R.id.Edit_pwd_Forget);
		// Sizes scale Constant.WIDTH against a 750-unit design width, with the multiply done
		// before the integer divide. For example, WIDTH 1080 gives 1080*631/750 = 908 px wide and
		// 1080*94/750 = 135 px high.
		setLinearLayoutParams(pwdEdit, Constant.WIDTH*631/750,
				Constant.WIDTH*94/750);
		pwdAgainEdit=(EditText) findViewById(R.id.Edit_pwdAgain_Regiser);
		setLinearLayoutParams(pwdAgainEdit, Constant.WIDTH*631/750,
				Constant.WIDTH*94/750);
		nameEdit=(EditText) findViewById(R.id.Edit_name_Forget);
		selLinear=(LinearLayout) findViewById(R.id.Linear_sel_Forget);
		setLinearLayoutParams(selLinear, Constant.WIDTH*207/750,
				Constant.WIDTH*94/750);
		selLinear.setOnClickListener(this);
		nameLinear=(LinearLayout) findViewById(R.id.Linear_name_Forget);
		setLinearLayoutParams(nameLinear, Constant.WIDTH*631/750,
				Constant.WIDTH*94/750);
		rightLinear=(LinearLayout) findViewById(R.id.Linear_right_Forget);
		setRelativeLayoutParams(rightLinear, Constant.WIDTH*402/750,
				Constant.WIDTH*94/750);
		xialaImage=(ImageView) findViewById(R.id.Image_xiala_Forget);
		setLinearLayoutParams(xialaImage, Constant.WIDTH*28/750,
				Constant.WIDTH*14/750);
		// The params are read after setLinearLayoutParams, so the margins land on the params that
		// call set. The cast needs the image's parent to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams xialaImageLp=(LinearLayout.LayoutParams) xialaImage.getLayoutParams();
		xialaImageLp.setMargins(Constant.WIDTH*42/750, 0, 
				Constant.WIDTH*30/750, 0);
		ForgetTopbar=(TopBarView) findViewById(R.id.TopbarView_forget);
		ForgetTopbar.setOnTitleBarClickListener(this);
		codeText=(TextView) findViewById(R.id.Text_code_Forget);
		setLinearLayoutParams(codeText, Constant.WIDTH*207/750,
				Constant.WIDTH*94/750);
		codeText.setOnClickListener(this);
		codeEdit=(EditText) findViewById(R.id.Edit_code_Forget);
		setRelativeLayoutParams(codeEdit,Constant.WIDTH*402/750,
				Constant.WIDTH*94/750);
		codeLinear=(LinearLayout) findViewById(R.id.Linear_code_Forget);
		setLinearLayoutParams(codeLinear, Constant.WIDTH*631/750,
				Constant.WIDTH*94/750);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the area-code picker's own request/result pair is handled here. Any other result,
		// such as leaving the picker another way, leaves quhaoText as it was. A missing extra
		// falls back to 86.
		if (requestCode == SelAreaCodeActivity.REQUESTCODEE_SEL_AREACODE && resultCode == SelAreaCodeActivity.RESULTCODEE_SEL_AREACODE) {
			int areaCode = data.getIntExtra(ARG_AREACODE, 86);
			quhaoText.setText(""+areaCode);
			
			quhaoText.setVisibility(View.VISIBLE);
			ScreenUtils.getScreenDensity(context);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {
		// Only plain spaces are stripped from each field; other whitespace is kept.
		final String user = nameEdit.getText().toString().replace(" ", "");
		final String pwd=pwdEdit.getText().toString().replace(" ", "");
		final String re_pwd = pwdAgainEdit.getText().toString().replace(" ", "");
		final String code = codeEdit.getText().toString().replace(" ", "");
		if (user.equals("") || pwd.equals("") || re_pwd.equals("") || code.equals(""))
			Laura_toast.showShortToast(getString(R.string.input_null), this);
		else
		{
			// Matching passwords are checked before the identifier's format, so a mismatch is
			// reported first.
			if (pwd.equals(re_pwd)) {
				if (type.equals("email")) {

					if (Tools.isEmail(user))
					{
                        // Email mode: the identifier must pass Tools.isEmail before any request is
                        // sent.
                        UserPhoneRePassword("2");
					}
					else
					{
						Laura_toast.showShortToast(getString(R.string.email_error), this);
					}

				}else {
					// Phone mode: only the number is checked by Tools.testMobile. The area code in
					// quhaoText is not checked.
					if (Tools.testMobile(user)) {
                        UserPhoneRePassword("1");
					}else {
						Laura_toast.showShortToast(getString(R.string.phone_error), this);
					}
				}
				
			}else {
				Laura_toast.showShortToast(getString(R.string.no_two_pwd), this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Linear_sel_Forget:
			// The action sheet switches the mode. Phone also opens the area-code picker at once.
			// Email clears and hides the area code, so email requests send an empty country.
			new ActionSheetDialog(context).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getString(R.string.sel_login_type))
			.addSheetItem(getString(R.string.phone), ActionSheetDialog.SheetItemColor.Anhei,
					new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							type="phone";
							emailText.setText(R.string.phone);
							codeText.setText(getString(R.string.get_sms_code));
							nameEdit.setHint(R.string.input_phone);
							startActivityForResult(new Intent(context,SelAreaCodeActivity.class), SelAreaCodeActivity.REQUESTCODEE_SEL_AREACODE);
						}
					})
			.addSheetItem(getString(R.string.email), ActionSheetDialog.SheetItemColor.Hong,
					new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							type="email";
							emailText.setText(R.string.email);
							quhaoText.setText("");
							quhaoText.setVisibility(View.GONE);
							codeText.setText(getString(R.string.get_yanzheng_email));
							nameEdit.setHint(R.string.input_email);
							float scale = ScreenUtils.getScreenDensity(context);
                            nameEdit.setPadding(DisplayUtil.dip2px(10.0F, scale),
                                0,
                                DisplayUtil.dip2px(10.0F, scale),
                                0);
						}
					})
			.show();
			break;
		case R.id.Text_code_Forget:
			// The progress dialog opened here is closed at the start of getVerilicationCode's
			// callback.
			Tools.OpenProgress(this.getString(R.string.mess), false, null);
			if (type.equals("phone")) {
				getVerilicationCode("1");
			}else {
				getVerilicationCode("2");
			}
			
			break;
		}		
	}
	/**获取验证码接口
	 * @param asktype 1-手机  2-邮箱 */
	private void getVerilicationCode(String asktype) {
		// Email mode sends the address under the same "user_phone" key as a phone number, with
		// asktype telling them apart.
		String url = "http://app-server.example/phoneregister";
		String phone=nameEdit.getText().toString().replace(" ", "");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("user_phone", phone));
		parms.add(new BasicNameValuePair("asktype", asktype));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("contury", quhaoText.getText().toString().trim()));
		// The Handler is created inside a click handler, so it is bound to the main thread's
		// looper.
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {		
			@Override
			public void onCompletedByte(byte[] result) {
			}
			@Override
			public void onCompleted(String result) {
				Tools.CloseProgress();
				Log.e("", "获取验证码返回==="+result);
				// A null or empty response is reported as no network connection.
				if (result!=null&&!result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
					 	// "code" is compared as a string. If the key is missing, getString throws,
					 	// and the catch only prints it, so no toast is shown.
					 	if (json.getString("code").equals("200")) {
							Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.verificationcode_send_ok), ForgetActivity.this);
							// The countdown starts only on success, so after a failure the button
							// stays enabled for a retry.
							get_time();
						} else {
							Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.verificationcode_send_error),ForgetActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.network_not_connected), ForgetActivity.this);
				}
			}
		});
	}
	
	private void get_time() {
		// Disabling the button blocks repeat requests until the countdown reaches zero.
		codeText.setEnabled(false);
		codeText.setText("60"+getString(R.string.miao_hou));
		new Thread()
		{
			@Override
			public void run() {
				for (int i = 60; i >= 0; i--) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// msg.what carries the seconds left. The views are updated through the handler
					// because only the main thread may touch them.
					handle_control.sendEmptyMessage(i);
				}
			}
		}.start();
	}
	/**
	 * Created while the activity is built on the main thread, so messages are handled there.
	 */
	Handler handle_control=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int time=msg.what;
			codeText.setText(time+getString(R.string.miao_hou));
			// At zero the label set above is replaced by the SMS-code text, in email mode as well
			// as phone mode.
			if (time==0) {
				codeText.setEnabled(true);
				codeText.setText(getString(R.string.get_sms_code));
			}
		}
	};
	/**
	 * 找回密码接口
	 * @param type 1-手机  2-邮箱
	 */
	private void UserPhoneRePassword(String type)
	{
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url="http://app-server.example/phoneregister_setpasswd";
        String phone=nameEdit.getText().toString().replace(" ", "");
        String verilication=codeEdit.getText().toString().replace(" ", "");
        // The password comes from the confirmation field. onRightClick has already checked that it
        // equals pwdEdit.
        String password=pwdAgainEdit.getText().toString().replace(" ", "");
        List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
        parms.add(new BasicNameValuePair("user_phone", phone));
        parms.add(new BasicNameValuePair("validation", verilication));
        parms.add(new BasicNameValuePair("passwd", password));
        parms.add(new BasicNameValuePair("lang", getLanguage()));
        parms.add(new BasicNameValuePair("country", quhaoText.getText().toString().trim()));
        parms.add(new BasicNameValuePair("regtype", "2"));
        DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {		
			@Override
			public void onCompletedByte(byte[] result) {
				
			}
			@Override
			public void onCompleted(String result) {
				// Closes the progress dialog opened at the top of this method, on every response.
				Tools.CloseProgress();
				Log.e("", "找回密码返回==="+result);
				if (result!=null&&!result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getString("code").equals("200")) {
							Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.re_ok), ForgetActivity.this);
							// On success the screen closes, returning to whichever activity
							// started it.
							finish();
						} else {
							Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.re_error), ForgetActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Laura_toast.showShortToast(ForgetActivity.this.getString(R.string.network_not_connected), ForgetActivity.this);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so MobclickAgent can pair the
		// start and end of the page.
		MobclickAgent.onPageStart("忘记密码"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码"); 
		MobclickAgent.onPause(this);
	}
	
}

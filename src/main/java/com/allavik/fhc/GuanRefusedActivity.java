/*
 * Shows why an appointment was refused. The order id comes from the launching intent, and the
 * userid and password come from the "userinfo" preferences; both are posted to the server, and a
 * success reply puts the reason text on screen. The title bar's right button opens
 * YuyueInfoActivity for the same order in the "guanzhong" view.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 观众拒绝原因 */
public class GuanRefusedActivity extends BaseActivity implements TopBarView.onTitleBarClickListener {
	private TextView text_jujue_because;
	private TopBarView TopbarView_jujue_because;
	/**传过来的id*/
	private int id=0;
	private String type="";
	/**
	 * Opened in onCreate before initView, because getInfo reads the stored userid and password
	 * from it.
	 */
	private SharedPreferences sp;
	
	@Override
	protected void onRestart() {
		// Restores this screen as Tools.myActivity when it comes back, since another screen may
		// have replaced it in the meantime.
		Tools.myActivity = GuanRefusedActivity.this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guan_refused);
		Tools.myActivity = this;
		// The caller must start this screen with extras. With no extras, getExtras() returns null
		// and this throws; if only the "id" key is missing, id becomes 0.
		id=getIntent().getExtras().getInt("id");
		sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
	}

	private void initView()
	{
		TopbarView_jujue_because=(TopBarView) findViewById(R.id.TopbarView_jujue_because);
		TopbarView_jujue_because.setOnTitleBarClickListener(this);
		text_jujue_because=(TextView) findViewById(R.id.text_jujue_because);
		getInfo();
	}
	/** 获取观众拒绝原因接口 */
	private void getInfo() {
		Tools.OpenProgress(this.getString(R.string.mess),false,null);
		String url = "http://app-server.example/msg_jjdetail";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// If no userid is stored, it is sent as "-1".
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));			//int 用户id
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));		//string 密码
		parms.add(new BasicNameValuePair("lang", getLanguage()));		//string 语言
		parms.add(new BasicNameValuePair("orderid", id+""));			//int 订单号
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {		
			@Override
			public void onCompletedByte(byte[] result) {
				
			}
			@Override
			public void onCompleted(String result) {
				Tools.CloseProgress();
				Log.e("", "拒绝预约理由返回==="+result);
				if (result!=null&&!result.equals("")) {
					JSONObject j;
					try {
						j = new JSONObject(result);
						// The server's msg is shown as a toast for every parsed reply, before the
						// code is checked.
						Laura_toast.showShortToast(j.getString("msg"), GuanRefusedActivity.this);
							// Only code 200 fills in the reason; any other code leaves the text
							// view as the layout set it.
							if (j.getInt("code")==200) {
								text_jujue_because.setText(j.getString("value"));
							}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Laura_toast.showShortToast(GuanRefusedActivity.this.getString(R.string.network_not_connected),Tools.myActivity);
				}
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		finish();
	}

	@Override
	public void onRightClick(View v) {
		// Opens the appointment details for the same order id, with isQuxiao set to false.
		Intent in=new Intent();
		in.setClass(context,YuyueInfoActivity.class);
		in.putExtra("id", id);
		in.putExtra("type", "guanzhong");
		in.putExtra("isQuxiao", false);
		context.startActivity(in);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so MobclickAgent can pair them.
		MobclickAgent.onPageStart("观众拒绝原因"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("观众拒绝原因"); 
		MobclickAgent.onPause(this);
	}
}

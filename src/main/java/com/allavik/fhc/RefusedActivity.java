/*
 * Lets the user type a reason and refuse an appointment identified by the "id" extra. A tap on the
 * reply button checks the input and posts it with accept set to "2". It then shows the server's
 * message, and on success returns result 200 to the caller and closes.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class RefusedActivity extends BaseActivity implements View.OnClickListener, TopBarView.onTitleBarClickListener {
	private TopBarView TopbarView_refused;
	private Button button_refused_reply;
	private EditText edit_refused;
	private SharedPreferences sp;
	/**
	 * Order id from the launching Intent, sent as orderid; it stays 0 until onCreate reads it.
	 */
	private int id=0;
	
	@Override
	protected void onRestart() {
		Tools.myActivity=this;
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refused);
		Tools.myActivity=this;
		
		sp=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		id=this.getIntent().getExtras().getInt("id");
		initView();
	}
	private void initView()
	{
		TopbarView_refused=(TopBarView)findViewById(R.id.TopbarView_refused);
		TopbarView_refused.setOnTitleBarClickListener(this);
		edit_refused=(EditText)findViewById(R.id.edit_refused);
		button_refused_reply=(Button)findViewById(R.id.button_refused_reply);
		button_refused_reply.setOnClickListener(this);
	}
	@Override
	public void onLeftClick(View v) {
		finish();
	}
	@Override
	public void onRightClick(View v) {}
		//回复拒绝
		private void replyRefused(int id,String value)
		{
			// The dialog opened here is closed first thing in the callback, whether the request
			// succeeded or not.
			Tools.OpenProgress(getString(R.string.mess),false,null);
			String url="http://api.example/msg_accept";
			List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("userid",sp.getInt("userid", -1)+""));
			parms.add(new BasicNameValuePair("passwd",sp.getString("password", "")));
			parms.add(new BasicNameValuePair("lang", this.getLanguage()));
			parms.add(new BasicNameValuePair("orderid",id+""));
			parms.add(new BasicNameValuePair("accept","2"));
			parms.add(new BasicNameValuePair("value",value));
			DataUtil.loadPostData(new Handler(), parms, url,new onDataCompletedListener() {
				@Override
				public void onCompletedByte(byte[] by) {}
				@Override
				public void onCompleted(String str) {
					Tools.CloseProgress();
					Log.e("", "拒绝预约返回==="+str);
					if(str==null||str.equals(""))
					{
						Laura_toast.showShortToast(getString(R.string.network_not_connected), RefusedActivity.this);
						return;
					}
					try {
						JSONObject json=new JSONObject(str);
						// The server's msg is shown for any parsed reply, success or not. Only
						// code 200 sets result 200 and closes the screen; otherwise the user stays
						// and can send again.
						Laura_toast.showShortToast(json.getString("msg"), RefusedActivity.this);
						int code=json.getInt("code");
						if(code==200)
						{
							setResult(200);
							RefusedActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	@Override
	public void onClick(View v) {
		if(v==button_refused_reply)
		{
			// All spaces are removed, not only leading and trailing ones, and this stripped text
			// is what gets sent. For example, "no time" is sent as "notime", and input made only
			// of spaces counts as empty.
			String content=edit_refused.getText().toString().replace(" ", "");
			if(!TextUtils.isEmpty(content))
			{
				replyRefused(id,content);
			}else
			{
				Laura_toast.showShortToast(getString(R.string.input_null), this);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page name; the start and end calls pair across onResume and onPause.
		MobclickAgent.onPageStart("拒绝预约");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("拒绝预约");
		MobclickAgent.onPause(this);
	}
}

/*
 * Lets the user pick a time and enter a message, then posts them as an order request for the id
 * passed in the intent extra "id". On creation it fetches already used times from the server into
 * oldTime. The title bar's right button validates both fields, rejects a time whose timestamp text
 * is already in that list, and otherwise calls submit. Tapping the time field opens a TimeDialog
 * whose chosen string fills the field, and that text is later parsed with the "yyyy-MM-dd HH:mm"
 * pattern. A reply with code 200 returns result 200 to the caller and closes the screen.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.interfaces.onDialogTime;
import com.allavik.time.WheelMain;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.TimeDialog;
import com.allavik.views.TopBarView;
import com.allavik.views.TopBarView.onTitleBarClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueActivity extends BaseActivity implements OnClickListener,onTitleBarClickListener{
	private TopBarView TopbarView_exhibi_yuyue;
	private SharedPreferences sp;
	private TextView text_input_time;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private EditText edit_input_info;
	private WheelMain wheelMain;
	/**
	 * Value of the required "id" extra, sent as vs_orderid; getExtras() must be non-null or
	 * onCreate throws.
	 */
	private int id = 0;
	/**
	 * Entries of the server's "zslist" array, compared as text with the picked time's timestamp;
	 * stays empty until the asynchronous reply arrives, and stays empty if the reply fails.
	 */
	private List<String> oldTime = new ArrayList<String>();
	@Override
	protected void onRestart() {
		// Points the shared Tools.myActivity back at this screen after returning from another one,
		// since progress and toasts use it.
		Tools.myActivity = this;
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		Tools.myActivity = this;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = getIntent().getExtras().getInt("id");
		// The request is started before initView and answered later, so a submit tapped before the
		// reply sees an empty list and goes straight to submit.
		getOldTime();
		initView();
	}
	
	private void initView(){
		TopbarView_exhibi_yuyue = (TopBarView) findViewById(R.id.TopbarView_exhibi_yuyue);
		TopbarView_exhibi_yuyue.setOnTitleBarClickListener(this);
		
		
		text_input_time = (TextView) findViewById(R.id.text_input_time);
		text_input_time.setOnClickListener(this);
		
		
		edit_input_info = (EditText) findViewById(R.id.edit_input_info);
	}


	private void getOldTime() {
		// 获取展商所有预约时间，判断重复
		String url = "http://exhibition.example/electronic_catalogue_visitor_ordertime";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// A missing stored userid is sent as "-1" and a missing password as an empty string.
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		com.allavik.util.DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] by) {
						
					}

					@Override
					public void onCompleted(String str) {
						Log.e("","获取曾经预约时间返回=="+str);
						// A null or empty reply is treated as no network; malformed JSON or a
						// missing "zslist" is only logged, keeping whatever entries were added
						// before the error.
						if (null != str && !str.equals("")) {
							try {
								JSONObject json = new JSONObject(str);
								JSONArray arr = json.getJSONArray("zslist");
								for (int i = 0; i < arr.length(); i++) {
									String s = arr.getString(i);
									oldTime.add(s);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// 异常提示
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									Tools.myActivity);
						}
					}
				});
	}
	
	
	private void submit() {
		// Parses the shown text with the same pattern as onRightClick, so order_time equals the
		// string that was checked against oldTime.
		String time = Tools.getTimestamp( 
				text_input_time.getText().toString(), "yyyy-MM-dd HH:mm")+"";
		// Removes every space, not only leading and trailing ones; for example "see you at 3" is
		// sent as "seeyouat3".
		String liuyan = edit_input_info.getText().toString().replace(" ", "");
		// Stays open until the reply callback closes it.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://exhibition.example/electronic_catalogue_exhibitors_order";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("vs_orderid", id+""));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("order_time", time));
		parms.add(new BasicNameValuePair("order_msg", liuyan));
		
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			
			@Override
			public void onCompletedByte(byte[] by) {
			}
			
			@Override
			public void onCompleted(String str) {
				Log.e("","预约返回=="+str);
				// Closed before any branch, so the dialog goes away on success, on error and on an
				// empty reply alike.
				Tools.CloseProgress();
				if (null != str && !str.equals("")) {
					try {
						JSONObject json = new JSONObject(str);
						// The server's msg is shown whatever the code; only code 200 sets the
						// result and finishes.
						Laura_toast.showShortToast(json.getString("msg"), YuyueActivity.this);
						if(json.getInt("code") == 200){
							setResult(200);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(getString(R.string.network_not_connected), Tools.myActivity);
				}
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		this.finish();
		
	}

	@Override
	public void onRightClick(View v) {
		String time = text_input_time.getText().toString();
		String content = edit_input_info.getText().toString().replace(" ", "");
		String time_chuo = Tools.getTimestamp(time, "yyyy-MM-dd HH:mm")+"";
		// Both fields must be non-empty; the message is tested after space removal, so one made
		// only of spaces counts as empty.
		if(!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(content)){
			// An empty list, meaning no reply yet or no stored times, lets the submit go ahead
			// without a duplicate check.
			if(oldTime.size()>0){
				if(oldTime.contains(time_chuo)){
					ToastUtils.show(this, getString(R.string.chongfu));
				}else{
					submit();
				}
			}else{
				submit();
			}
			
		}else{
			ToastUtils.show(this, getString(R.string.input_null));
		}
		
		
	}
	
	private void chooseTime(){
		TimeDialog dialog=new TimeDialog(this);
		// Both button listeners do nothing; the chosen time reaches the field only through
		// onGetTime.
		dialog.builder().setPositiveButton(getString(R.string.sure), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}, new onDialogTime() {
			
			@Override
			public void onGetTime(String str) {
				text_input_time.setText(str);
			}
		}).setNegativeButton(getString(R.string.quxiao), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
	}

	@Override
	public void onClick(View arg0) {
		// Only the time field is registered with this listener, so other views are ignored.
		if(arg0==text_input_time){
			chooseTime();
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking, paired with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart("预约展商");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("预约展商");
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows the "contact us" screen, where the user types feedback and sends it to the server.
 * onViewCreated loads the stored user preferences and binds the views. The send button checks the
 * text, then get_info posts it with the stored user id, password and language while a progress
 * dialog shows. When the reply's code is 200, the server's message is shown and the input is
 * cleared.
 */
package com.allavik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.allavik.base.BaseFragment;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.Constant;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * <p>Description:  联系我们 </p>
 * 
 */
@SuppressLint("ValidFragment")
public class Lianxi extends BaseFragment implements View.OnClickListener, TopBarView.onTitleBarClickListener{

	
	private TopBarView lianxiTopbarView; // 顶部条

	private Button send;
	
	private EditText send_content;
	
	/**
	 * The "userinfo" preferences, read for the user id and password every time feedback is sent.
	 */
	private SharedPreferences sp;
	
	private SlidingMenu menu;
	
	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public Lianxi() {
	}

	/**
	 * The menu given here is replaced in onViewCreated by the one found in the activity's layout.
	 */
	public Lianxi(SlidingMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		initView(view);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lianxi, container, false);
	}
	
	@Override
	public void onDestroy() {
		menu.closeMenu();
		super.onDestroy();
	}
	
	/**
	 * 提交意见
	 * @param content
	 */
	private void get_info(final String content) {
		// The dialog is closed first thing in the reply callback, before the isAdded check, so it
		// also closes when the fragment has been detached.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.expo-host.example/contact_us";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// An absent user id is sent as "-1" and an absent password as an empty string.
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("content", content));

		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

			@Override
			public void onCompleted(String reString) {
				Tools.CloseProgress();
				Log.e("", "联系我们返回=="+reString);
				// The reply is dropped when the fragment has been detached, since getActivity
				// would then be null.
				if (!isAdded()) {
					return;
				}
				// A null or empty reply counts as no network. For any code other than 200, nothing
				// is shown and the typed text stays in place.
				if(reString == null || reString.equals("")){
					Laura_toast.showShortToast(getActivity().getString(R.string.network_not_connected), getActivity());
				}else{
					try {
						JSONObject result = new JSONObject(reString);
						int code = result.getInt("code");
						if(code == 200){
							Laura_toast.showShortToast(result.getString("msg"), Tools.myActivity);
							send_content.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCompletedByte(byte[] reByte) {
				
			}

		});

	}
	
	/**
	 * 初始化
	 */
	private void initView(View view) {
		send_content = (EditText)view.findViewById(R.id.edit_your_jianyi);
		send_content.setOnClickListener(this);
		// The input box is 290/750 of the screen width in height, and the send button below it is
		// 666 by 76 in the same 750-wide scale.
		setLinearLayoutParams(send_content, ViewGroup.LayoutParams.MATCH_PARENT, 290*Constant.WIDTH/750);
		
		send = (Button)view.findViewById(R.id.button_lianxi_send);
		setLinearLayoutParams(send, 666*Constant.WIDTH/750, 76*Constant.WIDTH/750);
		send.setOnClickListener(this);
		
		lianxiTopbarView = (TopBarView)view.findViewById(R.id.TopbarView_lianxi);
		lianxiTopbarView.setOnTitleBarClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_lianxi_send:
			// Trims the text and then removes every remaining space, e.g. " a b " becomes "ab".
			// Text made only of spaces therefore counts as empty and shows a toast instead of
			// sending.
			String content = send_content.getText().toString().trim().replace(" ", "");
			if(content.equals("")){
				Laura_toast.showShortToast(getString(R.string.baogui), getActivity());
				return;
			}
			get_info(content);
			break;

		default:
			break;
		}
		
	}


	@Override
	public void onLeftClick(View v) {
		// The left top-bar button opens or closes the sliding menu.
		menu.toggle();
	}
	
	@Override
	public void onRightClick(View v) {

	}

}

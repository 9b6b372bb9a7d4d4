/*
 * Lets the user choose one of two login screens, whose images are sized from the screen width, and
 * starts the chosen one for a result. When either login screen reports success, this screen passes
 * MainActivity.MAINFINISH back to its own caller and closes. Back presses go to removeAllActivity
 * instead of the default handling.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.util.Constant;

public class SelLoginActivity extends BaseActivity implements View.OnClickListener {
	private ImageView Image_logo_Login; 	//logo图
	private ImageView guanzhongImage; 	//观众登录
	private ImageView zhangsangImage; 	//展商登录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_login);
		initView();
	}

	private void initView() {
		Image_logo_Login =(ImageView) findViewById(R.id.Image_logo_Login);			//logo
		// Sizes scale from a 750-wide design. With Constant.WIDTH 1080, 571*1080/750 gives 822 and
		// 191*1080/750 gives 275. Multiplying first stops integer division from cutting the ratio
		// down to zero.
		setRelativeLayoutParams(Image_logo_Login, 571*Constant.WIDTH/750,191*Constant.WIDTH/750);
		guanzhongImage	=(ImageView) findViewById(R.id.Image_visitorLogin);			//观众登录
		setRelativeLayoutParams(guanzhongImage, 542*Constant.WIDTH/750,112*Constant.WIDTH/750);
		zhangsangImage	=(ImageView) findViewById(R.id.Image_exhibitorsLogin);		//展商登录
		setRelativeLayoutParams(zhangsangImage, 542*Constant.WIDTH/750,112*Constant.WIDTH/750);
		guanzhongImage.setOnClickListener(this);
		zhangsangImage.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Image_visitorLogin:
			startActivityForResult(new Intent(context,GuanzhongLoginActivity.class), GuanzhongLoginActivity.REQUESTCODE_GUANZHONG);
			break;
		case R.id.Image_exhibitorsLogin:
			startActivityForResult(new Intent(context,ExhibitorLoginActivity.class), ExhibitorLoginActivity.REQUESTCODE_EXHIBITOR);
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		removeAllActivity();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result only counts when its code matches the request that started that screen, so a
		// canceled login leaves this screen open.
		if((requestCode==GuanzhongLoginActivity.REQUESTCODE_GUANZHONG && resultCode==GuanzhongLoginActivity.RESULTCODE_GUANZHONG) ||
				(requestCode==ExhibitorLoginActivity.REQUESTCODE_EXHIBITOR && resultCode==ExhibitorLoginActivity.RESULTCODE_EXHIBITOR)){
			setResult(MainActivity.MAINFINISH);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one given in onPause, so each page
		// session is paired.
		MobclickAgent.onPageStart("选择观众登录或展商登录"); 
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择观众登录或展商登录");
		MobclickAgent.onPause(this);
	}
}

package com.allavik.fhc;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueInfoActivity extends BaseActivity implements
		View.OnClickListener, TopBarView.onTitleBarClickListener {

	private TopBarView TopbarView_yuyueinfo;
	private ImageView image_yuyue_info_tou, image_yuyue_info_reflush;
	private TextView text_yuyue_info_name, text_yuyue_info_cname_en,
			text_yuyue_info_cname_zh, text_yuyue_info_phone,
			text_yuyue_info_zuoji, text_yuyue_info_fax, text_yuyue_info_email,
			text_yuyue_info_time, text_yuyue_info_liuyan, text_yuyue_info_type,text_yuyue_info_en,
			text_yuyue_info_zh;
	private LinearLayout linear_yuyue_info_name;
	private RelativeLayout rela_yuyue_bottom;
	private Button button_yuyue_info_yuyue, button_yuyue_info_ok,
			button_yuyue_info_oked;

	private int orderid = 0;
	/**
	 * Result code for the calling screen after a successful delete. It is kept apart from 200,
	 * which signals accept or refuse.
	 */
	public static final int DEL_INFO = 201;
	private SharedPreferences sp;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * -1 until getInfo reads orderaccept, and getGuanInfo never sets it. onClick compares it with
	 * 0.
	 */
	private int isAccpte = -1;
	/**
	 * They start as "", so fields the response never contained reach Save as empty values.
	 * Optional rows are skipped for those, but name and mobile are still written.
	 */
	private String name = "", phone = "", zuoji = "", email = "", fax = "",type="";
	private boolean isQuxiao = true;

	@Override
	protected void onRestart() {
		// Tools.myActivity is set again on restart, so the network-error toasts, which go to
		// Tools.myActivity, use this screen again after returning from another one.
		Tools.myActivity = this;
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_info);

		Tools.myActivity = this;

		// Precondition: the Intent must carry extras with "id", "type" and "isQuxiao". A missing
		// bundle or a null type throws, getExtras() here and type.equals in initView.
		orderid = getIntent().getExtras().getInt("id");
		type = getIntent().getExtras().getString("type");
		isQuxiao = getIntent().getExtras().getBoolean("isQuxiao");

		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();

		// The same default avatar is used as stub, for an empty URI and on failure. Images are
		// cached in memory and on disc, and the avatar is drawn with corner radius 200.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou)
				.showImageForEmptyUri(R.drawable.image_default_tou)
				.showImageOnFail(R.drawable.image_default_tou)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		initView();
	}

	private void initView() {
		TopbarView_yuyueinfo = (TopBarView) findViewById(R.id.TopbarView_yuyueinfo);
		TopbarView_yuyueinfo.setOnTitleBarClickListener(this);
		// Only the label differs. onRightClick always calls delYuyue, whichever text is shown.
		if (isQuxiao) {
			TopbarView_yuyueinfo.setRightText(getString(R.string.cancel_yuyue));
		} else {
			TopbarView_yuyueinfo.setRightText(getString(R.string.del));
		}

		image_yuyue_info_tou = (ImageView) findViewById(R.id.image_yuyue_info_tou);
		text_yuyue_info_name = (TextView) findViewById(R.id.text_yuyue_info_name);
		text_yuyue_info_cname_en = (TextView) findViewById(R.id.text_yuyue_info_cname_en);
		text_yuyue_info_cname_zh = (TextView) findViewById(R.id.text_yuyue_info_cname_zh);
		text_yuyue_info_phone = (TextView) findViewById(R.id.text_yuyue_info_phone);
		text_yuyue_info_zuoji = (TextView) findViewById(R.id.text_yuyue_info_zuoji);
		text_yuyue_info_fax = (TextView) findViewById(R.id.text_yuyue_info_fax);
		text_yuyue_info_email = (TextView) findViewById(R.id.text_yuyue_info_email);
		text_yuyue_info_time = (TextView) findViewById(R.id.text_yuyue_info_time);
		text_yuyue_info_liuyan = (TextView) findViewById(R.id.text_yuyue_info_liuyan);
		text_yuyue_info_type = (TextView) findViewById(R.id.text_yuyue_info_type);
		text_yuyue_info_en = (TextView) findViewById(R.id.text_yuyue_info_en);
		text_yuyue_info_zh = (TextView) findViewById(R.id.text_yuyue_info_zh);
		linear_yuyue_info_name = (LinearLayout) findViewById(R.id.linear_yuyue_info_name);
		rela_yuyue_bottom = (RelativeLayout) findViewById(R.id.rela_yuyue_bottom);

		button_yuyue_info_yuyue = (Button) findViewById(R.id.button_yuyue_info_yuyue);
		button_yuyue_info_yuyue.setOnClickListener(this);
		button_yuyue_info_ok = (Button) findViewById(R.id.button_yuyue_info_ok);
		button_yuyue_info_ok.setOnClickListener(this);
		button_yuyue_info_oked = (Button) findViewById(R.id.button_yuyue_info_oked);
		button_yuyue_info_oked.setOnClickListener(this);
		image_yuyue_info_reflush = (ImageView) findViewById(R.id.image_yuyue_info_reflush);
		image_yuyue_info_reflush.setOnClickListener(this);

		// "guanzhong" loads through msg_usr_yydetail and hides the bottom bar, so accept and
		// refuse are unreachable. Any other type hides the name row and loads through
		// msg_yydetail.
		if (type.equals("guanzhong")) {
			text_yuyue_info_type.setText(getString(R.string.canzhanshang));
			rela_yuyue_bottom.setVisibility(View.GONE);
			getGuanInfo(orderid);
		} else {
			linear_yuyue_info_name.setVisibility(View.GONE);
			text_yuyue_info_type.setText(getString(R.string.guan_zhong));
			getInfo(orderid);
		}

	}

	private void getGuanInfo(int id) {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/msg_usr_yydetail";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", id + ""));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
			}

			@Override
			public void onCompleted(final String data) {
				// Closed first, so the progress dialog goes away on every outcome, including empty
				// data and a JSON parse failure.
				Tools.CloseProgress();
				Log.e("", "观众预约详情返回===" + data);
				if (data != null && !data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						// getString("msg") throws when the key is absent. The catch below then
						// skips every field, so nothing on screen is filled in.
						Laura_toast.showShortToast(json.getString("msg"),
								context);
						// The orderid from the response replaces the one from the Intent. Later
						// delete, accept and refuse requests send this value.
						if (json.has("orderid")) {
							orderid = json.getInt("orderid");
						}
						if (json.has("headphoto")) {
							String touUrl = json.getString("headphoto");
							// An empty headphoto gets the default avatar directly. options also
							// falls back to it while loading or on failure.
							if (touUrl != null && !touUrl.equals("")) {
								ImageLoader.getInstance()
										.displayImage(touUrl, image_yuyue_info_tou, options,
												animateFirstListener);
							} else {
								image_yuyue_info_tou.setImageResource(R.drawable.image_default_tou);
							}
						}
						if (json.has("vname")) {
							name = json.getString("vname");
							text_yuyue_info_name.setText(Tools.fromUTF8(name));
						}
						if (json.has("mobile")) {
							if (json.getString("mobile").equals("")) {
								text_yuyue_info_phone.setVisibility(View.GONE);
							} else {
								phone = json.getString("mobile");
								text_yuyue_info_phone.setVisibility(View.VISIBLE);
								text_yuyue_info_phone.setText(json.getString("mobile"));
							}
						}
						if (json.has("tel")) {
							// The literal text "null" counts as empty here as well, so it is
							// neither shown nor stored for Save.
							if(json.getString("tel").equals("") || json.getString("tel").equals("null")){
								text_yuyue_info_zuoji.setVisibility(View.GONE);
							}else{
								zuoji = json.getString("tel");
								text_yuyue_info_zuoji.setVisibility(View.VISIBLE);
								text_yuyue_info_zuoji.setText(zuoji);
							}							
						}
						if (json.has("mail")) {
							if(json.getString("mail").equals("") || json.getString("mail").equals("null")){
								text_yuyue_info_email.setVisibility(View.GONE);
							}else{
								email = json.getString("mail");
								text_yuyue_info_email.setVisibility(View.VISIBLE);
								text_yuyue_info_email.setText(email);
							}
						}
						if (json.has("fax")) {
							if(json.getString("fax").equals("") || json.getString("fax").equals("null")){
								text_yuyue_info_fax.setVisibility(View.GONE);
							}else{
									fax = json.getString("fax");
									text_yuyue_info_fax.setVisibility(View.VISIBLE);
									text_yuyue_info_fax.setText(fax);
							}
						}
						if (json.has("cpnameb")) {
							// An empty or "null" company name hides its row. Otherwise the row
							// keeps the visibility it had in the layout.
							if(json.getString("cpnameb").equals("") || json.getString("cpnameb").equals("null")){
								text_yuyue_info_zh.setVisibility(View.GONE);
							}else{
									text_yuyue_info_zh.setText(json.getString("cpnameb"));
							}
						}
						if (json.has("cpnameb_en")) {
							if(json.getString("cpnameb_en").equals("") || json.getString("cpnameb_en").equals("null")){
								text_yuyue_info_en.setVisibility(View.GONE);
							}else{
									text_yuyue_info_en.setText(json.getString("cpnameb_en"));
							}
						}

						if (json.has("value")) {
							text_yuyue_info_liuyan.setText(json
									.getString("value"));
						}
						if (json.has("order_time")) {
							// order_time is formatted by Tools.getDateYear into the pattern
							// yyyy年MM月dd日 HH:mm.
							text_yuyue_info_time.setText(Tools.getDateYear(
									json.getString("order_time"),
									"yyyy年MM月dd日 HH:mm"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(
							getString(R.string.network_not_connected),
							Tools.myActivity);
				}

			}
		});
	}

	private void getInfo(int id) {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/msg_yydetail";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", id + ""));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
			}

			@Override
			public void onCompleted(final String data) {
				Tools.CloseProgress();
				Log.e("", "预约详情返回===" + data);
				if (data != null && !data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						Laura_toast.showShortToast(json.getString("msg"),
								context);
						if (json.has("orderid")) {
							orderid = json.getInt("orderid");
						}
						if (json.has("headphoto")) {
							String touUrl = json.getString("headphoto");
							if (touUrl != null && !touUrl.equals("")) {
								ImageLoader.getInstance()
										.displayImage(touUrl, image_yuyue_info_tou, options,
												animateFirstListener);
							} else {
								image_yuyue_info_tou.setImageResource(R.drawable.image_default_tou);
							}
						}
						if (json.has("username")) {
							name = json.getString("username");
							text_yuyue_info_name.setText(name);
						}
						if (json.has("userphone")) {
							if (json.getString("userphone").equals("")) {
								text_yuyue_info_phone.setVisibility(View.GONE);
							} else {
								phone = json.getString("userphone");
								text_yuyue_info_phone.setVisibility(View.VISIBLE);
								text_yuyue_info_phone.setText(json.getString("userphone"));
							}
						}
						if (json.has("usergh")) {
							// Only "" hides the row in this branch. Any other text, including
							// "null", is stored in zuoji and saved with the contact.
							if(json.getString("usergh").equals("")){
								text_yuyue_info_zuoji.setVisibility(View.GONE);
							}else{
								zuoji = json.getString("usergh");
								text_yuyue_info_zuoji.setVisibility(View.VISIBLE);
								text_yuyue_info_zuoji.setText(zuoji);
							}							
						}
						if (json.has("usermail")) {
							if(json.getString("usermail").equals("")){
								text_yuyue_info_email.setVisibility(View.GONE);
							}else{
								email = json.getString("usermail");
								text_yuyue_info_email.setVisibility(View.VISIBLE);
								text_yuyue_info_email.setText(email);
							}
						}
						if (json.has("userfax")) {
							if(json.getString("userfax").equals("")){
								text_yuyue_info_fax.setVisibility(View.GONE);
							}else{
								fax = json.getString("userfax");
								text_yuyue_info_fax.setVisibility(View.VISIBLE);
								text_yuyue_info_fax.setText(fax);
							}
						}
						if (json.has("cpname")) {
								text_yuyue_info_cname_zh.setText(json
										.getString("cpname"));
						}
						if (json.has("cpname_en")) {
							if(json.getString("cpname_en").equals("") || json.getString("cpname_en").equals("null")){
								text_yuyue_info_en.setVisibility(View.GONE);
							}else{
									text_yuyue_info_en.setText(json.getString("cpname_en"));
							}
						}
						if (json.has("value")) {
							text_yuyue_info_liuyan.setText(json
									.getString("value"));
						}
						if (json.has("order_time")) {
							text_yuyue_info_time.setText(Tools.getDateYear(
									json.getString("order_time"),
									"yyyy年MM月dd日 HH:mm"));
						}
						if (json.has("orderaccept")) {
							isAccpte = json.getInt("orderaccept");
							// orderaccept == 1 shows the accepted state with the accept and refuse
							// buttons hidden. Any other value only hides the oked button and
							// leaves the layout's accept and refuse buttons.
							if (json.getInt("orderaccept") == 1) {
								button_yuyue_info_ok.setVisibility(View.GONE);
								button_yuyue_info_yuyue.setVisibility(View.GONE);
								button_yuyue_info_oked
										.setVisibility(View.VISIBLE);
								button_yuyue_info_oked
										.setText(getString(R.string.jieshou_ed));
							} else {
								button_yuyue_info_oked.setVisibility(View.GONE);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(
							getString(R.string.network_not_connected),
							Tools.myActivity);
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
		delYuyue();
	}

	private void delYuyue() {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/msg_delyy";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", orderid + ""));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
			}

			@Override
			public void onCompleted(final String data) {
				Tools.CloseProgress();
				Log.e("", "删除预约返回===" + data);
				if (data != null && !data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						Laura_toast.showShortToast(json.getString("msg"),
								YuyueInfoActivity.this);
						// Only code 200 closes the screen. For other codes the user sees the
						// server's msg and stays here.
						if (json.getInt("code") == 200) {
							setResult(DEL_INFO);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(
							getString(R.string.network_not_connected),
							YuyueInfoActivity.this);
				}

			}
		});
	}

	private void isAcceptInfo(int id) {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/msg_accept";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", id + ""));
		// This request always sends accept=1. Refusing goes through RefusedActivity instead.
		parms.add(new BasicNameValuePair("accept", "1"));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
			}

			@Override
			public void onCompleted(final String data) {
				Tools.CloseProgress();
				Log.e("", "接受预约返回===" + data);
				if (data != null && !data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						Laura_toast.showShortToast(json.getString("msg"),
								YuyueInfoActivity.this);
						if (json.getInt("code") == 200) {
							// Set before the UI change, so the caller sees 200 even if the user
							// leaves right away. Any code other than 200 leaves the accept and
							// refuse buttons as they were.
							setResult(200);
							button_yuyue_info_oked.setVisibility(View.VISIBLE);
							button_yuyue_info_ok.setVisibility(View.GONE);
							button_yuyue_info_yuyue.setVisibility(View.GONE);
							button_yuyue_info_oked
									.setText(getString(R.string.jieshou_ed));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(
							getString(R.string.network_not_connected),
							YuyueInfoActivity.this);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call for RefusedActivity in onClick.
		// Only a 200 result from it switches to the refused state and forwards 200 to this
		// screen's caller.
		if (requestCode == 1 && resultCode == 200) {
			setResult(200);
			button_yuyue_info_oked.setVisibility(View.VISIBLE);
			button_yuyue_info_ok.setVisibility(View.GONE);
			button_yuyue_info_yuyue.setVisibility(View.GONE);
			button_yuyue_info_oked
					.setText(getString(R.string.jujue_ed));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == button_yuyue_info_yuyue) {
			Intent intent = new Intent();
			intent.setClass(context, RefusedActivity.class);
			intent.putExtra("id", orderid);
			startActivityForResult(intent, 1);
		} else if (v == button_yuyue_info_ok) {
			isAcceptInfo(orderid);
		} else if (v == button_yuyue_info_oked) {
			Laura_toast.showShortToast(getString(R.string.jieshou_ed), this);
		} else if (v == image_yuyue_info_reflush) {

			ActionSheetDialog dialog = new ActionSheetDialog(context);
			dialog.builder();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(context.getString(R.string.choose));
			// The delete item appears only when orderaccept was exactly 0. While isAccpte is still
			// -1 (details not loaded, or the guanzhong branch) or 1 (accepted), only the save item
			// is offered.
			if (isAccpte == 0) {
				dialog.addSheetItem(
						context.getString(R.string.del),
						ActionSheetDialog.SheetItemColor.Hong,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								del();
							}
						});
			}
			dialog.addSheetItem(context.getString(R.string.save_bendi),
					ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Save(context);
						}
					});
			dialog.show();

		}
	}

	private void del() {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://api.example/msg_delyy";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", orderid + ""));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {

			@Override
			public void onCompletedByte(byte[] data) {
			}

			@Override
			public void onCompleted(final String data) {
				Log.e("", "删除预约返回===" + data);
				Tools.CloseProgress();
				if (data != null && !data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						Laura_toast.showShortToast(json.getString("msg"),
								YuyueInfoActivity.this);
						if (json.getInt("code") == 200) {
							setResult(DEL_INFO);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(
							getString(R.string.network_not_connected),
							YuyueInfoActivity.this);
				}

			}
		});
	}

	// Writes the shown contact (name, mobile, e-mail, landline, fax) into the system address book
	private void Save(Context context) {

		Uri insertUri = android.provider.ContactsContract.RawContacts.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// The raw contact insert must stay the first entry in operations, because every data row
		// below uses back reference 0 to get its RAW_CONTACT_ID from the result of operation 0.
		// The insert sets no account name.
		ContentProviderOperation activityOperation = ContentProviderOperation
				.newInsert(insertUri)
				.withValue(
						android.provider.ContactsContract.RawContacts.ACCOUNT_NAME,
						null).build();
		ContentProviderOperation nameOperation = ContentProviderOperation
				.newInsert(
						android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(
						android.provider.ContactsContract.Data.MIMETYPE,
						android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						Tools.fromUTF8(name)).build();
		ContentProviderOperation mobleOperation = ContentProviderOperation
				.newInsert(
						android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						0)
				.withValue(
						android.provider.ContactsContract.Data.MIMETYPE,
						android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(
						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.withValue(
						android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
						phone).build();
		ContentProviderOperation emailOperation = null;
		if (email != null && !email.equals("")) {
			emailOperation = ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
							"2")
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Email.DATA,
							email).build();
		}
		ContentProviderOperation phoneOperation2 = null;
		if (zuoji != null && !zuoji.equals("")) {
			phoneOperation2 = ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
							zuoji).build();
		}
		ContentProviderOperation phoneOperation3 = null;
		if (fax != null && !fax.equals("")) {
			phoneOperation3 = ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
							fax).build();
		}

		// The order here fixes the back-reference indices. activityOperation goes at index 0, and
		// the name and mobile rows are always added even when name or phone is still "". Email,
		// work phone and fax rows are added only when their field is non-empty.
		operations.add(activityOperation);
		operations.add(nameOperation);
		operations.add(mobleOperation);
		if (emailOperation != null) {
			operations.add(emailOperation);
		}
		if (phoneOperation2 != null) {
			operations.add(phoneOperation2);
		}
		if (phoneOperation3 != null) {
			operations.add(phoneOperation3);
		}
		// applyBatch writes all rows or fails as one call. Any exception, including a missing
		// contacts permission, ends in the re_error toast instead of a crash.
		try {
			resolver.applyBatch(android.provider.ContactsContract.AUTHORITY, operations);
			Laura_toast.showShortToast(context.getString(R.string.saved), context);
		} catch (Exception e) {
			e.printStackTrace();
			Laura_toast.showShortToast(context.getString(R.string.re_error), context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired with onPause under the same page name.
		MobclickAgent.onPageStart("预约详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("预约详情");
		MobclickAgent.onPause(this);
	}
}

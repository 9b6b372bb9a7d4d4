/*
 * Shows a pull-to-refresh list of people who viewed or saved the user's profile. Rows are fetched
 * in pages from a POST endpoint and drawn by the inner adapter. The activity and the adapter share
 * the single seeyouInfo list: seeyouInfo(int) appends parsed rows to it, and the adapter reads it,
 * removes from it and exports from it. Pulling down clears the list and reloads from offset 0,
 * asking for as many rows as were shown; pulling up asks for the next five after the current size.
 * Tapping a row opens a detail screen, and each row's action icon offers deletion on the server or
 * a batch insert into the phone's contacts.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.db.SeeyouDTO;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你收藏的人 和看过你的人：表格一样，所以定义相同的数据表参数，在不同的情况下，有
 * 些表格留空，或者 删除 显示等 
 */
public class SeeyouActivity extends BaseActivity implements View.OnClickListener,TopBarView.onTitleBarClickListener {

	private PullToRefreshListView list_seeyou;
	private TopBarView TopbarView_seeyou;
	/**
	 * Backing list, passed by reference to the adapter. Its size is the paging offset for the next
	 * request, and every change to it must be followed by notifyDataSetChanged on the UI thread.
	 */
	private List<SeeyouDTO> seeyouInfo = new ArrayList<SeeyouDTO>();
	private SeeyouAdapter adapter;
	/**
	 * The "userinfo" preferences file supplies the userid and password sent with both the list and
	 * the delete requests.
	 */
	private SharedPreferences sp;
	@Override
	protected void onRestart() {
		// Registers this activity again as the shared current activity, which the network-failure
		// toast in seeyouInfo uses as its context.
		Tools.myActivity=this;
		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeyou);
		Tools.myActivity=this;
		sp=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		TopbarView_seeyou=(TopBarView) findViewById(R.id.TopbarView_seeyou);
		TopbarView_seeyou.setOnTitleBarClickListener(this);
		list_seeyou=(PullToRefreshListView) findViewById(R.id.list_seeyou);
		list_seeyou.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				seeyouInfo(0);//下拉刷新，参数传0
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				seeyouInfo(1);//上拉加载，参数传1
			}
		});
		// Seeds five rows with an empty avatar URL and times 23:00 to 23:04. Because of them the
		// first seeyouInfo(0) sends ntotal=5, and it then clears them before the response arrives.
		for(int i=0;i<5;i++){
			SeeyouDTO dto=new SeeyouDTO();
			dto.setTouUrl("");
			dto.setTime("11月11日  23:0"+i+" 2016");
			seeyouInfo.add(dto);
		}
		adapter=new SeeyouAdapter(seeyouInfo,SeeyouActivity.this);
		list_seeyou.setAdapter(adapter);
		seeyouInfo(0);//初始化调用一次网络
	}

	/**
	 * 请求收藏人/浏览人的信息
	 * @param type：是否 是下拉刷新还是上拉加载；0是下拉，1是上拉
	 */
	private void seeyouInfo(int type) {
		// Opens a progress indicator that onCompleted closes, together with the pull-to-refresh
		// spinner.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url="http://api.example/msg_looked";
		List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
		// If the preferences are missing, userid -1 and an empty password are sent anyway.
		parms.add(new BasicNameValuePair("userid",sp.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd",sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang",getLanguage()));
		//判断是否是刷新
		if(type==0){
			//下拉数据，移除集合的所有数据
			parms.add(new BasicNameValuePair("nstart","0"));
			// A pull-down reloads as many rows as are currently shown. For example, after one load
			// of 5 rows and one pull-up of 5 more, it sends nstart=0 and ntotal=10. The list is
			// cleared at once, so the old rows disappear while the request runs.
			if(seeyouInfo.size()>0){
				parms.add(new BasicNameValuePair("ntotal",seeyouInfo.size()+""));
				seeyouInfo.clear();
				adapter.notifyDataSetChanged();
			}
			else{
				parms.add(new BasicNameValuePair("ntotal","5"));
			}
		}
		else{
			// A pull-up continues from the current size: with 10 rows loaded it sends nstart=10
			// and ntotal=5, and the returned rows are appended.
			parms.add(new BasicNameValuePair("nstart",seeyouInfo.size()+""));
			parms.add(new BasicNameValuePair("ntotal","5"));
		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			@Override
			public void onCompletedByte(byte[] by) {
			}
			
			@Override
			public void onCompleted(String str) {
				// This runs first on every completion, including an empty body, so the progress
				// indicator and the refresh spinner are released before any parsing can fail.
				Tools.CloseProgress();
				list_seeyou.onRefreshComplete();
				Log.e("","看过你的人返回==="+str);
				if(str!=null&&!str.equals("")){
					try {
						JSONObject json=new JSONObject(str);
						// The server's msg is shown on every parsed response, even when no rows
						// follow.
						Laura_toast.showShortToast(json.getString("msg"), SeeyouActivity.this);
						JSONArray arr;
						// A total of 0 leaves the list as it is. After a pull-down that means the
						// list stays empty, because it was cleared before the request.
						if(json.getInt("total")!=0){
							arr=json.getJSONArray("exlist");
							for(int i=0;i<arr.length();i++){
								SeeyouDTO dto=new SeeyouDTO();
								JSONObject j=arr.getJSONObject(i);
								// Each field is copied only if its key is present; absent keys
								// leave the DTO's defaults, which getView later reads.
								if(j.has("visitor_id")){
									dto.setId(j.getInt("visitor_id"));//收藏人的id
								}
								if(j.has("looktime")){
									dto.setTime(j.getString("looktime"));
								}
								if(j.has("head_url")){
									dto.setTouUrl(j.getString("head_url"));
								}
								if(j.has("lookname")){
									dto.setName(j.getString("lookname"));
								}
								if(j.has("compname")){
									dto.setCname(j.getString("compname"));
								}
								if(j.has("compname_en")){
									dto.setCname_en(j.getString("compname_en"));
								}
								if(j.has("mobile")){
									dto.setPhone(j.getString("mobile"));
								}
								if(j.has("fax")){
									dto.setFax(j.getString("fax"));
								}
								if(j.has("mail")){
									dto.setEmail(j.getString("mail"));
								}
								if(j.has("telphone")){
									dto.setZuoji(j.getString("telphone"));
								}
								seeyouInfo.add(dto);
							}
							// The adapter is notified once, after all rows of the page have been
							// appended.
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A malformed body, or a missing msg, total or exlist key, is only
						// printed; the list stays as it was when parsing stopped.
						e.printStackTrace();
					}
				}
				else{
					// A null or empty body is treated as no network. This toast uses the shared
					// current activity as its context.
					Laura_toast.showShortToast(getString(R.string.network_not_connected), Tools.myActivity);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
	}
	
	@Override
	public void onLeftClick(View view) {
		finish();
	}

	@Override
	public void onRightClick(View view) {
	}

	
	/**
	 * 列表适配器
	 */
	class SeeyouAdapter extends BaseAdapter{
		/**
		 * Used to inflate layouts, start the detail screen, build the action sheet and reach the
		 * contacts provider.
		 */
		private Context context;
		/**
		 * The same list instance as the activity's seeyouInfo, so a row removed in del also lowers
		 * the offset used by the next pull-up.
		 */
		private List<SeeyouDTO> data;
		private LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener;
		/**
		 * The default head image is shown while loading, for an empty URI and on failure. Bitmaps
		 * are drawn with rounded corners of radius 200 and cached in memory and on disc.
		 */
		private DisplayImageOptions options;
		
		public SeeyouAdapter(List<SeeyouDTO> data, Context context) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
			animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_default_tou)
					.showImageForEmptyUri(R.drawable.image_default_tou).showImageOnFail(R.drawable.image_default_tou)
					.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true).cacheOnDisc(true).build();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the item id; nothing uses the server id here.
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			vHodler handler;
			// A recycled row already carries its vHodler in its tag, so findViewById runs only
			// when a row is first inflated.
			if(arg1==null){
				handler=new vHodler();
				arg1=inflater.inflate(R.layout.seeyou_item, null);
				handler.all=(LinearLayout) arg1.findViewById(R.id.linear_seeyou_item);
				handler.tou=(ImageView) arg1.findViewById(R.id.image_seeyou_tou);
				handler.time=(TextView) arg1.findViewById(R.id.text_seeyou_time);
				handler.name=(TextView) arg1.findViewById(R.id.text_seeyou_name);
				handler.name_zh=(TextView) arg1.findViewById(R.id.text_seeyou_cname_zh);
				handler.name_en=(TextView) arg1.findViewById(R.id.text_seeyou_cname_en);
				handler.flush=(ImageView) arg1.findViewById(R.id.image_seeyou_reflush);
				handler.phone=(TextView) arg1.findViewById(R.id.text_seeyou_phone);
				handler.zuoji=(TextView) arg1.findViewById(R.id.text_seeyou_zuoji);
				handler.fax=(TextView) arg1.findViewById(R.id.text_seeyou_fax);
				handler.email=(TextView) arg1.findViewById(R.id.text_seeyou_email);
				arg1.setTag(handler);
			}
			else{
				handler=(vHodler) arg1.getTag();
			}
			String touUrl=data.get(position).getTouUrl();
			// For a null or empty URL the default image is set directly, which also replaces an
			// avatar left on a recycled row.
			if(touUrl!=null&&!touUrl.equals("")){
				ImageLoader.getInstance().displayImage(touUrl, handler.tou, options, animateFirstListener);
			}
			else{
				handler.tou.setImageResource(R.drawable.image_default_tou);
			}
			// The stored time string is handed to Tools.getDateYear together with this display
			// pattern.
			handler.time.setText(Tools.getDateYear(data.get(position).getTime(), "MM月dd日 HH:mm yyyy"));
			//下面的所有数据均是可选项
			handler.name.setText(data.get(position).getName());
			handler.name_zh.setText(data.get(position).getCname());
			handler.name_en.setText(data.get(position).getCname_en());
			// Each optional contact field is hidden when it is empty or the literal text "null".
			// Visibility is set in both branches because a recycled row may have hidden the view
			// for an earlier item.
			if(data.get(position).getPhone().equals("")||data.get(position).getPhone().equals("null")){
				handler.phone.setVisibility(TextView.GONE);
			}
			else{
				handler.phone.setVisibility(TextView.VISIBLE);
				handler.phone.setText(data.get(position).getPhone());
			}
			if(data.get(position).getZuoji().equals("")||data.get(position).getZuoji().equals("null")){
				handler.zuoji.setVisibility(TextView.GONE);
			}
			else{
				handler.zuoji.setVisibility(TextView.VISIBLE);
				handler.zuoji.setText(data.get(position).getZuoji());
			}
			if(data.get(position).getFax().equals("")||data.get(position).getFax().equals("null")){
				handler.fax.setVisibility(TextView.GONE);
			}
			else{
				handler.fax.setVisibility(TextView.VISIBLE);
				handler.fax.setText(data.get(position).getFax());
			}
			if(data.get(position).getEmail().equals("")||data.get(position).getEmail().equals("null")){
				handler.email.setVisibility(TextView.GONE);
			}
			else{
				handler.email.setVisibility(TextView.VISIBLE);
				handler.email.setText(data.get(position).getEmail());
			}
			// Both click listeners are replaced on every bind, so the captured position matches
			// the item this row currently shows.
			handler.all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent in=new Intent();
					in.setClass(context, YuyueInfoActivity.class);
					in.putExtra("id", data.get(position).getId());//将收藏/浏览人的id传递
					// The detail screen always receives the same fixed type string, whatever the
					// row.
					in.putExtra("type", "zhanshang");
					startActivity(in);
				}
			});
			handler.flush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The action sheet can be cancelled, including by touching outside it. Its
					// first item runs del and its second runs Save, both with the position
					// captured at bind time.
					new ActionSheetDialog(context).builder().setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.setTitle(context.getString(R.string.choose))
							.addSheetItem(context.getString(R.string.del), ActionSheetDialog.SheetItemColor.Hong,new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									del(position);//调用删除请求
								}
							}).addSheetItem(context.getString(R.string.save_bendi), ActionSheetDialog.SheetItemColor.Lan,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											Save(position,context);//将该联系人添加到手机通讯录中
										}
									}).show();
				}
			});
			return arg1;
		}
		
		/**
		 * 删除该联系人
		 * @param po：所在Item的位置
		 */
		private void del(final int po){
			// Sends the row's id as visitorid. The row is removed locally only after the server
			// answers with code 200.
			String url="http://api.example/msg_dellooked";
			List<BasicNameValuePair> parms=new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("userid",sp.getInt("userid", -1)+""));
			parms.add(new BasicNameValuePair("passwd",sp.getString("password", "")));
			parms.add(new BasicNameValuePair("lang",getLanguage()));
			parms.add(new BasicNameValuePair("visitorid",data.get(po).getId()+""));
			DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
				@Override
				public void onCompletedByte(byte[] by) {
					
				}
				@Override
				public void onCompleted(String str) {
					Log.e("", "删除收藏人返回==" + str);
					if (str != null && !str.equals("")) {
						try {
							JSONObject json = new JSONObject(str);
							Laura_toast.showShortToast(json.getString("msg"), context);
							if(json.getInt("code")==200){
								// The bounds check covers the case where the list shrank while the
								// request was pending, for example when a pull-down cleared it.
								if(po<data.size()){
									data.remove(po);
								}
								// The list is refreshed on success even if no row was removed.
								notifyDataSetChanged();//删除成功，刷新界面列表
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Laura_toast.showShortToast(context.getString(R.string.network_not_connected), context);
					}
				}
			});
		}
		
		/**
		 * 将联系人信息增加本地通信录
		 */
		private void Save(int po,Context context){
			// Builds a single batch for the contacts provider: a raw-contact insert followed by
			// data rows. Each data row uses withValueBackReference("raw_contact_id", 0) to take
			// the id produced by operation 0, so operation1 must stay first in the list.
			Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");    
 			ContentResolver resolver = context.getContentResolver();    
 			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
 			//此处是账号信息
 			ContentProviderOperation operation1 = ContentProviderOperation.newInsert(uri).withValue("account_name", null).build();
 			// 插入姓名    
 			uri = Uri.parse("content://com.android.contacts/data");
 			//使用转码后的字符串
 			ContentProviderOperation operation2 = ContentProviderOperation.newInsert(uri)
 					.withValueBackReference("raw_contact_id", 0)
 					.withValue("mimetype", "vnd.android.cursor.item/name")
 					.withValue("data2", Tools.fromUTF8(data.get(po).getName()))
 					.build();
 			//插入手机号码
 			ContentProviderOperation operation3 = ContentProviderOperation.newInsert(Uri.parse("content://com.android.contacts/data"))    
 					.withValueBackReference("raw_contact_id", 0)    
 					.withValue("mimetype","vnd.android.cursor.item/phone_v2")    
 					.withValue("data2",2).withValue("data1",data.get(po).getPhone())   
 					.build();    
 			//插入邮箱信息
 			ContentProviderOperation operation4 = null;
 			// Email, landline and fax rows are built only for non-null, non-empty values. The name
 			// and mobile rows are always inserted, even when empty.
 			uri = Uri.parse("content://com.android.contacts/data");
 			if(data.get(po).getEmail()!=null&&!data.get(po).getEmail().equals("")){
 				operation4 = ContentProviderOperation.newInsert(uri)
 						.withValueBackReference("raw_contact_id", 0)
 						.withValue("mimetype", "vnd.android.cursor.item/email_v2")
 						.withValue("data2", "2").withValue("data1",data.get(po).getEmail())
 						.build();
 			}
 			//插入座机信息
 			ContentProviderOperation operation5 = null;
 			uri = Uri.parse("content://com.android.contacts/data");
 			if(data.get(po).getZuoji()!=null&&!data.get(po).getZuoji().equals("")){
 				operation5 = ContentProviderOperation.newInsert(uri)
 						.withValueBackReference("raw_contact_id", 0)
 						.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
 						.withValue("data2", 3).withValue("data1",data.get(po).getZuoji())
 						.build();
 			}
 			//插入fax信息
 			ContentProviderOperation operation6 = null;
 			uri = Uri.parse("content://com.android.contacts/data");
 			if(data.get(po).getFax()!=null&&!data.get(po).getFax().equals("")){
 				operation6 = ContentProviderOperation.newInsert(uri)
 						.withValueBackReference("raw_contact_id", 0)
 						.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
 						.withValue("data2", 4).withValue("data1", data.get(po).getFax())
 						.build();
 			}
 			//将所有的信息添加到集合，准备添加到系统联系人数据库
 			operations.add(operation1);    
 			operations.add(operation2);    
 			operations.add(operation3);
 			// Optional rows go after the three fixed ones. Their order among themselves does not
 			// matter, because each one refers only to index 0.
 			if(operation4!=null){
 				operations.add(operation4);
 			}
 			if(operation5!=null){
 				operations.add(operation5);
 			}
 			if(operation6!=null){
 				operations.add(operation6);
 			}
 			// If applyBatch throws any exception, the error is printed and the error toast is
 			// shown; nothing is retried.
 			try {
 				//调用系统联系人添加的方法
 				resolver.applyBatch("com.android.contacts", operations);
 				Laura_toast.showShortToast(context.getString(R.string.saved),context);
 			} catch (Exception e) {    
 				e.printStackTrace();
 				Laura_toast.showShortToast(context.getString(R.string.re_error),context);
 			}
		}
	}
	
	/**
	 * item：控件的复用
	 */
	class vHodler{
		/**
		 * Views of one row, looked up once per inflated row and stored as that row's tag.
		 */
		LinearLayout all;
		ImageView tou;
		ImageView flush;
		TextView time;
		TextView name;
		TextView name_zh;
		TextView name_en;
		TextView zuoji;
		TextView phone;
		TextView fax;
		TextView email;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is opened here and closed under the same name in onPause, so the
		// two strings must match.
		MobclickAgent.onPageStart("看过你的人");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("看过你的人");
		MobclickAgent.onPause(this);
	}
}

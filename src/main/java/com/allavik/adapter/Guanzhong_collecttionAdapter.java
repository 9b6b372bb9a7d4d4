/*
 * Backs a list of saved contact entries, each row showing a round avatar, name, phone and
 * whichever of zuoji, fax and email carry a value. getView binds rows and wires the delete icon to
 * an action sheet with two choices. del posts a removal request and, on code 200, drops the entry
 * from the list and refreshes. Save writes the entry into the device contacts as one batch. The
 * list passed to the constructor is held, not copied, so the caller sees removals made by del,
 * which reads the stored user id and password from the userinfo preferences.
 */
package com.allavik.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.db.Guanzhong_collecttionDTO;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Guanzhong_collecttionAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Guanzhong_collecttionDTO> data;
	private Context context;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Opened on the userinfo preferences file; del reads userid and password from it.
	 */
	private SharedPreferences sp;
	/**
	 * Sent as the lang parameter of the delete request; rendering does not use it.
	 */
	private String lang;

	public Guanzhong_collecttionAdapter(Context context,
			List<Guanzhong_collecttionDTO> data,String lang) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.lang=lang;
		sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Stub, empty-URL and failure cases all show the default avatar; RoundedBitmapDisplayer
		// rounds corners with a 200-pixel radius, and loaded bitmaps are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_tou)
				.showImageForEmptyUri(R.drawable.image_default_tou)
				.showImageOnFail(R.drawable.image_default_tou)
				.displayer(new RoundedBitmapDisplayer(200))
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index, so ids shift when del removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHodler hoder;
		// Only a fresh row inflates the layout and looks up its views once; recycled rows reuse
		// the holder stored in their tag.
		if (convertView == null) {
			hoder = new vHodler();
			convertView = inflater.inflate(R.layout.guanzhong_collection_item, null);
			hoder.all=(LinearLayout) convertView.findViewById(R.id.linear_coll_all);
			hoder.tou=(ImageView) convertView.findViewById(R.id.image_coll_guanzhong);
			hoder.choose_del=(ImageView) convertView.findViewById(R.id.image_guanzhong_del);
			hoder.name=(TextView) convertView.findViewById(R.id.text_coll_guanzhong_name);
			hoder.cname_en=(TextView) convertView.findViewById(R.id.text_coll_guanzhong_cname_en);
			hoder.cname_zh=(TextView) convertView.findViewById(R.id.text_coll_guanzhong_cname_zh);
			hoder.phone=(TextView) convertView.findViewById(R.id.text_coll_phone);
			hoder.zuoji=(TextView) convertView.findViewById(R.id.text_coll_zuoji);
			hoder.fax=(TextView) convertView.findViewById(R.id.text_coll_fax);
			hoder.email=(TextView) convertView.findViewById(R.id.text_coll_email);
			convertView.setTag(hoder);
		}else {
			hoder=(vHodler) convertView.getTag();
		}
		// A null or empty avatar URL sets the default drawable directly instead of going through
		// ImageLoader.
		String imgurl = data.get(position).getTouUrl();
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage(imgurl, hoder.tou, options,
					animateFirstListener);
		}else{
			hoder.tou.setImageResource(R.drawable.image_default_tou);
		}
		hoder.name.setText(data.get(position).getName());
		// The phone line is always shown, prefixed with its label string, even when the number is
		// empty.
		hoder.phone.setText(context.getString(R.string.phone_coll)+data.get(position).getPhone());
		// Recycled rows keep their earlier visibility, so each optional line is set VISIBLE or
		// GONE on every bind; an empty value or the literal text "null" hides it, e.g. a fax of
		// "null" makes only the fax line GONE.
		if (!data.get(position).getZuoji().equals("")&&!data.get(position).getZuoji().equals("null")) {
			hoder.zuoji.setVisibility(View.VISIBLE);
			hoder.zuoji.setText(context.getString(R.string.zuoji_coll)+data.get(position).getZuoji());
		}else {
			hoder.zuoji.setVisibility(View.GONE);
		}
		if (!data.get(position).getFax().equals("")&&!data.get(position).getFax().equals("null")) {
			hoder.fax.setVisibility(View.VISIBLE);
			hoder.fax.setText(context.getString(R.string.fax_coll)+data.get(position).getFax());
		}else {
			hoder.fax.setVisibility(View.GONE);
		}
		if (!data.get(position).getEmail().equals("")&&!data.get(position).getEmail().equals("null")) {
			hoder.email.setVisibility(View.VISIBLE);
			hoder.email.setText(context.getString(R.string.email_coll)+data.get(position).getEmail());
		}else {
			hoder.email.setVisibility(View.GONE);
		}
		hoder.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The delete icon opens a cancelable action sheet whose red item calls del and whose blue
		// item calls Save for this row.
		hoder.choose_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ActionSheetDialog(context).builder().setCancelable(true).
				setCanceledOnTouchOutside(true).setTitle(context.getString(R.string.choose))
				 .addSheetItem(context.getString(R.string.del), ActionSheetDialog.SheetItemColor.Hong, new ActionSheetDialog.OnSheetItemClickListener() {	
						@Override
						public void onClick(int which) {
							del(position);
						}
					}).addSheetItem(context.getString(R.string.save_bendi), ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							Save(position,context);
						}
					}).show();
			}
		});
		return convertView;
	}

	class vHodler {
		ImageView tou,choose_del;
		TextView zuoji,fax,email,name,cname_en,cname_zh,phone;
		LinearLayout all;
	}

	/**
	 * Posts the user's stored credentials, the lang value and the entry's id; when no userid is
	 * stored, the request carries -1.
	 */
	private void del(int position) {
		String url = "http://api.exhibition.example/favorites_exhibitor_delete";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid",
				-1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password",
				"")));
		parms.add(new BasicNameValuePair("lang", lang));
		parms.add(new BasicNameValuePair("visitor_id",data.get(position).getId()+""));
		// The Handler is created on the thread running del, which here is the UI thread because
		// del is reached from a dialog click.
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] b) {
					}

					@Override
					public void onCompleted(String str) {
						Log.e("", "删除收藏人返回=="+str);
						// A null or empty response counts as no network and shows the
						// network_not_connected message.
						if (str != null && !str.equals("")) {
							try {
								JSONObject all = new JSONObject(str);
								// The server's msg is shown whatever the code is, and the entry is
								// removed only when code is 200; a reply without msg or code falls
								// into the JSONException branch and leaves the list unchanged.
								Laura_toast.showShortToast(all.getString("msg"),
										context);
								int key = all.getInt("code");
								if (key == 200) {
									data.remove(position);
									Guanzhong_collecttionAdapter.this.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Laura_toast.showShortToast(
									context.getString(R.string.network_not_connected),
									context);
						}
					}
				});
	}
	/**
	 * Builds a ContentProviderOperation batch of one raw contact insert followed by data rows that
	 * all point back to it through raw_contact_id.
	 */
	private void Save(int position, Context context) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = context.getContentResolver();

		// 返回id
		ContentProviderOperation operation1 = ContentProviderOperation
				.newInsert(uri).withValue("account_name", null).build();
		// 插入name
		Uri uri2 = Uri.parse("content://com.android.contacts/data");
		// withValueBackReference with index 0 takes the id returned by operation1, so operation1
		// must stay first in the list; data2 of a name row is the given-name column.
		ContentProviderOperation operation2 = ContentProviderOperation
				.newInsert(uri2)
				// 以上面的id为引用
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data2",Tools.fromUTF8(data.get(position).getName()))
				.build();
		// 插入phone
		ContentProviderOperation operation3 = ContentProviderOperation
				.newInsert(uri2).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
				.withValue("data2", 2).withValue("data1", data.get(position).getPhone())
				.build();
		// 插入email
		ContentProviderOperation operation4 = null;
		// Email is added only when it is non-null and non-empty, with data2 set to 2, the work
		// email type.
		if (data.get(position).getEmail()!=null&&!data.get(position).getEmail().equals("")) {
			operation4 = ContentProviderOperation
					.newInsert(uri2).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", "vnd.android.cursor.item/email_v2")
					.withValue("data2", "2").withValue("data1", data.get(position).getEmail())
					.build();
		}

		ContentProviderOperation operation5 = null;
		// Phone type codes in this batch are 2 for the main phone (mobile), 3 for zuoji (work) and
		// 4 for fax (work fax).
		if (data.get(position).getZuoji()!=null&&!data.get(position).getZuoji().equals("")) {
			operation5 = ContentProviderOperation
					.newInsert(uri2).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
					.withValue("data2", 3).withValue("data1", data.get(position).getZuoji())
					.build();
		}

		ContentProviderOperation operation6 = null;
		if (data.get(position).getFax()!=null&&!data.get(position).getFax().equals("")) {
			operation6 = ContentProviderOperation
					.newInsert(uri2).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
					.withValue("data2", 4).withValue("data1", data.get(position).getFax())
					.build();
		}
		// Optional rows are appended only when built; e.g. an empty email and zuoji with a fax
		// give four operations: raw contact, name, phone and fax.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(operation1);
		operations.add(operation2);
		operations.add(operation3);
		if (operation4!=null) {
			operations.add(operation4);
		}
		if (operation5!=null) {
			operations.add(operation5);
		}
		if (operation6!=null) {
			operations.add(operation6);
		}
		try {
			// applyBatch runs the operations in list order; any exception, such as a missing
			// contacts write permission or a provider failure, is caught and shows the re_error
			// message instead of the saved one.
			resolver.applyBatch("com.android.contacts", operations);
			Laura_toast.showShortToast(context.getString(R.string.saved), context);
		} catch (Exception e) {
			e.printStackTrace();
			Laura_toast.showShortToast(context.getString(R.string.re_error), context);
		}
	}
}

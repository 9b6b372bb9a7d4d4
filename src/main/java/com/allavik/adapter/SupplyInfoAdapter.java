/*
 * Binds Zhanpin_collectionDTO entries to zhanpin_coll_item rows showing an image, the English and
 * Chinese names, the suoyin value and getZhanping_name. Image loading uses the default zhanpin
 * drawable for every fallback case and no rounding, unlike the avatar lists. Views are found once
 * per inflated row and kept in a holder stored in its tag.
 */
package com.allavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.db.Zhanpin_collectionDTO;
import com.allavik.fhc.R;
import com.allavik.util.ImageLoaderUtil;

import java.util.List;

public class SupplyInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Zhanpin_collectionDTO> data;
	private Context context;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	public SupplyInfoAdapter(Context context,
			List<Zhanpin_collectionDTO> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Placeholder, empty-URL and failed loads all show image_default_zhanpin; results are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default_zhanpin)
				.showImageForEmptyUri(R.drawable.image_default_zhanpin)
				.showImageOnFail(R.drawable.image_default_zhanpin)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vHodler hoder;
		// A new row inflates the layout and looks up its six views; a recycled row reuses its
		// holder.
		if (convertView == null) {
			hoder = new vHodler();
			convertView = inflater.inflate(R.layout.zhanpin_coll_item, null);
			hoder.all = (LinearLayout) convertView
					.findViewById(R.id.linear_coll_zhanpinall);
			hoder.image = (ImageView) convertView
					.findViewById(R.id.image_coll_zhanpin);
			hoder.cname_en = (TextView) convertView
					.findViewById(R.id.text_coll_zhanpin_cname_en);
			hoder.cname_zh = (TextView) convertView
					.findViewById(R.id.text_coll_zhanpin_cname_zh);
			hoder.suoyin = (TextView) convertView
					.findViewById(R.id.text_coll_zhanpin_index);
			hoder.info = (TextView) convertView
					.findViewById(R.id.text_coll_zhanpin_name_info);
			convertView.setTag(hoder);
		} else {
			hoder = (vHodler) convertView.getTag();
		}
		String imgurl = data.get(position).getImageUrl();
		// A null or empty URL sets the default drawable directly rather than through ImageLoader.
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage(imgurl, hoder.image, options,
					animateFirstListener);
		} else {
			hoder.image.setImageResource(R.drawable.image_default_zhanpin);
		}
		// All four texts are set on every bind, so recycled rows never keep another entry's
		// values.
		hoder.cname_en.setText(data.get(position).getCname_en());
		hoder.cname_zh.setText(data.get(position).getCname_zh());
		hoder.suoyin.setText(data.get(position).getSuoyin());
		hoder.info.setText(data.get(position).getZhanping_name());
		hoder.all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class vHodler {
		LinearLayout all;
		ImageView image;
		TextView cname_en, cname_zh, suoyin, zhanpin, info;
	}
}

/*
 * Fills a home-page list in which each row shows an image and a title. Tapping a row opens
 * ShouyeWebviewActivity with that entry's title and contentabout value. Views are cached in a
 * private holder kept in each row's tag.
 */
package com.allavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.db.ShouyeDTO;
import com.allavik.fhc.R;
import com.allavik.fhc.ShouyeWebviewActivity;
import com.allavik.util.ImageLoaderUtil;

import java.util.List;

public class ShouYeAdapter extends BaseAdapter {
	private List<ShouyeDTO> data;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Takes the list first and the context second, the reverse of the other adapters in this
	 * package, so callers must pass arguments in this order.
	 */
	public ShouYeAdapter(List<ShouyeDTO> data, Context context) {
		super();
		this.data = data;
		this.context = context;
		inflater=LayoutInflater.from(context);
		animateFirstListener=new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Every fallback case shows the home-page no-image drawable; no rounding displayer is set,
		// so images keep their shape.
		options = new DisplayImageOptions.Builder().
				showStubImage(R.drawable.image_homepage_noimage_default).
				showImageForEmptyUri(R.drawable.image_homepage_noimage_default).
				showImageOnFail(R.drawable.image_homepage_noimage_default).
				cacheInMemory(true).cacheOnDisc(true)
				.build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHodler hoder;
		// Only a newly inflated row looks up its views; recycled rows take the holder from their
		// tag.
		if (convertView == null) {
			hoder = new vHodler();
			convertView = inflater.inflate(
					R.layout.shouye_listview_item, null);
			hoder.all=(RelativeLayout) convertView.findViewById(R.id.rela_shouye_item);
			hoder.show=(ImageView) convertView.findViewById(R.id.image_shouye_item);
			hoder.title=(TextView) convertView.findViewById(R.id.text_shouye_cotent);
			convertView.setTag(hoder);
		} else {
			hoder = (vHodler) convertView.getTag();
		}
		String imageurl = data.get(position).getUrl();
		// A null or empty URL bypasses ImageLoader and shows the no-image drawable.
		if (imageurl != null && !imageurl.equals("")) {
			ImageLoader.getInstance().displayImage(imageurl, hoder.show, options,
					animateFirstListener);
		} else {
			hoder.show.setImageResource(R.drawable.image_homepage_noimage_default);
		}
		hoder.title.setText(data.get(position).getTitle());
		hoder.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title travels as the content extra and getContentabout as the web extra.
				Intent intent=new Intent();
				intent.setClass(context, ShouyeWebviewActivity.class);
				intent.putExtra("content", data.get(position).getTitle());
				intent.putExtra("web", data.get(position).getContentabout());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class vHodler {
		ImageView show;
		TextView title;
		RelativeLayout all;
	}
}

/*
 * Binds JiluDTO entries to jilu_item rows, each showing an avatar and a formatted time, and opens
 * YuyueInfoActivity for the tapped entry. Row views are cached in the package-level VHodler class,
 * held in each row's tag.
 */
package com.allavik.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.allavik.db.JiluDTO;
import com.allavik.fhc.R;
import com.allavik.fhc.YuyueInfoActivity;
import com.allavik.util.ImageLoaderUtil;
import com.allavik.util.Tools;

import java.util.List;

public class JiluAdapter extends BaseAdapter{
    private LayoutInflater inflater;
	private List<JiluDTO> data;
	private Context context;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public JiluAdapter(Context context, List<JiluDTO> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		// Placeholder, empty-URL and error images are all the default avatar; corners are rounded
		// with a 200-pixel radius, and bitmaps are cached in memory and on disk.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        VHodler hoder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from their tag.
        if (convertView==null) {
        	hoder=new VHodler();
        	convertView=inflater.inflate(R.layout.jilu_item, null);
        	hoder.all=(LinearLayout) convertView.findViewById(R.id.linear_jilu_item);
        	hoder.tou=(ImageView) convertView.findViewById(R.id.image_jilu_head);
        	hoder.time=(TextView) convertView.findViewById(R.id.text_jilu_time);
        	convertView.setTag(hoder);
        }else {
			hoder=(VHodler) convertView.getTag();
		}
        String imgurl = data.get(position).getImageUrl();
		// A null or empty image URL skips ImageLoader and shows the default avatar directly.
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage(imgurl, hoder.tou, options,
					animateFirstListener);
		}else{
			hoder.tou.setImageResource(R.drawable.image_default_tou);
		}
		// The raw time value goes through Tools.getDate before display.
		hoder.time.setText(Tools.getDate(data.get(position).getTime()));
		hoder.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen receives the entry id, the fixed type zhanshang and isQuxiao
				// set to true; position is final so this listener can read it.
				Intent  intent=new Intent();
				intent.setClass(context, YuyueInfoActivity.class);
				intent.putExtra("id", data.get(position).getId());
				intent.putExtra("type", "zhanshang");
				intent.putExtra("isQuxiao", true);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}

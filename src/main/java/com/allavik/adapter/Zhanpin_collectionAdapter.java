/*
 * Binds a list of collected exhibit records to list rows: each row shows an image, English and
 * Chinese names, an index text and an info text, and opens ZhanpinInfoActivity with the record's
 * id when tapped. getView reuses recycled rows through a holder kept in the view tag, so every
 * field it touches has to be set again on each bind. Images come from the shared ImageLoader,
 * which MyApplication initializes before any row is drawn. Rows with no URL get the default
 * drawable directly. Text colors follow each record's regflag, and the divider also depends on the
 * next record's regflag.
 */
package com.allavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.allavik.fhc.ZhanpinInfoActivity;
import com.allavik.util.ImageLoaderUtil;

import java.util.List;

/**
 * Description: 收藏的展品列表数据适配器
 */

public class Zhanpin_collectionAdapter extends BaseAdapter{
	
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<Zhanpin_collectionDTO> data;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	public Zhanpin_collectionAdapter(Context ctx,List<Zhanpin_collectionDTO> data){
		this.context=ctx;
		this.data=data;
		this.inflater=LayoutInflater.from(context);
		animateFirstListener=new ImageLoaderUtil.AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_default_zhanpin)				//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.image_default_zhanpin)	//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.image_default_zhanpin)		//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)											//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)											//设置下载的图片是否缓存在SD卡中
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
		// The row position doubles as the id, so ids shift when items before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHodler vh=null;
		// Child views are looked up once per newly inflated row; a recycled row gets its holder
		// back from the tag.
		if(convertView==null){
			vh=new vHodler();
			convertView=inflater.inflate(R.layout.zhanpin_coll_item, parent, false);
			vh.all=(LinearLayout) convertView.findViewById(R.id.linear_coll_zhanpinall);
			vh.image=(ImageView) convertView.findViewById(R.id.image_coll_zhanpin);
			vh.cname_en=(TextView) convertView.findViewById(R.id.text_coll_zhanpin_cname_en);
			vh.cname_zh=(TextView) convertView.findViewById(R.id.text_coll_zhanpin_cname_zh);
			vh.suoyin=(TextView) convertView.findViewById(R.id.text_coll_zhanpin_index);
			vh.info=(TextView) convertView.findViewById(R.id.text_coll_zhanpin_name_info);
			vh.view_line=convertView.findViewById(R.id.View_line_item);
			convertView.setTag(vh);
		}else{
			vh=(vHodler) convertView.getTag();
		}
		String touUrl=data.get(position).getImageUrl();
		// Null and empty URLs both take the default drawable without calling the loader, so a
		// recycled row never keeps the previous row's image.
		if(touUrl!=null&&!touUrl.equals("")){
			ImageLoader.getInstance().displayImage(touUrl, vh.image, options,animateFirstListener);
		}else{
			vh.image.setImageResource(R.drawable.image_default_zhanpin);
		}
		// TextUtils.isEmpty treats null and empty alike, so either one hides the English name.
		if(TextUtils.isEmpty(data.get(position).getCname_en())){
			vh.cname_en.setVisibility(View.GONE);
		}else{
			vh.cname_en.setVisibility(View.VISIBLE);
		}
		// Only regflag 0 and 1 are handled. Any other value leaves the colors and the divider as
		// the recycled row had them; a regflag 0 row never shows the divider.
		if(data.get(position).getRegflag()==0){
			vh.cname_en.setTextColor(context.getResources().getColor(R.color.no_regflag_color));
			vh.cname_zh.setTextColor(context.getResources().getColor(R.color.no_regflag_color));
			vh.suoyin.setTextColor(context.getResources().getColor(R.color.no_regflag_color));
			vh.view_line.setVisibility(View.GONE);
		}else if(data.get(position).getRegflag()==1){
			vh.cname_en.setTextColor(context.getResources().getColor(android.R.color.black));
			vh.cname_zh.setTextColor(context.getResources().getColor(android.R.color.black));
			vh.suoyin.setTextColor(context.getResources().getColor(R.color.title_bg));
			// The divider marks the end of a run of regflag 1 rows: with regflags [1,1,0], row 0
			// hides it, row 1 shows it because row 2 is 0, and the last row never shows it.
			if(position<getCount()-1){
				if(data.get(position+1).getRegflag()==0){
					vh.view_line.setVisibility(View.VISIBLE);
				}else{
					vh.view_line.setVisibility(View.GONE);
				}
			}else{
				vh.view_line.setVisibility(View.GONE);
			}
		}
		vh.cname_en.setText(data.get(position).getCname_en());
		vh.cname_zh.setText(data.get(position).getCname_zh());
		vh.suoyin.setText(data.get(position).getSuoyin());
		vh.info.setText(data.get(position).getZhanping_name());
		// The listener is replaced on each bind and captures the final position, so a recycled row
		// opens the record it now shows.
		vh.all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent();
				in.setClass(context, ZhanpinInfoActivity.class);
				in.putExtra("id", data.get(position).getId());
				context.startActivity(in);
			}
		});
		return convertView;
	}
	
	/**
	 * View holder stored in each row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class vHodler{
		LinearLayout all;
		ImageView image;
		TextView cname_en,cname_zh,suoyin,zhanpin,info;
		View view_line;
	}
}

/*
 * Supplies ViewPager pages, one ImageView per banner entry, reused through RecyclingPagerAdapter.
 * When infinite looping is on, getCount reports Integer.MAX_VALUE and getPosition folds each page
 * index back into the list by modulo, so swiping never reaches an end. Tapping a URL-backed page
 * opens ShouyeWebviewActivity with that entry's web address when it has one.
 */
package com.jakewharton.salvage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.common.util.ListUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.db.GuanggaoDTO;
import com.allavik.fhc.ShouyeWebviewActivity;
import com.allavik.util.ImageLoaderUtil;

import java.util.List;

/**
 * Pages come from urlList when it has entries (loaded by ImageLoader), otherwise from the bitmaps
 * in bitmapList.
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private List<Bitmap> bitmapList;
	private List<GuanggaoDTO> urlList;
	private Context context;

	private boolean isInfiniteLoop;
	private int size;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<Bitmap> bitmapList,
			List<GuanggaoDTO> urlList) {
		this.context = context;
		this.bitmapList = bitmapList;
		// size is fixed here from whichever list drives the pages; the image options and listener
		// are built only for URL mode, caching images in memory and on disc.
		if (urlList != null && urlList.size() > 0) {
			size = ListUtils.getSize(urlList);
			animateFirstListener=new ImageLoaderUtil.AnimateFirstDisplayListener();
			// 显示图像设置
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		} else {
			size = ListUtils.getSize(bitmapList);
		}
		this.urlList = urlList;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		if(urlList != null && urlList.size() > 0){
			return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(urlList);
		}else{
			// In bitmap mode the loop is used only if there was at least one bitmap at
			// construction, so an empty list reports no pages instead of MAX_VALUE.
			return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : ListUtils.getSize(bitmapList);
		}
		
	}

	private int getPosition(int position) {
		// Wraps a page index into the list; with size 3, page 7 maps to item 1. size is 0 only
		// when both lists are empty, and getCount then reports no pages.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// The holder's ImageView is itself the page view, sized to fill the pager and
			// clickable.
			view = holder.imageView = new ImageView(context);
			holder.imageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setClickable(true);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		if (urlList != null && urlList.size() > 0 ){
			// ImageLoader loads the URL into the recycled view asynchronously, with the
			// first-display listener built in the constructor.
			ImageLoader.getInstance().displayImage(urlList.get(getPosition(position)).getUrl(), holder.imageView,options, animateFirstListener);
		}else{
			holder.imageView.setImageBitmap(bitmapList.get(getPosition(position)));	
		}
		
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The listener is replaced on each bind so it maps this page's own position through
		// getPosition at tap time.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(urlList != null && urlList.size() > 0){
                    // An empty web address means the banner is not a link and the tap does
                    // nothing.
                    if(!urlList.get(getPosition(position)).getWebAdress().equals("")){
         				Intent in = new Intent();
        				in.setClass(context, ShouyeWebviewActivity.class);
        				in.putExtra("content", "图片");
        				in.putExtra("web",urlList.get(getPosition(position)).getWebAdress());
        				context.startActivity(in);
        			}
                }
			}
		});

		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so a caller can chain it after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

}

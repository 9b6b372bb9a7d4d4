package com.allavik.fhc;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.base.BaseActivity;
import com.allavik.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

// Full-screen pictures: the comma-joined URLs of extra "image", opened at extra "position"; a tap closes it.
public class BigPhotoActivity extends BaseActivity {

	private List<ImageView> alist = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoadingListener animateFirstListener = new ImageLoaderUtil.AnimateFirstDisplayListener();
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		String image = getIntent().getStringExtra("image");
		if (image != null) {
			// -1 keeps empty pieces, so each page stays at the index its caller counted.
			for (String url : image.split(",", -1)) {
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img.setOnClickListener(close);
				if (!url.equals("")) {
					ImageLoader.getInstance().displayImage(url, img, options, animateFirstListener);
				}
				alist.add(img);
			}
		}

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_big_photo);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return alist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(alist.get(position));
				return alist.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}

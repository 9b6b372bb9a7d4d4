/*
 * Application subclass that runs once per process. It stores the screen size and density in
 * Constant, copies goodsindex.db from assets if the file is not yet on disk, creates the two
 * database helpers held in StaticDB, and initializes the shared ImageLoader and the push service.
 * It also keeps a list of live activities: activities register through addActivity and can be
 * finished one at a time or all together.
 */
package com.allavik.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.allavik.db.Exhibitor_info;
import com.allavik.db.MyDBHelper;
import com.allavik.db.SQLdm;
import com.allavik.db.StaticDB;
import com.allavik.util.Constant;
import com.allavik.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication app;

	
	// 单例模式中获取唯一的MyApplication实例
	protected static MyApplication getInstance() {
		return app;
	}

	private List<Activity> activityList;

	@Override
	public void onCreate() {
		super.onCreate();
		activityList = new ArrayList<Activity>();
		app = this;
		
		init();
	}

	private void init() {
		Constant.WIDTH=ScreenUtils.getScreenWidth(getApplicationContext());
		Constant.HEIGHT=ScreenUtils.getScreenHeight(getApplicationContext());
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);    
		DisplayMetrics dm = new DisplayMetrics();    
		manager.getDefaultDisplay().getMetrics(dm);    

		float density = dm.density; //获取当前分辨率下的逻辑密度
		Constant.MIDU=density;
		// The copy from assets runs before Exhibitor_info is built on the same file name, so when
		// the helper later opens goodsindex.db the file already holds the bundled data.
		SQLdm sqLdm =new SQLdm();
		sqLdm.openDatabase(getApplicationContext(), "goodsindex.db");
		StaticDB.exhidb =new Exhibitor_info(getApplicationContext(), "goodsindex.db", null, 1);
		StaticDB.db = new MyDBHelper(getApplicationContext(), "ppkc.db", null, 1);
		//初始化imageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCache(new WeakMemoryCache())
		.build();
		// This has to run before any ImageLoader.getInstance().displayImage call, such as the ones
		// the list adapters make.
		ImageLoader.getInstance().init(config);
		JPushInterface.init(this);
		
	}


	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Duplicates are skipped, so removeAllActivity finishes each activity once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}

	}

	//结束容器中的Activity
	public void removeActivity(Activity activity) {
		// Finishes the activity and takes it off the list.
		if (activityList.remove(activity)) {
			activity.finish();
		}

	}

	// 遍历所有Activity并finish
	public void removeAllActivity() {
		for (Activity ac : activityList) {
			ac.finish();
		}
		// After this call the list is empty, ready for later addActivity calls.
		activityList.clear();
	}
}

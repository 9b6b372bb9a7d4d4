package com.allavik.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class MyFragmentManager {
	private  FragmentManager fm;
	private  int mContainerViewId;
	private  FragmentTransaction ft;
	private static MyFragmentManager Myfm;
	
    private MyFragmentManager(Activity activity,int containerViewId) {
        fm = activity.getFragmentManager();
        mContainerViewId = containerViewId;
    }
    
    public static MyFragmentManager newInstance(Activity activity,int containerViewId){
    	if(Myfm==null||Myfm.fm!=activity.getFragmentManager()){
    		Myfm=new MyFragmentManager(activity,containerViewId);
    	}    	
    	return Myfm;
    }
    public void replaceFragment(Fragment fragment){
    	ft=fm.beginTransaction();
    	ft.replace(mContainerViewId, fragment);
    	ft.commit();
    }   
    public void destroyContext(){
    	Myfm=null;
    }
}

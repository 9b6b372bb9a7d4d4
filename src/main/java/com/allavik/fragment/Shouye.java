/*
 * Hosts three activities, GonggaoActivity, NewsActivity and TongqiActivity, as the pages of a
 * TabHost inside this fragment, switched by three radio buttons instead of the tab widget.
 * onViewCreated binds the views and radio icons, creates a LocalActivityManager to run the
 * embedded activities, sets up the TabHost with it and adds the pages under tags "t1" to "t3",
 * starting on "t1". Clicking a radio button selects the matching tag, while its check listener
 * swaps the button's top icon between click and normal images. onResume and onPause pass their
 * lifecycle on to the embedded activities and time the page for MobclickAgent.
 */
package com.allavik.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.umeng.analytics.MobclickAgent;
import com.allavik.fhc.GonggaoActivity;
import com.allavik.fhc.NewsActivity;
import com.allavik.fhc.R;
import com.allavik.fhc.TongqiActivity;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

/** 首页 */
public class Shouye extends Fragment implements
        TopBarView.onTitleBarClickListener, View.OnClickListener {

    private TopBarView        mTopbarShouye;

    private TabWidget         tabWidget;
    private TabHost           tabHost;
    private RadioButton       tab1, tab2, tab3;
    private LocalActivityManager     localActivityManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shouye, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up from the host activity on each view creation, so an instance built with the
        // empty constructor also gets the menu.
        mMenu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);

        mTopbarShouye = (TopBarView) view.findViewById(R.id.TopbarView_shouye);
        mTopbarShouye.setOnTitleBarClickListener(this);

        findTabView(view);
        // The true argument runs the manager in single mode, so only the current tab's activity
        // stays resumed; dispatchCreate then hands it the saved state before any page starts.
        localActivityManager = new LocalActivityManager(getActivity(), true);
        localActivityManager.dispatchCreate(savedInstanceState);
        // setup with the manager has to come before addTab, because pages whose content is an
        // Intent are launched through it.
        tabHost.setup(localActivityManager);

        Resources resources = this.getResources();
        Drawable drawable;

        Intent intent1 = new Intent(); // Explicit Intents
        intent1.setClass(getActivity(), GonggaoActivity.class);
        // Each indicator has an empty label and a transparent drawable, leaving the tab widget
        // blank; the radio buttons serve as the visible tab bar.
        drawable = resources.getDrawable(android.R.color.transparent);
        tabHost.addTab(tabHost.newTabSpec("t1").setIndicator("", drawable)
                .setContent(intent1));

        Intent intent2 = new Intent(); // Explicit Intents
        intent2.setClass(getActivity(), NewsActivity.class);
        TabHost.TabSpec spec2;
        spec2 = tabHost.newTabSpec("t2");
        drawable = resources.getDrawable(android.R.color.transparent);
        spec2.setIndicator("", drawable);
        spec2.setContent(intent2);
        tabHost.addTab(spec2);

        Intent intent3 = new Intent();
        intent3.setClass(getActivity(), TongqiActivity.class);
        drawable = resources.getDrawable(android.R.color.transparent);
        tabHost.addTab(tabHost.newTabSpec("t3").setIndicator("", drawable)
                .setContent(intent3));

        // Starts on the first page, which matches tab1's selected icon set in findTabView.
        tabHost.setCurrentTabByTag("t1");

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    public void findTabView(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
        tab1 = (RadioButton) view.findViewById(R.id.radio_gonggaolan);
        tab2 = (RadioButton) view.findViewById(R.id.radio_zixun);
        tab3 = (RadioButton) view.findViewById(R.id.radio_yantaohui);
        
        // Only tab1 begins with its click image, while the other two begin with normal images, to
        // agree with the "t1" page shown first; each image passes through Tools.ChangeImageType
        // before it is placed above the button text.
        Drawable drawable = getResources().getDrawable(R.drawable.gonggao_click);
        tab1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(drawable, getActivity()), null, null);
        Drawable newsDrawable = getResources().getDrawable(R.drawable.news_normal);
        tab2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(newsDrawable, getActivity()), null, null);
        Drawable tongqiDrawable = getResources().getDrawable(R.drawable.tongqi_normal);
        tab3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(tongqiDrawable, getActivity()), null, null);

        getCheckedRadio();
    }

    private void getCheckedRadio() {
        // Check changes drive only the icon: checked shows gonggao_click and unchecked shows
        // gonggao_normal, while page switching happens in onClick.
        tab1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	Drawable drawable = getActivity().getResources().getDrawable(R.drawable.gonggao_click);
                    tab1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(drawable, getActivity()), null, null);
                } else {
                	Drawable drawable = getActivity().getResources().getDrawable(R.drawable.gonggao_normal);
                    tab1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(drawable, getActivity()), null, null);
                }
            }
        });

        // Same swap for tab2, between news_click and news_normal.
        tab2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @SuppressLint("NewApi")
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                	Drawable newsDrawable = getActivity().getResources().getDrawable(R.drawable.news_click);
                	tab2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(newsDrawable, getActivity()), null, null);
                } else {
                	Drawable newsDrawable = getActivity().getResources().getDrawable(R.drawable.news_normal);
                	tab2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(newsDrawable, getActivity()), null, null);
                }
            }
        });

        // Same swap for tab3, between tongqi_click and tongqi_normal.
        tab3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @SuppressLint("NewApi")
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                	Drawable tongqiDrawable = getActivity().getResources().getDrawable(R.drawable.tongqi_click);
                	tab3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(tongqiDrawable, getActivity()), null, null);
                } else {
                	Drawable tongqiDrawable = getActivity().getResources().getDrawable(R.drawable.tongqi_normal);
                	tab3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, Tools.ChangeImageType(tongqiDrawable, getActivity()), null, null);
                }
            }
        });

    }

    private SlidingMenu mMenu;

    /** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
    public Shouye() {
    }

    /**
     * Takes the shared menu directly, as MainActivity opens the screen.
     */
    public Shouye(SlidingMenu menu) {
        this.mMenu = menu;
    }

    @Override
    public void onDestroy() {
        // Shuts the shared menu as this screen is destroyed.
        mMenu.closeMenu();
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        // The left top-bar button opens or shuts the menu.
        mMenu.toggle();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Maps each radio button to its page tag; a tap on any other view changes nothing.
        if (v == tab1) {
            tabHost.setCurrentTabByTag("t1");
        } else if (v == tab2) {
            tabHost.setCurrentTabByTag("t2");
        } else if (v == tab3) {
            tabHost.setCurrentTabByTag("t3");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the embedded current activity along with this fragment, so the hosted page is
        // active again after returning.
        localActivityManager.dispatchResume();
        MobclickAgent.onPageStart("首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the host activity is going away for good, and the
        // embedded activities are paused with that same flag.
        localActivityManager.dispatchPause(getActivity().isFinishing());
        MobclickAgent.onPageEnd("首页");
    }
}

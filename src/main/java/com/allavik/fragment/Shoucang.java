/*
 * Swaps one of three list fragments into R.id.Frame_shoucang under two radio tabs, choosing the
 * first tab's list and label from the stored "shenfen" value. onViewCreated takes the shared menu
 * from the host activity, binds the views, reads the "userinfo" preferences and shows the first
 * tab's list at once. Later taps on tab1 or tab2 replace that list with a fresh instance. Both
 * tabs recolour their backgrounds when their checked state changes, and the top bar's left button
 * toggles the menu.
 */
package com.allavik.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.allavik.base.BaseFragment;
import com.allavik.fhc.R;
import com.allavik.fhc.Shoucang_exhibiActivity;
import com.allavik.fhc.Shoucang_guanzhongActivity;
import com.allavik.fhc.Shoucang_zhanpinActivity;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

public class Shoucang extends BaseFragment implements View.OnClickListener,
        TopBarView.onTitleBarClickListener {

    private TopBarView        TopbarView_shoucang;
    private FragmentManager      fm;
    private FragmentTransaction  ft;
    private RadioButton       tab1, tab2;

    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shoucang, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the host activity's layout on every view creation, so a fragment restored
        // through the empty constructor still has a menu for onLeftClick and onDestroy.
        menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
        initView(view);
        sp = getActivity().getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        // Uses this fragment's own FragmentManager, so the lists below replace R.id.Frame_shoucang
        // inside it, leave with it and come back with it when Android recreates the screen.
        fm = getChildFragmentManager();
        // The default here is "guanzhong", so a missing entry takes the else branch: tab1 is
        // labelled R.string.zhanshang and Shoucang_exhibiActivity fills the frame. Only the value
        // "zhanshang" selects the other list and label.
        if (sp.getString("shenfen", "guanzhong").equals("zhanshang")) {
            tab1.setText(getActivity().getString(R.string.guan_zhong));
            ft = fm.beginTransaction();
            ft.replace(R.id.Frame_shoucang, new Shoucang_guanzhongActivity());
            ft.commit();
        } else {
            tab1.setText(getActivity().getString(R.string.zhanshang));
            ft = fm.beginTransaction();
            ft.replace(R.id.Frame_shoucang, new Shoucang_exhibiActivity());
            ft.commit();
        }

        // onClick repeats the same "shenfen" test for tab1, so the list tab1 brings back matches
        // the label set above.
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

    }

    private void initView(View v) {
        TopbarView_shoucang = (TopBarView) v
                .findViewById(R.id.TopbarView_shoucang);
        TopbarView_shoucang.setOnTitleBarClickListener(this);

        tab1 = (RadioButton) v.findViewById(R.id.radio_zhanshang);
        tab2 = (RadioButton) v.findViewById(R.id.radio_zhanpin);

        // Paints the tab title_bg while it is checked and white once it is unchecked; tab2's
        // listener below does the same.
        tab1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tab1.setBackgroundColor(getResources().getColor(
                            R.color.title_bg));
                } else {
                    tab1.setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
            }
        });

        tab2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tab2.setBackgroundColor(getResources().getColor(
                            R.color.title_bg));
                } else {
                    tab2.setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
            }
        });

    }

    private SlidingMenu menu;

    /** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
    public Shoucang() {
    }

    /**
     * Takes the shared menu directly, as MainActivity opens the screen.
     */
    public Shoucang(SlidingMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onLeftClick(View v) {
        menu.toggle();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onClick(View v) {
        if (v == tab1) {
            if (sp.getString("shenfen", "guanzhong").equals("zhanshang")) {
                // Each tap commits a new fragment instance, so tapping the current tab again
                // rebuilds its list instead of keeping the old one.
                ft = fm.beginTransaction();
                ft.replace(R.id.Frame_shoucang,
                        new Shoucang_guanzhongActivity());
                ft.commit();
            } else {
                ft = fm.beginTransaction();
                ft.replace(R.id.Frame_shoucang, new Shoucang_exhibiActivity());
                ft.commit();
            }

        } else if (v == tab2) {
            // The second tab shows Shoucang_zhanpinActivity whatever the stored entry holds.
            ft = fm.beginTransaction();
            ft.replace(R.id.Frame_shoucang, new Shoucang_zhanpinActivity());
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        // Shuts the shared menu as this screen is destroyed.
        menu.closeMenu();
        super.onDestroy();
    }

}

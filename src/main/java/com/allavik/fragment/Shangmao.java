/*
 * Shows two tappable panels that lead on to other activities, and opens or closes the shared
 * sliding menu from the top bar. onViewCreated takes the menu from the host activity, registers
 * this fragment as top-bar and panel listener, and opens the "userinfo" preferences. Only then
 * does it build the panels, because panel visibility and the profile check both read those
 * preferences. While the menu is open, a tap on either panel only closes it. With the menu shut,
 * the first panel posts only when five profile entries are filled, and the second opens a supply
 * list.
 */
package com.allavik.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.fhc.FabuActivity;
import com.allavik.fhc.R;
import com.allavik.fhc.SupplyInfoActivity;
import com.allavik.fhc.Zhanshang_profileActivity;
import com.allavik.views.AlertDialog;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

/** 商贸配对 */
@SuppressLint("ValidFragment")
public class Shangmao extends Fragment implements View.OnClickListener,
        TopBarView.onTitleBarClickListener {

    private LinearLayout  Linear_shangmao;
    private TextView      text_shangmao_english_seek, text_shangmao_chinese_seek;

    private TopBarView    TopbarView_shangmao;

    private SharedPreferences sp;
    private SlidingMenu   menu;

    /** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
    public Shangmao() {
    }

    /**
     * MainActivity passes the menu in; the lint suppression on the class allows this constructor
     * beside the no-argument one.
     */
    public Shangmao(SlidingMenu menu) {
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shangmao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks the menu up in the host activity's layout whichever constructor ran, replacing any
        // menu passed in, so onLeftClick, onClick and onDestroy all use the same view after a
        // restore.
        menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);

        TopbarView_shangmao = (TopBarView) view
                .findViewById(R.id.TopbarView_shangmao);
        TopbarView_shangmao.setOnTitleBarClickListener(this);
        sp = getActivity().getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        // Must run after sp is assigned, since init_view reads the "shenfen" entry.
        init_view(view);
    }

    private LinearLayout li1,li2;
    private void init_view(View v) {
    	li1 = (LinearLayout) v.findViewById(R.id.linear1);
    	li2 = (LinearLayout) v.findViewById(R.id.linear2);
        // Alpha 90 of 255 leaves each panel background about 35% opaque.
        li1.getBackground().setAlpha(90);
        li2.getBackground().setAlpha(90);
    	li1.setOnClickListener(this);
    	li2.setOnClickListener(this);

        text_shangmao_english_seek = (TextView) v
                .findViewById(R.id.text_shangmao_english_seek);
        text_shangmao_chinese_seek = (TextView) v
                .findViewById(R.id.text_shangmao_chinese_seek);

        // A missing "shenfen" entry reads as "" and keeps everything shown; only the exact value
        // "guanzhong" hides the first panel and both seek labels, leaving the second panel as the
        // only way on.
        if (sp.getString("shenfen", "").equals("guanzhong")) {
        	li1.setVisibility(View.GONE);
        	text_shangmao_english_seek.setVisibility(View.GONE);
            text_shangmao_english_seek.setVisibility(View.GONE);
            text_shangmao_chinese_seek.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == li1) {
            // An open menu swallows the tap: it is closed and nothing is launched, so the user
            // taps again to go on.
            if (menu.isOpen()) {
                menu.closeMenu();
            } else {

                // An incomplete profile gets a dialog instead of the posting screen, and the
                // dialog's positive button opens the profile screen.
                if (judge_myprofile()) {
                    Intent in = new Intent();
                    in.setClass(getActivity(), FabuActivity.class);
                    startActivity(in);


                } else {
                    new AlertDialog(getActivity())
                            .builder()
                            .setTitle(getString(R.string.tishi))
                            .setMsg(getString(R.string.no_ziliao))
                            .setNegativeButton(getString(R.string.quxiao),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.wanshan_ziliao),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent in = new Intent();
                                            in.setClass(getActivity(),
                                                    Zhanshang_profileActivity.class);
                                            startActivity(in);
                                        }
                                    }).show();

                }

            }
        }else if(v==li2){
        	if (menu.isOpen()) {
                menu.closeMenu();
            } else {
            Intent in = new Intent();
            in.setClass(getActivity(), SupplyInfoActivity.class);
            // SupplyInfoActivity always receives the fixed extra "type" = "guanzhong" from here.
            in.putExtra("type", "guanzhong");
            startActivity(in);
        }
        }

        else {
            // Any other view sent to this listener only closes an open menu.
            if (menu.isOpen()) {
                menu.closeMenu();
            }

        }

    }

    /**
     * Returns true only when all five profile entries are non-empty; a missing key defaults to ""
     * and so counts as unfilled. For example, name, company, phone and mail saved but userposition
     * never written gives false, and the dialog shows.
     */
    private boolean judge_myprofile() {
        String username = sp.getString("username", "");
        String usercompany = sp.getString("cpname", "");
        String userphone = sp.getString("userphone", "");
        String usermail = sp.getString("usermail", "");
        String userposition = sp.getString("userposition", "");
        if (username.equals("") || usercompany.equals("")
                || userphone.equals("") || usermail.equals("")
                || userposition.equals("")) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page timer under this name; onPause ends the same name, so the two strings
        // must stay identical.
        MobclickAgent.onPageStart("商贸配对");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("商贸配对");
    }

    @Override
    public void onDestroy() {
        // Shuts the shared menu as this screen is destroyed.
        menu.closeMenu();
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        // The top bar's left button opens the menu when it is shut and shuts it when it is open.
        menu.toggle();
    }

    @Override
    public void onRightClick(View v) {

    }

}

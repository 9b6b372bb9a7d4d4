/*
 * Lets the user pick a telephone country code from a searchable, letter-indexed list and returns
 * it to the caller. sortListView asks StaticDB.db.queryAreaCode for the entries matching the
 * search text. It tags each entry with the uppercased first character of
 * CharacterParser.getSelling applied to its Chinese name (language "zh") or English name, gives
 * the set of tags to the side bar, and sorts by tag. The list is rebuilt on every text change.
 * Touching a side-bar letter scrolls to that letter's section, and tapping a row finishes with
 * result code 200 and the code in the "areaCode" extra.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allavik.adapter.AreaCodeAdapter;
import com.allavik.base.BaseActivity;
import com.allavik.db.AreaCodeDTO;
import com.allavik.db.StaticDB;
import com.allavik.sidebar.CharacterParser;
import com.allavik.sidebar.SideBar;
import com.allavik.views.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelAreaCodeActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
		TextWatcher, android.widget.AdapterView.OnItemClickListener,
		TopBarView.onTitleBarClickListener {
	public static final String TAG = "SelAreaCodeActivity";
	public static final int REQUESTCODEE_SEL_AREACODE = 1;
	/**
	 * Result code sent back with the chosen code in the "areaCode" extra.
	 */
	public static final int RESULTCODEE_SEL_AREACODE = 200;
	private EditText areaCodeEdit;
	private TextView areaCodeHintText;
	private SideBar areaCodeSideBar;
	private ListView mAreaCodeListView;
	private List<AreaCodeDTO> mAreaCodes;
	private AreaCodeAdapter mAreaCodeAdapter;
	private TopBarView areaCodeTopBar;
	private AreaCodeDTO_PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	/**
	 * The distinct sort letters of the current results, handed to the side bar in HashSet
	 * iteration order.
	 */
	private List<String> sortLetterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_areacode);
		initView();
	}

	private void initView() {
		mAreaCodes = new ArrayList<AreaCodeDTO>();
		sortLetterList = new ArrayList<String>();
		areaCodeSideBar = (SideBar) findViewById(R.id.sideBar_areaCode_Sel);
		areaCodeSideBar.setOnTouchingLetterChangedListener(this);

		areaCodeHintText = (TextView) findViewById(R.id.sideText_areaCode_sel);
		areaCodeSideBar.setTextView(areaCodeHintText);
		mAreaCodeAdapter = new AreaCodeAdapter(context, mAreaCodes,getLanguage());
		mAreaCodeListView = (ListView) findViewById(R.id.ListView_areaCode_Sel);
		mAreaCodeListView.setAdapter(mAreaCodeAdapter);
		mAreaCodeListView.setOnItemClickListener(this);

		areaCodeEdit = (EditText) findViewById(R.id.Edit_search_areaCode);
		areaCodeEdit.addTextChangedListener(this);
		
		// The initial load passes a null clause to queryAreaCode.
		sortListView(null,getLanguage());
		areaCodeTopBar = (TopBarView) findViewById(R.id.TopbarView_areaCode);
		areaCodeTopBar.setOnTitleBarClickListener(this);

	}
	
	private void sortListView(String clause,String language){
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new AreaCodeDTO_PinyinComparator();
		List<AreaCodeDTO> yuanAreaCodes = new ArrayList<AreaCodeDTO>();
		yuanAreaCodes = StaticDB.db.queryAreaCode(clause,language,characterParser);
		mAreaCodes.clear();
		String sortString = "";
		Set<String> hs = new HashSet<String>();
		for(AreaCodeDTO dto : yuanAreaCodes){
			String pinyin;
			if(language.equals("zh")){
				pinyin = characterParser.getSelling(dto.getCountryC());
			}else{
				pinyin = characterParser.getSelling(dto.getCountryE());
			}
			if ((pinyin != null)&& !pinyin.equals("")){
				sortString = pinyin.substring(0,1).toUpperCase();
			}
			// Any first character that is not a single letter A–Z, for example a digit, puts the
			// entry under "#".
			if (sortString.matches("[A-Z]")){
				dto.setSortLetters(sortString.toUpperCase());
			} else{
				dto.setSortLetters("#");
			}
			mAreaCodes.add(dto);
			hs.add(dto.getSortLetters());
		}
		sortLetterList.clear();
		sortLetterList.addAll(hs);
		
		areaCodeSideBar.setTextInfo(sortLetterList);
		// Sorts by sort letter, with "#" after every letter; see the comparator below.
		Collections.sort(mAreaCodes,pinyinComparator);
		// In Chinese, the China entry (code 86) is pinned to position 0 with an empty sort letter,
		// so it sits above every section.
		if(getLanguage().equals("zh")){
			for(int i = 0 ;i < mAreaCodes.size();i++){
				if(mAreaCodes.get(i).getCountryC().equals("中国")){
					mAreaCodes.remove(i);
				}
			}
			AreaCodeDTO d = new AreaCodeDTO();
			d.setCode(86);
			d.setCountryC("中国");
			d.setCountryE("China");
			d.setSortLetters("");
			mAreaCodes.add(0, d);
		}
		mAreaCodeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if ((s != null) && (!s.equals(""))) {
			// A result of -1 means no position was found for that letter, so the list is not
			// scrolled.
			int position = mAreaCodeAdapter.getPositionForSection(s.charAt(0));
			if (position != (-1))
				mAreaCodeListView.setSelection(position);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke queries and sorts again with the trimmed text, so leading and trailing
		// spaces do not change the results.
		String clause = s.toString().trim();
		sortListView(clause,getLanguage());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// The clicked position indexes mAreaCodes directly; this works because the adapter was
		// built on that same list.
		int code = mAreaCodes.get(which).getCode();
		Intent data = new Intent();
		data.putExtra("areaCode", code);
		setResult(RESULTCODEE_SEL_AREACODE,data);
		finish();
	}

	@Override
	public void onLeftClick(View view) {
		finish();
	}

	@Override
	public void onRightClick(View view) {

	}

	/**
	 * Orders entries by sort letter: "@" before everything, "#" after everything, otherwise String
	 * order. Equal letters compare as 0, and because Collections.sort is stable, entries within a
	 * section keep the order the query returned.
	 */
	private class AreaCodeDTO_PinyinComparator implements Comparator<AreaCodeDTO> {

		@Override
		public int compare(AreaCodeDTO o1, AreaCodeDTO o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())){
				return 0;
			}
			if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")){
				return -1;
			}
			if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")){
				return 1;
			}else{
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name opened here is closed under the same name in onPause.
		MobclickAgent.onPageStart("选择电话区号");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择电话区号");
		MobclickAgent.onPause(this);
		Log.e("","selPaure");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("","selDestroy");
	}
}

/*
 * Feeds area-code rows to a list that a side letter bar can jump through by first letter. getView
 * shows each row's country name in Chinese when the language is "zh" and in English otherwise,
 * plus its code. It shows a letter header above a row only when getPositionForSection, given that
 * row's section from getSectionForPosition, returns the row's own index. Sections are uppercase
 * character codes rather than indexes into getSections, which returns null.
 */
package com.allavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allavik.db.AreaCodeDTO;
import com.allavik.fhc.R;

import java.util.List;

/**
 * 区号适配器（让右边栏能实现字母索引）
 */
public class AreaCodeAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<AreaCodeDTO> mAreaCodes;
	private String mLanguage;
	
	public AreaCodeAdapter(Context context,List<AreaCodeDTO> areaCodes,String language) {
		this.mContext = context;
		this.mAreaCodes = areaCodes;
		this.mLanguage=language;
		mInflater = LayoutInflater.from(context);
	}
	

	public int getCount() {
		// A null list counts as having no rows.
		return mAreaCodes == null ? 0 : mAreaCodes.size();
	}

	public AreaCodeDTO getItem(int position) {
		return mAreaCodes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_areacode, parent, false);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.Text_countryName);
			viewHolder.code = (TextView) convertView
					.findViewById(R.id.Text_code_item);
			viewHolder.sortLetters = (TextView) convertView
					.findViewById(R.id.Text_SortLetters);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int section = 0;
		// A row without sort letters (the first row in "zh") keeps section 0, which
		// getPositionForSection maps to -1.
		if (!getItem(position).getSortLetters().equals("")) {
			//当前索引
			section= getSectionForPosition(position);
		}
		
		// In "zh" the header at position 0 stays hidden even when that row starts its section; in
		// other languages position 0 gets a header when it is first of its letter.
		if(mLanguage.equals("zh")){
			//当前项不是第一项，且是当前索引的第一项时显示索引字母
			if (position!=0&&position == getPositionForSection(section)) {
				viewHolder.sortLetters.setVisibility(View.VISIBLE);
				//显示字母索引列对应的索引字符
				viewHolder.sortLetters.setText(getItem(position).getSortLetters());
			} else {
				//非当前索引第一项的项目都隐藏字母Item
				viewHolder.sortLetters.setVisibility(View.GONE);
			} 
		
		}else{
			if (position == getPositionForSection(section)) {
				
				viewHolder.sortLetters.setVisibility(View.VISIBLE);
				//显示字母索引列对应的索引字符
				viewHolder.sortLetters.setText(getItem(position).getSortLetters());
			} else {
				//非当前索引第一项的项目都隐藏字母Item
				viewHolder.sortLetters.setVisibility(View.GONE);
			} 
		}
		

		// 显示与位置对应的信息实体
		if(mLanguage.equals("zh")){
			viewHolder.countryName.setText(this.getItem(position).getCountryC());
			// Concatenating with an empty string turns the code into text for setText.
			viewHolder.code.setText(this.getItem(position).getCode()+"");
		}else{
			viewHolder.countryName.setText(this.getItem(position).getCountryE());
			viewHolder.code.setText(this.getItem(position).getCode()+"");
		}
		
		return convertView;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans from the top and returns the first row whose sort string starts with the section char,
	 * so for section 'B' (66) with rows sorted A, A, B it returns 2. getView calls this once per
	 * bound row, so each bind walks the list up to the match.
	 */
	public int getPositionForSection(int sectionIndex) {
		if(sectionIndex!=0){
			for (int i = 0; i < getCount(); i++) {
				//每一项对应的排序字符数据
				String sortStr = mAreaCodes.get(i).getSortLetters();
				// Rows with an empty sort string belong to no section and are skipped.
				if(sortStr.equals("")){
					//直接进入下一轮循环
					continue;
				}
				
				char firstChar = sortStr.toUpperCase().charAt(0);
				//直到某项对应的首位排序字符等于字母索引列的当前项，则返回该项编号
				if (firstChar == sectionIndex) {
					return i;
				}
			}
		}
		
		// Section 0, or a letter no row starts with, gives -1, which no row position can equal.
		return -1;
	}
	
	/**
	 * 根据选中的ListView项，获取其首字母，便于获取首字母索引的下标
	 */
	public int getSectionForPosition(int position) {
		// The section is the uppercased first char, as getPositionForSection compares it. An empty
		// sort string throws here; getView asks only for rows that have one.
		return getItem(position).getSortLetters().toUpperCase().charAt(0);
	}

	
	class ViewHolder {
		TextView countryName;
		TextView code;
		TextView sortLetters;
	}

}

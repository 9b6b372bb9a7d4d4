/*
 * Builds an alphabetically indexed company list for a ListView. Set derives a sort key for each
 * ExhibitorsConfig from its Chinese or English name, sorts the entries, and feeds both the adapter
 * and the SideBar. Touching a letter on the SideBar jumps the list to the first matching row.
 * filterData narrows the shown rows by a text query without changing the sorted master list, and
 * row clicks go to the registered onSortListItemClickListener. SourceDateList, the adapter's list
 * and the sidebar letters are shared state that each Set call rebuilds.
 */
package com.allavik.sidebar;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allavik.db.ExhibitorsConfig;
import com.allavik.fhc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SortListManager {
	/**
	 * Master list after Set has keyed and sorted it; filterData searches it and shows it again
	 * when the query is empty.
	 */
	private ArrayList<ExhibitorsConfig> SourceDateList = new ArrayList<ExhibitorsConfig>();
	/**
	 * Distinct sidebar letters, rebuilt by each Set call.
	 */
	private List<String> sortLetterList = new ArrayList<String>();

	private SideBar sideBar;
	private TextView dialogTv;

	private exhibitorsConfigAdapter mAdapter;

	private companyBeanPinyinComparator pinyinComparator;

	private CharacterParser characterParser;

	/**
	 * Must be set before any row is clicked, because getView's click handler calls it without a
	 * null check.
	 */
	private onSortListItemClickListener mListener;

	public void setOnSortListItemClickListener(onSortListItemClickListener l) {
		mListener = l;
	}

	/**
	 * Either "zh" or "en", fixed in the constructor from the default locale; Set reads it to
	 * choose which name to key on.
	 */
	private String lang;
	/**
	 * Scratch value for the current entry inside Set's loop.
	 */
	private String pinyin;

	public SortListManager(ListView mListView, SideBar sideBar, TextView dialogTv,
			ArrayList<ExhibitorsConfig> companyBeans, Context context) {
		super();
		this.sideBar = sideBar;
		this.dialogTv = dialogTv;

		// The adapter starts on the caller's list, then Set below replaces it with the sorted
		// SourceDateList.
		mAdapter = new exhibitorsConfigAdapter(context, companyBeans);
		mListView.setAdapter(mAdapter);
		pinyinComparator = new companyBeanPinyinComparator();
		characterParser = CharacterParser.getInstance();

		// 判断语言
		String language = Locale.getDefault().getLanguage();

		// Any other locale language, such as "fr", falls back to English keys.
		if (language.equals("zh"))
			lang = "zh";
		else
			lang = "en";

		Set(companyBeans);

		if (null != sideBar) {
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					if (!TextUtils.isEmpty(s)) {
						char c = s.charAt(0);
						// the '#' section holds the entries whose sort letters start with '|'
						if (c == '#')
							c = '|';
						// Finds the first row of the adapter's current, possibly filtered, list
						// whose key starts with c; on -1 the list stays where it is.
						int position = mAdapter.getPositionForSection(c);
						if (position != -1)
							mListView.setSelection(position);
					}

				}
			});
		}
	}

	public void Set(ArrayList<ExhibitorsConfig> companyBeans) {

		// Clearing first makes each call replace the previous contents instead of appending to
		// them.
		sortLetterList.clear();
		SourceDateList.clear();

		// 判断语言
		String language = lang;

		Set<String> hs = new HashSet<String>();

		for (int i = 0; i < companyBeans.size(); i++) {
			ExhibitorsConfig companyBean = companyBeans.get(i);

			// English mode keys only on companyNameE, with no "|" fallback.
			if (language.equals("en")) {
				pinyin = characterParser.getSelling(companyBean.companyNameE);
			} else {
				pinyin = characterParser.getSelling(companyBean.companyNameC);

				// Chinese mode falls back to the English name behind a leading "|", so those
				// entries group apart from Chinese ones; with neither name the key is just "|".
				if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(companyBean.companyNameE)) {
					pinyin = TextUtils.concat("|", characterParser.getSelling(companyBean.companyNameE)).toString();
				} else if (TextUtils.isEmpty(pinyin) && TextUtils.isEmpty(companyBean.companyNameE)) {
					pinyin = "|";
				}
			}

			String sortString = "";

			// Worked keys: "beijing" gives "B", "|apple" gives its first two characters "|A", a
			// lone "|" gives "|", and an empty pinyin leaves "".
			if (!TextUtils.isEmpty(pinyin) && !pinyin.contains("|")) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else if (!TextUtils.isEmpty(pinyin) && pinyin.contains("|") && pinyin.length() > 1) {
				sortString = pinyin.substring(0, 2).toUpperCase();
			} else if (!TextUtils.isEmpty(pinyin) && pinyin.contains("|") && pinyin.length() <= 1) {
				sortString = "|";
			}

			if (sortString.matches("[A-Z]")) {
				companyBean.setSortLetters(sortString);
			} else {
				companyBean.setSortLetters(sortString);
			}

			// The sidebar letter drops "|" and digit runs, so "|A" adds "A" and shares that letter
			// with Chinese A entries; the HashSet removes duplicates.
			hs.add(companyBean.getSortLetters().replace("|", "").replaceAll("\\d+", ""));

			SourceDateList.add(companyBean);

		}

		// HashSet iteration order is unspecified, so sortLetterList comes out in no set order.
		sortLetterList.addAll(hs);
		// Collections.sort is stable, so entries whose keys compare equal keep their order from
		// companyBeans.
		Collections.sort(SourceDateList, pinyinComparator);

		mAdapter.updateListView(SourceDateList);

		if (null != sideBar) {
			sideBar.setTextInfo(sortLetterList);
			sideBar.setTextView(dialogTv);
			sideBar.invalidate();
		}
	}

	public void filterData(String filterStr) {
		// The query gets the same getSelling conversion as the Chinese names, then is lower-cased
		// before matching.
		filterStr = characterParser.getSelling(filterStr).toLowerCase();
		ArrayList<ExhibitorsConfig> filterDateList = new ArrayList<ExhibitorsConfig>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows the whole sorted list again.
			filterDateList = SourceDateList;
		} else {

			for (ExhibitorsConfig exhibitorsConfig : SourceDateList) {

				String name = ""; // 中文
				String name_en = ""; // 英文
				
				// A blank name stays "", which never contains a non-empty query.
				if (!exhibitorsConfig.companyNameC.equals("")) {
					name = characterParser.getSelling(exhibitorsConfig.companyNameC).toLowerCase();
				}

				if (!exhibitorsConfig.companyNameE.equals("")) {
					name_en = exhibitorsConfig.companyNameE.toLowerCase();
				}

				// Plain substring match on either name; matches keep their sorted order.
				if (name.contains(filterStr) || name_en.contains(filterStr)) {

					filterDateList.add(exhibitorsConfig);

				}
			}
		}

		mAdapter.updateListView(filterDateList);
	}

	private class exhibitorsConfigAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;

		private List<ExhibitorsConfig> list;

		public exhibitorsConfigAdapter(Context mContext, List<ExhibitorsConfig> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ExhibitorsConfig getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;

			// Rows are recycled: a view is inflated only when none is passed in, and its
			// ViewHolder is stored as the tag for reuse.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.menu2_infolist_item, arg2, false);
				viewHolder.all = (LinearLayout) view.findViewById(R.id.LinearLayout2);
				viewHolder.chinaCompany = (TextView) view.findViewById(R.id.chinaCompany2);
				viewHolder.englishCompany = (TextView) view.findViewById(R.id.englishCompany2);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final ExhibitorsConfig data = getItem(position);

			viewHolder.englishCompany.setText(data.companyNameE);
			viewHolder.chinaCompany.setText(data.companyNameC);

			// Setting the listener on every bind makes a recycled row report its current entry,
			// not the one it showed before.
			viewHolder.all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mListener.onSortListItemClick(data);
				}
			});

			return view;

		}

		@Override
		public Object[] getSections() {
			return null;
		}

		public void updateListView(List<ExhibitorsConfig> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			LinearLayout all;
			TextView chinaCompany;
			TextView englishCompany;
		}

		@Override
		public int getPositionForSection(int section) {

			// Linear scan comparing each upper-cased first key character with section; for
			// example, section '|' finds the first "|A"-style entry.
			for (int i = 0; i < getCount(); i++) {

				String sortStr = list.get(i).getSortLetters();
				if (sortStr.length() > 0) {
					char firstChar = sortStr.toUpperCase().charAt(0);
					Log.e("tag", firstChar + "");
					if (firstChar == section) {
						return i;
					}
				}

			}
			return -1;

		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	public interface onSortListItemClickListener {
		public void onSortListItemClick(ExhibitorsConfig result);
	}

	class companyBeanPinyinComparator implements Comparator<ExhibitorsConfig> {

		@Override
		public int compare(ExhibitorsConfig o1, ExhibitorsConfig o2) {
			// Entries keyed "@" go first and "#" go last; others compare their sort letters as
			// strings, so "|" keys land after the letters. Entries with the same key compare equal.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}

}

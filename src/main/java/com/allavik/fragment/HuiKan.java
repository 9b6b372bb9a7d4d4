/*
 * Shows an exhibitor index screen. Exhibitors go into oldList and on to SortListManager, which
 * draws the side-indexed list and applies the text filter, and a drop-down panel of exhibitions
 * can narrow that list by hall. The exhibitor rows come from the local ExhibitionList table when
 * the stored exhibitor_version equals exhibitor_version_old; otherwise they come from a POST
 * request, whose rows are rewritten into that table before the old version is moved up. The
 * background loads and the delayed panel closing all report through the handler han, which hands
 * oldList to the sort manager. The panel's exhibition names come from a second request and fill
 * huiList, which the adapter reads directly.
 */
package com.allavik.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavik.base.BaseFragment;
import com.allavik.db.ExhibitorsConfig;
import com.allavik.db.HuikanDTO;
import com.allavik.db.StaticDB;
import com.allavik.fhc.CategoryActivity;
import com.allavik.fhc.CountryActivity;
import com.allavik.fhc.ExhibitionInfoActivity;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.sidebar.SideBar;
import com.allavik.sidebar.SortListManager;
import com.allavik.util.DataUtil;
import com.allavik.util.DisplayUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiKan extends BaseFragment implements View.OnClickListener,
		SortListManager.onSortListItemClickListener {

	private SlidingMenu mMenu;
	private ImageView IBtn_huikan_show, image_huikan_del, image_huikan_seach,
			image_title_jiantou;
	private LinearLayout li_huikan, linear_seach, lin_huikan_seach,
			linear_huikan_pop, linear_huikan_all;
	private EditText edit_huikan;
	/**
	 * Shared by reference with HuikanAdapter, so rows added here show after notifyDataSetChanged
	 * without being passed to the adapter again.
	 */
	private List<HuikanDTO> huiList = new ArrayList<HuikanDTO>();
	private HuikanAdapter hui_adapter;
	private ListView list_huikan_search;
	private TextView content, companyNameTv;
	private View view;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;

	private SortListManager mSortListManager;
	private ListView listview;
	private SideBar sidebar_index;
	private TextView dialog_index;
	private ExecutorService singleTaskExecutor;
	/**
	 * Working list of exhibitors, filled by whichever load path runs and cleared only by
	 * RefreshLoadSearch. SortListManager receives it at construction and again through Set on
	 * every handler message except 0.
	 */
	private ArrayList<ExhibitorsConfig> oldList = new ArrayList<ExhibitorsConfig>();
	/**
	 * Both default to "0", so when neither preference is stored they match and the screen reads
	 * the local table instead of calling the network.
	 */
	private String ver = "0", old_ver = "0";

	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public HuiKan() {
	}

	public HuiKan(SlidingMenu menu) {
		mMenu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_huikan, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMenu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);

		sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		ed = sp.edit();

		init_view(view);
	}

	/**
	 * Binds the views and listeners first, because the load calls started at the end report back
	 * into hui_adapter and mSortListManager and need both to exist.
	 */
	private void init_view(View v) {

		companyNameTv = (TextView) v.findViewById(R.id.text_huikan_company);
		if (getLanguage().equals("en")) {
			companyNameTv.setTextSize(14);
		}

		IBtn_huikan_show = (ImageView) v.findViewById(R.id.IBtn_huikan_show);
		IBtn_huikan_show.setOnClickListener(this);
		li_huikan = (LinearLayout) v.findViewById(R.id.linear_huikan);

		// Alpha runs from 0 to 255, so 60 leaves the header background mostly transparent; the
		// all-exhibitors row below uses 90.
		li_huikan.getBackground().setAlpha(60);

		li_huikan.setOnClickListener(this);

		content = (TextView) v.findViewById(R.id.text_huikan_content);

		linear_seach = (LinearLayout) v.findViewById(R.id.linear_seach);
		linear_seach.setOnClickListener(this);

		edit_huikan = (EditText) v.findViewById(R.id.edit_huikan);
		image_huikan_del = (ImageView) v.findViewById(R.id.image_huikan_del);
		image_huikan_del.setOnClickListener(this);

		image_huikan_seach = (ImageView) v
				.findViewById(R.id.image_huikan_seach);
		image_huikan_seach.setOnClickListener(this);
		lin_huikan_seach = (LinearLayout) v.findViewById(R.id.lin_huikan_seach);

		linear_huikan_pop = (LinearLayout) v
				.findViewById(R.id.linear_huikan_pop);
		image_title_jiantou = (ImageView) v
				.findViewById(R.id.image_title_jiantou);

		linear_huikan_all = (LinearLayout) v
				.findViewById(R.id.linear_huikan_all);
		linear_huikan_all.getBackground().setAlpha(90);
		linear_huikan_all.setOnClickListener(this);

		list_huikan_search = (ListView) v.findViewById(R.id.list_huikan_search);

		listview = (ListView) v.findViewById(R.id.listview_index);
		dialog_index = (TextView) v.findViewById(R.id.dialog_index);
		sidebar_index = (SideBar) v.findViewById(R.id.sidebar_index);

		hui_adapter = new HuikanAdapter(getActivity(), huiList);
		list_huikan_search.setAdapter(hui_adapter);

		// The manager starts with the still-empty oldList; rows appear only once the handler calls
		// Set after a load finishes.
		mSortListManager = new SortListManager(listview, sidebar_index,
				dialog_index, oldList, getActivity());
		mSortListManager.setOnSortListItemClickListener(this);

		change_edit();
		getExhibitionList();

		// 对比展商版本号
		ver = sp.getString("exhibitor_version", "0");
		old_ver = sp.getString("exhibitor_version_old", "0");
		// Equal versions mean the table already holds the current download; any difference,
		// including a first run where only exhibitor_version is set, triggers a fresh request.
		if (old_ver.equals(ver)) {
			isVerTrue();
		} else {
			getExhibitorList();
		}

	}

	/**
	 * Each edit passes the whole current text to the sort manager's filter. The delete icon is
	 * shown only while text is present, so the clear-button click that sets the text to "" also
	 * hides the icon and resets the filter.
	 */
	private void change_edit() {
		edit_huikan.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSortListManager.filterData(s.toString());
				if (s.length() > 0) {
					image_huikan_del.setVisibility(View.VISIBLE);
				} else {
					image_huikan_del.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * An empty ExhibitionList table falls back to the td_exhibition_detail table in the other
	 * database; otherwise the open cursor is handed to getMyInfo, which reads and closes it on the
	 * executor.
	 */
	private void isVerTrue() {
		Cursor cursor = StaticDB.db.QueryDateTable("ExhibitionList", null,
				null, null, null, null, null);
		int count = cursor.getCount();
		if (count == 0) {
			getBendiInfo();
		} else {
			getMyInfo(cursor);
		}
	}

	/**
	 * 本地没数据
	 */
	private void getBendiInfo() {
		// The single-thread executor is created on first use and shared by every load path, so the
		// queued database reads and writes run one after another.
		if (singleTaskExecutor == null) {
			singleTaskExecutor = Executors.newSingleThreadExecutor();
		}
		singleTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// This table keeps the Chinese name in zs_name_en and the English one in zs_name
				// (StaticDB's Key_ConpanyChineseName and Key_ConpanyEnglishName), read into
				// companyNameC and companyNameE in that order.
				Cursor cursor = StaticDB.exhidb.QueryDateTable(
						"td_exhibition_detail", null, null, null, null, null,
						null);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					ExhibitorsConfig m = new ExhibitorsConfig();
					m.exhibitorId = cursor.getInt(cursor.getColumnIndex("id"));
					m.companyNameC = cursor.getString(cursor
							.getColumnIndex("zs_name_en"));
					m.companyNameE = cursor.getString(cursor
							.getColumnIndex("zs_name"));
					oldList.add(m);
				}

				cursor.close();
				// Message 200 matches neither 0 nor 1 in the handler, so it only pushes oldList to
				// the sort manager and closes the progress dialog.
				han.sendEmptyMessage(200);
			}
		});

	}

	/**
	 * 本地有数据
	 */
	private void getMyInfo(final Cursor cursor) {

		// Iterates the cursor opened by isVerTrue on the executor thread, mapping id and the two
		// name columns, and closes the cursor when done.
		if (singleTaskExecutor == null) {
			singleTaskExecutor = Executors.newSingleThreadExecutor();
		}
		singleTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					ExhibitorsConfig m = new ExhibitorsConfig();
					m.exhibitorId = cursor.getInt(cursor.getColumnIndex("id"));
					m.companyNameC = cursor.getString(cursor
							.getColumnIndex("CountryChineseName"));
					m.companyNameE = cursor.getString(cursor
							.getColumnIndex("CountryEnglishName"));
					oldList.add(m);
				}

				cursor.close();
				han.sendEmptyMessage(200);
			}
		});

	}

	/**
	 * 取展商列表
	 */
	private void getExhibitorList() {
		// Opens a non-cancelable progress dialog that stays up until a handler message closes it.
		// That happens on success after the table rewrite, and on failure after the local fallback
		// finishes loading.
		String url = "http://fhc.example/ElcatalogueExhibitorDList";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		Tools.OpenProgress(getString(R.string.loading), false, null);
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] object) {

					}

					@Override
					public void onCompleted(final String response) {
						Log.e("", "展商返回数据===" + response);
						// A null or empty response counts as no network: a toast is shown only
						// while the fragment is attached, and the list is then loaded from local
						// data through isVerTrue.
						if (response != null && !response.equals("")) {
							try {
								JSONObject obj = new JSONObject(response);
								JSONArray arr = obj.getJSONArray("list");
								int length = arr.length();
								// Parsing stops at the first JSONException, so oldList keeps only
								// the rows read before the bad entry.
								for (int i = 0; i < length; i++) {
									JSONObject j = arr.optJSONObject(i);
									ExhibitorsConfig m = new ExhibitorsConfig();
									m.exhibitorId = j.getInt("ExhibitorID");
									m.companyNameC = j
											.getString("CompanyName_chn");
									m.companyNameE = j
											.getString("CompanyName_eng");
									oldList.add(m);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The same response is parsed a second time on the executor to store
							// every row. Message 200 is sent only after that store finishes, so
							// the list is pushed once the table is written.
							if (singleTaskExecutor == null) {
								singleTaskExecutor = Executors
										.newSingleThreadExecutor();
							}
							singleTaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									getJsonObjectInfo(response);
									han.sendEmptyMessage(200);
								}
							});

						} else {
							if (isAdded()) {
								Laura_toast
										.showShortToast(
												getString(R.string.network_not_connected),
												getActivity());
							}
							isVerTrue();
						}

					}
				});
	}

	/**
	 * Empties ExhibitionList, inserts one row per entry of list, and only after every insert
	 * copies exhibitor_version into exhibitor_version_old. If any entry lacks a field, getString
	 * throws, the version copy is skipped, and the next start requests the list again.
	 */
	private void getJsonObjectInfo(String jsonStr) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray arr = obj.getJSONArray("list");
			// 把展商信息存入数据库
			StaticDB.db.DeleteDateTable("ExhibitionList", null);
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject j = arr.optJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("CountryChineseName", j.getString("CompanyName_chn"));
				cv.put("CountryEnglishName", j.getString("CompanyName_eng"));
				// The exhibitor ID is stored as a string; the readers fetch it back with getInt.
				cv.put("id", j.getString("ExhibitorID"));
				cv.put("Category", j.getString("Category"));
				cv.put("no", j.getString("StandNo"));
				cv.put("postalcode", j.getString("PostalCode"));
				cv.put("address1", j.getString("Address1"));
				cv.put("address2", j.getString("Address2"));
				cv.put("address3", j.getString("Address3"));
				cv.put("country", j.getString("Country"));
				cv.put("tel", j.getString("Tel"));
				cv.put("fax", j.getString("Fax"));
				cv.put("email", j.getString("Email"));
				cv.put("website", j.getString("Website"));
				cv.put("description_eng", j.getString("Description_eng"));
				cv.put("description_chn", j.getString("Description_chn"));
				cv.put("productindex", j.getString("ProductIndex"));
				cv.put("productimage", j.getString("ProductImage"));
				cv.put("productname", j.getString("ProductName"));
				cv.put("hallno", j.getString("HallNo"));
				StaticDB.db.InsertDateTable("ExhibitionList", cv);

			}
			// 替换本地展商版本号
			ed.putString("exhibitor_version_old",
					sp.getString("exhibitor_version", "0")).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the exhibition panel. Rows are added only when the JSON code field is 200, and each
	 * keeps el_id, el_type and el_title.
	 */
	private void getExhibitionList() {
		String url = "http://fhc.example/electronic_catalogue_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] object) {

					}

					@Override
					public void onCompleted(final String response) {
						Log.e("", "所有展商列表返回===" + response);
						// Returns early when the fragment is detached, since getString and
						// getActivity below need a host.
						if (!isAdded()) {
							return;
						}
						if (TextUtils.isEmpty(response)) {
							Laura_toast.showShortToast(
									getString(R.string.network_not_connected),
									getActivity());
						} else {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getInt("code") == 200) {
									JSONArray arr = obj.getJSONArray("list");
									int length = arr.length();
									for (int i = 0; i < length; i++) {
										HuikanDTO d = new HuikanDTO();
										JSONObject j = arr.optJSONObject(i);
										d.setId(j.getInt("el_id"));
										d.setType(j.getInt("el_type"));
										d.setExhibit_name(j
												.getString("el_title"));
										huiList.add(d);
									}
									// The adapter shares huiList, so this refresh alone shows the
									// new exhibition rows.
									hui_adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == IBtn_huikan_show) {
			mMenu.toggle();
		} else if (v == li_huikan) {
			// Showing the panel plays the pop_in animation. Hiding sets it to GONE at once and
			// then runs get_ani with a null selection, whose message 0 sets GONE again after the
			// pop_out animation.
			if (linear_huikan_pop.getVisibility() == View.GONE) {
				linear_huikan_pop.setVisibility(View.VISIBLE);
				linear_huikan_pop.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.pop_in));
			} else {
				linear_huikan_pop.setVisibility(View.GONE);
				get_ani(linear_huikan_pop, null);
			}
		} else if (v == image_huikan_del) {
			edit_huikan.setText("");
		} else if (v == image_huikan_seach) {
			if (lin_huikan_seach.getVisibility() == View.GONE) {
				lin_huikan_seach.setVisibility(View.VISIBLE);
			} else {
				lin_huikan_seach.setVisibility(View.GONE);
			}
		} else if (v == linear_huikan_all) {
			// The resource id of text_huikan_all, as a decimal string, serves as the marker for
			// "all". RefreshLoadSearch compares against the same string to load every table row
			// unfiltered.
			get_ani(linear_huikan_pop, R.id.text_huikan_all + "");
			content.setText(R.string.allz_zhanshang);
		} else if (v == linear_seach) {
			// The arrow points up while the popup is open; the dismiss listener in getPop turns it
			// back down.
			image_title_jiantou.setImageResource(R.drawable.image_title_top);
			getPop();
		}
	}

	/**
	 * Builds a new popup on each call, with a semi-transparent black background, entries for the
	 * country and category screens, and the arrow reset on dismiss. Each entry starts its activity
	 * with a "huikan" extra ("type" for country, "tag" for category) and then closes the popup.
	 */
	private void getPop() {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.huikan_index_pop, null);
		final PopupWindow pop_sea = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView coun = (TextView) view.findViewById(R.id.text_huikan_country);
		TextView leibie = (TextView) view.findViewById(R.id.text_huikan_leibie);
		pop_sea.setAnimationStyle(R.style.popupwindow_style);

		ColorDrawable dw = new ColorDrawable(0x90000000);
		pop_sea.setBackgroundDrawable(dw);
		showAsDropDown(linear_seach, pop_sea);
		pop_sea.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				image_title_jiantou
						.setImageResource(R.drawable.image_title_xia);
			}
		});
		coun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), CountryActivity.class);
				in.putExtra("type", "huikan");
				startActivity(in);
				pop_sea.dismiss();
			}
		});
		leibie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), CategoryActivity.class);
				in.putExtra("tag", "huikan");
				startActivity(in);
				pop_sea.dismiss();
			}
		});
	}

	public void showAsDropDown(View parent,PopupWindow popupWindow) {
		// Drops the popup directly below the anchor, offset vertically by the value
		// DisplayUtil.px2dip derives from 2 and the screen density.
		popupWindow.showAsDropDown(parent, 0,
				DisplayUtil.px2dip(2, getResources().getDisplayMetrics().density));
		// Focus and outside touch are set after showing, so update() is needed to apply them to
		// the popup that is already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Plays the close animation, then waits 60 ms on a new thread before hiding the panel through
	 * the handler. A non-empty selection is sent with message 1, for the handler to reload the
	 * exhibitor list from the database; an empty or null selection sends 0 and only hides.
	 */
	private void get_ani(final LinearLayout li_huikan_pop, final String sel) {
		li_huikan_pop.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.pop_out));
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					// The 60 ms pause runs on this new thread; the view changes happen only when
					// han handles the message.
					sleep(60);
					android.os.Message msg = new android.os.Message();
					if (!TextUtils.isEmpty(sel)) {
						msg.obj = sel;
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					han.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
	}

	// 根据选择的条空重新加载展商数据
	private void RefreshLoadSearch(String sel) {
		// Runs in the handler, on the main thread that hands the list to the sort manager, so two
		// choices never fill it at once.
		oldList.clear();
		// Rebuilds oldList from ExhibitionList, taking all rows for the all-marker, or otherwise
		// only rows whose hall matches the selection.
		Cursor cursor = StaticDB.db.QueryDateTable("ExhibitionList", null,
				null, null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (sel.equals(R.id.text_huikan_all + "")) {
				ExhibitorsConfig m = new ExhibitorsConfig();
				m.exhibitorId = cursor.getInt(cursor.getColumnIndex("id"));
				m.companyNameC = cursor.getString(cursor
						.getColumnIndex("CountryChineseName"));
				m.companyNameE = cursor.getString(cursor
						.getColumnIndex("CountryEnglishName"));
				oldList.add(m);
			} else {
				// Compares the first character of hallno with the selection minus its first
				// character. For selection "H5", sel_one is "5", and hallno "5A12" gives hall "5",
				// so the row is kept. A selection with more than one character after the first can
				// never equal a one-character hall.
				String hall = cursor.getString(cursor.getColumnIndex("hallno"))
						.substring(0, 1);
				String sel_one = sel.substring(1, sel.length());
				if (hall.equals(sel_one)) {
					ExhibitorsConfig m = new ExhibitorsConfig();
					m.exhibitorId = cursor.getInt(cursor.getColumnIndex("id"));
					m.companyNameC = cursor.getString(cursor
							.getColumnIndex("CountryChineseName"));
					m.companyNameE = cursor.getString(cursor
							.getColumnIndex("CountryEnglishName"));
					oldList.add(m);
				}
			}
		}
		cursor.close();
	}

	/**
	 * Message 0 only hides the filter panel, 1 hides it, reloads the list for its selection and
	 * pushes it, and any other value, such as 200 from the load paths, only pushes the list. The
	 * progress dialog is closed in every case, including when none was opened.
	 */
	Handler han = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				linear_huikan_pop.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				linear_huikan_pop.setVisibility(View.GONE);
				RefreshLoadSearch((String) msg.obj);
				mSortListManager.Set(oldList);
			} else {
				mSortListManager.Set(oldList);
			}
			Tools.CloseProgress();
		}
	};

	@Override
	public void onDestroy() {
		// Closes the sliding menu before the fragment is torn down.
		mMenu.closeMenu();
		super.onDestroy();
	}

	/**
	 * View holder for the exhibition rows, kept in each row view's tag so recycled views skip the
	 * findViewById lookups.
	 */
	class Hodler {
		private LinearLayout all;
		private TextView name;
	}

	/**
	 * Reads the list it was given without copying it, so count and items always reflect huiList as
	 * it is now.
	 */
	class HuikanAdapter extends BaseAdapter {
		private List<HuikanDTO> data;
		private LayoutInflater layoutInflater;

		private HuikanAdapter(Context context, List<HuikanDTO> data) {
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HuikanDTO getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Hodler hodler;
			// New row views are inflated and their background alpha is set to 90 only once;
			// recycled views reuse the holder stored in the tag.
			if (null == convertView) {
				hodler = new Hodler();
				convertView = layoutInflater.inflate(R.layout.huikan_list_item,
						parent, false);
				hodler.all = (LinearLayout) convertView
						.findViewById(R.id.linear_zhanhui_map);
				hodler.name = (TextView) convertView
						.findViewById(R.id.text_map_name);

				hodler.all.getBackground().setAlpha(90);
				convertView.setTag(hodler);
			} else
				hodler = (Hodler) convertView.getTag();

			hodler.name.setText(data.get(position).getExhibit_name());

			// The listener is rebound on every getView call, so a recycled row reports the name it
			// currently shows, not the one it was inflated for.
			hodler.all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection passed on is the shown name trimmed with its spaces removed,
					// so "H 5" becomes "H5"; the header label keeps the name as shown.
					get_ani(linear_huikan_pop, hodler.name.getText().toString()
							.trim().replace(" ", ""));
					content.setText(hodler.name.getText().toString());
				}
			});

			return convertView;
		}
	}

	/**
	 * Opens the detail screen for the tapped exhibitor, passing its numeric exhibitorId as the
	 * "id" extra.
	 */
	@Override
	public void onSortListItemClick(ExhibitorsConfig config) {
		Intent in = new Intent(getActivity(), ExhibitionInfoActivity.class);
		in.putExtra("id", config.exhibitorId);
		startActivity(in);
	}
}

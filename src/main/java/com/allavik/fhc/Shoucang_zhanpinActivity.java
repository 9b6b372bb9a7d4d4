/*
 * Fragment that lists the exhibits the user has marked as favorites in a pull-to-refresh list,
 * backed by the shared list zhanpinInfo that the adapter also reads. Opening the view shows a
 * progress dialog and requests the first page. Each request posts the stored user id, password,
 * language and paging values, and its callback turns the JSON reply into DTOs. The callback then
 * switches between the list and the empty layout rela_zhanpin_coll. Each item's comma-separated
 * goods_index is turned into readable category names from a local database before display.
 */
package com.allavik.fhc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allavik.adapter.Zhanpin_collectionAdapter;
import com.allavik.base.BaseFragment;
import com.allavik.db.StaticDB;
import com.allavik.db.Zhanpin_collectionDTO;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏展品
 * 
 * 
 */
public class Shoucang_zhanpinActivity extends BaseFragment {

	private SharedPreferences sp;
	private PullToRefreshListView list_shoucang_zhanpin;
	private Zhanpin_collectionAdapter adapter;
	private RelativeLayout rela_zhanpin_coll;
	/**
	 * Owned by this fragment but shared by reference with the adapter, so any change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<Zhanpin_collectionDTO> zhanpinInfo = new ArrayList<Zhanpin_collectionDTO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_shoucang_zhanpin,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Stays open until a reply arrives or index lookup runs; both paths call
		// Tools.CloseProgress.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		initView(view);
	}

	private void initView(View v) {
		rela_zhanpin_coll = (RelativeLayout) v
				.findViewById(R.id.rela_zhanpin_coll);

		list_shoucang_zhanpin = (PullToRefreshListView) v
				.findViewById(R.id.list_shoucang_zhanpin);

		list_shoucang_zhanpin
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getInfo(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getInfo(1);
					}
				});

		// The adapter must exist before getInfo runs, because a pull-down refresh calls
		// notifyDataSetChanged on it.
		adapter = new Zhanpin_collectionAdapter(getActivity(),
				zhanpinInfo);
		list_shoucang_zhanpin.setAdapter(adapter);
		getInfo(0);
	}

	/**
	 *
	 * @param nstart
	 *            0：下拉刷新，其他：上拉加载更多（请求参数 nstart:开始条目 ntotal:下载条数）
	 */
	private void getInfo(final int nstart) {
		String url = "http://fhc.allavik.me/favorites_goods";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1)
				+ ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));

		// Pull-down always asks for the first 5 items and empties any shown items first, so the
		// reply replaces the list instead of adding to it.
		if (nstart == 0) {
			if (zhanpinInfo.size() > 0) {
				parms.add(new BasicNameValuePair("nstart", "0"));
				parms.add(new BasicNameValuePair("ntotal", "5"));
				zhanpinInfo.clear();
				adapter.notifyDataSetChanged();

			} else {
				parms.add(new BasicNameValuePair("nstart", "0"));
				parms.add(new BasicNameValuePair("ntotal", "5"));
			}
		} else {
			// Pull-up uses the current count as the offset; with 10 items loaded it sends
			// nstart=10 and ntotal=5, and the reply is appended.
			parms.add(new BasicNameValuePair("nstart", zhanpinInfo.size() + ""));
			parms.add(new BasicNameValuePair("ntotal", "5"));

		}
		DataUtil.loadPostData(new Handler(), parms, url,
				new onDataCompletedListener() {

					@Override
					public void onCompletedByte(byte[] result) {

					}

					@Override
					public void onCompleted(String result) {
						Tools.CloseProgress();
						Log.e("", "收藏展品返回==="+result);

						// The refresh indicator is reset before the isAdded check, so it stops
						// even when the reply arrives after the fragment has been detached.
						list_shoucang_zhanpin.onRefreshComplete();
						// Once detached, getActivity() returns null, so the toasts and view
						// changes below are skipped.
						if (!isAdded()) {
							return;
						}
						if (result != null && !result.equals("")) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 200) {
									// A total of 0 shows the empty layout and hides the list.
									if (json.getInt("total") != 0) {
										rela_zhanpin_coll
												.setVisibility(View.GONE);
										list_shoucang_zhanpin
												.setVisibility(View.VISIBLE);
										JSONArray arr = json
												.getJSONArray("exlist");
										for (int i = 0; i < arr.length(); i++) {
											Zhanpin_collectionDTO d = new Zhanpin_collectionDTO();
											JSONObject j = arr
													.optJSONObject(i);
											// Every field is optional; a missing key leaves that
											// DTO property at its default.
											if (j.has("goods_id")) {
												d.setId(j.getInt("goods_id"));

											}
											if (j.has("goods_photo")) {
												d.setImageUrl(j
														.getString("goods_photo"));

											}
											if(j.has("goods_index")){
												d.setSuoyin(showIndexInfo(j
														.getString("goods_index")));
											}
											
											if (j.has("cpname")) {
												d.setCname_zh(j
														.getString("cpname"));

											}
											if(j.has("cpname_en")){
												d.setCname_en(j.getString("cpname_en"));
											}
											if (j.has("goods_name")) {
												d.setZhanping_name(j
														.getString("goods_name"));

											}

											zhanpinInfo.add(d);
										}
										adapter.notifyDataSetChanged();

									} else {
										rela_zhanpin_coll
												.setVisibility(View.VISIBLE);
										list_shoucang_zhanpin
												.setVisibility(View.GONE);
									}

								} else {
									rela_zhanpin_coll
											.setVisibility(View.VISIBLE);
									list_shoucang_zhanpin
											.setVisibility(View.GONE);
									// A code other than 200 shows the server's msg text and the
									// empty layout.
									Laura_toast.showShortToast(
											json.getString("msg"),
											getActivity());
								}

							} catch (JSONException e) {
								// Malformed JSON is only logged, so the visible views stay as they
								// were.
								e.printStackTrace();
							}

						} else {
							// A null or empty reply is treated as no network.
							Laura_toast
									.showShortToast(
											getActivity().getString(
													R.string.network_not_connected),
											getActivity());
							rela_zhanpin_coll.setVisibility(View.VISIBLE);
							list_shoucang_zhanpin.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Returns "" for an empty index string. Otherwise the CategotyList table in StaticDB.db is
	 * used when it has any rows, and the main table of StaticDB.exhidb is used when it is empty.
	 * The trim removes the trailing newline left after the last name.
	 */
	private String showIndexInfo(String ss) {
		String content = "";
		Cursor coursor = null;
		if (!ss.equals("")) {
			coursor = StaticDB.db.QueryDateTable("CategotyList", null, null,
					null, null, null, null);
			if (coursor.getCount() == 0) {
				content = userInfo(ss);
			} else {
				content = queryInfo(ss);
			}
			coursor.close();
		}
		return content.trim();
	}

	/**
	 * Looks up each comma-separated number in index_NO, such as "3,7" giving two queries. It
	 * appends every matching row's name plus a newline, using the Chinese column when the language
	 * is "zh" and the English column otherwise.
	 */
	private String userInfo(String indexString) {
		Tools.CloseProgress();
		Cursor s_ca = null;
		String[] index = indexString.split(",");
		StringBuffer index_content = new StringBuffer();
		for (int k = 0; k < index.length; k++) {
			// Closes the previous number's cursor before opening the next one; the last cursor is
			// closed after the loop.
			if (s_ca != null) {
				s_ca.close();
			}
			s_ca = StaticDB.exhidb.QueryDateTable("main", null, "index_NO = ?",
					new String[] { index[k] }, null, null, null);
			for (int j = 0; j < s_ca.getCount(); j++) {
				s_ca.moveToPosition(j);

				if (getLanguage().equals("zh")) {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("index_name_cn")) + "\n");
				} else {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("index_name_en")) + "\n");
				}

			}

		}
		String content;
		if (index_content.length() > 0
				&& index_content.substring(index_content.length() - 2,
						index_content.length()).equals("\n")) {
			content = index_content.substring(0,
					index_content.length() - 2);
		} else {
			content = index_content.toString();
		}
		s_ca.close();
		return content;
	}

	/**
	 * Looks up each comma-separated number in the indexno column of CategotyList. It appends each
	 * match's Chinese or English country name by language, one per line.
	 */
	private String queryInfo(String indexString) {
		Tools.CloseProgress();
		Cursor s_ca = null;
		String[] index = indexString.split(",");
		StringBuffer index_content = new StringBuffer();
		for (int k = 0; k < index.length; k++) {
			if (s_ca != null) {
				s_ca.close();
			}
			s_ca = StaticDB.db.QueryDateTable("CategotyList", null, "indexno = ?",
					new String[] { index[k] }, null, null, null);
			for (int j = 0; j < s_ca.getCount(); j++) {
				s_ca.moveToPosition(j);

				if (getLanguage().equals("zh")) {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("CountryChineseName"))
							+ "\n");
				} else {
					index_content.append(s_ca.getString(s_ca
							.getColumnIndex("CountryEnglishName"))
							+ "\n");
				}

			}

		}
		String content;
		if (index_content.length() > 0
				&& index_content.substring(index_content.length() - 2,
						index_content.length()).equals("\n")) {
			content = index_content.substring(0,
					index_content.length() - 2);
		} else {
			content = index_content.toString();
		}
		s_ca.close();
		return content;
	}
}

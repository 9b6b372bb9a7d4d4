/*
 * A fragment that shows a paged, pull-to-refresh list of entries loaded by POST requests. The
 * stored "shenfen" value picks one of two modes: "guanzhong" fills guan_messageInfo through
 * GuanMessageAdapter, and any other value fills messageInfo through the inner MessageAdapter. Each
 * mode has its own loader, and both page the same way from the list's current size. In the second
 * mode, rows can be accepted over the network or handed to other activities with request code 1.
 * When those activities return, onActivityResult removes the row whose index was saved in posi.
 */
package com.allavik.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allavik.adapter.GuanMessageAdapter;
import com.allavik.base.BaseFragment;
import com.allavik.db.GuanMessageDTO;
import com.allavik.db.MessageDTO;
import com.allavik.fhc.R;
import com.allavik.fhc.RefusedActivity;
import com.allavik.fhc.SeeyouActivity;
import com.allavik.fhc.YuyueInfoActivity;
import com.allavik.fhc.YuyueJiluActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.ImageLoaderUtil.AnimateFirstDisplayListener;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;
import com.allavik.views.TopBarView.onTitleBarClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BaseFragment implements OnClickListener, onTitleBarClickListener {
	private TopBarView TopbarView_message;
	private LinearLayout linear_exhibi_message, linear_mess_kanni;
	private PullToRefreshListView list_message;
	private MessageAdapter adapter;
	private GuanMessageAdapter guan_adapter;
	private List<MessageDTO> messageInfo = new ArrayList<MessageDTO>();
	private List<GuanMessageDTO> guan_messageInfo = new ArrayList<GuanMessageDTO>();
	private SharedPreferences sp;
	private RelativeLayout rela_no_message;
	private int posi = 0;
	private SlidingMenu menu;
	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public Message() {
	}

	public Message(SlidingMenu menu) {
		this.menu = menu;
	}

	public void onResume() {
		Tools.myActivity = getActivity();
		super.onResume();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This replaces any menu passed to the constructor with the activity's own SlidingMenu, so
		// both constructors end up with the same menu.
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The progress dialog opened here stays up until the first load's callback calls
		// Tools.CloseProgress.
		Tools.OpenProgress(getString(R.string.mess), false, null);
		initView(view);
	}

	private void initView(View v) {
		TopbarView_message = (TopBarView) v.findViewById(R.id.TopbarView_message);
		TopbarView_message.setOnTitleBarClickListener(this);
		rela_no_message = (RelativeLayout) v.findViewById(R.id.rela_no_message);
		linear_exhibi_message = (LinearLayout) v.findViewById(R.id.linear_exhibi_message);
		linear_mess_kanni = (LinearLayout) v.findViewById(R.id.linear_mess_kanni);
		linear_mess_kanni.setOnClickListener(this);
		list_message = (PullToRefreshListView) v.findViewById(R.id.list_message);
		// Pulling down passes index 0, which reloads from the start. Pulling up passes index 1,
		// which appends the next page. The mode is read again on each pull.
		list_message.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (sp.getString("shenfen", "").equals("guanzhong")) {
					getGuanMessage(0);
				} else {
					getMessage(0);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (sp.getString("shenfen", "").equals("guanzhong")) {
					getGuanMessage(1);
				} else {
					getMessage(1);
				}
			}
		});
		// Only the adapter for the current mode is created; the other stays null. Each loader
		// calls notifyDataSetChanged only on its own mode's adapter, so it must only run in that
		// mode.
		if (sp.getString("shenfen", "").equals("guanzhong")) {
			linear_mess_kanni.setVisibility(View.GONE);
			guan_adapter = new GuanMessageAdapter(getActivity(), guan_messageInfo);
			list_message.setAdapter(guan_adapter);
			getGuanMessage(0);
		} else {
			linear_mess_kanni.setVisibility(View.VISIBLE);
			adapter = new MessageAdapter(getActivity(), messageInfo);
			list_message.setAdapter(adapter);
			getMessage(0);
		}

	}

	/**
	 * Builds the paging parameters from the list's current size. With index 0 it starts at 0 and
	 * asks for as many rows as are now shown, or 5 if none are, so a refresh keeps the list the
	 * same length. With index 1 it asks for 5 more after the last row. For example, with 12 rows,
	 * a pull down sends nstart 0 and ntotal 12, and a pull up sends nstart 12 and ntotal 5.
	 */
	private void getGuanMessage(final int index) {
		String url = "http://app.example/msg_usr_info_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("accept", 0 + ""));
		if (index == 0) {
			parms.add(new BasicNameValuePair("nstart", 0 + ""));
			if (guan_messageInfo.size() > 0) {
				parms.add(new BasicNameValuePair("ntotal", guan_messageInfo.size() + ""));
				// The list is emptied before the request is sent, so it stays blank until the
				// response arrives. If the response fails to parse, it stays empty.
				guan_messageInfo.clear();
				guan_adapter.notifyDataSetChanged();
			} else {
				parms.add(new BasicNameValuePair("ntotal", 5 + ""));
			}
		} else {
			parms.add(new BasicNameValuePair("nstart", guan_messageInfo.size() + ""));
			parms.add(new BasicNameValuePair("ntotal", 5 + ""));
		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			public void onCompletedByte(byte[] result) {
			}

			@Override
			public void onCompleted(String result) {
				Log.e("", "观众消息通知列表===" + result);
				// The progress dialog and the refresh animation are ended before the isAdded
				// check, so they stop even when the fragment has already been detached. The check
				// then stops the code from touching views or getString after that.
				Tools.CloseProgress();
				list_message.onRefreshComplete();
				if (!isAdded()) {
					return;
				}
				if (null != result && !result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						// A total of 0 means no rows came back. On a reload this shows the empty
						// view; on a further page it only shows a toast and keeps the rows already
						// listed.
						if (json.getInt("total") != 0) {
							rela_no_message.setVisibility(View.GONE);
							Laura_toast.showShortToast(json.getString("msg"), getActivity());
							JSONArray arr = json.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								GuanMessageDTO d = new GuanMessageDTO();
								JSONObject j = arr.optJSONObject(i);
								// entries already accepted (accept == 1) are not listed
								if (j.has("accept")) {
									if (j.getInt("accept") != 1) {
										d.setAccept(j.getInt("accept"));
										if (j.has("orderid")) {
											d.setId(j.getInt("orderid"));
										}
										if (j.has("cpname")) {
											d.setCname_zh(j.getString("cpname"));
										}
										if (j.has("cpname_en")) {
											d.setCname_en(j.getString("cpname_en"));
										}
										if (j.has("mapname")) {
											d.setZhan(j.getString("mapname"));
										}
										if (j.has("order_time")) {
											d.setTime(j.getString("order_time"));
										}
										guan_messageInfo.add(d);
									}
								}
							}
							// Entries with accept equal to 1 are skipped, so a non-zero total can
							// still leave the list empty. That case needs its own check to show
							// the empty view.
							if (guan_messageInfo.size() == 0) {
								rela_no_message.setVisibility(View.VISIBLE);
							} else {
								guan_adapter.notifyDataSetChanged();
							}
						} else {
							if (index == 0) {
								rela_no_message.setVisibility(View.VISIBLE);
							} else {
								Laura_toast.showShortToast(getString(R.string.no_yuyue), getActivity());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(getActivity().getString(R.string.network_not_connected),
							getActivity());
				}
			}
		});
	}

	/**
	 * Uses the same paging rules as getGuanMessage for the other mode. Every list entry is kept
	 * without filtering, and havelookcount also decides whether the row that opens SeeyouActivity
	 * is shown.
	 */
	private void getMessage(final int index) {
		String url = "http://app.example/msg_list";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("accept", 0 + ""));
		if (index == 0) {
			parms.add(new BasicNameValuePair("nstart", 0 + ""));
			if (messageInfo.size() > 0) {
				parms.add(new BasicNameValuePair("ntotal", messageInfo.size() + ""));
				messageInfo.clear();
				adapter.notifyDataSetChanged();
			} else {
				parms.add(new BasicNameValuePair("ntotal", 5 + ""));
			}
		} else {
			parms.add(new BasicNameValuePair("nstart", messageInfo.size() + ""));
			parms.add(new BasicNameValuePair("ntotal", 5 + ""));
		}
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			public void onCompletedByte(byte[] result) {
			}

			@Override
			public void onCompleted(String result) {
				Log.e("", "消息通知列表===" + result);
				Tools.CloseProgress();
				list_message.onRefreshComplete();
				if (!isAdded()) {
					return;
				}
				if (null != result && !result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("total") != 0) {
							rela_no_message.setVisibility(View.GONE);
							Laura_toast.showShortToast(json.getString("msg"), getActivity());
							// When havelookcount is 0, that row is hidden; any other value shows
							// it again.
							int havelookcount = json.getInt("havelookcount");
							if (havelookcount == 0) {
								linear_mess_kanni.setVisibility(View.GONE);
							} else {
								linear_mess_kanni.setVisibility(View.VISIBLE);
							}
							JSONArray arr = json.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								MessageDTO d = new MessageDTO();
								JSONObject j = arr.optJSONObject(i);
								if (j.has("orderid")) {
									d.setId(j.getInt("orderid"));
								}
								if (j.has("headphoto")) {
									d.setImageUrl(j.getString("headphoto"));
								}
								if (j.has("order_time")) {
									d.setTime(j.getString("order_time"));
								}
								messageInfo.add(d);
							}
							// Unlike the other mode, there is no check for an empty list after
							// adding rows. The empty view only depends on total being 0.
							adapter.notifyDataSetChanged();
						} else {
							if (index == 0) {
								rela_no_message.setVisibility(View.VISIBLE);
							} else {
								Laura_toast.showShortToast(getString(R.string.no_yuyue), getActivity());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(getActivity().getString(R.string.network_not_connected),
							getActivity());
				}
			}
		});
	}

	/**
	 * Renders each MessageDTO as a row with a head image, a time, and agree and refuse buttons. It
	 * is an inner class so its click handlers can set posi, call getAcceptInfo and start
	 * activities for a result on the fragment.
	 */
	class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<MessageDTO> data;
		private ImageLoadingListener animateFirstListener;
		private DisplayImageOptions options;

		public MessageAdapter(Context context, List<MessageDTO> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
			animateFirstListener = new AnimateFirstDisplayListener();
			// The stub, empty-URI and failure cases all show the same default head drawable.
			// Images are drawn rounded with radius 200 and cached both in memory and on disk.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_default_tou)
					.showImageForEmptyUri(R.drawable.image_default_tou)
					.showImageOnFail(R.drawable.image_default_tou).displayer(new RoundedBitmapDisplayer(200))
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions, so they shift whenever a row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			vHodler holder;
			// Recycled row views keep their child views in a vHodler stored as the tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				holder = new vHodler();
				convertView = inflater.inflate(R.layout.message_item, null);
				holder.all = (LinearLayout) convertView.findViewById(R.id.linear_message_item);
				holder.tou = (ImageView) convertView.findViewById(R.id.image_message_head);
				holder.time = (TextView) convertView.findViewById(R.id.text_yuyue_time);
				holder.button_agree = (Button) convertView.findViewById(R.id.button_agree);
				holder.button_refuse = (Button) convertView.findViewById(R.id.button_refuse);
				convertView.setTag(holder);
			} else {
				holder = (vHodler) convertView.getTag();
			}
			String touUrl = data.get(position).getImageUrl();
			// A null or empty URL never reaches the image loader and sets the default drawable
			// directly. Without this, a recycled row would keep the previous row's image.
			if (null != touUrl && !touUrl.equals("")) {
				ImageLoader.getInstance().displayImage(touUrl, holder.tou, options, animateFirstListener);
			} else {
				holder.tou.setImageResource(R.drawable.image_default_tou);
			}
			holder.time.setText(Tools.getDate(data.get(position).getTime()));
			// Listeners are set again on every bind because a recycled view still holds the
			// handlers from its last position. Each new handler captures this call's final
			// position.
			holder.button_agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Accepting sends the order id to the server. On success, getAcceptInfo
					// removes the row at this position.
					getAcceptInfo(data.get(position).getId(), position);
				}
			});
			holder.button_refuse.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// posi records which row the started activity is about, because the returned
					// result carries no index. Only one such activity can be tracked at a time.
					posi = position;
					Intent in = new Intent();
					in.setClass(context, RefusedActivity.class);
					in.putExtra("id", data.get(position).getId());
					in.putExtra("type", "zhanshang");
					// Request code 1 is the code onActivityResult checks before removing the row
					// at posi.
					startActivityForResult(in, 1);
				}
			});
			holder.all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					posi = position;
					Intent in = new Intent();
					in.setClass(context, YuyueInfoActivity.class);
					in.putExtra("id", data.get(position).getId());
					in.putExtra("type", "zhanshang");
					in.putExtra("isQuxiao", true);
					startActivityForResult(in, 1);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's child views. It is stored as the row view's tag and reused on every bind of
	 * that view.
	 */
	class vHodler {
		LinearLayout all;
		ImageView tou;
		TextView time;
		Button button_agree, button_refuse;
	}

	@Override
	public void onLeftClick(View v) {
		// The left title button opens or closes the sliding menu found in onViewCreated.
		menu.toggle();
	}

	@Override
	public void onRightClick(View v) {
		Intent in = new Intent();
		in.setClass(getActivity(), YuyueJiluActivity.class);
		// The record screen is told which mode the list is in, using the same "shenfen" test as
		// initView.
		if (sp.getString("shenfen", "").equals("guanzhong")) {
			in.putExtra("type", "guanzhong");
		} else {
			in.putExtra("type", "zhanshang");
		}
		startActivity(in);
	}

	@Override
	public void onClick(View v) {
		// linear_mess_kanni is the only view that registers this fragment as its click listener.
		if (v == linear_mess_kanni) {
			Intent in = new Intent();
			in.setClass(getActivity(), SeeyouActivity.class);
			startActivity(in);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 200 or DEL_INFO for request 1 means the entry is gone, so the row saved in
		// posi is removed locally without reloading. Request 1 is only started from MessageAdapter
		// rows, so adapter is set whenever this runs.
		if (requestCode == 1 && resultCode == 200) {
			messageInfo.remove(posi);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 1 && resultCode == YuyueInfoActivity.DEL_INFO) {
			messageInfo.remove(posi);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Closes the sliding menu before the fragment is destroyed. This needs menu to have been
		// set by onViewCreated or the constructor.
		menu.closeMenu();
		super.onDestroy();
	}

	/**
	 * Posts accept equal to 1 for one order id. It removes the row only when the response code is
	 * 200; otherwise the server's msg is shown and the list is left alone. The position is the one
	 * captured when the row was bound, so it must still point at the same entry when the response
	 * arrives.
	 */
	private void getAcceptInfo(int id, final int position) {
		Tools.OpenProgress(getString(R.string.mess), false, null);
		String url = "http://app.example/msg_accept";
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
		parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", getLanguage()));
		parms.add(new BasicNameValuePair("orderid", id + ""));
		parms.add(new BasicNameValuePair("accept", 1 + ""));
		DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
			public void onCompletedByte(byte[] result) {
			}

			@Override
			public void onCompleted(String result) {
				// The dialog opened at the start of this call is closed before the isAdded check,
				// so it never stays open after the fragment is detached.
				Tools.CloseProgress();
				Log.e("", "接受预约返回===" + result);
				if (!isAdded()) {
					return;
				}
				if (null != result && !result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						Laura_toast.showShortToast(json.getString("msg"), getActivity());
						if (json.getInt("code") == 200) {
							messageInfo.remove(position);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Laura_toast.showShortToast(getActivity().getString(R.string.network_not_connected),
							getActivity());
				}
			}
		});
	}
}

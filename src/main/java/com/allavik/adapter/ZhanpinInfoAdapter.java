/*
 * Binds ZhanpinInfoDTO entries to zhanpin_item rows that show only a name and an info text, with
 * no images. getView inflates a row once, caches its views in a holder set as the row's tag, and
 * refills both texts on each bind.
 */
package com.allavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.db.ZhanpinInfoDTO;
import com.allavik.fhc.R;

import java.util.List;

public class ZhanpinInfoAdapter extends BaseAdapter {
	private List<ZhanpinInfoDTO> data;
	private Context context;
	private LayoutInflater inflater;

	public ZhanpinInfoAdapter(Context context, List<ZhanpinInfoDTO> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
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
		// The item id is the row index, not an id taken from the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vHodler hoder;
		// Recycled rows skip inflation and findViewById by reading the holder from their tag.
		if (convertView == null) {
			hoder = new vHodler();
			convertView = inflater.inflate(R.layout.zhanpin_item, null);
			hoder.all=(LinearLayout) convertView.findViewById(R.id.linear_zhanpin_info);
			hoder.name=(TextView) convertView.findViewById(R.id.text_zhanpin_item);
			hoder.info=(TextView) convertView.findViewById(R.id.text_zhanpin_item_info);
			convertView.setTag(hoder);
		}else {
			hoder=(vHodler) convertView.getTag();
		}
		hoder.name.setText(data.get(position).getName());
		hoder.info.setText(data.get(position).getInfo());
		hoder.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

    /**
     * Holds the three views of one row so that binding avoids repeated lookups.
     */
    class vHodler{
    	LinearLayout all;
    	TextView info;
    	TextView name;
    }

}

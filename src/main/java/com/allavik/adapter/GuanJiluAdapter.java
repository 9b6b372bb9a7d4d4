/*
 * Binds appointment records into list rows, each showing English and Chinese names, a formatted
 * time, the hall text and a fixed detail label on the button. A label above a row marks where
 * today's entries start and where older ones start, taking the first todayList.size() items in
 * data as today's. Tapping anywhere on the row opens YuyueInfoActivity for that record's id as a
 * "guanzhong" appointment with cancelling allowed.
 */
package com.allavik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.db.GuanMessageDTO;
import com.allavik.fhc.R;
import com.allavik.fhc.YuyueInfoActivity;
import com.allavik.util.Tools;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class GuanJiluAdapter extends BaseAdapter {
	List<GuanMessageDTO> data;
	List<String> todayList;
	private LayoutInflater inflater;
	private Context context;

	public GuanJiluAdapter(Context context, List<GuanMessageDTO> data,
			List<String> todayList) {
		super();
		this.context = context;
		this.todayList = todayList;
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

		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHodler h = null;
		if (convertView == null) {
			h = new vHodler();
			// Inflated without a parent, so the layout attributes on the row's XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.guan_jilu_item, null);
			h.today = (TextView) convertView
					.findViewById(R.id.text_guan_jilu_today);
			h.all = (LinearLayout) convertView
					.findViewById(R.id.linear_guan_message_item);
			h.cname_en = (TextView) convertView
					.findViewById(R.id.text_guan_message_cnameen);
			h.cname_zh = (TextView) convertView
					.findViewById(R.id.text_guan_message_cnamezh);
			h.time = (TextView) convertView
					.findViewById(R.id.text_guan_message_yuyue_time);
			h.zhanguan = (TextView) convertView
					.findViewById(R.id.text_guan_message_zhanguan);
			h.accept = (Button) convertView
					.findViewById(R.id.button_guan_message_jieshou);

			convertView.setTag(h);
		} else {
			h = (vHodler) convertView.getTag();

		}
		
		// Only todayList's size is read, as the count of leading today rows; with none, each row
		// shows the older-appointment label.
		if (todayList.size() == 0 && data.size() != 0) {
			 //只有老预约 ！
			h.today.setVisibility(View.VISIBLE);
			h.today.setText(context.getString(R.string.old_yuyue));
		} else if (todayList.size() != 0 && data.size() != 0) {
            //有今天新预约，也有老预约
			if (position == 0) {
				//代表是今天新预约
				h.today.setVisibility(View.VISIBLE);
				h.today.setText(context.getString(R.string.today_yuyue));
			} else if (position != 0 && position < todayList.size()) {
				h.today.setVisibility(View.GONE);
			} else if (position == todayList.size() && data.size() != 0) {
				//老预约
				h.today.setVisibility(View.VISIBLE);
				h.today.setText(context.getString(R.string.old_yuyue));
			} else {
				h.today.setVisibility(View.GONE);
			}
		} else if (todayList.size() != 0 && data.size() == 0) {
			//只有今天的新预约！
			if (position == 0) {
				h.today.setVisibility(View.VISIBLE);
				h.today.setText(context.getString(R.string.today_yuyue));
			} else {
				h.today.setVisibility(View.GONE);
			}

		}
  
        h.cname_en.setText(data.get(position).getCname_en());
        h.cname_zh.setText(data.get(position).getCname_zh());
        // Tools.getDateYear is given the stored time and a year-month-day hour:minute pattern.
        h.time.setText(Tools.getDateYear(data.get(position).getTime(),
				"yyyy年MM月dd日 HH:mm"));
        h.zhanguan.setText(data.get(position).getZhan());
        //查看详细详情
        h.accept.setText(context.getString(R.string.yuyue_info));
        // The button does not consume taps, leaving them to the row's listener.
        h.accept.setClickable(false);
        

        // A new listener is set on every bind so the captured position matches the record now
        // shown in the recycled row.
        h.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(context, YuyueInfoActivity.class);
				in.putExtra("id", data.get(position).getId());
				in.putExtra("type", "guanzhong");
				in.putExtra("isQuxiao", true);
				context.startActivity(in);
				
			}
		});
		return convertView;
	}

	class vHodler {
		TextView today;
		LinearLayout all;
		TextView cname_en;
		TextView cname_zh;
		TextView time;
		TextView zhanguan;
		Button accept;

	}

}

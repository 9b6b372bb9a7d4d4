/*
 * Binds appointment records into list rows with names, formatted time and hall text, then styles
 * the row and its button from the record's accept state. State 0 is pending, with the normal
 * background and a non-clickable button; states 2 (refused) and 3 (overdue) grey the row and
 * button and make the button clickable. A row tap opens GuanRefusedActivity for refused records
 * and YuyueInfoActivity for the rest, passing the record id. The state read at bind time therefore
 * decides both the look and the destination.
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
import com.allavik.fhc.GuanRefusedActivity;
import com.allavik.fhc.R;
import com.allavik.fhc.YuyueInfoActivity;
import com.allavik.util.Tools;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class GuanMessageAdapter extends BaseAdapter {
	List<GuanMessageDTO> data;
	private LayoutInflater inflater;
	private Context context;

	public GuanMessageAdapter(Context context, List<GuanMessageDTO> data) {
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

		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHodler h = null;
		if (convertView == null) {
			h = new vHodler();
			convertView = inflater.inflate(R.layout.guan_message_item, null);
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
        h.cname_en.setText(data.get(position).getCname_en());
        h.cname_zh.setText(data.get(position).getCname_zh());
        h.time.setText(Tools.getDateYear(data.get(position).getTime(),
				"yyyy年MM月dd日 HH:mm"));
        h.zhanguan.setText(data.get(position).getZhan());
        
        // Final so the click listener can capture the state seen at bind time; a state changed in
        // data after binding is only picked up on the next bind.
        final int acceptState= data.get(position).getAccept();
        if(acceptState==0){
        	h.all.setBackgroundResource(R.drawable.guan_message_bg);
        	h.accept.setBackgroundResource(R.drawable.agreed_kuang);
        	h.accept.setText(context.getString(R.string.dai_jieshou));
        	h.accept.setTextColor(context.getResources().getColor(R.color.title_bg));
        	// Pending rows use the title color on a framed button that does not take taps.
        	h.accept.setClickable(false);
        }else if(acceptState==2){
        	//被拒绝
        	h.all.setBackgroundResource(R.drawable.guan_message_hui);
        	h.accept.setBackgroundResource(R.drawable.button_hui_kuang);
        	//查看拒绝详情
            h.accept.setText(context.getString(R.string.jujue_info));
            h.accept.setTextColor(context.getResources().getColor(R.color.guan_message_zhanguan_text));
            h.accept.setClickable(true);
            
        }else if(acceptState==3){
        	// Refused and overdue rows share the grey background, grey framed button and text
        	// color; only the button label differs.
        	h.all.setBackgroundResource(R.drawable.guan_message_hui);
        	h.accept.setBackgroundResource(R.drawable.button_hui_kuang);
        	//已逾期
            h.accept.setText(context.getString(R.string.yuqi));
            h.accept.setTextColor(context.getResources().getColor(R.color.guan_message_zhanguan_text));
            h.accept.setClickable(true);
            
        }
        
        // Reset on each bind so position and acceptState match the record currently shown in a
        // recycled row.
        h.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(acceptState==2){
					Intent in=new Intent();
					// Refused records go to their own screen, which gets only the id.
					in.setClass(context, GuanRefusedActivity.class);
					in.putExtra("id", data.get(position).getId());
					context.startActivity(in);
				}else{
					Intent in = new Intent();
					in.setClass(context, YuyueInfoActivity.class);
					in.putExtra("id", data.get(position).getId());
					// The "guanzhong" type and an isQuxiao flag go with the id; the flag is true
					// for pending and for any other state except 3.
					in.putExtra("type", "guanzhong");
					//逾期的预约不允许取消
					if (acceptState == 3) {
						in.putExtra("isQuxiao", false);
					}else{
						in.putExtra("isQuxiao", true);
					}
					context.startActivity(in);
				}
				
				
			}
		});

		return convertView;
	}

	class vHodler {

		LinearLayout all;
		TextView cname_en;
		TextView cname_zh;
		TextView time;
		TextView zhanguan;
		Button accept;

	}

}

package com.allavik.time;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.allavik.fhc.R;

import java.util.Locale;

/** Holds the date and time pickers of TimeDialog and gives the picked time as "yyyy-MM-dd HH:mm". */
public class WheelMain {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public WheelMain(View view) {
		datePicker = (DatePicker) view.findViewById(R.id.time_dialog_date);
		timePicker = (TimePicker) view.findViewById(R.id.time_dialog_time);
		timePicker.setIs24HourView(true);
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}
}

/*
 * Uses AlertDialog's static helpers for both buttons and for the show step. Each button therefore
 * dismisses after its listener runs, and the divider appears only when both buttons are set.
 * builder() must run first; it creates the WheelMain that reads the picked time from the inflated
 * view.
 */
package com.allavik.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.allavik.fhc.R;
import com.allavik.interfaces.onDialogTime;
import com.allavik.time.WheelMain;
import com.allavik.util.Constant;

/** Dialog to pick a date and time; the positive button hands "yyyy-MM-dd HH:mm" to onDialogTime. */
public class TimeDialog {

	private Context context;
	private Dialog dialog;
	private WheelMain wheelMain;
	private Button negButton;
	private Button posButton;
	private View line;

	public TimeDialog(Context context) {
		this.context = context;
	}

	public TimeDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_time_dialog, null);
		view.setMinimumWidth((int) (Constant.WIDTH * 0.85));
		wheelMain = new WheelMain(view);
		negButton = (Button) view.findViewById(R.id.time_dialog_negative);
		posButton = (Button) view.findViewById(R.id.time_dialog_positive);
		line = view.findViewById(R.id.time_dialog_line);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public TimeDialog setPositiveButton(String text, final View.OnClickListener listener, final onDialogTime timeListener) {
		AlertDialog.setButton(dialog, posButton, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel's time goes to timeListener before the caller's listener runs. Both
				// are called unconditionally, so both must be non-null; setNegativeButton's
				// listener may be null because setButton checks it.
				timeListener.onGetTime(wheelMain.getTime());
				listener.onClick(v);
			}
		});
		return this;
	}

	public TimeDialog setNegativeButton(String text, View.OnClickListener listener) {
		AlertDialog.setButton(dialog, negButton, text, listener);
		return this;
	}

	public void show() {
		AlertDialog.show(dialog, negButton, posButton, line);
	}
}

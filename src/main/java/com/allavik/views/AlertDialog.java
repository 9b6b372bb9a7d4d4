package com.allavik.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allavik.fhc.R;
import com.allavik.util.Constant;

/** Builder-style confirm dialog: title, message and up to two buttons that run their listener and dismiss. */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private TextView msgText;
	private Button negButton;
	private Button posButton;
	private View line;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any setter or show(), which use the views and the dialog created here.
	 */
	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		// The dialog is at least 85% of Constant.WIDTH: 1080 gives 918 px.
		view.setMinimumWidth((int) (Constant.WIDTH * 0.85));
		titleText = (TextView) view.findViewById(R.id.alert_dialog_title);
		msgText = (TextView) view.findViewById(R.id.alert_dialog_msg);
		negButton = (Button) view.findViewById(R.id.alert_dialog_negative);
		posButton = (Button) view.findViewById(R.id.alert_dialog_positive);
		line = view.findViewById(R.id.alert_dialog_line);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgText.setText(msg);
		msgText.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Either button may be left unset. show() then leaves the line as the layout inflates it.
	 */
	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(dialog, negButton, text, listener);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(dialog, posButton, text, listener);
		return this;
	}

	/** Shows the button with its text; a tap runs the listener (if any) and dismisses the dialog. Also used by TimeDialog. */
	static void setButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		show(dialog, negButton, posButton, line);
	}

	/** Shows the line between the buttons when both are shown, then the dialog. Also used by TimeDialog. */
	static void show(Dialog dialog, Button negButton, Button posButton, View line) {
		// The line is shown only when both buttons were set; with a single button it keeps its
		// inflated visibility.
		if (negButton.getVisibility() == View.VISIBLE && posButton.getVisibility() == View.VISIBLE) {
			line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}

/*
 * Builds a bottom sheet in two phases: builder() inflates the layout and creates the Dialog, which
 * every setter and show() then use, so builder() has to run first. addSheetItem only records items
 * in the list. show() turns that list into rows; each row calls its listener with a 1-based index
 * and then dismisses the sheet. The cancel row only dismisses.
 */
package com.allavik.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.fhc.R;

import java.util.ArrayList;
import java.util.List;
import com.allavik.util.DisplayUtil;
import com.allavik.util.Constant;

/** Bottom sheet with an optional title, a list of coloured items (numbered from 1 in add order) and a cancel row. */
public class ActionSheetDialog {

	/**
	 * Each constant carries a colour string that show() parses with Color.parseColor for the row's
	 * text.
	 */
	public enum SheetItemColor {
		Hong("#FD4A2E"), Red("#FD4A2E"), Lan("#037BFF"), Anhei("#333333");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;
	}

	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private LinearLayout itemsLayout;
	private List<SheetItem> items = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
		// The minimum width is Constant.WIDTH, and the gravity set below pins the sheet to the
		// bottom-left of the window.
		view.setMinimumWidth(Constant.WIDTH);
		titleText = (TextView) view.findViewById(R.id.action_sheet_title);
		itemsLayout = (LinearLayout) view.findViewById(R.id.action_sheet_items);
		view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses without calling any item listener.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		SheetItem item = new SheetItem();
		item.name = name;
		item.color = color;
		item.listener = listener;
		items.add(item);
		return this;
	}

	public void show() {
		// Old rows are cleared first, so calling show() again rebuilds from the list instead of
		// adding duplicate rows.
		itemsLayout.removeAllViews();
		int height = DisplayUtil.dp2px(context, 48);
		for (int i = 0; i < items.size(); i++) {
			// The index is 1-based: the first item added reports 1 and the third reports 3.
			final int which = i + 1;
			final SheetItem item = items.get(i);
			// A 1-pixel divider goes above every row but the first, and above the first only when
			// a title is shown; a title with two items gives divider, item, divider, item.
			if (i > 0 || titleText.getVisibility() == View.VISIBLE) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#C6C6C6"));
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView text = new TextView(context);
			text.setText(item.name);
			text.setTextSize(18);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.parseColor(item.color.color));
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's listener runs before the dialog is dismissed.
					item.listener.onClick(which);
					dialog.dismiss();
				}
			});
			itemsLayout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		dialog.show();
	}
}

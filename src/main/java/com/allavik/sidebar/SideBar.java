package com.allavik.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allavik.fhc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Vertical letter index: draws A-Z (or the letters given by setTextInfo, sorted, "#" last) and reports the touched letter. */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] DEFAULT_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private List<String> textInfo;
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float maxTextSize;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				context.getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Keeps the list itself, so letters the caller adds later show on the next redraw. */
	public void setTextInfo(List<String> textInfo) {
		this.textInfo = textInfo;
		invalidate();
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** A-Z entries sorted, anything else shown once as "#" at the end; empty entries are skipped. */
	private List<String> letters() {
		List<String> letters = new ArrayList<String>();
		if (textInfo == null) {
			Collections.addAll(letters, DEFAULT_LETTERS);
			return letters;
		}
		boolean other = false;
		for (String s : new ArrayList<String>(textInfo)) {
			if (s == null || s.length() == 0) {
				continue;
			}
			if (s.matches("[A-Z]")) {
				if (!letters.contains(s)) {
					letters.add(s);
				}
			} else {
				other = true;
			}
		}
		Collections.sort(letters);
		if (other) {
			letters.add("#");
		}
		return letters;
	}

	private float cellHeight(int count) {
		return getHeight() / (float) Math.max(count, DEFAULT_LETTERS.length);
	}

	private float top(int count) {
		return (getHeight() - cellHeight(count) * count) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<String> letters = letters();
		int count = letters.size();
		float cell = cellHeight(count);
		float top = top(count);
		paint.setTextSize(Math.min(maxTextSize, cell * 0.8f));
		for (int i = 0; i < count; i++) {
			paint.setColor(i == choose ? getResources().getColor(R.color.title_bg) : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == choose);
			float y = top + cell * i + (cell + paint.getTextSize()) / 2 - paint.descent() / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		List<String> letters = letters();
		int count = letters.size();
		if (count == 0) {
			return true;
		}
		int index = (int) Math.floor((event.getY() - top(count)) / cellHeight(count));
		if (index >= 0 && index < count && index != choose) {
			choose = index;
			String letter = letters.get(index);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
			if (textView != null) {
				textView.setText(letter);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}

package com.allavik.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/** Shared helpers: the current activity and its progress dialog, time formats, input checks, text encoding. */
public class Tools {
	/** The activity in front; toasts, broadcasts and the progress dialog use it. */
	public static Activity myActivity;

	private static ProgressDialog progressDialog;

	/** Shows a progress dialog on myActivity, replacing one that is still shown. */
	public static void OpenProgress(String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
		// The previous dialog is closed first, so its reference is not overwritten while it is
		// still shown.
		CloseProgress();
		// With no live activity nothing is shown, and progressDialog stays null.
		if (myActivity == null || myActivity.isFinishing()) {
			return;
		}
		progressDialog = ProgressDialog.show(myActivity, null, msg, true, cancelable, listener);
	}

	/** Dismisses the progress dialog; does nothing when none is shown. */
	public static void CloseProgress() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// its activity is already gone
			}
			// Cleared even when dismiss threw, so the next call starts from a clean state.
			progressDialog = null;
		}
	}

	/** Returns the drawable resized for a tab icon: 56 px wide on the 750-px design, aspect kept. */
	public static Drawable ChangeImageType(Drawable drawable, Context context) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size (a colour reports -1) or an unset Constant.WIDTH are
		// returned unscaled.
		if (w <= 0 || h <= 0 || Constant.WIDTH <= 0) {
			return drawable;
		}
		// Multiplying before dividing keeps integer precision. With Constant.WIDTH 1080:
		// 56*1080/750 = 80 px, and a 100x50 icon becomes 80x40.
		int newW = Math.max(1, 56 * Constant.WIDTH / 750);
		int newH = Math.max(1, h * newW / w);
		Bitmap bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, newW, newH);
		drawable.draw(canvas);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Unix time in seconds (as text) -> "yyyy-MM-dd HH:mm". */
	public static String getDate(String time) {
		return getDateYear(time, "yyyy-MM-dd HH:mm");
	}

	/** Unix time in seconds (as text) -> date text in the given pattern; the input itself when it is no number. */
	public static String getDateYear(String time, String pattern) {
		try {
			// A null or non-numeric time throws here and falls through to the catch. Seconds are
			// multiplied by 1000 because Date takes milliseconds.
			long seconds = Long.parseLong(time.trim());
			// A new SimpleDateFormat is built on every call because one instance must not be
			// shared between threads. It uses the default time zone and locale.
			return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
		} catch (RuntimeException e) {
			return time == null ? "" : time;
		}
	}

	/** Date text in the given pattern -> Unix time in seconds; 0 when it cannot be parsed. */
	public static long getTimestamp(String date, String pattern) {
		try {
			// The result is truncated to whole seconds. A null date or pattern is caught below and
			// also gives 0.
			return new SimpleDateFormat(pattern).parse(date).getTime() / 1000L;
		} catch (ParseException e) {
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Downloads and decodes an image through the image loader; blocks, so call it off the UI thread. null on failure. */
	public static Bitmap getbitmap(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	/**
	 * Requires at least one dot after the @, so "a@b" is refused. matches() checks the whole
	 * string.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** digits only (an area code is chosen apart), 5 to 15 of them */
	private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{5,15}$");
	/** digits, optionally "+" first and groups joined by "-", e.g. 020-12345678 */
	private static final Pattern LANDLINE = Pattern.compile("^\\+?[0-9]+(-[0-9]+)*$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** true for a valid mobile number */
	public static boolean testMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * true when a landline is filled in and is not a valid number (the callers then show
	 * zuoji_error); false when it is empty or valid.
	 */
	public static boolean isPhoneNumberInvalid(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		// Only the digits are counted: "+49-30-1234567" has 11 and passes, while "030-1234x"
		// already fails the pattern.
		int digits = phone.replaceAll("[^0-9]", "").length();
		return !LANDLINE.matcher(phone).matches() || digits < 6 || digits > 20;
	}

	/** URL-encodes (UTF-8) a text field sent in a multipart form. */
	public static String toUTF8(String s) {
		// A null input gives "", not the text "null".
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder turns a space into "+", which fromUTF8 turns back into a space.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Decodes a text that toUTF8 encoded; plain text without escapes comes back unchanged. */
	public static String fromUTF8(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}

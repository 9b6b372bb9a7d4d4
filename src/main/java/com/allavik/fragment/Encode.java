package com.allavik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.allavik.base.BaseFragment;
import com.allavik.fhc.R;
import com.allavik.views.SlidingMenu;
import com.allavik.views.TopBarView;

import java.util.HashMap;
import com.allavik.util.Constant;

/**
 * Side-menu QR code: the logged-in user's contact card (vCard from SharedPreferences "userinfo") as a QR code.
 */
@SuppressLint("ValidFragment")
public class Encode extends BaseFragment implements TopBarView.onTitleBarClickListener {

	private SlidingMenu menu;

	/** Android brings the screen back through this one (a rotation, a restore); onViewCreated takes the menu. */
	public Encode() {
	}

	public Encode(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.encode, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menu = (SlidingMenu) getActivity().findViewById(R.id.SlidingMenu);
		((TopBarView) view.findViewById(R.id.TopbarView_encode)).setOnTitleBarClickListener(this);
		ImageView image_encode = (ImageView) view.findViewById(R.id.image_encode);
		TextView text_encode = (TextView) view.findViewById(R.id.text_encode);

		SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (!sp.getBoolean("isLogin", false)) {
			image_encode.setVisibility(View.GONE);
			text_encode.setText(R.string.no_login);
			return;
		}
		String name = sp.getString("username", "");
		String cpname = sp.getString("cpname", "");
		StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
		card.append("N:").append(name).append("\nFN:").append(name).append("\n");
		appendLine(card, "ORG:", cpname);
		appendLine(card, "TITLE:", sp.getString("userposition", ""));
		appendLine(card, "TEL;TYPE=CELL:", sp.getString("userphone", ""));
		appendLine(card, "EMAIL:", sp.getString("usermail", ""));
		card.append("END:VCARD");

		int size = Constant.WIDTH * 2 / 3;
		image_encode.setImageBitmap(toQRCode(card.toString(), size));
		text_encode.setText(name + "\n" + cpname);
	}

	private void appendLine(StringBuilder card, String key, String value) {
		if (!value.equals("")) {
			card.append(key).append(value).append("\n");
		}
	}

	private Bitmap toQRCode(String content, int size) {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onDestroy() {
		menu.closeMenu();
		super.onDestroy();
	}

	@Override
	public void onLeftClick(View v) {
		menu.toggle();
	}

	@Override
	public void onRightClick(View v) {

	}
}

// A small replacement of Trinea's cn.trinea.android.common.util.ToastUtils (android-common).
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

// A small replacement of Trinea's cn.trinea.android.common.util.ListUtils (android-common).
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

	/** size of the list, 0 for null */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}

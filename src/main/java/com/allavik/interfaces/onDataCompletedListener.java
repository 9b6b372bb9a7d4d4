/*
 * Callback for finished data work, delivering either a String result or raw bytes.
 */
package com.allavik.interfaces;

public interface onDataCompletedListener {
	public void onCompleted(String result);

	public void onCompletedByte(byte[] bs);
}

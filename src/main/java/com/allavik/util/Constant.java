package com.allavik.util;

/** Screen values measured once by MyApplication; layouts scale against a 750-px-wide design. */
public class Constant {
	/** screen width in pixels */
	public static int WIDTH;
	/** screen height in pixels */
	public static int HEIGHT;
	/** display density */
	public static float MIDU;
}

/*
 * Integer codes for three modes: total, average and count.
 */
package com.torlania.torlania;

public class RCM_ {

	public static final int TOTAL = 0;
	public static final int AVERAGE = 1;
	public static final int COUNT = 2;

}

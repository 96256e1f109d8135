/*
 * Holds the fraction denominators, halves through sixty-fourths, as int constants.
 */
package com.torlania.torlania;

	public class ccFracRes {
	   
	public static final int fd_2 = 2;
	public static final int fd_4 = 4;
	public static final int fd_8 = 8;
	public static final int fd_16 = 16;
	public static final int fd_32 = 32;
	public static final int fd_64 = 64;
	 
}

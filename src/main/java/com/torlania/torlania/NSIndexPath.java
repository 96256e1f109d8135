/*
 * Holds a row and section pair, built empty, copied from another pair, from two ints or by the
 * static factory, and compared field by field.
 */
package com.torlania.torlania;

public class NSIndexPath {
	
	public int row, section;
	
	NSIndexPath() {
		row = 0; section = 0;
	}
	
	NSIndexPath(NSIndexPath ip) {
		row = ip.row;
		section = ip.section;
	}
	
	NSIndexPath(int row, int section) {
		this.row = row;
		this.section = section;
	}
	
	public String toString() {
		// Section comes first, so row 3 in section 1 prints as "<s:1,r:3>".
		return String.format("<s:%d,r:%d>",section,row);
	}
	
	public static NSIndexPath indexPathForRowInSection(int row, int section) {
		final NSIndexPath ip = new NSIndexPath();
		ip.row = row; ip.section = section;
		return ip;
	}

	public boolean equals(NSIndexPath ip) {
		// A null argument yields false.
		return ip != null && ip.row== this.row && ip.section==this.section;
	}


}

package com.torlania.torlania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class Format {

	// script level of a run of characters in convertStringToHtmlString
	private static final int NORMAL = 0; // plain text
	private static final int NUMERATOR = 1; // superscript
	private static final int DENOMINATOR = -1; // subscript

	/*
	 * Cleared out leading spaces
	 */
	public static String withoutLeadingSpaces(String s) {
		// Only the space character is stripped, so tabs stay. An all-space string gives "".
		int len = s.length();
		int i;
        for (i = 0; i < len && s.charAt(i) == ' ';i++);
		return s.substring(i);
	}

	/* Insert thousands separators into the integer part, if enabled in prefs */
	public static String addCommasToValueString(String s) {
		StringBuffer buf = new StringBuffer(200);
		StringBuffer result = new StringBuffer(200);

		int decimal;
		// The integer part ends at the first locale decimal separator, or at the end of the string
		// when there is none.
		if (s.contains(""+ Global.decSep))
			decimal = s.indexOf(Global.decSep);
		else
			decimal = s.length();
		if (Global.bcPrefs.boolForKey("_thouSeparator")) {
			// Walks right to left so groups are counted from the decimal point. With '.' and ','
			// as separators, "1234567.89" becomes "1,234,567.89". The i != 0 and minus sign
			// tests keep a separator off the front.
			for (int i = s.length() - 1; i >= 0; i--) {
				buf.append(s.charAt(i));
				if (i < decimal && i != 0 && s.charAt(i - 1) != '-' && (decimal - i) % 3 == 0) {
					buf.append(Global.thouSep);
				}
			}
			/* it's backwards, flip it */
			for (int i = buf.length() - 1; i >= 0; i--) {
				result.append(buf.charAt(i));
			}
			return result.toString();
		} else
			return s;
	}

	/* read a UTF-8 stream into a string; closes the stream */
	public static String convertStreamToString(InputStream is) throws IOException {
		String s = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				// The stream is decoded as UTF-8 whatever the platform default is.
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even if reading fails. A null stream yields "".
				is.close();
			}
			s = writer.toString();
		}
		return s;
	}

	/* convert a string to HTML string for automatic superscripting */
	public static String convertStringToHtmlString(String line) {
		// make string to hold all sup/subscripted strings
		StringBuffer content = new StringBuffer();
		// make holding HTML string buffer
		StringBuffer cb = new StringBuffer();
		// level of the current run of characters
		int mode = NORMAL;
		int lastMode = mode;
		for (int i = 0; i < line.length(); i++) {
			// first reassign any sup/subscripted chars
			char c = line.charAt(i);

			if (c >= 8304 && c < 8336) {
				if (c < 8320) {
					c -= 8256; // unicode superscript block (8304-8319) to plain chars
					mode = NUMERATOR;
				} else {
					c -= 8272; // unicode subscript block (8320-8335) to plain chars
					mode = DENOMINATOR;
				}
			} else if (c == 178 || c == 179) { // superscript 2/3 are outside
												// the superscript block
				c -= 128;
				mode = NUMERATOR;
			} else if (c == 185) { // superscript 1 also misplaced, corrected
									// here, ditto ^
				c -= 136;
				mode = NUMERATOR;
			} else
				mode = NORMAL;

			// the first character sets the starting level
			if (i == 0)
				lastMode = mode;

			// A level change flushes the buffered run, wrapped according to the level it was
			// collected at.
			if (mode != lastMode) {
				if (lastMode == NORMAL)
					content.append(cb.toString());
				else if (lastMode == NUMERATOR)
					content.append("<sup><small><small>" + cb.toString() + "</small></small></sup>");
				else if (lastMode == DENOMINATOR)
					content.append("<small><small>" + cb.toString() + "</small></small>");
				cb = new StringBuffer();
				lastMode = mode;
			}
			cb.append(c);
		}
		// Flushes the final run. An empty line returns "".
		if (lastMode == NORMAL)
			content.append(cb.toString());
		else if (lastMode == NUMERATOR)
			content.append("<sup><small><small>" + cb.toString() + "</small></small></sup>");
		else if (lastMode == DENOMINATOR)
			content.append("<small><small>" + cb.toString() + "</small></small>");
		return content.toString();
	}

}

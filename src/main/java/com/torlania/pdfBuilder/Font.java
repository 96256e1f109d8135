package com.torlania.pdfBuilder;

import android.content.Context;

/**
 * A standard Type 1 font with WinAnsi encoding. The metrics are Helvetica's, built in, in
 * thousandths of the font size.
 */
public class Font extends IndirectObject {
	public static final String HELVETICA = "Helvetica";
	/** The a b c d of a text matrix (Tm) that does not rotate. */
	public static final String DEGREES_0_ROTATION = "1 0 0 1";
	/** Size factors and rises (Ts) of raised and lowered digits and of the degree sign. */
	public static final double SCALE_NUMERATOR = 0.6;
	public static final double SCALE_DENOMINATOR = 0.6;
	public static final double SCALE_DEGREE = 0.6;
	public static final double OFFSET_NUMERATOR = 0.4;
	public static final double OFFSET_DEGREE = 0.4;

	/** Widths of the characters 32 to 126. */
	private static final int[] WIDTHS = {
		278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
		556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
		1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
		667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
		333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
		556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584 };

	double mAscender, mDescender, mURy, mLLy;
	private final String mName;

	public Font(Document doc, Context context, String baseFont, String name) {
		super(doc);
		mName = name;
		mAscender = 718;
		mDescender = -207;
		mURy = 931;
		mLLy = -225;
		setDictionaryContent(" /Type /Font /Subtype /Type1 /BaseFont /" + baseFont + " /Encoding /WinAnsiEncoding ");
	}

	@Override
	public String getName() {
		return mName;
	}

	/**
	 * The width of text at the given size, measured as PDFBuilder draws it: raised and lowered
	 * digits (¹ ² ³, U+2070-U+208F) as scaled digits and ° as a scaled 'o'.
	 */
	public double widthOf(String text, double size) {
		double width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 32 && c <= 126)
				width += WIDTHS[c - 32];
			else if ((c >= '\u2070' && c < '\u2080') || c == '\u00B9' || c == '\u00B2' || c == '\u00B3')
				width += WIDTHS['0' - 32] * SCALE_NUMERATOR;
			else if (c >= '\u2080' && c < '\u2090')
				width += WIDTHS['0' - 32] * SCALE_DENOMINATOR;
			else if (c == '\u00B0')
				width += WIDTHS['o' - 32] * SCALE_DEGREE;
			else if (c == '\u00B1' || c == '\u00D7')
				width += 584;
			else if (c >= '\u00BC' && c <= '\u00BE')
				width += 834;
			else
				width += 556;
		}
		return width * size / 1000.0;
	}
}

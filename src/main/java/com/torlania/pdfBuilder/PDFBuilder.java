/*
 * Collects drawing calls as PDF content-stream operators and appends them to the current page of a
 * Document that it creates together with a Helvetica font named "F1". beginPage must be called
 * before any drawing or text call, because every output goes through addContent to mPage. Most
 * numbers formatted with String.format are passed through replace(Global.decSep, '.'), so that a
 * locale separator such as ',' still gives a period in the PDF. The path methods share
 * pathStarted, so the first point of a path is written as a moveto. All text methods lead to the
 * eight-argument justifiedText, which writes one BT…ET block.
 */
package com.torlania.pdfBuilder;

import android.content.Context;
import android.graphics.Bitmap;

import com.torlania.torlania.Global;

import java.io.File;

public class PDFBuilder {
	/**
	 * The share of a line's width moved to the left of x in justifiedText (-widthChange * hJust):
	 * 0 moves nothing, 0.5 centers the line and 1.0 ends it at x.
	 */
	public final static double hzLEFT = 0.0;
	public final static double hzCENTER = 0.5;
	public final static double hzRIGHT = 1.0;

	/**
	 * These are not final because every constructor sets vtBOTTOM from the font metrics, and
	 * vtCENTER. They are static, so the most recently constructed builder sets them for all
	 * builders.
	 */
	public static double vtBASE = 0.0;
	/**
	 * vJust is multiplied by the ascender height and subtracted from y, so 1.0 puts the top of the
	 * ascender at y and 0.5 puts its middle there.
	 */
	public static double vtCENTER = 0.5;
	public static double vtTOP = 1.0;
	public static double vtBOTTOM = -0.25;

	/**
	 * Bit flags that are added together for drawPath: 1 strokes, 2 fills, 4 closes and 8 uses the
	 * even-odd rule, so PATH_EOFILLSTROKE = 8 + 2 + 1 = 11 and gives "B*".
	 */
	public final static int PATH_NOTHING = 0;
	public final static int PATH_STROKE = 1;
	public final static int PATH_FILL = 2;
	public final static int PATH_FILLSTROKE = PATH_FILL + PATH_STROKE;
	public final static int PATH_CLOSE = 4;
	public final static int PATH_EOFILL = 8 + PATH_FILL;
	public final static int PATH_EOFILLSTROKE = 8 + PATH_FILL + PATH_STROKE;

	public final static int JOIN_MITER = 0;
	public final static int JOIN_ROUND = 1;
	public final static int JOIN_BEVEL = 2;

	public final static int CAP_BUTT = 0;
	public final static int CAP_ROUND = 1;
	public final static int CAP_SQUARE = 2;

	public final static int FILL_ODDEVEN = 8;

	private Context mContext;
	private Document mDocument;
	private Page mPage;

	private Font mFont;
	/**
	 * True once the current path has a current point; lineToPoint and InternalArc use it to decide
	 * whether they must write "m" first.
	 */
	private boolean pathStarted = false;

	public PDFBuilder(Context context, int pageWidth, int pageHeight) {
		mContext = context;
		mDocument = new Document(pageWidth, pageHeight);
		mFont = new Font(mDocument, mContext, Font.HELVETICA, "F1");
		// vJust is a fraction of the ascender, so a descender of -200 with an ascender of 800
		// gives -0.25.
		PDFBuilder.vtBOTTOM = mFont.mDescender / mFont.mAscender;
		PDFBuilder.vtCENTER = 0.5;
	}

	/**
	 * The font is added to each new page's resources so that the "/F1" used by the text operators
	 * resolves on that page.
	 */
	public void beginPage(int width, int height) {
		mPage = mDocument.newPage(width, height);
		mPage.addFont(mFont);
	}

	/**
	 * Content always goes to the page opened last, so nothing can be added to an earlier page
	 * after beginPage.
	 */
	private void addContent(String content) {
		mPage.addStreamContent(content);
	}

	public void setDocumentTitle(String val) {
		mDocument.setDocumentTitle(val);
	}

	public void setDocumentAuthor(String val) {
		mDocument.setDocumentAuthor(val);
	}

	public void setDocumentSubject(String val) {
		mDocument.setDocumentSubject(val);
	}

	public void setDocumentKeywords(String val) {
		mDocument.setDocumentKeywords(val);
	}

	/**
	 * Written as given, with no number conversion and no trailing newline added.
	 */
	public void addRawContent(String rawContent) {
		addContent(rawContent);
	}

	/**
	 * Each "q" has to be paired with a later restoreGState, or the saved state stays on the stack.
	 */
	public void saveGState() {
		addContent("q\n");
	}

	public void restoreGState() {
		addContent("Q\n");
	}

	/**
	 * Concatenates the matrix [sx 0 0 sy 0 0]; if Global.decSep is ',', "1,500000" becomes
	 * "1.500000".
	 */
	public void scaleCTM(double scaleX, double scaleY) {
		addContent(String.format("%f %f %f %f %f %f cm\n", scaleX, 0.0, 0.0,
				scaleY, 0.0, 0.0).replace(Global.decSep, '.'));
	}

	public void translateCTM(double x, double y) {
		addContent(String.format("%f %f %f %f %f %f cm\n", 1.0, 0.0, 0.0, 1.0,
				x, y).replace(Global.decSep, '.'));
	}

	/**
	 * The matrix [cos sin -sin cos 0 0] rotates counterclockwise, so PI/2 gives "0 1 -1 0 0 0 cm"
	 * (printed with six decimals).
	 */
	public void rotateCTM(double radians) {
		addContent("% pizza \n");
		addContent(String.format("%f %f %f %f %f %f cm\n", Math.cos(radians),
				Math.sin(radians), -Math.sin(radians), Math.cos(radians), 0.0,
				0.0).replace(Global.decSep, '.'));

	}

	public void setRGBFillColor(double r, double g, double b) {
		addContent(String.format("%f %f %f rg\n", r, g, b).replace(
				Global.decSep, '.'));
	}

	public void setRGBStrokeColor(double r, double g, double b) {
		addContent(String.format("%f %f %f RG\n", r, g, b).replace(
				Global.decSep, '.'));
	}

	/**
	 * String.valueOf does not depend on the locale, so this gives "2.0 w" with no separator
	 * replacement.
	 */
	public void setLineWidth(double val) {
		addContent(String.valueOf(val) + " w\n");
	}

	/**
	 * Only 0 to 2 (the CAP_ values) are written, and any other value is ignored without notice.
	 */
	public void setLineCapStyle(int val) {
		if (val > -1 && val < 3) {
			addContent(String.valueOf(val) + " J\n");
		}
	}

	/**
	 * Only 0 to 2 (the JOIN_ values) are written, and any other value is ignored.
	 */
	public void setLineJoinStyle(int val) {
		if (val > -1 && val < 3) {
			addContent(String.valueOf(val) + " j\n");
		}
	}

	public void setMiterLimit(double val) {
		addContent(String.valueOf(val) + " M\n");
	}

	/**
	 * All entries of lengths are written, so {3, 2} with phase 0 gives "[ 3.0 2.0 ] 0.0 d", and an
	 * empty array gives "[ ] … d", which is a solid line.
	 */
	public void setLineDash(double phase, double[] lengths, int count) {
		StringBuffer sb = new StringBuffer("[ ");
		for (double l : lengths) {
			sb.append(String.valueOf(l) + " ");
		}
		sb.append("] ");

		addContent(sb.toString() + String.valueOf(phase) + " d\n");
	}

	/**
	 * Nothing is written; only the flag is cleared, so the next point starts with "m".
	 */
	public void beginPath() {
		pathStarted = false;
	}

	public void moveToPoint(double x, double y) {
		addContent(String.valueOf(x) + " " + String.valueOf(y) + " m\n");
		pathStarted = true;
	}

	/**
	 * With no current point, the point becomes a moveto instead of a lineto, so a path can start
	 * with lineToPoint.
	 */
	public void lineToPoint(double x, double y) {
		if (pathStarted) {
			addContent(String.valueOf(x) + " " + String.valueOf(y) + " l\n");
		} else {
			addContent(String.valueOf(x) + " " + String.valueOf(y) + " m\n");
			pathStarted = true;
		}
	}

	/**
	 * Clearing the flag makes the next lineToPoint start a new subpath with "m".
	 */
	public void closePath() {
		addContent("h\n");
		pathStarted = false;
	}

	/**
	 * Every value from 0 to 15 has a case. Values without a fill or stroke bit end the path with
	 * "n", and close with stroke uses "s" or "b", which close the path themselves. Close with fill
	 * alone uses "f", as filling closes anyway. Values outside 0–15 write nothing but still reset
	 * pathStarted.
	 */
	public void drawPath(int how) {
		switch (how) {
		case PATH_NOTHING:
			addContent("n\n");
			break;
		case PATH_STROKE:
			addContent("S\n");
			break;
		case PATH_FILL:
			addContent("f\n");
			break;
		case PATH_FILLSTROKE:
			addContent("B\n");
			break;
		case PATH_CLOSE:
			addContent("n\n");
			break;
		case PATH_CLOSE + PATH_STROKE:
			addContent("s\n");
			break;
		case PATH_CLOSE + PATH_FILL:
			addContent("f\n");
			break;
		case PATH_CLOSE + PATH_FILLSTROKE:
			addContent("b\n");
			break;
		case FILL_ODDEVEN:
			addContent("n\n");
			break;
		case FILL_ODDEVEN + PATH_STROKE:
			addContent("S\n");
			break;
		case PATH_EOFILL:
			addContent("f*\n");
			break;
		case PATH_EOFILLSTROKE:
			addContent("B*\n");
			break;
		case FILL_ODDEVEN + PATH_CLOSE:
			addContent("n\n");
			break;
		case FILL_ODDEVEN + PATH_CLOSE + PATH_STROKE:
			addContent("s\n");
			break;
		case PATH_CLOSE + PATH_EOFILL:
			addContent("f*\n");
			break;
		case PATH_CLOSE + PATH_EOFILLSTROKE:
			addContent("b*\n");
			break;
		}
		pathStarted = false;
	}

	public void fillPath() {
		drawPath(PATH_FILL);
	}

	public void strokePath() {
		drawPath(PATH_STROKE);
	}

	public void fillEOPath() {
		drawPath(PATH_EOFILL);
	}

	/**
	 * Angles are in radians. After the PI/2 shift, InternalArc puts an input angle t at (x + r·cos
	 * t, y − r·sin t), so t = 0 is (x+r, y) and t = PI/2 is (x, y−r).
	 */
	public void addArc(double x, double y, double radius, double startAngle,
			double endAngle, boolean clockwise) {
		startAngle += Math.PI / 2.0;
		endAngle += Math.PI / 2.0;

		// Equal start and end angles draw nothing, not a full circle.
		if (startAngle != endAngle) {
			// The arc is drawn from the lower angle to the higher one: a clockwise arc swaps its
			// ends, and a full turn is added where the end would otherwise be below the start.
			if (clockwise && startAngle < endAngle) {
				startAngle += 2.0 * Math.PI;
				double tmp = startAngle;
				startAngle = endAngle;
				endAngle = tmp;
			} else if (!clockwise && endAngle < startAngle) {
				endAngle += 2.0 * Math.PI;
			} else if (endAngle < startAngle) {
				double tmp = startAngle;
				startAngle = endAngle;
				endAngle = tmp;
			}
			// Moving both ends by whole turns leaves the arc where it is; for example -PI..-PI/2
			// becomes PI..3PI/2.
			while (startAngle < 0 || endAngle < 0) {
				startAngle += 2.0 * Math.PI;
				endAngle += 2.0 * Math.PI;
			}

			// split the arc into segments of at most a quarter turn
			do {
				if (endAngle - startAngle <= Math.PI / 2.0) {
					InternalArc(x, y, radius, startAngle, endAngle);
					break;
				}
				// A span of 3PI/4 gives one quarter-turn segment and then one PI/4 segment.
				double tmp_ang = startAngle + Math.PI / 2.0;
				InternalArc(x, y, radius, startAngle, tmp_ang);
				startAngle = tmp_ang;
			} while (!(startAngle >= endAngle));

		}
	}

	// approximates an arc of at most a quarter turn with one Bezier curve
	private void InternalArc(double x, double y, double ray, double ang1,
			double ang2) {
		// The segment is first built symmetric about the x axis, from +half-angle down to
		// -half-angle, and then turned by delta_angle, so a parameter a ends at angle PI/2 − a.
		double delta_angle = Math.PI / 2.0 - (ang1 + ang2) / 2.0;
		double new_angle = (ang2 - ang1) / 2.0;

		double rx0 = ray * Math.cos(new_angle);
		double ry0 = ray * Math.sin(new_angle);

		// These are the Bezier control points for a circular arc whose ends are at (rx0, ±ry0).
		// For a quarter turn, rx0 = ry0 ≈ 0.7071r, which gives rx2 ≈ 1.0976r and ry2 ≈ −0.3166r,
		// so each control point is about 0.5523r from its end.
		double rx2 = (4.0 * ray - rx0) / 3.0;
		double ry2 = (1.0 * ray - rx0) * (rx0 - 3.0 * ray) / (3.0 * ry0);
		double rx1 = rx2;
		double ry1 = -ry2;
		double rx3 = rx0;
		double ry3 = -ry0;

		double x0, x1, x2, x3, y0, y1, y2, y3;

		// Each local point is turned by delta_angle and then shifted to the center (x, y).
		x0 = Math.cos(delta_angle) * rx0 - Math.sin(delta_angle) * ry0 + x;
		y0 = Math.sin(delta_angle) * rx0 + Math.cos(delta_angle) * ry0 + y;

		x1 = Math.cos(delta_angle) * rx1 - Math.sin(delta_angle) * ry1 + x;
		y1 = Math.sin(delta_angle) * rx1 + Math.cos(delta_angle) * ry1 + y;

		x2 = Math.cos(delta_angle) * rx2 - Math.sin(delta_angle) * ry2 + x;
		y2 = Math.sin(delta_angle) * rx2 + Math.cos(delta_angle) * ry2 + y;

		x3 = Math.cos(delta_angle) * rx3 - Math.sin(delta_angle) * ry3 + x;
		y3 = Math.sin(delta_angle) * rx3 + Math.cos(delta_angle) * ry3 + y;

		// Only the first segment writes "m". Later segments, and arcs added to a path that is
		// already under way, continue from the current point.
		if (!pathStarted) {
			addContent(String.format("%f %f m\n", x0, y0).replace(Global.decSep,
					'.'));
			pathStarted = true;
		}
		addContent(String.format("%f %f %f %f %f %f c\n", x1, y1, x2, y2, x3,
				y3).replace(Global.decSep, '.'));
	}

	/**
	 * Dividing by Currentscale gives the width in the caller's scaled units: a width of 50 at
	 * scale 2 gives 25.
	 */
	public double widthOfText(String text, double pointSize, double Currentscale) {
		return mFont.widthOf(text, pointSize) / Currentscale;
	}

	/**
	 * Font metrics are in thousandths of the point size, so an ascender of 750 at 12 pt and scale
	 * 1 gives 9.
	 */
	public double getAscender(double pointSize, double Currentscale) {
		return pointSize / Currentscale * (mFont.mAscender / 1000.0);
	}

	public double getDescender(double pointSize, double Currentscale) {
		return pointSize / Currentscale * (mFont.mDescender / 1000.0);
	}

	/**
	 * Same scaling as getAscender, but it uses the top of the font's bounding box; getFontMinY
	 * uses its bottom.
	 */
	public double getFontMaxY(double pointSize, double Currentscale) {
		return pointSize / Currentscale * (mFont.mURy / 1000.0);
	}

	public double getFontMinY(double pointSize, double Currentscale) {
		return pointSize / Currentscale * (mFont.mLLy / 1000.0);
	}

	public void text(String text, double x, double y, double pointSize,
			double Currentscale) {
		justifiedText(text, x, y, pointSize, Currentscale,
				Font.DEGREES_0_ROTATION, hzLEFT, vtBASE);
	}

	/**
	 * transformation must hold the first four Tm matrix numbers, because " x y Tm" is appended
	 * after it.
	 */
	public void text(String text, double x, double y, double pointSize,
			double Currentscale, String transformation) {
		justifiedText(text, x, y, pointSize, Currentscale, transformation,
				hzLEFT, vtBASE);
	}

	public void justifiedText(String text, double x, double y,
			double pointSize, double Currentscale, double hJust) {
		justifiedText(text, x, y, pointSize, Currentscale,
				Font.DEGREES_0_ROTATION, hJust, vtBASE);
	}

	public void justifiedText(String text, double x, double y,
			double pointSize, double Currentscale, double hJust, double vJust) {
		justifiedText(text, x, y, pointSize, Currentscale,
				Font.DEGREES_0_ROTATION, hJust, vJust);
	}

	/**
	 * Superscript and subscript digits, '¹', '²', '³' and '°' are written in ordinary digits (or
	 * 'o' for the degree sign) at a smaller size, with a rise for superscripts and degrees. A run
	 * of characters in the same mode collects in cb and is written with one Tf/Ts/Tj set when the
	 * mode changes or the line ends. Each line ends with T*, which moves down by the leading set
	 * with TL.
	 */
	public void justifiedText(String text, double x, double y,
			double pointSize, double Currentscale, String transformation,
			double hJust, double vJust) {
		final int normal = 0;
		final int numerator = 1;
		final int denominator = -1;
		final int degree = 2;

		int mode = normal;
		int lastMode = mode;

		char c;
		boolean crlf = false;
		double width = 0;

		StringBuffer cb = new StringBuffer();
		StringBuffer content = new StringBuffer();

		content.append("BT\n");
		content.append(String.format("%f TL\n", 1.2 * pointSize / Currentscale)
				.replace(Global.decSep, '.'));
		// With vJust = 1 and an ascender of 9, the baseline is put 9 below y, so the top of the
		// text lines up with y.
		double yOffset = vJust * getAscender(pointSize, Currentscale);

		content.append(transformation
				+ String.format(" %f %f Tm\n", x, y - yOffset).replace(
						Global.decSep, '.'));
		// split drops trailing empty strings, so "a\n\n" gives one line, and an empty text still
		// gives one empty line.
		String[] lines = text.split("\n");
		for (String line : lines) {
			// determine horizontal translation
			if (hJust != 0) {
				double lastWidth = width;
				width = mFont.widthOf(line, pointSize) / Currentscale;
				double widthChange = width - lastWidth;

				content.append(String
						.format("%f 0 Td\n", -widthChange * hJust).replace(
								Global.decSep, '.'));
			}

			for (int i = 0; i < line.length(); i++) {
				c = line.charAt(i);

				// Maps U+2070–U+207F to '0' onward in numerator mode and U+2080–U+208F to '0'
				// onward in denominator mode; for example U+2075 gives '5' and U+2083 gives '3'.
				if (c >= '\u2070' && c < '\u2090') {
					if (c < '\u2080') {
						c = (char) (c - 0x2070 + 0x30);
						mode = numerator;
					} else {
						c = (char) (c - 0x2080 + 0x30);
						mode = denominator;
					}
				} else if (c == '\u00B2' || c == '\u00B3') {
					c = (char) (c - 0xB2 + 0x32);
					mode = numerator;
				} else if (c == '\u00B9') {
					c = (char) (c - 0xB9 + 0x31);
					mode = numerator;
				} else if (c == '\n') {
					crlf = true;
				} else if (c == '\u00B0') {
					mode = degree;
					c = 'o';
				} else {
					mode = normal;
				}
				// The first character sets lastMode, so no empty run is written before it.
				if (i == 0) {
					lastMode = mode;
				}
				// The buffered run belongs to lastMode and is written with that mode's size and
				// rise. The current character is added after this, so it starts the new run.
				if (mode != lastMode || crlf) {
					if (lastMode == normal) {
						content.append(String.format("/F1 %f Tf\n", pointSize
								/ Currentscale).replace(Global.decSep, '.'));
					} else if (lastMode == numerator) {
						content.append(String.format("/F1 %f Tf\n", pointSize
								/ Currentscale * Font.SCALE_NUMERATOR).replace(
								Global.decSep, '.'));
					} else if (lastMode == denominator) {
						content.append(String.format("/F1 %f Tf\n", pointSize
								/ Currentscale * Font.SCALE_DENOMINATOR)
								.replace(Global.decSep, '.'));
					} else if (lastMode == degree) {
						content.append(String.format("/F1 %f Tf\n", pointSize
								/ Currentscale * Font.SCALE_DEGREE).replace(
								Global.decSep, '.'));
					}
					// Only numerators and degrees are raised; denominators are only made smaller
					// and stay on the baseline with "0 Ts".
					if (lastMode == numerator) {
						content.append(String.format("%f Ts\n", pointSize
								/ Currentscale * Font.OFFSET_NUMERATOR)
								.replace(Global.decSep, '.'));
					} else if (lastMode == degree) {
						content.append(String.format("%f Ts\n", pointSize
								/ Currentscale * Font.OFFSET_DEGREE).replace(
								Global.decSep, '.'));
					} else {
						content.append("0 Ts\n");
					}
					if (crlf) {
						content.append("(" + cb.toString() + ") Tj T*\n");
						cb = new StringBuffer();
						crlf = false;
					} else {
						content.append("(" + cb.toString() + ") Tj\n");
						cb = new StringBuffer();
					}
					lastMode = mode;
				}
				// A '(', ')' or backslash is escaped so that it stays inside the string literal.
				if (c == '(' || c == ')' || c == '\\')
					cb.append('\\');
				cb.append(c);
			}

			// Writes the last run of the line with its mode's size and rise, then moves down with
			// T*.
			if (lastMode == normal) {
				content.append(String.format("/F1 %f Tf\n", pointSize
						/ Currentscale).replace(Global.decSep, '.'));
			} else if (lastMode == numerator) {
				content.append(String.format("/F1 %f Tf\n", pointSize
						/ Currentscale * Font.SCALE_NUMERATOR).replace(
						Global.decSep, '.'));
			} else if (lastMode == denominator) {
				content.append(String.format("/F1 %f Tf\n", pointSize
						/ Currentscale * Font.SCALE_DENOMINATOR).replace(
						Global.decSep, '.'));
			} else if (lastMode == degree) {
				content.append(String.format("/F1 %f Tf\n", pointSize
						/ Currentscale * Font.SCALE_DEGREE).replace(
						Global.decSep, '.'));
			}
			if (lastMode == numerator) {
				content.append(String.format("%f Ts\n", pointSize
						/ Currentscale * Font.OFFSET_NUMERATOR).replace(
						Global.decSep, '.'));
			} else if (lastMode == degree) {
				content.append(String.format("%f Ts\n", pointSize
						/ Currentscale * Font.OFFSET_DEGREE).replace(
						Global.decSep, '.'));
			} else {
				content.append("0 Ts\n");
			}
			content.append("(" + cb.toString() + ") Tj T*\n");
			cb = new StringBuffer();
		}
		// The whole text block is added in one addContent call.
		content.append("ET\n");
		addContent(content.toString());
	}

	/**
	 * A complete move, line and stroke; it does not read or change pathStarted.
	 */
	public void addLine(double fromLeft, double fromBottom, double toLeft,
			double toBottom) {
		addContent(String.format("%f %f m\n%f %f l\nS\n", fromLeft,
				fromBottom, toLeft, toBottom).replace(Global.decSep, '.'));
	}

	/**
	 * Only adds a rectangle subpath; it is painted by a later drawPath call.
	 */
	public void addRectangle(double llx, double lly, double width, double height) {
		addContent(String.format("%f %f %f %f re\n", llx, lly, width, height)
				.replace(Global.decSep, '.'));
	}

	public File outputToFile(String file) {
		return mDocument.outputToFile(mContext, file);
	}

	/**
	 * An image is drawn in a 1×1 unit square, so it is translated first (so that llx and lly are
	 * not scaled) and then scaled to width×height. q/Q limit this change to the image, and the
	 * name written with "Do" is the one under which Resources lists the image.
	 */
	public void drawBitMap(double llx, double lly, double width, double height,
			Bitmap bm) {
		Image img = new Image(mDocument, bm);
		mPage.addIndirectObject(img);
		saveGState();
		translateCTM(llx, lly);
		scaleCTM(width, height);
		addContent("/" + img.getName() + " Do\n");
		restoreGState();
	}

	private static final int NUMERATOR = 1;
	private static final int NORMAL = 0;
	private static final int DENOMINATOR = -1;
	private static final int DEGREE = 2;
}

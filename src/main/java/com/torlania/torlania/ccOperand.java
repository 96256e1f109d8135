/*
 * Holds one calculator operand: a double kept in base units chosen by dim, plus a units string
 * whose first char is the unit letter and whose last char marks decimal '.' or fractional '/'
 * display. The turnQtyInto* methods convert a bare number typed in some unit into base units.
 * toString and unitizedValue read display preferences from Global.bcPrefs, pick a unit letter and
 * convert back through the matching to*ValueUsingUnit, *UnitString and toStringUsingValue helpers.
 * Many display methods rewrite units as a side effect, and matchUnits relies on this by calling
 * toString on its mate before copying the mate's units. Operands are saved and restored as the
 * space-separated text of toBundleString and fromBundleString.
 */
package com.torlania.torlania;

import android.util.Log;

import java.util.Currency;
import java.util.Locale;
import java.util.StringTokenizer;

public class ccOperand {

	/**
	 * Base units assumed by every conversion here: feet for length, square feet for area, cubic
	 * feet for volume, pounds for weight, radians for angle and pounds per cubic foot for density.
	 */
	public double val; // quantity value
	public char op;
	public int dim; // 0=just a number/qty, 1=length, 2=area, 3=volume, 10=wt, 20=angle, 100=dens
	/**
	 * Fraction denominator kept from entry, e.g. 16 for sixteenths; matchFrac sets two operands to
	 * the larger one, and toFracLenStringUsingUnit uses it when _tmpFractDisp is "S".
	 */
	public int den; // used for fractional feet & inches
	/**
	 * The first char is the unit letter, sometimes followed by more letters as in "FI/", and the
	 * last char marks decimal '.' or fractional '/'; for density it is weight letter, '/', volume
	 * letter.
	 */
	public String units;

	/**
	 * Factors between the base units and metric or larger imperial units; they are multiplied in
	 * on input and divided out on display.
	 */
	public final static double CuFeetPerCuMeter = 35.314666721488585;
	public final static double SqFeetPerAcre = 43560.0;
	public final static double PoundsPerKg = 2.20462262;
	public final static double FeetPerMeter = 3.280839895013124;
	public final static double FeetPerMile = 5280;
	public final static double SqFeetPerSqMeter = 10.763910416709722;
	public final static double SqFeetPerSqMile = 2.78784E07;

	/**
	 * Widest number, in chars, that toStringUsingValue prints before it starts dropping decimal
	 * places.
	 */
	private final int _digits = 8;

	private final boolean YES = true;
	private final boolean NO = false;

	public ccOperand() {
		clear();
	}

	/**
	 * Makes a plain number marked decimal by "."; because units is then non-empty, empty() returns
	 * false even when quantity is 0.
	 */
	public ccOperand(double quantity) {
		clear();
		val = quantity;
		units = ".";
	};

	/**
	 * fromBundleString calls this first, so any token missing from the saved text keeps these
	 * defaults.
	 */
	public void clear() {
		units = "";
		val = 0.0;
		dim = dim_.Qty;
		op = op_.Nul;
		den = 0;
	}

	/**
	 * Returns true only for the exact state that clear() leaves; a lone "." in units, as the
	 * double constructor sets, already makes it false.
	 */
	public boolean empty() {
		// Any set field makes the operand non-empty.
		return (!(units.length() > 0) && val == 0.0 && den <= 0 && dim == dim_.Qty && op == op_.Nul);
	}

	/**
	 * Copies this operand into dest by delegating to dest.valueFrom, so both directions share one
	 * copy routine.
	 */
	public void valueTo(ccOperand dest) {
		dest.valueFrom(this);
	}

	/**
	 * Copies every field, so afterwards the two operands differ in nothing until one of them is
	 * changed.
	 */
	public void valueFrom(ccOperand source) {
		units = source.units;
		val = source.val;
		dim = source.dim;
		den = source.den;
		op = source.op;
	}

	/**
	 * Double.valueOf throws NumberFormatException on text that is not a number, before any field
	 * is changed.
	 */
	public void setFromQuantityString(String q) {
		val = Double.valueOf(q);
		units = "";
		dim = dim_.Qty;
		den = 0;
		op = op_.Nul;
	}

	public void appendUnit(char onechar) {
		units += onechar;
	}

	/**
	 * Compares only the first letters, so "F." and "FI/" count as the same; an empty string on
	 * either side gives false.
	 */
	public boolean sameUnits(ccOperand comp) {
		return ((units.length() > 0) && (comp.units.length() > 0) && (comp.units.charAt(0) > u_.nul) && (units
				.charAt(0) == comp.units.charAt(0)));
	}

	public char firstUnitChar() {
		return (units.length() > 0) ? units.charAt(0) : u_.nul;
	}

	public char lastUnitChar() {
		return (units.length() > 0) ? units.charAt(units.length() - 1) : u_.nul;
	}

	/**
	 * String.replace swaps every '.', so "M." becomes "M/"; a string ending in a letter, such as
	 * "F", gets "/" appended, and "FI/" is left as it is.
	 */
	public void setToFract() {
		if (lastUnitChar() == '.') {
			units = units.replace('.', '/');
		} else if (lastUnitChar() != '/') {
			units += "/";
		}
	}

	/**
	 * Mirror of setToFract: "FI/" becomes "FI.", and "M" becomes "M.".
	 */
	public void setToDec() {
		if (lastUnitChar() == '/') {
			units = units.replace('/', '.');
		} else if (lastUnitChar() != '.') {
			units += ".";
		}
	}

	public void setFractUnit(char fu) {
		units = fu + "/";
	}

	public void setDecUnit(char fu) {
		units = fu + ".";
	}

	/**
	 * If both have units and either is fractional, both become fractional; then both take the
	 * larger den, e.g. 8 and 16 both become 16. The den step runs even when either units string is
	 * empty.
	 */
	public void matchFrac(ccOperand match) {

		int ls = units.length();
		int lm = match.units.length();
		if (ls > 0 && lm > 0)
			if (lastUnitChar() == '/' || match.lastUnitChar() == '/') {
				setToFract();
				match.setToFract();
			}
		if (den > match.den)
			match.den = den;
		else
			den = match.den;
	}

	/**
	 * For a length shown in feet, yards or inches where neither this nor s is decimal, units
	 * becomes "I/" when both start with 'I' and "FI/" otherwise, so two inch values stay inches
	 * while any mix shows feet and inches.
	 */
	public void dressUpUnits(ccOperand s) {
		if (dim == dim_.Len && units.length() > 0) {
			switch (units.charAt(0)) {
			case 'F':
			case 'Y':
			case 'I':
				if (!isDecimalValue() && !s.isDecimalValue()) {
					if (units.charAt(0) == 'I' && s.units.length() > 0 && s.units.charAt(0) == 'I')
						units = "I/";
					else
						units = "FI/";
				}
				break;
			default:
				break;
			}
		}

		return;
	}

	public boolean isDecimalValue() {
		return (units.contains("."));
	}

	public boolean isFractionalValue() {
		return (units.contains("/"));
	}

	/**
	 * Only an operand whose dim is Qty changes in matchUnits, so calling it both ways lets a bare
	 * number take the unit of its dimensioned partner on either side; two dimensioned operands are
	 * left alone.
	 */
	public void upgradeUnits(ccOperand mate) {

		matchUnits(mate);
		mate.matchUnits(this);
	}

	/**
	 * Each pair is matched both ways. Once an operand has a dimension, later matchUnits calls on
	 * it do nothing, so this prefers mat1 over mat2, mat2 prefers mat1 over this, and mat1 prefers
	 * this over mat2.
	 */
	public void upgradeUnits(ccOperand mat2, ccOperand mat1) {

		matchUnits(mat1);
		matchUnits(mat2);
		mat2.matchUnits(mat1);
		mat2.matchUnits(this);
		mat1.matchUnits(this);
		mat1.matchUnits(mat2);
	}

	public void matchUnits(ccOperand match) {
		matchUnits(match, NO);
	}

	/**
	 * Reads a plain number as being in mate's displayed unit, converts it to base units and copies
	 * mate's units. Example: this holds 3, mate shows inches "I/": turnQtyIntoLen('I') gives 0.25
	 * ft, and units becomes "I/".
	 */
	public void matchUnits(ccOperand mate, boolean blind) {

		if (dim == dim_.Qty && mate.dim != dim_.Qty) {
			mate.toString(); // side effect: normalizes mate.units to its display unit
			if (mate.units.length() > 0) {
				switch (mate.dim) {
				case dim_.Len:
					turnQtyIntoLen(mate.units.charAt(0));
					break;
				case dim_.Area:
					turnQtyIntoArea(mate.units.charAt(0));
					break;
				case dim_.Vol:
					turnQtyIntoVol(mate.units.charAt(0));
					break;
				case dim_.Wt:
					turnQtyIntoWt(mate.units.charAt(0));
					break;
				case dim_.Ang:
					turnQtyIntoAng(mate.units.charAt(0));
					break;
				}
				// Overwrites the units set by the turnQtyInto* call, so the result keeps mate's
				// decimal or fractional marker and any extra letters such as "FI/".
				units = mate.units;
			}
		}
	}

	/**
	 * Converts val from unit u to feet; 'F', 'f' and any unlisted letter leave val as it is.
	 * Example: 2 with 'M' gives 6.5617 ft. For 'f', units becomes "FI/" instead of "f.".
	 */
	public void turnQtyIntoLen(char u) {

		// meter = 3.280839895013124 ft

		switch (u) {
		case 'I':
			val = val / 12.0;
			break;
		case 'Y':
			val = val * 3.0;
			break;
		case 'l':
			val = val * FeetPerMile;
			break;
		case 'M':
			val = val * FeetPerMeter;
			break;
		case 'k':
			val = val * 3280.839895013124;
			break;
		case 'c':
			val = val * 0.03280839895013124;
			break;
		case 'm':
			val = val * 0.0032808398950131237;
			break;
		}

		units = u + ".";
		if (u == 'f')
			units = "FI/";
		dim = dim_.Len;
	}

	/**
	 * Converts val from unit u to square feet, e.g. 1 with 'A' gives 43560 and 2 with 'Y' gives
	 * 18; 'F' and unlisted letters keep val.
	 */
	public void turnQtyIntoArea(char u) {

		switch (u) {
		case 'I':
			val = val / (12 * 12);
			break;
		case 'A':
			val = val * SqFeetPerAcre;
			break;
		case 'l':
			val = val * SqFeetPerSqMile;
			break;
		case 'Y':
			val = val * 9.0;
			break;
		case 'M':
			val = val * SqFeetPerSqMeter;
			break;
		case 'k':
			val = val * 1.0763910416709725E07;
			break;
		case 'c':
			val = val * 0.0010763910416709726;
			break;
		case 'm':
			val = val * 1.0763910416709725e-05;
			break;
		}

		units = u + ".";
		dim = dim_.Area;
	}

	/**
	 * Converts val from unit u to cubic feet; 'b' divides by 12 because 12 board feet make a cubic
	 * foot, so 24 gives 2, while 1 with 'M' gives 35.3147.
	 */
	public void turnQtyIntoVol(char u) {

		switch (u) {
		case 'I':
			val = val / (12 * 12 * 12);
			break;
		case 'b':
			val = val / 12.0;
			break;
		case 'Y':
			val = val * 27.0;
			break;
		case 'c':
			val = val * 3.5314666721488586e-05;
			break;
		case 'M':
			val = val * CuFeetPerCuMeter;
			break;
		case 'm':
			val = val * 3.5314666721488584e-08;
			break;
		}

		units = u + ".";
		dim = dim_.Vol;
	}

	/**
	 * Converts val to pounds: 'g' is kilograms, 't' is 1000 kg and 'T' uses the _PoundsPerTon
	 * preference; '#' and unlisted letters keep val. Example: 10 with 'g' gives 22.046 lb.
	 */
	public void turnQtyIntoWt(char u) {

		switch (u) {
		case 'g':
			val = val * PoundsPerKg;
			break;
		case 't':
			val = val * (1000.0 * PoundsPerKg);
			break;
		case 'T':
			val = val * Global.bcPrefs.doubleForKey("_PoundsPerTon");
			break;
		}

		units = u + ".";
		dim = dim_.Wt;
	}

	/**
	 * Converts a density entered as weight unit wu per volume unit vu into pounds per cubic foot
	 * by reusing the volume and weight converters.
	 */
	public void turnQtyIntoDensWithWeightUnit(char wu, char vu) {

		// The guard keeps 1/val away from zero; a zero or negative entry stays a plain number with
		// its units unchanged.
		if (val > 0) {
			// The first reciprocal turns weight per volume into volume per weight so
			// turnQtyIntoVol can scale it; the second turns it back before turnQtyIntoWt. Example
			// for 1 kg/m³: 1, then 35.3147 cu ft, then 0.028317, then times 2.2046 gives 0.06243
			// lb/ft³.
			val = 1 / val;
			turnQtyIntoVol(vu);
			val = 1 / val;
			turnQtyIntoWt(wu);

			// Units becomes e.g. "g/M.", which puts the volume letter at index 2, where toString
			// and unitizedValue read it.
			units = wu + "/" + vu + ".";
			dim = dim_.Dens;
		}
	}

	/**
	 * Converts to radians: 'd' and 'D' are degrees, 's' and '%' take the arctangent of val, and
	 * 'p' is rise per 12, so 6 gives atan(0.5) = 0.4636 rad, about 26.57°. 'r' and unlisted
	 * letters keep val.
	 */
	public void turnQtyIntoAng(char u) {

		switch (u) {
		case 'd':
		case 'D':
			val = val * (Math.PI / 180.0);
			break;
		case '%':
			val = Math.atan(val);
			break;
		case 's':
			val = Math.atan(val);
			break;
		case 'p':
			val = Math.atan(val / 12.0);
			break;
		}

		units = u + ".";
		dim = dim_.Ang;
	}

	/**
	 * Builds the value from separate entry fields, using the dim already set to choose the
	 * factors. Example for length with "1", "2", "3", "1", "2": 3 + 2 + 0.25 + 0.0417 = 5.2917 ft,
	 * units "YFI/", den 2. Each non-empty field goes through Double.valueOf.
	 */
	public void setFromStrings(String yardIn, String feetIn, String inchIn, String numIn, String denIn) {

		boolean fract = YES;

		// The fraction resolution preference, the finest denominator normally shown.
		int _tmpFractRes = Global.bcPrefs.intForKey("_tmpFractRes");

		val = 0.0;
		units = "";
		den = 0;

		switch (dim) {
		case dim_.Len:
			if (yardIn.length() > 0)
				val += 3.0 * Double.valueOf(yardIn);
			if (feetIn.length() > 0)
				val += 1.0 * Double.valueOf(feetIn);
			if (inchIn.length() > 0)
				val += Double.valueOf(inchIn) / 12.0;
			if (denIn.length() > 0 && numIn.length() > 0) {
				double num = Double.valueOf(numIn);
				double xden = Double.valueOf(denIn);
				// A denominator near zero adds nothing to val, but it still goes through the
				// denominator snapping below.
				if (xden > 0.0001)
					val += ((num / xden) / 12.0);

				// With "S" display and a denominator above 1.25 times the resolution, snaps to the
				// nearest power of two: with resolution 16, 40 gives log2 = 5.32, rounded to 5, so
				// 32.
				if (Global.bcPrefs.valueStringForKey("_tmpFractDisp").equals("S") && (xden > (_tmpFractRes * 1.25))) {

					xden = 1.0 * Math.pow(2.0, Math.round(Math.log(xden) / Math.log(2.0)));
				} else {
					// Otherwise a denominator is kept only if it is a power of two from 2 up to
					// below the resolution; with 16, the values 2, 4 and 8 stay, while 3 or 32
					// become 16.
					boolean match = false;
					for (int x = 2; x < _tmpFractRes; x *= 2)
						if (xden == x)
							match = true;
					if (!match)
						xden = _tmpFractRes;
				}
				den = (int) xden;
			}

			// A decimal point in any yard, feet or inch field makes the result decimal; fract
			// changes only in the length case.
			if (yardIn.contains("."))
				fract = NO;
			if (feetIn.contains("."))
				fract = NO;
			if (inchIn.contains("."))
				fract = NO;
			break;
		case dim_.Area:
			if (yardIn.length() > 0)
				val += (9.0) * Double.valueOf(yardIn);
			if (feetIn.length() > 0)
				val += 1.0 * Double.valueOf(feetIn);
			if (inchIn.length() > 0)
				val += Double.valueOf(inchIn) / 144.0;
			break;
		case dim_.Vol:
			if (yardIn.length() > 0)
				val += (27.0) * Double.valueOf(yardIn);
			if (feetIn.length() > 0)
				val += 1.0 * Double.valueOf(feetIn);
			if (inchIn.length() > 0)
				val += Double.valueOf(inchIn) / 1728.0;
			break;
		default:
			System.out.printf("setFromYard: bad dim [%d]", dim);
		}

		// Letters are appended in the order Y, F, I, giving strings such as "FI"; a numerator and
		// denominator without inches still add 'I'.
		if (yardIn.length() > 0)
			appendUnit('Y');
		if (feetIn.length() > 0)
			appendUnit('F');
		if (inchIn.length() > 0) {
			appendUnit('I');
		} else if ((denIn.length() > 0 && numIn.length() > 0)) {
			appendUnit('I');
		}

		if (fract)
			appendUnit('/');
		else
			appendUnit('.');

		return;
	}

	/**
	 * Counts the chars needed to print val: decimals, one for the point, then one per integer
	 * digit, at least one. Example 123.45: 2 decimals plus the point is 3, then 12.345, 1.2345 and
	 * 0.12345 add 3 more, giving 6.
	 */
	private int widthFor(double val) {
		int width = precisionFor(val);
		if (width > 0)
			width++;
		do {
			val /= 10.0;
			width++;
		} while (Math.floor(Math.abs(val)) > 0.0 && width < 20);
		return width;
	}

	/**
	 * Counts decimal places up to six, ignoring a place whose remainder is under 0.05. Examples:
	 * 2.5 gives 1; 1.25 gives 2; 1.04 skips 0.04, then 10.4 leaves 0.4, so 2.
	 */
	private int precisionFor(double val) {
		int p = 0;
		int digs = 0;
		double dec;
		for (digs = 0; digs < 6; digs++) {
			dec = val - Math.floor(0.001 + val); // small offset absorbs floating point error below whole numbers
			if (dec >= 0.05)
				p = digs + 1;
			val *= 10;
		}
		return p;
	}

	/**
	 * Picks a display unit for the dimension from the preferences, where 'S' means keep the
	 * operand's own letter, and formats through the matching to*StringUsingUnit helper, which may
	 * also rewrite units.
	 */
	@Override
	public String toString() {

		String outString;
		char ustring;
		char disp;
		String dispString;

		switch (dim) {
		case dim_.Qty:
			outString = toQtyString();
			break;
		case dim_.Len:
			dispString = Global.bcPrefs.stringForKey("_lenDisp");
			// A null preference loads the presets for the unit system chosen by
			// Global.metricLocale, then reads the preference again.
			if (dispString == null) {
				Global.bcPrefs.loadPresetsForUnitSystem(Global.metricLocale ? "Metric" : "Imperial");
				dispString = Global.bcPrefs.valueStringForKey("_lenDisp");
			}

			// The length preference replaces the whole units string, so its last char also decides
			// between the fractional and decimal paths just below.
			if ((dispString.length() > 0) && dispString.charAt(0) != 'S') {
				units = dispString;
			}

			ustring = this.firstUnitChar();
			if (isFractionalValue())
				outString = toFracLenStringUsingUnit(ustring);
			else
				outString = toDecLenStringUsingUnit(ustring);
			break;

		case dim_.Area:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_areaDisp");
			if (disp != 'S')
				ustring = disp;
			outString = toDecAreaStringUsingUnit(ustring);
			break;
		case dim_.Vol:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_volDisp");
			if (disp != 'S')
				ustring = disp;
			outString = toDecVolStringUsingUnit(ustring);
			break;
		case dim_.Wt:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_wtDisp");
			if (disp != 'S')
				ustring = disp;
			outString = toDecWtStringUsingUnit(ustring);
			break;
		case dim_.Ang:
			ustring = this.firstUnitChar();
			outString = toAngStringUsingUnit(ustring);
			break;
		case dim_.Dens:
			// Density needs at least three chars, weight letter, '/', volume letter, as
			// turnQtyIntoDensWithWeightUnit sets them.
			if (units.length() <= 2)
				Log.e("ccOperand", "toString dim_.Dens units string too short");
			outString = toDecDensStringUsingWtUnit(this.firstUnitChar(), units.charAt(2));
			break;
		default:
			Log.e("ccOperand", "toString: bad dimension [" + dim + "]");
			outString = toQtyString();
			break;
		}

		return outString;
	}

	/**
	 * Chooses the unit the same way toString does but returns the number in that unit; length
	 * always comes back decimal, e.g. 1.5 ft shown in inches gives 18.
	 */
	public double unitizedValue() {
		double value;
		char disp;
		char ustring;
		String dispString;

		switch (dim) {
		case dim_.Qty:
			value = val;
			break;
		case dim_.Len:
			dispString = Global.bcPrefs.valueStringForKey("_lenDisp");
			if (dispString == null) {
				Global.bcPrefs.loadPresetsForUnitSystem(Global.metricLocale ? "Metric" : "Imperial");
				dispString = Global.bcPrefs.valueStringForKey("_lenDisp");
			}

			if ((dispString.length() > 0) && dispString.charAt(0) != 'S') {
				units = dispString;
			}

			ustring = this.firstUnitChar();
			value = toDecLenValueUsingUnit(ustring);
			break;

		case dim_.Area:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_areaDisp");
			if (disp != 'S')
				ustring = disp;
			value = toDecAreaValueUsingUnit(ustring);
			break;
		case dim_.Vol:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_volDisp");
			if (disp != 'S')
				ustring = disp;
			value = toDecVolValueUsingUnit(ustring);
			break;
		case dim_.Wt:
			ustring = this.firstUnitChar();
			disp = Global.bcPrefs.charForKey("_wtDisp");
			if (disp != 'S')
				ustring = disp;
			value = toDecWtValueUsingUnit(ustring);
			break;
		case dim_.Ang:
			ustring = this.firstUnitChar();
			value = toAngValueUsingUnit(ustring);
			break;
		case dim_.Dens:
			if (units.length() <= 2)
				Log.e("ccOperand", "unitizedValue() DENSITY UNITS STRING TOO SHORT [" + units + "]");
			value = toDecDensValueUsingWtUnit(this.firstUnitChar(), units.charAt(2));
			break;
		default:
			if (Global.debug)
				Log.i("ccOperand", "unitizeValue(): bad dimension [" + dim + "]");
			value = val;
			break;
		}

		return value;
	}

	/**
	 * Formats val with its unit label and optional power sign; the first matching rule wins:
	 * quantity preference, meter or millimeter decimals, degree decimals, then the automatic width
	 * rule.
	 */
	private String toStringUsingValue(double val, String unit, String pow) {
		String result;
		int qtyDisp, meterDisp, mmDisp, degDisp;

		int xprec = precisionFor(val);
		int origWidth = widthFor(val);
		int calcWidth = xprec;

		qtyDisp = Global.bcPrefs.intForKey("_qtyDisp");
		// Applies only to labels that are empty; -1 falls through to the automatic rule, -2 uses
		// the natural width and precision, and any other value is a fixed number of decimals.
		if (qtyDisp != -1 && unit.equals("")) {
			if (qtyDisp == -2)
				result = commaValueStringFromValue(val, origWidth, xprec);
			else
				result = commaValueStringFromValue(val, qtyDisp);
		} else if (pow.equals("") && unit.equals("m") && (Global.bcPrefs.intForKey("_meterDisp") > -1)) {
			meterDisp = Global.bcPrefs.intForKey("_meterDisp");
			result = commaValueStringFromValue(val, meterDisp);
		} else if (pow.equals("") && unit.equals("mm") && (Global.bcPrefs.intForKey("_mmDisp") > -1)) {
			mmDisp = Global.bcPrefs.intForKey("_mmDisp");
			result = commaValueStringFromValue(val, mmDisp);
		} else if (unit.equals("°") && (Global.bcPrefs.intForKey("_degDisp") > -1)) {
			degDisp = Global.bcPrefs.intForKey("_degDisp");
			result = commaValueStringFromValue(val, degDisp);
		} else {
			// Example 1234567.125: 3 decimals and width 11 exceed 8, so calcWidth = 3 - 3 = 0.
			// With no label, two decimals are kept and width grows to 13; with a label, width
			// becomes 7 and no decimals are printed.
			if (origWidth > _digits) {
				if (origWidth - xprec > 2) {
					calcWidth -= (origWidth - _digits);
					if (calcWidth < 2 && xprec >= 2 && unit.equals("")) {
						origWidth += (calcWidth + 2);
						calcWidth = 2;
					} else if (calcWidth < 0) {
						origWidth += (calcWidth);
						calcWidth = 0;
					} else
						origWidth = _digits;
					if (precisionFor(val) != 0 && !(calcWidth > 0))
						origWidth = (_digits - 1);
					result = commaValueStringFromValue(val, origWidth, calcWidth);
				} else {
					result = String.format("%.6e", val);
				}
			} else {
				result = commaValueStringFromValue(val, origWidth, calcWidth);
			}
		}

		result += unit;

		if (pow.equals("")) {
			;
		} else {
			result += pow;
		}

		// Logs the inputs and widths when the result reads "-0in", for tracing.
		if (result.trim().equals("-0in")) {
			Log.i("ccOperand", "toStringUsingValue(" + val + ", " + unit + ", " + pow + ")" + " xprec=[" + xprec + "]"
					+ " orgWidth=[" + widthFor(val) + "]" + " calcWidth=[" + origWidth + "]" + " _digits=[" + _digits + "]");
		}

		return result;
	}

	/**
	 * A width of 0 makes the formatter pad nothing.
	 */
	public static String commaValueStringFromValue(double val, int p) {
		return (commaValueStringFromValue(val, 0, p));
	}

	/**
	 * Rounds to p places, formats, trims trailing zeros and a trailing separator, then may add
	 * thousands separators. Example 1234.5 with p 2, using '.' and ',': "1234.50" becomes
	 * "1234.5", then "1,234.5".
	 */
	public static String commaValueStringFromValue(double val, int w, int p) {
		StringBuffer buf = new StringBuffer();

		int i;
		double rval;
		String tmp, fmt;
		int decimal;

		// Math.round rounds half up, so 2.675 at two places can print either way depending on its
		// binary value.
		rval = Math.round(val * Math.pow(10, p)) / Math.pow(10, p);
		if (w != 0) {
			fmt = String.format("%%%d.%df", w, p);
		} else
			fmt = String.format("%%.%df", p);

		tmp = Format.withoutLeadingSpaces(String.format(fmt, rval));

		// decimal marks where the integer digits end: at the separator, or at the end when there
		// is no fraction.
		if (!tmp.contains("" + Global.decSep))
			decimal = tmp.length();
		else
			decimal = tmp.indexOf(Global.decSep);

		// strip trailing zeros and a dangling decimal separator
		if ((tmp.length() > 1) && tmp.contains("" + Global.decSep))
			for (i = tmp.length() - 1; i >= 0; i--) {
				if (tmp.charAt(i) == '0')
					tmp = tmp.substring(0, i);
				else {
					if (tmp.charAt(i) == Global.decSep)
						tmp = tmp.substring(0, i);
					break;
				}
			}

		/*
		 * create string builder to make a new string with thousand separators
		 */
		if (Global.bcPrefs.boolForKey("_thouSeparator")) {
			for (i = tmp.length() - 1; i >= 0; i--) {
				buf.append(tmp.charAt(i));
				// The string is walked from the right, inserting a separator every 3 integer
				// digits before the decimal. For example, "1234567" becomes "1,234,567". i>0 and
				// the minus sign test stop a separator before the first digit.
				if (i < decimal && i > 0 && tmp.charAt(i - 1) != '-' && ((decimal - i) % 3) == 0)
					buf.append(Global.thouSep);
			}
			tmp = buf.reverse().toString();
		}

		return tmp;
	}

	/**
	 * Formats a plain number, labelling it from the first units letter. '$' prefixes the default
	 * locale's currency symbol, and "$/x" adds " per " and a unit. Example: 0.85 with "$/b" prints
	 * 850 "per 1000bf".
	 */
	public String toQtyString() {

		String outString = "";
		String unitString = "";
		double outValue = val;

		if (units.length() > 0) {
			switch (this.firstUnitChar()) {
			case 's':
				unitString = "shts";
				break;
			case 'b':
				unitString = "msn";
				break;
			case '$':
				Currency currency = Currency.getInstance(Locale.getDefault());
				outString = currency.getSymbol();
				if (units.length() > 1 && units.charAt(1) == '/') {
					char dUnit = u_.nul;
					if (units.length() > 2)
						dUnit = units.charAt(2);
					String outUnit;
					switch (dUnit) {
					case 'b':
						outUnit = "1000bf";
						outValue = outValue * 1000;
						break;
					case 'B':
						outUnit = "msn";
						break;
					case 'S':
						outUnit = "shts";
						break;
					case 'I':
						outUnit = "in";
						break;
					case 'F':
						outUnit = "ft";
						break;
					case 'Y':
						outUnit = "yd";
						break;
					case 'M':
						outUnit = "m";
						break;
					case 'k':
						outUnit = "km";
						break;
					case 'c':
						outUnit = "cm";
						break;
					case 'm':
						outUnit = "mm";
						break;

					case 'A':
						outUnit = "acre";
						break;
					case 'l':
						outUnit = "miles";
						break;

					case 'g':
						outUnit = "kg";
						break;
					case '#':
						outUnit = "lb";
						break;
					case 't':
						outUnit = "MT";
						break;
					case 'T':
						outUnit = "T";
						break;
					default:
						outUnit = "";
						break;
					}
					unitString = " per " + outUnit;
				}
				break;
			default:
				unitString = "";
			}
		}

		return outString + toStringUsingValue(outValue, unitString, "");
	}

	// also handles yards
	public String toFracLenStringUsingUnit(char unit) {
		// Uses the fraction resolution preference, or the operand's own den when den is set and
		// _tmpFractDisp is "S".
		int f = Global.bcPrefs.intForKey("_tmpFractRes");
		if (den != 0 && Global.bcPrefs.valueStringForKey("_tmpFractDisp").equals("S"))
			f = den;

		return toFracLenStringUsingDen(f, unit);
	}

	/**
	 * Derives every unit from feet through inches and millimeters at 25.4 per inch: 10 ft gives
	 * 120 in, 3048 mm, 3.048 m. 'S' means feet for Imperial and millimeters otherwise.
	 */
	public double toDecLenValueUsingUnit(char unit) {
		double outValue = val;

		double yard = val / 3.0;
		double feet = val;
		double inches = val * 12.0;
		double mm = inches * 25.4;
		double cm = mm / 10.0;
		double mtr = mm / 1000.0;

		switch (unit) {
		case 'I':
			outValue = inches;
			break;
		case 'Y':
			outValue = yard;
			break;
		case 'F':
			outValue = feet;
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = feet;
			else
				outValue = mm;
			break;
		case 'M':
			outValue = mtr;
			break;
		case 'l':
			outValue = feet / 5280.0;
			break;
		case 'k':
			outValue = mtr / 1000.0;
			break;
		case 'c':
			outValue = cm;
			break;
		case 'm':
			outValue = mm;
			break;

		default:
			// An unknown letter is logged and the value stays in feet.
			Log.e("ccOperand", "toDecLenValueUsingUnit unit=[" + (int) unit + "][" + unit + "]" + " val=[" + val + "]");
			outValue = val;
		}

		return outValue;
	}

	/**
	 * Label for a length letter; 'S' follows the unit system like toDecLenValueUsingUnit, so value
	 * and label stay in step.
	 */
	public String lenUnitString(char unit) {
		String outUnit;

		switch (unit) {
		case 'I':
			outUnit = "in";
			break;
		case 'Y':
			outUnit = "yd";
			break;
		case 'F':
			outUnit = "ft";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outUnit = "ft";
			else
				outUnit = "mm";
			break;
		case 'M':
			outUnit = "m";
			break;
		case 'l':
			outUnit = "miles";
			break;
		case 'k':
			outUnit = "km";
			break;
		case 'c':
			outUnit = "cm";
			break;
		case 'm':
			outUnit = "mm";
			break;

		default:
			System.out.printf("ERROR: lenUnitString unit=%d,%c", (int) unit, unit);
			outUnit = "";
			break;
		}
		return outUnit;
	}

	/**
	 * Splits the absolute value into yards, feet, whole inches and a fraction of f parts, then
	 * prints the parts needed for the chosen unit and rebuilds units from them. Example 1.3125 ft
	 * with f 16: 15.75 in, ft 1, fi 15, num 12, reduced to 3/4, giving "1ft 3- " plus superscript
	 * 3, '/', subscript 4 and "in".
	 */
	public String toFracLenStringUsingDen(int f, char unit) {
		String output;
		double fin, yar, fee;
		int fi, ft, yd;
		int _den = f;
		int _num;
		String unitSt = "";

		fee = Math.abs(val);
		yar = fee / 3.0;
		fin = fee * 12.0;
		// The 5e-07 nudge lets values a hair below a whole number count as whole, e.g. 11.9999997
		// in floors to 12.
		yd = (int) Math.floor(5e-07 + yar);
		ft = (int) Math.floor(5e-07 + fee);
		fi = (int) Math.floor(5e-07 + fin);
		_num = (int) Math.round(((fin - fi) * f) + 5e-07);

		/* reduce the fraction by common factors of two */
		while ((((_num | _den) & 1) == 0)) {
			_num >>= 1;
			_den >>= 1;
		}
		// Example: 11.99 in with f 16 gives num 16, reduced to 1/1, so num becomes 0 and fi
		// becomes 12.
		if (_num >= _den) {
			_num -= _den; // fraction rounded up to a whole inch
			fi++;
		}
		// Carries into feet when the inch remainder reaches 12, e.g. after the rounding above.
		if ((fi - (ft * 12)) >= 12)
			ft++;

		output = "";
		if (unit == 'F' || unit == 'S') {
			if (ft != 0) {
				output += String.format("%dft", ft);
				unitSt += "F";
			}
			if (fi - (ft * 12) != 0) {
				output += String.format(" %d", (fi - (ft * 12)));
				unitSt += "I";
				if (_num != 0)
					output += "- ";
				else
					output += "in";
			} else {
				if (_num != 0) {
					output += " 0- ";
					unitSt += "I";
				}
			}
			if (ft == 0 && fi == 0 && _num == 0) {
				output += "0ft";
				unitSt += "F";
			}
		} else if (unit == 'I') {
			if (fi != 0) {
				output += String.format("%d", fi);
				unitSt += "I";
				if (_num != 0)
					output += "- ";
				else
					output += "in";
			} else {
				if (_num != 0) {
					output += " 0- ";
					unitSt += "I";
				}
			}
			if (fi == 0 && _num == 0) {
				output += "0in";
				unitSt += "I";
			}
		} else if (unit == 'Y') {
			if (yd != 0) {
				output += String.format("%dyd", yd);
				unitSt += "Y";
			}
			if (ft - (yd * 3) != 0) {
				output += String.format(" %dft", (ft - (yd * 3)));
				unitSt += "F";
			}
			if (fi - (ft * 12) != 0) {
				output += String.format(" %d", (fi - (ft * 12)));
				unitSt += "I";
				if (_num != 0)
					output += "- ";
				else
					output += "in";
			} else {
				if (_num != 0) {
					output += " 0- ";
					unitSt += "I";
				}
			}
			if (yd == 0 && ft == 0 && fi == 0 && _num == 0) {
				output += "0yd";
				unitSt += "Y";
			}
		}

		// The fraction is printed as a superscript numerator, '/', and a subscript denominator.
		if (_num != 0) {
			output += intToNumString(_num);
			output += "/";
			output += intToDenString(_den);
			output += "in";
		}

		output = Format.withoutLeadingSpaces(output);

		// The sign is added only when some printed part is non-zero, so a tiny negative that
		// rounds to zero prints without '-'.
		if (val < 0 && (ft + yd + fi + _num) > 0)
			output = "-" + output;

		// Units is rebuilt from the parts printed, e.g. "FI/", so the next toString takes the
		// fractional path again.
		unitSt += "/";
		units = unitSt;
		return output;
	}

	/**
	 * Rounds meter and millimeter values to their preference plus one places, where -1 means no
	 * rounding; with _meterDisp 2, 1.23456 becomes 1.235. Units becomes the letter plus '.' for
	 * imperial units, or plus a zero char, which neither isDecimalValue nor isFractionalValue
	 * matches.
	 */
	public String toDecLenStringUsingUnit(char unit) {

		char unitSt;
		int disp = 0;
		double outValue;

		outValue = toDecLenValueUsingUnit(unit);
		String outUnit = lenUnitString(unit);
		switch (unit) {
		case 'I':
		case 'Y':
		case 'F':
			unitSt = '.';
			break;
		case 'M':
			disp = (Global.bcPrefs.intForKey("_meterDisp")) + 1;
			if (disp != 0)
				outValue = Math.round(outValue * Math.pow(10, disp)) / Math.pow(10, disp);
			unitSt = 0;
			break;
		case 'k':
			unitSt = '\0';
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial")) {
				unitSt = '.';
				break;
			}
			// metric falls through to millimeters
		case 'm':
			disp = (Global.bcPrefs.intForKey("_mmDisp")) + 1;
			if (disp != 0)
				outValue = Math.round(outValue * Math.pow(10, disp)) / Math.pow(10, disp);
			unitSt = 0;
			break;
		case 'c':
		default:
			unitSt = '\0';
			break;
		}

		units = String.format("%c%c", unit, unitSt);
		return toStringUsingValue(outValue, outUnit, "");
	}

	/**
	 * Converts square feet to the chosen unit; 43560 gives 1 acre, and 10.7639 gives 1 m², 10000
	 * cm².
	 */
	public double toDecAreaValueUsingUnit(char unit) {
		double outValue = val;
		/*
		 * square yard = 9.0 sq feet, 1 sq inch = 1/144 square foot
		 */

		double yard = val / 9.0;
		double inch = val * 144.0;
		double acre = val / SqFeetPerAcre;
		double mile = val / SqFeetPerSqMile;
		double meter = val / SqFeetPerSqMeter;
		double centimeter = meter * (1E+004);
		double millimeter = meter * (1E+006);
		double kilometer = meter / (1E+006);

		switch (unit) {
		case 'A':
			outValue = acre;
			break;
		case 'I':
			outValue = inch;
			break;
		case 'Y':
			outValue = yard;
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = val;
			else
				outValue = millimeter;
			break;
		case 'F':
			outValue = val;
			break;
		case 'M':
			outValue = meter;
			break;
		case 'l':
			outValue = mile;
			break;
		case 'k':
			outValue = kilometer;
			break;
		case 'c':
			outValue = centimeter;
			break;
		case 'm':
			outValue = millimeter;
			break;
		default:
			outValue = val;
			break;
		}

		return outValue;
	}

	public String areaUnitString(char unit) {
		String outUnit;

		switch (unit) {
		case 'A':
			outUnit = "acre";
			break;
		case 'I':
			outUnit = "in";
			break;
		case 'Y':
			outUnit = "yd";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outUnit = "ft";
			else
				outUnit = "mm";
			break;
		case 'F':
			outUnit = "ft";
			break;
		case 'M':
			outUnit = "m";
			break;
		case 'l':
			outUnit = "mile";
			break;
		case 'k':
			outUnit = "km";
			break;
		case 'c':
			outUnit = "cm";
			break;
		case 'm':
			outUnit = "mm";
			break;
		default:
			outUnit = "";
		}

		return outUnit;
	}

	/**
	 * Units is reset to the letter plus '.', and the power sign is the superscript two used by
	 * strToNumString, except for acres.
	 */
	public String toDecAreaStringUsingUnit(char unit) {

		units = String.format("%c.", unit);
		double outValue = toDecAreaValueUsingUnit(unit);
		String outUnit = areaUnitString(unit);

		if (unit != 'A') {
			return toStringUsingValue(outValue, outUnit, String.format("%c", 0xB2));
		} else
			return toStringUsingValue(outValue, outUnit, "");
	}

	/**
	 * Converts cubic feet to the chosen unit; 27 gives 1 yd or 324 bf. 'S' means cubic yards for
	 * Imperial and cubic meters otherwise.
	 */
	public double toDecVolValueUsingUnit(char unit) {
		double outValue = val;

		double foot = val;
		double meter = foot / CuFeetPerCuMeter;
		double yard = foot / (3.0 * 3.0 * 3.0);
		double inches = 12.0 * foot * 12.0 * 12.0;
		double millimeter = 1000.0 * meter * 1000.0 * 1000.0;
		double centimeter = 100.0 * meter * 100.0 * 100.0;
		double boardFoot = foot * 12.0;

		switch (unit) {
		case 'I':
			outValue = inches;
			break;
		case 'Y':
			outValue = yard;
			break;
		case 'b':
			outValue = boardFoot;
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = yard;
			else
				outValue = meter;
			break;
		case 'F':
			outValue = foot;
			break;
		case 'M':
			outValue = meter;
			break;
		case 'c':
			outValue = centimeter;
			break;
		case 'm':
			outValue = millimeter;
			break;
		default:
			outValue = val;
			break;
		}

		return outValue;
	}

	public String volUnitString(char unit) {
		String outUnit;

		switch (unit) {
		case 'I':
			outUnit = "in";
			break;
		case 'Y':
			outUnit = "yd";
			break;
		case 'b':
			outUnit = "bf";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outUnit = "yd";
			else
				outUnit = "m";
			break;
		case 'F':
			outUnit = "ft";
			break;
		case 'M':
			outUnit = "m";
			break;
		case 'c':
			outUnit = "cm";
			break;
		case 'm':
			outUnit = "mm";
			break;
		default:
			outUnit = "";
		}

		return outUnit;
	}

	/**
	 * setDecUnit keeps the next toString on the decimal path; the power sign is superscript three
	 * except for board feet.
	 */
	public String toDecVolStringUsingUnit(char unit) {

		double outValue = toDecVolValueUsingUnit(unit);
		String outUnit = volUnitString(unit);

		setDecUnit(unit);

		if (unit != 'b') {
			return toStringUsingValue(outValue, outUnit, String.format("%c", 0xB3));
		} else
			return toStringUsingValue(outValue, outUnit, "");
	}

	/**
	 * Turns a weight in pounds into volume by dividing by density, e.g. 500 lb at 100 lb/ft³ gives
	 * 5 ft³; this operand's val, dim and units are all changed.
	 */
	public String toDecVolStringUsingUnit(char unit, ccOperand Dens) {
		val = val / Dens.val;
		dim = dim_.Vol;
		setDecUnit('F');
		return toDecVolStringUsingUnit(unit);
	}

	/**
	 * Turns a volume in cubic feet into pounds by multiplying by density; any other dimension
	 * returns "Entry Error" and changes nothing.
	 */
	public String toDecWtStringUsingUnit(char unit, ccOperand Dens) {
		String outstr;
		if (dim != dim_.Vol) {
			if (Global.debug)
				Log.i("ccOperand", "toDecWtStringUsingUnit: andDens: Not a Volume");
			outstr = "Entry Error";
		} else {
			val = val * Dens.val;
			dim = dim_.Wt;
			setDecUnit('#');
			outstr = this.toDecWtStringUsingUnit(unit);
		}
		return (outstr);
	}

	/**
	 * Metric systems default to kilograms, which an explicit letter overrides; 22.046 lb with 'g'
	 * gives 10, and an unknown letter gives kilograms only on Metric.
	 */
	public double toDecWtValueUsingUnit(char unit) {
		double outValue = val;

		if (Global.bcPrefs.unitSystem.equals("Metric"))
			outValue = val / PoundsPerKg;

		switch (unit) {
		case 'g':
			outValue = val / PoundsPerKg;
			break;
		case 't':
			outValue = val / PoundsPerKg / 1000.0;
			break;
		case '#':
			outValue = val;
			break;
		case 'T':
			outValue = val / Global.bcPrefs.doubleForKey("_PoundsPerTon");
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = val;
			else
				outValue = val / PoundsPerKg;
			break;
		default:
			break;
		}

		return outValue;
	}

	/**
	 * Same default as toDecWtValueUsingUnit: kilograms on Metric, pounds otherwise, then
	 * overridden by a known letter.
	 */
	public String wtUnitString(char unit) {
		String outUnit = "lb";

		if (Global.bcPrefs.unitSystem.equals("Metric"))
			outUnit = "kg";

		switch (unit) {
		case 'g':
			outUnit = "kg";
			break;
		case 'T':
			outUnit = "T";
			break;
		case 't':
			outUnit = "MT";
			break;
		case '#':
			outUnit = "lb";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outUnit = "lb";
			else
				outUnit = "kg";
			break;
		default:
			break;
		}

		return outUnit;
	}

	public String toDecWtStringUsingUnit(char unit) {

		double outValue = toDecWtValueUsingUnit(unit);
		String outUnit = wtUnitString(unit);
		return toStringUsingValue(outValue, outUnit, "");
	}

	/**
	 * decDensStringUsingWtUnit also rewrites units to "w/v" form without a decimal marker; the
	 * power sign is superscript three.
	 */
	public String toDecDensStringUsingWtUnit(char wu, char vu) {

		String outUnit = decDensStringUsingWtUnit(wu, vu);
		double outValue = toDecDensValueUsingWtUnit(wu, vu);

		return toStringUsingValue(outValue, outUnit, String.format("%c", 0xB3));
	}

	/**
	 * Converts the weight part first, then multiplies by the cubic feet in one target volume.
	 * Example 150 lb/ft³ with 'g' and 'M': 68.04 kg/ft³ times 35.3147 gives 2402.8 kg/m³. 'F' and
	 * unknown volume letters stay per cubic foot.
	 */
	public double toDecDensValueUsingWtUnit(char wu, char vu) {

		double outValue = val;

		switch (wu) {
		case 'g':
			outValue = val / PoundsPerKg;
			break;
		case 't':
			outValue = val / PoundsPerKg / 1000;
			break;
		case '#':
			outValue = val;
			break;
		case 'T':
			outValue = val / Global.bcPrefs.doubleForKey("_PoundsPerTon");
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = val;
			else
				outValue = val / PoundsPerKg;
			break;
		default:
			outValue = val;
			break;
		}

		switch (vu) {
		case 'I':
			outValue = outValue / (12.0 * 12.0 * 12.0);
			break;
		case 'b':
			outValue = outValue / 12.0;
			break;
		case 'c':
			outValue = outValue * CuFeetPerCuMeter / (1E+006); // 100 * 100 * 100
			break;
		case 'm':
			outValue = outValue * CuFeetPerCuMeter / (1E+009); // 1000 * 1000 * 1000
			break;
		case 'M':
			outValue = outValue * CuFeetPerCuMeter;
			break;
		case 'Y':
			outValue = outValue * 27.0;
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				outValue = outValue * 27.0;
			else
				outValue = outValue * CuFeetPerCuMeter;
			break;
		default:
			break;
		}

		return outValue;
	}

	/**
	 * Builds a label such as "kg/m" and sets units to the two letters around '/', e.g. "g/M".
	 */
	public String decDensStringUsingWtUnit(char wu, char vu) {

		String wtUnit, volUnit, outUnit;

		switch (wu) {
		case 'g':
			wtUnit = "kg";
			break;
		case 't':
			wtUnit = "MT";
			break;
		case '#':
			wtUnit = "lb";
			break;
		case 'T':
			wtUnit = "T";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				wtUnit = "lb";
			else
				wtUnit = "kg";
			break;
		default:
			wtUnit = "";
		}

		switch (vu) {
		case 'F':
			volUnit = "ft";
			break;
		case 'I':
			volUnit = "in";
			break;
		case 'b':
			volUnit = "bf";
			break;
		case 'Y':
			volUnit = "yd";
			break;
		case 'S':
			if (Global.bcPrefs.unitSystem.equals("Imperial"))
				volUnit = "yd";
			else
				volUnit = "m";
			break;
		case 'M':
			volUnit = "m";
			break;
		case 'c':
			volUnit = "cm";
			break;
		case 'm':
			volUnit = "mm";
			break;
		default:
			volUnit = "";
		}

		outUnit = wtUnit;
		outUnit += "/";
		outUnit += volUnit;

		units = String.format("%c/%c", wu, vu);

		return outUnit;
	}

	/**
	 * Turns slope entries into plain numbers for arithmetic and leaves degree and radian angles in
	 * radians. Example: a pitch of 6 (0.4636 rad) gives 12·tan = 6, divided by 12, so a length of
	 * 0.5 ft.
	 */
	public void prepAngleForArithmatic() {

		if (units.length() > 0) {
			switch (this.firstUnitChar()) {
			case 's':
			case '%':
				val = toAngValueUsingUnit(units.charAt(0));
				dim = dim_.Qty;
				break;
			case 'p':
				val = toAngValueUsingUnit(units.charAt(0)) / 12.0;
				dim = dim_.Len;
				break;
			case 'd':
			case 'S':
			case 'D':
			case 'r':
				break;
			default:
				System.out.printf("prepAngleForArithmatic unknown units");
			}
		}
	}

	/**
	 * Converts radians to the chosen unit; 0.4636 rad gives 26.57 with 'd', 50 with '%', 0.5 with
	 * 's' and 6 with 'p'.
	 */
	public double toAngValueUsingUnit(char unit) {
		double outValue = val;
		switch (unit) {
		case 'd':
		case 'S':
		case 'D':
			outValue = (val * 180.0) / Math.PI;
			break;
		case '%':
			outValue = 100.0 * Math.tan(val);
			break;
		case 's':
			outValue = Math.tan(val);
			break;
		case 'p':
			outValue = 12.0 * Math.tan(val);
			break;
		case 'r':
			outValue = val;
			break;
		default:
			outValue = val;
		}
		return outValue;
	}

	/**
	 * Formats an angle by unit; 'D', and 'd' or 'S' with an unknown _degDisp, leave the switch and
	 * print degrees, minutes and seconds.
	 */
	public String toAngStringUsingUnit(char unit) {

		ccOperand fractLen = new ccOperand();
		double outValue = toAngValueUsingUnit(unit);
		String outUnit;
		String outString;

		switch (unit) {
		case 's':
			units = String.format("%c.", unit);
			outUnit = String.format("%c", 0x2221);
			outString = toStringUsingValue(outValue, outUnit, "");
			return outString;
		case 'd':
		case 'S':
			outUnit = "°";
			units = String.format("%c.", unit);
			// The _degDisp char picks the decimals: '0' to '6' directly, with '-', 'S' and 's'
			// meaning two.
			switch (Global.bcPrefs.charForKey("_degDisp")) {

			case '0':
				outString = String.format("%.0f%s", outValue, outUnit);
				return outString;
			case '1':
				outString = String.format("%.1f%s", outValue, outUnit);
				return outString;
			case '-':
			case '2':
			case 'S':
			case 's':
				outString = String.format("%.2f%s", outValue, outUnit);
				return outString;
			case '3':
				outString = String.format("%.3f%s", outValue, outUnit);
				return outString;
			case '4':
				outString = String.format("%.4f%s", outValue, outUnit);
				return outString;
			case '5':
				outString = String.format("%.5f%s", outValue, outUnit);
				return outString;
			case '6':
				outString = String.format("%.6f%s", outValue, outUnit);
				return outString;
			default:
				Log.e("ccOperand", "toAngStringUsingUnit - unknown _degDisp");
			}

			break;
		case 'D':
			break;
		case 'p':
			units = String.format("%c.", unit);
			// Shows a pitch as a fractional inch rise over 12, e.g. 6 becomes 0.5 ft, printed
			// "6in", then "6in/12in".
			fractLen.val = outValue / 12.0;
			fractLen.dim = dim_.Len;
			fractLen.units = String.format("%c/", 'I');
			outString = fractLen.toFracLenStringUsingUnit('I');
			outString += "/12in";
			return outString;
		case '%':
			units = String.format("%c.", unit);
			outUnit = String.format("%%%c", 0x2221);
			outString = toStringUsingValue(outValue, outUnit, "");
			return outString;
		case 'r':
			outUnit = "rad";
			units = String.format("%c.", unit);
			outString = toStringUsingValue(outValue, outUnit, "");
			return outString;
		default:
			System.out.printf("toAngStringUsingUnit: invalid unit");
			outUnit = "°";
			outString = toStringUsingValue(outValue, outUnit, "");
			return outString;
		}

		// degrees : minutes : seconds
		int deg, min, sec;
		// Example 30.5125°: deg 30, 0.5125 × 60 = 30.75 gives min 30, and 0.75 × 60 + 0.5 = 45.5
		// gives sec 45, so "DMS  30:30:45".
		units = String.format("%c.", unit);
		deg = (int) Math.floor(Math.abs(outValue));
		min = (int) Math.floor((Math.abs(outValue) - deg) * 60);
		sec = (int) Math.floor((((Math.abs(outValue) - deg) * 60) - min) * 60 + 0.5);
		// Rounding seconds can reach 60, which carries into minutes, and minutes likewise into
		// degrees.
		if (sec > 59) {
			min++;
			sec = 0;
		}
		if (min > 59) {
			deg++;
			min = 0;
		}

		if (outValue < 0.0)
			outString = String.format("DMS  - %d:%02d:%02d", deg, min, sec);
		else
			outString = String.format("DMS  %d:%02d:%02d", deg, min, sec);

		return outString;
	}

	/**
	 * Maps each digit to superscript; other digits shift by 0x2040, e.g. '5' at 0x35 becomes
	 * 0x2075, which is 0x2070 plus 5.
	 */
	public static String strToNumString(String inStr) {
		String outString = "";

		// superscript 1, 2 and 3 are in Latin-1; other digits are at 0x2070 + digit

		for (int i = 0; i < inStr.length(); i++) {

			switch (inStr.charAt(i)) {
			case '1':
				outString += '\u00b9';
				break;
			case '2':
				outString += '\u00b2';
				break;
			case '3':
				outString += '\u00b3';
				break;
			default:
				char c = (char) (inStr.charAt(i) + 0x2040);
				outString += c;
			}
		}
		return outString;
	}

	public static String intToNumString(int num) {
		return strToNumString("" + num);
	}

	// subscript digits are at 0x2080 + digit
	public static String strToDenString(String inStr) {
		String outString = "";

		// Each digit shifts by 0x2050, e.g. '4' at 0x34 becomes 0x2084, which is 0x2080 plus 4.
		for (int i = 0; i < inStr.length(); i++)
			outString += ((char) (inStr.charAt(i) + 0x2050));

		return outString;
	}

	public static String intToDenString(int den) {
		return strToDenString("" + den);
	}

	/**
	 * Reads tokens in the order toBundleString writes them: val, dim, op as an int char code, den,
	 * units. A malformed number token throws NumberFormatException from valueOf.
	 */
	public void fromBundleString(String str) {
		clear();

		if (str == null || str.equals("")) {
			;
		} else {
			StringTokenizer st = new StringTokenizer(str);
			if (st.hasMoreTokens())
				val = Double.valueOf(st.nextToken());

			if (st.hasMoreTokens())
				dim = Integer.valueOf(st.nextToken());

			if (st.hasMoreTokens())
				op = (char) Integer.valueOf(st.nextToken()).intValue();

			if (st.hasMoreTokens())
				den = Integer.valueOf(st.nextToken());

			// An empty units string leaves no final token when saved, so units keeps "" from
			// clear().
			if (st.hasMoreTokens())
				units = st.nextToken();
		}

		return;
	}

	public String toBundleString() {
		// A null locale applies no localization, so the decimal point is always '.', which
		// Double.valueOf in fromBundleString expects, at 12 decimals.
		String whole = String.format(null, "%.12f", new Object[] { val });
		whole += " " + dim;
		whole += " " + (int) op;
		whole += " " + den;
		whole += " " + units;
		return whole;
	}

}

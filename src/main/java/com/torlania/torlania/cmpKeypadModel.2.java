package com.torlania.torlania;

import android.util.Log;
import java.lang.reflect.Method;
import java.util.Currency;
import java.util.Locale;

public class cmpKeypadModel extends BasicKeypadModel {

	private String diagFrom;
	private String lastTriangleFunction;
	private String lastTrigEntry;
	private String runFrom;
	private String secondToLastTrigEntry;

	public boolean pushedOperand;
	public ccOperand length;
	public ccOperand width;
	public ccOperand height;
	public ccOperand run;
	public ccOperand diagonal;
	public ccOperand cornerAng;

	public PerViewModel pvConfig;

	@SuppressWarnings("unchecked")
	public void crunchBaluster(BcDataModel sender) {
		NSMutableArray		vout;				// calc value output array
		double				bco;				// space clear open
		double				gap = 0.0;			// open space between members
		double				rake, tmpw;
		int					i, j;
		String				ostr;

		vout = new NSMutableArray();

		sender.clearResults();

		ccOperand span = new ccOperand();
		sender.operandValueFromKey(span, "balusterRun", 1);
		ccOperand pwidth = new ccOperand();
		sender.operandValueFromKey(pwidth, "balusterMemberWidth", 1);
		ccOperand space = new ccOperand();
		int ends = sender.numberOfSelectedSubRowsForIndexPath(sender.indexPathForKey("balusterEnds"));
		double angle = sender.operandValForKey("balusterAngle");

		// Below a cosine of 0.2 (about 78 degrees from vertical) every later division by
		// cos(angle) blows up the spacing, so the calculation stops with an error message and no
		// results.
		if (Math.abs(Math.cos(angle)) < 0.2) {
			sender.errorMsg = "Unworkable Member Angle.  Try a smaller angle from vertical.";
			return;
		}

		j = 0;
		// Analysis 1 takes a member count, analysis 2 a desired on-center spacing, and analysis 0
		// a maximum open space; j ends up as the total member count, end members included.
		switch(sender.analysisType()) {
			case 1:
				j = (int)(sender.operandValForKey("balusterNumberOfMembers") - ends);
				// The count entered includes the end members, so those are subtracted first; n
				// members leave n+1 gaps. For example, a run of 36 with width 1.5, 2 ends and 8
				// members gives j=6 and a gap of (36-12)/7, about 3.43.
				gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				j += ends;
				break;
			case 2:
				bco = sender.operandValForKey("balusterDesiredOnCenterSpacing") - pwidth.val;
				// The floor gives the largest count whose spacing is not below the desired one;
				// the next two lines compare that count with one extra member and keep whichever
				// gap lands closer to the desired open space.
				j = (int)Math.floor( (span.val * Math.cos(angle) - pwidth.val * ends - bco) / (pwidth.val + bco) );
				gap = (span.val / Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				rake = (span.val / Math.cos(angle) - pwidth.val * ((j + 1) + ends)) / ((j + 1) + 1.0);
				if (Math.abs(gap - bco) < Math.abs(rake - bco)) {
					gap = (span.val / Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);  // don't add member, leave j as is...
				} else {
					gap = rake;  j++;
				}
				j += ends;
				vout.add("Number of Members");
				ccOperand f8str = new ccOperand(j);
				vout.add(f8str);
				break;
			case 0:
				bco = sender.operandValForKey("balusterMaxOpenSpace");
				j = 0;
				// The loop adds one member at a time until the gap is no larger than the maximum,
				// so at least one intermediate member is always placed, even when the run alone
				// would already fit.
				do {
					j += 1;
					gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				} while (gap > bco);
				j += ends;
				vout.add("Number of Members");
				ccOperand f8str2 = new ccOperand(j);
				vout.add(f8str2);
				break;
		}

		if (angle != 0.0) {
			sender.forKeySetTitleString("balusterRun", "Rake Run:");
			vout.add("On-Center Spacing on Rake");
		} else {
			sender.forKeySetTitleString("balusterRun", "Run:");
			vout.add("On-Center Spacing");
		}

		// Copying the run first gives the result the same units as the entry; den is cleared so
		// the value shows as a decimal and not as a fraction.
		space.valueFrom(span);
		// On-center spacing is measured along the rake, so the level distance of member width plus
		// gap is divided by cos(angle).
		space.val = (pwidth.val + gap) / Math.cos(angle);
		space.den = 0;
		ccOperand r0str = new ccOperand();
		r0str.valueFrom(space);
		vout.add(r0str);

		if (angle != 0.0) {
			vout.add("True Open Space between Members");
		} else {
			vout.add("Open Space between Members");
		}
		ccOperand f2str = new ccOperand();
		f2str.valueFrom(span);
		f2str.val = gap;
		f2str.den = 0;
		vout.add(f2str);

		if (angle != 0.0) {
			vout.add("Open Space between Members on Rake");
			ccOperand f4str = new ccOperand();
			f4str.valueFrom(span);
			f4str.den = 0;
			f4str.val = gap / Math.cos(angle);
			vout.add(f4str);
		}

		// write locations table
		NSMutableArray positions = new NSMutableArray();
		ccOperand loc = new ccOperand();
		loc.valueFrom(span);
		loc.den = 0;
		loc.val = 0.0;
		String ref = sender.valueStringForKey("balusterLayoutMarks");
		// Marks are normally at member centers. Leading and trailing edge move the starting point
		// back or forward by half a member width along the rake.
		if (ref.equals("leading edge"))
			loc.val -= pwidth.val / 2.0 / Math.cos(angle);
		else if (ref.equals("trailing edge"))
			loc.val += pwidth.val / 2.0 / Math.cos(angle);

		i = 0;
		// The first end member sits half a width in from the start. After it, loc is moved to its
		// far edge, so each later step only needs to add the gap and a half width.
		if (sender.forIndexPathIsSubRowSelected(sender.indexPathForKey("balusterEnds"), 0)) {
			loc.val += pwidth.val / 2 / Math.cos(angle);
			i += 1;
			ostr = "Member " + i;
			positions.add(ostr);
			ccOperand locOp = new ccOperand();
			locOp.valueFrom(loc);
			positions.add(locOp);
			// Each position entry is a triple of label, location and an Integer 0, and every
			// member added must keep that shape.
			positions.add(Integer.valueOf(0));
			loc.val += pwidth.val / 2 / Math.cos(angle);
		}

		// When the ends are selected, i starts at 1, so this loop places the remaining members up
		// to the total j.
		while (i + 1 <= j) {
			tmpw = (pwidth.val / 2.0 + gap) / Math.cos(angle);
			loc.val += tmpw;
			i += 1;
			ostr = "Member " + i;
			positions.add(ostr);
			ccOperand locOp = new ccOperand();
			locOp.valueFrom(loc);
			positions.add(locOp);
			positions.add(Integer.valueOf(0));
			loc.val += pwidth.val / 2 / Math.cos(angle);
		}

		// With an angle, the entered run is kept as the diagonal and the level run is worked out
		// from it; both are stored for the triangle function, and the diagonal counts as the last
		// trig entry.
		if (angle != 0.0) {
			diagonal.valueFrom(span);
			diagFrom = "entry";
			span.val = span.val * Math.cos(angle);  // correct for actual run
			run.valueFrom(span);
			runFrom = "entry";
			secondToLastTrigEntry = "Run";
			lastTrigEntry = "Diag";
			lastTriangleFunction = "Diag";
		} else {
			run.valueFrom(span);
			runFrom = "entry";
			// This copies lastTrigEntry, so it must already be set at this point; when it is null
			// the constructor throws.
			secondToLastTrigEntry = new String(lastTrigEntry);
			lastTrigEntry = "Run";
			lastTriangleFunction = "Run";
		}

		sender.calcResults = vout;
		sender.layoutResults = positions;
	}

	public void setCornerToDefault(BcDataModel sender) {
		sender.operandValueFromKey(cornerAng, "cmpmtrCornerAngle", 20);
	}

	// Compound Miters

	public BcDataModel advViewCmpMtrKeyPress() {
		// check binds to unit prefs if pref changed and sets
		// cornerAng if default is called
		String					fstr;
		BcDataModel				aModel;
		Method					mtd = null;

		try {
			Class[] argTypes = new Class[] { BcDataModel.class };
			// If the lookup fails, mtd stays null and the model is built without a callback; the
			// error is logged and the calculation still runs directly below.
			mtd = this.getClass().getMethod("crunchCmpMtr", argTypes);
		} catch (Throwable t) {
			Log.e("TorlaNia", "Couln't reference method \"" + "crunchCmpMtr" + "\" error = [" + t + "]");
		}
		aModel = new BcDataModel("CmpMtr", "Compound + Simple Miters", this, mtd);

		// A reset flag reloads the presets for the current unit system only once, and the flag is
		// then cleared.
		if (Global.bcPrefs.boolForKey(aModel.shortName + "Reset")) {
			aModel.loadPresetsForUnitSystem(Global.bcPrefs.valueStringForKey("unitSystem"));
			Global.bcPrefs.forKeySetBool(aModel.shortName + "Reset", false);
		}

		fstr = functionPrecheckForOperand(cornerAng, "Corner Angle", 20);

		switch (funcPrecheckMap.indexOf(fstr)) {
			case 0:
			case 2:
				// Zero means no angle was entered, so the stored default corner angle is used
				// instead.
				if (cornerAng.val == 0) {
					setCornerToDefault(aModel);
				} else if (Math.abs(cornerAng.val) < 3 && cornerAng.dim == 0) {
					label2 = "Math Error";
					return null;
				} else if (Math.abs(cornerAng.val) < 25 && cornerAng.dim == 0) {
					// a small plain number is taken as a count of corners
					cornerAng.val = (Math.floor(Math.abs(cornerAng.val)) - 2) * Math.PI / Math.floor(Math.abs(cornerAng.val));
					cornerAng.den = 0;
					cornerAng.dim = 20;
					cornerAng.setDecUnit('d');
				} else if (cornerAng.dim == 0) {
					// Any other plain number is taken as degrees and changed to radians, which is
					// what dim 20 holds.
					cornerAng.val = Math.abs(cornerAng.val) * Math.PI / 180.0;
					cornerAng.den = 0;
					cornerAng.dim = 20;
					cornerAng.setDecUnit('d');
				}
				// A corner of plus or minus 360 degrees, or one whose half-angle tangent is zero,
				// would make the miter formulas divide by zero, so the default is used instead.
				if (Math.abs(cornerAng.val / 2.0) == Math.PI) {
					setCornerToDefault(aModel);
				}
				if (Math.tan(cornerAng.val / 2.0) == 0.0) {
					setCornerToDefault(aModel);
				}
				break;
			case 1:
				setCornerToDefault(aModel);
				break;
			default:
				break;
		}

		aModel.forKeySetOperand("cmpmtrCornerAngle", cornerAng);

		crunchCmpMtr(aModel);

		e.clear();
		displayOperand(Operand);

		return aModel;
	}

	@SuppressWarnings("unchecked")
	public void crunchCmpMtr(BcDataModel sender) {
		NSMutableArray		vout;				// calc output array
		boolean				folding;

		vout = new NSMutableArray();

		sender.clearResults();

		ccOperand cornerAng = new ccOperand();
		sender.operandValueFromKey(cornerAng, "cmpmtrCornerAngle", 20);

		ccOperand springAng = new ccOperand();
		sender.operandValueFromKey(springAng, "cmpmtrSpringAngle", 20);

		ccOperand numOfCorners = new ccOperand();
		sender.operandValueFromKey(numOfCorners, "cmpmtrCorners", 0);

		String resultAs = sender.valueStringForKey("cmpmtrResultsAs");
		if (resultAs.equals("Protractor")) {
			folding = true;
		} else
			folding = false;

		// Row 2 means the corner count was edited, so the angle is derived from it. Any other row
		// except 1 derives the count from the angle, where n = 2pi/(pi - angle) reverses the
		// interior-angle formula. Row 1 changes neither.
		switch (sender.currentRow) {
		case 1:
			break;
		case 2: // number of corners present, computing angle
			if (Math.abs(numOfCorners.val) < 3) {
				sender.errorMsg = "Error: Need at least 3 corners!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}

			// This is the same interior-angle formula the key press uses, so both paths give the
			// same angle for the same count.
			cornerAng.val = (Math.floor(Math.abs(numOfCorners.val)) - 2) * Math.PI / Math.floor(Math.abs(numOfCorners.val));
			cornerAng.den = 0;
			cornerAng.dim = 20;
			cornerAng.setDecUnit('d');
			sender.forKeySetOperand("cmpmtrCornerAngle", cornerAng);
			break;
		default:
			if (cornerAng.val == 0) {
				sender.errorMsg = "Math Error: Zero Value";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			// These checks keep the tan(corner/2) divisions below from going to zero or infinity.
			if (Math.abs(cornerAng.val / 2.0) == Math.PI) {
				sender.errorMsg = "Math Error: this angle is not a corner!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			if (Math.tan(cornerAng.val / 2.0) == 0.0) {
				sender.errorMsg = "Math Error: this angle is not a corner!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			numOfCorners.val = 2.0 * Math.PI / (Math.PI - cornerAng.val);
			numOfCorners.den = 0;
			sender.forKeySetOperand("cmpmtrCorners", numOfCorners);
			break;
		}

		ccOperand f8str = new ccOperand();
		f8str.valueFrom(cornerAng);

		if (folding) {
			vout.add("Compound Side (Miter) Angle");
			// Protractor results are given as the complement of the cut angle, measured from 90
			// degrees.
			f8str.val = Math.PI / 2.0 - Math.abs(Math.atan(Math.sin(springAng.val) / Math.tan(cornerAng.val / 2.0)));
		} else {
			vout.add("Compound Miter Angle");
			f8str.val = Math.atan(Math.sin(springAng.val) / Math.tan(cornerAng.val / 2.0));
		}
		f8str.den = 0;
		vout.add(f8str);

		f8str = new ccOperand();
		f8str.valueFrom(cornerAng);
		f8str.den = 0;
		if (folding) {
			vout.add("Compound Edge (Bevel) Angle");
			f8str.val = Math.PI / 2.0 - Math.atan(Math.sin(Math.PI / 2.0 - springAng.val) / Math.tan(cornerAng.val / 2.0));
		} else {
			vout.add("Compound Bevel Angle");
			f8str.val = Math.asin(Math.cos(springAng.val) * Math.cos(cornerAng.val / 2.0));
		}
		vout.add(f8str);

		f8str = new ccOperand();
		f8str.valueFrom(cornerAng);
		if (folding) {
			vout.add("Simple Miter Angle");
			f8str.val = Math.PI / 2.0 - Math.abs(Math.atan(1.0 / Math.tan(cornerAng.val / 2.0)));
		} else {
			vout.add("Simple Miter Angle");
			f8str.val = Math.atan(1.0 / Math.tan(cornerAng.val / 2.0));
		}
		f8str.den = 0;
		vout.add(f8str);

		sender.calcResults = vout;
		sender.layoutResults = null;
	}

	// Drywall

	public int perviewDrywallKeyPress() {
		switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "", 1, 2))) {
			case 0:
				break;
			case 1:
				Log.e("pvDrywallKeyPress", "funcPrecheckForOperand: err");
				return 0;
			case 2:
				if (!pushedOperand && (secondToLastButton.equals("Length") || secondToLastButton.equals("Height") || secondToLastButton.equals("Width")))
					break;
				switch (tmpOp.dim) {
					case 1:
					case 2:
						break;
					default:
						setLabel2("Dimensional Error");
						return 0;
				}
				e.clear();
				displayOperand(Operand);
				if (tmpOp.dim == 1) {
					pvConfig.titles = NSMutableArray.arrayWithObject("Length");
				} else {
					pvConfig.titles = NSMutableArray.arrayWithObject("Area");
				}
				pvConfig.operands = NSMutableArray.arrayWithObject(tmpOp);
				pvConfig.indexForCalculation = 0;
				pvConfig.editable = true;
				pvConfig.longName = "Drywall";
				pvConfig.shortName = "DryWal";
				return 1;
			default:
				pvConfig.editable = true;
				pvConfig.longName = "Drywall";
				pvConfig.shortName = "DryWal";
				return 1;
		}

		// A length alone is treated as a run of wall. All three values mean a room, giving walls
		// as 2LH+2WH and the ceiling as LW. Exactly two values make an area.
		if (length.val != 0.0 && width.val == 0.0 && height.val == 0.0) {  // set as Len
			if (length.dim == 0) {
				// A plain number becomes a length: with metric keys, values above 40 are taken as
				// the unit marked 'm' and smaller ones as 'M'; otherwise the unit is 'f'.
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
			}
			tmpOp.valueFrom(length);
			pvConfig.titles = NSMutableArray.arrayWithObject("Length");
			pvConfig.operands = NSMutableArray.arrayWithObject(tmpOp);
			pvConfig.indexForCalculation = 0;
			pvConfig.group2Name = "Size / Sheets";
		} else if (length.val != 0.0 && width.val != 0.0 && height.val != 0.0) {  // room: walls plus ceiling or floor
			if (length.dim == 0) {
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
				width.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((width.val > 40) ? 'm' : 'M') : 'f');
				height.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((height.val > 40) ? 'm' : 'M') : 'f');
			}
			tmpOp.valueFrom(length);
			tmpOp.val = length.val * height.val * 2.0 + width.val * height.val * 2.0;
			tmpOp.den = 0;
			tmpOp.dim = 2;
			ccOperand tmpArea = new ccOperand();
			tmpArea.valueFrom(length);
			tmpArea.val *= width.val;
			tmpArea.den = 0;
			tmpArea.dim = 2;
			pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Width", "Height", "Wall Area", "Ceiling or Floor Area");
			pvConfig.operands = NSMutableArray.arrayWithObjects(length, width, height, tmpOp, tmpArea);
			pvConfig.indexForCalculation = 3;
			pvConfig.indexForCalculation2 = 4;
			pvConfig.group2Name = "Size / Sheets for Walls";
			pvConfig.group3Name = "Size / Sheets for Ceiling or Floor";
			pvConfig.lwhMode = true;
		} else if ((length.val == 0.0 || width.val == 0.0) && (length.val == 0.0 || height.val == 0.0) && (width.val == 0.0 || height.val == 0.0)) {  // fewer than two dimensions
			setLabel2("Dimension Error");
			return 0;
		} else {  // 2 dimensions, set as Area
			if (length.dim == 0) {
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
			}
			if (width.dim == 0) {
				width.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((width.val > 40) ? 'm' : 'M') : 'f');
			}
			if (height.dim == 0) {
				height.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((height.val > 40) ? 'm' : 'M') : 'f');
			}
			if (length.val != 0.0) {
				tmpOp.valueFrom(length);
			} else if (width.val != 0.0) {
				tmpOp.valueFrom(width);
			} else {
				tmpOp.valueFrom(height);
			}
			// Each missing dimension counts as 1, so the product of the two that were entered is
			// the area.
			tmpOp.val = ((length.val != 0.0) ? length.val : 1.0) * ((width.val != 0.0) ? width.val : 1.0) * ((height.val != 0.0) ? height.val : 1.0);
			tmpOp.den = 0;
			tmpOp.dim = 2;
			pvConfig.titles = NSMutableArray.arrayWithCapacity(4);
			pvConfig.operands = NSMutableArray.arrayWithCapacity(4);
			if (length.val != 0.0) {
				pvConfig.titles.add("Length");
				pvConfig.operands.add(length);
			}
			if (width.val != 0.0) {
				pvConfig.titles.add("Width");
				pvConfig.operands.add(width);
			}
			if (height.val != 0.0) {
				pvConfig.titles.add("Height");
				pvConfig.operands.add(height);
			}
			pvConfig.titles.add("Covered Area");
			pvConfig.operands.add(tmpOp);
			// Slot 2 is the area, because exactly two dimension entries come before it.
			pvConfig.indexForCalculation = 2;
			pvConfig.group2Name = "Size / Sheets for Area";
		}
		pvConfig.editable = true;
		pvConfig.longName = "Drywall";
		pvConfig.shortName = "DryWal";
		return 1;
	}

	// Cost figure

	public int costKeyPress() {
		String							units;

		this.getOperand();

		if (Operand.dim != 0) {
			setLabel2("Dimension Error");
			return 0;
		} else {
			// Units starting with 'b' take a price per thousand, so the value is divided by 1000
			// first.
			if (Stack.firstUnitChar() == 'b') {
				Operand.val = Operand.val / 1000.0;
				Operand.den = 0;
			}
			if (Stack.firstUnitChar() != 'S') {
				Operand.units = new String("$/");
				Operand.units = Operand.units + Stack.units;
			} else
				switch(Stack.dim) {
					case 0:
						Operand.units = new String("$");
						break;
					case 1:
					case 2:
						Operand.units = new String("");
						Operand.units = Operand.units + "$/F";
						break;
					case 3:
						Operand.units = new String("");
						Operand.units = Operand.units + "$/Y";
						break;
					case 10:
						Operand.units = new String("");
						Operand.units = Operand.units + "$/T";
						break;
					case 20:
						Operand.units = new String("");
						Operand.units = Operand.units + "$/d";
						break;
					default:
						Operand.units = new String("$/unit");
						break;
				}
			switch(Stack.dim) {
				case 2:
					units = "\u00b2";
					break;
				case 3:
					if (Stack.firstUnitChar() != 'b') {
						units = "\u00b3";
					} else
						units = "";
					break;
				default:
					units = "";
					break;
			}

			Operand.op = '=';
			addToTape(Operand);
			setLabel2(Format.withoutLeadingSpaces(Stack.toString() + " x " + Operand.toString() + units + " =" ));

			// Only at this point does the unit price become the total cost: unitizedValue of the
			// quantity times the price.
			Operand.val = Operand.val * Stack.unitizedValue();
			Operand.den = 0;
			Operand.units = new String("$");
			Operand.op = Character.MIN_VALUE;
			addToTape(Operand);
			// The cents are rounded on their own; for example, 12.996 gives 100 cents, which
			// carries over to make 13.00.
			int whole = (int)Math.floor(Operand.val);
			int centsVal = (int)Math.round((Operand.val-whole)*100);
			if (centsVal == 100) {  // rounding carried into the next whole unit
				whole++;
				centsVal = 0;
			}
			String cents = String.format("%02d", centsVal);
			String v2 = String.format("%d", whole);  // add commas
			v2 = Format.addCommasToValueString(v2);
			// The symbol follows the device locale, but the comma grouping and "." separator are
			// fixed whatever that locale is.
			Currency currency = Currency.getInstance(Locale.getDefault());
			setLabel1(currency.getSymbol() + v2 + "." + ccOperand.strToNumString(cents));
			e.clear();
			Stack.valueFrom(Operand);
			Operand.clear();
			return 1;
		}
	}
}

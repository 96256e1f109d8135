package com.torlania.torlania;

import android.util.Log;
import java.lang.reflect.Method;

public class cmpKeypadModel extends BasicKeypadModel 
{
	public ccOperand rise;
	public ccOperand run;
	public ccOperand arcAng;
	public ccOperand tmpPitch;
	public ccOperand actualTread;

	private String riseFrom;
	private String runFrom;
	private String lastTrigEntry;
	private String secondToLastTrigEntry;
	private String lastTriangleFunction;
	
	// Works out stair rise, run, riser and tread sizes, stringer dimensions and the result lists.
	public void crunchStairs(BcDataModel afm) 
	{
		double nRisers = 0.0;
		NSMutableArray calcResults = null;
		NSMutableArray layoutResults = null;
		double stringerTopToRoughFloor, stringerTopVtEdge;
		ccOperand calcPitch;
		ccOperand calcRiser;
		ccOperand calcTread;
		ccOperand calcThroat;
		boolean flushLandings;
		double res;
		boolean hangerBoard;
		double stringerSize;
		afm.clearResults();

		int thisFractRes = 16;
		ccOperand thisRun = new ccOperand();
		ccOperand thisRise = new ccOperand();
		ccOperand desiredTread = new ccOperand();
		ccOperand desiredRiser = new ccOperand();
		ccOperand ceilingThickness = new ccOperand();
		ccOperand headroomHeight = new ccOperand();
		boolean riserLimited;
		ccOperand roughRise = new ccOperand();
		ccOperand topFloorFinishedThickness = new ccOperand();
		ccOperand bottomFloorFinishedThickness = new ccOperand();
		ccOperand treadThickness = new ccOperand();
		ccOperand riserThickness = new ccOperand();
		ccOperand landingFloorFinishedThickness = new ccOperand();
		ccOperand subTreadThickness = new ccOperand();
		ccOperand subRiserThickness = new ccOperand();
		ccOperand hangerBoardThickness = new ccOperand();

		afm.operandValueFromKey(thisRun, "stairRun", 1);
		riserLimited = afm.boolForKey("stairRiserLimited");

		afm.operandValueFromKey(desiredTread, "stairTreadWidth", 1);
		afm.operandValueFromKey(desiredRiser, "stairRiserHeight", 1);
		afm.operandValueFromKey(ceilingThickness, "stairCeilingThickness", 1);
		afm.operandValueFromKey(headroomHeight, "stairHeadroomHeight", 1);
		stringerSize = afm.doubleForKey("stairStringerSize");
		// A stored zero is treated as unset and replaced by the default size.
		if (stringerSize == 0.0) 
		{
			stringerSize = 0.9375;
		}
		flushLandings = afm.boolForKey("stairFlushLandings");
		afm.operandValueFromKey(hangerBoardThickness, "stairHangerboardThickness", 1);
		// The hanger board thickness input is shown only when flush landings apply, because only
		// that case can use it.
		if (flushLandings)
		{
			afm.unhideKey("stairHangerboardThickness");
		}
		else 
		{
			afm.hideKey("stairHangerboardThickness");
		}

		switch (afm.analysisType()) 
		{
		// Type 0 works from the entered rise and copies it into both rough-rise keys, so switching
		// type keeps the value.
		case 0:
			afm.hideKey("stairRoughRise");
			afm.unhideKey("stairRise");
			afm.operandValueFromKey(thisRise, "stairRise", 1);
			thisFractRes = afm.intForKey("stairFractRes");
			afm.forKeySetOperand("stairRoughRise", thisRise);
			afm.forKeySetOperand("stair+landingRoughRise", thisRise);
			roughRise.valueFrom(thisRise);
			break;

		// Type 1 mirrors its inputs into the stair+landing keys.
		case 1:
			afm.hideKey("stairRise");
			afm.unhideKey("stairRoughRise");
			afm.operandValueFromKey(roughRise, "stairRoughRise", 1);
			afm.operandValueFromKey(topFloorFinishedThickness, "stairTopFloorFinishedThickness", 1);
			afm.operandValueFromKey(bottomFloorFinishedThickness, "stairBottomFloorFinishedThickness", 1);
			afm.operandValueFromKey(riserThickness, "stairRiserThickness", 1);
			afm.operandValueFromKey(treadThickness, "stairTreadThickness", 1);
			afm.operandValueFromKey(subTreadThickness, "stairSubTreadThickness", 1);
			afm.operandValueFromKey(subRiserThickness, "stairSubRiserThickness", 1);
			//rise=roughRise
			afm.forKeySetOperand("stairRise", roughRise);
			afm.forKeySetOperand("stair+landingRoughRise", roughRise);
			afm.forKeySetOperand("stair+landingTopFloorFinishedThickness", topFloorFinishedThickness);
			afm.forKeySetOperand("stair+landingBottomFloorFinishedThickness", bottomFloorFinishedThickness);
			afm.forKeySetOperand("stair+landingRiserThickness", riserThickness);
			afm.forKeySetOperand("stair+landingTreadThickness", treadThickness);
			afm.forKeySetOperand("stair+landingSubTreadThickness", subTreadThickness);
			afm.forKeySetOperand("stair+landingSubRiserThickness", subRiserThickness);
			thisRise.valueFrom(roughRise);
			break;

		// Type 2 mirrors its inputs back into the stair keys.
		case 2:
			afm.operandValueFromKey(roughRise, "stair+landingRoughRise", 1);
			afm.operandValueFromKey(topFloorFinishedThickness, "stair+landingTopFloorFinishedThickness", 1);
			afm.operandValueFromKey(bottomFloorFinishedThickness, "stair+landingBottomFloorFinishedThickness", 1);
			afm.operandValueFromKey(riserThickness, "stair+landingRiserThickness", 1);
			afm.operandValueFromKey(treadThickness, "stair+landingTreadThickness", 1);
			afm.operandValueFromKey(subTreadThickness, "stair+landingSubTreadThickness", 1);
			afm.operandValueFromKey(subRiserThickness, "stair+landingSubRiserThickness", 1);
			afm.operandValueFromKey(landingFloorFinishedThickness, "stair+landingLandingFinishedThickness", 1);
			//rise=roughRise
			afm.forKeySetOperand("stairRise", roughRise);
			afm.forKeySetOperand("stairRoughRise", roughRise);

			afm.forKeySetOperand("stairTopFloorFinishedThickness", topFloorFinishedThickness);
			afm.forKeySetOperand("stairBottomFloorFinishedThickness", bottomFloorFinishedThickness);

			afm.forKeySetOperand("landingRiserThickness", riserThickness);
			afm.forKeySetOperand("stairTreadThickness", treadThickness);
			afm.forKeySetOperand("stairSubTreadThickness", subTreadThickness);
			afm.forKeySetOperand("stairSubRiserThickness", subRiserThickness);
			thisRise.valueFrom(roughRise);
			break;

		default:
			break;
		}

		rise.valueFrom(thisRise);
		run.valueFrom(thisRun);

		// These markers record that rise and run came from entry. They are reset on every
		// calculation.
		riseFrom = "entry";
		runFrom = "entry";

		lastTrigEntry = "Run";
		secondToLastTrigEntry = "Rise";
		lastTriangleFunction = "Run";

		if (afm.analysisType() != 0)
		{
			// For analysis types 1 and 2, thisRise becomes the finished floor-to-floor height,
			// while roughRise keeps the entered rough rise. The checks and branches below test
			// roughRise, not thisRise.
			thisRise.val += topFloorFinishedThickness.val - bottomFloorFinishedThickness.val;
		}
		if (thisFractRes == 0) {
			thisFractRes = 16;
		}

		// A zero rise and a zero run together leave nothing to derive the step count from.
		if ((thisRun.val == 0.0) && (roughRise.val == 0.0)) 
		{
			// no Rise or Run
			Log.e(afm.shortName, "no rise or run given");
			afm.errorMsg = "No Rise or Run given.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}
		if (desiredRiser.val <= 0.0) 
		{
			afm.errorMsg = "Invalid Riser Height.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}
		if (desiredTread.val <= 0.0) 
		{
			afm.errorMsg = "Invalid Tread Width.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}
		if (afm.analysisType() != 0) 
		{ // sanity check
			if (topFloorFinishedThickness.val < 0.0) {
				afm.errorMsg = "Invalid Top Floor Finished Flooring Thickness.";
				crunchStairsRelease(afm, calcResults, layoutResults);
				return;
			}
			if (bottomFloorFinishedThickness.val < 0.0) {
				afm.errorMsg = "Invalid Bottom Floor Finished Flooring Thickness.";
				crunchStairsRelease(afm, calcResults, layoutResults);
				return;
			}
			if (treadThickness.val + subTreadThickness.val < 0.0) {
				afm.errorMsg = "Invalid Tread Thickness.";
				crunchStairsRelease(afm, calcResults, layoutResults);
				return;
			}
		}
		if ((afm.analysisType() == 2) && landingFloorFinishedThickness.val < 0.0) 
		{
			afm.errorMsg = "Invalid Landing Finished Flooring Thickness.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}
		calcRiser = new ccOperand();
		calcRiser.valueFrom(desiredRiser);
		if (roughRise.val != 0.0) 
		{
			// round the number of risers to the nearest whole step
			double x = thisRise.val / desiredRiser.val;
			// The cast truncates, so the step count rounds to the nearest whole number and an
			// exact .5 rounds down. For example, a rise of 100 with a desired riser of 7 gives
			// 14.29, so 14 risers; a desired riser of 8 gives 12.5, so 12 risers.
			double z = (int) x;
			if (x - z > .5) 
				x = z + 1.0;
			else
				x = z;
			nRisers = x;
			if (nRisers == 0.0) 
			{
				afm.errorMsg = "The Rise and the Desired Riser Height generated zero steps.  Try a larger Rise or a smaller Riser.";
				crunchStairsRelease(afm, calcResults, layoutResults);
				return;
			}
			if (riserLimited) { // if we limit the maximum riser size, add steps if needed to keep riser size within max.
				// compare rounded values so slight floating point errors don't count as exceeding the limit
				while (Math.round(desiredRiser.val * 10000.0) < Math.round(thisRise.val / nRisers * 10000.0)) {
					nRisers++;
				}
			}
			// Types 1 and 2 keep this exact quotient, while type 0 rounds it further below.
			calcRiser.val = (thisRise.val / nRisers);
			calcRiser.den = 0;

			if (thisRun.val == 0.0) {
				// 0 run
				thisRun.valueFrom(thisRise);
				// With flush landings the top step is the landing itself, so there is one fewer
				// tread than risers.
				thisRun.val = (nRisers - (flushLandings ? 1 : 0)) * desiredTread.val;
				thisRun.den = 0;
				afm.forKeySetOperand("stairRun", thisRun);
			}
		}
		else if (thisRun.val != 0.0) 
		{
			// rise is 0, so the step count comes from the run
			double x = thisRun.val / desiredTread.val;
			double z = (int) x;
			if (x - z > .5) 
				x = z + 1.0;
			else
				x = z;
			// This is the reverse of the rise path: with flush landings the run covers one fewer
			// tread than there are risers, so one riser is added back.
			nRisers = x + (flushLandings ? 1 : 0);
			if (nRisers == 0.0) {
				afm.errorMsg = "The Run and the Desired Tread Width generated zero steps.  Try a larger Run or a smaller Tread Width.";
				crunchStairsRelease(afm, calcResults, layoutResults);
				return;
			}
			if (roughRise.val == 0.0) {
				// 0 rise
				thisRise.valueFrom(thisRun);
				thisRise.val = desiredRiser.val * nRisers;
				thisRun.den = 0;
				roughRise.valueFrom(thisRise);
				if (afm.analysisType() != 0)
					roughRise.val -= topFloorFinishedThickness.val - bottomFloorFinishedThickness.val;

				afm.forKeySetOperand("stairRise", thisRise);
				afm.forKeySetOperand("stairRoughRise", roughRise);
				afm.forKeySetOperand("stair+landingRoughRise", roughRise);
			}
		}

		switch (calcRiser.firstUnitChar()) {
		case 'F':
		case 'I':
		case 'Y':
			// fractions are always in inches
			res = (thisFractRes * 12);
			arcAng.setFractUnit('I');
			break;
		case 'M':
		case 'c':
		case 'm':
			res = 304.79999999999995;
			this.tmpOp.setDecUnit('m');
			break;
		default:
			res = 1.0;
			break;
		}
		// Only type 0 rounds the riser. Types 1 and 2 keep the exact quotient so the risers sum to
		// the rise.
		if (afm.analysisType() == 0 && (calcRiser.val != desiredRiser.val)) { 
			// round to the resolution
			calcRiser.val = Math.floor((calcRiser.val + (0.5 / res)) * res) / res;
		}
		calcRiser.den = 0;
		afm.forKeySetOperand("stairCalcRiser", calcRiser);
		afm.forKeySetInt("stairRisers", (int) nRisers);

		calcTread = new ccOperand();
		calcTread.valueFrom(desiredTread);
		if (thisRun.val != 0.0) 
		{
			if (nRisers == 1.0) 
			{
				// With one riser the tread keeps the desired width, because dividing the run would
				// use a zero or single tread count.
				afm.warningMsg = "Only 1 riser.";
			} 
			else 
			{
				calcTread.val = thisRun.val / (nRisers - (flushLandings ? 1 : 0));
				calcTread.den = 0;

				// res is recomputed only when the tread is calculated here. Otherwise the value
				// from the riser switch is reused by the tread rounding and by the warning tests.
				switch (calcTread.firstUnitChar()) {
				case 'F':
				case 'I':
				case 'Y':
					res = (thisFractRes * 12);
					actualTread.setFractUnit('I');
					break;
				case 'M':
				case 'c':
				case 'm':
					res = 304.79999999999995;
					actualTread.setDecUnit('m');
					break;
				default:
					res = 1.0;
					break;
				}
			}
		}

		if (afm.analysisType() == 0 && calcTread.val != desiredTread.val) { // round to the resolution
			calcTread.val = Math.floor((calcTread.val + (0.5 / res)) * res) / res;
		}
		calcTread.den = 0;

		afm.forKeySetOperand("stairCalcTread", calcTread);

		calcPitch = new ccOperand();
		calcPitch.valueFrom(tmpPitch);
		// The pitch is in radians, and the sin and cos calls below expect radians.
		calcPitch.val = Math.atan(calcRiser.val / calcTread.val);
		calcPitch.den = 0;

		afm.forKeySetOperand("stairCalcPitch", calcPitch);

		calcResults = new NSMutableArray();
		if (afm.analysisType() != 0) 
		{
			calcResults.add("Finished Floor to Floor Rise:");
			ccOperand xOp = new ccOperand();
			xOp.valueFrom(thisRise);
			calcResults.add(xOp);
		}
		String outString = "Calculated (Unit) Riser Height:";
		// The /!\ marker is added when the difference exceeds 0.1 after scaling by res, that is, a
		// tenth of one resolution step.
		if ((calcRiser.val * res - desiredRiser.val * res) > 0.1) 
		{
			outString = outString + " /!\\";
		}
		calcResults.add(outString);
		ccOperand xOp = new ccOperand();
		xOp.valueFrom(calcRiser);
		calcResults.add(xOp);

		calcResults.add("Risers:");
		ccOperand xOp1 = new ccOperand();
		xOp1.val = nRisers;
		calcResults.add(xOp1);
		if (afm.analysisType() == 0) 
		{
			ccOperand xOp2;
			calcResults.add("Riser Overage/Underage:");

			this.tmpOp.valueFrom(desiredRiser);
			if (thisRise.val != 0.0) 
			{
				// overage is the difference from actual rise
				this.tmpOp.val = (calcRiser.val * nRisers) - thisRise.val;
			} 
			else 
			{
				this.tmpOp.val = 0.0;
			}
			this.tmpOp.den = 0;
			xOp2 = new ccOperand();
			xOp2.valueFrom(this.tmpOp);
			calcResults.add(xOp2);
		}
		outString = "Calculated (Unit) Tread Width:";
		if ((desiredTread.val * res - calcTread.val * res) > 0.1)
		{
			outString = outString + " /!\\";
		}

		calcResults.add(outString);
		ccOperand xOp2 = new ccOperand();
		xOp2.valueFrom(calcTread);
		calcResults.add(xOp2);

		calcResults.add("Treads:");
		ccOperand xOp3 = new ccOperand();
		// This is one fewer than the risers when landings are flush.
		xOp3.val = nRisers - (flushLandings ? 1 : 0);
		xOp3.den = 0;
		calcResults.add(xOp3);
		if (afm.analysisType() == 0) 
		{
			ccOperand xOp4;
			calcResults.add("Tread Overage/Underage:");

			this.tmpOp.valueFrom(desiredTread);
			if (thisRun.val != 0.0) 
			{
				// overage is the difference from actual run
				this.tmpOp.val = (calcTread.val * (nRisers - (flushLandings ? 1 : 0))) - thisRun.val;
			} 
			else 
			{
				this.tmpOp.val = 0.0;
			}
			this.tmpOp.den = 0;
			xOp4 = new ccOperand();
			xOp4.valueFrom(this.tmpOp);
			calcResults.add(xOp4);
		}
		calcResults.add("Calculated Incline Angle:");
		ccOperand xOp4 = new ccOperand();
		xOp4.valueFrom(calcPitch);
		calcResults.add(xOp4);

		if (thisRun.val != 0.0) 
		{
			this.tmpOp.valueFrom(run);
		}
		else 
		{
			this.tmpOp.valueFrom(rise);
		}

		// This check runs after the results are built, so crunchStairsRelease receives the partial
		// list.
		if (calcRiser.val == 0.0) 
		{
			afm.errorMsg = "Math Error: Zero calculated Riser Height.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}

		hangerBoard = false;
		stringerTopToRoughFloor = treadThickness.val + subTreadThickness.val - 
				topFloorFinishedThickness.val;
		// This is the vertical extent of the stringer at its top cut, derived from the stringer
		// depth, the tread less the sub-riser, and the pitch.
		stringerTopVtEdge = ((stringerSize - ((calcTread.val - subRiserThickness.val) * Math.sin(calcPitch.val)))
				/ Math.cos(calcPitch.val));
		if (flushLandings) 
		{
			stringerTopToRoughFloor += calcRiser.val;
			// a hanger board is needed when the stringer top reaches past the ceiling
			if (ceilingThickness.val < stringerTopVtEdge + stringerTopToRoughFloor)
			{
				hangerBoard = true;
			}
		}

		if (afm.analysisType() != 2)
		{
			calcResults.add("Minimum Finished Stairwell Opening:");
			ccOperand xOp5;
			if (thisRun.val != 0.0) 
			{
				this.tmpOp.valueFrom(thisRun);
			} 
			else 
			{
				this.tmpOp.valueFrom(thisRise);
			}

			// The horizontal run needed for headroom plus ceiling is found at the stair slope.
			// Without flush landings one more tread is added.
			this.tmpOp.val = (headroomHeight.val + ceilingThickness.val) * 
					calcTread.val / calcRiser.val + (flushLandings ? 0.0 : calcTread.val);
			this.tmpOp.val += riserThickness.val + (hangerBoard ? hangerBoardThickness.val : 0.0);
			this.tmpOp.den = 0;
			xOp5 = new ccOperand();
			xOp5.valueFrom(this.tmpOp);
			calcResults.add(xOp5);
		}
		double stringerRises, stringerRuns;
		calcResults.add("Stringer Length:");
		if (thisRise.val != 0.0)
		{
			this.tmpOp.valueFrom(thisRise);
		} 
		else 
		{
			this.tmpOp.valueFrom(thisRun);
		}
		if (afm.analysisType() == 0) 
		{
			// Type 0 uses nominal sizes. Types 1 and 2 trim the stringer for tread, sub-tread and
			// sub-riser material and add back the bottom finished floor.
			stringerRises = calcRiser.val * (nRisers - 1);
			stringerRuns = calcTread.val * (nRisers - (flushLandings ? 1 : 0));
		}
		else 
		{
			if (flushLandings)
			{
				stringerRuns = calcTread.val * (nRisers - 1) - subRiserThickness.val;
				stringerRises = calcRiser.val * (nRisers - 1) - (treadThickness.val + subTreadThickness.val) 
						+ bottomFloorFinishedThickness.val;
			} 
			else 
			{
				stringerRuns = calcTread.val * nRisers;
				stringerRises = calcRiser.val * nRisers - (treadThickness.val + subTreadThickness.val) 
						+ bottomFloorFinishedThickness.val;
			}
		}

		if (thisRun.val != 0.0)
		{
			this.tmpOp.valueFrom(thisRun);
		}
		else 
		{
			this.tmpOp.valueFrom(thisRise);
		}
		// The stringer length is the hypotenuse of the stringer rise and run. For example, rises
		// of 3 and runs of 4 give 5.
		this.tmpOp.val = Math.sqrt(stringerRises * stringerRises + stringerRuns * stringerRuns);
		this.tmpOp.den = 0;
		ccOperand xOp5 = new ccOperand();
		xOp5.valueFrom(this.tmpOp);
		calcResults.add(xOp5);

		calcResults.add("Stringer Throat:");
		calcThroat = new ccOperand();
		calcThroat.valueFrom(calcRiser);
		// The throat is the stringer depth left after the tread cut. A value of zero or less
		// aborts below, but the partial list is still passed to crunchStairsRelease.
		calcThroat.val = stringerSize - calcTread.val * Math.sin(calcPitch.val);
		calcThroat.den = 0;

		ccOperand xOp6 = new ccOperand();
		xOp6.valueFrom(calcThroat);
		calcResults.add(xOp6);

		afm.forKeySetOperand("stairCalcThroat", calcThroat);

		if (calcThroat.val <= 0.0) 
		{
			afm.errorMsg = "Math Error: Throat less than or equal to zero.";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}

		if (calcThroat.val < 3.5 / 12)
		{
			afm.warningMsg = "Warning: very small throat!";
		}

		if (afm.analysisType() != 0) 
		{
			calcResults.add("Stringer Top to Top Floor Rough Floor:");
			ccOperand xOp7 = new ccOperand();
			xOp7.valueFrom(desiredRiser);
			xOp7.val = calcRiser.val - topFloorFinishedThickness.val + (treadThickness.val + subTreadThickness.val);
			xOp7.den = 0;

			calcResults.add(xOp7);
		}

		if (calcTread.val == 0.0) 
		{
			afm.errorMsg = "Math Error: Zero calculated Tread Width:";
			crunchStairsRelease(afm, calcResults, layoutResults);
			return;
		}

		// This is an exact double comparison, so any rounding difference adds a Calculated Run
		// line.
		if (calcTread.val * (nRisers - (flushLandings ? 1 : 0)) != thisRun.val) 
		{
			ccOperand xOp7;
			calcResults.add("Calculated Run:");
			if (thisRun.val == 0.0) {
				this.tmpOp.valueFrom(thisRise);
			} else {
				this.tmpOp.valueFrom(thisRun);
			}
			this.tmpOp.val = calcTread.val * (nRisers - (flushLandings ? 1 : 0));
			this.tmpOp.den = 0;
			xOp7 = new ccOperand();
			xOp7.valueFrom(this.tmpOp);
			calcResults.add(xOp7);
		}
		// This is also an exact comparison. Rounding in type 0 makes the calculated rise differ
		// from the entered rise.
		if (calcRiser.val * nRisers != thisRise.val) 
		{
			ccOperand xOp7;
			calcResults.add("Calculated Rise:");
			if (thisRise.val == 0.0) {
				this.tmpOp.valueFrom(thisRun);
			} else {
				this.tmpOp.valueFrom(thisRise);
			}
			this.tmpOp.val = calcRiser.val * nRisers;
			this.tmpOp.den = 0;
			xOp7 = new ccOperand();
			xOp7.valueFrom(this.tmpOp);
			calcResults.add(xOp7);
		}

		if (afm.analysisType() != 0) 
		{
			// build layout results list
			Method smethod = null;
			Method rmethod = null;
			Method fmethod = null;
			try
			{
				// getMethod sees only public methods, including those of a subclass. A failed
				// lookup is logged and leaves null in the list.
				smethod = this.getClass().getMethod("stairsStringerLayout", BcDataModel.class);
			}
			catch (Throwable e)
			{
				Log.e("TorlaNia", "Couln't reference method \"stairsStringerLayout\" error = [" + e + "]");
			}
			try
			{
				rmethod = this.getClass().getMethod("stairsRoughLayout", BcDataModel.class);
			}
			catch (Throwable e)
			{
				Log.e("TorlaNia", "Couln't reference method \"stairsRoughLayout\" error = [" + e + "]");
			}
			try
			{
				fmethod = this.getClass().getMethod("stairsFinishedLayout", BcDataModel.class);
			}
			catch (Throwable e)
			{
				Log.e("TorlaNia", "Couln't reference method \"stairsFinishedLayout\" error = [" + e + "]");
			}
			// The layout list is made of triples: a title, a Method, and the object to invoke it
			// on.
			layoutResults = NSMutableArray.arrayWithObjects("Stringer Layout",
					smethod, this,
					"Stringer Installation", 
					rmethod, this,
					"Finished Layout", fmethod, this);
		}
		crunchStairsRelease(afm, calcResults, layoutResults);
	}
}

package com.torlania.torlania;

public class cmpKeypadModel extends BasicKeypadModel {
	public static double hv_irrun;
	public static double hv_hiprun;

	public ccOperand rise;
	public ccOperand run;
	public ccOperand diagonal;
	public ccOperand irPitch;
	public ccOperand tmpPitch;
	
	private String riseFrom;
	private String runFrom;
	private String pitchFrom;
	private String lastTrigEntry;
	private String secondToLastTrigEntry;
	private String lastTriangleFunction;
	private String lastIrregularEntry;
	
	public void advViewHipValleyKeyCrunch(BcDataModel afm) {
		boolean protractorResults = false;

		afm.clearResults();
		NSMutableArray calcResults = new NSMutableArray();
		
		afm.errorMsg = null;
		afm.warningMsg = null;

		ccOperand irRun = new ccOperand ();
		afm.operandValueFromKey(irRun, "hipvMinorRun", 1);

		// An empty minor run takes the units of run so the later sums and the hip run combine like
		// units. run still holds its previous values at this point.
		if (irRun.dim == 0) {
			irRun.matchUnits(run);
		}
		
		if (irPitch != null) {
			afm.operandValueFromKey(irPitch, "hipvMinorPitch", 20);
		}
		
		lastIrregularEntry = afm.valueStringForKey("lastIrregularEntry");
		
		switch (afm.analysisType()) {			
			case 0: /* hipv_regular: */
				if (afm.valueStringForKey("hipvResultsAs").equals("Protractor"))  {
					protractorResults = true;
				}
				
				// Take values from textfield and put in operands:
				afm.operandValueFromKey(rise, "hipvRise", 1);
				afm.operandValueFromKey(run, "hipvRun", 1);
				afm.operandValueFromKey(tmpPitch, "hipvPitch", 20);	// ALWAYS pitch (angle)
				// A regular hip has no minor pitch. Clearing it stops a stale irregular value from
				// carrying over.
				irPitch.clear();
				
				switch (afm.currentRow) {
					case 0:		// Rise Entry
						if (rise.val == 0.0) {
							afm.errorMsg = "The value for the Rise is not workable.  Try a value greater than 0.";
							advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
						}
						// These two strings record the order of the last two distinct rise, run or
						// pitch entries. Re-entering the same field leaves them unchanged, so both
						// slots never hold the same name. crunchPitchRiseRunDiag uses them to pick
						// which two values are given.
						if (!lastTrigEntry.equals("Rise")) {
							if (lastTrigEntry.equals("")) {
								secondToLastTrigEntry = "Run";
								} else {
								// lastTrigEntry is read while secondToLastTrigEntry is assigned,
								// so this must run before lastTrigEntry is overwritten below.
								secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy						
							}
						lastTrigEntry = "Rise";
						}
						riseFrom = "entry";
						lastTriangleFunction = "Rise";
						break;
					case 1:		// Run Entry
						if (run.val == 0.0) {
							afm.errorMsg = "The value for the Run is not workable.  Try a value greater than 0.";
							advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
						}
						if (!lastTrigEntry.equals("Run")) {
							if (lastTrigEntry.equals("")) {
								secondToLastTrigEntry = "Rise";
							} else {
								secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy									
							}
						lastTrigEntry = "Run";
						}
						runFrom = "entry";
						lastTriangleFunction = "Run";
						break;
					case 2:		// Pitch Entry
						// tan is zero only at a pitch of 0 (or a multiple of pi). An exact pi/2
						// makes the run computed from the rise infinite, so both values are
						// rejected.
						if (tmpPitch.val == Math.PI/2.0 || Math.tan(tmpPitch.val) == 0.0) {
							afm.errorMsg = "The value for the Pitch is not workable.  Try a value greater than 0° and less than 90°.";
							advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
						}
						if (!lastTrigEntry.equals("Pitch")) {
							if (lastTrigEntry.equals("")) {
								secondToLastTrigEntry = "Rise";								
							} else {
								secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy						
							}
						lastTrigEntry = "Pitch";
						}
						pitchFrom = "entry";
						lastTriangleFunction = "Pitch";
						break;
				
					// This branch runs when the current row is not a trig entry row. Each blank
					// bookkeeping string is seeded so crunchPitchRiseRunDiag always finds a known
					// pair, by default pitch as the last entry and rise as the one before.
					default:
						// One of the entries is blank; fill in the defaults.
						if (riseFrom.equals("")) { riseFrom = "entry"; }
						if (runFrom.equals("")) { runFrom = "entry"; }
						if (pitchFrom.equals("")) { pitchFrom = "entry"; }
						
						if (lastTrigEntry.equals("")) { 
							lastTrigEntry = "Pitch"; 
						}
						if (secondToLastTrigEntry.equals("")) {
							if (lastTrigEntry.equals("Pitch")) {
							secondToLastTrigEntry = "Rise";
							} else {
							secondToLastTrigEntry = "Pitch";							
							}
						}
						if (lastTriangleFunction.equals("")) { lastTriangleFunction = "Run"; }
						break;
				}
				
				// This must follow the entry bookkeeping. It fills rise, run, pitch and diagonal
				// from the two most recent entries.
				crunchPitchRiseRunDiag();
				
				if (diagonal.val == 0.0) {
					afm.errorMsg = "Zero Common Rafter length";
					advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
					return;
				}
				// In a regular hip the minor run equals the major run, so the plan angle comes out
				// as 45 degrees.
				hv_irrun = run.val;
				break;
				
			case 1: /* hipv_irregular: */
				if (afm.valueStringForKey("hipvIrregularResultsAs").equals("Protractor")) {
					protractorResults = true;
				}
				
				// Take values from textfield and put in operands:
				afm.operandValueFromKey(rise, "hipvIrregularRise", 1);
				afm.operandValueFromKey(run, "hipvMajorRun", 1);
				afm.operandValueFromKey(irRun, "hipvMinorRun", 1);	// may be unset
				if (irRun.dim == 0) {
					irRun.matchUnits(run);	// set minor dimensions to major if minor is empty
				}
				afm.operandValueFromKey(tmpPitch, "hipvMajorPitch", 20);	// ALWAYS pitch
				afm.operandValueFromKey(irPitch, "hipvMinorPitch", 20);	// may be unset

				switch (afm.currentRow) {
				case 0:		// Rise Entry
					if (rise.val == 0.0) {
						afm.errorMsg = "Irregular Hip/Valley: The value for the Rise is not workable.  Try a value greater than 0.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
					}
					if (!lastTrigEntry.equals("Rise")) {
						if (lastTrigEntry.equals("")) {
							secondToLastTrigEntry = "Run";
							} else {
							secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy						
						}
					lastTrigEntry = "Rise";
					}
					riseFrom = "entry";
					lastTriangleFunction = "Rise";
					break;
				case 1:		// Major Run Entry
					if (run.val == 0.0) {
						afm.errorMsg = "The value for the Major Run is not workable.  Try a value greater than 0.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
					}
					if (!lastTrigEntry.equals("Run")) {
						if (lastTrigEntry.equals("")) {
							secondToLastTrigEntry = "Rise";
							} else {
							secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy						
						}
					lastTrigEntry = "Run";
					}
					
					runFrom = "entry";
					lastTriangleFunction = "Run";
					break;
				case 2:		// Minor Run Entry
					// The minor row updates only lastIrregularEntry. The major-triangle history
					// stays as it was, so the minor side never changes how rise, run and pitch are
					// solved.
					lastIrregularEntry = "irRun";
					if (irRun.val == 0.0) {
						afm.errorMsg = "The value for the Minor Run is not workable.  Try a value greater than 0.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults); return;
					}
					break;
				case 3:		// Major Pitch Entry
					if (!lastTrigEntry.equals("Pitch")) {
						if (lastTrigEntry.equals("")) {
							secondToLastTrigEntry = "Rise";								
						} else {
							secondToLastTrigEntry = new String(lastTrigEntry); // make a deep copy						
						}
					lastTrigEntry = "Pitch";
					}
					pitchFrom = "entry";
					lastTriangleFunction = "Pitch";
					
					if (tmpPitch.val == Math.PI/2.0 || Math.tan(tmpPitch.val) == 0.0) {
						afm.errorMsg = "The value for the Major Pitch is not workable.  Try a value greater than 0° and less than 90°.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
						return;
					}
					break;
				case 4:		// Minor Pitch Entry
					lastIrregularEntry = "irPitch";
					if (irPitch.val == Math.PI/2.0 || Math.tan(irPitch.val) == 0.0) {
						afm.errorMsg = "The value for the Minor Pitch is not workable.  Try a value greater than 0° and less than 90°.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
						return;
					}
					break;
				default:
					if (riseFrom.equals("")) { riseFrom = "entry"; }
					if (runFrom.equals("")) { runFrom = "entry"; }
					// Unlike the regular case, a blank pitchFrom is set to "Pitch" here, not
					// "entry".
					if (pitchFrom.equals("")) { pitchFrom = "Pitch"; }
					if (lastTrigEntry.equals("")) { lastTrigEntry = "Pitch"; }
					if (secondToLastTrigEntry.equals("")) {
						if (lastTrigEntry.equals("Pitch")) {
						secondToLastTrigEntry = "Rise";							
						} else {
						secondToLastTrigEntry = "Pitch";							
						}
					}
					if (lastTriangleFunction.equals("")) { lastTriangleFunction = "Run"; }
					break;
				}
				
				crunchPitchRiseRunDiag();
				
				if (diagonal.val == 0.0) {
					afm.errorMsg = "Zero Major Rafter length";
					advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
					return;
				}						

				// The minor side is solved from whichever of run or pitch was entered last, always
				// against the shared rise. Example: rise 8 and minor pitch atan(8/6) give a minor
				// run of 6.
				if (lastIrregularEntry.equals("irPitch")) {
					irRun.val = rise.val/Math.tan(irPitch.val);
					// den is reset on each computed value so the result is not shown with the
					// entered fraction's denominator.
					irRun.den = 0;
				} else {
					// The minor run is checked again here because the default row skips the
					// minor-run check, and a zero minor run would divide by zero in atan.
					if (irRun.val == 0.0) {
						afm.errorMsg = "The value for the Minor Run is not workable.  Try a value greater than 0.";
						advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
						return;
					}
					
					// A minor pitch derived from the run is stored back into irPitch. It is later
					// saved under "hipvMinorPitch", so the next crunch reads it as an entry.
					irPitch.val = Math.atan(rise.val/irRun.val);
					irPitch.den = 0;
				}
				
				hv_irrun = irRun.val;
				break;
			}

			// Hip run is the plan diagonal of the major and minor runs. Example: runs of 12 and 12
			// give 16.97; runs of 12 and 9 give 15.
			hv_hiprun = Math.sqrt(run.val * run.val + hv_irrun * hv_irrun);
			
			// hv_hiprun is a square root, so it can only be zero when both runs are zero. The
			// release call here is the only one on this path, because the final release sits
			// inside the else branch.
			if (hv_hiprun == 0) {
				afm.errorMsg = "Hip Run is Zero";
				advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
			} else {
				// Hip or Valley Rafter Length:
				calcResults.add("Hip/Valley Rafter Length");
				tmpOp.valueFrom(run);
				tmpOp.val = Math.sqrt(rise.val * rise.val + hv_hiprun * hv_hiprun);
				tmpOp.den = 0;
				ccOperand newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Plumb Cut:
				calcResults.add("Plumb Cut");
				// tmpPitch is copied only for its angle dimension and units. Its value is replaced
				// by the hip's own slope, the atan of rise over hip run.
				tmpOp.valueFrom(tmpPitch);  // just to get units right, val replaced
				tmpOp.setDecUnit('d');
				tmpOp.val = Math.atan(rise.val/ hv_hiprun);
				tmpOp.den = 0;
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
			
				// In the non-protractor form, each angle is shown as its complement measured from
				// the square.
				if (!protractorResults) {
					newOp.val = Math.PI/2 - Math.abs(newOp.val);
				}
				newOp.den = 0;
				calcResults.add(newOp);
				
				// Level Cut:
				calcResults.add("Level Cut");
				// The level cut is the complement of the plumb angle just computed in tmpOp.
				tmpOp.val = Math.PI/2 - tmpOp.val;
				tmpOp.den = 0;
				newOp =  new ccOperand();
				newOp.valueFrom(tmpOp);
				if (!protractorResults) {
					newOp.val = Math.PI/2 - Math.abs(newOp.val);
				}
				newOp.den = 0;
				calcResults.add(newOp);
				
				// Cheek Cut 1:
				if (protractorResults && Global.bcPrefs.boolForKey("TrueProtractorCheek")) {
					if (afm.analysisType() == 0) {
						calcResults.add("Cheek Cut - on Protractor");
					} else {
						calcResults.add("Cheek Cut 1 - on Protractor");
					}
				} else {
					if (afm.analysisType() == 0) {
						calcResults.add("Cheek Cut - on Saw's Bevel Gauge");
					} else {
					calcResults.add("Cheek Cut 1 - on Saw's Bevel Gauge");
					}
				}

				// The saw-gauge cheek cut is the plan angle minor over major. Example: runs of 9
				// and 12 give about 36.87 degrees.
				tmpOp.val = Math.atan(hv_irrun/run.val);  // minor/major
				tmpOp.den = 0;
				newOp = new ccOperand();
				newOp.valueFrom(tmpOp);
				if (protractorResults && Global.bcPrefs.boolForKey("TrueProtractorCheek")) {
					// On a true protractor, the cheek is measured against the common rafter length
					// (diagonal) instead of the major run.
					newOp.val = Math.atan(hv_irrun/diagonal.val);
				}
				newOp.den = 0;
				calcResults.add(newOp);

				if (afm.analysisType() != 0) {
					if (protractorResults && Global.bcPrefs.boolForKey("TrueProtractorCheek")) {
						calcResults.add("Cheek Cut 2 - on Protractor");
					} else {
						calcResults.add("Cheek Cut 2 - on Saw's Bevel Gauge");
					}
					tmpOp.val = Math.PI/2 - tmpOp.val;
					tmpOp.den = 0;
					newOp = new ccOperand();
					newOp.valueFrom(tmpOp);
				
					if (protractorResults && Global.bcPrefs.boolForKey("TrueProtractorCheek")) {
						newOp.val = Math.atan(run.val/Math.sqrt(hv_irrun * hv_irrun + rise.val * rise.val));
					}
					newOp.den = 0;
					calcResults.add(newOp);
				}
				
				// Hip Backing Angle: (Now "Major Hip Backing Angle")
				if (afm.analysisType() == 0) {
					calcResults.add("Hip Backing Angle");
					// The backing angle takes tmpOp from tmpPitch in the regular case, which makes
					// majorPlanAngle atan(1), or 45 degrees, for equal pitches.
					tmpOp.valueFrom(tmpPitch);
				}
				else {
					calcResults.add("Major Hip Backing Angle");
					tmpOp.valueFrom(irPitch);
				}
				
				// These are the plan angles on each side, taken from the ratio of the two pitch
				// tangents. They sum to 90 degrees.
				double majorPlanAngle = Math.atan(Math.tan(tmpOp.val) / Math.tan(tmpPitch.val));
				double minorPlanAngle = Math.atan(Math.tan(tmpPitch.val) / Math.tan(tmpOp.val));
				// The hip pitch equals atan(tan(major pitch) x sin(major plan angle)). It is the
				// slope along the hip's plan line.
				double hipPitchAngle = Math.atan(Math.tan(tmpPitch.val) * Math.sin(majorPlanAngle));
	
				// Major hip backing angle
				tmpOp.clear();	// clear values before beginning this new calculation
				tmpOp.val = Math.atan( Math.sin(hipPitchAngle) / Math.tan(majorPlanAngle));
				tmpOp.dim = 20;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Minor hip backing angle
				if (afm.analysisType() != 0) {
					calcResults.add("Minor Hip Backing Angle");
					tmpOp.clear();
					tmpOp.val = Math.atan(Math.sin(hipPitchAngle) / Math.tan(minorPlanAngle));
					tmpOp.dim = 20;
					tmpOp.den = 0;
					tmpOp.setDecUnit('d');
					newOp = new ccOperand ();
					newOp.valueFrom(tmpOp);
					calcResults.add(newOp);
				}
				
				calcResults.add("Dihedral Angle");
				tmpOp.clear();
				// The dihedral is 180 degrees less the two backing angles, each worked out again
				// on its own side.
				tmpOp.val = Math.PI - Math.atan( Math.sin(hipPitchAngle) / Math.tan(majorPlanAngle))
						- Math.atan( Math.sin(hipPitchAngle) / Math.tan(minorPlanAngle));				
				tmpOp.dim = 20;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Major plan angle:
				if (afm.analysisType() == 0) {
					calcResults.add("Plan Angle");
				} else {
					calcResults.add("Major Plan Angle");
				}
				tmpOp.clear();
				tmpOp.val = majorPlanAngle;
				tmpOp.dim = 20;
				tmpOp.den = 0;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Minor plan angle:
				if (afm.analysisType() != 0) {
					calcResults.add("Minor Plan Angle");
					tmpOp.clear();
					tmpOp.val = minorPlanAngle;
					tmpOp.dim = 20;
					tmpOp.den = 0;
					tmpOp.setDecUnit('d');
					newOp = new ccOperand ();
					newOp.valueFrom(tmpOp);
					calcResults.add(newOp);
				}
				
				// Hip Pitch:
				calcResults.add("Hip/Valley Rafter Pitch");
				tmpOp.clear();
				tmpOp.val = hipPitchAngle;
				tmpOp.dim = 20;					
				tmpOp.den = 0;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Purlin cut angles:
				tmpOp.clear();
				tmpOp.dim = 20;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
	
				if (protractorResults) {
					newOp.val = Math.PI/2-Math.atan( Math.sin(Math.abs(tmpPitch.val)) / Math.tan(majorPlanAngle));
						if (afm.analysisType() != 0) {
							calcResults.add("Major Purlin Side (Miter) Angle");
						} else {
							calcResults.add("Purlin Side (Miter) Angle");
						}
					} else {
						newOp.val = Math.atan( Math.sin(Math.PI/2-Math.abs(tmpPitch.val)) / Math.tan(majorPlanAngle));
						if (afm.analysisType() != 0) {
							calcResults.add("Major Purlin Miter Angle");
						} else {
							calcResults.add("Purlin Miter Angle");
						}
				}
				newOp.den = 0;
				calcResults.add(newOp);
				
				// Major Purlin Edge Angle:
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);

				if (protractorResults) {
					newOp.val = Math.PI/2-Math.abs(Math.atan( Math.sin(Math.PI/2-Math.abs(tmpPitch.val)) / Math.tan(majorPlanAngle)));
					if (afm.analysisType() != 0) {
						calcResults.add("Major Purlin Edge (Bevel) Angle");
					} else {
						calcResults.add("Purlin Edge (Bevel) Angle");
					}
				} else {
					newOp.val = Math.asin(Math.cos(Math.PI/2 - Math.abs(tmpPitch.val))*Math.cos(majorPlanAngle));
					if (afm.analysisType() != 0) {
						calcResults.add("Major Purlin Bevel Angle");
					} else {
						calcResults.add("Purlin Bevel Angle");
					}
				}
				newOp.den = 0;
				calcResults.add(newOp);
				
				// For irregular valley, add Minor (second) purlin angles too:
				if (afm.analysisType() != 0) {
					// Minor Purlin Side Angle:
					newOp = new ccOperand ();
					newOp.valueFrom(tmpOp);
					if (protractorResults) {
						calcResults.add("Minor Purlin Side (Miter) Angle");
						newOp.val = Math.PI/2-Math.atan( Math.sin(Math.abs(irPitch.val)) / Math.tan(minorPlanAngle));
					} else {
						calcResults.add("Minor Purlin Miter Angle");
						newOp.val = Math.atan( Math.sin(Math.PI/2-Math.abs(irPitch.val)) / Math.tan(minorPlanAngle));
					}
					newOp.den = 0;
					calcResults.add(newOp);
					
					// Minor Purlin Edge Angle:
					newOp = new ccOperand ();
					newOp.valueFrom(tmpOp);
					if (protractorResults) {
						calcResults.add("Minor Purlin Edge (Bevel) Angle");
						newOp.val = Math.PI/2-Math.abs(Math.atan( Math.sin(Math.PI/2 - Math.abs(irPitch.val)) / Math.tan(minorPlanAngle)));
					} else {
						calcResults.add("Minor Purlin Bevel Angle");
						newOp.val = Math.asin(Math.cos(Math.PI/2 - Math.abs(irPitch.val))*Math.cos(minorPlanAngle));
					}
					newOp.den = 0;
					calcResults.add(newOp);
				}					
				
				// Sheathing Angle:
				if (afm.analysisType() != 0) {
					calcResults.add("Major Sheathing Angle");
				} else {
					calcResults.add("Sheathing Angle");
				}
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				newOp.val = Math.acos(Math.cos(majorPlanAngle) * Math.cos(hipPitchAngle));
				newOp.den = 0;
				calcResults.add(newOp);
				
				if (afm.analysisType() != 0) {
					calcResults.add("Minor Sheathing Angle");
					newOp = new ccOperand ();
					newOp.valueFrom(tmpOp);
					newOp.val = Math.acos(Math.cos(minorPlanAngle) * Math.cos(hipPitchAngle));
					newOp.den = 0;
					calcResults.add(newOp);
				}
				
				// Major Roof Area:
				
				newOp = new ccOperand ();
				newOp.valueFrom(run);
				// dim 2 marks an area. When rise and run units differ, 'S' switches the display
				// unit.
				newOp.dim = 2;
				newOp.den = 0;
				
				if (!rise.sameUnits(run)) {
					newOp.setDecUnit('S');
				}
				
				if (afm.analysisType() != 0) {
					
					// Each roof face area is half of a base times a slope length. The major face
					// uses the minor run as its base, and the minor face uses the major run.
					newOp.val = (hv_irrun * Math.sqrt(rise.val*rise.val 
						+ run.val*run.val)) / 2;
					calcResults.add("Major Roof Area");
					ccOperand newOp2 = new ccOperand ();
					newOp2.valueFrom(newOp);
					calcResults.add(newOp2);
					
					// Minor Roof Area:
					calcResults.add("Minor Roof Area");
					
					tmpOp.val = (run.val * Math.sqrt(rise.val*rise.val 
						+ hv_irrun * hv_irrun)) / 2;
					tmpOp.dim = 2;
					tmpOp.den = 0;
					
					if (!rise.sameUnits(irRun)) {
						tmpOp.setDecUnit('S');
					}
						
					newOp2 = new ccOperand();
					newOp2.valueFrom(tmpOp);
					calcResults.add(newOp2);
	
					// Total Roof Area:
					calcResults.add("Total Hip/Valley Roof Area");
					// tmpOp already holds the minor area. Adding the major area in place yields
					// the total without another operand.
					tmpOp.val += newOp.val;
					
					if (!tmpOp.sameUnits(newOp)) {
						tmpOp.setDecUnit('S');
					}
					
					ccOperand newOp3 = new ccOperand();
					newOp3.valueFrom(tmpOp);
					calcResults.add(newOp3);
				} else {	
					// Roof Area for a regular hip/valley:
					newOp.val = run.val * Math.sqrt(rise.val*rise.val+run.val*run.val);
					calcResults.add("Total Hip/Valley Roof Area");
					ccOperand newOp2 = new ccOperand();
					newOp2.valueFrom(newOp);
					calcResults.add(newOp2);
				}
			
			// Remember these values in the advanced hip/valley view, so they'll
			// automatically show up when the user enters there.
			afm.forKeySetOperand("hipvRise", rise);
			afm.forKeySetOperand("hipvRun", run);
			afm.forKeySetOperand("hipvPitch", tmpPitch);
			afm.forKeySetOperand("hipvIrregularRise", rise);
			afm.forKeySetOperand("hipvMajorRun", run);
			afm.forKeySetOperand("hipvMajorPitch", tmpPitch);
			
			if (afm.analysisType() != 0) {
				afm.forKeySetOperand("hipvMinorPitch", irPitch);
				afm.forKeySetOperand("hipvMinorRun", irRun);
			}
			
			advViewHipValleyKeyCrunchRelease(afm, protractorResults, calcResults);
		}
	}
}

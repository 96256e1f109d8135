package com.torlania.torlania;
import android.util.Log;
import java.lang.reflect.Method;

public class cmpKeypadModel extends BasicKeypadModel {
	private int pvDiagMode;

	public ccOperand rise;
	public ccOperand run;
	public ccOperand pitch;
	public ccOperand diagonal;

	private String diagFrom;
	
	private String riseFrom;
	private String runFrom;
	private String pitchFrom;

	public ccOperand tmpPitch;
	public PerViewModel pvConfig;
	
	private String lastTriangleFunction; 

	/**
	 * Derives the missing sides of a right triangle from whichever two of rise, run and pitch are
	 * known. Each bit of trigKeyCombo() marks one operand as present; the bits are tested in a
	 * fixed order, so a later branch sees rise, run and tmpPitch as already filled in by an
	 * earlier one. Returns 0 after setting "Math Error", otherwise 1 with the diagonal copied into
	 * Operand.
	 */
	public int crunchDiag() 
	{
		if ((trigKeyCombo() & 1) != 0) {
			if ((trigKeyCombo() & 0x10) != 0) {
				// The source tag decides the direction of the calculation: an entered run yields
				// the pitch, otherwise the run is solved from rise and the stored pitch.
				if (runFrom.equals("Run")) {
					if( run.val == 0 ) {
						setLabel2("Math Error");
						return( 0 );
					}
					// Converts rise into run's units so the ratio and the hypotenuse mix like
					// units.
					rise.upgradeUnits(run);
					// store a copy for later use
					tmpPitch.valueFrom(pitch);
					// Pitch is kept in radians; for example, rise 6 over run 12 gives atan(0.5),
					// about 0.4636.
					tmpPitch.val = Math.atan( rise.val / run.val );
					// A zero denominator marks the result as a plain decimal, not a fraction; the
					// same holds for each den = 0 below.
					tmpPitch.den = 0;
					pitchFrom = "Diag";
				} else {
					// Rejects a pitch of exactly plus or minus PI, where the tangent is
					// effectively zero.
					if (Math.abs(tmpPitch.val) == Math.PI) {
						setLabel2("Math Error");
						return( 0 );
					}
					// The run is rise divided by tan(pitch), so a zero tangent would divide by
					// zero.
					if (Math.tan(tmpPitch.val) == 0.0) {
						setLabel2("Math Error");
						return( 0 );
					}
					run.valueFrom(rise);
					run.val = rise.val / Math.tan(tmpPitch.val);
					run.den = 0;
					runFrom = "Diag";
				}
				diagonal.valueFrom(rise);
				// Pythagoras: with rise 6 and run 8 the diagonal is 10.
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
			if ((trigKeyCombo() & 8) != 0) {
				if (riseFrom.equals("Rise")) {
					if( run.val == 0 ) {
						setLabel2("Math Error");
						return( 0 );
					}
					run.upgradeUnits(rise);
					tmpPitch.valueFrom(pitch);
					tmpPitch.val = Math.atan( rise.val / run.val );
					tmpPitch.den = 0;
					pitchFrom = "Diag";
				} else {
					if (Math.abs(tmpPitch.val) == Math.PI) {
						setLabel2("Math Error");
						return( 0 );
					}
					rise.valueFrom(run);
					rise.val = run.val * Math.tan(tmpPitch.val);
					rise.den = 0;
					riseFrom = "Diag";
				}
				diagonal.valueFrom(run);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
			// Needs both sources already set, so the pitch is only derived from two known legs.
			if ((trigKeyCombo() & 2) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
				if( run.val == 0 ) {
					setLabel2("Math Error");
					return( 0 );
				}
				run.upgradeUnits(rise);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.atan( rise.val / run.val );
				tmpPitch.den = 0;
				pitchFrom = "Diag";
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
		}
		if ((trigKeyCombo() & 2) != 0) {
			if ((trigKeyCombo() & 0x10) != 0) {
				if (runFrom.equals("Arc")) {
					if( run.val == 0 ) {
						setLabel2("Math Error");
						return( 0 );
					}
					run.upgradeUnits(rise);
					tmpPitch.valueFrom(pitch);
					tmpPitch.val = Math.atan( rise.val / run.val );
					tmpPitch.den = 0;
					pitchFrom = "Diag";
				} else {
					if (Math.abs(tmpPitch.val) == Math.PI) {
						setLabel2("Math Error");
						return( 0 );
					}
					if (Math.tan(tmpPitch.val) == 0.0) {
						setLabel2("Math Error");
						return( 0 );
					}
					run.valueFrom(rise);
					run.val = rise.val / Math.tan(tmpPitch.val);
					run.den = 0;
					runFrom = "Diag";
				}
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
			if ((trigKeyCombo() & 8) != 0) {
				if (riseFrom.equals("Arc")) {
					if( run.val == 0 ) {
						setLabel2("Math Error");
						return( 0 );
					}
					run.upgradeUnits(rise);
					tmpPitch.valueFrom(pitch);
					tmpPitch.val = Math.atan( rise.val / run.val );
					tmpPitch.den = 0;
					pitchFrom = "Diag";
				} else {
					if (Math.abs(tmpPitch.val) == Math.PI) {
						setLabel2("Math Error");
						return( 0 );
					}
					rise.valueFrom(run);
					rise.val = run.val * Math.tan(tmpPitch.val);
					rise.den = 0;
					riseFrom = "Diag";
				}
				diagonal.valueFrom(run);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
		}
		if ((trigKeyCombo() & 8) != 0) {
			if ((trigKeyCombo() & 0x10) != 0 && !runFrom.equals("") && !riseFrom.equals("")) {
				if( run.val == 0 ) {
					setLabel2("Math Error");
					return( 0 );
				}
				rise.upgradeUnits(run);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.atan( rise.val / run.val );
				tmpPitch.den = 0;
				pitchFrom = "Diag";
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
			// Here the rise is derived from run and pitch; for example, run 12 at atan(0.5) gives
			// rise 6.
			if ((trigKeyCombo() & 0x20) != 0 || (trigKeyCombo() & 4) != 0) {
				if (Math.abs(tmpPitch.val) == Math.PI) {
					setLabel2("Math Error");
					return( 0 );
				}
				rise.valueFrom(run);
				rise.val = run.val * Math.tan(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Diag";
				diagonal.valueFrom(run);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Diag";
			}
		}
		if ((trigKeyCombo() & 0x10) != 0 && ((trigKeyCombo() & 0x20) != 0 || (trigKeyCombo() & 4) != 0)) {
			if (Math.abs(tmpPitch.val) == Math.PI) {
				setLabel2("Math Error");
				return( 0 );
			}
			if (Math.tan(tmpPitch.val) == 0.0) {
				setLabel2("Math Error");
				return( 0 );
			}
			run.valueFrom(rise);
			run.val = rise.val / Math.tan(tmpPitch.val);
			run.den = 0;
			runFrom = "Diag";
			diagonal.valueFrom(rise);
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Diag";
		}
		// The diagonal becomes the displayed result, and the key is recorded as the last triangle
		// function.
		Operand.valueFrom(diagonal);
		lastTriangleFunction = new String(thisButton);
		return(1);
	}

	/**
	 * The first press computes and shows the diagonal and sets pvDiagMode to 1. A repeat press of
	 * the same key, or a press following Recall, fills pvConfig with the derived values instead.
	 */
	public int perviewDiagKeyPress() {
		ccOperand xOp1;
		ccOperand xOp2;
		ccOperand xOp3;
		ccOperand xOp4;
		ccOperand xOp5;
		ccOperand xOp6;
		int exitStatus;

		if (!lastButton.equals(thisButton))
		{
			pvDiagMode = 0;
		}
		
		if (lastButton.equals("Recall"))
		{
			pvDiagMode = 1;
		}

		switch(pvDiagMode) {
		case 0:
			exitStatus = 1;

			// The precheck index selects the action: 0 computes, 1 aborts, 2 stores the entry as
			// the diagonal, and 3 or anything else does nothing.
			switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diagonal, "Diagonal", 1))) {
			case 0:
				if( crunchDiag() == 0 )
					exitStatus = 0;
				break;
			case 1:
				exitStatus = 0;
				break;
			case 2:
				Operand.valueFrom(diagonal);
				recTrigEntry();
				diagFrom = "entry";
				lastTriangleFunction = new String(thisButton);
				break;

			case 3:
			default:
				break;
			}

			if( exitStatus != 0 ) {
				displayOperand(Operand);
				pvDiagMode = 1;
				exitStatus = 0;
			}
			break;
		default:
			// Fills in a missing leg before the angles are computed; a zero value counts as
			// missing.
			if( run.val == 0.0 )
				crunchRun();
			if (rise.val == 0.0)
				crunchRise();
			tmpOp.clear();
			tmpOp.valueFrom(diagonal);
			ccOperand xOp;
			xOp = new ccOperand();
		
			xOp.valueFrom(tmpOp);
			pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
			pvConfig.titles = NSMutableArray.arrayWithObject("Diagonal");
			tmpOp.clear();

			tmpOp.dim = 20;
			tmpOp.setDecUnit ('d');
			// When both legs are zero, tmpOp keeps its cleared value. asin or acos is chosen when
			// the other leg is zero.
			if( (run.val != 0.0) || (rise.val != 0.0) ) {
				if( run.val == 0.0 ) {
					if( diagonal.val == 0.0 ) {
						setLabel2("Math Error");
						return(0);
					}
					tmpOp.val = Math.asin( rise.val / diagonal.val );
					tmpOp.den = 0;
				} else if( rise.val == 0.0 ) {
					if( diagonal.val == 0.0 ) {
						setLabel2("Math Error");
						return(0);
					}
					tmpOp.val = Math.acos( run.val / diagonal.val );
					tmpOp.den = 0;
				} else {
					if( run.val == 0.0 ) {
						setLabel2("Math Error");
						return(0);
					}
					tmpOp.val = Math.atan( rise.val / run.val );
					tmpOp.den = 0;
				}
			}
			xOp1 = new ccOperand();
			xOp1.valueFrom(tmpOp);
			pvConfig.operands.add(xOp1);
			pvConfig.titles.add("Plumb");
			// Level is the complement of plumb; for example, a plumb angle of 0.4636 rad gives a
			// level of about 1.1071 rad.
			tmpOp.val = Math.PI / 2.0 - tmpOp.val;
			tmpOp.den = 0;
			xOp2 = new ccOperand();
			xOp2.valueFrom(tmpOp);
			pvConfig.operands.add(xOp2);
			pvConfig.titles.add("Level");
			xOp3 = new ccOperand();
			xOp3.valueFrom(run);			
			// triangle area is half of run times rise
			xOp3.val = run.val * rise.val / 2.0;
			xOp3.den = 0;
			// A linear run dimension becomes an area dimension for the product.
			if (run.dim == 1) xOp3.dim = 2;
			pvConfig.operands.add(xOp3);
			pvConfig.titles.add("Triangle Area");
			xOp4 = new ccOperand();
			xOp4.valueFrom(tmpPitch);
			pvConfig.operands.add(xOp4);
			pvConfig.titles.add("Pitch");
			xOp5 = new ccOperand();
			xOp5.valueFrom(rise);
			pvConfig.operands.add(xOp5);
			pvConfig.titles.add("Rise");
			xOp6 = new ccOperand();
			xOp6.valueFrom(run);
			pvConfig.operands.add(xOp6);
			pvConfig.titles.add("Run");
			// Index 0 is the diagonal, the first entry in operands.
			pvConfig.indexForCalculation = 0;
			pvConfig.editable = false;
			pvConfig.longName = "Diagonal - Regular Rafter";
			pvConfig.group2Name = " ";
			pvConfig.shortName = "Diag";
			exitStatus = 1;
			break;
		}

		return( exitStatus );
	}

	/**
	 * Same two-step flow as perviewDiagKeyPress, but the second step returns a data model filled
	 * by advCrunchDiag. It returns null on the first step.
	 */
	public BcDataModel advDiagKeyPress() {
		Method m = null;
		try {
			// The method is looked up by name, so renaming advCrunchDiag leaves m null. The
			// failure is only logged.
			m = this.getClass().getMethod("advCrunchDiag", BcDataModel.class);
		} catch (Throwable e) {
			Log.e("TorlaNia", "Couln't reference method \"advCrunchDiag\" error = [" + e + "]");
		}
		BcDataModel t = new BcDataModel("Diag", "Diagonal - Common Rafter",this, m);

		if (!lastButton.equals(thisButton))
		{
			pvDiagMode = 0;
		}
		
		if (lastButton.equals("Recall"))
		{
			pvDiagMode = 1;
		}

		switch(pvDiagMode) {
		case 0:
			int exitStatus = 1;

			switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diagonal, "Diagonal", 1))) {
			case 0:
				if( crunchDiag() == 0 )
					exitStatus = 0;
				break;
			case 1:
				exitStatus = 0;
				break;
			case 2:
				Operand.valueFrom(diagonal);
				recTrigEntry();
				diagFrom = "entry";
				lastTriangleFunction = new String(thisButton);
				break;

			case 3:
			default:
				break;
			}

			if( exitStatus != 0 ) {
				displayOperand(Operand);
				pvDiagMode = 1;
			}
			t = null;
			break;
		default:
			// Brings rise, run and diagonal into common units before they are stored in the model.
			rise.upgradeUnits(run, diagonal);
			t.forKeySetOperand("diagRun", run);
			t.forKeySetOperand("diagRise", rise);
			t.forKeySetOperand("diagPitch", tmpPitch);
			advCrunchDiag(t);
		}

		return( t );
	}


}

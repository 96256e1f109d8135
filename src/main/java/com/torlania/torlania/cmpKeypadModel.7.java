package com.torlania.torlania;

// Triangle-solving routines (pitch, rise and run) and their key handlers.
// Members declared elsewhere in this class that are used here:
//   public int trigKeyCombo()
//   public void recTrigEntry()
//   public String functionPrecheckForOperand(ccOperand thisOperand, String name, int dim1, int dim2)
//   public String functionPrecheckForOperand(ccOperand thisOperand, String name, int dim1)
public class cmpKeypadModel extends BasicKeypadModel {
	private int pvPitchMode;
	private String riseFrom;
	private String runFrom;
	private String pitchFrom;
	private String arcFrom;
	private String diagFrom;
	private char arcEnteredAs;
	private String lastTriangleFunction;
	public ccOperand rise, run, pitch, diagonal, arcAng, tmpPitch, diameter;
	private int riseKeyPressMode, runKeyPressMode;
	public PerViewModel pvConfig;
	
	public int crunchPitch() {
		// The first two blocks make the same atan and hypotenuse calculation under different
		// key-bit conditions. This one requires both rise and run to come from the Rise/Run keys
		// or direct entry, while the next only requires them to be non-empty.
		if((trigKeyCombo() & 1) != 0 && ((trigKeyCombo() & 16) != 0 || (trigKeyCombo() & 8) != 0 || (trigKeyCombo() & 4) != 0) && (riseFrom.equals("Rise") || riseFrom.equals("entry")) && (runFrom.equals("Run") || runFrom.equals("entry"))) {
			if(run.val == 0) {
				setLabel2("Math Error");
				return 0;
			}
			// Units are reconciled before rise/run is taken, so the ratio compares like units.
			rise.upgradeUnits(run);
			// valueFrom is called before val is overwritten, so diagonal takes rise's units. Only
			// val and den are then replaced.
			diagonal.valueFrom(rise);
			tmpPitch.valueFrom(pitch);
			// atan returns values in (-pi/2, pi/2), so a negative run and a positive rise give the
			// same pitch as the reverse signs.
			tmpPitch.val = Math.atan(rise.val/run.val);
			// A den of 0 marks a result as an unrounded decimal, not a fraction. Each computed
			// value resets it after valueFrom copies the source's units.
			tmpPitch.den = 0;
			pitchFrom = "Pitch";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Pitch";
		}
		if((trigKeyCombo() & 2) != 0 && ((trigKeyCombo() & 16) != 0 || (trigKeyCombo() & 8) != 0 || (trigKeyCombo() & 4) != 0 || (trigKeyCombo() & 1) != 0) && !riseFrom.equals("") && !runFrom.equals("")) {
			if(run.val == 0) {
				setLabel2("Math Error");
				return 0;
			}
			rise.upgradeUnits(run);
			diagonal.valueFrom(rise);
			tmpPitch.valueFrom(pitch);
			tmpPitch.val = Math.atan(rise.val/run.val);
			tmpPitch.den = 0;
			pitchFrom = "Pitch";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Pitch";
		}
		if((trigKeyCombo() & 4) != 0) {
			if((trigKeyCombo() & 16) != 0) {
				if(diagonal.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				diagonal.upgradeUnits(rise);
				run.valueFrom(diagonal);
				tmpPitch.valueFrom(pitch);
				// asin needs |rise| <= diagonal. Otherwise the pitch is NaN, and so is the run
				// derived from it.
				tmpPitch.val = Math.asin(rise.val/diagonal.val);
				tmpPitch.den = 0;
				pitchFrom = "Pitch";
				run.valueFrom(diagonal);
				run.val = diagonal.val * Math.cos(tmpPitch.val);
				run.den = 0;
				runFrom = "Pitch";
			}
			if((trigKeyCombo() & 8) != 0) {
				if(diagonal.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				diagonal.upgradeUnits(run);
				rise.valueFrom(diagonal);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.acos(run.val/diagonal.val);
				tmpPitch.den = 0;
				pitchFrom = "Pitch";
				rise.valueFrom(diagonal);
				rise.val = diagonal.val * Math.sin(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Pitch";
			}
		}
		if((trigKeyCombo() & 8) != 0) {
			if((trigKeyCombo() & 32) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
				if(run.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				rise.upgradeUnits(run);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.atan(rise.val/run.val);
				tmpPitch.den = 0;
				pitchFrom = "Pitch";
			}
			if((trigKeyCombo() & 16) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
				if(run.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				rise.upgradeUnits(run);
				diagonal.valueFrom(rise);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.atan(rise.val/run.val);
				tmpPitch.den = 0;
				pitchFrom = "Pitch";
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Pitch";
			}
		}
		if((trigKeyCombo() & 16) != 0 && (trigKeyCombo() & 32) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
			if(run.val == 0) {
				setLabel2("Math Error");
				return 0;
			}
			rise.upgradeUnits(rise);
			diagonal.valueFrom(rise);
			tmpPitch.valueFrom(pitch);
			tmpPitch.val = Math.atan(rise.val/run.val);
			tmpPitch.den = 0;
			pitchFrom = "Pitch";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Pitch";
		}
		// Operand always receives tmpPitch here, even if no branch above ran, in which case it
		// shows the previous pitch.
		Operand.valueFrom(tmpPitch);
		lastTriangleFunction = new String(thisButton);
		return 1;
	}
	
	/**
	 * A repeated Pitch press, or a press after Recall, skips recomputing and builds the PerView
	 * list from tmpPitch.
	 */
	public int perviewPitchKeyPress() {			// returns 0 after displaying Operand, 1 after building the PerView configuration
		if(!lastButton.equals(thisButton)) {
			pvPitchMode = 0;
		}
		if(lastButton.equals("Recall")) {
			pvPitchMode = 1;
		}
		switch(pvPitchMode) {
			case 0:
				// This is the precheck outcome index: 0 means compute from the other sides, 1
				// means abort, and 2 means the displayed entry is stored as the pitch.
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(pitch, "Pitch", 1, 20))) {
					case 0:
						if(crunchPitch() == 0) {
							return 0;
						}
						// pvPitchMode is set from the pitch unit here, but it is overwritten to 1
						// at line 190 before returning.
						if(tmpPitch.firstUnitChar() == 'p') {
							pvPitchMode = 1;
						}
						else {
							pvPitchMode = 2;
						}
						break;
					case 1:
						return 0;
					case 2:
						// A dimensionless entry is read as % grade, slope or degrees, depending on
						// the operator and the key. Slope is then treated as a Pitch press so the
						// next press matches lastButton.
						if(pitch.dim == 0) {
							if(Operand.op == '%') {
								pitch.turnQtyIntoAng('%');
								setLabel2("% Grade");
								pvPitchMode = 3;
							}
							else if(thisButton.equals("Slope")) {
								pitch.turnQtyIntoAng('s');
								setLabel2("Slope");
								pvPitchMode = 4;
								thisButton = "Pitch";
							}
							else {
								pitch.turnQtyIntoAng('d');
								pvPitchMode = 2;
							}
						}
						// An entry with dimension 1 is read as rise-per-unit pitch: the dimension
						// is cleared and the value is converted like a slope.
						if(pitch.dim == 1) {
							pitch.dim = 0;
							pitch.turnQtyIntoAng('s');
							pitch.setDecUnit('p');
							pvPitchMode = 1;
						}
						tmpPitch.valueFrom(pitch);
						Operand.valueFrom(tmpPitch);
						recTrigEntry();
						pitchFrom = "entry";
						lastTriangleFunction = new String(thisButton);
						break;
				}
				pvPitchMode = 1;
				displayOperand(Operand);
				return 0;
			default:
				{						// this is the PerView mode
					// tmpOp is cleared before most conversions. This keeps each display string
					// from carrying over state from the previous unit.
					tmpOp.clear();
					tmpOp.valueFrom(tmpPitch);
					tmpOp.toAngStringUsingUnit('p');
					// Each entry gets its own new ccOperand, so the list does not share the reused
					// tmpOp.
					ccOperand xOp = new ccOperand();
					xOp.valueFrom(tmpOp);
					// The list is rebuilt from scratch on each press, with one entry for each
					// unit: pitch, degrees, % grade and slope.
					pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
					pvConfig.titles = NSMutableArray.arrayWithObject("Pitch - rise per 12in run");
					tmpOp.valueFrom(tmpPitch);
					tmpOp.toAngStringUsingUnit('d');
					xOp = new ccOperand();
					xOp.valueFrom(tmpOp);
					pvConfig.operands.add(xOp);
					pvConfig.titles.add("Pitch - degrees");
					tmpOp.clear();
					tmpOp.valueFrom(tmpPitch);
					tmpOp.toAngStringUsingUnit('%');
					xOp = new ccOperand();
					xOp.valueFrom(tmpOp);
					pvConfig.operands.add(xOp);
					pvConfig.titles.add("% Grade");
					tmpOp.clear();
					tmpOp.valueFrom(tmpPitch);
					tmpOp.toAngStringUsingUnit('s');
					xOp = new ccOperand();
					xOp.valueFrom(tmpOp);
					pvConfig.operands.add(xOp);
					pvConfig.titles.add("Slope");
					// Index 0, the rise-per-12in form, is the entry used for calculation.
					pvConfig.indexForCalculation = 0;
					pvConfig.editable = false;
					pvConfig.longName = "Pitch";
					pvConfig.group2Name = " ";
					pvConfig.shortName = "Pitch";
				}
				return 1;
		}
	}
	
	public int crunchRise() {
		if((trigKeyCombo() & 1) != 0) {
			// When the first key bit is set, rise and run are treated as segment height and chord
			// of a circle with the given diameter, not as triangle legs.
			if((((trigKeyCombo() & 8) != 0 && !riseFrom.equals("Diag")) || (trigKeyCombo() & 16) != 0) && !runFrom.equals("")) {
				diameter.upgradeUnits(run);
				rise.valueFrom(diameter);
				double radius = diameter.val / 2;
				double demiChord = run.val / 2;
				// The apothem is the centre-to-chord distance. If the chord is longer than the
				// diameter, the square root gives NaN, and the zero check below does not catch it.
				double apothem = Math.sqrt(radius * radius - demiChord * demiChord);
				// A zero apothem means the chord is a full diameter. The arc angle through
				// atan(demiChord / apothem) would then divide by zero.
				if(apothem == 0) {
					setLabel2("Math Error");
					return 0;
				}
				if(arcAng.val > Math.PI) {
					rise.val = radius + apothem;
					rise.den = 0;
					// A reflex arc (angle over pi) takes the major segment, so the angle is 2*pi
					// minus the minor-segment angle. For example, a diameter of 10 and a chord of
					// 8 give radius 5, half-chord 4 and apothem 3, so rise is 8 and the angle is
					// about 2*pi - 1.85.
					arcAng.val = 2 * Math.PI - 2.0 * Math.atan(demiChord / apothem);
					arcAng.den = 0;
				}
				else {
					rise.val = radius - apothem;
					rise.den = 0;
					arcAng.val = 2.0 * Math.atan(demiChord / apothem);
					arcAng.den = 0;
				}
				riseFrom = "Rise";
				// The arc angle is stored with dimension 20 and degree display units. arcEnteredAs
				// records the same dimension.
				arcAng.dim = 20;
				arcAng.setDecUnit('d');
				arcFrom = "Rise";
				arcEnteredAs = 20;
				setLabel2("Segment Height (Rise)");
			}
			if((trigKeyCombo() & 2) != 0) {
				rise.valueFrom(diameter);
				run.valueFrom(diameter);
				double radius = diameter.val / 2;
				// The half-chord comes from the arc angle, so the chord can never exceed the
				// diameter and no zero check is needed here.
				double demiChord = radius * Math.sin(arcAng.val / 2);
				double apothem = Math.sqrt(radius * radius - demiChord * demiChord);
				if(arcAng.val > Math.PI) {
					rise.val = radius + apothem;
					rise.den = 0;
				}
				else {
					rise.val = radius - apothem;
					rise.den = 0;
				}
				riseFrom = "Rise";
				run.val = 2.0 * demiChord;
				run.den = 0;
				runFrom = "Rise";
				setLabel2("Segment Height (Rise)");
			}
		}
		if((trigKeyCombo() & 2) != 0 && (((trigKeyCombo() & 16) != 0 && runFrom.equals("Arc")) || ((trigKeyCombo() & 8) != 0 && !riseFrom.equals("Arc")))) {
			// This guard rejects only an angle of exactly plus or minus pi. Angles near pi/2 still
			// reach tan() and can give a very large rise.
			if(Math.abs(tmpPitch.val) == Math.PI) {
				setLabel2("Math Error");
				return 0;
			}
			rise.valueFrom(run);
			diagonal.valueFrom(run);
			rise.val = run.val * Math.tan(tmpPitch.val);
			rise.den = 0;
			riseFrom = "Rise";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Rise";
		}
		if((trigKeyCombo() & 4) != 0) {
			if((trigKeyCombo() & 8) != 0) {
				if(diagonal.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				diagonal.upgradeUnits(run);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.acos(run.val/diagonal.val);
				tmpPitch.den = 0;
				pitchFrom = "Rise";
			}
			// Rise and run are derived from the diagonal and the current tmpPitch. That pitch is
			// either computed just above or left from an earlier key.
			if(((trigKeyCombo() & 32) != 0) || ((trigKeyCombo() & 1) != 0) || ((trigKeyCombo() & 8) != 0) || (((trigKeyCombo() & 2) != 0) && riseFrom.equals(""))) {
				rise.valueFrom(diagonal);
				rise.val = diagonal.val * Math.sin(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Rise";
			}
			if(((trigKeyCombo() & 32) != 0) || ((trigKeyCombo() & 1) != 0) || (((trigKeyCombo() & 2) != 0) && runFrom.equals(""))) {
				run.valueFrom(diagonal);
				run.val = diagonal.val * Math.cos(tmpPitch.val);
				run.den = 0;
				runFrom = "Rise";
			}
			if((trigKeyCombo() & 2) != 0) {
				rise.upgradeUnits(run);
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Rise";
			}
		}
		// The extra condition on lastTriangleFunction means this branch runs only when Run was the
		// previous triangle key.
		if((trigKeyCombo() & 8) != 0 && (((trigKeyCombo() & 32) != 0) || ((trigKeyCombo() & 16) != 0 && lastTriangleFunction.equals("Run")))) {
			if(Math.abs(tmpPitch.val) == Math.PI) {
				setLabel2("Math Error");
				return 0;
			}
			run.upgradeUnits(diagonal);
			rise.valueFrom(run);
			rise.val = run.val * Math.tan(tmpPitch.val);
			rise.den = 0;
			riseFrom = "Rise";
			diagonal.valueFrom(run);
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Rise";
		}
		Operand.valueFrom(rise);
		// The key name is stored so the next crunch can tell which side was entered last.
		lastTriangleFunction = new String(thisButton);
		return 1;
	}
	
	public void riseKeyPress() {
		// A repeated Rise press, or one right after Recall, only redisplays the stored rise and
		// does not recompute it.
		if((lastButton.equals("Recall")) || (lastButton.equals(thisButton))) {
			riseKeyPressMode = 1;
		}
		else {
			riseKeyPressMode = 0;
		}
		switch(riseKeyPressMode) {
			case 0:
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(rise, "Rise", 1))) {
					case 0:
						if(crunchRise() == 0) {
							return;
						}
						break;
					case 1:
						return;
					case 2:
						Operand.valueFrom(rise);
						recTrigEntry();
						riseFrom = "entry";
						lastTriangleFunction = new String(thisButton);
						break;
				}
				displayOperand(Operand);
				break;
			case 1:
				Operand.clear();
				Operand.valueFrom(rise);
				displayOperand(Operand);
				setLabel2("Rise");
				break;
		}
		// The mode is capped at 1. It is recomputed from lastButton on every press anyway.
		riseKeyPressMode++;
		if(riseKeyPressMode > 1) {
			riseKeyPressMode = 1;
		}
	}
	
	public int crunchRun() {
		if((trigKeyCombo() & 1) != 0) {
			// The chord is derived from the segment height: half-chord = sqrt(r^2 - apothem^2).
			// For example, a diameter of 10 and a rise of 2 give apothem 3, half-chord 4 and a run
			// of 8.
			if((((trigKeyCombo() & 16) != 0) && (!runFrom.equals("Diag") && !riseFrom.equals(""))) || ((trigKeyCombo() & 8) != 0 && !riseFrom.equals(""))) {
				diameter.upgradeUnits(rise);
				double radius = diameter.val / 2;
				// The apothem is measured from the centre. A rise greater than the radius makes it
				// negative, which gives an arc angle below zero.
				double apothem = radius - rise.val;
				if(apothem == 0) {
					setLabel2("Math Error");
					return 0;
				}
				double demiChord = Math.sqrt(radius * radius - apothem * apothem);
				run.valueFrom(rise);
				run.val = 2.0 * demiChord;
				run.den = 0;
				runFrom = "Run";
				// atan of half-chord over apothem gives half the subtended angle, so the arc angle
				// doubles it.
				arcAng.val = 2.0 * Math.atan(demiChord / apothem);
				arcAng.dim = 20;
				arcAng.den = 0;
				arcAng.setDecUnit('d');
				arcFrom = "Run";
				arcEnteredAs = 20;
				setLabel2("Chord (Run)");
			}
			if((trigKeyCombo() & 2) != 0) {
				rise.valueFrom(diameter);
				run.valueFrom(diameter);
				double radius = diameter.val / 2;
				double demiChord = radius * Math.sin(arcAng.val / 2);
				double apothem = Math.sqrt(radius * radius - demiChord * demiChord);
				if(arcAng.val > Math.PI) {
					rise.val = radius + apothem;
					rise.den = 0;
				}
				else {
					rise.val = radius - apothem;
					rise.den = 0;
				}
				riseFrom = "Run";
				run.val = 2.0 * demiChord;
				run.den = 0;
				runFrom = "Run";
				setLabel2("Chord Length (Run)");
			}
		}
		if((trigKeyCombo() & 2) != 0 && (((trigKeyCombo() & 16) != 0 && !runFrom.equals("Arc")) || ((trigKeyCombo() & 8) != 0 && riseFrom.equals("Arc")))) {
			if(Math.abs(tmpPitch.val) == Math.PI) {
				setLabel2("Math Error");
				return 0;
			}
			// Run is rise / tan(pitch), so a zero tangent (pitch of 0 or pi) would divide by zero.
			if(Math.tan(tmpPitch.val) == 0) {
				setLabel2("Math Error");
				return 0;
			}
			run.valueFrom(rise);
			diagonal.valueFrom(rise);
			run.val = rise.val / Math.tan(tmpPitch.val);
			run.den = 0;
			runFrom = "Run";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Run";
		}
		if((trigKeyCombo() & 4) != 0) {
			if((trigKeyCombo() & 16) != 0) {
				if(diagonal.val == 0) {
					setLabel2("Math Error");
					return 0;
				}
				diagonal.upgradeUnits(rise);
				tmpPitch.valueFrom(pitch);
				tmpPitch.val = Math.asin(rise.val/diagonal.val);
				tmpPitch.den = 0;
				pitchFrom = "Run";
			}
			if(((trigKeyCombo() & 32) != 0) || ((trigKeyCombo() & 1) != 0) || (((trigKeyCombo() & 2) != 0) && riseFrom.equals(""))) {
				rise.valueFrom(diagonal);
				rise.val = diagonal.val * Math.sin(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Run";
			}
			if(((trigKeyCombo() & 16) != 0) || ((trigKeyCombo() & 32) != 0) || ((trigKeyCombo() & 1) != 0) || (((trigKeyCombo() & 2) != 0) && runFrom.equals(""))) {
				run.valueFrom(diagonal);
				run.val = diagonal.val * Math.cos(tmpPitch.val);
				run.den = 0;
				runFrom = "Run";
			}
			if((trigKeyCombo() & 2) != 0) {
				rise.upgradeUnits(run);
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Run";
			}
		}
		// Run is recomputed from rise and pitch when Rise was the last triangle key, or when the
		// bits 16 and 32 are both set.
		if(((trigKeyCombo() & 8) != 0 && (trigKeyCombo() & 16) != 0 && lastTriangleFunction.equals("Rise")) || ((trigKeyCombo() & 16) != 0 && (trigKeyCombo() & 32) != 0)) {
			if(Math.abs(tmpPitch.val) == Math.PI) {
				setLabel2("Math Error");
				return 0;
			}
			if(Math.tan(tmpPitch.val) == 0) {
				setLabel2("Math Error");
				return 0;
			}
			run.valueFrom(rise);
			diagonal.valueFrom(rise);
			run.val = rise.val / Math.tan(tmpPitch.val);
			run.den = 0;
			runFrom = "Run";
			diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
			diagonal.den = 0;
			diagFrom = "Run";
		}
		Operand.valueFrom(run);
		lastTriangleFunction = new String(thisButton);
		return 1;
	}
	
	public void runKeyPress() {
		// As with Rise, a repeated press or a press after Recall only redisplays the stored run.
		if((lastButton.equals("Recall")) || (lastButton.equals(thisButton))) {
			runKeyPressMode = 1;
		}
		else {
			runKeyPressMode = 0;
		}
		switch(runKeyPressMode) {
			case 0:
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(run, "Run", 1))) {
					case 0:
						if(crunchRun() == 0) {
							return;
						}
						break;
					case 1:
						return;
					case 2:
						Operand.valueFrom(run);
						recTrigEntry();
						runFrom = "entry";
						lastTriangleFunction = new String(thisButton);
						break;
				}
				displayOperand(Operand);
				break;
			case 1:
				Operand.clear();
				Operand.valueFrom(run);
				displayOperand(Operand);
				setLabel2("Run");
				break;
		}
		runKeyPressMode++;
		if(runKeyPressMode > 1) {
			runKeyPressMode = 1;
		}
	}
	
}

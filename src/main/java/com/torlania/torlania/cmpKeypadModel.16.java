package com.torlania.torlania;
import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {

	private String lastTriangleFunction;

	public ccOperand rise, run, pitch, diagonal, irPitch, tmpPitch;

	private int oldPitchKeyPressMode;
	private int oldDiagKeyPressMode;
	private String pitchFrom;
	private String diagFrom;

	private int oldHipVKeyPressMode;
	private double oldHipVKeyPressIrRun;
	private double oldHipVKeyPressHipRun;
	private double oldHipVKeyPressMajorPlanAngle;
	private double oldHipVKeyPressMinorPlanAngle;
	private double oldHipVKeyPressHipPitchAngle;
	
public void oldHipValleyKeyPress(){
		
		// Any other button pressed before this one resets the cycle, so only repeated presses of
		// the same key step through the results.
		if (!lastButton.equals(thisButton))
			oldHipVKeyPressMode = 0;
		
		// After the last step, or after Recall, the cycle restarts at step 1, which shows the
		// minor pitch.
		if (oldHipVKeyPressMode > 8 || lastButton.equals("Recall"))
			oldHipVKeyPressMode = 1;
		
		// Steps that leave this block with "break result" share the clear, display and mode
		// increment below. Step 1 leaves the switch instead, so it shows the pitch first.
		result: {
		modeSwitch: switch (oldHipVKeyPressMode) {
		
		case 0:
			// Precheck outcomes: 0 means no new entry, 1 means abort, 2 means a pitch was just
			// typed, and anything else shows the minor pitch.
			switch (funcPrecheckMap.indexOf(
					functionPrecheckForOperand(irPitch, "Minor (Irregular) Pitch", 1, 20))) {
					case 0:
						break;
					case 1:
						return;
					case 2:
						if (irPitch.dim == 0)
							if (Operand.op == '%')
								irPitch.turnQtyIntoAng('%');
							else
								irPitch.turnQtyIntoAng('d');
						if (irPitch.dim == 1) {									// then the pitch was entered as a slope...
							irPitch.dim = 0;
							irPitch.turnQtyIntoAng('s');
							irPitch.setDecUnit('p');								
						}
						break;
					default:
						// no usable entry: show the minor pitch instead
						break modeSwitch;
			}
			
			// Rise, run and diagonal must be solved before the irregular run can be derived from
			// them.
			crunchPitchRiseRunDiag();
			
			// The pitches are compared in radians rounded to three decimals. The hip counts as
			// irregular only when they differ and a minor pitch exists.
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				if (Math.abs(irPitch.val) == Math.PI){
					setLabel2("Math Error");
					return;
				}
				if (Math.tan(irPitch.val) == 0) {
					setLabel2("Math Error: No Minor Pitch Given");
					return;
				}
				
				// Irregular run is rise / tan(minor pitch). For example, rise 6 at 45° gives a run
				// of 6.
				oldHipVKeyPressIrRun = rise.val / Math.tan(irPitch.val);
			} else {
				if (Math.abs(tmpPitch.val) == Math.PI){
					setLabel2("Math Error");
					return;
				}
				if (Math.tan(tmpPitch.val) == 0) {
					setLabel2("Math Error: No Pitch");
					if (rise.val == 0)
						setLabel2(label2 + "/Rise");
					if (run.val == 0)
						setLabel2(label2 + "/Run");
					if (diagonal.val == 0)
						setLabel2(label2 + "/Diag");
					return;
				}
				oldHipVKeyPressIrRun = rise.val / Math.tan(tmpPitch.val);
			}
			
			// Hip run is the plan diagonal of run and irregular run. For example, 12 and 12 give
			// about 16.97.
			oldHipVKeyPressHipRun = Math.sqrt(run.val * run.val
					+ oldHipVKeyPressIrRun * oldHipVKeyPressIrRun);

			Operand.valueFrom(rise);
			Operand.val = Math.sqrt(rise.val * rise.val + oldHipVKeyPressHipRun
					* oldHipVKeyPressHipRun);
			Operand.den = 0;
			// Returning skips the increment, so the next press lands on step 3 (Plumb Cut) and
			// step 2 is not repeated.
			oldHipVKeyPressMode = 3;
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				setLabel2("Irregular Hip/Valley Rafter Length");
			} else {
				setLabel2("Hip/Valley Rafter Length");
			}
			displayOperand(Operand);

			return;
		case 1:
			break;

		case 2:
			Operand.valueFrom(rise);
			Operand.val = Math.sqrt(rise.val * rise.val + oldHipVKeyPressHipRun
					* oldHipVKeyPressHipRun);
			Operand.den = 0;
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				setLabel2("Irregular Hip/Valley Rafter Length");
			} else {
				setLabel2("Hip/Valley Rafter Length");
			}
			break result;
			
		case 3:
			if (oldHipVKeyPressIrRun == 0){
				setLabel2("Math Error");
				if (Global.debug)
					Log.i("TorlaNia", "irPitch:7");
				return;				
			}
			if (oldHipVKeyPressHipRun == 0){
				setLabel2("Math Error: Zero Hip Run");
				return;
			}
			if (Math.abs(rise.val / oldHipVKeyPressHipRun) == Math.PI){
				setLabel2("Math Error");
				return;
			}
			Operand.valueFrom(tmpPitch);
			Operand.setDecUnit('d');
			// Plumb cut is atan(rise / hip run). For example, 6 / 16.97 gives about 19.5°.
			Operand.val = Math.atan(rise.val / oldHipVKeyPressHipRun);
			Operand.den = 0;
			setLabel2("Plumb Cut");
			break result;
			
		case 4:
			// This relies on Operand still holding the plumb cut from the previous press. The
			// level cut is its complement.
			Operand.val = Math.PI / 2 - Operand.val;
			Operand.den = 0;
			setLabel2("Level Cut");
			break result;
			
		case 5:
			if (diagonal.val == 0) {
				setLabel2("Math Error");
				if (Global.debug)
					Log.i("TorlaNia", "irPitch:8");
				return;				
			} 
			if (run.val == 0) {
				setLabel2("Math Error: No Run");
				if (rise.val == 0)
					setLabel2(label2 + "/Rise");
				if (diagonal.val == 0)
					setLabel2(label2 + "/Diag");
				return;
			}					
			if (Math.abs(oldHipVKeyPressIrRun / run.val) == Math.PI){
				setLabel2("Math Error");
				return;
			}
			// Cheek cut is atan(irregular run / run). Equal runs give 45°.
			Operand.val = Math.atan(oldHipVKeyPressIrRun / run.val);
			Operand.den = 0;
			setLabel2("Cheek Cut 1");
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				// irregular hips go on to Cheek Cut 2
			} else {
				// Regular hips jump to 6, and the increment then skips Cheek Cut 2, since both
				// cheeks are equal.
				oldHipVKeyPressMode = 6;
			}
			break result;
			
		case 6:
			Operand.val = Math.PI / 2 - Operand.val;
			Operand.den = 0;
			setLabel2("Cheek Cut 2");
			break result;
			
		case 7:
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				tmpOp.valueFrom(irPitch);
			} else {
				tmpOp.valueFrom(tmpPitch);
			}
			// Plan angles come from the ratio of the two pitch tangents. Equal pitches give 45°
			// each.
			oldHipVKeyPressMajorPlanAngle = Math
					.atan(Math.tan(tmpOp.val) / Math.tan(tmpPitch.val));

			oldHipVKeyPressMinorPlanAngle = Math
					.atan(Math.tan(tmpPitch.val) / Math.tan(tmpOp.val));
			oldHipVKeyPressHipPitchAngle = Math
					.atan(Math.tan(tmpPitch.val)
							* Math.sin(oldHipVKeyPressMajorPlanAngle));

			Operand.clear();
			Operand.val = Math.atan(Math.sin(oldHipVKeyPressHipPitchAngle)
					/ Math.tan(oldHipVKeyPressMajorPlanAngle));
			Operand.dim = 20;
			Operand.den = 0;
			Operand.setDecUnit('d');
			setLabel2("Major Hip Backing Angle");
			if ((Math.round(tmpPitch.val * 1000) != Math
					.round(irPitch.val * 1000))
					&& irPitch.val != 0) {
				// irregular hips go on to the minor backing angle
			} else {
				// Regular hips skip the minor backing angle, because the increment lands past 8
				// and the cycle wraps.
				oldHipVKeyPressMode = 8;
			}
			break result;
			
		case 8:
			Operand.clear();
			Operand.val = Math.atan(Math.sin(oldHipVKeyPressHipPitchAngle)
					/ Math.tan(oldHipVKeyPressMinorPlanAngle));
			Operand.dim = 20;
			Operand.den = 0;
			Operand.setDecUnit('d');
			setLabel2("Minor Hip Backing Angle");
			break result;

		default:
			break result;
			
		}
			
			if (irPitch.val != 0) {
				Operand.valueFrom(irPitch);
			} else {
				Operand.valueFrom(tmpPitch);
			}
			
			setLabel2("Minor (Irregular) Pitch");
		}

		e.empty();
		displayOperand(Operand);
		oldHipVKeyPressMode++;
		
	}

	public void oldPitchKeyPress() {
		
		if (!lastButton.equals(thisButton))
			oldPitchKeyPressMode = 0;
		
		// After Recall, the cycle resumes at the step matching the stored pitch unit.
		if (lastButton.equals("Recall")) {
			switch (pitch.firstUnitChar()) {
			case 'p':
				oldPitchKeyPressMode = 1;
				break;
			case 'd':
				oldPitchKeyPressMode = 2;
				break;
			case '%':
				oldPitchKeyPressMode = 3;
				break;
			case 's':
				oldPitchKeyPressMode = 4;
				break;
			}
		}
		
		switch (oldPitchKeyPressMode) {
		case 0:
			
			switch (funcPrecheckMap.indexOf(
				functionPrecheckForOperand(pitch, "Pitch", 1, 20))) {
			case 0:
				if (crunchPitch() != 0) {
					if (tmpPitch.firstUnitChar() == 'p') {
						oldPitchKeyPressMode = 1;
					} else {
						oldPitchKeyPressMode = 2;
					}
				} else {
					return;
				}
				break;
			case 1:
				return;
			case 2:
				if (pitch.dim == 0)
					if (Operand.op == '%') {
						pitch.turnQtyIntoAng('%');
						setLabel2("% Grade");
						oldPitchKeyPressMode = 3;
					} else {
						if (thisButton.equals("Slope")){
							pitch.turnQtyIntoAng('s');
							setLabel2("Slope");
							oldPitchKeyPressMode = 4;
							// Renaming the button makes the next Pitch press count as a repeat, so
							// the cycle continues from Slope.
							thisButton = new String("Pitch");
						} else {
							pitch.turnQtyIntoAng('d');																				
							oldPitchKeyPressMode = 2;
						}
					}
				// A pitch entered with dimension 1 is read as a slope and shown in pitch units.
				if (pitch.dim == 1) {
					pitch.dim = 0;
					pitch.turnQtyIntoAng('s');
					pitch.setDecUnit('p');
					oldPitchKeyPressMode = 1;
				}
				tmpPitch.valueFrom(pitch);
				Operand.valueFrom(tmpPitch);			
				
				recTrigEntry();
				
				pitchFrom = "entry";
				lastTriangleFunction = new String(thisButton);
			}

			// The step is set to the unit just shown. The increment below then moves the next
			// press on to the following unit. For example, an entry in 'p' shows degrees next.
			switch (pitch.firstUnitChar()) {
			case 'p':
				oldPitchKeyPressMode = 1;
				break;
			case 'd':
				oldPitchKeyPressMode = 2;
				break;
			case '%':
				oldPitchKeyPressMode = 3;
				setLabel2("% Grade");
				break;
			case 's':
				oldPitchKeyPressMode = 4;
				setLabel2("Slope");
				break;
			}
			
			displayOperand(Operand);
			
			break;
			
		case 1:
			
			Operand.clear();
			Operand.valueFrom(tmpPitch);
			Operand.toAngStringUsingUnit('p');
			displayOperand(Operand);
			setLabel2("Pitch");
			break;
			
		case 2:
			Operand.valueFrom(tmpPitch);
			Operand.toAngStringUsingUnit('d');
			setLabel1(Operand.toAngStringUsingUnit('d'));
			setLabel2("Pitch");
			break;
			
		case 3:
			Operand.clear();
			Operand.valueFrom(tmpPitch);
			Operand.toAngStringUsingUnit('%');
			displayOperand(Operand);
			setLabel2("% Grade");
			break;
			
		case 4:
			Operand.clear();
			Operand.valueFrom(tmpPitch);
			Operand.toAngStringUsingUnit('s');
			displayOperand(Operand);
			setLabel2("Slope");
			break;
		}

		// Units cycle 1 to 4: pitch, degrees, % grade, slope.
		oldPitchKeyPressMode++;
		if (oldPitchKeyPressMode > 4)
			oldPitchKeyPressMode = 1;
		
		displayOperand(Operand);

	}

	public void oldDiagKeyPress() {
		if (!lastButton.equals(thisButton))
			oldDiagKeyPressMode = 0;
		
		if (lastButton.equals("Recall"))
			oldDiagKeyPressMode = 1;

		switch (oldDiagKeyPressMode) {
		case 0:

			switch (funcPrecheckMap.indexOf(
					functionPrecheckForOperand(diagonal, "Diagonal", 1))) {
			case 0:
				if (crunchDiag() == 0){
					return;
				}
				break;
			case 1:
				return;
			case 2:

				Operand.valueFrom(diagonal);

				recTrigEntry();
				
				diagFrom = "entry";
				lastTriangleFunction = new String(thisButton);
			}
			displayOperand(Operand);
			// The increment makes this 2, so the next press shows the plumb angle rather than the
			// diagonal again.
			oldDiagKeyPressMode = 1;
			break;
			
		case 1:

			Operand.clear();
			Operand.valueFrom(diagonal);
			displayOperand(Operand);
			setLabel2("Diagonal");

			break;
		case 2:
			Operand.clear();
			Operand.dim = 20;
			Operand.setDecUnit('d');
			
			// with neither run nor rise the plumb angle stays zero
			if (run.val != 0 || rise.val != 0) {
				if (run.val == 0) {
					if (diagonal.val == 0){
						setLabel2("Math Error");
						return;
					} else {
						Operand.val = Math.asin(rise.val / diagonal.val);
						Operand.den = 0;
					}
				} else if (rise.val == 0){
					if (diagonal.val == 0){
						setLabel2("Math Error");
						return;
					} else {
						Operand.val = Math.acos(run.val / diagonal.val);
						Operand.den = 0;
					}
				} else {
					if (run.val == 0 ) {
						setLabel2("Math Error");
						return;
					} else {
						Operand.val = Math.atan(rise.val / run.val);
						Operand.den = 0;
					}
				}
			}
			
			displayOperand(Operand);
			setLabel2("Plumb");
			break;
		case 3:
			// This relies on Operand still holding the plumb angle from the previous press.
			Operand.val = Math.PI / 2 - Operand.val;
			Operand.den = 0;
			setLabel2("Level");
			displayOperand(Operand);
			break;
		case 4:
			// Triangle Area
			Operand.valueFrom(run);
			
			Operand.val = run.val * rise.val / 2.0;
			Operand.den = 0;
			if (run.dim == 1)
				Operand.dim = 2;
			
			setLabel2("Triangle Area");
			displayOperand(Operand);
			break;
		}
		// Repeated presses cycle through Diagonal, Plumb and Level.
		oldDiagKeyPressMode++;
		if (oldDiagKeyPressMode > 3)
			oldDiagKeyPressMode = 1;

	}

}

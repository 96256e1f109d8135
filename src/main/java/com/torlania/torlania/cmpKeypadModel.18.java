package com.torlania.torlania;
import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {
	
	public ccOperand width;
	public ccOperand planArea;
	public ccOperand length;
	public ccOperand height;
	public ccOperand rise;
	public ccOperand run;
	public ccOperand rakeWall;
	public ccOperand tmpPitch;
	public ccOperand actualRiser;
	public ccOperand actualTread;

	private String riseFrom;
	private String runFrom;
	
	private double oldStairKeyPressResolution;
	private int oldStairKeyPressMode;

	
	private boolean oldStairKeyPressRiserLimited;
	
	private double oldStairKeyPressNRisers;


	public void oldStairKeyPress() {
		double quotient;
		double integer;
		// Each press of the same key advances the mode by one and shows the next stair result;
		// after mode 15 the cycle starts again at 1.
		if(this.oldStairKeyPressMode>15)
			this.oldStairKeyPressMode=1;
		// Pressing a different key than last time restarts the cycle at mode 1 and clears the
		// riser count and the riser-limited flag from the earlier sequence.
		if(!this.thisButton.equals(this.lastButton)){
			this.oldStairKeyPressMode=1;
			this.oldStairKeyPressRiserLimited=false;
			this.oldStairKeyPressNRisers=0;
			// "RsrLmt" uses the stair sequence with riser limiting turned on, and is renamed to
			// "Stair" so that following stair presses count as the same key.
			if(this.thisButton.equals("RsrLmt")){
				this.oldStairKeyPressRiserLimited=true;
				this.thisButton= new String("Stair");
			}
		}
		switch(oldStairKeyPressMode){
		case 1:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",1);
			if(!this.riseFrom.equals("")){
				if(Global.bcPrefs.operandValForKey("_riserHt")==0){			//if desired riser height is zero...
					this.setLabel2("Math Error: Zero Riser Height");
					return;
				}
				// The riser count is the rise divided by the desired riser height, rounded to the
				// nearest whole number, with an exact .5 rounding down: rise 100 over height 7
				// gives 14.28, so 14 risers.
				quotient=this.rise.val/Global.bcPrefs.operandValForKey("_riserHt");
				integer=(int)quotient;	
				if(quotient-integer>.5)
					this.oldStairKeyPressNRisers=1+integer;
				else
					this.oldStairKeyPressNRisers=integer;
				// With riser limiting on, risers are added until no riser is taller than the
				// desired height. Both sides are scaled by 10000 and rounded so floating-point
				// noise cannot add an extra riser: rise 100 at height 7 goes from 14 to 15 risers
				// (6.67 each).
				if(this.oldStairKeyPressRiserLimited==true){
					if(this.oldStairKeyPressNRisers==0){						//in case of zero rise...
						this.setLabel2("Math Error: No Risers!");
						return;
					}
					while(Math.round(10000*Global.bcPrefs.operandValForKey("_riserHt"))<
							Math.round(10000*(this.rise.val/this.oldStairKeyPressNRisers))){
						this.oldStairKeyPressNRisers++;
					}
				}
				if(this.oldStairKeyPressNRisers==0){						//in case of zero rise...
					this.setLabel2("Math Error: No Risers!");
					return;
				}
				this.Operand.val=this.rise.val/this.oldStairKeyPressNRisers;
				this.Operand.den=0;
			}else if(!this.runFrom.equals("")&&this.oldStairKeyPressNRisers==0){	//else nRisers expressed from tread Width
				if(Global.bcPrefs.operandValForKey("_treadWidth")==0){			//if desired tread width is zero...
					this.setLabel2("Math Error: Zero Riser Height");
					return;
				}
				quotient=this.run.val/Global.bcPrefs.operandValForKey("_treadWidth");
				integer=(int)quotient;
				if(quotient-integer>.5)
					this.oldStairKeyPressNRisers=2+integer;
				else
					this.oldStairKeyPressNRisers=1+integer;
			}
			
			char firstUnitChar;
			firstUnitChar=this.Operand.firstUnitChar();
			
			// The resolution sets the rounding step for the result. Metric units show in 'm' with
			// the fixed factor 304.79999999999995, while imperial units round to 1/(fraction
			// resolution * 12).
			switch(firstUnitChar){
			case 'm':
				oldStairKeyPressResolution=304.79999999999995;
					this.Operand.setDecUnit('m');
					break;
			case 'c':
				this.oldStairKeyPressResolution=304.79999999999995;
					this.Operand.setDecUnit('m');
					break;
			case 'M':
				this.oldStairKeyPressResolution=304.79999999999995;
					this.Operand.setDecUnit('m');
					break;
			case 'I':
			case 'Y':
			case 'F':
				// A zero fraction resolution would make the resolution zero and divide by zero
				// when rounding below.
				if(this.rise.isFractionalValue()&&Global.bcPrefs.intForKey("_tmpFractRes")==0){	//if fractional resolution is zero...
					this.setLabel2("Math Error");
					return;
				}
				this.oldStairKeyPressResolution=Global.bcPrefs.intForKey("_tmpFractRes")*12;
				this.Operand.setFractUnit('I');
				break;
			default:
				this.oldStairKeyPressResolution=1;
					
			}
			
			if(this.oldStairKeyPressNRisers==0){						//in case of zero rise...
				this.setLabel2("No Rise or Run");
				return;
			}
			// The value is rounded to the nearest resolution step, with a half step added before
			// the floor. A value that still equals the desired riser height, because nothing was
			// computed, is left as it is.
			if(this.Operand.val!=Global.bcPrefs.operandValForKey("_riserHt")){
					this.Operand.val=Math.floor(this.oldStairKeyPressResolution*(this.Operand.val+(.5/this.oldStairKeyPressResolution)))/this.oldStairKeyPressResolution;
			}
			this.Operand.den=0;
			this.actualRiser.valueFrom(this.Operand);
			this.setLabel2("Actual Riser Height");
			// The warning mark is shown only when the actual riser is taller than the desired one
			// by more than a tenth of a resolution step, so tiny rounding differences do not
			// trigger it.
			if((this.actualRiser.val)*this.oldStairKeyPressResolution-(Global.bcPrefs.operandValForKey("_riserHt"))*this.oldStairKeyPressResolution>.1){
				this.setLabel2(this.label2+" /!\\"); //warn: actual riser is taller than desired
			}
			Global.bcPrefs.operandValueFromKey(this.actualTread,"_treadWidth",1);
			if(!this.runFrom.equals("")){
				// n risers give n-1 treads, so with a single riser the tread width would need a
				// division by zero.
				if(this.oldStairKeyPressNRisers==1){						//only one riser leaves no treads
					this.setLabel2("Math Error: Only 1 Riser");
					return;
				}
				if(this.oldStairKeyPressNRisers-1==0){      //just be sure
					this.setLabel2("Math Error");
					return;
				}
				this.actualTread.val=(this.run.val/(this.oldStairKeyPressNRisers-1));
				this.actualTread.den=0;
				firstUnitChar=this.actualTread.firstUnitChar();
				switch(firstUnitChar){
					case 'm':
						this.oldStairKeyPressResolution=304.79999999999995;
							this.actualTread.setDecUnit('m');
							break;
					case 'c':
						this.oldStairKeyPressResolution=304.79999999999995;
							this.actualTread.setDecUnit('m');
							break;
					case 'M':
						this.oldStairKeyPressResolution=304.79999999999995;
							this.actualTread.setDecUnit('m');
							break;
					case 'I':
					case 'Y':
					case 'F':
						if(this.run.isFractionalValue()&&Global.bcPrefs.intForKey("_tmpFractRes")==0){	//if fractional resolution is zero...
							this.setLabel2("Math Error");
							return;
						}
						this.oldStairKeyPressResolution=Global.bcPrefs.intForKey("_tmpFractRes")*12;
						this.actualTread.setFractUnit('I');
						break;
					default:
						this.oldStairKeyPressResolution=1;
							
				}
			
			}
			// Rounded the same way as the riser above, using the resolution set for the tread's
			// own units.
			if(this.actualTread.val!=Global.bcPrefs.operandValForKey("_treadWidth")){
				this.actualTread.val=Math.floor(this.oldStairKeyPressResolution*(this.actualTread.val+(.5/this.oldStairKeyPressResolution)))/this.oldStairKeyPressResolution;
			}
			
			this.actualTread.den=0;
			break;
		case 2:
			this.Operand.clear();
			// Cases 2 to 15 show values already found in mode 1 or stored preferences, so they
			// depend on mode 1 having run first in the same cycle.
			this.Operand.val=this.oldStairKeyPressNRisers;
			this.Operand.den = 0;
			this.setLabel2("Risers");
			break;
		case 3:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",1);
			if(!this.riseFrom.equals("")){
				// The difference between the total of the rounded risers and the true rise;
				// positive means the stair ends up higher.
				this.Operand.val=(this.actualRiser.val*this.oldStairKeyPressNRisers)-this.rise.val;
			}
			else{
				this.Operand.val=0;
			}
			this.Operand.den = 0;
			this.setLabel2("Riser Overage/Underage");
			break;
		case 4:
			this.Operand.valueFrom(this.actualTread);
			this.setLabel2("Actual Tread Width");
			// Here the warning is for the opposite case, an actual tread narrower than the desired
			// width.
			if(Global.bcPrefs.operandValForKey("_treadWidth")*oldStairKeyPressResolution-this.actualTread.val*this.oldStairKeyPressResolution>.1){
				this.setLabel2(this.label2+" /!\\");
			}
			break;
		case 5:
			this.Operand.clear();
			this.Operand.val=this.oldStairKeyPressNRisers-1;
			this.Operand.den = 0;
			this.setLabel2("Treads");
			break;
		case 6:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_treadWidth",1);
			if(!this.runFrom.equals("")){
				this.Operand.val=this.actualTread.val*(this.oldStairKeyPressNRisers-1)-this.run.val;
			}
			else{
				this.Operand.val=0;
			}
			this.Operand.den = 0;
			this.setLabel2("Tread Overage/Underage");
			break;
		case 7:
			if(!this.runFrom.equals(""))
				this.Operand.valueFrom(this.run);
			else
				this.Operand.valueFrom(this.rise);
			if(this.actualRiser.val==0){      //in case of zero rise...just to be sure
				this.setLabel2("Math Error");
				return;
			}
			// Found by similar triangles: the vertical clearance (headroom plus floor thickness)
			// times tread width over riser height gives the horizontal length of the opening.
			this.Operand.val=(Global.bcPrefs.operandValForKey("_headroomHt")+Global.bcPrefs.operandValForKey("_floorHt"))*this.actualTread.val/this.actualRiser.val;
			this.Operand.den = 0;
			this.setLabel2("Stairwell Opening");
			break;
		case 8:
			if(!this.riseFrom.equals(""))
				this.Operand.valueFrom(this.rise);
			else
				this.Operand.valueFrom(this.run);
			// The hypotenuse of the treads' total run and the matching rise, both using n-1 steps,
			// so the last riser is not included.
			this.Operand.val=Math.sqrt(this.actualRiser.val*this.actualRiser.val*(this.oldStairKeyPressNRisers-1)*(this.oldStairKeyPressNRisers-1)
										+this.actualTread.val*this.actualTread.val*(this.oldStairKeyPressNRisers-1)*(this.oldStairKeyPressNRisers-1));
			this.Operand.den = 0;
			this.setLabel2("Stringer Length");
			break;
		case 9:
			if(this.actualTread.val==0){      //in case of zero tread...just to be sure
				this.setLabel2("Math Error: Actual Tread = 0");
				return;
			}
			this.Operand.valueFrom(this.tmpPitch);
			this.Operand.setDecUnit('d');
			// The angle is in radians, taken from riser over tread; the unit is only set to 'd'
			// for display.
			this.Operand.val=Math.atan(this.actualRiser.val/this.actualTread.val);
			this.Operand.den = 0;
			this.setLabel2("Actual Incline Angle");
			break;
		case 10:
			this.Operand.valueFrom(this.run);
			if(this.runFrom.equals("")){
				this.Operand.valueFrom(this.rise);
				this.Operand.val=this.actualTread.val*(this.oldStairKeyPressNRisers-1);
				this.Operand.den = 0;
				}
			this.setLabel2("Run of Treads");
			break;
		case 11:
			this.Operand.valueFrom(this.rise);
			if(this.riseFrom.equals("")){
				this.Operand.valueFrom(this.run);
				this.Operand.val=this.actualRiser.val*this.oldStairKeyPressNRisers;
				this.Operand.den = 0;
			}
			this.setLabel2("Floor to Floor Rise");
			break;
		case 12:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",1);
			this.setLabel2("Desired Riser Height"); 
			break;
		case 13:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_treadWidth",1);
			this.setLabel2("Desired Tread Width"); 
			break;
		case 14:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_headroomHt",1);
			this.setLabel2("Headroom"); 
			break;
		case 15:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_floorHt",1);
			this.setLabel2("Floor Thickness"); 
			break;			
		}
		// The mode goes up only after a result is shown. Every error return above leaves it
		// unchanged, so the next press tries the same step again.
		this.oldStairKeyPressMode++;
		this.e.clear();
		this.displayOperand(this.Operand);
	}
	
	private int oldRoofKeyPressMode;

	/**
	 * Cycles roof results: roof area, squares, 4x8 sheets, pitch and plan area. Mode 0 runs once
	 * per new key sequence to check and build the plan area.
	 */
	public void oldRoofKeyPress() {
		if(!this.lastButton.equals(this.thisButton)){
			oldRoofKeyPressMode = 0;
		}

		if(oldRoofKeyPressMode>7) oldRoofKeyPressMode=1;
		
		switch(oldRoofKeyPressMode)
		{
		case 0:
			// The precheck's index in funcPrecheckMap decides the path: 0 is an incomplete
			// operand, so plan area is length times width; 1 is an error; 2 is a complete operand
			// used as it is.
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.planArea, "Plan Area", 2))){
				case 0: //valid but incomplete operand
					crunchPitchRiseRunDiag();
					this.planArea.val = this.length.val * this.width.val;
					this.planArea.den = 0;
					this.planArea.upgradeUnits(this.length, this.width);
					// A value with no dimension is turned into a square-foot area before it is
					// marked as dimension 2.
					if (this.planArea.dim==0) this.planArea.turnQtyIntoArea('F');
					this.planArea.dim=2;
					break;
				case 1: if (Global.debug)
							Log.i("TorlaNia", "Roof: err");
					return;
				case 2: //complete operand
					crunchPitchRiseRunDiag();
					if (this.planArea.dim==0) this.planArea.turnQtyIntoArea('F');
				default:
			}
			
			this.oldRoofKeyPressMode = 1;
			// falls through to show the roof area
		case 1:
			// Roof area is plan area divided by the cosine of the pitch, so a pitch whose cosine
			// is exactly zero would be infinite.
			if(Math.cos(this.tmpPitch.val)==0){//in case of infinite...
				this.setLabel2("Math Error");
				return;
			}
			this.Operand.valueFrom(this.planArea);
			this.Operand.val/=Math.cos(this.tmpPitch.val);
			this.Operand.den = 0;
			this.setLabel2("Roof Area");
			break;
		case 2:
			// Takes the roof area already in Operand from mode 1 and gives roofing squares of 100
			// area units each, with no unit.
			this.Operand.val/=100;
			this.Operand.den = 0;
			this.Operand.dim=0;
			this.Operand.units = new String("");
			this.setLabel2("Squares");
			// Together with the increment below, this moves straight to mode 5 and skips 3 and 4.
			oldRoofKeyPressMode = 4;
			break;
		case 5:
			if(Math.cos(this.tmpPitch.val)==0){//in case of infinite...
				this.setLabel2("Math Error");
				return;
			}
			this.Operand.valueFrom(this.planArea);
			this.Operand.val/=Math.cos(this.tmpPitch.val);
			// Each 4x8 sheet covers 32 square units.
			this.Operand.val/=32;
			this.Operand.den = 0;
			this.Operand.dim=0;
			this.Operand.units = new String();
			this.setLabel2("4x8 Sheets");
			break;
		case 6:
			this.Operand.valueFrom(this.tmpPitch);
			this.setLabel2("Pitch");
			break;
		case 7:
			this.Operand.valueFrom(this.planArea);
			this.setLabel2("Floor Plan Area");
			break;
		}
		oldRoofKeyPressMode++;
		this.e.clear();
		if(this.Operand.dim == 0){
			this.setLabel1(ccOperand.commaValueStringFromValue(this.Operand.val,2));
		}else {
			this.displayOperand(this.Operand);
		}
	}
	
	
	
	private int oldRakeWallKeyPressRw;
	private int oldRakeWallKeyPressMode;
	/**
	 * Cycles rake wall results: the base length, the on-center spacing, one stud length per press
	 * until the rise is reached, then base length and incline angle.
	 */
	public void oldRakeWallKeyPress() {
		if(!this.lastButton.equals(this.thisButton)){
			oldRakeWallKeyPressMode = 0;
			oldRakeWallKeyPressRw = 1;
		}
		if(oldRakeWallKeyPressMode > 4) {
			oldRakeWallKeyPressMode = 1;
			this.oldRakeWallKeyPressRw = 1;
		}
		
		switch(oldRakeWallKeyPressMode){
		case 0:
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.rakeWall, "Rake Wall Base Length", 1))){
			case 0: //valid but incomplete operand
				
				crunchPitchRiseRunDiag();
				// A base length that has units is kept as given. A value without units is taken as
				// the spacing instead, and the base is set to zero in the rise's units.
				if (this.rakeWall.dim != 0) {	/* rakeWall is incomplete and with units */
					this.Operand.valueFrom(this.rakeWall);
					this.oldRakeWallKeyPressMode = 1;
					this.e.clear();
					this.displayOperand(this.Operand);
					return;
				}
				this.setLabel2("Rake Wall On-Center Spacing");
				Global.bcPrefs.operandValueFromKey(this.Operand, "_onCenter", 1);
				this.oldRakeWallKeyPressMode = 2;
				this.rakeWall.valueFrom(this.rise);
				this.rakeWall.val = 0;
				this.rakeWall.den = 0;
				this.e.clear();
				this.displayOperand(this.Operand);
				return;
			case 1: if (Global.debug)
				Log.i("TorlaNia", "Rake Wall: err");
			return;
			case 2: //complete operand
				crunchPitchRiseRunDiag();
				this.rakeWall.upgradeUnits(this.rise);
				this.Operand.valueFrom(this.rakeWall);
				this.oldRakeWallKeyPressMode = 1;
				this.e.clear();
				this.displayOperand(this.Operand);
				return;	
			default:
				this.e.clear();
				this.displayOperand(this.Operand);
				return;
			}
		case 1:
			this.setLabel2("Rake Wall On-Center Spacing");
			Global.bcPrefs.operandValueFromKey(this.Operand, "_onCenter", 1);
			this.oldRakeWallKeyPressMode++;
			break;
		case 2:
			// The stopping test below divides by the fraction resolution, so it must not be zero.
			if(Global.bcPrefs.intForKey("_tmpFractRes")==0){
				this.setLabel2("Error: Zero Fractional Resolution");
				return;
			}
			if(Math.abs(this.tmpPitch.val)==Math.PI){
				this.setLabel2("Math Error");
				return;
			}
			this.setLabel2("Rake Wall Stud "+this.oldRakeWallKeyPressRw+" Length");
			this.Operand.valueFrom(this.rise);
			if(Global.bcPrefs.boolForKey("_rakeWallDisp")){
				// With _rakeWallDisp set, stud lengths go down from base plus rise by spacing
				// times tan(pitch) per stud. Otherwise they go up from the base, so that for
				// spacing 16 and pitch tan 0.5 each stud is 8 taller. The stud loop stops once the
				// next stud would come within half a fraction step of the full rise.
				this.Operand.val=this.rakeWall.val+this.rise.val-this.oldRakeWallKeyPressRw*Global.bcPrefs.operandValForKey("_onCenter")*Math.tan(this.tmpPitch.val);
				this.Operand.den = 0;
				this.oldRakeWallKeyPressRw++;
				if(this.rise.val-this.oldRakeWallKeyPressRw*Global.bcPrefs.operandValForKey("_onCenter")*Math.tan(this.tmpPitch.val)<.5/Global.bcPrefs.intForKey("_tmpFractRes"))
					this.oldRakeWallKeyPressMode++;
			}else{
				this.Operand.val=this.rakeWall.val+this.oldRakeWallKeyPressRw*Global.bcPrefs.operandValForKey("_onCenter")*Math.tan(this.tmpPitch.val);
				this.Operand.den = 0;
				this.oldRakeWallKeyPressRw++;
				if(this.oldRakeWallKeyPressRw*Global.bcPrefs.operandValForKey("_onCenter")*Math.tan(this.tmpPitch.val)>=
						this.rise.val-.5/Global.bcPrefs.intForKey("_tmpFractRes"))
					this.oldRakeWallKeyPressMode++;
			}
			break;
		case 3:
			this.setLabel2("Rake Wall Base Length");
			this.Operand.valueFrom(this.rakeWall);
			this.oldRakeWallKeyPressMode++;
			break;
		case 4:
			this.setLabel2("Rake Wall Angle of Incline");
			this.Operand.valueFrom(this.tmpPitch);
			this.Operand.setDecUnit('d');
			this.oldRakeWallKeyPressMode++;
			break;
		}
		this.e.clear();
		this.displayOperand(this.Operand);
	}
	
	

	
	private int oldHeightKeyPressMode;
	private int oldWidthKeyPressMode;
	
	public void oldWidthKeyPress() {
		this.thisButton = "Width";
		if(this.lastButton.equals(this.thisButton)){
		}else{
			oldWidthKeyPressMode = 0;
		}
		// Coming from Length or Height, the first Width press shows the width (mode 5) and does
		// not run the precheck.
		if(lastButton.equals("Length") || lastButton.equals("Height")) oldWidthKeyPressMode = 5;
		switch(oldWidthKeyPressMode){
		case 0:
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.width, "Width", 1))){
				case 0: //valid but incomplete operand
					this.Operand.valueFrom(this.width);
					break;
				case 1: 
					return;
				case 2: //complete operand
					// A complete operand of zero width gives no result.
					if (this.width.val == 0.0) return;
					 
				default:
			}
			this.height.upgradeUnits(this.width, this.length);
			// Length and width must have the same dimension before products of them are shown.
			if (this.length.dim != this.width.dim) {
				this.setLabel2("Dimension Error");
				return;
			}
			break;
		case 1:
			if (!this.length.sameUnits(this.width)) {
				this.Operand.setDecUnit('S');
			} else {
				this.Operand.units = new String(this.length.units);
			}
			// A unit that ends in '/' is changed to decimal, since an area is not shown as a
			// fraction.
			if (this.Operand.lastUnitChar() == '/') this.Operand.setToDec();
			this.Operand.val=this.length.val*this.width.val;
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 2;
			this.setLabel2("Area");
			break;
		case 2:
			if (!this.length.sameUnits(this.width)) {
				this.Operand.setFractUnit('S');
			} else {
				this.Operand.units = new String(this.length.units);
			}
			this.Operand.val = Math.sqrt(this.length.val * this.length.val + this.width.val * this.width.val);
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 1;
			this.setLabel2("Square-up (Diagonal)");
			break;
		case 3:
			if(!this.length.sameUnits(this.width)) {
				this.Operand.setFractUnit('S');
			} else {
				this.Operand.units = new String(this.length.units);
			}
			this.Operand.val = 2 * (this.length.val + this.width.val);
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 1;
			this.setLabel2("Perimeter");
			break;
		case 4:
			this.Operand.valueFrom(this.length);
			this.setLabel2("Length");
			break;
		case 5:
			this.Operand.valueFrom(this.width);
			this.setLabel2("Width");
			break;
		}
		// The cycle moves on only once a length is entered; after mode 5 it goes back to 1, not 0.
		if(this.length.val!=0)
			this.oldWidthKeyPressMode++;
		if(this.oldWidthKeyPressMode>5) this.oldWidthKeyPressMode=1;
		this.displayOperand(this.Operand);
	}

	public void clearEntry(){
		this.e.clear();
	}

	
	public void oldHeightKeyPress() {
		this.thisButton = "Height";
		if(this.lastButton.equals(this.thisButton)){
		}else{
			oldHeightKeyPressMode = 0;
		}
		// Coming from Length or Width, the first Height press shows the height (mode 6).
		if(lastButton.equals("Length") || lastButton.equals("Width")) oldHeightKeyPressMode = 6;
		switch(oldHeightKeyPressMode){
		case 0:
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.height, "Height", 1))){
			case 0: //valid but incomplete operand
				this.Operand.valueFrom(this.height);
				break;
			case 1: 
				return;
			case 2: //complete operand
				if (this.height.val == 0.0) return;
				 
			default:
			}
			this.height.upgradeUnits(this.width, this.length);
			if (this.length.dim != this.width.dim || this.length.dim != this.height.dim) {
				this.setLabel2("Dimension Error");
				return;
			}
			break;
		case 1:
			// A zero side makes the volume zero, so nothing is shown and the mode stays the same.
			if(this.height.val ==0 || this.width.val == 0 || this.length.val == 0) return;
			if (this.length.sameUnits(this.width) && this.length.sameUnits(this.height)){ 
				this.Operand.units = new String(this.length.units);
			} else {
				this.Operand.setDecUnit('S');
			}
			if (this.Operand.lastUnitChar() == '/') this.Operand.setToDec();
			this.Operand.val = this.length.val * this.width.val * this.height.val;
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 3;
			this.setLabel2("Volume");
			break;
		case 2:
			if (this.length.sameUnits(this.width) && this.length.sameUnits(this.height)){ 
				this.Operand.units = new String(this.length.units);
			} else {
				this.Operand.setFractUnit('S');
			}
			this.Operand.val = (this.length.val + this.width.val) * 2 * this.height.val;
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 2;
			this.setLabel2("Wall Area");
			break;
		case 3:
			if (this.length.sameUnits(this.width) && this.length.sameUnits(this.height)){ 
				this.Operand.units = new String(this.length.units);
			} else {
				this.Operand.setFractUnit('S');
			}
			// Room area is the four walls plus one floor or ceiling of length times width.
			this.Operand.val = (this.length.val + this.width.val) * 2 * this.height.val + this.length.val * this.width.val;
			this.Operand.den = 0;
			if (this.length.dim == 0) {
				this.Operand.dim = 0;
			} else this.Operand.dim = 2;
			this.setLabel2("Room Area");
			break;
		case 4:
			this.Operand.valueFrom(this.length);
			this.setLabel2("Length");
			break;
		case 5:
			this.Operand.valueFrom(this.width);
			this.setLabel2("Width");
			break;
		case 6:
			this.Operand.valueFrom(this.height);
			this.setLabel2("Height");
			break;
		}
		// The cycle moves on only when both length and width are nonzero, since every result here
		// uses both.
		if(this.length.val!=0 && this.width.val!=0)
			this.oldHeightKeyPressMode++;
		if(this.oldHeightKeyPressMode>6) this.oldHeightKeyPressMode=1;
		this.displayOperand(this.Operand);
	}

}

package com.torlania.torlania;

import android.util.Log;
import java.lang.reflect.Method;

public class cmpKeypadModel extends BasicKeypadModel {
	public static double hv_hiprun;			//Hip/Valley Major (rectangular) run
	public static double hv_irrun;			//Hip/Valley Minor (irregular) run

	public ccOperand rise;
	public ccOperand run;
	public ccOperand pitch;
	public ccOperand diagonal;
	public ccOperand irPitch;
	public ccOperand tmpPitch;
    
	private String riseFrom;
	private String runFrom;
	private String pitchFrom;
	private String diagFrom;
	private String lastIrregularEntry;

    public int onCenterKeyPress() {
		ccOperand oc=new ccOperand();
		if (this.lastButton.equals("Recall")) {
			Global.bcPrefs.operandValueFromKey(this.Operand,"_onCenter",1);
			this.setLabel2("On-Center Spacing");
		} else 
			switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(oc,"On-Center Spacing",1))) {
			case 0/*DISPLAY*/: Global.bcPrefs.operandValueFromKey(this.Operand,"_onCenter",1);
			break;
			case 1/*ERROR*/: return 0;
			case 2/*CLOSE*/: if (oc.dim==0) {
						if (Global.bcPrefs.boolForKey("_MetricKeys"))
							oc.turnQtyIntoLen(oc.val>4?'m':'M');
						else
							oc.turnQtyIntoLen('I');
					}
					Global.bcPrefs.forKeySetOperand("_onCenter",oc);
					this.Operand.valueFrom(oc);
			break;
		}
		this.e.clear();
		this.displayOperand(this.Operand);
		return 1;
	}
    public int irPitchKeyPress() {
		if (this.lastButton.equals("Recall")) {
			this.Operand.valueFrom(this.irPitch);
			if (this.Operand.val==0) this.Operand.valueFrom(this.tmpPitch); 
			this.setLabel2("Minor (Irregular) Pitch");
		} else
			switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",1,20))) {
			case 0 /*DISPLAY*/: 
				if (Global.debug)Log.i("TorlaNia","Display");
				if (Global.debug)Log.i("TorlaNia","irPitch=[" + irPitch.toString() + ")");
				this.Operand.valueFrom(this.irPitch);
				if (this.Operand.val==0) this.Operand.valueFrom(this.tmpPitch); 
				if (Global.debug)Log.i("TorlaNia","irPitch=[" + irPitch.toString() + ")");
			break; 
			case 1 /*ERROR*/: return 0;
			// A plain number becomes a percent grade when the pending op is '%', and degrees
			// otherwise.
			case 2 /*CLOSE*/: if (this.irPitch.dim==0) 
									if (this.Operand.op=='%') {
										this.irPitch.turnQtyIntoAng('%');
										this.setLabel2("% Grade");
									} else
										this.irPitch.turnQtyIntoAng('d');
						// A dim of 1 is treated as a rise per unit run. It is scaled by 12 to give
						// a rise per 12 of run before it is converted as a pitch.
						if (this.irPitch.dim==1) {
								this.irPitch.dim=0;
								this.irPitch.val*=12;
								this.irPitch.den=0;
								this.irPitch.turnQtyIntoAng('p');
						}
						this.Operand.valueFrom(this.irPitch);
			break;
		}
		this.e.clear();
		this.displayOperand(this.Operand);
		return 1;
	}
	public int crunchPitchRiseRunDiag() {
		// Bit 0x10 of trigKeyCombo() means a pitch is known, bit 8 a run and bit 4 a diagonal; the
		// rise is taken as known in the pitch branches, so the pair of flags picks which two sides
		// are derived.
		if ((this.trigKeyCombo()&0x10)!=0) {
			if ((this.trigKeyCombo() & 8)!=0) {
				if (this.run.val==0 || this.rise.val==0) {this.setLabel2("Math Error"); return 0;}
				// Both operands must share a unit before the ratio and the square-root sum are
				// taken, so units are aligned first.
				this.rise.upgradeUnits(this.run);
				this.diagonal.valueFrom(this.rise);
				this.tmpPitch.valueFrom(this.pitch);
				// Pitch is kept in radians. With rise 6 and run 12, atan(0.5) is about 0.4636, and
				// the diagonal becomes sqrt(36+144), about 13.42.
				this.tmpPitch.val=Math.atan(this.rise.val/this.run.val);
				// A den of 0 marks the computed value as a plain decimal, with no fractional
				// denominator carried over from the copied operand.
				this.tmpPitch.den=0;
				this.pitchFrom="Pitch";
				this.diagonal.val=Math.sqrt(this.rise.val*this.rise.val+this.run.val*this.run.val);
				this.diagonal.den=0;
				this.diagFrom="Pitch";
			} else if ((this.trigKeyCombo() & 4)!=0) {
				if (this.rise.val==0 || this.diagonal.val==0) {this.setLabel2("Math Error") ;return 0;}
				this.rise.upgradeUnits(this.diagonal);
				this.tmpPitch.valueFrom(this.pitch);
				this.tmpPitch.val=Math.asin(this.rise.val/this.diagonal.val);
				this.tmpPitch.den=0;
				this.pitchFrom="Pitch";
				this.run.valueFrom(this.diagonal);
				this.run.val=this.diagonal.val*Math.cos(this.tmpPitch.val);
				this.run.den=0;
				this.runFrom="Pitch";
			} else {
				// A pitch of plus or minus PI has a zero tangent, and dividing the rise by it
				// would give an infinite run.
				if (Math.abs(this.tmpPitch.val)==Math.PI) {this.setLabel2("Math Error"); return 0;}
				if (Math.tan(this.tmpPitch.val)==0){this.setLabel2("Math Error") ;return 0;}
				this.run.valueFrom(this.rise);
				this.diagonal.valueFrom(this.rise);
				this.run.val=this.rise.val/Math.tan(this.tmpPitch.val);
				this.run.den=0;
				this.diagonal.val=Math.sqrt(this.rise.val*this.rise.val+this.run.val*this.run.val);
				this.diagonal.den=0;
				runFrom="Pitch";
				diagFrom="Pitch";
			}
		} else if ((this.trigKeyCombo() & 8)!=0) {
			if ((this.trigKeyCombo() & 4)!=0) {
				// A run of 0 is allowed here and gives acos(0), a vertical pitch of PI/2. Only a
				// zero diagonal is rejected.
				if (this.diagonal.val==0) {this.setLabel2("Math Error"); return 0;}
				this.run.upgradeUnits(this.diagonal);
				this.rise.valueFrom(this.run);
				this.tmpPitch.valueFrom(this.pitch);
				this.tmpPitch.val=Math.acos(this.run.val/this.diagonal.val);
				this.tmpPitch.den=0;
				this.pitchFrom="Pitch";
				this.rise.val=this.diagonal.val*Math.sin(this.tmpPitch.val);
				this.rise.den=0;
				this.riseFrom="Pitch";
			} else {
				if (Math.abs(this.tmpPitch.val)==Math.PI) {this.setLabel2("Math Error"); return 0;}
				this.rise.valueFrom(this.run);
				this.diagonal.valueFrom(this.run);
				this.rise.val=this.run.val*Math.tan(this.tmpPitch.val);
				this.rise.den=0;
				this.diagonal.val=Math.sqrt(this.rise.val*this.rise.val+this.run.val*this.run.val);
				this.diagonal.den=0;
				this.riseFrom="Pitch";
				this.diagFrom="Pitch";
			}
		} else if ((this.trigKeyCombo() & 4)!=0) {
			this.rise.valueFrom(this.diagonal); 
			this.run.valueFrom(this.diagonal);
			// A zero pitch would give a zero rise and a run equal to the diagonal, so it is
			// rejected as an error.
			if (this.tmpPitch.val==0) {this.setLabel2("Math Error"); return 0;}
			this.rise.val=this.diagonal.val*Math.sin(this.tmpPitch.val);
			this.rise.den=0;
			this.run.val=this.diagonal.val*Math.cos(this.tmpPitch.val);
			this.run.den=0;
			this.riseFrom="Pitch";
			this.runFrom="Pitch";
		}
		return 1;
	}
	public int hipValleyKeyCrunch() {
		int r;
		switch (this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",1,20))) {
			// After CLOSE converts the minor pitch, control falls through into DISPLAY so that the
			// crunch runs on the new value.
			case 2 /*CLOSE*/:	if (this.irPitch.dim==0) 
									if (this.Operand.op=='%') 
										this.irPitch.turnQtyIntoAng('%');
								    else
                                        this.irPitch.turnQtyIntoAng('d');
								if (this.irPitch.dim==1) {
									this.irPitch.dim=0;
									this.irPitch.turnQtyIntoAng('s');
									this.irPitch.setDecUnit('p');
								}
			case 0 /*DISPLAY*/: 
				if (this.crunchPitchRiseRunDiag()==0) {r=0; break;}
				// Pitches are compared to three decimals in radians. The minor pitch counts as
				// irregular only when it is set and differs from the major pitch.
				if (Math.round(this.tmpPitch.val*1000)!=Math.round(this.irPitch.val*1000) && this.irPitch.val!=0) {
					if (Math.abs(this.irPitch.val)==Math.PI) {this.setLabel2("Math Error"); r=0; break;}
					if (Math.tan(this.irPitch.val)==0) {this.setLabel2("Math Error: No Minor Pitch Given"); r=0; break;}
					hv_irrun=this.rise.val/Math.tan(this.irPitch.val);
				} else {
					if (Math.abs(this.tmpPitch.val)==Math.PI) {this.setLabel2("Math Error"); r=0; break;}
					if (Math.tan(this.tmpPitch.val)==0) {
						this.setLabel2("Math Error: No Pitch");
						// Each missing input is appended to the error label, for example "Math
						// Error: No Pitch/Rise/Run".
						if (this.rise.val==0) this.setLabel2(this.label2+"/Rise");
						if (this.run.val==0) this.setLabel2(this.label2+"/Run");
						if (this.diagonal.val==0) this.setLabel2(this.label2+"/Diag");
						r=0;
						break;
					}
					hv_irrun=this.rise.val/Math.tan(this.tmpPitch.val);
				}
				
				// The hip/valley plan run is the diagonal of the major and minor runs. For
				// example, runs of 12 and 12 give about 16.97.
				hv_hiprun=Math.sqrt(this.run.val*this.run.val+hv_irrun*hv_irrun);
									
				this.Operand.valueFrom(this.rise);
				// The rafter length adds the rise to that plan run. A rise of 8 over 16.97 gives
				// about 18.76.
				this.Operand.val=Math.sqrt(this.rise.val*this.rise.val+hv_hiprun*hv_hiprun);
				this.Operand.den=0;
				if (Math.round(this.tmpPitch.val*1000)!=Math.round(this.irPitch.val*1000) && this.irPitch.val!=0)
					this.setLabel2("Irregular Hip/Valley Rafter Length");
				else
					this.setLabel2("Hip/Valley Rafter Length");
				this.displayOperand(this.Operand);
				r=1;
			break; 
			case 1 /*ERROR*/: r=0;
			break;
			default: r=1;
			break;
		}
		return r;
	}

	/**
	 * Sets up the Hip/Valley data model for the advanced tool view from the current keypad values,
	 * runs the Hip/Valley crunch on it and returns it.
	 */
	public BcDataModel advViewHipVKeyPress() {
		Method method=null;
		try {
			// The crunch method is looked up by name so the data model can call it back later. If
			// the lookup fails, the method stays null and only an error is logged.
			method=this.getClass().getMethod("advViewHipValleyKeyCrunch",BcDataModel.class);
		} catch (Throwable ex) {
			Log.e("TorlaNia","Couln't reference method \"advViewHipValleyKeyCrunch\" error = [" + ex + "]");
		}
		BcDataModel afm=new BcDataModel("Hip-V","Hip/Valley Function",this,method);
		// A stored Reset flag reloads the presets for the current unit system once, then the flag
		// is cleared.
		if (Global.bcPrefs.boolForKey(afm.shortName+"Reset")) {
			afm.loadPresetsForUnitSystem(Global.bcPrefs.valueStringForKey("unitSystem"));
			Global.bcPrefs.forKeySetBool(afm.shortName+"Reset",false);
		}
		// The minor pitch is saved in tmpOp so that a zero entry can restore the previous value.
		this.tmpOp.valueFrom(this.irPitch);
		ccOperand oldOperand=new ccOperand();
		oldOperand.valueFrom(this.Operand);
		// The bounds 20 and 1 are passed in the opposite order to the keypad handlers.
		switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",20,1))) {
			case 2 /*CLOSE*/:
				if (this.irPitch.val==0) {
					this.irPitch.valueFrom(this.tmpOp);
					this.setLabel2("");
					break;
				}
				if (this.irPitch.dim==0) 
					if (this.Operand.op=='%') 
						this.irPitch.turnQtyIntoAng('%');
					else
						this.irPitch.turnQtyIntoAng('d');
				if (this.irPitch.dim==1) {
					this.irPitch.dim=0;
					this.irPitch.turnQtyIntoAng('s');
					this.irPitch.setDecUnit('p');
				}
				afm.setAnalysisType(1);
				afm.forKeySetValueString("lastIrregularEntry","irPitch");
				this.Operand.valueFrom(this.irPitch);
			break;
			default:
				if (this.irPitch.val==0) {
					this.irPitch.valueFrom(this.tmpOp);
					this.setLabel2("");
				}
				// Unless the key press follows Recall, the operand shown before the precheck is
				// put back.
				if (!this.lastButton.equals("Recall")) {
					this.setLabel2("");
					this.Operand.valueFrom(oldOperand);
				}
			break;
		}
		this.rise.upgradeUnits(this.run,this.diagonal);
		// plain quantities are turned into lengths before the trig crunch
		if (this.run.val!=0 && this.run.dim==0 || this.rise.val!=0 && this.rise.dim==0) {
			// Metric lengths switch unit above 400, and the diagonal above 565, about 400 times
			// the square root of 2. Non-metric quantities become 'f'.
			this.run.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?this.run.val>400?'m':'M':'f');
			this.rise.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?this.rise.val>400?'m':'M':'f');
			this.diagonal.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?this.diagonal.val>565?'m':'M':'f');
		}
		// The result is not checked. If the crunch fails, the values already held are stored as
		// they are.
		this.crunchPitchRiseRunDiag();
		// Only nonzero values are written, so presets already held in the model stay as they are.
		if (this.rise.val!=0) {
			afm.forKeySetOperand("hipvRise",this.rise);
			afm.forKeySetOperand("hipvIrregularRise",this.rise);
		}
		if (this.run.val!=0) {
			afm.forKeySetOperand("hipvRun",this.run);
			afm.forKeySetOperand("hipvMajorRun",this.run);
		}
		if (this.tmpPitch.val!=0) {
			afm.forKeySetOperand("hipvPitch",this.tmpPitch);
			afm.forKeySetOperand("hipvMajorPitch",this.tmpPitch);
		}
		// A nonzero minor pitch selects the irregular analysis type, 1. Otherwise the type is the
		// regular one, 0.
		if (this.irPitch.val!=0) {
			afm.forKeySetOperand("hipvMinorPitch",this.irPitch);
			afm.setAnalysisType(1);
			afm.forKeySetValueString("lastIrregularEntry","irPitch");
		} else
			afm.setAnalysisType(0);
		this.advViewHipValleyKeyCrunch(afm);
		this.e.clear();
		this.displayOperand(this.Operand);
		return afm;
	}

	private void advViewHipValleyKeyCrunchRelease(BcDataModel afm,boolean protractorResults,
			NSMutableArray calcResults) {
		afm.forKeySetValueString("lastIrregularEntry",this.lastIrregularEntry);
		if (protractorResults)
			afm.forKeySetValueString("hipvResultsAs","Protractor");
		else
			afm.forKeySetValueString("hipvResultsAs","Miter Saw");
		// The irregular results always use the same format as the regular results.
		afm.forKeySetValueString("hipvIrregularResultsAs",afm.valueStringForKey("hipvResultsAs"));
		afm.calcResults=calcResults;
	}
}

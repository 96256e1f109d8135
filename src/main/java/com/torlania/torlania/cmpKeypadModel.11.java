package com.torlania.torlania;

import android.util.Log;
import java.lang.reflect.Method;

public class cmpKeypadModel extends BasicKeypadModel {
	
    private static final String STAIR_RUN_KEY = "stairRun";
	private static final String STAIR_RISE_KEY = "stairRise";
    private static final String STAIR_RISE_ROUGH_KEY = "stairRoughRise";
	private static final String STAIR_LANDING_RISE_KEY = "stair+landingRoughRise";
	
    private String riseFrom;
    private String runFrom;
	public ccOperand length, diagonal, blank;
    public ccOperand rise, run;
	public PerViewModel pvConfig;
    
    /**
     * Sets up the per-view config for quantity-at-on-center; a dim 1 operand is treated as a
     * length, dim 0 as a quantity. Any other dim leaves the operands and titles as they were.
     * Always returns 1.
     */
    public int perviewStudsKeyPress () {
	    int ops = 0;
    	// Right after a Length key press the stored length is used instead of the current entry.
    	if (secondToLastButton.equals("Length")) {
    		tmpOp.valueFrom(length);
    	} else {
    		getOperand();
    		tmpOp.valueFrom(Operand);
    	}

		if (tmpOp.dim == 1) {
			ccOperand xOp = new ccOperand();
			xOp.valueFrom(tmpOp);
	    	pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
			pvConfig.titles = NSMutableArray.arrayWithObject("Length");
			pvConfig.group2Name = "On-Center Spacing / Quantity";
		} else if (tmpOp.dim == 0) {
			ccOperand xOp = new ccOperand();
			xOp.valueFrom(tmpOp);
	    	pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
			pvConfig.titles = NSMutableArray.arrayWithObject("Quantity");
			pvConfig.group2Name = "On-Center Spacing / Length";
		}

	    pvConfig.indexForCalculation = ops;
	    pvConfig.longName = "Qty @ On-Center";
	    pvConfig.shortName = "qty@oc";
	    pvConfig.editable = true;
	    pvConfig.centersMode = true;
	    
    	return 1;
    }

    /**
     * Recall loads the stored riser height into Operand. Store reads the stored value into tmpOp
     * and runs the precheck; precheck result 1 returns without touching the display. Any other
     * last button logs and returns.
     */
    public void riserHeightKeyPress () {
	    if (lastButton.equals("Recall")) {
        	Global.bcPrefs.operandValueFromKey(Operand,"_riserHt",1);
	    	
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_riserHt",1);
    	      switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Desired Riser Height", 1))) {
    		      case 0:
    	    		  if (Global.debug) Log.i("TorlaNia", "RiserHeight: functionPrecheckForOperand says this should be a Display action!");
    	    		  break;
    		      case 1:
    		    	  return;
    		      case 2:
    		    	  // A plain quantity is stored as inches so the saved riser height always
    		    	  // carries a length unit.
    		    	  if (tmpOp.dim == 0) {
						 tmpOp.turnQtyIntoLen('I');
    		    	  }
    	        	Global.bcPrefs.forKeySetOperand("_riserHt", tmpOp);
    		    	  break;
    		      default:
    		    	  break;
    	      }        	
    	} else {
    		if (Global.debug) Log.i("TorlaNia", "error");
    		return;
    	}
    	entryBuffer.clear();
	    setLabel2("Desired Riser Height");
	    displayOperand(Operand);
    }

    /**
     * Follows the same Recall/Store pattern as riserHeightKeyPress, using the _treadWidth key.
     */
    public void treadWidthKeyPress () {
	    if (lastButton.equals("Recall")) {
        	Global.bcPrefs.operandValueFromKey(Operand,"_treadWidth",1);
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_treadWidth",1);
        	switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Desired Tread Width", 1))) {
      		      case 0:
      	    		  if (Global.debug) Log.i("TorlaNia", "RiserHt: functionPrecheckForOperand says this should be a Display action!");
      		    	  break;
      		      case 1:
      		    	  return;
      		      case 2:
      		    	  if (tmpOp.dim == 0) {
						 tmpOp.turnQtyIntoLen('I');
      		    	  }
      	        	Global.bcPrefs.forKeySetOperand("_treadWidth", tmpOp);
      		    	  break;
      		      default:
      		    	  break;
        	}
    	} else return;
	    setLabel2("Desired Tread Width");
    	entryBuffer.clear();
	    displayOperand(Operand);
    }
    
    /**
     * Follows the same Recall/Store pattern as riserHeightKeyPress, using the _floorHt key.
     */
    public void floorHeightKeyPress () {
	    if (lastButton.equals("Recall")) {
        	Global.bcPrefs.operandValueFromKey(Operand,"_floorHt",1);
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_floorHt",1);
        	switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Floor Thickness", 1))) {
      		      case 0:
      	    		  if (Global.debug) Log.i("TorlaNia", "RiserHt: functionPrecheckForOperand says this should be a Display action!");
      		    	  break;
      		      case 1:
      		    	  return;
      		      case 2:
      		    	  if (tmpOp.dim == 0) {
						 tmpOp.turnQtyIntoLen('I');
      		    	  }
      	        	Global.bcPrefs.forKeySetOperand("_floorHt", tmpOp);
      		    	  break;
      		      default:
      		    	  break;
        	}
    	} else return;
	    setLabel2("Floor Thickness");
    	entryBuffer.clear();
	    displayOperand(Operand);
    }

    /**
     * Builds the stair analysis model from the current Rise, Run and Diagonal operands and runs
     * crunchStairs on it before returning it. Rise and run are copied in only when riseFrom or
     * runFrom hold something other than "" or "init"; otherwise blank is stored for that key.
     */
    public BcDataModel advViewStairKeyPress () {
	    BcDataModel afm;
   		Method m = null;
   		
	    Class<?>[] types = new Class<?>[] { BcDataModel.class };
	    try {
	    	// Looked up by reflection so the model can call crunchStairs again later; if lookup
	    	// fails the error is logged and the model is built with a null method.
	    	m = getClass().getMethod("crunchStairs", types);
	    }
	    catch (Throwable e) {
	    	Log.e ("TorlaNia", "Couln't reference method \"crunchStairs\" error = ["+e+"]");  
	    }
	
		afm = new BcDataModel("Stair", "Stairs Function", this, m);

		// turn plain quantities among Rise, Run and Diagonal into lengths
		rise.upgradeUnits(run, diagonal);
        // Conversion happens only when at least one of the three has a nonzero plain quantity (dim
        // 0); then all three are converted together so they share a unit.
        if ((run.val != 0 && run.dim == 0) || 
       		(rise.val != 0 && rise.dim == 0) || 
       		(diagonal.val != 0 && diagonal.dim == 0)) {
				// With metric keys a value above 40 (56 for the diagonal) is taken as 'm', smaller
				// values as 'M'; without metric keys every value becomes 'f'. For example a metric
				// run of 120 uses 'm' and a run of 3 uses 'M'.
				run.turnQtyIntoLen(
					Global.bcPrefs.boolForKey("_MetricKeys") ? (run.val > 40 ? 'm' : 'M') : 'f');
				rise.turnQtyIntoLen(
					Global.bcPrefs.boolForKey("_MetricKeys") ? (rise.val > 40 ? 'm' : 'M') : 'f');
				diagonal.turnQtyIntoLen(
					Global.bcPrefs.boolForKey("_MetricKeys") ? (diagonal.val > 56 ? 'm' : 'M') : 'f');
        }
    	// Nothing is written to the model when neither rise nor run came from a real source, so
    	// its own values stay in place.
    	if ((!riseFrom.equals("") && !riseFrom.equals("init")) || (!runFrom.equals("") && !runFrom.equals("init"))) {
    		if ((!runFrom.equals("") && !runFrom.equals("init"))) {
        		afm.forKeySetOperand(STAIR_RUN_KEY, run);
    		} else {
        		afm.forKeySetOperand(STAIR_RUN_KEY, blank);     			
    		}
  			// The analysis type picks which rise key receives the rise: 0 uses stairRise, 1
  			// stairRoughRise, 2 stair+landingRoughRise. Any other type stores only the run.
  			switch (afm.analysisType()) {
				case 0:
		    		if ((!riseFrom.equals("") && !riseFrom.equals("init"))) {
		        		afm.forKeySetOperand (STAIR_RISE_KEY, rise);
		    		} else {
		        		afm.forKeySetOperand (STAIR_RISE_KEY, blank);
		    		}
					// When both run and rise end up at zero or below, both keys are reset to
					// defaults so the calculation never starts from an empty pair.
					if (afm.operandValForKey(STAIR_RUN_KEY) <= 0 && afm.operandValForKey(STAIR_RISE_KEY) <= 0) {
			    		afm.resetKeyToDefault(STAIR_RISE_KEY);
			    		afm.resetKeyToDefault(STAIR_RUN_KEY);
			    	}
				    break;
				case 1:
			    	if ((!riseFrom.equals("") && !riseFrom.equals("init"))) {
			        	afm.forKeySetOperand (STAIR_RISE_ROUGH_KEY, rise);
			    	} else {
			        	afm.forKeySetOperand (STAIR_RISE_ROUGH_KEY, blank);
			    	}
					if (afm.operandValForKey(STAIR_RUN_KEY) <= 0 && afm.operandValForKey(STAIR_RISE_ROUGH_KEY) <= 0) {
			    		afm.resetKeyToDefault(STAIR_RISE_ROUGH_KEY);
			    		afm.resetKeyToDefault(STAIR_RUN_KEY);
			    	}
				    break;
				case 2:
			    	if ((!riseFrom.equals("") && !riseFrom.equals("init"))) {
			        	afm.forKeySetOperand (STAIR_LANDING_RISE_KEY, rise);
			    	} else {
			        	afm.forKeySetOperand (STAIR_LANDING_RISE_KEY, blank);
			    	}
					if (afm.operandValForKey(STAIR_RUN_KEY) <= 0 && afm.operandValForKey(STAIR_LANDING_RISE_KEY) <= 0) {
			    		afm.resetKeyToDefault(STAIR_LANDING_RISE_KEY);
			    		afm.resetKeyToDefault(STAIR_RUN_KEY);
			    	}
				    break;
				default:
					break;
  			}
        }
        crunchStairs (afm);
		return afm;
    }

    private void crunchStairsRelease (BcDataModel afm, NSMutableArray calcResults, NSMutableArray layoutResults) {
    	afm.calcResults = calcResults;
    	afm.layoutResults = layoutResults;
    }
	
}

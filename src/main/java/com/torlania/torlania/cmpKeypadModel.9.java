package com.torlania.torlania;
import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {

    private char    arcEnteredAs;
    private String  arcFrom;
    private String  diagFrom;
    private String  diamFrom;
    private String  lastTrigEntry;
    private String  pitchFrom;
    private String  riseFrom;
    private String  runFrom;
    private String  secondToLastTrigEntry;
    private boolean clearMeasuredDiag;

    public ccOperand    diameter;
    public ccOperand    rise;
    public ccOperand    run;
    public ccOperand    arcAng;
    public ccOperand    pitch;
    public ccOperand    diagonal;
    public ccOperand    tmpPitch;

/**
 * Builds the diagonal results list from the pitch, rise and run stored under the diag keys,
 * solving whichever legs and angles are missing. It then saves pitch, rise and run back under
 * those same keys, so the next call starts from the solved values.
 */
public void advCrunchDiag(BcDataModel theLocalSettings) {

     theLocalSettings.clearResults();
     // Loading pitch, rise and run from settings first means every branch below works on the
     // stored values, not on leftovers from an earlier call.
     theLocalSettings.operandValueFromKey(tmpPitch, "diagPitch", 20);
     theLocalSettings.operandValueFromKey(rise, "diagRise", 1);
     theLocalSettings.operandValueFromKey(run, "diagRun", 1);

    if (theLocalSettings.analysisType() != 0) {

 	        rise.upgradeUnits(run, diagonal);

 	        // unit-less quantities become lengths in the preferred unit system
 	        if ((run.val != 0 && run.dim == 0) || (rise.val != 0 && rise.dim == 0) ||
 	        		(diagonal.val != 0 && diagonal.dim == 0)) {

 	           	run.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?(run.val > 400)? 'm' : 'M' : 'f');
 	           	rise.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?(rise.val > 400)? 'm' : 'M' : 'f');
 	           	diagonal.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?(diagonal.val > 565)? 'm' : 'M' : 'f');
 	        }

    }

      if ((theLocalSettings.currentRow >= 0) && (theLocalSettings.currentSection >= 0)) {
          NSIndexPath ip = NSIndexPath.indexPathForRowInSection(theLocalSettings.currentRow,
                                                                theLocalSettings.currentSection);
          if (ip != null) {
              String key = theLocalSettings.keyForIndexPath(ip);
              // The "diag" prefix is dropped so the key can be compared with the bare names Pitch,
              // Rise and Run.
              key = key.replaceFirst("diag", "");

              Log.i("aCD","key=["+key+"]");

              // The last two distinct trig entries are recorded only when the key changes, so
              // pressing the same key again keeps the earlier history.
              if (key.equals(lastTrigEntry) == false) {
              if (key.equals("Pitch") || key.equals("Rise") || key.equals("Run") ) {
                  secondToLastTrigEntry = new String(lastTrigEntry);
                    lastTrigEntry = new String(key);
                }
              }
              // A value typed by the user is marked as "entry", which the solve steps below check
              // before deriving it.
              if (key.equals("Pitch")) pitchFrom = "entry";
                  if (key.equals("Rise")) riseFrom = "entry";
                  if (key.equals("Run")) runFrom = "entry";
                }
          }

Log.i("advCrunchDiag", "lastTrigEntry=["+lastTrigEntry+"] 2ndToLast=["+secondToLastTrigEntry+"]");
NSMutableArray newResultArray = new NSMutableArray();

	      // crunchRun and crunchRise run before the zero fallbacks below, so a leg only becomes a
	      // bare zero length if those routines leave it at zero.
	      if ( run.val == 0) crunchRun();
	      if ( rise.val == 0) crunchRise();

	      if ( run.val == 0) run.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?'m' : 'f');
	      if ( rise.val == 0) rise.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys")?'m' : 'f');

	      if (tmpPitch.val == 0) tmpPitch.turnQtyIntoAng('d');

//run - rise triangle

	        if ((trigKeyCombo() & 8) != 0){

	           	 if (((trigKeyCombo() & 0x10)!= 0) &&
	           			 ((runFrom.equals("") == false) && (riseFrom.equals("") == false))) {

	           		 rise.upgradeUnits(run);
	           		 // Pitch is copied only to take its units. The value is then replaced by
	           		 // atan(rise/run) in radians. For example, rise 4 and run 3 give about 0.927
	           		 // rad, or 53.13 degrees.
	           		 tmpPitch.valueFrom(pitch);
	           		 tmpPitch.val = Math.atan(rise.val/run.val);
	           		 tmpPitch.den = 0;
	           		 pitchFrom ="Diag";

	           		 diagonal.valueFrom(rise);

	           		 // The hypotenuse comes from the two legs. Rise 4 and run 3 give a diagonal of
	           		 // 5.
	           		 diagonal.val = Math.sqrt((rise.val * rise.val) + (run.val * run.val));
	           		 diagonal.den = 0;
	           		 diagFrom = "Diag";

	           	 }
	           	 if (((trigKeyCombo() & 0x20) != 0) ||
	                	 ((trigKeyCombo() & 4) !=0)) {

         			 rise.valueFrom(run);
         			 // With run and pitch known, rise = run * tan(pitch). Run 12 at 45 degrees
         			 // gives a rise of 12.
         			 rise.val = (run.val * Math.tan(tmpPitch.val));	// run * tanPitch
         			 rise.den = 0;
         			 riseFrom = "Diag";

         			 diagonal.valueFrom(run);

         			 diagonal.val = Math.sqrt((rise.val * rise.val) + (run.val * run.val));

         			 diagonal.den = 0;

         			 diagFrom = "Diag";
         		}

	           		}

	                 if (((trigKeyCombo() & 0x10) != 0) &&
	                	 (((trigKeyCombo() & 0x20) != 0) || ((trigKeyCombo() & 4) != 0))){

	                     run.valueFrom(rise);

	                     // With rise and pitch known, run = rise / tan(pitch). A pitch of zero
	                     // makes tan zero, so this division has no finite result.
	                     run.val = (rise.val / Math.tan(tmpPitch.val));	// rise/tanPitch
	            		 run.den = 0;
	            		 runFrom = "Diag";

	            		 diagonal.valueFrom(rise);

	            		 diagonal.val = Math.sqrt((rise.val * rise.val) + (run.val * run.val));

	            		 diagonal.den = 0;
	            		 diagFrom = "Diag";

	           		}

	          newResultArray.add("Diagonal");
	          ccOperand newOp1 = new ccOperand();

	          // tmpOp is a shared scratch operand. Each result gets its own fresh copy, because
	          // tmpOp is cleared and reused right after.
	          tmpOp.valueFrom(diagonal);

	          newOp1.valueFrom(tmpOp);

	       	  newResultArray.add(newOp1);
	       	  tmpOp.clear();
	          tmpOp.dim = 20;

	          tmpOp.setDecUnit('d');

	           	 // When both legs are zero, tmpOp stays at its cleared value, so the plumb angle
	           	 // is 0 and the level angle is 90 degrees.
	           	 if (run.val != 0 || rise.val != 0) {
		           if (run.val == 0) {
		        	   // With no run, atan(rise/run) would divide by zero, so the angle comes from
		        	   // asin against the diagonal instead.
		        	   tmpOp.val = Math.asin(rise.val/diagonal.val);
		        	   tmpOp.den = 0;

		           } else if (rise.val == 0) {
		        	   // With no rise, acos(run/diagonal) is used, which gives 0 whenever the
		        	   // diagonal equals the run.
		        	   tmpOp.val = Math.acos(run.val/diagonal.val);
		        	   tmpOp.den = 0;

		           } else {
		        	   tmpOp.val = Math.atan(rise.val/run.val);
			           tmpOp.den = 0;

		           }
	           	 }
	        	   ccOperand newOp2 = new ccOperand();

	           newResultArray.add("Plumb:");

	          newOp2.valueFrom(tmpOp);

	           newResultArray.add(newOp2);

	          // level angle is the complement of the plumb angle
	          tmpOp.val = (1.5707963267948966 - tmpOp.val);
	          tmpOp.den = 0;

		          ccOperand newOp3 = new ccOperand();

		          newResultArray.add("Level:");
		          newOp3.valueFrom(tmpOp);

		           newResultArray.add(newOp3);

		           newResultArray.add("Triangle Area:");

		     	   ccOperand newOp4 = new ccOperand();

		     	  newOp4.valueFrom(run);
		          // The area of a right triangle is half the product of its legs. Run 3 and rise 4
		          // give an area of 6.
		          newOp4.val = ((run.val * rise.val)/2);
		          newOp4.den = 0;
		          if (run.dim == 1) newOp4.dim = 2;

		          newResultArray.add(newOp4);

	          		Log.i("advCrunchDiag", "analysisType=["+theLocalSettings.analysisType()+"]");

	          if (theLocalSettings.analysisType() != 0) {

	 	       double rafterSize = theLocalSettings.doubleForKey("diagRafterSize");
	 	       double plateSize = theLocalSettings.doubleForKey("diagPlateSize");

	 	       // The plumb cut depth equals the rafter depth divided by cos(pitch). A rafter size
	 	       // of 5.5 at 45 degrees gives about 7.78.
	 	       double plumbHeight = rafterSize/Math.cos(tmpPitch.val);
	 	       // HBP is plate size * tan(pitch). The height above the plate, HAP, is whatever is
	 	       // left of the plumb height.
	 	       double HBP = plateSize * Math.tan(tmpPitch.val);
	 	       double HAP = plumbHeight - HBP;

	 	       tmpOp.clear();
    	          tmpOp.turnQtyIntoLen('F');
      	         if (Global.bcPrefs.boolForKey("_MetricKeys")){
      	             tmpOp.setDecUnit('m');
      	         }
      	         else {
      	             tmpOp.setFractUnit('I');
      	         }

      	         newResultArray.add("Plumb Height:");
      	         tmpOp.val = plumbHeight;
      	         ccOperand newRefOp0 = new ccOperand();

      	         newRefOp0.valueFrom(tmpOp);
      	         newResultArray.add(newRefOp0);
      	         newResultArray.add("Height Below Plate (HBP):");
      	         tmpOp.val = HBP;
		         ccOperand newRefOp1 = new ccOperand();

		          newRefOp1.valueFrom(tmpOp);
		          newResultArray.add(newRefOp1);
		          newResultArray.add("Height Above Plate (HAP):");
		          tmpOp.val = HAP;
			     ccOperand newRefOp2 = new ccOperand();

			     newRefOp2.valueFrom(tmpOp);
			     newResultArray.add(newRefOp2);

			     newResultArray.add("D/3 1/3 Rule Test:");
			     // The test passes when HAP is at least two thirds of the plumb height. With a
			     // plumb height of 9 it needs HAP of 6 or more.
			     newResultArray.add(2*plumbHeight/3 <= HAP ? "PASS" : "FAIL");

			     newResultArray.add("D/3 1/3 Rule HAP:");
			     tmpOp.val = 2*plumbHeight/3;
				     ccOperand newRefOp3 = new ccOperand();

				     newRefOp3.valueFrom(tmpOp);
				     newResultArray.add(newRefOp3);

			     newResultArray.add("D/4 Calculation Test:");
			     // Same check with three quarters. A plumb height of 8 needs HAP of 6 or more.
			     newResultArray.add(3*plumbHeight/4 <= HAP ? "PASS" : "FAIL");

			     newResultArray.add("D/4 Calculation HAP:");
			     tmpOp.val = 3*plumbHeight/4;
				     ccOperand newRefOp4 = new ccOperand();

				     newRefOp4.valueFrom(tmpOp);
				     newResultArray.add(newRefOp4);

	          }
	       //***MEASURED DIAGONAL ***

	           	  if (clearMeasuredDiag || run.val == 0 || rise.val == 0) {
	           		  // The measured diagonal is reset whenever either leg is zero. The law of
	           		  // cosines below divides by 2*run*rise, so a zero leg would leave it with no
	           		  // finite result.
	           		  theLocalSettings.resetKeyToDefault("diagMeasuredDiag");
	           		  clearMeasuredDiag = false;
	           	  }

	           	  double measuredDiag = theLocalSettings.doubleForKey("diagMeasuredDiag");
	           	  if (measuredDiag > 0){

	           		  // law of cosines: deviation of the rise/run corner from 90 degrees
	           		  double deltaSquare = Math.acos( (run.val * run.val + rise.val * rise.val
	           		  						- measuredDiag * measuredDiag) / (2 * run.val * rise.val) )
	           		  						 - 1.5707963267948966;
	           		  	// deltaRun is the run that would make the measured diagonal a true
	           		  	// hypotenuse, minus the current run. Rise 4, run 3 and a measured 5.1 give
	           		  	// sqrt(26.01-16)-3, about 0.164.
	           		  	double deltaRun = Math.sqrt(measuredDiag*measuredDiag - rise.val * rise.val) - run.val;
	           		  	// deltaRise is the same idea with the legs swapped. Run 3, rise 4 and a
	           		  	// measured 5.1 give sqrt(26.01-9)-4, about 0.124.
	           		  	double deltaRise = Math.sqrt(measuredDiag*measuredDiag - run.val * run.val) - rise.val;

	           		  newResultArray.add("Out of square:");
	           		  tmpOp.clear();

	           		  tmpOp.val = deltaSquare;
	           		  tmpOp.setDecUnit('d');
	           		  tmpOp.dim = 20;
		           	  ccOperand newRefOp5 = new ccOperand();
					  newRefOp5.valueFrom(tmpOp);
					  newResultArray.add(newRefOp5);

					  newResultArray.add("Change to Rise to make square:");
	           		  tmpOp.valueFrom(rise);
		           	  tmpOp.val = deltaRise;
				      ccOperand newRefOp6 = new ccOperand();
					  newRefOp6.valueFrom(tmpOp);
					  newResultArray.add(newRefOp6);

					  newResultArray.add("Change to Run to make square:");
	           		  tmpOp.valueFrom(run);
		           	  tmpOp.val = deltaRun;
				      ccOperand newRefOp7 = new ccOperand();
					  newRefOp7.valueFrom(tmpOp);
					  newResultArray.add(newRefOp7);

				     	  // deltaRise and deltaRun are reused here. The earlier leg deltas have
				     	  // already been stored in their own operands, so overwriting them does
				     	  // not change those results.
				     	  deltaRise = rise.val * Math.sin(deltaSquare);
						  deltaRun = run.val * Math.sin(deltaSquare);

					newResultArray.add("Rise-Diag corner, gap to square:");
		           	  tmpOp.valueFrom(rise);
		           	  tmpOp.val = deltaRise;
				      ccOperand newRefOp8 = new ccOperand();
					  newRefOp8.valueFrom(tmpOp);
					  newResultArray.add(newRefOp8);

					  newResultArray.add("Run-Diag corner, gap to square:");
		           	  tmpOp.valueFrom(run);
		           	  tmpOp.val = deltaRun;
				      ccOperand newRefOp9 = new ccOperand();
					  newRefOp9.valueFrom(tmpOp);
					  newResultArray.add(newRefOp9);

	           	  }

//***END MEASURED DIAGONAL ***

	          theLocalSettings.calcResults = newResultArray;

	          // Saving happens after the results are built, so the solved legs and pitch become
	          // the stored entries.
	          theLocalSettings.forKeySetOperand("diagPitch", tmpPitch);
	          theLocalSettings.forKeySetOperand("diagRise", rise);
	          theLocalSettings.forKeySetOperand("diagRun", run);

}

/**
 * Solves the circular segment from any two of chord (run), sagitta (rise), diameter and arc angle,
 * depending on which trig keys are set. Returns 0 after setting "Math Error" when a step would
 * divide by zero, and 1 otherwise.
 */
public int crunchArc() {

	    if ((trigKeyCombo() & 1) != 0) {

	        if ((trigKeyCombo() & 0x10) != 0){
	        	  double apothem;
	        	  double demiChord;
	        	  if (runFrom.equals("") == false) {

	                  rise.upgradeUnits(run);
	                  diameter.valueFrom(rise);

	                  if (rise.val == 0.0) {
	                     setLabel2("Math Error");
	                  	return 0;
	                  }

	                 // radius from chord (run) and sagitta (rise)
	                 double CE = (double)((run.val * run.val)/(4*rise.val));

	                 double radius = ((rise.val + CE)/2);

	                  // The apothem is the distance from the centre to the chord. Using the
	                  // figures above it is 5 - 2 = 3. When it is zero the rise equals the radius,
	                  // and the arc tangent below would divide by it.
	                  apothem = radius - rise.val;

	                   if (apothem == 0) {
	                   	 setLabel2("Math Error");
	                     return 0;
	                   }
	                  diameter.val = (2 * radius);
	                  diameter.den = 0;
	                  diamFrom = "Arc";

	                  demiChord = (run.val/2.0);
	        	  }
	        	  else {
		        diameter.upgradeUnits(rise);
		        run.valueFrom(rise);

		        //a = diam/2 - rise
		        //c/2 = sqrt((diam/2)^2 - a^2)
		        // run = 2 * c/2

		          double radius = diameter.val / 2.0;
		          apothem = radius - rise.val;

		          if (apothem == 0.0) {
		          	setLabel2("Math Error");
		            return 0;
		          }

                  // The half chord follows from Pythagoras on the radius and apothem. Radius 5 and
                  // apothem 3 give a half chord of 4, so the run is 8.
                  demiChord = Math.sqrt((radius * radius) - (apothem * apothem));

                  run.val = 2.0 * demiChord;
                  run.den = 0;
                  runFrom = "Arc";

	        	  }
	        	  //arc = 2ArcTan((c/2)/a)
	        	  arcAng.val = 2.0 * Math.atan(demiChord/apothem);
	        	  arcAng.den = 0;
	        	  arcAng.setDecUnit('d');
	        	  arcAng.dim = 20;
	        	  arcFrom = "Arc";
	        	  // Every branch that sets the arc angle also sets the same entered-as code and
	        	  // marks the angle's source as Arc.
	        	  arcEnteredAs = '\u0014';
	        }
                if ((trigKeyCombo() & 8) != 0) {
                   double apothem;
                   double demiChord;

                   if (riseFrom.equals("") == false) {

                	   rise.upgradeUnits(run);
                	   diameter.valueFrom(run);

                	   if (rise.val == 0.0) {
                	  	setLabel2("Math Error");
                    	return 0;
                	   }

                	   double CE = (double)((run.val * run.val)/(4*rise.val));

                	   double radius = ((rise.val + CE)/2);

                	   apothem = radius - rise.val;

                	   if (apothem == 0) {
                       	setLabel2("Math Error");
                		return 0;
                	   }
                	   diameter.val = (2 * radius);
                	   diameter.den = 0;
                	   diamFrom = "Arc";

                	   demiChord = (run.val/2.0);
                   }
                   else {

                   	   diameter.upgradeUnits(run);
	                   rise.valueFrom(run);

	               double radius = diameter.val / 2.0;
	               //a = sqrt((d/2)^2 - (run/2)^2)
	               demiChord = run.val / 2.0;
	               // The apothem comes from the radius and half of the run. When the run equals
	               // the diameter the apothem is zero, which is the half-circle case rejected
	               // below.
	               apothem = Math.sqrt((radius * radius) - (demiChord * demiChord));

	               if (apothem == 0.0) {
	               	setLabel2("Math Error");
	            	return 0;
	               }

	               //rise = d/2 - a
	               rise.val = radius - apothem;
                   rise.den = 0;
	               riseFrom = "Arc";
                	}
                   arcAng.val = 2.0 * Math.atan(demiChord/apothem);
                   arcAng.den = 0;
                   arcAng.setDecUnit('d');
                   arcAng.dim = 20;
                   arcFrom = "Arc";
                   arcEnteredAs = '\u0014';
                }
       }

        if ((trigKeyCombo() & 2) != 0) {

            if ((trigKeyCombo() & 0x10) != 0) {

        	   if (runFrom.equals("Arc")) {

            	// A full-circle angle is refused before the tangent step below.
            	if (arcAng.val == 2 * Math.PI) {
                   	 setLabel2("Math Error");
                   	 return 0;
            	}
            	// The tangent argument is checked against pi so that an exact pi is refused before
            	// tan is called.
            	if (Math.abs(((Math.PI - arcAng.val/2)/2)) == Math.PI) {
                   	setLabel2("Math Error");
                   	return 0;
            	}

            	run.valueFrom(rise);
                // The half chord here is derived from the rise and the arc angle, and the run is
                // twice that.
                double demiChord = rise.val * Math.tan(((Math.PI - arcAng.val/2)/2));
                run.val = 2.0 * demiChord;
                run.den = 0;
                runFrom = "Arc";
        	   }
        	   else  if ((riseFrom.equals("") == false) &&
        	              (runFrom.equals("") == false)) {

                   rise.upgradeUnits(run);

                   diameter.valueFrom(rise);

                   if (rise.val == 0) {
                  	setLabel2("Math Error");
                	return 0;
                   }

                     double CE = (double)((run.val * run.val)/(4*rise.val));

                     double radius = ((rise.val + CE)/2);

                      double apothem = radius - rise.val;

                      if (apothem == 0) {
                      	setLabel2("Math Error");
                    	return 0;
                      }
                      diameter.val = (2 * radius);
                      diameter.den = 0;
                      diamFrom = "Arc";

                      double demiChord = (run.val/2.0);

                      arcAng.val = 2.0 * Math.atan(demiChord/apothem);
                      arcAng.den = 0;
                      arcAng.setDecUnit('d');
                      arcAng.dim = 20;
                      arcFrom = "Arc";
                      arcEnteredAs = '\u0014';
        	   }
        	   else {

        		   if (arcAng.val == 2 * Math.PI) {
                   	 setLabel2("Math Error");
                   	 return 0;
        		   }

        	if (Math.abs(((Math.PI - arcAng.val/2)/2)) == Math.PI) {
            	setLabel2("Math Error");
            	return 0;
        	}

        	run.valueFrom(rise);
            double demiChord = rise.val * Math.tan(((Math.PI - arcAng.val/2)/2));
            run.val = 2.0 * demiChord;
            run.den = 0;
            runFrom = "Arc";

        	   }
            }

            if ((trigKeyCombo() & 8) != 0) {

        	   if (riseFrom.equals("Arc")) {

            	if (arcAng.val == 2 * Math.PI) {
                   	 setLabel2("Math Error");
                   	 return 0;
            	}
            	if (Math.abs(((Math.PI - arcAng.val/2)/2)) == Math.PI) {
                   	setLabel2("Math Error");
                   	return 0;
            	}
                // The rise is the half chord divided by this tangent, so a zero tangent is refused
                // first.
                if (Math.tan(((Math.PI - arcAng.val/2)/2)) == 0) {
                	setLabel2("Math Error");
                	return 0;
                }

            	rise.valueFrom(run);
                double demiChord = (run.val/2.0);
                rise.val = demiChord / Math.tan(((Math.PI - arcAng.val/2)/2));
                rise.den = 0;
                riseFrom = "Arc";
        	   }
        	   else  if ((riseFrom.equals("") == false) &&
        	              (runFrom.equals("") == false)) {

                   rise.upgradeUnits(run);

                   diameter.valueFrom(run);

                   if (rise.val == 0) {
                  	setLabel2("Math Error");
                	return 0;
                   }

                     double CE = (double)((run.val * run.val)/(4*rise.val));

                     double radius = ((rise.val + CE)/2);

                      double apothem = radius - rise.val;

                      if (apothem == 0) {
                      	setLabel2("Math Error");
                    	return 0;
                      }
                      diameter.val = (2 * radius);
                      diameter.den = 0;
                      diamFrom = "Arc";

                      double demiChord = (run.val/2.0);

                      arcAng.val = 2.0 * Math.atan(demiChord/apothem);
                      arcAng.den = 0;
                      arcAng.setDecUnit('d');
                      arcAng.dim = 20;
                      arcFrom = "Arc";
                      arcEnteredAs = '\u0014';
        	   }
        	   else {

        		   if (arcAng.val == 2 * Math.PI) {
                   	 setLabel2("Math Error");
                   	 return 0;
        		   }

        	if (Math.abs(((Math.PI - arcAng.val/2)/2)) == Math.PI) {
            	setLabel2("Math Error");
            	return 0;
        	}
            if (Math.tan(((Math.PI - arcAng.val/2)/2)) == 0) {
            	setLabel2("Math Error");
            	return 0;
            }

        	rise.valueFrom(run);
            double demiChord = (run.val/2.0);
            rise.val = demiChord / Math.tan(((Math.PI - arcAng.val/2)/2));
            rise.den = 0;
            riseFrom = "Arc";

        	   }
            }
        }

            // The branches below repeat the chord-and-sagitta solve whenever both rise and run
            // have a source. They can therefore overwrite values set by the branches above.
            if (((trigKeyCombo() & 4) != 0) &&
                  (riseFrom.equals("") == false) && (runFrom.equals("") == false))
            {

                   rise.upgradeUnits(run);

                   diameter.valueFrom(rise);

                   if (rise.val == 0) {
                  	setLabel2("Math Error");
                	return 0;
                   }

                    double CE = (double)((run.val * run.val)/(4*rise.val));

                     double radius = (double)((rise.val + CE)/2);

                      double apothem = radius - rise.val;

                      if (apothem == 0) {
                      	setLabel2("Math Error");
                    	return 0;
                      }

                      diameter.val = (2 * radius);
                      diameter.den = 0;
                      diamFrom = "Arc";

                      double demiChord = (double)(run.val/2.0);

                     arcAng.val = (double)(2.0 * Math.atan(demiChord/apothem));

                      arcAng.den = 0;
                      arcAng.setDecUnit('d');
                      arcAng.dim = 20;
                      arcFrom = "Arc";
                      arcEnteredAs = '\u0014';

        }

            if (((trigKeyCombo() & 8) != 0) &&
            	(((trigKeyCombo() & 0x20) != 0) || ((trigKeyCombo() & 0x10) != 0)) &&
                      (riseFrom.equals("") == false) && (runFrom.equals("") == false))

                	  {
        		       rise.upgradeUnits(run);
        		       diameter.valueFrom(run);

        		       if (rise.val == 0.0) {
                	  	setLabel2("Math Error");
                    	return 0;
        		       }

        		       double CE = (double)((run.val * run.val)/(4*rise.val));

        		       double radius = ((rise.val + CE)/2);

        		       double apothem = radius - rise.val;

        		       if (apothem == 0) {
                    	setLabel2("Math Error");
                		return 0;
        		       }

        		       diameter.val = (2 * radius);
        		       diameter.den = 0;
        		       diamFrom = "Arc";

        		       double demiChord = (run.val/2.0);

        		       arcAng.val = 2.0 * Math.atan(demiChord/apothem);
        		       arcAng.den = 0;
        		       arcAng.setDecUnit('d');
        		       arcAng.dim = 20;
        		       arcFrom = "Arc";
        		       arcEnteredAs = '\u0014';

        }

        	  if (((trigKeyCombo() & 0x10) != 0) &&
        			   ((trigKeyCombo() & 0x20)!= 0) &&
        		 ((riseFrom.equals("") == false) && (runFrom.equals("") == false))) {

        		   rise.upgradeUnits(run);
        		   diameter.valueFrom(rise);

        		   if (rise.val == 0.0) {
                	setLabel2("Math Error");
                	return 0;
        		   }

        		   double CE = (double)((run.val * run.val)/(4*rise.val));

        		   double radius = ((rise.val + CE)/2);

        		   double apothem = radius - rise.val;

        		   if (apothem == 0) {
                	setLabel2("Math Error");
            		return 0;
        		   }
        		   diameter.val = (2 * radius);
        		   diameter.den = 0;
        		   diamFrom = "Arc";

        		   double demiChord = (run.val/2.0);

        		   arcAng.val = 2.0 * Math.atan(demiChord/apothem);
        		   arcAng.den = 0;
        		   arcAng.setDecUnit('d');
        		   arcAng.dim = 20;
        		   arcFrom = "Arc";
        		   arcEnteredAs = '\u0014';
        	  }

        	  // The final arc angle is copied into Operand whatever branch ran, including when
        	  // none of them did.
        	  Operand.valueFrom(arcAng);

 return 1;
}
}

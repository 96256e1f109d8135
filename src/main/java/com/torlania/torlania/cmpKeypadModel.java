package com.torlania.torlania;

import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class cmpKeypadModel extends BasicKeypadModel {
	public static double hv_hiprun;
	public static double hv_irrun;
	public static ArrayList<ccOperand> tape = new ArrayList<ccOperand>();

	
	public static BcDataModel cmpNVRAM = new BcDataModel
			("cmpNVRAM", "ComponentNVRAM", null, null);
	public ccOperand length = new ccOperand(), width = new ccOperand(), height = new ccOperand(), blocks = new ccOperand(), diameter = new ccOperand(), rise = new ccOperand(),run = new ccOperand(),arcLen = new ccOperand(),arcAng = new ccOperand(),pitch = new ccOperand(),diagonal = new ccOperand(),rakeWall = new ccOperand(),planArea = new ccOperand(),irPitch = new ccOperand(),tmpPitch = new ccOperand(),stack1 = new ccOperand(),sprAng = new ccOperand(),cornerAng = new ccOperand(),actualRiser = new ccOperand(),actualTread = new ccOperand(),blank = new ccOperand();
	private static final int tkcCircle = 0x01;
	private static final int tkcArc = 0x02;
	private static final int tkcDiag = 0x04;
	private static final int tkcRun = 0x08;
	private static final int tkcRise = 0x10;
	private static final int tkcPitch = 0x20;
	public PerViewModel pvConfig = new PerViewModel(); 

	private int densityKeyPressMode;
	private double densityKeyPressValue;
	private int oldArcKeyPressMode;
	private int oldBlockKeyPressDisp;
	private int oldCircKeyPressMode;
	private int oldCmpMtrKeyPressMode;
	private int oldDiagKeyPressMode;
	private int oldDrywallKeyPressMode;
	private int oldFenceKeyPressDisp;
	private int oldFootingKeyPressMode;
	private int oldHeightKeyPressMode;
	private double oldHipVKeyPressHipPitchAngle;
	private double oldHipVKeyPressHipRun;
	private double oldHipVKeyPressIrRun;
	private double oldHipVKeyPressMajorPlanAngle;
	private double oldHipVKeyPressMinorPlanAngle;
	private double oldJackKeyPressDiag;
	private double oldJackKeyPressIncr;
	private double oldJackKeyPressIp;
	private double oldJackKeyPressIrRun;
	private double oldJackKeyPressOc;
	private int oldPitchKeyPressMode;
	private double oldPolygonKeyPressApothem;
	private double oldPolygonKeyPressFullAng;
	private double oldPolygonKeyPressRadius;
	private double oldPolygonKeyPressSides;
	private double oldStairKeyPressNRisers;
	private double oldStairKeyPressResolution;
	private int oldStudsKeyPressDisp;
	private int oldWidthKeyPressMode;
	private int pvPitchMode;
	private int riseKeyPressMode;
	private int runKeyPressMode;
	private final boolean YES = true;
	private final boolean NO = false;
	public boolean pushedOperand = false;
	private int blkSizeMode = -1;
	private boolean pvJackIr = false;
	private int pvJacks = 1;
	private String lastIrregularEntry = "";
	private int pvRw = 0;
	private int oldBlockKeyPressMode = 0;
	private int oldPolygonKeyPressMode = 0;
	private int oldColumnConeMode = -1;
	private int oldJackKeyPressMode = 0;
	private int oldJackKeyPressJacks = 1;
	private boolean oldJackKeyPressIr = false;
	private int oldHipVKeyPressMode = 0;
	private int oldStairKeyPressMode = 1;
	private boolean oldStairKeyPressRiserLimited = false;
	private int oldRoofKeyPressMode = 0;
	private int oldRakeWallKeyPressMode = 0;
	private int oldRakeWallKeyPressRw = 0;
	private final double layoutPortX = 1.0;
	private final double layoutPortY = 1.25;
	private final int stairsLayout_Finished = 3;
	private final int stairsLayout_Rough = 2;
	private final int stairsLayout_Stringer = 1;

	private int pvHeightMode;
	private int pvWidthMode;
	private int pvCircMode;
	private double pvDiag;
	private double pvPolygonSides;
	private double pvIrrun;
	private double pvOc;			// O.C. distance
	private double pvIncr;
	private double pvIp;
	private double pvPolygonApothem;
	private double pvPolygonRadius;
	private double pvPolygonFullAng;
	private int pvArcMode;
	private int pvDiagMode;

	public cmpKeypadModel() {
		clearInstance();
	}

	public void initDisplay () {
		// When an expression is pending, it is shown; otherwise the operand is shown, or the stack
		// if the operand is empty.
		if (e.empty()) {
            if(Operand.empty()) {
                displayOperand(Stack);
            } else {
                displayOperand(Operand);
            }
		} else {
			this.setLabel1(this.e.toString());
		}
        displayStack();
	}

    private char arcEnteredAs;
    private String arcFrom, runFrom, diagFrom, riseFrom, diamFrom;
    private String pitchFrom;
    private String lastTrigEntry, secondToLastTrigEntry, lastTriangleFunction;
    public boolean selfOpMode;
    @Override
    public void init() {
        super.init();
        loadOps();
        selfOpMode = false;
    	loadNVRAM();		
		initDisplay();
        riseFrom = "init";
        runFrom = "init";
    }
    public static boolean saved = false;
    @Override
    public void close() {
    	super.close();
    	// The static flag makes the save happen once per process, even if close is called on more
    	// than one instance.
    	if (!saved) {
    		saveNVRAM();
            saveOps();
        	saved = true;
    	}
    }
    
    /*
     * loadNVRAM 
     * 
     * Load TorlaNia values from NVRAM
     */
	void loadNVRAM() {
    	cmpNVRAM.operandValueFromKey (length,"_length",1);
    	cmpNVRAM.operandValueFromKey (width,"_width",1);
    	cmpNVRAM.operandValueFromKey (height,"_height",1);
    	cmpNVRAM.operandValueFromKey (blocks,"_blocks",2);
    	cmpNVRAM.operandValueFromKey (diameter,"_diameter",1);
    	cmpNVRAM.operandValueFromKey (rise,"_rise",1);
    	cmpNVRAM.operandValueFromKey (run,"_run",1);
    	cmpNVRAM.operandValueFromKey (arcLen,"_arcLen",1);
    	cmpNVRAM.operandValueFromKey (arcAng,"_arcAng",20);
    	cmpNVRAM.operandValueFromKey (pitch,"_pitch",20);
    	cmpNVRAM.operandValueFromKey (diagonal,"_diagonal",1);
    	cmpNVRAM.operandValueFromKey (rakeWall,"_rakeWall",1);
    	cmpNVRAM.operandValueFromKey (planArea,"_planArea",2);
    	cmpNVRAM.operandValueFromKey (irPitch,"_irPitch",20);
    	cmpNVRAM.operandValueFromKey (tmpPitch,"_tmpPitch",20);
    	cmpNVRAM.operandValueFromKey (stack1,"_stack1",0);
    	cmpNVRAM.operandValueFromKey (sprAng,"_sprAng",20);
    	cmpNVRAM.operandValueFromKey (cornerAng,"_cornerAng",20);
    	// The angle fields are loaded with a different code than the lengths and are adjusted
    	// after loading; settings are written back right away so the store holds the adjusted
    	// values.
    	fixAngles();
    	cmpNVRAM.saveMySettings();
    }
    
    /*
     * saveNVRAM
     * Save TorlaNia values to NVRAM
     */
    void saveNVRAM() {
    	cmpNVRAM.forKeySetOperand("_length",length);
    	cmpNVRAM.forKeySetOperand("_width",width);
    	cmpNVRAM.forKeySetOperand("_height",height);
    	cmpNVRAM.forKeySetOperand("_blocks",blocks);
    	cmpNVRAM.forKeySetOperand("_diameter",diameter);
    	cmpNVRAM.forKeySetOperand("_rise",rise);
    	cmpNVRAM.forKeySetOperand("_run",run);
    	cmpNVRAM.forKeySetOperand("_arcLen",arcLen);
    	cmpNVRAM.forKeySetOperand("_arcAng",arcAng);
    	cmpNVRAM.forKeySetOperand("_pitch",pitch);
    	cmpNVRAM.forKeySetOperand("_diagonal",diagonal);
    	cmpNVRAM.forKeySetOperand("_rakeWall",rakeWall);
    	cmpNVRAM.forKeySetOperand("_planArea",planArea);
    	cmpNVRAM.forKeySetOperand("_irPitch",irPitch);
    	cmpNVRAM.forKeySetOperand("_tmpPitch",tmpPitch);
    	cmpNVRAM.forKeySetOperand("_stack1",stack1);
    	cmpNVRAM.forKeySetOperand("_sprAng",sprAng);
    	cmpNVRAM.forKeySetOperand("_cornerAng",cornerAng);
    	cmpNVRAM.saveMySettings();
    }
    
	void loadTape() {
		//		Prepare the file name
		String nvramFile = new String ("TorlaNia.tape");
		//		Fill the tape from a file
		try {
			ccOperand tmpOp = new ccOperand();
			InputStream in = Global.appContext.openFileInput(nvramFile);
			if (in != null) {
				InputStreamReader inputReader = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(inputReader,200);
				//  Get and convert the number of values in the file.
				tmpOp.fromBundleString(reader.readLine());
				// The first line holds the count of entries that follow; a bad or short file ends
				// in the Throwable handler with a toast.
				int count = (int)tmpOp.val;
				for (int i=0; i<count; i++) {
					ccOperand tmpOp1 = new ccOperand();
					tmpOp1.fromBundleString(reader.readLine());
					// Entries are appended to the static tape, so loading twice without clearing
					// it doubles the entries.
					tape.add(tmpOp1);
				}
			}
			// If openFileInput returned null, this line throws and is handled by the generic
			// catch.
			in.close();
		}
		catch (java.io.FileNotFoundException e) {
			Log.w("cmpKeypadModel", "tape file ["+nvramFile+"] not found");
		}
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " + T.toString(), 2000).show();
		}
	}
	void saveTape() {
		//  Prepare the file name
		String nvramFile = new String ("TorlaNia.tape");
		// Write the strings to the file
		try {
			OutputStreamWriter out = new OutputStreamWriter(Global.appContext.openFileOutput(nvramFile, 1));
			// The count is written first so loadTape knows how many lines to read. Null entries
			// are skipped but still counted, so a tape holding nulls writes fewer lines than the
			// count says.
			out.write(new Integer(tape.size()).toString() + "\n");
			for (int i=0; i<tape.size(); i++) {
				ccOperand entry = tape.get(i);
				if (entry != null) {
					String entryString = entry.toBundleString() + "\n";
					out.write(entryString);
				}
			}
			out.close();
		}
		catch (java.io.FileNotFoundException e) {
			Log.w("BasicKeypadModel", "NVRAM file ["+nvramFile+"] not found");
		}
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " + T.toString(), 2000).show();
		}
	}
    private boolean clearMeasuredDiag = false;

    public void clearInstance() {
        length.clear();
        width.clear();
        height.clear();
        blocks.clear();
        diameter.clear();
        rise.clear();
        run.clear();
        arcLen.clear();
        arcAng.clear();
        diagonal.clear();
        rakeWall.clear();
        planArea.clear();
        irPitch.clear();
        // tmpPitch is copied from pitch instead of being cleared, so a stored pitch survives a
        // full clear.
        tmpPitch.valueFrom(pitch);
        stack1.clear();
    	Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", 20);
    	cornerAng.clear();
        actualRiser.clear();
        actualTread.clear();
        fixAngles();
        // This choice is overwritten by the reset of lastTrigEntry a few lines below; only
        // pitchFrom keeps it.
        if (tmpPitch.val != 0.0) {
            pitchFrom = "init";
            lastTrigEntry = "Pitch";
        } else {
            pitchFrom = "";
            lastTrigEntry = "";
        }
        riseFrom = "";
        runFrom = "";
        diagFrom = "";
        arcFrom = "";
        diamFrom = "";
        // Not a letter on purpose, so the arc entry matches no entry kind until one is set.
        arcEnteredAs = 0x14;       // this is ASCII DC4
        lastTrigEntry = "";
        secondToLastTrigEntry = "";
        lastTriangleFunction = "";
        Operand.clear();
        Stack.clear();
        selfOpMode = false;
        clearMeasuredDiag = true;
    }

    @Override
	public void clrKeyPress() {
		// Pressing clear twice in a row wipes all stored component values; a single press only
		// leaves self-op mode and clears the stack.
		if (thisButton.equals(lastButton)) {
			clearInstance();
		} else {
            if(selfOpMode) {
                Stack.clear();
                stack1.clear();
                selfOpMode = false;
            }
        }
		// The base clear runs after the instance state is reset, whichever branch was taken.
		super.clrKeyPress();
        pushedOperand = false;
	}
	
	@Override
	public void convKeyPress(char key) {
		getOperand();
		e.clear();
		int count = tape.size();
		ccOperand stackCopy;

		// The 'b' conversion only applies when the last two tape entries and the operand are plain
		// quantities and the pending op is a multiply, so it reads them as inches by inches by
		// feet.
		if (count >= 2
    			&& Operand.dim == 0
    			&& key == 'b') {
    		if (Stack.op == 'x') {
    			ccOperand tmpOp0 = tape.get(count - 2);
    			// If either factor already has a unit, this conversion stops with an error and
    			// super.convKeyPress is not reached.
    			if (tmpOp0.dim != 0) {
    				setLabel2("Dimensional Error");
    				return;
    			}
    			tmpOp0.turnQtyIntoLen('I');
    			tmpOp0 = tape.get(count - 1);
    			if (tmpOp0.dim != 0) {
    				setLabel2("Dimensional Error");
    				return;
    			}
    			tmpOp0.turnQtyIntoLen('I');
				// Both earlier tape entries are changed in place to inch lengths so the tape shows
				// them with units before the volume line is added.
				Stack.turnQtyIntoArea('I');
				Operand.turnQtyIntoLen('F');
				Operand.op = '=';
				addToTape(Operand);
				// create a copy of the Stack 
				stackCopy = new ccOperand();
				stackCopy.valueFrom(Stack);
				Stack.valueFrom(Operand);
				// The volume is the area on the stack times the length in the operand; it is
				// marked dim 3 with den 0, and the stack then takes the length.
				Operand.val *= stackCopy.val;
				Operand.den = 0;
				Operand.dim = 3;
				Operand.op = 0;
				
		        Operand.toDecVolStringUsingUnit(key);
				addToTape(Operand);
				setLabel2("");
    		}
		}
		super.convKeyPress(key);
	}

    /**
     * Builds a bit mask of the last two trig entries, one bit per kind, so the pair can be
     * compared no matter which order they came in. A repeated entry sets only one bit.
     */
    public int trigKeyCombo () {
		int result = 0;
    	if (lastTrigEntry.equals("Pitch")) {
    		result |= tkcPitch;
    	}
    	if (lastTrigEntry.equals("Rise")) {
    		result |= tkcRise;
    	}
    	if (lastTrigEntry.equals("Run")) {
    		result |= tkcRun;
    	}
    	if (lastTrigEntry.equals("Diag")) {
    		result |= tkcDiag;
    	}
    	if (lastTrigEntry.equals("Arc")) {
    		result |= tkcArc;
    	}
    	if (lastTrigEntry.equals("Circle")) {
    		result |= tkcCircle;
    	}
    	if (secondToLastTrigEntry.equals("Pitch")) {
    		result |= tkcPitch;
    	}
    	if (secondToLastTrigEntry.equals("Rise")) {
    		result |= tkcRise;
    	}
    	if (secondToLastTrigEntry.equals("Run")) {
    		result |= tkcRun;
    	}
    	if (secondToLastTrigEntry.equals("Diag")) {
    		result |= tkcDiag;
    	}
    	if (secondToLastTrigEntry.equals("Arc")) {
    		result |= tkcArc;
    	}
    	if (secondToLastTrigEntry.equals("Circle")) {
    		result |= tkcCircle;
    	}
    	return result;
    }

    /*
     * sinCosTan
     *
     * Perform the trig function with the input being a ccOperand.
     *   doesn't return a value cause you just need to check the label for
     *   errors.
     */
    public void sinCosTan() {
        // The index reports the entry state: 0 for an empty operand, which acts as an input of 0,
        // 1 for a failed check, and 2 for a usable value.
        switch (funcPrecheckMap.
                indexOf(this.precheckParameter(tmpOp, "", 20))) {
            case 0:
                /*
                 * input Operand is empty
                 */
                if (thisButton.equals("SIN")) {
                    Operand.clear();
                    Operand.val = Math.sin(0.0);
                } else if (thisButton.equals("COS")) {
                    Operand.clear();
                    Operand.val = Math.cos(0.0);
                } else if (thisButton.equals("TAN")) {
                    Operand.clear();
                    Operand.val = Math.tan(0.0);
                } else {
                    setLabel2("Entry Error");
                    return;
                }
                break;
            case 1:
                Log.e("TorlaNia", "sinCosTan: err");
                return;
            case 2:
                if (tmpOp.dim == 0) {
                    // A plain number is read as an angle in degrees, or as a percent grade when
                    // the op is '%'.
                    if (tmpOp.op == '%')
                        tmpOp.turnQtyIntoAng('%');
                    else
                        tmpOp.turnQtyIntoAng('d');
                }

                if (thisButton.equals("SIN")) {
                    Operand.clear();
                    Operand.val =
                            Math.sin(tmpOp.val);
                } else if (thisButton.equals("COS")) {
                    Operand.clear();
                    Operand.val =
                            Math.cos(tmpOp.val);
                } else if (thisButton.equals("TAN")) {
                    // tan is undefined at odd multiples of pi/2
                    double quantity = (tmpOp.val + Math.PI / 2) / Math.PI;
                    // The int cast truncates toward zero, so for a negative quantity the fraction
                    // is negative; it is still 0 only for whole numbers, which is all the test
                    // needs.
                    double intpart = (double) ((int) quantity);
                    double fractpart = quantity - intpart;
                    if (fractpart == 0) {
                        setLabel2("Math Error");
                        return;
                    }
                    Operand.clear();
                    Operand.val =
                            Math.tan(tmpOp.val);
                } else {
                    setLabel2("Entry Error");
                    return;
                }
                break;
        }

        setLabel2("");
        this.e.clear();
        displayOperand(Operand);
    }

    /*
     * aSinCosTan
     *
     * Perform the trig function with the input being a ccOperand.
     *   doesn't return a value cause you just need to check the label for
     *   errors.
     */
    public void aSinCosTan() {
        switch (funcPrecheckMap.
                indexOf(this.precheckParameter(tmpOp, "", 0x00))) {
            case 0:
                /*
                 * input Operand is empty
                 */
                if (thisButton.equals("SIN")) {
                    Operand.clear();
                    Operand.val = Math.asin(0.0);
                } else if (thisButton.equals("COS")) {
                    Operand.clear();
                    Operand.val = Math.acos(0.0);
                } else if (thisButton.equals("TAN")) {
                    Operand.clear();
                    Operand.val = Math.atan(0.0);
                } else {
                    setLabel2("Entry Error");
                    return;
                }
                break;
            case 1:
                if(Global.debug) {
                    Log.i("TorlaNia", "aSinCosTan: err");
                }
                return;
            case 2:
                // Inverse trig functions only take plain ratios; anything with a unit gives an
                // error.
                if (tmpOp.dim != 0) {
                    setLabel2("Math Error");
                    return;
                }
                // On an empty operand the ASIN, ACOS and ATAN buttons fall to the error branch,
                // because that case only checks for SIN, COS and TAN.
                char op = tmpOp.op;
                if (thisButton.equals("ASIN")) {
                    Operand.clear();
                    Operand.val = Math.asin(tmpOp.val);

                } else if (thisButton.equals("ACOS")) {
                    Operand.clear();
                    Operand.val = Math.acos(tmpOp.val);
                } else if (thisButton.equals("ATAN")) {
                    Operand.clear();
                    Operand.val = Math.atan(tmpOp.val);
                } else {
                    setLabel2("Entry Error");
                    return;
                }
        }
        // The result is in radians from Math and is marked as an angle shown in degrees.
        Operand.dim = 0x014;
        Operand.setDecUnit('d');
        setLabel2("");
        e.clear();
        displayOperand(Operand);
    }

    /*
     * Baluster function
     *
     */

    public BcDataModel advViewBalusterKeyPress() {
        // If reflection fails, method stays null and the model is built without a callback;
        // crunchBaluster is still called directly below.
        Method method = null;
        try {
            method =
                    this.getClass().
                            getMethod("crunchBaluster",
                                    BcDataModel.class);
        } catch (Throwable T) {
            Log.e("TorlaNia", "Couln't reference method \"crunchBaluster\" " +
                    "error = ["+T+"]");
        }
        BcDataModel balusterModel =
                new BcDataModel
                        ("Balstr", "Baluster Function",this,method);

        // This is a one-time reset flag: the presets for the current unit system are loaded, then
        // the flag is cleared so later calls keep the user's values.
        if (Global.bcPrefs.boolForKey(balusterModel.shortName + "Reset")) {
            balusterModel.loadPresetsForUnitSystem(Global.bcPrefs.
                    valueStringForKey("unitSystem"));
            Global.bcPrefs.forKeySetBool(balusterModel.shortName + "Reset",
                    false);
        }

        switch (funcPrecheckMap.indexOf(this.functionPrecheckForOperand
        		(tmpOp, "Rail Span", 1))) {
            case 2:
                if (tmpOp.val != 0 &&
                        tmpOp.dim == 1) {
                    balusterModel.forKeySetOperand("balusterRun",
                            tmpOp);
                    break;
                }
                // not a usable span: fall back to the stored values
            case 0:
            case 1:
                int parameterCount = 0;
                // This counts pitch as a given unless it came from the stored value at startup;
                // with three or more of pitch, run, rise and diagonal known, the triangle is
                // solved and its diagonal and pitch feed the baluster.
                if (!pitchFrom.equals("init")) {
                    parameterCount++;
                }
                if (!runFrom.equals("")) {
                    parameterCount++;
                }
                if (!riseFrom.equals("")) {
                    parameterCount++;
                }
                if (!diagFrom.equals("")) {
                    parameterCount++;
                }
                if (parameterCount > 2) {
                    crunchPitchRiseRunDiag();
                    balusterModel.forKeySetOperand("balusterRun",
                            diagonal);
                    balusterModel.forKeySetOperand("balusterAngle",
                            tmpPitch);
                    Operand.valueFrom(diagonal);
                } else {
                	if (run.val != 0.0) {
                        balusterModel.forKeySetOperand("balusterRun", run);
                        // The balusterAngle is set from the blank operand turned into a degree
                        // angle, then blank is cleared so the shared scratch operand holds no
                        // value.
                        blank.turnQtyIntoAng('d');
                        balusterModel.forKeySetOperand("balusterAngle",blank);
                        blank.clear();
                        Operand.valueFrom (run);
                	} else  {
                        // With no run entered, the stored baluster run is loaded back into run so
                        // the display and crunchBaluster agree.
                        balusterModel.operandValueFromKey(run,
                                "balusterRun", 1);
                        Operand.valueFrom (run);
                	}
                }
                displayOperand(Operand);
                break;

        }

        crunchBaluster(balusterModel);
        return balusterModel;
    }

   	/*
   	 * opFromTape
   	 */
   public void opFromTape (int i) {
	   	// This copies the value, so later edits to Operand leave the tape entry unchanged; an
	   	// index outside the tape throws.
	   	Operand.valueFrom(tape.get(i));
		this.e.clear();
		displayOperand(Operand);
		displayStack();
   }
}

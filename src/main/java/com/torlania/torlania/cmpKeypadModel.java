package com.torlania.torlania;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;
import com.torlania.pdfBuilder.PDFBuilder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Keypad model for the construction calculator. Operand holds the value being built, Stack holds
 * the left side and its pending op, and e holds the digits still being typed.
 */
public class cmpKeypadModel extends BasicKeypadModel {
	public static double hv_hiprun;			//Hip/Valley Major (rectangular) run
	public static double hv_irrun;			//Hip/Valley Minor (irregular) run
    /**
     * A single tape is shared by every model instance.
     */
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
		String nvramFile = "TorlaNia.tape";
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
		String nvramFile = "TorlaNia.tape";
		// Write the strings to the file
		try {
			OutputStreamWriter out = new OutputStreamWriter(Global.appContext.openFileOutput(nvramFile, Context.MODE_PRIVATE));
			// The count is written first so loadTape knows how many lines to read. Null entries
			// are skipped but still counted, so a tape holding nulls writes fewer lines than the
			// count says.
			out.write(tape.size() + "\n");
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
    	Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", dim_.Ang);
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
        arcEnteredAs = dim_.Ang;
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
    			&& Operand.dim == dim_.Qty
    			&& key == 'b') {
    		if (Stack.op == 'x') {
    			ccOperand tmpOp0 = tape.get(count - 2);
    			// If either factor already has a unit, this conversion stops with an error and
    			// super.convKeyPress is not reached.
    			if (tmpOp0.dim != dim_.Qty) {
    				setLabel2("Dimensional Error");
    				return;
    			}
    			tmpOp0 = tape.get(count - 1);
    			if (tmpOp0.dim != dim_.Qty) {
    				setLabel2("Dimensional Error");
    				return;
    			}
    			tape.get(count - 2).turnQtyIntoLen('I');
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
				Operand.dim = dim_.Vol;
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
                indexOf(this.precheckParameter(tmpOp, "", dim_.Ang))) {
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
                if (tmpOp.dim == dim_.Qty) {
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
                if (thisButton.equals("ASIN")) {
                    Operand.clear();
                    Operand.val = Math.asin(0.0);
                } else if (thisButton.equals("ACOS")) {
                    Operand.clear();
                    Operand.val = Math.acos(0.0);
                } else if (thisButton.equals("ATAN")) {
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
                if (tmpOp.dim != dim_.Qty) {
                    setLabel2("Math Error");
                    return;
                }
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
            case fpEntry:
                if (tmpOp.val != 0 &&
                        tmpOp.dim == dim_.Len) {
                    balusterModel.forKeySetOperand("balusterRun",
                            tmpOp);
                    break;
                }
                // not a usable span: fall back to the stored values
            case fpDisplay:
            case fpError:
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
                                "balusterRun", dim_.Len);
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




	@SuppressWarnings("unchecked")
	public void crunchBaluster(BcDataModel sender) {
		NSMutableArray		vout;				// calc value output array
		double				bco;				// space clear open
		double				gap = 0.0;			// open space between members
		double				rake, tmpw;
		int					i, j;
		String				ostr;

		vout = new NSMutableArray();

		sender.clearResults();

		ccOperand span = new ccOperand();
		sender.operandValueFromKey(span, "balusterRun", dim_.Len);
		ccOperand pwidth = new ccOperand();
		sender.operandValueFromKey(pwidth, "balusterMemberWidth", dim_.Len);
		ccOperand space = new ccOperand();
		int ends = sender.numberOfSelectedSubRowsForIndexPath(sender.indexPathForKey("balusterEnds"));
		double angle = sender.operandValForKey("balusterAngle");

		// Below a cosine of 0.2 (about 78 degrees from vertical) every later division by
		// cos(angle) blows up the spacing, so the calculation stops with an error message and no
		// results.
		if (Math.abs(Math.cos(angle)) < 0.2) {
			sender.errorMsg = "Unworkable Member Angle.  Try a smaller angle from vertical.";
			return;
		}

		j = 0;
		// Analysis 1 takes a member count, analysis 2 a desired on-center spacing, and analysis 0
		// a maximum open space; j ends up as the total member count, end members included.
		switch(sender.analysisType()) {
			case 1:
				j = (int)(sender.operandValForKey("balusterNumberOfMembers") - ends);
				// The count entered includes the end members, so those are subtracted first; n
				// members leave n+1 gaps. For example, a run of 36 with width 1.5, 2 ends and 8
				// members gives j=6 and a gap of (36-12)/7, about 3.43.
				gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				j += ends;
				break;
			case 2:
				bco = sender.operandValForKey("balusterDesiredOnCenterSpacing") - pwidth.val;
				// The floor gives the largest count whose spacing is not below the desired one;
				// the next two lines compare that count with one extra member and keep whichever
				// gap lands closer to the desired open space.
				j = (int)Math.floor( (span.val * Math.cos(angle) - pwidth.val * ends - bco) / (pwidth.val + bco) );
				gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				rake = (span.val * Math.cos(angle) - pwidth.val * ((j + 1) + ends)) / ((j + 1) + 1.0);
				if (Math.abs(gap - bco) < Math.abs(rake - bco)) {
					gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);  // don't add member, leave j as is...
				} else {
					gap = rake;  j++;
				}
				j += ends;
				vout.add("Number of Members");
				ccOperand f8str = new ccOperand(j);
				vout.add(f8str);
				break;
			case 0:
				bco = sender.operandValForKey("balusterMaxOpenSpace");
				j = 0;
				// The loop adds one member at a time until the gap is no larger than the maximum,
				// so at least one intermediate member is always placed, even when the run alone
				// would already fit.
				do {
					j += 1;
					gap = (span.val * Math.cos(angle) - pwidth.val * (j + ends)) / (j + 1.0);
				} while (gap > bco);
				j += ends;
				vout.add("Number of Members");
				ccOperand f8str2 = new ccOperand(j);
				vout.add(f8str2);
				break;
		}

		if (angle != 0.0) {
			sender.forKeySetTitleString("balusterRun", "Rake Run:");
			vout.add("On-Center Spacing on Rake");
		} else {
			sender.forKeySetTitleString("balusterRun", "Run:");
			vout.add("On-Center Spacing");
		}

		// Copying the run first gives the result the same units as the entry; den is cleared so
		// the value shows as a decimal and not as a fraction.
		space.valueFrom(span);
		// On-center spacing is measured along the rake, so the level distance of member width plus
		// gap is divided by cos(angle).
		space.val = (pwidth.val + gap) / Math.cos(angle);
		space.den = 0;
		ccOperand r0str = new ccOperand();
		r0str.valueFrom(space);
		vout.add(r0str);

		if (angle != 0.0) {
			vout.add("True Open Space between Members");
		} else {
			vout.add("Open Space between Members");
		}
		ccOperand f2str = new ccOperand();
		f2str.valueFrom(span);
		f2str.val = gap;
		f2str.den = 0;
		vout.add(f2str);

		if (angle != 0.0) {
			vout.add("Open Space between Members on Rake");
			ccOperand f4str = new ccOperand();
			f4str.valueFrom(span);
			f4str.den = 0;
			f4str.val = gap / Math.cos(angle);
			vout.add(f4str);
		}

		// write locations table
		NSMutableArray positions = new NSMutableArray();
		ccOperand loc = new ccOperand();
		loc.valueFrom(span);
		loc.den = 0;
		loc.val = 0.0;
		String ref = sender.valueStringForKey("balusterLayoutMarks");
		// Marks are normally at member centers. Leading and trailing edge move the starting point
		// back or forward by half a member width along the rake.
		if (ref.equals("leading edge"))
			loc.val -= pwidth.val / 2.0 / Math.cos(angle);
		else if (ref.equals("trailing edge"))
			loc.val += pwidth.val / 2.0 / Math.cos(angle);

		i = 0;
		// The first end member sits half a width in from the start. After it, loc is moved to its
		// far edge, so each later step only needs to add the gap and a half width.
		if (sender.forIndexPathIsSubRowSelected(sender.indexPathForKey("balusterEnds"), 0)) {
			loc.val += pwidth.val / 2 / Math.cos(angle);
			i += 1;
			ostr = "Member " + i;
			positions.add(ostr);
			ccOperand locOp = new ccOperand();
			locOp.valueFrom(loc);
			positions.add(locOp);
			// Each position entry is a triple of label, location and an Integer 0, and every
			// member added must keep that shape.
			positions.add(Integer.valueOf(0));
			loc.val += pwidth.val / 2 / Math.cos(angle);
		}

		// When the ends are selected, i starts at 1, so this loop places the remaining members up
		// to the total j.
		while (i + 1 <= j) {
			tmpw = (pwidth.val / 2.0 + gap) / Math.cos(angle);
			loc.val += tmpw;
			i += 1;
			ostr = "Member " + i;
			positions.add(ostr);
			ccOperand locOp = new ccOperand();
			locOp.valueFrom(loc);
			positions.add(locOp);
			positions.add(Integer.valueOf(0));
			loc.val += pwidth.val / 2 / Math.cos(angle);
		}

		// With an angle, the entered run is kept as the diagonal and the level run is worked out
		// from it; both are stored for the triangle function, and the diagonal counts as the last
		// trig entry.
		if (angle != 0.0) {
			diagonal.valueFrom(span);
			diagFrom = "entry";
			span.val = span.val * Math.cos(angle);  // correct for actual run
			run.valueFrom(span);
			runFrom = "entry";
			secondToLastTrigEntry = "Run";
			lastTrigEntry = "Diag";
			lastTriangleFunction = "Diag";
		} else {
			run.valueFrom(span);
			runFrom = "entry";
			// This copies lastTrigEntry, so it must already be set at this point; when it is null
			// the constructor throws.
			secondToLastTrigEntry = lastTrigEntry;
			lastTrigEntry = "Run";
			lastTriangleFunction = "Run";
		}

		sender.calcResults = vout;
		sender.layoutResults = positions;
	}

	public void setCornerToDefault(BcDataModel sender) {
		sender.operandValueFromKey(cornerAng, "cmpmtrCornerAngle", dim_.Ang);
	}

	// Compound Miters

	public BcDataModel advViewCmpMtrKeyPress() {
		// check binds to unit prefs if pref changed and sets
		// cornerAng if default is called
		String					fstr;
		BcDataModel				aModel;
		Method					mtd = null;

		try {
			Class[] argTypes = new Class[] { BcDataModel.class };
			// If the lookup fails, mtd stays null and the model is built without a callback; the
			// error is logged and the calculation still runs directly below.
			mtd = this.getClass().getMethod("crunchCmpMtr", argTypes);
		} catch (Throwable t) {
			Log.e("TorlaNia", "Couln't reference method \"" + "crunchCmpMtr" + "\" error = [" + t + "]");
		}
		aModel = new BcDataModel("CmpMtr", "Compound + Simple Miters", this, mtd);

		// A reset flag reloads the presets for the current unit system only once, and the flag is
		// then cleared.
		if (Global.bcPrefs.boolForKey(aModel.shortName + "Reset")) {
			aModel.loadPresetsForUnitSystem(Global.bcPrefs.valueStringForKey("unitSystem"));
			Global.bcPrefs.forKeySetBool(aModel.shortName + "Reset", false);
		}

		fstr = functionPrecheckForOperand(cornerAng, "Corner Angle", dim_.Ang);

		switch (funcPrecheckMap.indexOf(fstr)) {
			case fpDisplay:
			case fpEntry:
				// Zero means no angle was entered, so the stored default corner angle is used
				// instead.
				if (cornerAng.val == 0) {
					setCornerToDefault(aModel);
				} else if (Math.abs(cornerAng.val) < 3 && cornerAng.dim == dim_.Qty) {
					setLabel2("Math Error");
					return null;
				} else if (Math.abs(cornerAng.val) < 25 && cornerAng.dim == dim_.Qty) {
					// a small plain number is taken as a count of corners
					cornerAng.val = (Math.floor(Math.abs(cornerAng.val)) - 2) * Math.PI / Math.floor(Math.abs(cornerAng.val));
					cornerAng.den = 0;
					cornerAng.dim = dim_.Ang;
					cornerAng.setDecUnit('d');
				} else if (cornerAng.dim == dim_.Qty) {
					// Any other plain number is taken as degrees and changed to radians, which is
					// what dim 20 holds.
					cornerAng.val = Math.abs(cornerAng.val) * Math.PI / 180.0;
					cornerAng.den = 0;
					cornerAng.dim = dim_.Ang;
					cornerAng.setDecUnit('d');
				}
				// A corner of plus or minus 360 degrees, or one whose half-angle tangent is zero,
				// would make the miter formulas divide by zero, so the default is used instead.
				if (Math.abs(cornerAng.val / 2.0) == Math.PI) {
					setCornerToDefault(aModel);
				}
				if (Math.tan(cornerAng.val / 2.0) == 0.0) {
					setCornerToDefault(aModel);
				}
				break;
			case fpError:
				setCornerToDefault(aModel);
				break;
			default:
				break;
		}

		aModel.forKeySetOperand("cmpmtrCornerAngle", cornerAng);

		crunchCmpMtr(aModel);

		e.clear();
		displayOperand(Operand);

		return aModel;
	}

	@SuppressWarnings("unchecked")
	public void crunchCmpMtr(BcDataModel sender) {
		NSMutableArray		vout;				// calc output array
		boolean				folding;

		vout = new NSMutableArray();

		sender.clearResults();

		ccOperand cornerAng = new ccOperand();
		sender.operandValueFromKey(cornerAng, "cmpmtrCornerAngle", dim_.Ang);

		ccOperand springAng = new ccOperand();
		sender.operandValueFromKey(springAng, "cmpmtrSpringAngle", dim_.Ang);

		ccOperand numOfCorners = new ccOperand();
		sender.operandValueFromKey(numOfCorners, "cmpmtrCorners", dim_.Qty);

		String resultAs = sender.valueStringForKey("cmpmtrResultsAs");
		if (resultAs.equals("Protractor")) {
			folding = true;
		} else
			folding = false;

		// Row 2 means the corner count was edited, so the angle is derived from it. Any other row
		// except 1 derives the count from the angle, where n = 2pi/(pi - angle) reverses the
		// interior-angle formula. Row 1 changes neither.
		switch (sender.currentRow) {
		case 1:
			break;
		case 2: // number of corners present, computing angle
			if (Math.abs(numOfCorners.val) < 3) {
				sender.errorMsg = "Error: Need at least 3 corners!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}

			// This is the same interior-angle formula the key press uses, so both paths give the
			// same angle for the same count.
			cornerAng.val = (Math.floor(Math.abs(numOfCorners.val)) - 2) * Math.PI / Math.floor(Math.abs(numOfCorners.val));
			cornerAng.den = 0;
			cornerAng.dim = dim_.Ang;
			cornerAng.setDecUnit('d');
			sender.forKeySetOperand("cmpmtrCornerAngle", cornerAng);
			break;
		default:
			if (cornerAng.val == 0) {
				sender.errorMsg = "Math Error: Zero Value";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			// These checks keep the tan(corner/2) divisions below from going to zero or infinity.
			if (Math.abs(cornerAng.val / 2.0) == Math.PI) {
				sender.errorMsg = "Math Error: this angle is not a corner!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			if (Math.tan(cornerAng.val / 2.0) == 0.0) {
				sender.errorMsg = "Math Error: this angle is not a corner!";
				sender.calcResults = vout;
				sender.layoutResults = null;
				return;
			}
			numOfCorners.val = 2.0 * Math.PI / (Math.PI - cornerAng.val);
			numOfCorners.den = 0;
			sender.forKeySetOperand("cmpmtrCorners", numOfCorners);
			break;
		}

		ccOperand f8str = new ccOperand();
		f8str.valueFrom(cornerAng);

		if (folding) {
			vout.add("Compound Side (Miter) Angle");
			// Protractor results are given as the complement of the cut angle, measured from 90
			// degrees.
			f8str.val = Math.PI / 2.0 - Math.abs(Math.atan(Math.sin(springAng.val) / Math.tan(cornerAng.val / 2.0)));
		} else {
			vout.add("Compound Miter Angle");
			f8str.val = Math.atan(Math.sin(springAng.val) / Math.tan(cornerAng.val / 2.0));
		}
		f8str.den = 0;
		vout.add(f8str);

		f8str = new ccOperand();
		f8str.valueFrom(cornerAng);
		f8str.den = 0;
		if (folding) {
			vout.add("Compound Edge (Bevel) Angle");
			f8str.val = Math.PI / 2.0 - Math.asin(Math.cos(springAng.val) * Math.cos(cornerAng.val / 2.0));
		} else {
			vout.add("Compound Bevel Angle");
			f8str.val = Math.asin(Math.cos(springAng.val) * Math.cos(cornerAng.val / 2.0));
		}
		vout.add(f8str);

		f8str = new ccOperand();
		f8str.valueFrom(cornerAng);
		if (folding) {
			vout.add("Simple Miter Angle");
			f8str.val = Math.PI / 2.0 - Math.abs(Math.atan(1.0 / Math.tan(cornerAng.val / 2.0)));
		} else {
			vout.add("Simple Miter Angle");
			f8str.val = Math.atan(1.0 / Math.tan(cornerAng.val / 2.0));
		}
		f8str.den = 0;
		vout.add(f8str);

		sender.calcResults = vout;
		sender.layoutResults = null;
	}

	// Drywall

	public int perviewDrywallKeyPress() {
		switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "", dim_.Len, dim_.Area))) {
			case fpDisplay:
				break;
			case fpError:
				Log.e("pvDrywallKeyPress", "funcPrecheckForOperand: err");
				return 0;
			case fpEntry:
				if (!pushedOperand && (secondToLastButton.equals("Length") || secondToLastButton.equals("Height") || secondToLastButton.equals("Width")))
					break;
				switch (tmpOp.dim) {
					case dim_.Len:
					case dim_.Area:
						break;
					default:
						setLabel2("Dimensional Error");
						return 0;
				}
				e.clear();
				displayOperand(Operand);
				if (tmpOp.dim == dim_.Len) {
					pvConfig.titles = NSMutableArray.arrayWithObject("Length");
				} else {
					pvConfig.titles = NSMutableArray.arrayWithObject("Area");
				}
				pvConfig.operands = NSMutableArray.arrayWithObject(tmpOp);
				pvConfig.indexForCalculation = 0;
				pvConfig.editable = true;
				pvConfig.longName = "Drywall";
				pvConfig.shortName = "DryWal";
				return 1;
			default:
				pvConfig.editable = true;
				pvConfig.longName = "Drywall";
				pvConfig.shortName = "DryWal";
				return 1;
		}

		// A length alone is treated as a run of wall. All three values mean a room, giving walls
		// as 2LH+2WH and the ceiling as LW. Exactly two values make an area.
		if (length.val != 0.0 && width.val == 0.0 && height.val == 0.0) {  // set as Len
			if (length.dim == dim_.Qty) {
				// A plain number becomes a length: with metric keys, values above 40 are taken as
				// the unit marked 'm' and smaller ones as 'M'; otherwise the unit is 'f'.
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
			}
			tmpOp.valueFrom(length);
			pvConfig.titles = NSMutableArray.arrayWithObject("Length");
			pvConfig.operands = NSMutableArray.arrayWithObject(tmpOp);
			pvConfig.indexForCalculation = 0;
			pvConfig.group2Name = "Size / Sheets";
		} else if (length.val != 0.0 && width.val != 0.0 && height.val != 0.0) {  // room: walls plus ceiling or floor
			if (length.dim == dim_.Qty)
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
			if (width.dim == dim_.Qty)
				width.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((width.val > 40) ? 'm' : 'M') : 'f');
			if (height.dim == dim_.Qty)
				height.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((height.val > 40) ? 'm' : 'M') : 'f');
			tmpOp.valueFrom(length);
			tmpOp.val = length.val * height.val * 2.0 + width.val * height.val * 2.0;
			tmpOp.den = 0;
			tmpOp.dim = dim_.Area;
			ccOperand tmpArea = new ccOperand();
			tmpArea.valueFrom(length);
			tmpArea.val *= width.val;
			tmpArea.den = 0;
			tmpArea.dim = dim_.Area;
			pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Width", "Height", "Wall Area", "Ceiling or Floor Area");
			pvConfig.operands = NSMutableArray.arrayWithObjects(length, width, height, tmpOp, tmpArea);
			pvConfig.indexForCalculation = 3;
			pvConfig.indexForCalculation2 = 4;
			pvConfig.group2Name = "Size / Sheets for Walls";
			pvConfig.group3Name = "Size / Sheets for Ceiling or Floor";
			pvConfig.lwhMode = true;
		} else if ((length.val == 0.0 || width.val == 0.0) && (length.val == 0.0 || height.val == 0.0) && (width.val == 0.0 || height.val == 0.0)) {  // fewer than two dimensions
			setLabel2("Dimension Error");
			return 0;
		} else {  // 2 dimensions, set as Area
			if (length.dim == dim_.Qty) {
				length.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((length.val > 40) ? 'm' : 'M') : 'f');
			}
			if (width.dim == dim_.Qty) {
				width.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((width.val > 40) ? 'm' : 'M') : 'f');
			}
			if (height.dim == dim_.Qty) {
				height.turnQtyIntoLen((Global.bcPrefs.boolForKey("_MetricKeys")) ? ((height.val > 40) ? 'm' : 'M') : 'f');
			}
			if (length.val != 0.0) {
				tmpOp.valueFrom(length);
			} else if (width.val != 0.0) {
				tmpOp.valueFrom(width);
			} else {
				tmpOp.valueFrom(height);
			}
			// Each missing dimension counts as 1, so the product of the two that were entered is
			// the area.
			tmpOp.val = ((length.val != 0.0) ? length.val : 1.0) * ((width.val != 0.0) ? width.val : 1.0) * ((height.val != 0.0) ? height.val : 1.0);
			tmpOp.den = 0;
			tmpOp.dim = dim_.Area;
			pvConfig.titles = NSMutableArray.arrayWithCapacity(4);
			pvConfig.operands = NSMutableArray.arrayWithCapacity(4);
			if (length.val != 0.0) {
				pvConfig.titles.add("Length");
				pvConfig.operands.add(length);
			}
			if (width.val != 0.0) {
				pvConfig.titles.add("Width");
				pvConfig.operands.add(width);
			}
			if (height.val != 0.0) {
				pvConfig.titles.add("Height");
				pvConfig.operands.add(height);
			}
			pvConfig.titles.add("Covered Area");
			pvConfig.operands.add(tmpOp);
			// Slot 2 is the area, because exactly two dimension entries come before it.
			pvConfig.indexForCalculation = 2;
			pvConfig.group2Name = "Size / Sheets for Area";
		}
		pvConfig.editable = true;
		pvConfig.longName = "Drywall";
		pvConfig.shortName = "DryWal";
		return 1;
	}

	// Cost figure

	public int costKeyPress() {
		String							units;

		this.getOperand();

		if (Operand.dim != dim_.Qty) {
			setLabel2("Dimension Error");
			return 0;
		} else {
			// Units starting with 'b' take a price per thousand, so the value is divided by 1000
			// first.
			if (Stack.firstUnitChar() == 'b') {
				Operand.val = Operand.val / 1000.0;
				Operand.den = 0;
			}
			if (Stack.firstUnitChar() != 'S') {
				Operand.units = "$/";
				Operand.units = Operand.units + Stack.units;
			} else
				switch(Stack.dim) {
					case dim_.Qty:
						Operand.units = "$";
						break;
					case dim_.Len:
					case dim_.Area:
						Operand.units = "";
						Operand.units = Operand.units + "$/F";
						break;
					case dim_.Vol:
						Operand.units = "";
						Operand.units = Operand.units + "$/Y";
						break;
					case dim_.Wt:
						Operand.units = "";
						Operand.units = Operand.units + "$/T";
						break;
					case dim_.Ang:
						Operand.units = "";
						Operand.units = Operand.units + "$/d";
						break;
					default:
						Operand.units = "$/unit";
						break;
				}
			switch(Stack.dim) {
				case dim_.Area:
					units = "\u00b2";
					break;
				case dim_.Vol:
					if (Stack.firstUnitChar() != 'b') {
						units = "\u00b3";
					} else
						units = "";
					break;
				default:
					units = "";
					break;
			}

			Operand.op = '=';
			addToTape(Operand);
			setLabel2(Format.withoutLeadingSpaces(Stack.toString() + " x " + Operand.toString() + units + " =" ));

			// Only at this point does the unit price become the total cost: unitizedValue of the
			// quantity times the price.
			Operand.val = Operand.val * Stack.unitizedValue();
			Operand.den = 0;
			Operand.units = "$";
			Operand.op = Character.MIN_VALUE;
			addToTape(Operand);
			// The cents are rounded on their own; for example, 12.996 gives 100 cents, which
			// carries over to make 13.00.
			int whole = (int)Math.floor(Operand.val);
			int centsVal = (int)Math.round((Operand.val-whole)*100);
			if (centsVal == 100) {  // rounding carried into the next whole unit
				whole++;
				centsVal = 0;
			}
			String cents = String.format("%02d", centsVal);
			String v2 = String.format("%d", whole);  // add commas
			v2 = Format.addCommasToValueString(v2);
			// The symbol follows the device locale, but the comma grouping and "." separator are
			// fixed whatever that locale is.
			Currency currency = Currency.getInstance(Locale.getDefault());
			setLabel1(currency.getSymbol() + v2 + "." + ccOperand.strToNumString(cents));
			e.clear();
			Stack.valueFrom(Operand);
			Operand.clear();
			return 1;
		}
	}


    public void clrAll() {
        pitch.clear();
        pitch.turnQtyIntoAng('d');
        clrKeyPress();
        secondToLastButton = "On/C";
        lastButton = "On/C";
        thisButton = "On/C";
        clrKeyPress();
        for (int i = 0; i < 4; i++)
            Mem[i].clear();
        saveMem();
        cumMemCount = 0;
        setLabelM("");
        Global.bcPrefs.resetKeyToDefault("_density");
        Global.bcPrefs.resetKeyToDefault("_springAngle");
        Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", dim_.Ang);
        Global.bcPrefs.resetKeyToDefault("_footingArea");
        Global.bcPrefs.resetKeyToDefault("_blockLen");
        Global.bcPrefs.resetKeyToDefault("_blockArea");
        Global.bcPrefs.resetKeyToDefault("_onCenter");
        Global.bcPrefs.resetKeyToDefault("_floorHt");
        Global.bcPrefs.resetKeyToDefault("_treadWidth");
        Global.bcPrefs.resetKeyToDefault("_riserHt");
        eraseTape();
        displayOperand(Operand);
        setLabel2("All Cleared");
    }

    public int densityKeyPress() {
        // weight unit and volume unit for the current density mode
        char wt = 'T';
        char vol = 'Y';
        // "Store" starts a new cycle from the entered quantity; a repeated "StoreWt/Vol" press
        // re-saves the value it remembered under the next unit pair.
        if (lastButton.equals("Store") || lastButton.equals("StoreWt/Vol")) {
            getOperand();
            if (lastButton.equals("Store")) {
                if (Operand.dim != dim_.Qty) {
                    setLabel2("Dimension Error");
                    return 0;
                }
                densityKeyPressMode = 0;
                densityKeyPressValue = Operand.val;
            }
            e.clear();
            // The stored density is always the value remembered from the first Store, interpreted
            // in the current mode's units, not the value just shown.
            Operand.val = densityKeyPressValue;
            Operand.den = 0;
            // Modes 0 to 4 pick a weight/volume unit pair. Mode is advanced at the end, so
            // repeated presses cycle 0, 1, 2, 3, 4, 0.
            switch (densityKeyPressMode) {
            case 0:
                wt = 'T';
                vol = 'Y';
                break;
            case 1:
                wt = '#';
                vol = 'Y';
                break;
            case 2:
                wt = '#';
                vol = 'F';
                break;
            case 3:
                wt = 't';
                vol = 'M';
                break;
            case 4:
                wt = 'g';
                vol = 'M';
                break;
            default:
                break;
            }
            Operand.turnQtyIntoDensWithWeightUnit(wt, vol);
            setLabel1(Operand.toDecDensStringUsingWtUnit(wt, vol));
            Global.bcPrefs.forKeySetOperand("_density", Operand);
            Operand.val = densityKeyPressValue; // restore after save
            Operand.setDecUnit(Operand.firstUnitChar());
            thisButton = "StoreWt/Vol";
        } else if (lastButton.equals("Recall") || lastButton.equals("RecallWt/Vol")) {
            // Recall reads the saved density (default 100); a plain Recall restarts at mode 0, and
            // repeated RecallWt/Vol presses show it converted into each unit pair in turn.
            Global.bcPrefs.operandValueFromKey(Operand, "_density", dim_.Dens);
            e.clear();
            if (lastButton.equals("Recall")) {
                densityKeyPressMode = 0;
            }
            switch (densityKeyPressMode) {
            case 0:
                wt = 'T';
                vol = 'Y';
                break;
            case 1:
                wt = '#';
                vol = 'Y';
                break;
            case 2:
                wt = '#';
                vol = 'F';
                break;
            case 3:
                wt = 't';
                vol = 'M';
                break;
            case 4:
                wt = 'g';
                vol = 'M';
                break;
            default:
                break;
            }
            setLabel1(Operand.toDecDensStringUsingWtUnit(wt, vol));
            Operand.val = Operand.toDecDensValueUsingWtUnit(wt, vol);
            Operand.setDecUnit(wt);
            thisButton = "RecallWt/Vol";
        } else {
            if (Global.debug) {
                Log.i("TorlaNia", "unknown lastButton at densityKeyPress=[" + lastButton + ")") ;
            }
            return 0;
        }
        // Dimension 10 marks the operand as a density for display.
        Operand.dim = dim_.Wt;
        Operand.den = 0;
        setLabel2("Density Conversion Constant");
        densityKeyPressMode++;
        if (densityKeyPressMode > 4) {
            densityKeyPressMode = 0;
        }
        return 1;
    }

    public void railsKeyPress() {
        if (lastButton.equals("Recall")) {
            Operand.clear();
            Operand.val = Global.bcPrefs.intForKey("_rails");
            setLabel2("Rails");
            e.clear();
            displayOperand(Operand);
        } else {
            // A store happens only if something was entered or a value is pending; a bare press
            // does nothing.
            if (!e.empty() || Operand.val != 0 || Stack.val != 0) {
                getOperand();
                switch(Operand.dim) {
                default:
                    setLabel2("Dimension Error");
                    break;
                case dim_.Qty:  // quantity
                    // Rails count must be a plain quantity (dim 0); any other dimension is
                    // refused.
                    Global.bcPrefs.forKeySetValueString("_rails",Operand.toString());
                    setLabel2("Rails");
                    e.clear();
                    break;
                }
            }
        }
    }

    public void blkSizeKeyPress() {
        if (lastButton.equals("Recall")) {
            // Each Recall toggles between area per piece (0) and length per piece (1). The first
            // Recall after startup shows length, since the mode starts at 0 and is incremented
            // first.
            blkSizeMode++;
            if (blkSizeMode > 1) {
                blkSizeMode = 0;
            }
            switch (blkSizeMode) {
            case 0:
                Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", dim_.Area);
                setLabel2("Area per Piece");
                break;
            case 1:
                Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", dim_.Len);
                setLabel2("Length per Piece");
                break;
            }
            e.clear();
            displayOperand(Operand);
        } else {
            if (!e.empty() || Operand.val != 0 || Stack.val != 0) {
                getOperand();
                // A stored piece size goes to the key matching its dimension, so a later Recall
                // shows whichever was last saved for that kind.
                switch(Operand.dim) {
                case dim_.Len: // length
                    Global.bcPrefs.forKeySetOperand("_blockLen",Operand);
                    setLabel2("Length per Piece");
                    break;
                case dim_.Area: // area
                    Global.bcPrefs.forKeySetOperand("_blockArea",Operand);
                    setLabel2("Area per Piece");
                    break;
                default:
                    setLabel2("Dimension Error");
                    return;
                }
                e.clear();
            }
        }
    }

    public boolean lastButtonWasASpecialFunction() {
        String lb;
        // After a unit conversion the function key of interest is the one before Conv.
        if (lastButton.equals("Conv")) {
            lb = secondToLastButton;
        }
        else {
            lb = lastButton;
        }
        boolean answer = (
                lb.equals("Length")
                || lb.equals("Width")
                || lb.equals("Height")
                || lb.equals("perLen")
                || lb.equals("perArea")
                || lb.equals("Footng")
                || lb.equals("Drywal")
                || lb.equals("CmpMtr")
                || lb.equals("Stair")
                || lb.equals("Arc")
                || lb.equals("Circle")
                || lb.equals("Jack")
                || lb.equals("SpgAng")
                || lb.equals("RsrLmt")
                || lb.equals("Radius")
                || lb.equals("ColCon")
                || lb.equals("IrJack")
                || lb.equals("Pitch")
                || lb.equals("Rise")
                || lb.equals("Run")
                || lb.equals("Diag")
                || lb.equals("Hip/V")
                || lb.equals("Slope")
                || lb.equals("R/Wall")
                || lb.equals("Polygn")
                || lb.equals("Roof")
                || lb.equals("IrPtch")
                || lb.equals("o.c.")
                || lb.equals("Fence")
                || lb.equals("qty@oc")
                || lb.equals("Balstr")
                );
        return answer;
    }

    public boolean heightStored() {
        return (height.val != 0);
    }
    public boolean widthStored() {
        return (width.val != 0);
    }
    public boolean lengthStored() {
        return (length.val != 0);
    }

    public int perviewBlockKeyPress() {
        tmpOp.valueFrom(Operand);
        // The precheck result is mapped through funcPrecheckMap: 0 means use the stored values, 1
        // an error, 2 a freshly entered operand in tmpOp.
        switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp,"", dim_.Len, dim_.Area))) {
        case fpError: // err
            Log.e("pvBlock", "fpError");
            return 0;
        case fpEntry: // opd
            // An entered operand is taken as the block size only when it was pushed or the button
            // before last was not Length, Height or Width; otherwise it falls through to the
            // stored length, width and height.
            if (pushedOperand || (!secondToLastButton.equals("Length") && !secondToLastButton.equals("Height") && !secondToLastButton.equals("Width"))) {
                switch(tmpOp.dim) {
                case dim_.Len: // length
                    blocks.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(blocks);
                    pvConfig.titles = NSMutableArray.arrayWithObject("Length");
                    pvConfig.indexForCalculation = 0;
                    pvConfig.shortName = "MsnryLength";
                    pvConfig.longName = "Masonry per Length";
                    break;
                case dim_.Area: // area
                    blocks.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(blocks);
                    pvConfig.titles = NSMutableArray.arrayWithObject("Area");
                    pvConfig.indexForCalculation = 0;
                    pvConfig.shortName = "Msnry";
                    pvConfig.longName = "Masonry per Area";
                    break;
                default:
                    setLabel2("Dimensional Error");
                    return 0;
                }
                break;
            }
            // fallthrough intentional
        case fpDisplay: // ok
            if (length.val != 0 && height.val != 0 && width.val != 0) {
                // Each plain quantity is converted on its own. With metric keys a value over 40 is
                // taken as 'm', otherwise 'M'; without them it becomes 'f'. For example 50 gives
                // 'm' and 3 gives 'M'.
                if (length.dim == dim_.Qty) // assume feet (or metric units) for qty
                    length.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (length.val > 40 ? 'm' : 'M') : 'f'));
                if (width.dim == dim_.Qty)
                    width.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (width.val > 40 ? 'm' : 'M') : 'f'));
                if (height.dim == dim_.Qty)
                    height.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (height.val > 40 ? 'm' : 'M') : 'f'));
                blocks.valueFrom(length);
                // Wall area is the two long walls plus the two short walls. For length 12, width
                // 10 and height 8 this is 12*8*2 + 10*8*2 = 352, while the ceiling or floor area
                // built into tmpOp is 12*10 = 120.
                blocks.val = length.val*height.val*2+width.val*height.val*2;
                blocks.den = 0;
                // The raw values are multiplied without conversion, so mixed units fall back to
                // the 'S' decimal unit instead of keeping length's unit.
                if (!length.sameUnits(height) || !length.sameUnits(width)) {
                    blocks.setDecUnit('S');
                }
                blocks.dim = dim_.Area;
                tmpOp.valueFrom(length);
                tmpOp.val *= width.val;
                tmpOp.den = 0;
                tmpOp.dim = dim_.Area;
                pvConfig.operands = NSMutableArray.arrayWithObjects(length,width,height,blocks,tmpOp);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length","Width","Height","Wall Area","Ceiling or Floor Area");
                // Group 3 (ceiling or floor) is computed from operand 4 and group 2 (walls) from
                // operand 3, matching the order of the titles list.
                pvConfig.indexForCalculation2 = 4;
                pvConfig.indexForCalculation = 3;
                pvConfig.group2Name = "Piece Sz / Pcs for Walls";
                pvConfig.group3Name = "Piece Sz / Pcs for Ceiling or Floor";
                pvConfig.lwhMode = true;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (length.val != 0 && width.val != 0) {
                if (length.dim == dim_.Qty) { // assume feet (or metric units) for qty
                    length.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (length.val > 40 ? 'm' : 'M') : 'f'));
                    width.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (width.val > 40 ? 'm' : 'M') : 'f'));
                }
                blocks.valueFrom(length);
                blocks.val = length.val*width.val;
                blocks.den = 0;
                if (!length.sameUnits(width)) {
                    blocks.setDecUnit('S');
                }
                blocks.dim = dim_.Area;
                pvConfig.operands = NSMutableArray.arrayWithObjects(length,width,blocks);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length","Width","Area");
                pvConfig.indexForCalculation = 2;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (length.val != 0 && height.val != 0) {
                if (length.dim == dim_.Qty) { // assume feet (or metric units) for qty
                    length.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (length.val > 40 ? 'm' : 'M') : 'f'));
                    height.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (height.val > 40 ? 'm' : 'M') : 'f'));
                }
                blocks.valueFrom(length);
                blocks.val = length.val*height.val;
                blocks.den = 0;
                if (!length.sameUnits(height)) {
                    blocks.setDecUnit('S');
                }
                blocks.dim = dim_.Area;
                pvConfig.operands = NSMutableArray.arrayWithObjects(length,height,blocks);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length","Height","Area");
                pvConfig.indexForCalculation = 2;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (width.val != 0 && height.val != 0) {
                if (width.dim == dim_.Qty) { // assume feet (or metric units) for qty
                    width.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (width.val > 40 ? 'm' : 'M') : 'f'));
                    height.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (height.val > 40 ? 'm' : 'M') : 'f'));
                }
                blocks.valueFrom(width);
                blocks.val = width.val*height.val;
                blocks.den = 0;
                if (!width.sameUnits(height)) {
                    blocks.setDecUnit('S');
                }
                blocks.dim = dim_.Area;
                pvConfig.operands = NSMutableArray.arrayWithObjects(width,height,blocks);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Width","Height","Area");
                pvConfig.indexForCalculation = 2;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (length.val != 0) {
                pvConfig.operands = NSMutableArray.arrayWithObject(length);
                pvConfig.titles = NSMutableArray.arrayWithObject("Length");
                pvConfig.indexForCalculation = 0;
                pvConfig.shortName = "MsnryLength";
                pvConfig.longName = "Masonry per Length";
            }
            else {
                setLabel2("Dimension Error");
                return 0;
            }
            break;
        default:
            break;
        }
        pvConfig.editable = true;
        // The default group name is applied only when no branch above set group2Name; only the
        // full length, width and height case sets it.
        if (pvConfig.group2Name.equals("")) {
            pvConfig.group2Name = "Piece Size / Pieces";
        }
        return 1;
    }

    public int perviewPolygonKeyPress() {
        // A pending binary operation with an entry is completed first, so the side count is the
        // result rather than the second operand.
        if ((!e.empty() || Operand.val != 0) && Stack.op != 0 && Stack.op != '=') {
            opKeyPress('=');
        }
        getOperand();
        if (Operand.dim != dim_.Qty) {
            setLabel2("Dimension Error");
            return 0;
        }
        // The side count is the absolute value rounded down, so -5.7 gives 5. Zero is rejected
        // here, which also avoids dividing by zero below.
        pvPolygonSides = Math.floor(Math.abs(Operand.val));
        if (pvPolygonSides == 0) {
            setLabel2("None");
            return 0;
        }
        e.clear();
        // This is the interior angle in radians, (n-2)*pi/n. For 6 sides it is 4*pi/6, about 2.094
        // (120 degrees); the half angle below is about 1.047.
        pvPolygonFullAng = (pvPolygonSides-2)*Math.PI/pvPolygonSides;
        tmpOp.clear();
        tmpOp.val = pvPolygonFullAng;
        tmpOp.den = 0;
        tmpOp.dim = dim_.Ang;
        tmpOp.setDecUnit('d');
        // A fresh ccOperand is made for each entry, so the list items do not share state with
        // tmpOp, which keeps being reused.
        ccOperand xOp = new ccOperand();
        xOp.valueFrom(tmpOp);
        pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
        pvConfig.titles = NSMutableArray.arrayWithObject("Full Angle");
        setLabel2("Full Angle");
        Operand.valueFrom(tmpOp);
        displayOperand(Operand);
        tmpOp.val = tmpOp.val/2;
        tmpOp.den = 0;
        xOp = new ccOperand();
        xOp.valueFrom(tmpOp);
        pvConfig.operands.add(xOp);
        pvConfig.titles.add("Half Angle");
        int ops = 0;
        // The side-related rows are added only when diamFrom is non-empty; diameter is then read
        // as the circumscribed diameter.
        if (!diamFrom.equals("")) {
            pvPolygonRadius = diameter.val/2;
            // tmpOp.val now holds the half interior angle, so the apothem is R*sin(half angle),
            // and the half side follows from Pythagoras. For a hexagon with R = 5 the apothem is
            // about 4.33 and the side is 5.
            pvPolygonApothem = pvPolygonRadius*Math.sin(tmpOp.val);
            tmpOp.valueFrom(diameter);
            tmpOp.val = 2.0*Math.sqrt(pvPolygonRadius*pvPolygonRadius - pvPolygonApothem*pvPolygonApothem);
            tmpOp.den = 0;
            xOp = new ccOperand();
            xOp.valueFrom(tmpOp);
            pvConfig.operands.add(xOp);
            pvConfig.titles.add("Side Length");
            tmpOp.val *= pvPolygonSides;
            tmpOp.den = 0;
            xOp = new ccOperand();
            xOp.valueFrom(tmpOp);
            pvConfig.operands.add(xOp);
            pvConfig.titles.add("Perimeter");
            // Area = n*R^2*sin(2*pi/n)/2. For a hexagon with R = 5 this is 6*25*sin(60 deg)/2,
            // about 64.95.
            tmpOp.val = (pvPolygonRadius*pvPolygonRadius*pvPolygonSides*Math.sin(2*Math.PI/pvPolygonSides)/2.0);
            tmpOp.den = 0;
            // Doubling dim turns the length dimension (1) into area (2), following the convention
            // used elsewhere here.
            tmpOp.dim *= 2;
            xOp = new ccOperand();
            xOp.valueFrom(tmpOp);
            pvConfig.operands.add(xOp);
            pvConfig.titles.add("Area");
            tmpOp.valueFrom(diameter);
            tmpOp.val = pvPolygonRadius;
            tmpOp.den = 0;
            xOp = new ccOperand();
            xOp.valueFrom(tmpOp);
            pvConfig.operands.add(xOp);
            pvConfig.titles.add("Radius");
            // The index points at the Radius entry, which has index 5 once the side rows exist;
            // without a diameter it stays 0, the Full Angle.
            ops = 5;
        }
        tmpOp.clear();
        tmpOp.val = pvPolygonSides;
        tmpOp.den = 0;
        xOp = new ccOperand();
        xOp.valueFrom(tmpOp);
        pvConfig.operands.add(xOp);
        pvConfig.titles.add("Sides");
        // Sides is always appended last, so its index depends on whether the side rows were added
        // above.
        pvConfig.indexForCalculation = ops;
        pvConfig.editable = false;
        pvConfig.longName = "Polygon";
        pvConfig.group2Name = "Polygon Materials";
        pvConfig.shortName = "Polygn";
        return 1;
    }

    public int sprAngKeyPress() {
        if (lastButton.equals("Recall")) {
            Operand.valueFrom(sprAng);
            setLabel2("Spring Angle");
            e.clear();
            displayOperand(Operand);
        } else {
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(sprAng,"Spring Angle",dim_.Ang))) {
            case fpDisplay: // ok
                Operand.valueFrom(sprAng);
                break;
            case fpEntry: // opd
                if (sprAng.dim == dim_.Qty) { // quantity gets converted to angle
                    // A plain number is taken as degrees and converted to radians (pi/180), e.g.
                    // 52 becomes about 0.9076.
                    sprAng.val = sprAng.val * 0.017453292519943295;
                    sprAng.dim = dim_.Ang;
                    sprAng.setDecUnit('d');
                }
                Operand.valueFrom(sprAng);
                break;
            case fpError: // err
                if (Global.debug) {
                    Log.i("TorlaNia", "sprAng: err");
                }
                return 0;
            default:
                break;
            }
            e.clear();
            displayOperand(Operand);
        }
        return 1;
    }

    public int footingAreaKeyPress() {
        ccOperand ftgCSArea = new ccOperand();
        if (lastButton.equals("Recall")) {
            Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", dim_.Len);
            setLabel2("Footing Cross Section Area");
            e.clear();
            displayOperand(Operand);
        } else {
            // ftgCSArea is a fresh operand, so "ok" reloads the saved footing area rather than
            // using it.
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(ftgCSArea,"Footing Cross Section Area",dim_.Area))) {
            case fpError: // err
                if (Global.debug) {
                    Log.i("TorlaNia","footingArea: err");
                }
                return 0;
            case fpDisplay: // ok
                Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", dim_.Len);
                break;
            case fpEntry: // opd
                // Only an area (dim 2) is accepted and saved as the footing cross-section.
                if (ftgCSArea.dim != dim_.Area) {
                    setLabel2("Dimension Error");
                    return 0;
                }
                Operand.valueFrom(ftgCSArea);
                Global.bcPrefs.forKeySetOperand("_footingArea", ftgCSArea);
                break;
            default:
                break;
            }
            e.clear();
            displayOperand(Operand);
        }
        return 1;
    }



    public int perviewFootingKeyPress() {
        footing:
        {
            // On display the stored length and width are used and the perimeter is computed. On
            // entry a value was just entered.
            switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "Footing Length", dim_.Len))) {
                case fpDisplay:
                    break;
                case fpError:
                    Log.e("footing length", "fpError");
                    return 0;
                case fpEntry:
                    // Right after the Length or Width key, with no pushed operand, the entry is
                    // treated as already stored, so the full calculation runs instead of the entry
                    // being shown alone.
                    if (!pushedOperand && (secondToLastButton.equals("Length") || secondToLastButton.equals("Width"))) {
                        break;
                    } else {
                        // Only a linear value (dim 1) can be shown as a footing length, and any
                        // other dimension is rejected.
                        switch (tmpOp.dim) {
                            case dim_.Len:
                                Operand.valueFrom(tmpOp);
                                pvConfig.operands = NSMutableArray.arrayWithObject(Operand);
                                pvConfig.titles = NSMutableArray.arrayWithObject("Length");
                                pvConfig.indexForCalculation = 0;
                                break footing;
                            default:
                                setLabel2("Dimensional Error");
                                return 0;
                        }
                    }

                default:
                    break footing;
            }
            if (width.val != 0) {
                // A unitless length takes default units. With metric keys, values over 400 are
                // taken as millimetres ('m') and smaller ones as metres ('M'). The width is
                // converted alongside, but only when the length was unitless.
                if (length.dim == dim_.Qty) {
                    char prefFt = 'f';
                    if (Global.bcPrefs.boolForKey("_MetricKeys")) {
                        prefFt = 'M';
                        if (length.val > 400) {
                            prefFt = 'm';
                        }
                    }
                    length.turnQtyIntoLen(prefFt);
                    prefFt = 'f';
                    if (Global.bcPrefs.boolForKey("_MetricKeys")) {
                        prefFt = 'M';
                        if (width.val > 400) {
                            prefFt = 'm';
                        }
                    }
                    width.turnQtyIntoLen(prefFt);
                }
                tmpOp.valueFrom(length);
                tmpOp.val += (length.val + width.val * 2.0);
                // A den of 0 marks the result as decimal with no fraction part. Every computed
                // value here resets it.
                tmpOp.den = 0;
                ccOperand xOp = new ccOperand();
                xOp.valueFrom(tmpOp);
                // The results are copies, so later edits to tmpOp cannot change a list entry.
                pvConfig.operands = NSMutableArray.arrayWithObjects(length, width, xOp);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Width", "Footing Perimeter");
                pvConfig.indexForCalculation = 2;
            } else {
                if (length.dim == dim_.Qty) {
                    char prefFt = 'f';
                    if (Global.bcPrefs.boolForKey("_MetricKeys")) {
                        prefFt = 'M';
                        if (length.val > 400) {
                            prefFt = 'm';
                        }
                    }
                    length.turnQtyIntoLen(prefFt);
                }
                tmpOp.valueFrom(length);
                ccOperand xOp = new ccOperand();
                xOp.valueFrom(tmpOp);
                pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
                pvConfig.titles = NSMutableArray.arrayWithObject("Footing Length");
                pvConfig.indexForCalculation = 0;
            }
        }
        e.clear();
        displayOperand(Operand);
        pvConfig.editable = true;
        pvConfig.longName = "Footing";
        pvConfig.group2Name = "Cross Section Area / Volume";
        pvConfig.shortName = "Footng";
        return 1;
    }

    public int perviewColumnConeKeyPress() {
        int ops=0;
        String colConeCrunchTitle = "Column-Cone";
        String colConeCrunchSubHead = " ";
        // A unitless height or diameter takes the other's units before any formula runs. With
        // mixed units, the results are shown as decimal with the 'S' unit.
        if (height.dim == dim_.Qty && diameter.dim != dim_.Qty) {
            this.height.matchUnits(this.diameter);
        }
        if (this.diameter.dim == dim_.Qty && height.dim != dim_.Qty) {
            this.diameter.matchUnits(this.height);
        }
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = diameter.units;
        }
        // A unit ending in '/' cannot hold a computed value, so the result is switched to decimal.
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = diameter.val / 2.0 * Math.PI * (diameter.val / 2.0) * height.val;
        tmpOp.den = 0;
        // A unitless diameter makes every result unitless. Otherwise volumes get dimension 3 and
        // areas get dimension 2.
        if (diameter.dim == dim_.Qty) {
            tmpOp.dim = dim_.Qty;
        } else {
            tmpOp.dim = dim_.Vol;
        }

        ccOperand xOp = new ccOperand();
        xOp.valueFrom(tmpOp);
        pvConfig.operands = NSMutableArray.arrayWithObject(xOp);

        pvConfig.titles = NSMutableArray.arrayWithObject("Column Volume");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = diameter.units;
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = diameter.val * Math.PI * height.val;
        tmpOp.den = 0;
        if (diameter.dim == dim_.Qty) {
            tmpOp.dim = dim_.Qty;
        } else {
            tmpOp.dim = dim_.Area;
        }
        ccOperand xOp1 = new ccOperand();
        xOp1.valueFrom(tmpOp);
        pvConfig.operands.add(xOp1);
        pvConfig.titles.add("Column Area");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = diameter.units;
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = (diameter.val / 2.0) * Math.PI * (diameter.val / 2.0) * height.val / 3.0;
        tmpOp.den = 0;
        if (diameter.dim == dim_.Qty) {
            tmpOp.dim = dim_.Qty;
        } else {
            tmpOp.dim = dim_.Vol;
        }
        ccOperand xOp2 = new ccOperand();
        xOp2.valueFrom(tmpOp);
        pvConfig.operands.add(xOp2);
        pvConfig.titles.add("Cone Volume");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = diameter.units;
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = (diameter.val / 2.0) * Math.PI * Math.sqrt(height.val * height.val + (diameter.val / 2.0) * (diameter.val / 2.0));
        tmpOp.den = 0;
        if (diameter.dim == dim_.Qty) {
            tmpOp.dim = dim_.Qty;
        } else {
            tmpOp.dim = dim_.Area;
        }
        ccOperand xOp3 = new ccOperand();
        xOp3.valueFrom(tmpOp);
        pvConfig.operands.add(xOp3);
        pvConfig.titles.add("Cone Area");
        // The cone angle divides by the radius, so it is left out when the diameter is zero. This
        // shifts the index of the entries listed after it.
        if (diameter.val != 0) {
            ccOperand xOp4 = new ccOperand();
            xOp4.val = Math.atan(height.val / (diameter.val / 2.0));
            xOp4.den = 0;
            // Dimension 20 with unit 'd' marks the value as an angle shown in degrees. The value
            // itself is computed in radians.
            xOp4.dim = dim_.Ang;
            xOp4.setDecUnit('d');
            pvConfig.operands.add(xOp4);
            pvConfig.titles.add("Cone Angle: Base to Tip");
        }
        ccOperand xOp4 = new ccOperand();
        xOp4.valueFrom(height);
        pvConfig.operands.add(xOp4);
        pvConfig.titles.add("Height");
        ccOperand xOp5 = new ccOperand();
        xOp5.valueFrom(diameter);
        pvConfig.operands.add(xOp5);
        pvConfig.titles.add("Diameter");
        e.clear();
        displayOperand(Operand);
        // ops is always 0, so the first entry, the column volume, is the calculated one.
        pvConfig.indexForCalculation = ops;
        pvConfig.editable = false;
        pvConfig.longName = colConeCrunchTitle;
        pvConfig.group2Name = colConeCrunchSubHead;
        pvConfig.shortName = "ColCon";
        return 1;

    }

    public int radiusKeyPress() {
        int r;

        // The previous button moves into lastButton and secondToLastButton is cleared before the
        // precheck reads them.
        lastButton = secondToLastButton;
        secondToLastButton = "";
        ccOperand radius = new ccOperand();

        // Index 0 means there is no new entry, so the circle is recomputed from the stored
        // diameter and half of it is shown. Index 2 means a radius was entered, so the diameter is
        // stored as twice that value. Example: a radius of 3 stores a diameter of 6.
        switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(radius, "Radius", dim_.Len))) {
            case fpDisplay:
                if (Global.bcPrefs.boolForKey("_perviewMode")) {
                    perviewCircKeyPress();
                } else {
                    oldCircKeyPress();
                }
                radius.valueFrom(diameter);
                radius.val /= 2.0;
                radius.den = 0;
                //radius.dim - unaffected
                Operand.valueFrom(radius);           //show the radius of the circle
                setLabel2("Radius");
                r = 1;
                break;
            case fpError:
                if (Global.debug) Log.i("TorlaNia", "radius: err");
                return 0;
            case fpEntry:
                recTrigEntry();
                diameter.valueFrom(radius);
                diameter.val *= 2.0;
                diameter.den = 0;
                // Marks the diameter as user-entered rather than derived.
                diamFrom = "entry";
                Operand.valueFrom(radius);
                r = 1;
                break;

            default:
                r = 1;
                break;
        }
        e.clear();
        displayOperand(Operand);
        return r;

    }

    /**
     * The Radius button is recorded as "Circle", so the radius and the circle share one trig
     * entry. The history only shifts when the entry changes, so repeated presses keep the older
     * entry in secondToLastTrigEntry.
     */
    public void recTrigEntry() {
        String currentButton = thisButton;
        if (currentButton.equals("Radius")) currentButton = "Circle";
        if (!lastTrigEntry.equals(currentButton)) {
            secondToLastTrigEntry = lastTrigEntry;
            lastTrigEntry = currentButton;
        }
    }

    /**
     * Jack rafters layout: on-center spacing, length increment, each jack's length and the cuts.
     */
    public int perviewJackKeyPress() {
        int ops = 0;
        int jackRafterLayoutCrunchSuccess;
        // A first press resets the minor-jack flag, and the "IrJack" button starts in minor mode.
        // A repeated press of the same button flips between major and minor layouts. thisButton is
        // rewritten to "Jack" so that later presses compare equal to lastButton.
        if (!lastButton.equals(thisButton)) {
            pvJackIr = false;
            if (thisButton.equals("IrJack")) {
                pvJackIr = true;
                thisButton = "Jack";
            }
        } else {
            pvJackIr = !pvJackIr;
        }
        // Pitches are compared after rounding to thousandths of a radian, so a minor pitch within
        // about 0.0005 of the main pitch counts as equal and the layout is treated as a plain,
        // single-pitch jack layout. Example: 0.7854 and 0.78536 both round to 785.
        if (Math.round(tmpPitch.val * 1000.0) != Math.round(irPitch.val * 1000.0)
                && irPitch.val != 0) {
            pvConfig.jackMode = true;
        } else {
            pvJackIr = false;
        }
        // hipValleyKeyCrunch fills rise, run, diagonal and tmpPitch. The current operand and
        // label2 are saved first and then restored, so that crunch cannot change what the user
        // sees.
        e.clear();
        tmpOp.clear();
        tmpOp.valueFrom(Operand);
        String tmpString = label2;
        if (hipValleyKeyCrunch() == 0) {
            jackRafterLayoutCrunchSuccess = 0;
            return jackRafterLayoutCrunchSuccess;
        } else {
            Operand.valueFrom(tmpOp);
            setLabel2(tmpString);
            if (tmpPitch.val == 0.0) {
                setLabel2("Math Error: No Pitch");
                if (rise.val == 0.0) {
                    setLabel2(label2 + "/Rise");
                }
                if (run.val == 0.0) {
                    setLabel2(label2 + "/Run");
                }
                if (diagonal.val == 0.0) {
                    setLabel2(label2 + "/Diag");
                }
                jackRafterLayoutCrunchSuccess = 0;
                return jackRafterLayoutCrunchSuccess;
            } else {
                if (Math.round(tmpPitch.val * 1000.0) != Math.round(irPitch.val * 1000.0)
                        && irPitch.val != 0) {
                    pvIp = irPitch.val;
                } else {
                    pvIp = tmpPitch.val;
                }
                // An exact ±π minor pitch is rejected before its tangent is used as a divisor.
                if (Math.abs(pvIp) == Math.PI) {
                    setLabel2("Math Error: 180\u00b0 Pitch");
                    jackRafterLayoutCrunchSuccess = 0;
                    return jackRafterLayoutCrunchSuccess;
                } else {
                    if (Math.tan(pvIp) == 0.0) {
                        setLabel2("Math Error: 0\u00b0 or 180\u00b0 Minor Pitch");
                        jackRafterLayoutCrunchSuccess = 0;
                        return jackRafterLayoutCrunchSuccess;
                    } else {
                        // The minor run is the run that gives the same rise at the minor pitch.
                        // Example: rise 4 at a minor pitch of 45° gives a minor run of 4 /
                        // tan(45°) = 4.
                        pvIrrun = rise.val / Math.tan(pvIp);
                        // The on-center spacing comes from the "_onCenter" preference into tmpOp.
                        // When "_irJackOC" is set, the scaling below is skipped and the stored
                        // spacing is shown unchanged.
                        Global.bcPrefs.operandValueFromKey(tmpOp, "_onCenter");
                        pvOc = tmpOp.val;
                        if (!Global.bcPrefs.boolForKey("_irJackOC")) {
                            // The spacing is scaled by the ratio of the two runs, so jacks on both
                            // roof faces land on matching plate positions. Example: a preference
                            // of 16, run 12 and minor run 8 give a major spacing of 16 × 8 / 12 ≈
                            // 10.67.
                            if (run.val > pvIrrun) {
                                // Run can only be zero here if the minor run is negative, because
                                // run is already greater than it.
                                if (run.val == 0.0) {
                                    setLabel2("Math Error: No Run");
                                    if (rise.val == 0.0) {
                                        setLabel2(label2 + "/Rise");
                                    }
                                    if (diagonal.val == 0.0) {
                                        setLabel2(label2 + "/Diag");
                                    }
                                    return 0;
                                } else {
                                    if (!pvJackIr) {
                                        pvOc *= (pvIrrun / run.val);
                                    }
                                }
                            } else {
                                if (rise.val == 0.0) {
                                    setLabel2("Math Error: No Rise");
                                    if (run.val == 0.0) {
                                        setLabel2(label2 + "/Run");
                                    }
                                    if (diagonal.val == 0.0) {
                                        setLabel2(label2 + "/Diag");
                                    }
                                    return 0;
                                } else {
                                    if (run.val == 0.0) {
                                        setLabel2("Math Error: No Run");
                                        if (diagonal.val == 0.0) {
                                            setLabel2(label2 + "/Diag");
                                        }
                                        return 0;
                                    } else {
                                        if (pvIrrun == 0.0) {
                                            setLabel2("Math Error: Zero Minor Run");
                                            return 0;
                                        } else {
                                            // When the minor run is the longer one, only the minor
                                            // layout is rescaled, by run / minor run, and the
                                            // major layout keeps the stored spacing.
                                            if (pvJackIr) {
                                                pvOc *= (run.val / pvIrrun);
                                            }
                                        }
                                    }
                                }
                            }
                            tmpOp.val = pvOc;
                            tmpOp.den = 0;
                        }
                        ccOperand xOp = new ccOperand();
                        xOp.valueFrom(tmpOp);
                        pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
                        if (pvJackIr) {
                            pvConfig.titles = NSMutableArray.arrayWithObject("Minor Jack Rafter On-Center Spacing");
                        } else {
                            if (Math.round(tmpPitch.val * 1000.0)
                                    != Math.round(irPitch.val * 1000.0)
                                    && irPitch.val != 0) {
                                pvConfig.titles = NSMutableArray.arrayWithObject("Major Jack Rafter On-Center Spacing");
                            } else {
                                pvConfig.titles = NSMutableArray.arrayWithObject("Jack Rafter On-Center Spacing");
                            }
                        }
                        tmpOp.valueFrom(diagonal);
                        if (pvJackIr) {
                            if (Math.cos(pvIp) == 0.0 || run.val == 0) {
                                setLabel2("Math Error: 90\u00b0 or 270\u00b0 Minor Pitch ");
                                jackRafterLayoutCrunchSuccess = 0;
                                return jackRafterLayoutCrunchSuccess;
                            } else {
                                // For minor jacks, the diagonal is rebuilt from the minor run and
                                // minor pitch, because the stored diagonal belongs to the major
                                // face. The increment then scales the spacing by that diagonal
                                // over the major run.
                                pvDiag = pvIrrun / Math.cos(pvIp);
                                pvIncr = pvOc * pvDiag / run.val;
                            }
                        } else {
                            if (rise.val == 0.0) {
                                setLabel2("Math Error: No Rise");
                                if (run.val == 0.0) {
                                    setLabel2(label2 + "/Run");
                                }
                                if (diagonal.val == 0.0) {
                                    setLabel2(label2 + "/Diag");
                                }
                                return 0;
                            } else if (run.val == 0.0) {
                                setLabel2("Math Error: No Run");
                                if (diagonal.val == 0.0) {
                                    setLabel2(label2 + "/Diag");
                                }
                                return 0;
                            } else if (pvIrrun == 0) {
                                setLabel2("Math Error: Zero Minor Run");
                                return 0;
                            } else {
                                // For major or plain jacks, the increment is the spacing times the
                                // common diagonal over the minor run. Example: spacing 16,
                                // diagonal 20 and minor run 16 give an increment of 20.
                                pvDiag = diagonal.val;
                                pvIncr = pvOc * pvDiag / pvIrrun;
                            }
                        }
                        tmpOp.val = pvIncr;
                        tmpOp.den = 0;
                        ccOperand xOp1 = new ccOperand();
                        xOp1.valueFrom(tmpOp);
                        pvConfig.operands.add(xOp1);
                        if (pvJackIr) {
                            pvConfig.titles.add("Minor Jack Rafter Length Increment");
                        } else {
                            if (Math.round(tmpPitch.val * 1000.0)
                                    != Math.round(irPitch.val * 1000.0)
                                    && irPitch.val != 0.0) {
                                pvConfig.titles.add("Major Jack Rafter Length Increment");
                            } else {
                                pvConfig.titles.add("Jack Rafter Length Increment");
                            }
                        }
                        // Jack lengths are listed until they run out or 1000 are listed, and the
                        // cap bounds the loop when the increment is tiny. "_tmpFractRes" must be
                        // nonzero because half of one fractional step is used as the rounding
                        // tolerance. Example: a resolution of 16 gives a tolerance of 1/32.
                        pvJacks = 1;
                        boolean repeat;
                        do {
                            repeat = false;
                            // With "_jackRaftDisp", lengths count down from the full diagonal, and
                            // the last length is clamped at zero rather than shown negative.
                            // Otherwise lengths count up by the increment. Listing stops once the
                            // next length would pass the diagonal by more than the tolerance.
                            if (Global.bcPrefs.boolForKey("_jackRaftDisp")) {
                                if (Global.bcPrefs.intForKey("_tmpFractRes") == 0) {
                                    setLabel2("Error: Fractional Resolution = 0");
                                    return 0;
                                } else {
                                    tmpOp.val = pvDiag - pvJacks * pvIncr;
                                    tmpOp.den = 0;
                                    if (pvDiag - pvJacks * pvIncr >= 0.5 / (double) Global.bcPrefs.intForKey("_tmpFractRes")) {
                                        repeat = true;
                                    }
                                    if (tmpOp.val < 0) {
                                        tmpOp.val = 0;
                                    }
                                }
                            } else {
                                if (Global.bcPrefs.intForKey("_tmpFractRes") == 0) {
                                    setLabel2("Error: Fractional Resolution = 0");
                                    return 0;
                                } else {
                                    tmpOp.val = pvJacks * pvIncr;
                                    tmpOp.den = 0;
                                    if ((pvJacks + 1) * pvIncr <= pvDiag + 0.5 / (double) Global.bcPrefs.intForKey("_tmpFractRes")) {
                                        repeat = true;
                                    }
                                }
                            }
                            ccOperand xOp2 = new ccOperand();
                            xOp2.valueFrom(tmpOp);
                            pvConfig.operands.add(xOp2);
                            if (pvJackIr) {
                                pvConfig.titles.add("Minor Jack Rafter " + pvJacks + " Length");
                            } else {
                                if (Math.round(tmpPitch.val * 1000.0)
                                        != Math.round(irPitch.val * 1000.0)
                                        && irPitch.val != 0.0) {
                                    pvConfig.titles.add("Major Jack Rafter " + pvJacks + " Length");
                                } else {
                                    pvConfig.titles.add("Jack Rafter " + pvJacks + " Length");
                                }
                            }
                            pvJacks++;
                        } while (pvJacks <= 1000 && repeat);
                        // The cut angles reuse tmpPitch's settings and are forced to degree
                        // display, so angles computed in radians show as degrees.
                        tmpOp.valueFrom(tmpPitch);
                        tmpOp.setDecUnit('d');
                        // The plumb cut is the angle whose tangent is rise over the run of the
                        // face being laid out. The level cut that follows is its complement, π/2
                        // minus the plumb cut.
                        if (pvJackIr) {
                            pvConfig.titles.add("Minor Jack Rafter Plumb Cut");
                            if (pvIrrun == 0.0) {
                                setLabel2("Math Error: zero Minor Run");
                                return 0;
                            } else {
                                tmpOp.val = Math.atan(rise.val / pvIrrun);
                                tmpOp.den = 0;
                                ccOperand xOp3 = new ccOperand();
                                xOp3.valueFrom(tmpOp);
                                pvConfig.operands.add(xOp3);
                            } //for minor jacks, plumb cut is the ir pitch, for major jacks it's the major roof pitch.
                        } else {
                            if (Math.round(tmpPitch.val * 1000.0)
                                    != Math.round(irPitch.val * 1000.0)
                                    && irPitch.val != 0.0) {
                                pvConfig.titles.add("Major Jack Rafter Plumb Cut");
                            } else {
                                pvConfig.titles.add("Jack Rafter Plumb Cut");
                            }
                            if (run.val == 0.0) {
                                setLabel2("Math Error: No Run");
                                return 0;
                            } else {
                                tmpOp.val = Math.atan(rise.val / run.val);
                                tmpOp.den = 0;
                                ccOperand xOp3 = new ccOperand();
                                xOp3.valueFrom(tmpOp);
                                pvConfig.operands.add(xOp3);
                            }
                        }
                        // tmpOp still holds the plumb cut from either branch above, so this must
                        // stay after both branches.
                        tmpOp.val = Math.PI / 2 - tmpOp.val;
                        tmpOp.den = 0;
                        ccOperand xOp3 = new ccOperand();
                        xOp3.valueFrom(tmpOp);
                        pvConfig.operands.add(xOp3);
                        if (pvJackIr) {
                            pvConfig.titles.add("Minor Jack Rafter Level Cut");
                        } else {
                            if (Math.round(tmpPitch.val * 1000.0)
                                    != Math.round(irPitch.val * 1000.0)
                                    && irPitch.val != 0.0) {
                                pvConfig.titles.add("Major Jack Rafter Level Cut");
                            } else {
                                pvConfig.titles.add("Jack Rafter Level Cut");
                            }
                        }
                        // The same ±π checks are repeated for both pitches before the cheek-cut
                        // tangents.
                        if (Math.abs(pvIp) == Math.PI) {
                            setLabel2("Math Error: 0\u00b0 or 180\u00b0 Minor Pitch");
                            jackRafterLayoutCrunchSuccess = 0;
                            return jackRafterLayoutCrunchSuccess;
                            //this should never happen because minor pitch is checked at the beginning.
                        } else if (Math.abs(tmpPitch.val) == Math.PI) {
                            setLabel2("Math Error: 0\u00b0 or 180\u00b0 Pitch");
                            jackRafterLayoutCrunchSuccess = 0;
                            return jackRafterLayoutCrunchSuccess;
                        } else {
                            // The cheek cut is taken from the ratio of the tangents of the two
                            // pitches, with the ratio inverted for minor jacks. With equal
                            // pitches, the ratio is 1 and the cut is 45°.
                            if (pvJackIr) {
                                if (Math.tan(pvIp) == 0.0) {
                                    setLabel2("Math Error 0\u00b0 or 180\u00b0 Minor Pitch");
                                    return 0;
                                } else {
                                    tmpOp.val = Math.atan(Math.tan(tmpPitch.val) / Math.tan(pvIp));
                                    tmpOp.den = 0;
                                    ccOperand xOp4 = new ccOperand();
                                    xOp4.valueFrom(tmpOp);
                                    pvConfig.operands.add(xOp4);
                                    pvConfig.titles.add("Minor Jack Rafter Cheek Cut");
                                }
                            } else if (Math.tan(tmpPitch.val) == 0.0) {
                                setLabel2("Math Error: 0\u00b0 or 180\u00b0 Pitch");
                                return 0;
                            } else {
                                tmpOp.val = Math.atan(Math.tan(pvIp) / Math.tan(tmpPitch.val));
                                tmpOp.den = 0;
                                ccOperand xOp5 = new ccOperand();
                                xOp5.valueFrom(tmpOp);
                                pvConfig.operands.add(xOp5);
                                if (Math.round(tmpPitch.val * 1000.0)
                                        != Math.round(irPitch.val * 1000.0)
                                        && irPitch.val != 0) {
                                    pvConfig.titles.add("Major Jack Rafter Cheek Cut");
                                } else {
                                    pvConfig.titles.add("Jack Rafter Cheek Cut");
                                }
                            }
                            ccOperand xOp6 = new ccOperand();
                            xOp6.valueFrom(tmpPitch);
                            pvConfig.operands.add(xOp6);
                            pvConfig.titles.add("Pitch");
                            if (irPitch.val != 0.0) {
                                ccOperand xOp7 = new ccOperand();
                                xOp7.valueFrom(irPitch);
                                pvConfig.operands.add(xOp7);
                                pvConfig.titles.add("Minor Pitch");
                            }
                            ccOperand xOp8 = new ccOperand();
                            xOp8.valueFrom(rise);
                            pvConfig.operands.add(xOp8);
                            pvConfig.titles.add("Rise");
                            ccOperand xOp9 = new ccOperand();
                            xOp9.valueFrom(run);
                            pvConfig.operands.add(xOp9);
                            pvConfig.titles.add("Run");
                            // The minor run is reported in run's units by copying run first and
                            // then replacing only the value.
                            ccOperand xOp10 = new ccOperand();
                            tmpOp.valueFrom(run);
                            tmpOp.val = pvIrrun;
                            tmpOp.den = 0;
                            xOp10.valueFrom(tmpOp);
                            pvConfig.operands.add(xOp10);
                            pvConfig.titles.add("Minor Run");
                            e.clear();
                            displayOperand(Operand);
                            pvConfig.indexForCalculation = ops;
                            pvConfig.editable = false;
                            // The titles follow the same three-way choice, minor, major or plain,
                            // used for every entry above, so all names in one layout match.
                            if (pvJackIr) {
                                pvConfig.longName = "Minor Jack Rafters Layout";
                            } else {
                                if (Math.round(tmpPitch.val * 1000.0)
                                        != Math.round(irPitch.val * 1000.0)
                                        && irPitch.val != 0) {
                                    pvConfig.longName = "Major Jack Rafters Layout";
                                } else {
                                    pvConfig.longName = "Jack Rafters Layout";
                                }
                            }
                            pvConfig.group2Name = "";
                            pvConfig.shortName = "Jack";
                            jackRafterLayoutCrunchSuccess = 1;
                            return jackRafterLayoutCrunchSuccess;
                        }
                    }
                }

            }
        }

    }

    

    public int onCenterKeyPress() {
		ccOperand oc=new ccOperand();
		if (this.lastButton.equals("Recall")) {
			Global.bcPrefs.operandValueFromKey(this.Operand,"_onCenter",dim_.Len);
			this.setLabel2("On-Center Spacing");
		} else 
			switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(oc,"On-Center Spacing",dim_.Len))) {
			case fpDisplay: Global.bcPrefs.operandValueFromKey(this.Operand,"_onCenter",dim_.Len);
			break;
			case fpError: return 0;
			case fpEntry: if (oc.dim==dim_.Qty) {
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
			switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",dim_.Len,dim_.Ang))) {
			case fpDisplay: 
				if (Global.debug)Log.i("TorlaNia","Display");
				if (Global.debug)Log.i("TorlaNia","irPitch=[" + irPitch.toString() + ")");
				this.Operand.valueFrom(this.irPitch);
				if (this.Operand.val==0) this.Operand.valueFrom(this.tmpPitch); 
				if (Global.debug)Log.i("TorlaNia","irPitch=[" + irPitch.toString() + ")");
			break; 
			case fpError: return 0;
			// A plain number becomes a percent grade when the pending op is '%', and degrees
			// otherwise.
			case fpEntry: if (this.irPitch.dim==dim_.Qty) 
									if (this.Operand.op=='%') {
										this.irPitch.turnQtyIntoAng('%');
										this.setLabel2("% Grade");
									} else
										this.irPitch.turnQtyIntoAng('d');
						// A dim of 1 is treated as a rise per unit run. It is scaled by 12 to give
						// a rise per 12 of run before it is converted as a pitch.
						if (this.irPitch.dim==dim_.Len) {
								this.irPitch.dim=dim_.Qty;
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
		// The rise, run and diagonal bits of trigKeyCombo() tell which sides were entered, and the
		// pair of flags picks which are derived; with only one of them, tmpPitch supplies the
		// pitch.
		if ((this.trigKeyCombo()&tkcRise)!=0) {
			if ((this.trigKeyCombo() & tkcRun)!=0) {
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
			} else if ((this.trigKeyCombo() & tkcDiag)!=0) {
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
		} else if ((this.trigKeyCombo() & tkcRun)!=0) {
			if ((this.trigKeyCombo() & tkcDiag)!=0) {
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
		} else if ((this.trigKeyCombo() & tkcDiag)!=0) {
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
		switch (this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",dim_.Len,dim_.Ang))) {
			// After an entry converts the minor pitch, control falls through into the display case
			// so that the crunch runs on the new value.
			case fpEntry:	if (this.irPitch.dim==dim_.Qty) 
									if (this.Operand.op=='%') 
										this.irPitch.turnQtyIntoAng('%');
								    else
                                        this.irPitch.turnQtyIntoAng('d');
								if (this.irPitch.dim==dim_.Len) {
									this.irPitch.dim=dim_.Qty;
									this.irPitch.turnQtyIntoAng('s');
									this.irPitch.setDecUnit('p');
								}
			case fpDisplay: 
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
			case fpError: r=0;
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
		switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(this.irPitch,"Minor (Irregular) Pitch",dim_.Ang,dim_.Len))) {
			case fpEntry:
				if (this.irPitch.val==0) {
					this.irPitch.valueFrom(this.tmpOp);
					this.setLabel2("");
					break;
				}
				if (this.irPitch.dim==dim_.Qty) 
					if (this.Operand.op=='%') 
						this.irPitch.turnQtyIntoAng('%');
					else
						this.irPitch.turnQtyIntoAng('d');
				if (this.irPitch.dim==dim_.Len) {
					this.irPitch.dim=dim_.Qty;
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
		if (this.run.val!=0 && this.run.dim==dim_.Qty || this.rise.val!=0 && this.rise.dim==dim_.Qty) {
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

	
	
	public void advViewHipValleyKeyCrunch(BcDataModel afm) {
		boolean protractorResults = false;

		afm.clearResults();
		NSMutableArray calcResults = new NSMutableArray();
		
		afm.errorMsg = null;
		afm.warningMsg = null;

		ccOperand irRun = new ccOperand ();
		afm.operandValueFromKey(irRun, "hipvMinorRun", dim_.Len);

		// An empty minor run takes the units of run so the later sums and the hip run combine like
		// units. run still holds its previous values at this point.
		if (irRun.dim == dim_.Qty) {
			irRun.matchUnits(run);
		}
		
		if (irPitch != null) {
			afm.operandValueFromKey(irPitch, "hipvMinorPitch", dim_.Ang);
		}
		
		lastIrregularEntry = afm.valueStringForKey("lastIrregularEntry");
		
		switch (afm.analysisType()) {			
			case 0: /* hipv_regular: */
				if (afm.valueStringForKey("hipvResultsAs").equals("Protractor"))  {
					protractorResults = true;
				}
				
				// Take values from textfield and put in operands:
				afm.operandValueFromKey(rise, "hipvRise", dim_.Len);
				afm.operandValueFromKey(run, "hipvRun", dim_.Len);
				afm.operandValueFromKey(tmpPitch, "hipvPitch", dim_.Ang);	// ALWAYS pitch (angle)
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
								secondToLastTrigEntry = lastTrigEntry;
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
								secondToLastTrigEntry = lastTrigEntry;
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
								secondToLastTrigEntry = lastTrigEntry;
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
				afm.operandValueFromKey(rise, "hipvIrregularRise", dim_.Len);
				afm.operandValueFromKey(run, "hipvMajorRun", dim_.Len);
				afm.operandValueFromKey(irRun, "hipvMinorRun", dim_.Len);	// may be unset
				if (irRun.dim == dim_.Qty) {
					irRun.matchUnits(run);	// set minor dimensions to major if minor is empty
				}
				afm.operandValueFromKey(tmpPitch, "hipvMajorPitch", dim_.Ang);	// ALWAYS pitch
				afm.operandValueFromKey(irPitch, "hipvMinorPitch", dim_.Ang);	// may be unset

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
							secondToLastTrigEntry = lastTrigEntry;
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
							secondToLastTrigEntry = lastTrigEntry;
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
							secondToLastTrigEntry = lastTrigEntry;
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
				tmpOp.dim = dim_.Ang;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Minor hip backing angle
				if (afm.analysisType() != 0) {
					calcResults.add("Minor Hip Backing Angle");
					tmpOp.clear();
					tmpOp.val = Math.atan(Math.sin(hipPitchAngle) / Math.tan(minorPlanAngle));
					tmpOp.dim = dim_.Ang;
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
				tmpOp.dim = dim_.Ang;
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
				tmpOp.dim = dim_.Ang;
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
					tmpOp.dim = dim_.Ang;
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
				tmpOp.dim = dim_.Ang;					
				tmpOp.den = 0;
				tmpOp.setDecUnit('d');
				newOp = new ccOperand ();
				newOp.valueFrom(tmpOp);
				calcResults.add(newOp);
				
				// Purlin cut angles:
				tmpOp.clear();
				tmpOp.dim = dim_.Ang;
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
				newOp.dim = dim_.Area;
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
					tmpOp.units = newOp.units;
					tmpOp.dim = dim_.Area;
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
// Triangle-solving routines (pitch, rise and run) and their key handlers.
	
	public int crunchPitch() {
		// The first two blocks make the same atan and hypotenuse calculation under different
		// key-bit conditions. This one requires both rise and run to come from the Rise/Run keys
		// or direct entry, while the next only requires them to be non-empty.
		if((trigKeyCombo() & tkcCircle) != 0 && ((trigKeyCombo() & tkcRise) != 0 || (trigKeyCombo() & tkcRun) != 0 || (trigKeyCombo() & tkcDiag) != 0) && (riseFrom.equals("Rise") || riseFrom.equals("entry")) && (runFrom.equals("Run") || runFrom.equals("entry"))) {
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
		if((trigKeyCombo() & tkcArc) != 0 && ((trigKeyCombo() & tkcRise) != 0 || (trigKeyCombo() & tkcRun) != 0 || (trigKeyCombo() & tkcDiag) != 0 || (trigKeyCombo() & tkcCircle) != 0) && !riseFrom.equals("") && !runFrom.equals("")) {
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
		if((trigKeyCombo() & tkcDiag) != 0) {
			if((trigKeyCombo() & tkcRise) != 0) {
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
			if((trigKeyCombo() & tkcRun) != 0) {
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
		if((trigKeyCombo() & tkcRun) != 0) {
			if((trigKeyCombo() & tkcPitch) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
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
			if((trigKeyCombo() & tkcRise) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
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
		if((trigKeyCombo() & tkcRise) != 0 && (trigKeyCombo() & tkcPitch) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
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
		// Operand always receives tmpPitch here, even if no branch above ran, in which case it
		// shows the previous pitch.
		Operand.valueFrom(tmpPitch);
		lastTriangleFunction = thisButton;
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
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(pitch, "Pitch", dim_.Len, dim_.Ang))) {
					case fpDisplay:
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
					case fpError:
						return 0;
					case fpEntry:
						// A dimensionless entry is read as % grade, slope or degrees, depending on
						// the operator and the key. Slope is then treated as a Pitch press so the
						// next press matches lastButton.
						if(pitch.dim == dim_.Qty) {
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
						if(pitch.dim == dim_.Len) {
							pitch.dim = dim_.Qty;
							pitch.turnQtyIntoAng('s');
							pitch.setDecUnit('p');
							pvPitchMode = 1;
						}
						tmpPitch.valueFrom(pitch);
						Operand.valueFrom(tmpPitch);
						recTrigEntry();
						pitchFrom = "entry";
						lastTriangleFunction = thisButton;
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
		if((trigKeyCombo() & tkcCircle) != 0) {
			// When the circle bit is set, rise and run are treated as segment height and chord
			// of a circle with the given diameter, not as triangle legs.
			if((((trigKeyCombo() & tkcRun) != 0 && !riseFrom.equals("Diag")) || (trigKeyCombo() & tkcRise) != 0) && !runFrom.equals("")) {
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
				// The arc angle is stored as an angle with degree display units. arcEnteredAs
				// records the same dimension.
				arcAng.dim = dim_.Ang;
				arcAng.setDecUnit('d');
				arcFrom = "Rise";
				arcEnteredAs = dim_.Ang;
				setLabel2("Segment Height (Rise)");
			}
			if((trigKeyCombo() & tkcArc) != 0) {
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
		if((trigKeyCombo() & tkcArc) != 0 && (((trigKeyCombo() & tkcRise) != 0 && runFrom.equals("Arc")) || ((trigKeyCombo() & tkcRun) != 0 && !riseFrom.equals("Arc")))) {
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
		if((trigKeyCombo() & tkcDiag) != 0) {
			if((trigKeyCombo() & tkcRun) != 0) {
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
			if(((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcCircle) != 0) || ((trigKeyCombo() & tkcRun) != 0) || (((trigKeyCombo() & tkcArc) != 0) && riseFrom.equals(""))) {
				rise.valueFrom(diagonal);
				rise.val = diagonal.val * Math.sin(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Rise";
			}
			if(((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcCircle) != 0) || (((trigKeyCombo() & tkcArc) != 0) && runFrom.equals(""))) {
				run.valueFrom(diagonal);
				run.val = diagonal.val * Math.cos(tmpPitch.val);
				run.den = 0;
				runFrom = "Rise";
			}
			if((trigKeyCombo() & tkcArc) != 0) {
				rise.upgradeUnits(run);
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Rise";
			}
		}
		// The extra condition on lastTriangleFunction means this branch runs only when Run was the
		// previous triangle key.
		if((trigKeyCombo() & tkcRun) != 0 && (((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcRise) != 0 && lastTriangleFunction.equals("Run")))) {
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
		lastTriangleFunction = thisButton;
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
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(rise, "Rise", dim_.Len))) {
					case fpDisplay:
						if(crunchRise() == 0) {
							return;
						}
						break;
					case fpError:
						return;
					case fpEntry:
						Operand.valueFrom(rise);
						recTrigEntry();
						riseFrom = "entry";
						lastTriangleFunction = thisButton;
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
		if((trigKeyCombo() & tkcCircle) != 0) {
			// The chord is derived from the segment height: half-chord = sqrt(r^2 - apothem^2).
			// For example, a diameter of 10 and a rise of 2 give apothem 3, half-chord 4 and a run
			// of 8.
			if((((trigKeyCombo() & tkcRise) != 0) && (!runFrom.equals("Diag") && !riseFrom.equals(""))) || ((trigKeyCombo() & tkcRun) != 0 && !riseFrom.equals(""))) {
				diameter.upgradeUnits(rise);
				double radius = diameter.val / 2;
				// The apothem is measured from the centre. A rise greater than the radius makes it
				// negative, which gives an arc angle above pi.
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
				arcAng.val = 2.0 * Math.atan2(demiChord, apothem);
				arcAng.dim = dim_.Ang;
				arcAng.den = 0;
				arcAng.setDecUnit('d');
				arcFrom = "Run";
				arcEnteredAs = dim_.Ang;
				setLabel2("Chord (Run)");
			}
			if((trigKeyCombo() & tkcArc) != 0) {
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
		if((trigKeyCombo() & tkcArc) != 0 && (((trigKeyCombo() & tkcRise) != 0 && !runFrom.equals("Arc")) || ((trigKeyCombo() & tkcRun) != 0 && riseFrom.equals("Arc")))) {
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
		if((trigKeyCombo() & tkcDiag) != 0) {
			if((trigKeyCombo() & tkcRise) != 0) {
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
			if(((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcCircle) != 0) || (((trigKeyCombo() & tkcArc) != 0) && riseFrom.equals(""))) {
				rise.valueFrom(diagonal);
				rise.val = diagonal.val * Math.sin(tmpPitch.val);
				rise.den = 0;
				riseFrom = "Run";
			}
			if(((trigKeyCombo() & tkcRise) != 0) || ((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcCircle) != 0) || (((trigKeyCombo() & tkcArc) != 0) && runFrom.equals(""))) {
				run.valueFrom(diagonal);
				run.val = diagonal.val * Math.cos(tmpPitch.val);
				run.den = 0;
				runFrom = "Run";
			}
			if((trigKeyCombo() & tkcArc) != 0) {
				rise.upgradeUnits(run);
				diagonal.valueFrom(rise);
				diagonal.val = Math.sqrt(rise.val * rise.val + run.val * run.val);
				diagonal.den = 0;
				diagFrom = "Run";
			}
		}
		// Run is recomputed from rise and pitch when Rise was the last triangle key, or when the
		// rise and pitch bits are both set.
		if(((trigKeyCombo() & tkcRun) != 0 && (trigKeyCombo() & tkcRise) != 0 && lastTriangleFunction.equals("Rise")) || ((trigKeyCombo() & tkcRise) != 0 && (trigKeyCombo() & tkcPitch) != 0)) {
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
		lastTriangleFunction = thisButton;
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
				switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(run, "Run", dim_.Len))) {
					case fpDisplay:
						if(crunchRun() == 0) {
							return;
						}
						break;
					case fpError:
						return;
					case fpEntry:
						Operand.valueFrom(run);
						recTrigEntry();
						runFrom = "entry";
						lastTriangleFunction = thisButton;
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
	


	

	

	/**
	 * Derives the missing sides of a right triangle from whichever two of rise, run and pitch are
	 * known. Each bit of trigKeyCombo() marks one operand as present; the bits are tested in a
	 * fixed order, so a later branch sees rise, run and tmpPitch as already filled in by an
	 * earlier one. Returns 0 after setting "Math Error", otherwise 1 with the diagonal copied into
	 * Operand.
	 */
	public int crunchDiag() 
	{
		if ((trigKeyCombo() & tkcCircle) != 0) {
			if ((trigKeyCombo() & tkcRise) != 0) {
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
			if ((trigKeyCombo() & tkcRun) != 0) {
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
			if ((trigKeyCombo() & tkcArc) != 0 && !riseFrom.equals("") && !runFrom.equals("")) {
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
		if ((trigKeyCombo() & tkcArc) != 0) {
			if ((trigKeyCombo() & tkcRise) != 0) {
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
			if ((trigKeyCombo() & tkcRun) != 0) {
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
		if ((trigKeyCombo() & tkcRun) != 0) {
			if ((trigKeyCombo() & tkcRise) != 0 && !runFrom.equals("") && !riseFrom.equals("")) {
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
			if ((trigKeyCombo() & tkcPitch) != 0 || (trigKeyCombo() & tkcDiag) != 0) {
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
		if ((trigKeyCombo() & tkcRise) != 0 && ((trigKeyCombo() & tkcPitch) != 0 || (trigKeyCombo() & tkcDiag) != 0)) {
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
		lastTriangleFunction = thisButton;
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
			switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diagonal, "Diagonal", dim_.Len))) {
			case fpDisplay:
				if( crunchDiag() == 0 )
					exitStatus = 0;
				break;
			case fpError:
				exitStatus = 0;
				break;
			case fpEntry:
				Operand.valueFrom(diagonal);
				recTrigEntry();
				diagFrom = "entry";
				lastTriangleFunction = thisButton;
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

			tmpOp.dim = dim_.Ang;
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
			if (run.dim == dim_.Len) xOp3.dim = dim_.Area;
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

			switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diagonal, "Diagonal", dim_.Len))) {
			case fpDisplay:
				if( crunchDiag() == 0 )
					exitStatus = 0;
				break;
			case fpError:
				exitStatus = 0;
				break;
			case fpEntry:
				Operand.valueFrom(diagonal);
				recTrigEntry();
				diagFrom = "entry";
				lastTriangleFunction = thisButton;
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





/**
 * Builds the diagonal results list from the pitch, rise and run stored under the diag keys,
 * solving whichever legs and angles are missing. It then saves pitch, rise and run back under
 * those same keys, so the next call starts from the solved values.
 */
public void advCrunchDiag(BcDataModel theLocalSettings) {

     theLocalSettings.clearResults();
     // Loading pitch, rise and run from settings first means every branch below works on the
     // stored values, not on leftovers from an earlier call.
     theLocalSettings.operandValueFromKey(tmpPitch, "diagPitch", dim_.Ang);
     theLocalSettings.operandValueFromKey(rise, "diagRise", dim_.Len);
     theLocalSettings.operandValueFromKey(run, "diagRun", dim_.Len);

    if (theLocalSettings.analysisType() != 0) {

 	        rise.upgradeUnits(run, diagonal);

 	        // unit-less quantities become lengths in the preferred unit system
 	        if ((run.val != 0 && run.dim == dim_.Qty) || (rise.val != 0 && rise.dim == dim_.Qty) ||
 	        		(diagonal.val != 0 && diagonal.dim == dim_.Qty)) {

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
                  secondToLastTrigEntry = lastTrigEntry;
                    lastTrigEntry = key;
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

	        if ((trigKeyCombo() & tkcRun) != 0){

	           	 if (((trigKeyCombo() & tkcRise)!= 0) &&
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
	           	 if (((trigKeyCombo() & tkcPitch) != 0) ||
	                	 ((trigKeyCombo() & tkcDiag) !=0)) {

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

	                 if (((trigKeyCombo() & tkcRise) != 0) &&
	                	 (((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcDiag) != 0))){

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
	          tmpOp.dim = dim_.Ang;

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
		          if (run.dim == dim_.Len) newOp4.dim = dim_.Area;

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
	           		  tmpOp.dim = dim_.Ang;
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

	    if ((trigKeyCombo() & tkcCircle) != 0) {

	        if ((trigKeyCombo() & tkcRise) != 0){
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
	                 double CE = (run.val * run.val)/(4*rise.val);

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
	        	  arcAng.dim = dim_.Ang;
	        	  arcFrom = "Arc";
	        	  // Every branch that sets the arc angle also sets the same entered-as code and
	        	  // marks the angle's source as Arc.
	        	  arcEnteredAs = dim_.Ang;
	        }
                if ((trigKeyCombo() & tkcRun) != 0) {
                   double apothem;
                   double demiChord;

                   if (riseFrom.equals("") == false) {

                	   rise.upgradeUnits(run);
                	   diameter.valueFrom(run);

                	   if (rise.val == 0.0) {
                	  	setLabel2("Math Error");
                    	return 0;
                	   }

                	   double CE = (run.val * run.val)/(4*rise.val);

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
                   arcAng.dim = dim_.Ang;
                   arcFrom = "Arc";
                   arcEnteredAs = dim_.Ang;
                }
       }

        if ((trigKeyCombo() & tkcArc) != 0) {

            if ((trigKeyCombo() & tkcRise) != 0) {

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

                     double CE = (run.val * run.val)/(4*rise.val);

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
                      arcAng.dim = dim_.Ang;
                      arcFrom = "Arc";
                      arcEnteredAs = dim_.Ang;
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

            if ((trigKeyCombo() & tkcRun) != 0) {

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

                     double CE = (run.val * run.val)/(4*rise.val);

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
                      arcAng.dim = dim_.Ang;
                      arcFrom = "Arc";
                      arcEnteredAs = dim_.Ang;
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
            if (((trigKeyCombo() & tkcDiag) != 0) &&
                  (riseFrom.equals("") == false) && (runFrom.equals("") == false))
            {

                   rise.upgradeUnits(run);

                   diameter.valueFrom(rise);

                   if (rise.val == 0) {
                  	setLabel2("Math Error");
                	return 0;
                   }

                    double CE = (run.val * run.val)/(4*rise.val);

                     double radius = (rise.val + CE)/2;

                      double apothem = radius - rise.val;

                      if (apothem == 0) {
                      	setLabel2("Math Error");
                    	return 0;
                      }

                      diameter.val = (2 * radius);
                      diameter.den = 0;
                      diamFrom = "Arc";

                      double demiChord = run.val/2.0;

                     arcAng.val = 2.0 * Math.atan(demiChord/apothem);

                      arcAng.den = 0;
                      arcAng.setDecUnit('d');
                      arcAng.dim = dim_.Ang;
                      arcFrom = "Arc";
                      arcEnteredAs = dim_.Ang;

        }

            if (((trigKeyCombo() & tkcRun) != 0) &&
            	(((trigKeyCombo() & tkcPitch) != 0) || ((trigKeyCombo() & tkcRise) != 0)) &&
                      (riseFrom.equals("") == false) && (runFrom.equals("") == false))

                	  {
        		       rise.upgradeUnits(run);
        		       diameter.valueFrom(run);

        		       if (rise.val == 0.0) {
                	  	setLabel2("Math Error");
                    	return 0;
        		       }

        		       double CE = (run.val * run.val)/(4*rise.val);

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
        		       arcAng.dim = dim_.Ang;
        		       arcFrom = "Arc";
        		       arcEnteredAs = dim_.Ang;

        }

        	  if (((trigKeyCombo() & tkcRise) != 0) &&
        			   ((trigKeyCombo() & tkcPitch)!= 0) &&
        		 ((riseFrom.equals("") == false) && (runFrom.equals("") == false))) {

        		   rise.upgradeUnits(run);
        		   diameter.valueFrom(rise);

        		   if (rise.val == 0.0) {
                	setLabel2("Math Error");
                	return 0;
        		   }

        		   double CE = (run.val * run.val)/(4*rise.val);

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
        		   arcAng.dim = dim_.Ang;
        		   arcFrom = "Arc";
        		   arcEnteredAs = dim_.Ang;
        	  }

        	  // The final arc angle is copied into Operand whatever branch ran, including when
        	  // none of them did.
        	  Operand.valueFrom(arcAng);

 return 1;
}
    
    public int perviewArcKeyPress() {
        
        if(!lastButton.equals(thisButton)) pvArcMode = 0;// a different key starts the preview over
        if(lastButton.equals("Recall")) pvArcMode = 1;
        
        switch(pvArcMode) {
            case 0:
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(arcAng, "Arc Angle", dim_.Len, dim_.Ang))) {
                    case fpDisplay:
                        if(crunchArc() == 0) return 0;
                        break;
                    case fpError:
                        Log.e("arcKeyPress", "fpError");
                        return 0;
                    case fpEntry:
                        if(arcAng.dim == dim_.Qty) {
                            arcAng.val = Math.abs(arcAng.val);
                            arcAng.den = 0;
                            arcAng.turnQtyIntoAng('d');
                            arcEnteredAs = dim_.Ang;
                            arcLen.clear();
                            Operand.valueFrom(arcAng);
                            if(diameter.val != 0) {
                                arcLen.val = diameter.val * arcAng.val / 2.0000000000;
                                arcLen.den = 0;
                            }
                            
                            setLabel2("Arc Angle");
                        }
                        if(arcAng.dim == dim_.Len) {
                            arcLen.valueFrom(arcAng);
                            arcLen.val = Math.abs(arcLen.val);
                            arcLen.den = 0;
                            arcEnteredAs = dim_.Len;
                            arcAng.clear();
                            arcAng.setDecUnit('d');
                            Operand.valueFrom(arcLen);
                            if(diameter.val != 0) {
                                arcAng.val = (2.0 * arcLen.val) / diameter.val;
                                arcAng.den = 0;
                                arcAng.dim = dim_.Ang;
                                arcAng.setDecUnit('d');
                            }
                            setLabel2("Arc Length");
                        }
                        recTrigEntry();
                        arcFrom = "entry";
                        break;
                    default:
                        break;
                }
                
                // wrap the angle into 0..2π
                while(arcAng.val > (Math.PI * 2)) {
                    arcAng.val -= (Math.PI * 2);
                }
                while(arcAng.val < 0.0) {
                    arcAng.val += (Math.PI * 2);
                }
                
                
                if(arcEnteredAs == dim_.Ang) {
                    Operand.valueFrom(arcAng);
                } else if(arcEnteredAs == dim_.Len) {
                    Operand.valueFrom(arcLen);
                } else {
                    arcAng.turnQtyIntoAng('d');
                    Operand.valueFrom(arcAng);
                }
                pvArcMode = 1;
                displayOperand(Operand);
                return 0;
            default:
                while(arcAng.val > (Math.PI * 2)) {
                    arcAng.val -= (Math.PI *2);
                }
                while(arcAng.val < 0.0) {
                    arcAng.val += (Math.PI *2);
                }
                switch(arcEnteredAs) {
                    case dim_.Len:
                        tmpOp.valueFrom(arcLen);
                        pvConfig.titles = NSMutableArray.arrayWithObject("Arc Length");
                        break;
                    default:
                        tmpOp.valueFrom(arcAng);
                        pvConfig.titles = NSMutableArray.arrayWithObject("Arc Angle");
                        break;
                }
                ccOperand tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands = NSMutableArray.arrayWithObject(tempOperand);
                
                switch(arcEnteredAs) {
                    case dim_.Len:
                        if(diameter.val != 0) {
                            arcAng.val = (2.0 * arcLen.val) / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = dim_.Ang;
                            arcAng.setDecUnit('d');
                            tmpOp.valueFrom(arcAng);
                            tempOperand = new ccOperand();
                            tempOperand.valueFrom(tmpOp);
                            pvConfig.operands.add(tempOperand);
                            pvConfig.titles.add("Arc Angle");
                        } else {
                            setLabel2("Math Error:Diameter=0, can't calculate Arc Angle");
                            pvArcMode = 0;
                            return 0;
                        }
                        break;
                    case dim_.Ang:
                        if(diameter.val == 0) {
                            if(Global.bcPrefs.boolForKey("_perviewMode")) perviewCircKeyPress(); else oldCircKeyPress();
                            
                        }
                        if(diameter.val != 0) {
                            while(arcAng.val > (Math.PI * 2)) {
                                arcAng.val -= (Math.PI *2);
                            }
                            while(arcAng.val < 0.0) {
                                arcAng.val += (Math.PI *2);
                            }
                            arcLen.valueFrom(diameter);
                            arcLen.val = diameter.val * arcAng.val / 2.0;
                            arcLen.den = 0;
                        }
                        tmpOp.valueFrom(arcLen);
                        tempOperand = new ccOperand();
                        tempOperand.valueFrom(tmpOp);
                        pvConfig.operands.add(tempOperand);
                        pvConfig.titles.add("Arc Length");
                        break;
                    default:
                        Log.e("perviewArcKeyPress", "arcEnteredAs Dimension Error!");
                        setLabel2("Dimension Error");
                        pvArcMode = 0;
                        return 0;
                }
                tmpOp.valueFrom(diameter);
                double chordLen = diameter.val * Math.sin(arcAng.val/2.00);
                tmpOp.val = chordLen;
                tmpOp.den = 0;
                run.valueFrom(tmpOp);
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Chord Length (Run)");
                
                double r = diameter.val/2.000;
                double cArea = arcAng.val * (r * r) / 2.000;
                double demiChord = chordLen / 2.0;
                double apothem = Math.sqrt(r * r - demiChord * demiChord);
                // a segment larger than a half circle adds the center triangle to the sector
                if(arcAng.val > Math.PI) {
                    tmpOp.val = demiChord * apothem + cArea;
                } else {
                    tmpOp.val = cArea - demiChord * apothem;
                }
                tmpOp.den = 0;
                tmpOp.dim = dim_.Area;
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Segment Area");
                tmpOp.val = cArea;
                tmpOp.den = 0;
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Pie Slice (Sector) Area");
                
                tmpOp.valueFrom(diameter);
                if(arcAng.val > Math.PI)
                    tmpOp.val = r + apothem;
                else
                    tmpOp.val =  r - apothem;
                
                tmpOp.den = 0;
                tmpOp.dim = dim_.Len;
                rise.valueFrom(tmpOp);
                
                if (arcLen.dim == dim_.Qty) {
                    pvArcMode = 0;
                }
                
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Segment Height (Rise)");
                
                Global.bcPrefs.operandValueFromKey(tmpOp,"_onCenter");                
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("On-Center Spacing");
                
                // one arched wall segment per on-center step across half the chord
                pvArcMode = 7+1;
                double onCenterRise;
                do {
                    tmpOp.valueFrom(diameter);
                    double onCenter = Global.bcPrefs.operandValForKey("_onCenter");
                    onCenterRise = onCenter * (pvArcMode - 7);
                    r  = diameter.val/2.0;
                    double x = Math.sqrt(r*r-onCenterRise*onCenterRise);
                    
                    if(Global.bcPrefs.boolForKey("_archedWallCalc")) {
                        tmpOp.val = (r - x) + rakeWall.val;
                        tmpOp.den = 0;
                        pvConfig.titles.add("Arched Wall Outside Segment Length "+(pvArcMode-7));
                    } else {
                    tmpOp.val = (rise.val - (r - x)) + rakeWall.val;
                    tmpOp.den = 0;
                    pvConfig.titles.add("Arched Wall Inside Segment Length "+(pvArcMode-7));
                    }
                    
                    tempOperand = new ccOperand();
                    tempOperand.valueFrom(tmpOp);
                    pvConfig.operands.add(tempOperand);
                    
                    onCenterRise = onCenter * (pvArcMode - 6);
                    pvArcMode++;
                } while((run.val/2.0) - onCenterRise >= 0 && onCenterRise > 0);
                
                pvConfig.indexForCalculation = 0;
                pvConfig.editable = false;
                pvConfig.longName = "Arc Layout";
                pvConfig.group2Name = " ";
                pvConfig.shortName = "Arc";
        }
        
        return 1;
    }
    
    public int crunchCircle()
    {
        // solve the missing circle values from the entered rise, run and arc angle
        if(((trigKeyCombo() & tkcCircle) == 0 || (trigKeyCombo() & tkcPitch) == 0)
                && ((trigKeyCombo() & tkcCircle) == 0 || (trigKeyCombo() & tkcArc) == 0)
                && ((trigKeyCombo() & tkcPitch) == 0 || (trigKeyCombo() & tkcArc) == 0)) {
            if((trigKeyCombo() & tkcArc) != 0 && (trigKeyCombo() & tkcRise) != 0) {
                if(!runFrom.equals("") && !runFrom.equals("entry") && riseFrom.equals("entry")) {
                    rise.upgradeUnits(run);
                    diameter.valueFrom(rise);
                    if(rise.val == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double h = (run.val * run.val) / (4.0 * rise.val);
                    double c = ((rise.val) + (h))/2.0;
                    diameter.val = 2.0 * c;
                    diameter.den = 0;
                    diamFrom = "Circle";
                    double orpa = c - rise.val;
                    if(orpa == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double rtcsa = (run.val) / 2.0;
                    double dv1 = 2 * Math.atan(rtcsa / orpa);
                    arcAng.val = dv1;
                    arcAng.den = 0;
                    arcAng.setDecUnit('d');
                    arcAng.dim = dim_.Ang;
                    arcFrom = "Circle";
                    arcEnteredAs = dim_.Ang;
                } else {
                    if(arcAng.val == (Math.PI * 2)) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    if(Math.abs((Math.PI - (arcAng.val/2.0))/2.0) == Math.PI) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    run.valueFrom(rise);
                    double rtcsa = rise.val * Math.tan((Math.PI - (arcAng.val/2.0))/2.0);
                    run.val = 2.0 * rtcsa;
                    run.den = 0;
                    runFrom = "Circle";
                    diameter.valueFrom(rise);
                    if(rise.val == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double h = (run.val * run.val) / (4.0 * rise.val);
                    double c = ((rise.val) + (h))/2.0;
                    diameter.val = 2.0 * c;
                    diameter.den = 0;
                    diamFrom = "Circle";
                }
            }
            else if((trigKeyCombo() & tkcArc) != 0 && (trigKeyCombo() & tkcRun) != 0) {
                if(!riseFrom.equals("") && !riseFrom.equals("entry") && runFrom.equals("entry")) {
                    rise.upgradeUnits(run);
                    diameter.valueFrom(rise);
                    if(rise.val == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double h = (run.val * run.val) / (4.0 * rise.val);
                    double c = ((rise.val) + (h))/2.0;
                    diameter.val = 2.0 * c;
                    diameter.den = 0;
                    diamFrom = "Circle";
                    double orpa = c - rise.val;
                    if(orpa == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double rtcsa = (run.val) / 2.0;
                    double dv1 = 2 * Math.atan(rtcsa / orpa);
                    arcAng.val = dv1;
                    arcAng.den = 0;
                    arcAng.setDecUnit('d');
                    arcAng.dim = dim_.Ang;
                    arcFrom = "Circle";
                    arcEnteredAs = dim_.Ang;
                } else {
                    if(arcAng.val == (Math.PI * 2)) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    if(Math.abs((Math.PI - (arcAng.val/2.0))/2.0) == Math.PI) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    if(Math.tan((Math.PI - (arcAng.val/2.0))/2.0) == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    rise.valueFrom(run);
                    double rtcsa = run.val / 2.0;
                    rise.val = rtcsa / Math.tan((Math.PI - (arcAng.val/2.0))/2.0);
                    rise.den = 0;
                    riseFrom = "Circle";
                    diameter.valueFrom(run);
                    if(rise.val == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    double h = (run.val * run.val) / (4.0 * rise.val);
                    double c = ((rise.val) + (h))/2.0;
                    diameter.val = 2.0 * c;
                    diameter.den = 0;
                    diamFrom = "Circle";
                }
            }
            else if(!riseFrom.equals("") && !runFrom.equals("")) {
                rise.upgradeUnits(run);
                diameter.valueFrom(rise);
                if(rise.val == 0.0) {
                    setLabel2("Math Error");
                    return 0;
                }
                double rhsa = (run.val) / 2.0;
                double h = rhsa * rhsa / rise.val;
                double c = (rise.val + h)/2.0;
                diameter.val = 2.0 * c;
                diameter.den = 0;
                diamFrom = "Circle";
                if(((trigKeyCombo() & tkcCircle) == 0 || (trigKeyCombo() & tkcRise) == 0)
                        && ((trigKeyCombo() & tkcCircle) == 0 || (trigKeyCombo() & tkcRun) == 0)) {
                    double orpa = c - rise.val;
                    if(orpa == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    rhsa = (run.val) / 2.0;
                    arcAng.val = 2 * Math.atan(rhsa / orpa);
                    arcAng.den = 0;
                    arcAng.setDecUnit('d');
                    arcAng.dim = dim_.Ang;
                    arcFrom = "Circle";
                    arcEnteredAs = dim_.Ang;
                }
            }
            else if((trigKeyCombo() & tkcArc) != 0 && (trigKeyCombo() & tkcRise) != 0) {
                if(arcAng.val == (Math.PI * 2)) {
                    setLabel2("Math Error");
                    return 0;
                }
                if(Math.abs((Math.PI - (arcAng.val/2.0))/2.0) == Math.PI) {
                    setLabel2("Math Error");
                    return 0;
                }
                run.valueFrom(rise);
                double rtcsa = rise.val * Math.tan((Math.PI - (arcAng.val/2.0))/2.0);
                run.val = 2.0 * rtcsa;
                run.den = 0;
                runFrom = "Circle";
                diameter.valueFrom(rise);
                if(rise.val == 0.0) {
                    setLabel2("Math Error");
                    return 0;
                }
                double h = (run.val * run.val) / (4.0 * rise.val);
                double c = ((rise.val) + (h))/2.0;
                diameter.val = 2.0 * c;
                diameter.den = 0;
                diamFrom = "Circle";
            }
            else if((trigKeyCombo() & tkcArc) != 0 && (trigKeyCombo() & tkcRun) != 0) {
                if(arcAng.val == (Math.PI * 2)) {
                    setLabel2("Math Error");
                    return 0;
                }
                if(Math.abs((Math.PI - (arcAng.val/2.0))/2.0) == Math.PI) {
                    setLabel2("Math Error");
                    return 0;
                }
                if(Math.tan((Math.PI - (arcAng.val/2.0))/2.0) == 0.0) {
                    setLabel2("Math Error");
                    return 0;
                }
                rise.valueFrom(run);
                double rtcsa = run.val / 2.0;
                rise.val = rtcsa / Math.tan((Math.PI - (arcAng.val/2.0))/2.0);
                rise.den = 0;
                riseFrom = "Circle";
                diameter.valueFrom(run);
                if(rise.val == 0.0) {
                    setLabel2("Math Error");
                    return 0;
                }
                double h = (run.val * run.val) / (4.0 * rise.val);
                double c = ((rise.val) + (h))/2.0;
                diameter.val = 2.0 * c;
                diameter.den = 0;
                diamFrom = "Circle";
            }
        }
        
        Operand.valueFrom(diameter);
        return 1;
    }
    
    public int perviewCircKeyPress() {
        
        if(!lastButton.equals(thisButton) || !thisButton.equals("Circle")) pvCircMode = 0;
        
        
        switch(pvCircMode) {
            case 0:
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diameter, "Diameter", dim_.Len))) {
                    case fpDisplay:
                        if(crunchCircle() == 0) return 0;
                        break;
                    case fpError:
                        return 0;
                    case fpEntry:
                        Operand.valueFrom(diameter);
                        if(arcEnteredAs == dim_.Len && diameter.val != 0.0000) {
                            arcAng.val = arcLen.val * 2.0 / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = dim_.Ang;
                            arcFrom = "Circle";
                            arcEnteredAs = dim_.Ang;
                        }
                        recTrigEntry();
                        diamFrom = "entry";
                        break;
                    default:
                        break;
                }
                e.clear();
                displayOperand(Operand);
                pvCircMode++;
                return 0;
            default:
                double rad = diameter.val / 2.0;
                tmpOp.valueFrom(diameter);
                tmpOp.val = Math.PI * rad * rad;
                tmpOp.den = 0;
                tmpOp.dim = tmpOp.dim*2;
                
                ccOperand tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands = NSMutableArray.arrayWithObject(tempOperand);
                pvConfig.titles = NSMutableArray.arrayWithObject("Area");
                
                tmpOp.valueFrom(diameter);
                tmpOp.val *= Math.PI;
                tmpOp.den = 0;
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Circumference");
                
                tmpOp.valueFrom(diameter);
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Diameter");

                tmpOp.val /=2;
                tmpOp.den = 0;
                tempOperand = new ccOperand();
                tempOperand.valueFrom(tmpOp);
                pvConfig.operands.add(tempOperand);
                pvConfig.titles.add("Radius");
                
                pvConfig.indexForCalculation = 0;
                pvConfig.editable = false;
                pvConfig.longName = "Circle";
                pvConfig.group2Name = " ";
                pvConfig.shortName = "Circle";
        }
        return 1;
    }
    
    public int perviewFenceKeyPress() {
        if(secondToLastButton.equals("Length")) {
            tmpOp.valueFrom(length);
        } else {
            getOperand();
            tmpOp.valueFrom(Operand);
        }
        if(tmpOp.val == 0.0) tmpOp.valueFrom(length);
        if(tmpOp.dim == dim_.Len) {
            
            ccOperand tempOperand = new ccOperand();
            ccOperand rails = new ccOperand();
            tempOperand.valueFrom(tmpOp);
            rails.val = Global.bcPrefs.intForKey("_rails");
            pvConfig.operands = NSMutableArray.arrayWithObjects(tempOperand, rails);
            pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Rails");
            pvConfig.group2Name = "O.C. Spacing / Qty Pickets-Posts-Panels";
            pvConfig.fenceMode = true;
        } else if (tmpOp.dim == dim_.Qty){
            ccOperand tempOperand = new ccOperand();
            tempOperand.valueFrom(tmpOp);
            pvConfig.operands = NSMutableArray.arrayWithObject(tempOperand);
            pvConfig.titles = NSMutableArray.arrayWithObject("Quantity");
            pvConfig.group2Name = "O.C. Spacing / Length";
            pvConfig.fenceMode = false;
        } else {
            setLabel2("Dimension Error");
            return 0;
        }
        pvConfig.indexForCalculation = 0;
        pvConfig.longName = "Fence";
        pvConfig.shortName = "Fence";
        pvConfig.editable = true;
        pvConfig.centersMode = false;
        pvConfig.rails = Global.bcPrefs.intForKey("_rails");
        return 1;
    }

	
    private static final String STAIR_RUN_KEY = "stairRun";
	private static final String STAIR_RISE_KEY = "stairRise";
    private static final String STAIR_RISE_ROUGH_KEY = "stairRoughRise";
	private static final String STAIR_LANDING_RISE_KEY = "stair+landingRoughRise";
	
    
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

		if (tmpOp.dim == dim_.Len) {
			ccOperand xOp = new ccOperand();
			xOp.valueFrom(tmpOp);
	    	pvConfig.operands = NSMutableArray.arrayWithObject(xOp);
			pvConfig.titles = NSMutableArray.arrayWithObject("Length");
			pvConfig.group2Name = "On-Center Spacing / Quantity";
		} else if (tmpOp.dim == dim_.Qty) {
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
        	Global.bcPrefs.operandValueFromKey(Operand,"_riserHt",dim_.Len);
	    	
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_riserHt",dim_.Len);
    	      switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Desired Riser Height", dim_.Len))) {
    		      case fpDisplay:
    	    		  if (Global.debug) Log.i("TorlaNia", "RiserHeight: functionPrecheckForOperand says this should be a Display action!");
    	    		  break;
    		      case fpError:
    		    	  return;
    		      case fpEntry:
    		    	  // A plain quantity is stored as inches so the saved riser height always
    		    	  // carries a length unit.
    		    	  if (tmpOp.dim == dim_.Qty) {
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
    	e.clear();
	    setLabel2("Desired Riser Height");
	    displayOperand(Operand);
    }

    /**
     * Follows the same Recall/Store pattern as riserHeightKeyPress, using the _treadWidth key.
     */
    public void treadWidthKeyPress () {
	    if (lastButton.equals("Recall")) {
        	Global.bcPrefs.operandValueFromKey(Operand,"_treadWidth",dim_.Len);
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_treadWidth",dim_.Len);
        	switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Desired Tread Width", dim_.Len))) {
      		      case fpDisplay:
      	    		  if (Global.debug) Log.i("TorlaNia", "RiserHt: functionPrecheckForOperand says this should be a Display action!");
      		    	  break;
      		      case fpError:
      		    	  return;
      		      case fpEntry:
      		    	  if (tmpOp.dim == dim_.Qty) {
						 tmpOp.turnQtyIntoLen('I');
      		    	  }
      	        	Global.bcPrefs.forKeySetOperand("_treadWidth", tmpOp);
      		    	  break;
      		      default:
      		    	  break;
        	}
    	} else return;
	    setLabel2("Desired Tread Width");
    	e.clear();
	    displayOperand(Operand);
    }
    
    /**
     * Follows the same Recall/Store pattern as riserHeightKeyPress, using the _floorHt key.
     */
    public void floorHeightKeyPress () {
	    if (lastButton.equals("Recall")) {
        	Global.bcPrefs.operandValueFromKey(Operand,"_floorHt",dim_.Len);
	    } else if (lastButton.equals("Store")) {
        	Global.bcPrefs.operandValueFromKey(tmpOp,"_floorHt",dim_.Len);
        	switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp, "Floor Thickness", dim_.Len))) {
      		      case fpDisplay:
      	    		  if (Global.debug) Log.i("TorlaNia", "RiserHt: functionPrecheckForOperand says this should be a Display action!");
      		    	  break;
      		      case fpError:
      		    	  return;
      		      case fpEntry:
      		    	  if (tmpOp.dim == dim_.Qty) {
						 tmpOp.turnQtyIntoLen('I');
      		    	  }
      	        	Global.bcPrefs.forKeySetOperand("_floorHt", tmpOp);
      		    	  break;
      		      default:
      		    	  break;
        	}
    	} else return;
	    setLabel2("Floor Thickness");
    	e.clear();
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
        if ((run.val != 0 && run.dim == dim_.Qty) || 
       		(rise.val != 0 && rise.dim == dim_.Qty) || 
       		(diagonal.val != 0 && diagonal.dim == dim_.Qty)) {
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

		afm.operandValueFromKey(thisRun, "stairRun", dim_.Len);
		riserLimited = afm.boolForKey("stairRiserLimited");

		afm.operandValueFromKey(desiredTread, "stairTreadWidth", dim_.Len);
		afm.operandValueFromKey(desiredRiser, "stairRiserHeight", dim_.Len);
		afm.operandValueFromKey(ceilingThickness, "stairCeilingThickness", dim_.Len);
		afm.operandValueFromKey(headroomHeight, "stairHeadroomHeight", dim_.Len);
		stringerSize = afm.doubleForKey("stairStringerSize");
		// A stored zero is treated as unset and replaced by the default size.
		if (stringerSize == 0.0) 
		{
			stringerSize = 0.9375;
		}
		flushLandings = afm.boolForKey("stairFlushLandings");
		afm.operandValueFromKey(hangerBoardThickness, "stairHangerboardThickness", dim_.Len);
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
			afm.operandValueFromKey(thisRise, "stairRise", dim_.Len);
			thisFractRes = afm.intForKey("stairFractRes");
			afm.forKeySetOperand("stairRoughRise", thisRise);
			afm.forKeySetOperand("stair+landingRoughRise", thisRise);
			roughRise.valueFrom(thisRise);
			break;

		// Type 1 mirrors its inputs into the stair+landing keys.
		case 1:
			afm.hideKey("stairRise");
			afm.unhideKey("stairRoughRise");
			afm.operandValueFromKey(roughRise, "stairRoughRise", dim_.Len);
			afm.operandValueFromKey(topFloorFinishedThickness, "stairTopFloorFinishedThickness", dim_.Len);
			afm.operandValueFromKey(bottomFloorFinishedThickness, "stairBottomFloorFinishedThickness", dim_.Len);
			afm.operandValueFromKey(riserThickness, "stairRiserThickness", dim_.Len);
			afm.operandValueFromKey(treadThickness, "stairTreadThickness", dim_.Len);
			afm.operandValueFromKey(subTreadThickness, "stairSubTreadThickness", dim_.Len);
			afm.operandValueFromKey(subRiserThickness, "stairSubRiserThickness", dim_.Len);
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
			afm.operandValueFromKey(roughRise, "stair+landingRoughRise", dim_.Len);
			afm.operandValueFromKey(topFloorFinishedThickness, "stair+landingTopFloorFinishedThickness", dim_.Len);
			afm.operandValueFromKey(bottomFloorFinishedThickness, "stair+landingBottomFloorFinishedThickness", dim_.Len);
			afm.operandValueFromKey(riserThickness, "stair+landingRiserThickness", dim_.Len);
			afm.operandValueFromKey(treadThickness, "stair+landingTreadThickness", dim_.Len);
			afm.operandValueFromKey(subTreadThickness, "stair+landingSubTreadThickness", dim_.Len);
			afm.operandValueFromKey(subRiserThickness, "stair+landingSubRiserThickness", dim_.Len);
			afm.operandValueFromKey(landingFloorFinishedThickness, "stair+landingLandingFinishedThickness", dim_.Len);
			//rise=roughRise
			afm.forKeySetOperand("stairRise", roughRise);
			afm.forKeySetOperand("stairRoughRise", roughRise);

			afm.forKeySetOperand("stairTopFloorFinishedThickness", topFloorFinishedThickness);
			afm.forKeySetOperand("stairBottomFloorFinishedThickness", bottomFloorFinishedThickness);

			afm.forKeySetOperand("stairRiserThickness", riserThickness);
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
				thisRise.den = 0;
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
			stringerRises = calcRiser.val * (nRisers - (flushLandings ? 1 : 0));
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

    public int perviewRoofKeyPress() {
        int ppIndex = 0;
        int rtnVal = 0;
        // Roof area divides by cos(pitch), so a pitch whose cosine is exactly zero is refused
        // before any result is built.
        if (Math.cos(tmpPitch.val) == 0.0) {
            setLabel2("Math Error");
        } else {
            // The precheck result is looked up in funcPrecheckMap; on entry the new value is
            // already stored in planArea.
            switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(planArea, "Plan Area", dim_.Area))) {
                case fpDisplay: {
                    if (crunchPitchRiseRunDiag() == 0) {
                        return rtnVal;
                    }
                    length.upgradeUnits(width);
                    // A bare number for length or width is turned into a length (feet, or metric
                    // by _MetricKeys) so that the plan area comes out as an area.
                    if ((length.val != 0.0 && length.dim == dim_.Qty) || (width.val != 0.0 && width.dim == dim_.Qty)) {
                        length.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys") ? ((length.val > 400) ? 'm' : 'M') : 'f');
                        width.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys") ? ((width.val > 400) ? 'm' : 'M') : 'f');
                    }
                    planArea.val = length.val * width.val;
                    planArea.den = 0;
                    planArea.units = length.units;
                    planArea.dim = dim_.Area;
                    pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Width", "Plan Area");
                    pvConfig.operands = NSMutableArray.arrayWithObjects(length, width, planArea);
                    ppIndex = 4;
                    break;
                }
                case fpError: {
                    Log.e("perviewRoofKeyPress", "fpError");
                    return rtnVal;
                }
                case fpEntry: {
                    if (crunchPitchRiseRunDiag() == 0) {
                        return rtnVal;
                    }
                    if (planArea.dim == dim_.Qty) {
                        planArea.turnQtyIntoArea('F');
                    }
                    pvConfig.titles = NSMutableArray.arrayWithObject("Plan Area");
                    pvConfig.operands = NSMutableArray.arrayWithObject(planArea);
                    ppIndex = 2;
                    break;
                }
                default:
                    break;
            }
            // From here the common rows are added to whichever title and operand lists case 0 or
            // case 2 created; the default case never creates them.
            pvConfig.operands.add(tmpPitch);
            pvConfig.titles.add("Pitch");
            tmpOp.valueFrom(planArea);
            // Roof area is plan area over cos(pitch); for example 1000 of plan area at a 30° pitch
            // gives about 1000 / 0.866 = 1155.
            tmpOp.val /= Math.cos(tmpPitch.val);
            tmpOp.den = 0;
            ccOperand roofArea = new ccOperand();
            roofArea.valueFrom(tmpOp);
            pvConfig.operands.add(roofArea);
            pvConfig.titles.add("Roof Area");
            // roofing squares: 100 units of roof area each
            ccOperand baseSquares = new ccOperand();
            baseSquares.valueFrom(tmpOp);
            // For example 1155 of roof area gives 11.55 squares; the value is made unitless so
            // that it shows as a plain count.
            baseSquares.val /= 100.0;
            baseSquares.den = 0;
            baseSquares.dim = dim_.Qty;
            baseSquares.units = "";
            pvConfig.operands.add(baseSquares);
            pvConfig.titles.add("Squares");
            // ppIndex is 4 when length and width were given and 2 when plan area was entered
            // directly.
            pvConfig.indexForCalculation = ppIndex;
            pvConfig.editable = true;
            pvConfig.longName = "Roof";
            pvConfig.group2Name = "Material Size / Quantity";
            pvConfig.shortName = "Roof";
            rtnVal = 1;
        }
        return rtnVal;
    }

    public void lengthKeyPress() {
        thisButton = "Length";
        switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(length, "Length", dim_.Len))) {
            case fpDisplay: {
                Operand.valueFrom(length);
                displayOperand(Operand);
                break;
            }
            case fpError: {
                return;
            }
            case fpEntry: {
                if (length.val == 0.0) {
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
        height.upgradeUnits(width, length);
    }

    /**
     * pvRw is both the stud number in the titles and the multiple of on-center spacing used for
     * each stud, so it must start at 1 on every call.
     */
    public int perviewRakeWallKeyPress() {
        pvRw = 1;
        int ppIndex = 0;
        int rtnVal = 0;
        switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(rakeWall, "Rake Wall Base Length", dim_.Len))) {
            case fpDisplay:
                if (crunchPitchRiseRunDiag() == 0) {
                    return rtnVal;
                }
                {
                    if (rakeWall.dim != dim_.Qty) {
                        Operand.valueFrom(rakeWall);
                    } else {
                        setLabel2("Rake Wall On-Center Spacing");
                        Global.bcPrefs.operandValueFromKey(Operand,"_onCenter",dim_.Len);
                        // With no dimension on the base length, take units from rise and start
                        // from a zero base.
                        rakeWall.valueFrom(rise);
                        rakeWall.val = 0.0;
                        rakeWall.den = 0;
                    }
                    displayOperand(Operand);
                }
            // Case 0 falls through into this block on purpose, so that a displayed value also
            // builds the stud list.
            default:
                Global.bcPrefs.operandValueFromKey(tmpOp,"_onCenter",dim_.Len);
                if (tmpOp.val == 0.0) {
                    setLabel2("Error: Zero On-Center Spacing");
                } else {
                    pvConfig.titles = NSMutableArray.arrayWithObject("Rake Wall On-Center Spacing");
                    ccOperand baseOC = new ccOperand();
                    baseOC.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(baseOC);
                    // _tmpFractRes is a divisor in both loop tests, so zero is rejected first.
                    if (Global.bcPrefs.intForKey("_tmpFractRes") == 0) {
                        setLabel2("Error: Zero Fractional Resolution");
                    } else if (Math.abs(tmpPitch.val) == 3.141592653589793) {
                        setLabel2("Math Error: Pitch=180\u00b0");
                    } else {
                        tmpOp.valueFrom(rise);
                        // one stud per on-center step until the rise is covered (at most 1000)
                        if (!Global.bcPrefs.boolForKey("_rakeWallDisp")) {
                            do {
                                // Stud n is the base length plus n spacings of run times
                                // tan(pitch). For example, with a spacing of 16, a 30° pitch and a
                                // base of 0, stud 1 is 16 × 0.577 = 9.24.
                                tmpOp.val = rakeWall.val + pvRw * Global.bcPrefs.operandValForKey("_onCenter") * Math.tan(tmpPitch.val);
                                tmpOp.den = 0;
                                ccOperand rwStud = new ccOperand();
                                rwStud.valueFrom(tmpOp);
                                pvConfig.operands.add(rwStud);
                                pvConfig.titles.add("Rake Wall Stud " + pvRw + " Length");
                                pvRw++;
                            } while (pvRw <= 1000 && pvRw * Global.bcPrefs.operandValForKey("_onCenter") * Math.tan(tmpPitch.val) < rise.val - 0.5 / Global.bcPrefs.intForKey("_tmpFractRes"));
                        } else {
                            do {
                                // With _rakeWallDisp set, studs are counted down from the top:
                                // base + rise − n spacings × tan(pitch).
                                tmpOp.val = rakeWall.val + rise.val - pvRw * Global.bcPrefs.operandValForKey("_onCenter") * Math.tan(tmpPitch.val);
                                tmpOp.den = 0;
                                ccOperand rwStud = new ccOperand();
                                rwStud.valueFrom(tmpOp);
                                pvConfig.operands.add(rwStud);
                                pvConfig.titles.add("Rake Wall Stud " + pvRw + " Length");
                                pvRw++;
                            } while (pvRw <= 1000 && rise.val - pvRw * Global.bcPrefs.operandValForKey("_onCenter") * Math.tan(tmpPitch.val) >= 0.5 / Global.bcPrefs.intForKey("_tmpFractRes"));
                        }
                        tmpOp.valueFrom(rakeWall);
                        ccOperand rwBase = new ccOperand();
                        rwBase.valueFrom(tmpOp);
                        pvConfig.operands.add(rwBase);
                        pvConfig.titles.add("Rake Wall Base Length");
                        tmpOp.valueFrom(tmpPitch);
                        tmpOp.setDecUnit('d');
                        ccOperand rwPitch = new ccOperand();
                        rwPitch.valueFrom(tmpOp);
                        pvConfig.operands.add(rwPitch);
                        pvConfig.titles.add("Rake Wall Angle of Incline");
                        e.clear();
                        pvConfig.indexForCalculation = ppIndex;
                        pvConfig.editable = false;
                        pvConfig.longName = "Rakewall Layout";
                        pvConfig.group2Name = "";
                        pvConfig.shortName = "R-Wall";
                        pvConfig.centersMode = false;
                        rtnVal = 1;
                    }
                }
                break;
            case fpError: {
                Log.e("Rake Wall", "fpError");
                break;
            }
            // For a new entry only the units are aligned with rise; this case returns 0 and builds
            // no list.
            case fpEntry: {
                if (crunchPitchRiseRunDiag() == 0) {
                    break;
                }
                { rakeWall.upgradeUnits(rise);
                    tmpOp.valueFrom(rakeWall);
                }
            }
        }
        return rtnVal;
    }


    public int perviewWidthKeyPress() {
        thisButton = "Width";
        if (!lastButton.equals(thisButton)) {
            pvWidthMode = 0;
        }
        // Pressing Width straight after Length or Height jumps to the results mode; pressing Width
        // again after a valid entry also reaches it through pvWidthMode.
        if (lastButton.equals("Length") || lastButton.equals("Height")) {
            pvWidthMode = 1;
        }
        int ppIndex = 0;
        int rtnVal = 0;
        switch (pvWidthMode) {
            case 0: {
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(width, "Width", dim_.Len))) {
                    case fpDisplay: {
                        Operand.valueFrom(width);
                        break;
                    }
                    case fpError: {
                        return rtnVal;
                    }
                    case fpEntry: {
                        if (width.val == 0.0) {
                            return rtnVal;
                        }
                        break;
                    }
                }
                height.upgradeUnits(width, length);
                // Area, diagonal and perimeter need length and width in the same dimension.
                if (length.dim != width.dim) {
                    setLabel2("Dimension Error");
                    break;
                }
                // Advance to results only once a nonzero length exists, so the next Width press
                // shows them.
                if (length.val != 0.0) {
                    ++pvWidthMode;
                }
                Operand.valueFrom(width);
                setLabel2("Width");
                displayOperand(Operand);
                break;
            }
            default: {
                if (! length.sameUnits(width)) {
                    tmpOp.setDecUnit('S');
                } else {
                    tmpOp.units = length.units;
                }
                // Area is shown in decimal units, so a fractional unit (one ending in '/') is
                // switched to decimal first.
                if (tmpOp.lastUnitChar() == '/') {
                    tmpOp.setToDec();
                }
                tmpOp.val = length.val * width.val;
                tmpOp.den = 0;
                if (length.dim == dim_.Qty) {
                    tmpOp.dim = dim_.Qty;
                } else {
                    tmpOp.dim = dim_.Area;
                }
                pvConfig.titles = NSMutableArray.arrayWithObject("Area");
                ccOperand wArea = new ccOperand();
                wArea.valueFrom(tmpOp);
                pvConfig.operands = NSMutableArray.arrayWithObject(wArea);
                if (! length.sameUnits(width)) {
                    tmpOp.setFractUnit('S');
                } else {
                    tmpOp.units = length.units;
                }
                // Square-up diagonal is √(L² + W²); for example 12 by 16 gives 20.
                tmpOp.val = Math.sqrt(length.val * length.val + width.val * width.val);
                tmpOp.den = 0;
                if (length.dim == dim_.Qty) {
                    tmpOp.dim = dim_.Qty;
                } else {
                    tmpOp.dim = dim_.Len;
                }
                wArea = new ccOperand();
                wArea.valueFrom(tmpOp);
                pvConfig.operands.add(wArea);
                pvConfig.titles.add("Square-up (Diagonal)");
                if (!length.sameUnits(width)) {
                    tmpOp.setFractUnit('S');
                } else {
                    tmpOp.units = length.units;
                }
                // Perimeter is 2(L + W); for example 12 by 16 gives 56.
                tmpOp.val = 2.0 * (length.val + width.val);
                tmpOp.den = 0;
                if (length.dim == dim_.Qty) {
                    tmpOp.dim = dim_.Qty;
                } else {
                    tmpOp.dim = dim_.Len;
                }
                wArea = new ccOperand();
                wArea.valueFrom(tmpOp);
                pvConfig.operands.add(wArea);
                pvConfig.titles.add("Perimeter");
                tmpOp.valueFrom(length);
                ccOperand dimOp = new ccOperand();
                dimOp.valueFrom(tmpOp);
                pvConfig.operands.add(dimOp);
                pvConfig.titles.add("Length");
                tmpOp.valueFrom(width);
                dimOp = new ccOperand();
                dimOp.valueFrom(tmpOp);
                pvConfig.operands.add(dimOp);
                pvConfig.titles.add("Width");
                Operand.valueFrom(width);
                setLabel2("Width");
                displayOperand(Operand);
                pvConfig.indexForCalculation = ppIndex;
                pvConfig.editable = false;
                pvConfig.longName = "Width";
                pvConfig.group2Name = "";
                pvConfig.shortName = "Width";
                rtnVal = 1;
                break;
            }
        }
        return rtnVal;
    }

    public int perviewHeightKeyPress() {
        thisButton = "Height";
        if (!lastButton.equals(thisButton)) {
            pvHeightMode = 0;
        }
        // Height straight after Length or Width goes to the results; 6 is simply a value other
        // than 0 that reaches the default branch.
        if (lastButton.equals("Length") || lastButton.equals("Width")) {
            pvHeightMode = 6;
        }
        int ppIndex = 0;
        int rtnVal = 0;
        switch(pvHeightMode) {
            case 0: {
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(height, "Height", dim_.Len))) {
                    case fpDisplay: {
                        Operand.valueFrom(height);
                        displayOperand(Operand);
                        break;
                    }
                    case fpError: {
                        return rtnVal;
                    }
                    case fpEntry: {
                        if (height.val == 0.0) {
                            return rtnVal;
                        }
                        break;
                    }
                }
                height.upgradeUnits(width, length);
                // Volume and area results need all three sizes in the same dimension.
                if (length.dim != width.dim || length.dim != height.dim) {
                    setLabel2("Dimension Error");
                    break;
                }
                if (length.val != 0.0 && width.val != 0.0) {
                    ++pvHeightMode;
                }
                break;
            }
            default: {
                tmpOp.valueFrom(length);
                // With any size still zero no list is built and 0 is returned.
                if (height.val != 0.0 && width.val != 0.0 && length.val != 0.0) {
                    if (! (length.sameUnits(width) && length.sameUnits(height))) {
                        tmpOp.setDecUnit('S');
                    } else {
                        tmpOp.units = length.units;
                    }
                    if (tmpOp.lastUnitChar() == '/') {
                        tmpOp.setToDec();
                    }
                    // For example 10 × 12 × 8 gives a volume of 960.
                    tmpOp.val = length.val * width.val * height.val;
                    tmpOp.den = 0;
                    if (length.dim == dim_.Qty) {
                        tmpOp.dim = dim_.Qty;
                    } else {
                        tmpOp.dim = dim_.Vol;
                    }
                    pvConfig.titles = NSMutableArray.arrayWithObject("Volume");
                    ccOperand hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(hOp);
                    tmpOp.valueFrom(length);
                    if (length.sameUnits(width) && length.sameUnits(height)) {
                        tmpOp.units = length.units;
                    } else {
                        tmpOp.setFractUnit('S');
                    }
                    // Wall area is the perimeter times the height; 2(10 + 12) × 8 = 352.
                    tmpOp.val = 2.0 * (length.val + width.val) * height.val;
                    tmpOp.den = 0;
                    if (length.dim == dim_.Qty) {
                        tmpOp.dim = dim_.Qty;
                    } else {
                        tmpOp.dim = dim_.Area;
                    }
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Wall Area");
                    tmpOp.valueFrom(length);
                    if (length.sameUnits(width) && length.sameUnits(height)) {
                        tmpOp.units = length.units;
                    } else {
                        tmpOp.setFractUnit('S');
                    }
                    // Adds one ceiling of L × W; 352 + 120 = 472.
                    tmpOp.val = 2.0 * (length.val + width.val) * height.val + length.val * width.val;
                    tmpOp.den = 0;
                    if (length.dim == dim_.Qty) {
                        tmpOp.dim = dim_.Qty;
                    } else {
                        tmpOp.dim = dim_.Area;
                    }
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Room Area (Wall + Ceiling)");
                    tmpOp.clear();
                    tmpOp.valueFrom(length);
                    tmpOp.val = length.val * width.val;
                    tmpOp.den = 0;
                    // A length dimension becomes an area; a unitless number stays unitless.
                    if (tmpOp.dim == dim_.Len) {
                        tmpOp.dim = dim_.Area;
                    }
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Floor or Ceiling Area");
                    tmpOp.valueFrom(length);
                    if (!length.sameUnits(width)) {
                        tmpOp.setFractUnit('S');
                    }
                    tmpOp.val = Math.sqrt(length.val * length.val + width.val * width.val);
                    tmpOp.den = 0;
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Square-up (Diagonal)");
                    tmpOp.valueFrom(length);
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Length");
                    tmpOp.valueFrom(width);
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Width");
                    tmpOp.valueFrom(height);
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Height");
                    Operand.valueFrom(height);
                    displayOperand(Operand);
                    setLabel2("Height");
                    pvConfig.indexForCalculation = ppIndex;
                    pvConfig.editable = false;
                    pvConfig.longName = "Height";
                    pvConfig.group2Name = "";
                    pvConfig.shortName = "Height";
                    rtnVal = 1;
                    break;
                }
                return rtnVal;
            }
        }
        return rtnVal;
    }

    // keeps at most the last 100 entries
    public static void addToTape(ccOperand sourceOperand) {
        // At 100 entries the oldest is dropped before adding, so the tape never holds more than
        // 100.
        if(tape.size() > 99) {
            tape.remove(0);
        }
        ccOperand newOperand = new ccOperand();
        // A copy is stored, so later changes to the source do not alter the tape.
        newOperand.valueFrom(sourceOperand);
        tape.add(newOperand);
    }

    public static void removeLastFromTape() {
        // On an empty tape this throws IndexOutOfBoundsException.
        tape.remove(tape.size() - 1);
        tape.size();
    }

    public static void eraseTape() {
        tape.clear();
    }

    public static ArrayList<ccOperand> tape() {
        return tape;
    }


    public void piKeyPress() {
        final ccOperand pointer = this.Operand;
        pointer.clear();
        pointer.val = 3.141592653589793;
        pointer.den = 0;
        e.clear();
        displayOperand(pointer);
        displayStack();
    }

    /**
     * Angles with no dimension get degree units (dim 20). The spring angle is reset to its stored
     * default, and the corner angle defaults to 90° (π/2).
     */
    public void fixAngles() {
        if (pitch.dim == dim_.Qty) {
            pitch.dim = dim_.Ang;
            pitch.setDecUnit('d');
        }

        if (tmpPitch.dim == dim_.Qty) {
            tmpPitch.dim = dim_.Ang;
            tmpPitch.setDecUnit('d');
        }

        if (irPitch.dim == dim_.Qty) {
            irPitch.dim = dim_.Ang;
            irPitch.setDecUnit('d');
        }

        if (arcAng.dim == dim_.Qty) {
            arcAng.dim = dim_.Ang;
            arcAng.setDecUnit('d');
        }

        if (sprAng.dim == dim_.Qty) {
            Global.bcPrefs.resetKeyToDefault("_springAngle");
            Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", dim_.Ang);
        }

        if (cornerAng.dim == dim_.Qty) {
            cornerAng.val = 1.5707963267948966;
            cornerAng.dim = dim_.Ang;
            cornerAng.den = 0;
            cornerAng.setDecUnit('d');
        }
    }

    public String precheckOperand(ccOperand thisOperand, String name, int dim1) {
        return precheckOperand(thisOperand, name, dim1, dim_.Qty);
    }

    public String precheckOperand(ccOperand thisOperand, String name, int dim1, int dim2) {
        String rtnString = null;
        setLabel2(name);
        // After Recall or an arithmetic operator, or when the same key is pressed twice, the
        // current display is kept and nothing is stored.
        if (lastButton.equals("Recall") || isOperator(lastButton)) {
            rtnString = "display";
        } else if (lastButton.equals(thisButton)) {
            rtnString = "display";
        } else if (e.empty() && Operand.val == 0.0 && Stack.val == 0.0) {
            Operand.valueFrom(thisOperand);
            displayOperand(Operand);
            rtnString = "display";
        } else {
            if (!e.empty() || Operand.val != 0.0) {
                if (Stack.op != '\0' && Stack.op != '=') {
                    opKeyPress('=');
                }
                setLabel2(name);
            }
            getOperand();
            // Accept a unitless number or one whose dimension is dim1 or dim2; anything else
            // leaves thisOperand unchanged and reports "error".
            if (Operand.dim != dim_.Qty && Operand.dim != dim1 && Operand.dim != dim2) {
                setLabel2("Dimension Error");
                rtnString = "error";
            } else {
                e.clear();
                thisOperand.valueFrom(Operand);
                rtnString = "entry";
            }
        }
        return rtnString;
    }
    public String functionPrecheckForOperand(ccOperand anOperand, String name, int dim1, int dim2) {
        String rtnString = null;
        setLabel2(name);
        // After a unit conversion the key before "Conv" decides the path, so a converted value is
        // treated as if that earlier key had just been pressed.
        if (lastButton.equals("Conv")) {
            lastButton = secondToLastButton;
        }
        if (lastButton.equals("Recall") || isOperator(lastButton)) {
            rtnString = "display";
        } else if (lastButton.equals(thisButton)) {
            rtnString = "display";
        } else if (lastButtonWasASpecialFunction() && !pushedOperand) {
            Operand.valueFrom(anOperand);
            e.clear();
            displayOperand(Operand);
            rtnString = "display";
        } else if (e.empty() && Operand.val == 0.0 && Stack.val == 0.0) {
            Operand.valueFrom(anOperand);
            displayOperand(Operand);
            rtnString = "display";
        } else {
            // A pending binary operation is resolved with '=' first, so the entered value is the
            // finished result rather than the right-hand operand alone.
            if (!e.empty() || Operand.val != 0.0) {
                if (Stack.op != '\0' && Stack.op != '=') {
                    opKeyPress('=');
                }
                setLabel2(name);
            }
            getOperand();
            // Same rule as precheckOperand: dimension 0 (a bare number) always passes, so a
            // unitless entry is accepted for any operand.
            if (Operand.dim != dim_.Qty && Operand.dim != dim1 && Operand.dim != dim2) {
                setLabel2("Dimension Error");
                rtnString = "error";
            } else {
                e.clear();
                anOperand.valueFrom(Operand);
                rtnString = "entry";
            }
        }
        return rtnString;
    }
    public String functionPrecheckForOperand(ccOperand anOperand, String name, int dim1) {
        return functionPrecheckForOperand(anOperand, name, dim1, dim_.Qty);
    }

    public boolean isOperator(String button) {
        return (button.equals("+") ? true : (button.equals("-") ? true : (button.equals("x") ? true : button.equals("\u00f7"))));
    }




    /**
     * Applies an operator key. Unary keys (√, ², %, ') act on Operand at once; any other op folds
     * Operand into Stack under Stack.op, and then Stack.op takes the new op. Repeating '=' replays
     * the last operand and op, which are kept in stack1.
     */
    public void opKeyPress(char op) {

        boolean AddToTape = true;

        // Two operator presses in a row replace the previous tape entry, so only the last operator
        // is kept.
        if (isOperator(lastButton) && isOperator(thisButton))
            removeLastFromTape();

        if (!e.empty()) {
            e.intoOperand(Operand);
            selfOpMode = false;
            e.clear();
        }
        else if (Operand.val == 0.0 && Operand.dim == dim_.Qty && Operand.units.length() == 0) {
            Operand.valueFrom(Stack);
            if (op == '=' && !selfOpMode) {
                // stack1 is filled only when no op is stored yet, so an earlier "+ n" is still
                // replayed by repeated '='.
                if (stack1.op == 0)
                    stack1.valueFrom(Stack);
                selfOpMode = true;
            }
            Stack.clear();
        }

        Operand.op = op;
        switch (Operand.op) {
            case '√':
                if (Operand.val < 0) {
                    setLabel2("Math Error");
                    return;
                }
                // A root is taken only of a plain number or an area. An area (dim 2) becomes a
                // length (dim 1); for example, 16 sq ft gives 4 ft.
                if ((Operand.dim != dim_.Qty) && (Operand.dim != dim_.Area)) {
                    setLabel2("Dimension Error");
                    return;
                }
                Operand.val = Math.sqrt(Operand.val);  // == 0 too
                Operand.den = 0;
                if (Operand.dim == dim_.Area)
                    Operand.dim = dim_.Len;
                displayOperand(Operand);
                Operand.op = 0;
                break;
            case '²':
                // Only a plain number or a length may be squared, because squaring an area would
                // need dimension 4.
                if (Operand.dim > 1) {
                    setLabel2("Dimension Error");
                    return;
                }
                Operand.val *= Operand.val;
                Operand.den = 0;
                if (Operand.dim == dim_.Len)
                    Operand.dim = dim_.Area;
                displayOperand(Operand);
                Operand.op = 0;
                break;
            // For %, Operand is turned into a fraction and applied to Stack. With Stack 200, op
            // '+' and 10%, the result is 200 + 200·0.1 = 220. For 'x' the result is 20, and for
            // '÷' it is 2000.
            case '%':
                addToTape(Operand);
                // The % entry is already on the tape, so it is taken off again when this error is
                // raised.
                if (Operand.dim != dim_.Qty) {
                    setLabel2("Dimension Error");
                    removeLastFromTape();
                    return;
                }
                Operand.val = Operand.val / 100;
                switch (Stack.op) {
                    case '+':
                        Stack.val += (Stack.val * Operand.val);
                        Stack.den = 0;
                        break;

                    case '-':
                        Stack.val -= (Stack.val * Operand.val);
                        Stack.den = 0;
                        break;

                    case 'x':
                        Stack.val *= Operand.val;
                        Stack.den = 0;
                        break;

                    case '÷':
                        if (Operand.val == 0) {
                            setLabel2("Math Error");
                            removeLastFromTape();
                            return;
                        }
                        Stack.val /= Operand.val;
                        Stack.den = 0;
                        break;

                    // With no pending op, % only shows the fraction (10 → 0.1) and leaves Stack as
                    // it is.
                    default:
                        Operand.den = 0;
                        displayOperand(Operand);
                        return;
                }
                Stack.op = 0;
                displayOperand(Stack);
                addToTape(Stack);
                Operand.clear();
                break;
            case '\'':
                if (Operand.dim != dim_.Qty) {
                    setLabel2("Dimension Error");
                    return;
                }
                if (Operand.val == 0.0) {
                    setLabel2("Math Error");
                    return;
                }
                Operand.val = 1 / Operand.val;
                Operand.den = 0;
                displayOperand(Operand);
                Operand.op = 0;
                break;
            default:
                // On a repeated '=', the current result moves into Stack and the saved operand/op
                // is restored from stack1. For example, after 5 + 3 = 8, another '=' gives 8 + 3 =
                // 11.
                if (selfOpMode) {  // stack1 has operand and op, stack.op only has op
                    Stack.valueFrom(Operand);
                    Operand.valueFrom(stack1);
                    char opSave = Operand.op;
                    // op is set to '=' for a moment so that the tape line shows as an '=' entry;
                    // the real op is put back right after.
                    Operand.op = '=';
                    if (stack1.op != 0)
                        addToTape(Operand);
                    else
                        AddToTape = false;
                    Operand.op = opSave;
                    Stack.op = stack1.op;
                }
                else
                    addToTape(Operand);

                switch (Stack.op) {
                    case '+':
                        // dim 20 marks an angle. When only one side is an angle, that side is
                        // prepared first so both are in a form that can be added.
                        if (Operand.dim == dim_.Ang && Stack.dim != dim_.Ang)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != dim_.Ang && Stack.dim == dim_.Ang)  // angle
                            Stack.prepAngleForArithmatic();

                        // A plain number takes on the units of the other side, so "5 ft + 2" is
                        // read as 7 ft.
                        if (Operand.dim == dim_.Qty)
                            Operand.matchUnits(Stack);

                        if (Stack.dim == dim_.Qty)
                            Stack.matchUnits(Operand);

                        if (Stack.dim != Operand.dim) {
                            setLabel2("Dimension Error");
                            removeLastFromTape();
                            return;
                        }

                        // Only a first '+' is saved in stack1; saving it during a replay would
                        // overwrite the operand being repeated.
                        if (! selfOpMode) {
                            stack1.valueFrom(Operand);
                            stack1.op = Stack.op;
                        }

                        Stack.val += Operand.val;

                        // den 0 means the result is shown as a decimal. If either side is a
                        // decimal, both become decimals; otherwise the larger den is kept.
                        if (Operand.den == 0)
                            Stack.den = 0;
                        if (Stack.den == 0)
                            Operand.den = 0;

                        if (Operand.den > Stack.den)
                            Stack.den = Operand.den;

                        Stack.dressUpUnits(Operand);
                        break;
                    case '-':
                        if (Operand.dim == dim_.Ang && Stack.dim != dim_.Ang)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != dim_.Ang && Stack.dim == dim_.Ang)  // angle
                            Stack.prepAngleForArithmatic();

                        if (Operand.dim == dim_.Qty)
                            Operand.matchUnits(Stack);

                        if (Stack.dim == dim_.Qty)
                            Stack.matchUnits(Operand);

                        if (Stack.dim != Operand.dim) {
                            setLabel2("Dimension Error");
                            removeLastFromTape();
                            return;
                        }

                        Stack.val -= Operand.val;

                        if (Operand.den == 0)
                            Stack.den = 0;
                        if (Stack.den == 0)
                            Operand.den = 0;

                        if (Operand.den > Stack.den)
                            Stack.den = Operand.den;

                        Stack.dressUpUnits(Operand);
                        break;
                    case '÷':
                        if (Operand.dim == dim_.Ang && Stack.dim != dim_.Ang)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != dim_.Ang && Stack.dim == dim_.Ang)  // angle
                            Stack.prepAngleForArithmatic();

                        // The zero check comes before the dimension test, so 0 as a divisor always
                        // gives a Math Error.
                        if (Operand.val == 0) {
                            setLabel2("Math Error");
                            removeLastFromTape();
                            return;
                        }
                        // Division is allowed when dim(Stack) ≥ dim(Operand) and the gap is at
                        // most 5, or when an angle is paired with a plain number. The result has
                        // dim Stack − Operand; for example, area ÷ length gives a length.
                        if ((Stack.dim == dim_.Ang && Operand.dim == dim_.Qty) ||
                                (Operand.dim == dim_.Ang && Stack.dim == dim_.Qty) ||
                                (Operand.dim <= Stack.dim && (Stack.dim - Operand.dim) <= 5)) {
                            if (Operand.dim == dim_.Qty)
                                Operand.units = Stack.units;
                            // A plain dividend loses its units; with mixed units the result units
                            // are marked "S.".
                            if (Stack.dim == dim_.Qty)
                                Stack.units = "";
                            if (! Stack.sameUnits(Operand))
                                Stack.units = "S.";
                            Stack.val /= Operand.val;
                            Stack.den = 0;
                            Stack.dim -= Operand.dim;
                            Stack.dressUpUnits(Operand);
                        }
                        else {
                            setLabel2("Dimension Error");
                            removeLastFromTape();
                            return;
                        }
                        break;
                    case 'x':
                        if (Operand.dim == dim_.Ang && Stack.dim != dim_.Ang)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != dim_.Ang && Stack.dim == dim_.Ang)  // angle
                            Stack.prepAngleForArithmatic();

                        // Multiplication is allowed when the dims add up to at most 2 or multiply
                        // to at most 9. For example, length × length gives dim 2 (an area), and
                        // dims add up.
                        if ((Stack.dim == dim_.Ang && Operand.dim == dim_.Qty) ||
                                (Operand.dim == dim_.Ang && Stack.dim == dim_.Qty) ||
                                (Stack.dim + Operand.dim) <= 2 || (Stack.dim * Operand.dim) <= 9) {
                            if (Stack.dim == dim_.Qty)
                                Stack.units = Operand.units;
                            if (Operand.dim == dim_.Qty)
                                Operand.units = Stack.units;
                            if (! Stack.sameUnits(Operand))
                                Stack.units = "S.";
                            Stack.val *= Operand.val;
                            Stack.den = 0;
                            Stack.dim += Operand.dim;
                            Stack.dressUpUnits(Operand);
                        }
                        else {
                            setLabel2("Dimension Error");
                            removeLastFromTape();
                            return;
                        }
                        break;
                    default:
                        Stack.valueFrom(Operand);
                }

                Stack.op = Operand.op;
                displayOperand(Stack);               // show partial answer
                // '=' closes the calculation: the result goes on the tape and the temporary
                // fraction resolution is reset to the saved preference.
                if (Stack.op == '=') {
                    Stack.op = 0;
                    addToTape(Stack);
                    Global.bcPrefs.forKeySetInt("_tmpFractRes", Global.bcPrefs.intForKey("_fractRes"));
                }
                Operand.clear();
        }

        // Repeated '=' logs its result here, since the tape call under '=' is skipped when the
        // result comes back through selfOpMode.
        if (selfOpMode && AddToTape)
            addToTape(Stack);

        e.clear();
        setLabel2("");
        // While an op is pending, it is shown next to the current label. If there is a real
        // operand, the whole stack is shown instead.
        if ((Stack.op != '=') && (Stack.op != 0)) {
            if ((Operand.val == 0.0) && (Operand.dim == dim_.Qty))
                setLabel1(label1 + " " + Stack.op);
            else
                displayStack();
        }
    }

    /**
     * Pressing drywall again steps through modes 0–5: sheet counts for 4x8, 4x9, 4x10, 4x12, 4x14,
     * and then the raw length/area.
     */
    public void oldDrywallKeyPress() {
        if (lastButton.equals(thisButton)) {
            oldDrywallKeyPressMode++;
            if (oldDrywallKeyPressMode > 5)
                oldDrywallKeyPressMode = 0;
        }
        else {
            // The precheck index picks the input. 0 means use the stored length/height, 1 means an
            // error, and 2 means use tmpOp as given.
            int whichDryPrecheck = funcPrecheckMap.indexOf(precheckOperand(tmpOp,"", dim_.Len, dim_.Area));
            switch (whichDryPrecheck) {
                case fpDisplay:
                    if (height.val == 0) {
                        tmpOp.valueFrom(length)  ;
                    } else {
                        if (length.val != 0) {
                            tmpOp.valueFrom(length);
                            tmpOp.val *= height.val;
                            tmpOp.den = 0;
                            tmpOp.dim = dim_.Area;
                        } else {
                            setLabel2("Dimension Error");
                            return;
                        }
                    }
                    break;
                case fpError: if (Global.debug) Log.i("TorlaNia", "drywall: err"); return;
                case fpEntry:
                    switch (tmpOp.dim) {
                    case dim_.Area:
                    case dim_.Len: break;
                    default:
                        setLabel2("Dimensional Error");
                        return;
                    }
            }
            oldDrywallKeyPressMode = 0;
        }
        Operand.clear();
        Operand.valueFrom(tmpOp);
        // An area is divided by the 4 ft sheet width to give a running length, then by the sheet
        // length. For example, 320 sq ft / 4 / 8 = 10 sheets.
        if (tmpOp.dim == dim_.Area)
            Operand.val = tmpOp.val / 4.0;
        Operand.den = 0;
        Operand.dim = dim_.Qty;
        switch (oldDrywallKeyPressMode) {
            case 1: setLabel2("4x9 Sheets");
                Operand.val /= 9.0;
                break;
            case 2: setLabel2("4x10 Sheets");
                Operand.val /= 10.0;
                break;
            case 3: setLabel2("4x12 Sheets");
                Operand.val /= 12.0;
                break;
            case 4: setLabel2("4x14 Sheets");
                Operand.val /= 14.0;
                break;
            case 5:
                Operand.valueFrom(tmpOp);
                setLabel2("Length");
                if (tmpOp.dim == dim_.Area)
                    setLabel2("Area");
                break;
            case 0:
                setLabel2("4x8 Sheets");
                Operand.val /= 8.0;
                break;
        }
        e.clear();
        displayOperand(Operand);
    }

    /**
     * Repeated presses step the display: 0 for the first press, then 1 → 2 → 3 → 1 and so on. The
     * steps show size per piece, the stored block, and the piece count.
     */
    public void oldBlockKeyPress() {
        if (!lastButton.equals(thisButton))
            oldBlockKeyPressDisp = -1;
        oldBlockKeyPressDisp++;
        if (oldBlockKeyPressDisp > 3)
            oldBlockKeyPressDisp = 1;
        switch (oldBlockKeyPressDisp) {
            case 0:  // blocks
                int whichPrecheckBlocks = funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp,"", dim_.Len, dim_.Area));
                switch (whichPrecheckBlocks) {
                    case fpError: if (Global.debug) Log.i("TorlaNia", "blocks: err"); return;
                case fpDisplay:
                    // Right after Recall, each press switches between the stored area per piece
                    // and the stored length per piece, and nothing is computed.
                    if (lastButton.equals("Recall")) {
                        if (oldBlockKeyPressMode > 1)
                            oldBlockKeyPressMode = 0;
                        switch (oldBlockKeyPressMode) {
                            case 0:
                                Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", dim_.Area);
                                setLabel2("Area per Piece");
                                break;
                            case 1:
                                Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", dim_.Len);
                                setLabel2("Length per Piece");
                                break;
                        }
                        oldBlockKeyPressMode++;
                        e.clear();
                        displayOperand(Operand);
                        return;
                    }
                    // With a height set, the block is an area (length × height); otherwise the
                    // block is the length alone. If both are zero, a Dimension Error is raised.
                    if (height.val != 0) {
                        blocks.dim = dim_.Area;
                        blocks.val = length.val * height.val;
                        blocks.den = 0;
                        if (!length.sameUnits(height)) {
                            blocks.setDecUnit('S');
                        } else {
                            blocks.units = length.units;
                        }
                    } else {
                        if (length.val != 0) {
                            blocks.dim = dim_.Len;
                            blocks.val = length.val;
                            blocks.den = 0;
                            blocks.units = length.units;
                        } else {
                            setLabel2("Dimension Error");
                            return;
                        }
                    }
                    break;
                case fpEntry:
                    switch (tmpOp.dim) {
                        case dim_.Area:
                        case dim_.Len:
                            blocks.valueFrom(tmpOp);
                            break;
                        default:
                            setLabel2("Dimensional Error");
                            return;
                    }
                    oldBlockKeyPressMode = 0;
                    break;
                    default:
                }
                switch (blocks.dim) {
                    case dim_.Len:
                        // Pieces = block size / stored size per piece. For example, 120 sq ft /
                        // 0.89 gives about 134.8 pieces. A stored size of 0 is reported as a Math
                        // Error.
                        if (Global.bcPrefs.operandValForKey("_blockLen") != 0.0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockLen");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            return;
                        }
                        break;
                    case dim_.Area:
                        if (Global.bcPrefs.operandValForKey("_blockArea") != 0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockArea");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            return;
                        }
                        break;
                }
                Operand.dim = dim_.Qty;
                Operand.units = "";
                setLabel1(Operand.toString());
                setLabel2("Pieces");
                e.clear();
                break;
            case 3:  // pieces
                switch (blocks.dim) {
                    case dim_.Len:
                        if (Global.bcPrefs.operandValForKey("_blockLen") != 0.0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockLen");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            return;
                        }
                        break;
                    case dim_.Area:
                        if (Global.bcPrefs.operandValForKey("_blockArea") != 0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockArea");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            return;
                        }
                        break;
                }
                Operand.dim = dim_.Qty;
                Operand.units = "";
                setLabel1(Operand.toString());
                setLabel2("pieces");
                break;
            case 1:  // stored size per piece
                switch (blocks.dim) {
                    case dim_.Len:
                        Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", dim_.Len);
                        setLabel2("Length per Piece");
                        break;
                    case dim_.Area:
                        Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", dim_.Area);
                        setLabel2("Area per Piece");
                        break;
                }
                displayOperand(Operand);
                break;
            case 2:  // stored block
                switch (blocks.dim) {
                    case dim_.Len:
                        setLabel2("Length");
                        break;
                    case dim_.Area:
                        setLabel2("Area");
                        break;
                }
                Operand.valueFrom(blocks);
                displayOperand(Operand);
                break;
        }
    }

    /**
     * Polygon key. The first press reads the side count; later presses go through full angle, half
     * angle, side, perimeter, area, radius and sides, then wrap back to the full angle.
     */
    public void oldPolygonKeyPress() {
        if (lastButton.equals(thisButton)) {
            oldPolygonKeyPressMode++;
            if (oldPolygonKeyPressMode > 7)
                oldPolygonKeyPressMode = 1;
        }
        else
            oldPolygonKeyPressMode = 0;

        switch (oldPolygonKeyPressMode) {
            case 0:
                // A pending operation is finished first, so the side count is the result of that
                // calculation.
                if (!(e.empty() && Operand.val == 0.0))
                    if ((Stack.op != 0) && (Stack.op != '='))
                        opKeyPress('=');
                getOperand();
                if (Operand.dim != dim_.Qty) {
                    setLabel2("Dimension Error");
                    return;
                }
                // The side count is taken as a whole number with any sign dropped. For example,
                // −6.7 becomes 6, and 0 shows "None".
                oldPolygonKeyPressSides = Math.floor(Math.abs(Operand.val));
                if (oldPolygonKeyPressSides == 0.0) {
                    setLabel2("None");
                    return;
                }
                e.clear();
                // The interior angle in radians is (n−2)π/n; for a hexagon this is 2π/3 (120°).
                oldPolygonKeyPressFullAng = ((oldPolygonKeyPressSides - 2) * Math.PI / oldPolygonKeyPressSides);
                Operand.clear();
                Operand.val = oldPolygonKeyPressFullAng;
                Operand.den = 0;
                Operand.dim = dim_.Ang; // angle
                Operand.setDecUnit('d');
                setLabel2("Full Angle");
                oldPolygonKeyPressMode = 1;
                break;
            case 1: // full angle
                Operand.val = oldPolygonKeyPressFullAng;
                Operand.den = 0;
                Operand.dim = dim_.Ang; // angle
                Operand.setDecUnit('d');
                setLabel2("Full Angle");
                break;
            case 2: // half angle
                // Half of the angle shown at that moment. This relies on step 1 having left the
                // full angle in Operand.
                Operand.val /= 2;
                Operand.den = 0;
                setLabel2("Half Angle");
                // With no diameter source, the steps from side length through area are skipped and
                // the next press goes straight to Radius.
                if (diamFrom.equals(""))
                    oldPolygonKeyPressMode = 6;
                break;
            case 3:
                oldPolygonKeyPressRadius = diameter.val / 2.0;
                // The side length is 2·√(R² − (R·sin half)²) = 2R·cos(half). For a hexagon with a
                // 10 diameter, this gives 2·5·cos 60° = 5.
                oldPolygonKeyPressApothem = oldPolygonKeyPressRadius * Math.sin(Operand.val);
                Operand.valueFrom(diameter);
                Operand.val = 2 * (Math.sqrt((oldPolygonKeyPressRadius * oldPolygonKeyPressRadius) -
                        (oldPolygonKeyPressApothem * oldPolygonKeyPressApothem))); // side length
                Operand.den = 0;
                setLabel2("Side Length");
                break;
            case 4:
                Operand.val *= oldPolygonKeyPressSides;
                Operand.den = 0;
                setLabel2("Perimeter");
                break;
            case 5:
                if (oldPolygonKeyPressSides == 0.0) {
                    setLabel2("None");
                    return;
                }
                // Area of polygon = 1/2 nR^2 sin(2pi/n))
                Operand.val = oldPolygonKeyPressRadius * oldPolygonKeyPressRadius * oldPolygonKeyPressSides * Math.sin(2 * Math.PI / oldPolygonKeyPressSides) / 2.0;
                Operand.den = 0;
                // Doubling the dimension turns the length units carried from the perimeter into
                // area units.
                Operand.dim *= 2;
                setLabel2("Area");
                break;
            case 6:
                Operand.valueFrom(diameter);
                Operand.val = oldPolygonKeyPressRadius;
                Operand.den = 0;
                setLabel2("Radius");
                break;
            case 7:
                Operand.clear();
                Operand.val = oldPolygonKeyPressSides;
                Operand.den = 0;
                setLabel2("Sides");
                break;
        }
        displayOperand(Operand);
    }




    // Key Press methods

    public void oldCmpMtrKeyPress() {
        // Recall skips the precheck and goes straight to showing the compound miter angle.
        if (lastButton.equals("Recall")) {
            oldCmpMtrKeyPressMode = 1;
        } else if (lastButton.equals(thisButton)) {
            oldCmpMtrKeyPressMode++;
            // Repeated presses cycle through modes 1 to 5: miter, bevel, spring, corner and simple
            // miter angle.
            if (oldCmpMtrKeyPressMode > 5)
                oldCmpMtrKeyPressMode = 1;
        } else {
            oldCmpMtrKeyPressMode = 0;
        }

        switch (oldCmpMtrKeyPressMode) {
            case 0:
                // first time through just precheck
                switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(cornerAng, "Compound Miter Angle", dim_.Ang))) {
                    case fpDisplay:
                        // guard against an undefined half-angle tangent
                        if (Math.abs(cornerAng.val / 2) == Math.PI) {
                            setLabel2("Math Error");
                            return;
                        }
                        if (Math.tan(cornerAng.val / 2) == 0) {
                            setLabel2("Math Error");
                            return;
                        }
                        Operand.valueFrom(cornerAng);
                        // Compound miter angle equals atan(sin(spring) / tan(corner / 2)).
                        Operand.val = Math.atan(Math.sin(sprAng.val) / Math.tan(cornerAng.val / 2));
                        Operand.den = 0;
                        oldCmpMtrKeyPressMode = 1;
                        e.clear();
                        displayOperand(Operand);
                        return;
                    case fpError:
                        if (Global.debug) {
                            Log.i("TorlaNia", "mitreAng: err");
                        }
                        return;
                    case fpEntry:
                        // check for no corner angle
                        if ((Math.abs(cornerAng.val) < 3.0) && (cornerAng.dim == dim_.Qty)) {
                            setLabel2("Math Error");
                            return;
                        }
                        // special case: cornerAng == 0
                        if (cornerAng.val == 0.0) {
                            setLabel2("Math Error: Zero Value");
                            return;
                        } else if ((Math.abs(cornerAng.val) < 25.0) && (cornerAng.dim == dim_.Qty)) {
                            // a small plain number is taken as the number of sides of a polygon
                            cornerAng.val = ((Math.floor(Math.abs(cornerAng.val)) - 2.0) * Math.PI) / Math.floor(Math.abs(cornerAng.val));
                            cornerAng.den = 0;
                            cornerAng.dim = dim_.Ang;
                            cornerAng.setDecUnit('d');
                            Operand.valueFrom(cornerAng);
                            setLabel2("Corner Angle");
                            e.clear();
                            displayOperand(Operand);
                            // This path only shows the converted corner angle; the mode stays 0,
                            // so the next press runs the precheck again.
                            return;
                        } else {
                            // Larger plain numbers are taken as degrees and converted to radians.
                            cornerAng.val = (Math.abs(cornerAng.val) * Math.PI) / 180.0;
                            cornerAng.den = 0;
                            cornerAng.dim = dim_.Ang;
                            cornerAng.setDecUnit('d');
                            // guard against an undefined half-angle tangent
                            if (Math.abs(cornerAng.val / 2) == Math.PI) {
                                setLabel2("Math Error");
                                return;
                            }
                            if (Math.tan(cornerAng.val / 2) == 0) {
                                setLabel2("Math Error");
                                return;
                            }
                            Operand.valueFrom(cornerAng);
                            Operand.val = Math.atan(Math.sin(sprAng.val) / Math.tan(cornerAng.val / 2));
                            Operand.den = 0;
                            oldCmpMtrKeyPressMode = 1;
                            e.clear();
                            displayOperand(Operand);
                            return;
                        }
                    default:
                        e.clear();
                        displayOperand(Operand);
                        return;
                }
            case 1:
                // guard against an undefined half-angle tangent
                if (Math.abs(cornerAng.val / 2) == Math.PI) {
                    setLabel2("Math Error");
                    return;
                }
                if (Math.tan(cornerAng.val / 2) == 0) {
                    setLabel2("Math Error");
                    return;
                }
                Operand.valueFrom(cornerAng);
                Operand.val = Math.atan(Math.sin(sprAng.val) / Math.tan(cornerAng.val / 2));
                Operand.den = 0;
                setLabel2("Compound Miter Angle");
                break;
            case 2:
                Operand.valueFrom(cornerAng);
                // set Operand for output
                Operand.val = Math.asin(Math.cos(sprAng.val) * Math.cos(cornerAng.val / 2));
                Operand.den = 0;
                setLabel2("Compound Bevel Angle");
                break;
            case 3:
                Operand.valueFrom(sprAng);
                setLabel2("Compound Spring Angle");
                break;
            case 4:
                Operand.valueFrom(cornerAng);
                setLabel2("Corner Angle");
                break;
            case 5:
                Operand.valueFrom(cornerAng);
                // The simple miter is the complement of half the corner angle; e.g. a 90 degree
                // corner gives 45 degrees.
                Operand.val = Math.atan(1 / Math.tan(cornerAng.val / 2));
                Operand.den = 0;
                setLabel2("Simple Miter Angle");
                break;
            default:
                break;
        }
        e.clear();
        displayOperand(Operand);
    }

    public void oldFootingAreaKeyPress() {
        ccOperand ftgCSArea = new ccOperand();

        if (lastButton.equals("Recall")) {
            // Recall shows the stored cross section area without checking any input.
            Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", dim_.Area);
            setLabel2("Footing Cross Section Area");
            e.clear();
            displayOperand(Operand);
        } else {
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(ftgCSArea, "Footing Cross Section Area", dim_.Area))) {
                case fpDisplay:
                    Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", dim_.Area);
                    break;
                case fpError:
                    if (Global.debug) {
                        Log.i("TorlaNia", "footingArea: err");
                    }
                    return;
                case fpEntry:
                    // stow it
                    if (ftgCSArea.dim != dim_.Area) {
                        setLabel2("Dimension Error");
                        return;
                    }
                    // set Operand
                    Operand.valueFrom(ftgCSArea);
                    Global.bcPrefs.forKeySetOperand("_footingArea", ftgCSArea);
                    break;
                default:
                    break;
            }
            e.clear();
            displayOperand(Operand);
        }
    }

    /**
     * Button invokes footing calculations
     * alternate labels from cross section to footing volume, calculating footing volume
     *     from the cross section value stored in preferences
     */
    public void oldFootingKeyPress() {
        ccOperand ftgCSArea = new ccOperand();

        if (lastButton.equals(thisButton)) {
            oldFootingKeyPressMode++;
            if (oldFootingKeyPressMode > 3)
                oldFootingKeyPressMode = 1;
        } else {
            oldFootingKeyPressMode = 0;
        }
        // The stored area is reloaded on every press, so a changed preference is picked up
        // mid-cycle.
        Global.bcPrefs.operandValueFromKey(ftgCSArea, "_footingArea", dim_.Area);
        switch (oldFootingKeyPressMode) {
            case 0:
                switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "Footing Length", dim_.Len))) {
                    case fpDisplay:
                        // if no length has been entered, display area label instead
                        Operand.valueFrom(ftgCSArea);
                        if (length.empty()) {
                            setLabel2("Footing Cross Section Area");
                            // Clearing tmpOp makes case 1 fall through to the area display on the
                            // next press.
                            tmpOp.val = 0.0;
                            tmpOp.den = 0;
                            tmpOp.dim = dim_.Qty;
                            tmpOp.units = "";
                            oldFootingKeyPressMode = 2;
                            e.clear();
                            displayOperand(Operand);
                            return;
                        }
                        tmpOp.valueFrom(length);
                        break;
                    case fpError:
                        if (Global.debug) {
                            Log.i("TorlaNia", "footing Length: err");
                        }
                        return;
                    case fpEntry:
                        // input ok
                        break;
                    default:
                        e.clear();
                        displayOperand(Operand);
                        return;
                }
                // works with pref specified area units
                Operand.val = tmpOp.val * ftgCSArea.val;
                Operand.den = 0;
                Operand.dim = dim_.Vol;
                Operand.setDecUnit('S');
                setLabel2("Footing Volume");
                oldFootingKeyPressMode = 1;
                break;
            case 1:
                if (tmpOp.val == 0.0) {
                    oldFootingKeyPressMode = 2;
                } else {
                    Operand.val = tmpOp.val * ftgCSArea.val;
                    Operand.den = 0;
                    Operand.dim = dim_.Vol;
                    Operand.setDecUnit('S');
                    setLabel2("Footing Volume");
                    break;
                }
                // fall through to case 2
            case 2:
                Operand.valueFrom(ftgCSArea);
                setLabel2("Footing Cross Section Area");
                break;
            case 3:
                Operand.valueFrom(tmpOp);
                setLabel2("Footing Length");
                break;
            default:
                break;
        }
        e.clear();
        displayOperand(Operand);
    }

    // cycle between column and cone volume and surface area calculations
    public void oldColumnConeKeyPress() {
        // A different previous button restarts the cycle at column volume (mode -1, then
        // incremented to 0).
        if (!lastButton.equals(thisButton))
            oldColumnConeMode = -1;
        oldColumnConeMode++;
        if (oldColumnConeMode > 3)
            oldColumnConeMode = 0;

        switch (oldColumnConeMode) {
            case 0:
                // A plain number takes the units of the other operand, so mixed entries such as 3
                // and 2 ft compute in feet.
                if ((height.dim == dim_.Qty) && (diameter.dim != dim_.Qty)) {
                    height.matchUnits(diameter);
                }
                if ((diameter.dim == dim_.Qty) && (height.dim != dim_.Qty)) {
                    diameter.matchUnits(height);
                }
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = diameter.units;
                }
                // Fractional units cannot hold a derived area or volume, so the display is
                // switched to decimal.
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                // Column volume is pi r squared h; e.g. a diameter of 2 and a height of 3 give 3
                // pi, about 9.42.
                Operand.val = ((diameter.val / 2) * Math.PI * (diameter.val / 2) * height.val);
                Operand.den = 0;
                if (diameter.dim == dim_.Qty)
                    Operand.dim = dim_.Qty;
                else
                    Operand.dim = dim_.Vol;
                setLabel2("Column Volume");
                break;
            case 1:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = diameter.units;
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                Operand.val = (diameter.val * Math.PI * height.val);
                Operand.den = 0;
                if (diameter.dim == dim_.Qty)
                    Operand.dim = dim_.Qty;
                else
                    Operand.dim = dim_.Area;
                setLabel2("Column Area");
                break;
            case 2:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = diameter.units;
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                Operand.val = ((diameter.val / 2) * Math.PI * (diameter.val / 2) * height.val) / 3;
                Operand.den = 0;
                if (diameter.dim == dim_.Qty)
                    Operand.dim = dim_.Qty;
                else
                    Operand.dim = dim_.Vol;
                setLabel2("Cone Volume");
                break;
            case 3:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = diameter.units;
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                // Cone area is the lateral surface, pi r times the slant height sqrt(h squared + r
                // squared), with no base.
                Operand.val = ((diameter.val / 2) * Math.PI * Math.sqrt(height.val * height.val + (diameter.val / 2) * (diameter.val / 2)));
                Operand.den = 0;
                if (diameter.dim == dim_.Qty)
                    Operand.dim = dim_.Qty;
                else
                    Operand.dim = dim_.Area;
                setLabel2("Cone Area");
                break;
            default:
                break;
        }
        e.clear();
        displayOperand(Operand);
    }

    // push hipValley results and calculate on-center spacing, length increment, lengths and cuts for jacks
    // with major/minor jack in dormer, labels read "Major Jack Rafter" and "Minor Jack Rafter"


    public void oldJackKeyPress() {
        if (!lastButton.equals(thisButton)) {
            oldJackKeyPressMode = 0;
            oldJackKeyPressIr = false;
            // IrJack shares this handler's state; thisButton is renamed to "Jack" so that later
            // presses of either button compare equal to lastButton and keep cycling instead of
            // restarting.
            if (thisButton.equals("IrJack")) {
                oldJackKeyPressIr = true;
                thisButton = "Jack";
            }
        }

        // oldJackKeyPressMode only advances at the end of a completed press, so an error return
        // repeats the same step on the next press; past 5 the cycle restarts at on-center spacing.
        if (oldJackKeyPressMode > 5)
            oldJackKeyPressMode = 0;

        switch (oldJackKeyPressMode) {
            case 0:
                e.clear();
                Operand.clear();

                // get pitch, rise, and length
                oldHipValleyKeyPress();

                if (tmpPitch.val == 0.0) {
                    setLabel2("Math Error");
                    return;
                }
                // jack rafters are calculated using IP and IR run,
                //   whose rise is supposed to be same as IR rise
                if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                    oldJackKeyPressIp = tmpPitch.val;
                } else {
                    oldJackKeyPressIp = irPitch.val;
                }
                if (Math.abs(oldJackKeyPressIp) == Math.PI) {
                    setLabel2("Math Error");
                    return;
                }
                if (Math.tan(oldJackKeyPressIp) == 0.0) {
                    setLabel2("Math Error");
                    return;
                }
                // IR run is the run that gives the common rise at the intersecting pitch; the
                // checks above keep the tangent from being zero.
                oldJackKeyPressIrRun = rise.val / Math.tan(oldJackKeyPressIp);
                // jack on-center depends on setting in preferences of minor jacks
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                oldJackKeyPressOc = Operand.val;
                // if minor jack spaced according to difference in major run, refactor on-center
                if (!Global.bcPrefs.boolForKey("_irJackOC")) {
                    if (run.val > oldJackKeyPressIrRun) {
                        // This check is never true here, since run.val must exceed the IR run; it
                        // only guards the division below.
                        if (run.val == 0.0) {
                            setLabel2("Math Error");
                            return;
                        }
                        // regular jack
                        if ( !oldJackKeyPressIr ) {
                            oldJackKeyPressOc *= (oldJackKeyPressIrRun / run.val);
                        }
                    } else if (oldJackKeyPressIrRun == 0.0) {
                        setLabel2("Math Error");
                        return;
                    } else if (oldJackKeyPressIr) {
                        // minor jack
                        oldJackKeyPressOc *= (run.val / oldJackKeyPressIrRun);
                    }
                    Operand.val = oldJackKeyPressOc;
                    Operand.den = 0;
                }
                if (oldJackKeyPressIr) {
                    setLabel2("Minor Jack Rafter On-Center Spacing");
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter On-Center Spacing");
                    } else {
                        setLabel2("Major Jack Rafter On-Center Spacing");
                    }
                }
                break;
            case 1:
                Operand.valueFrom(diagonal);
                // calculate using IRRun, not base, for minor jack
                if (oldJackKeyPressIr) {
                    if (Math.cos(oldJackKeyPressIp) == 0 || (run.val == 0.0)) {
                        setLabel2("Math Error");
                        return;
                    }
                    // A minor jack spans the IR run, so its diagonal is rebuilt from that run and
                    // the IR pitch instead of using the common diagonal.
                    oldJackKeyPressDiag = (oldJackKeyPressIrRun / Math.cos(oldJackKeyPressIp));
                    oldJackKeyPressIncr = (oldJackKeyPressOc * oldJackKeyPressDiag) / run.val;
                } else {
                    if (oldJackKeyPressIrRun == 0.0) {
                        setLabel2("Math Error");
                        return;
                    }
                    oldJackKeyPressDiag = diagonal.val;
                    oldJackKeyPressIncr = (oldJackKeyPressOc * oldJackKeyPressDiag) / oldJackKeyPressIrRun;
                }
                Operand.val = oldJackKeyPressIncr;
                Operand.den = 0;
                if (oldJackKeyPressIr) {
                    setLabel2("Minor Jack Rafter Length Increment");
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter Length Increment");
                    } else {
                        setLabel2("Major Jack Rafter Length Increment");
                    }
                }
                // Restarts jack numbering at 1 each time the length increment is shown.
                oldJackKeyPressJacks = 1;
                break;
            case 2:
                // first see if jack rafters are displayed as difference between IR length
                //   and last calculated jack length
                if (Global.bcPrefs.boolForKey("_jackRaftDisp")) {
                    if (Global.bcPrefs.intForKey("_tmpFractRes") == 0) {
                        setLabel2("Error: Fractional Resolution = 0");
                        return;
                    }

                    Operand.val = (oldJackKeyPressDiag - (oldJackKeyPressJacks * oldJackKeyPressIncr));
                    Operand.den = 0;
                    // Keeps showing jack lengths while the remaining difference is at least half
                    // of one fractional step; e.g. with a resolution of 16, anything from 1/32 up
                    // counts as another jack.
                    if (oldJackKeyPressDiag - (oldJackKeyPressJacks * oldJackKeyPressIncr) >= (0.5 / Global.bcPrefs.intForKey("_tmpFractRes"))) {
                        // go through another time
                        oldJackKeyPressMode--;
                    }
                    // chop off spurious 0" if shown
                    if (Operand.val < 0) {
                        Operand.val = 0;
                    }
                } else {
                    // otherwise, jack rafter length is calculated as before and shown
                    if (Global.bcPrefs.intForKey("_tmpFractRes") == 0) {
                        setLabel2("Error: Fractional Resolution = 0");
                        return;
                    }

                    Operand.val = (oldJackKeyPressJacks * oldJackKeyPressIncr);
                    Operand.den = 0;
                    // Repeats case 2 while the next jack length still fits within the diagonal
                    // plus half a fractional step, so a last jack that rounds to the full diagonal
                    // is still listed.
                    if (((oldJackKeyPressJacks + 1) * oldJackKeyPressIncr) <=
                            (oldJackKeyPressDiag + 0.5 / Global.bcPrefs.intForKey("_tmpFractRes"))) {
                        // go through another time
                        oldJackKeyPressMode--;
                    }
                }
                if (oldJackKeyPressIr) {
                    setLabel2("Minor Jack Rafter " + oldJackKeyPressJacks + " Length");
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter " + oldJackKeyPressJacks + " Length");
                    } else {
                        setLabel2("Major Jack Rafter " + oldJackKeyPressJacks + " Length");
                    }
                }
                // increment counter so next digressive length can be shown
                oldJackKeyPressJacks++;
                break;
            case 3:
                Operand.valueFrom(tmpPitch);
                Operand.setDecUnit('d');
                if (oldJackKeyPressIr) {
                    setLabel2("Minor Jack Rafter Plumb Cut");
                    if (oldJackKeyPressIrRun == 0.0) {
                        setLabel2("Math Error");
                        return;
                    }
                    Operand.val = Math.atan(rise.val / oldJackKeyPressIrRun);
                    Operand.den = 0;
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter Plumb Cut");
                    } else {
                        setLabel2("Major Jack Rafter Plumb Cut");
                    }
                    if (run.val == 0.0) {
                        setLabel2("Math Error");
                        return;
                    }
                    Operand.val = Math.atan(rise.val / run.val);
                    Operand.den = 0;
                }
                break;
            case 4:
                // operand is previous value, the plumb cut
                Operand.val = (Math.PI / 2 - Operand.val);
                Operand.den = 0;
                if (oldJackKeyPressIr) {
                    setLabel2("Minor Jack Rafter Level Cut");
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter Level Cut");
                    } else {
                        setLabel2("Major Jack Rafter Level Cut");
                    }
                }
                break;
            case 5:
                // cheek cut from the ratio of the tangents of the common and IR pitches
                if (Math.abs(oldJackKeyPressIp) == Math.PI) {
                    setLabel2("Math Error");
                    return;
                }
                if (Math.abs(pitch.val) == Math.PI) {
                    setLabel2("Math Error");
                    return;
                }
                if (oldJackKeyPressIr) {
                    if (Math.tan(oldJackKeyPressIp) == 0) {
                        setLabel2("Math Error");
                        return;
                    }
                    Operand.val = Math.atan(Math.tan(pitch.val) / Math.tan(oldJackKeyPressIp));
                    Operand.den = 0;
                    setLabel2("Minor Jack Rafter Cheek Cut");
                } else {
                    if ((Math.round(tmpPitch.val * 1000) == Math.round(irPitch.val * 1000)) || (irPitch.val == 0.0)) {
                        setLabel2("Jack Rafter Cheek Cut");
                    } else {
                        setLabel2("Major Jack Rafter Cheek Cut");
                    }
                    if (Math.tan(pitch.val) == 0) {
                        setLabel2("Math Error");
                        return;
                    }
                    Operand.val = Math.atan(Math.tan(oldJackKeyPressIp) / Math.tan(pitch.val));
                    Operand.den = 0;
                }
                // Toggles between major and minor jack after the cheek cut, so the next cycle
                // through the modes describes the other jack.
                oldJackKeyPressIr = !oldJackKeyPressIr;
                break;
            default:
                break;
        }
        e.clear();
        displayOperand(Operand);
        oldJackKeyPressMode++;
    }




	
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
					functionPrecheckForOperand(irPitch, "Minor (Irregular) Pitch", dim_.Len, dim_.Ang))) {
					case fpDisplay:
						break;
					case fpError:
						return;
					case fpEntry:
						if (irPitch.dim == dim_.Qty)
							if (Operand.op == '%')
								irPitch.turnQtyIntoAng('%');
							else
								irPitch.turnQtyIntoAng('d');
						if (irPitch.dim == dim_.Len) {									// then the pitch was entered as a slope...
							irPitch.dim = dim_.Qty;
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
			Operand.dim = dim_.Ang;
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
			Operand.dim = dim_.Ang;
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
				functionPrecheckForOperand(pitch, "Pitch", dim_.Len, dim_.Ang))) {
			case fpDisplay:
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
			case fpError:
				return;
			case fpEntry:
				if (pitch.dim == dim_.Qty)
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
							thisButton = "Pitch";
						} else {
							pitch.turnQtyIntoAng('d');																				
							oldPitchKeyPressMode = 2;
						}
					}
				// A pitch entered with dimension 1 is read as a slope and shown in pitch units.
				if (pitch.dim == dim_.Len) {
					pitch.dim = dim_.Qty;
					pitch.turnQtyIntoAng('s');
					pitch.setDecUnit('p');
					oldPitchKeyPressMode = 1;
				}
				tmpPitch.valueFrom(pitch);
				Operand.valueFrom(tmpPitch);			
				
				recTrigEntry();
				
				pitchFrom = "entry";
				lastTriangleFunction = thisButton;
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
					functionPrecheckForOperand(diagonal, "Diagonal", dim_.Len))) {
			case fpDisplay:
				if (crunchDiag() == 0){
					return;
				}
				break;
			case fpError:
				return;
			case fpEntry:

				Operand.valueFrom(diagonal);

				recTrigEntry();
				
				diagFrom = "entry";
				lastTriangleFunction = thisButton;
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
			Operand.dim = dim_.Ang;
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
			if (run.dim == dim_.Len)
				Operand.dim = dim_.Area;
			
			setLabel2("Triangle Area");
			displayOperand(Operand);
			break;
		}
		// Repeated presses cycle through Diagonal, Plumb and Level.
		oldDiagKeyPressMode++;
		if (oldDiagKeyPressMode > 3)
			oldDiagKeyPressMode = 1;

	}

/*
 * Keypress calculations for arcs, circles, fences and studs.
 */


    public void oldArcKeyPress() {
        if(!lastButton.equals(thisButton)) { // new priKey?
            oldArcKeyPressMode = 0;    // init
        }
        if(lastButton.equals("Recall")) {
            oldArcKeyPressMode = 1; // Don't fall through to mode 0
        }
        switch (oldArcKeyPressMode) {
            case 0:
                // See if we can do a calculation from the buffer, etc.
                int ix = funcPrecheckMap.indexOf(functionPrecheckForOperand(arcAng, "Arc Angle", dim_.Len, dim_.Ang));
                switch (ix) {
                    case fpDisplay:
                        // Calculation from the buffer
                        if(crunchArc() == 0) {
                            return;
                        }
                        break;
                    case fpError:
                        // error
                        if(Global.debug)
                            Log.i("TorlaNia", "arcKeyPress: error");
                        return;
                    case fpEntry:
                        // Operand not chosen
                        if(arcAng.dim == dim_.Qty) {
                            arcAng.val = Math.abs(arcAng.val);
                            arcAng.den = 0;
                            arcAng.turnQtyIntoAng('d');
                            arcEnteredAs = dim_.Ang;
                            arcLen.clear();
                            // Show arc angle:
                            Operand.valueFrom(arcAng);
                            if(diameter.val != 0.0) {
                                arcLen.val = (diameter.val * arcAng.val) / 2.0;
                                arcLen.den = 0;
                            }
                            setLabel2("Arc Angle");
                        }
                        if(arcAng.dim == dim_.Len) { // Length entered: turn into arcAng
                            arcLen.valueFrom(arcAng);
                            arcLen.val = Math.abs(arcLen.val);
                            arcLen.den = 0;
                            arcEnteredAs = dim_.Len;
                            arcAng.clear();
                            arcAng.setDecUnit('d');
                            // Show arc length:
                            Operand.valueFrom(arcLen);
                            if(diameter.val != 0.0) {
                                arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                                arcAng.den = 0;
                                arcAng.dim = dim_.Ang;
                                arcAng.setDecUnit('d');
                            }
                            setLabel2("Arc Length");
                        }

                        recTrigEntry();
                        arcFrom = "entry";
                        break;
                    default:
                        // Operand was chosen
                        break;
                }
                // normalize if character entry didn't, then display:
                while(arcAng.val > (2.0 * Math.PI))
                    arcAng.val -= (2.0 * Math.PI);
                while(arcAng.val <0.0)
                    arcAng.val += (2.0 * Math.PI);
                if(arcEnteredAs == dim_.Ang) {
                    Operand.valueFrom(arcAng);
                } else if(arcEnteredAs == dim_.Len) {
                    Operand.valueFrom(arcLen);
                } else {
                    arcAng.turnQtyIntoAng('d');
                    Operand.valueFrom(arcAng);
                }
                oldArcKeyPressMode = 1;
                break;
            case 1:
                // normalize, then display:
                while(arcAng.val > (2.0 * Math.PI))
                    arcAng.val -= (2.0 * Math.PI);
                while(arcAng.val <0.0)
                    arcAng.val += (2.0 * Math.PI);
                switch(arcEnteredAs) {
                    case dim_.Len:
                        Operand.valueFrom(arcLen);
                        setLabel2("Arc Length");
                        break;
                    default:
                        Operand.valueFrom(arcAng);
                        setLabel2("Arc Angle");
                        break;
                }
                break;
            case 2:
                switch(arcEnteredAs) {
                    case dim_.Len:
                        // Convert arc length to angle
                        if(diameter.val != 0.0) {
                            arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                            arcAng.dim = dim_.Ang;
                            arcAng.den = 0;
                            arcAng.setDecUnit('d');
                            Operand.valueFrom(arcAng);
                            setLabel2("Arc Angle");
                            break;
                        } else {
                            // Divide by zero
                            setLabel2("Math Error");
                            oldArcKeyPressMode = 1; // back to start
                            return;
                        }
                    case dim_.Ang:
                        // Arc angle to arc length:
                        // Circle calculation if necessary:
                        if(diameter.val == 0.0) {
                            oldCircKeyPress();
                        }
                        if(diameter.val != 0.0) {
                            // Out of range angle forces into range
                            while(arcAng.val > (2.0 * Math.PI))
                                arcAng.val -= (2.0 * Math.PI);
                            while(arcAng.val <0.0)
                                arcAng.val += (2.0 * Math.PI);
                            arcLen.valueFrom(diameter);
                            arcLen.val = (diameter.val * arcAng.val) / 2.0;
                            arcLen.den = 0;
                        }
                        // Show the length:
                        Operand.valueFrom(arcLen);
                        setLabel2("Arc Length");
                        break;
                }
                break;
            case 3:
                // Chord length (Run) calculation:
                Operand.valueFrom(diameter);
                Operand.val = diameter.val * Math.sin(arcAng.val / 2.0);
                Operand.den = 0;
                run.valueFrom(Operand);
                setLabel2("Chord Length (Run)");
                break;
            case 4:
                // Area of segment:
                double radius = diameter.val / 2.0;
                double sectorArc = arcAng.val * (radius * radius) / 2.0;
                double demiChord = radius * Math.sin(arcAng.val / 2.0);
                double apothem = Math.sqrt((radius * radius) - (demiChord * demiChord));
                if(arcAng.val > Math.PI) {
                    Operand.val = sectorArc + (demiChord * apothem);
                } else {
                    Operand.val = sectorArc - (demiChord * apothem);
                }
                Operand.den = 0;
                Operand.dim = dim_.Area;
                setLabel2("Segment Area");
                break;
            case 5:
                // Area of pie slice (sector)
                radius = diameter.val / 2.0;
                Operand.val = arcAng.val * (radius * radius) / 2.0;
                Operand.den = 0;
                setLabel2("Pie Slice (Sector) Area");
                break;
            case 6:
                // Height of segment:
                Operand.valueFrom(diameter);
                radius = diameter.val / 2.0;
                demiChord = radius * Math.sin(arcAng.val / 2.0);
                apothem = Math.sqrt((radius * radius) - (demiChord * demiChord));
                double arcRise;
                if(arcAng.val > Math.PI) {
                    arcRise = radius + apothem;
                } else {
                    arcRise = radius - apothem;
                }
                Operand.val = arcRise;
                Operand.den = 0;
                Operand.dim = dim_.Len;
                rise.valueFrom(Operand);
                setLabel2("Segment Height (Rise)");
                if(arcLen.dim == dim_.Qty) { // start over
                    oldArcKeyPressMode = 0;
                }
                break;
            case 7:
                // Show the on-center distance:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                double oc = Operand.val;
                setLabel2("On-Center Spacing");
                break;
            default:
                // cases 8, 9, 10, ...: segment number is (mode - 7)
                // The OC increment (n * OC):
                Operand.valueFrom(diameter);
                double oncPref = Global.bcPrefs.operandValForKey("_onCenter");
                double xDist = oncPref * (oldArcKeyPressMode - 7);
                radius = diameter.val / 2.0;
                // c^2 = a^2 + b^2, so b^2 = c^2 - a^2
                double ySq = (radius * radius) - (xDist * xDist);
                // Take the square root to get the dimension:
                double yDist = Math.sqrt(ySq);
                if(Global.bcPrefs.boolForKey("_archedWallCalc")) {
                    Operand.val = radius - yDist + rakeWall.val;
                    Operand.den = 0;
                    setLabel2("Arched Wall Outside Segment Length " + (oldArcKeyPressMode - 7));
                } else {
                    Operand.val = rise.val - (radius - yDist) + rakeWall.val;
                    Operand.den = 0;
                    setLabel2("Arched Wall Inside Segment Length " + (oldArcKeyPressMode - 7));
                }
                // Check whether the next segment still fits within half the run:
                xDist = oncPref * (oldArcKeyPressMode - 6);
                if(((run.val / 2.0) - xDist) < 0.0) {
                    oldArcKeyPressMode = 0;
                }
        }
        displayOperand(Operand);
        oldArcKeyPressMode++;
    }

    public void oldCircKeyPress()
    {
        if ((!lastButton.equals(thisButton)) || (!thisButton.equals("Circle"))) {
            oldCircKeyPressMode = -1;
        }
        oldCircKeyPressMode++;
        if (oldCircKeyPressMode > 3) {
            oldCircKeyPressMode = 1;
        }
        switch (oldCircKeyPressMode) {
            case 0:
                int ix = funcPrecheckMap.indexOf(functionPrecheckForOperand(diameter, "Diameter", dim_.Len));
                switch (ix) {
                    case fpDisplay:
                        // Operand is there:
                        if (crunchCircle() == 0) {
                            return;
                        }
                        e.clear();
                        displayOperand(Operand);
                        return;
                    case fpError:
                        // error, exit
                        return;
                    case fpEntry:
                        // Operand not chosen
                        Operand.valueFrom(diameter);
                        if ((arcEnteredAs == dim_.Len) && (diameter.val != 0.0)) {
                            arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = dim_.Ang;
                            arcFrom = "Circle";
                            arcEnteredAs = dim_.Ang;
                        }
                        recTrigEntry();
                        diamFrom = "entry";
                        // Fall through...
                    default:
                        e.clear();
                        displayOperand(Operand);
                        return;     // leave after function shows diameter
                }
            case 1: // Area
                double radius = diameter.val / 2.0;
                Operand.val = Math.PI * radius * radius;
                Operand.den = 0;
                Operand.dim *= 2;
                setLabel2("Area");
                break;
            case 2: // Circumference
                Operand.valueFrom(diameter);
                Operand.val *= Math.PI;
                Operand.den = 0;
                setLabel2("Circumference");
                break;
            case 3:
                Operand.valueFrom(diameter);
                setLabel2("Diameter");
                break;
        }
        e.clear();
        displayOperand(Operand);
    }

    public void oldFenceKeyPress() {
        if(!lastButton.equals(thisButton)) { // new priKey?
            oldFenceKeyPressDisp = 0;    // init
        }
       if (oldFenceKeyPressDisp > 3) {
            oldFenceKeyPressDisp = 0;
        }
        switch (oldFenceKeyPressDisp) {
            case 0:
                if (lastButton.equals("Length")) {
                    tmpOp.valueFrom(length);
                } else {
                    getOperand();
                    tmpOp.valueFrom(Operand);
                }
                if(tmpOp.val == 0.0) {
                    onCenterKeyPress();
                    return;
                }
                if(Global.bcPrefs.operandValForKey("_onCenter") == 0.0) {
                    setLabel2("Error: Zero On-Center value");
                    return;
                }
                Operand.clear();
                if (tmpOp.dim == dim_.Len) {
                    Operand.val = (Math.ceil(Math.round((10000.0 * tmpOp.val)
                            / Global.bcPrefs.operandValForKey("_onCenter")) / 10000.0) + 1.0);
                    Operand.den = 0;
                    setLabel2("Posts-Pickets");
                    break;
                } else if(tmpOp.dim == dim_.Qty) {
                    Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                    Operand.val *= (tmpOp.val - 1.0);
                    Operand.den = 0;
                    if(Operand.firstUnitChar() == 'I')
                        Operand.units = "FI/";
                    setLabel2("Length");
                    oldFenceKeyPressDisp = 3;
                    break;
                } else {
                    setLabel2("Dimension Error");
                    return;
                }
            case 1:
                if(tmpOp.dim != dim_.Qty) {
                    Operand.clear();
                    double thisOc = Global.bcPrefs.operandValForKey("_onCenter");
                    int thisRails = Global.bcPrefs.intForKey("_rails");
                    Operand.val = thisRails * Math.ceil(Math.round( 10000.0 * tmpOp.val / thisOc)
                            / 10000.0);
                    Operand.den = 0;
                    setLabel2("Rails");
                    break;
                } else {
                    // Fall in...
                    oldFenceKeyPressDisp = 2;
                }
            case 2:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                setLabel2("On-Center Spacing");
                break;
            case 3:
                Operand.valueFrom(tmpOp);
                setLabel2("Length");
                break;
        }
        oldFenceKeyPressDisp++;
        e.clear();
        displayOperand(Operand);
    }

    public void oldStudsKeyPress() {
        if(!lastButton.equals(thisButton)) { // new priKey?
            oldStudsKeyPressDisp = 0;    // init
        }
        if (oldStudsKeyPressDisp > 2) {
            oldStudsKeyPressDisp = 0;
        }
        switch (oldStudsKeyPressDisp) {
            case 0:
                if (secondToLastButton.equals("Length")) {
                    tmpOp.valueFrom(length);
                } else {
                    getOperand();
                    tmpOp.valueFrom(Operand);
                }
                if(tmpOp.val == 0.0) {
                    onCenterKeyPress();
                    return;
                }
                if(Global.bcPrefs.operandValForKey("_onCenter") == 0.0) {
                    setLabel2("Error: Zero On-Center value");
                    return;
                }
                Operand.clear();
                if (tmpOp.dim == dim_.Len) {
                    Operand.val = (Math.ceil(Math.round((10000.0 * tmpOp.val)
                            / Global.bcPrefs.operandValForKey("_onCenter")) / 10000.0) + 1.0);
                    Operand.den = 0;
                    setLabel2("Quantity @ On-Center");
                } else if(tmpOp.dim == dim_.Qty) {
                    Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                    Operand.val *= (tmpOp.val - 1.0);
                    Operand.den = 0;
                    if(Operand.firstUnitChar() == 'I')
                        Operand.units = "FI/";
                    setLabel2("Length");
                    oldStudsKeyPressDisp = 2;
                    break;
                }
                break;
            case 1:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", dim_.Len);
                setLabel2("On-Center Spacing");
                break;
            case 2:
                Operand.valueFrom(tmpOp);
                setLabel2("Length");
                break;
        }
        oldStudsKeyPressDisp++;
        e.clear();
        displayOperand(Operand);
    }

	

	

	
	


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
				this.thisButton= "Stair";
			}
		}
		switch(oldStairKeyPressMode){
		case 1:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",dim_.Len);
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
			Global.bcPrefs.operandValueFromKey(this.actualTread,"_treadWidth",dim_.Len);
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
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",dim_.Len);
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
			Global.bcPrefs.operandValueFromKey(this.Operand,"_treadWidth",dim_.Len);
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
			Global.bcPrefs.operandValueFromKey(this.Operand,"_riserHt",dim_.Len);
			this.setLabel2("Desired Riser Height"); 
			break;
		case 13:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_treadWidth",dim_.Len);
			this.setLabel2("Desired Tread Width"); 
			break;
		case 14:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_headroomHt",dim_.Len);
			this.setLabel2("Headroom"); 
			break;
		case 15:
			Global.bcPrefs.operandValueFromKey(this.Operand,"_floorHt",dim_.Len);
			this.setLabel2("Floor Thickness"); 
			break;			
		}
		// The mode goes up only after a result is shown. Every error return above leaves it
		// unchanged, so the next press tries the same step again.
		this.oldStairKeyPressMode++;
		this.e.clear();
		this.displayOperand(this.Operand);
	}
	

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
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.planArea, "Plan Area", dim_.Area))){
				case fpDisplay: //valid but incomplete operand
					crunchPitchRiseRunDiag();
					this.planArea.val = this.length.val * this.width.val;
					this.planArea.den = 0;
					this.planArea.units = this.length.units;
					// A value with no dimension is turned into a square-foot area before it is
					// marked as dimension 2.
					if (this.planArea.dim==dim_.Qty) this.planArea.turnQtyIntoArea('F');
					this.planArea.dim=dim_.Area;
					break;
				case fpError: if (Global.debug)
							Log.i("TorlaNia", "Roof: err");
					return;
				case fpEntry: //complete operand
					crunchPitchRiseRunDiag();
					if (this.planArea.dim==dim_.Qty) this.planArea.turnQtyIntoArea('F');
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
			this.Operand.dim=dim_.Qty;
			this.Operand.units = "";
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
			this.Operand.dim=dim_.Qty;
			this.Operand.units = "";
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
		if(this.Operand.dim == dim_.Qty){
			this.setLabel1(ccOperand.commaValueStringFromValue(this.Operand.val,2));
		}else {
			this.displayOperand(this.Operand);
		}
	}
	
	
	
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
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.rakeWall, "Rake Wall Base Length", dim_.Len))){
			case fpDisplay: //valid but incomplete operand
				
				crunchPitchRiseRunDiag();
				// A base length that has units is kept as given. A value without units is taken as
				// the spacing instead, and the base is set to zero in the rise's units.
				if (this.rakeWall.dim != dim_.Qty) {	/* rakeWall is incomplete and with units */
					this.Operand.valueFrom(this.rakeWall);
					this.oldRakeWallKeyPressMode = 1;
					this.e.clear();
					this.displayOperand(this.Operand);
					return;
				}
				this.setLabel2("Rake Wall On-Center Spacing");
				Global.bcPrefs.operandValueFromKey(this.Operand, "_onCenter", dim_.Len);
				this.oldRakeWallKeyPressMode = 2;
				this.rakeWall.valueFrom(this.rise);
				this.rakeWall.val = 0;
				this.rakeWall.den = 0;
				this.e.clear();
				this.displayOperand(this.Operand);
				return;
			case fpError: if (Global.debug)
				Log.i("TorlaNia", "Rake Wall: err");
			return;
			case fpEntry: //complete operand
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
			Global.bcPrefs.operandValueFromKey(this.Operand, "_onCenter", dim_.Len);
			this.oldRakeWallKeyPressMode++;
			break;
		case 2:
			// The stopping test below divides by the fraction resolution, so it must not be zero.
			if(Global.bcPrefs.intForKey("_tmpFractRes")==0){
				this.setLabel2("Error: Zero Fractional Resolution");
				return;
			}
			if(Math.abs(this.tmpPitch.val)==Math.PI/2.0){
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
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.width, "Width", dim_.Len))){
				case fpDisplay: //valid but incomplete operand
					this.Operand.valueFrom(this.width);
					break;
				case fpError: 
					return;
				case fpEntry: //complete operand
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
				this.Operand.units = this.length.units;
			}
			// A unit that ends in '/' is changed to decimal, since an area is not shown as a
			// fraction.
			if (this.Operand.lastUnitChar() == '/') this.Operand.setToDec();
			this.Operand.val=this.length.val*this.width.val;
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Area;
			this.setLabel2("Area");
			break;
		case 2:
			if (!this.length.sameUnits(this.width)) {
				this.Operand.setFractUnit('S');
			} else {
				this.Operand.units = this.length.units;
			}
			this.Operand.val = Math.sqrt(this.length.val * this.length.val + this.width.val * this.width.val);
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Len;
			this.setLabel2("Square-up (Diagonal)");
			break;
		case 3:
			if(!this.length.sameUnits(this.width)) {
				this.Operand.setFractUnit('S');
			} else {
				this.Operand.units = this.length.units;
			}
			this.Operand.val = 2 * (this.length.val + this.width.val);
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Len;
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
			switch(this.funcPrecheckMap.indexOf(this.functionPrecheckForOperand(this.height, "Height", dim_.Len))){
			case fpDisplay: //valid but incomplete operand
				this.Operand.valueFrom(this.height);
				break;
			case fpError: 
				return;
			case fpEntry: //complete operand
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
				this.Operand.units = this.length.units;
			} else {
				this.Operand.setDecUnit('S');
			}
			if (this.Operand.lastUnitChar() == '/') this.Operand.setToDec();
			this.Operand.val = this.length.val * this.width.val * this.height.val;
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Vol;
			this.setLabel2("Volume");
			break;
		case 2:
			if (this.length.sameUnits(this.width) && this.length.sameUnits(this.height)){ 
				this.Operand.units = this.length.units;
			} else {
				this.Operand.setFractUnit('S');
			}
			this.Operand.val = (this.length.val + this.width.val) * 2 * this.height.val;
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Area;
			this.setLabel2("Wall Area");
			break;
		case 3:
			if (this.length.sameUnits(this.width) && this.length.sameUnits(this.height)){ 
				this.Operand.units = this.length.units;
			} else {
				this.Operand.setFractUnit('S');
			}
			// Room area is the four walls plus one floor or ceiling of length times width.
			this.Operand.val = (this.length.val + this.width.val) * 2 * this.height.val + this.length.val * this.width.val;
			this.Operand.den = 0;
			if (this.length.dim == dim_.Qty) {
				this.Operand.dim = dim_.Qty;
			} else this.Operand.dim = dim_.Area;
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

/**
 * Builds the stair layout PDFs on top of BasicKeypadModel, reading every input from a BcDataModel
 * by key and drawing in drawing units scaled to fit the page.
 */
	
	/**
	 * Writes dataString to fname in app-private file storage, encoded with the given charset.
	 * Returns the absolute path, or null if opening or writing throws an IOException.
	 */
	private String outputToFile(String fname, String dataString, String encoding)
	{
		try
		{
			OutputStream outputStream = Global.appContext.openFileOutput(fname, Context.MODE_WORLD_READABLE);
			
			try
			{
				outputStream.write(dataString.getBytes(encoding));
				outputStream.close();
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return null;
			}
					
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			return null;
		}

		// The path is taken only after a successful write, so a non-null result means the file
		// exists.
		String qualifiedFileName = Global.appContext.getFileStreamPath(fname).getAbsolutePath();
		return qualifiedFileName;
	}

	
	/**
	 * Mode 3 wrapper: finished treads, risers and floors with finished dimensions.
	 */
	public
	File
	stairsFinishedLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				stairsLayout_Finished
			);
	}

	/**
	 * Mode 2 wrapper: rough framing, hanger board and stairwell opening.
	 */
	public
	File
	stairsRoughLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				stairsLayout_Rough
			);
	}

	/**
	 * Mode 1 wrapper: stringer cut marks and stock outline.
	 */
	public
	File
	stairsStringerLayout
	(
		BcDataModel afm
	)
	{
		return 
			stairsLayout
			(
				afm,
				stairsLayout_Stringer
			);
	}

	/**
	 * Draws one landscape letter page for the given mode and returns the PDF file from PDFBuilder.
	 * Any mode other than 1, 2 or 3 leaves outputFile null. Pitch is passed straight to Math.sin
	 * and Math.cos, so calcPitch.val must be in radians. nRisers is used as a divisor, so it must
	 * be at least 2 with flush landings and at least 1 otherwise.
	 */
	public
	File
	stairsLayout
	( 
			BcDataModel afm,
			int mode	// 1=stringer layout; 2=rough layout; 3=finished layout
	)
	{	
		Log.i("CKM", "stairsLayout - enter");
		ccOperand thisRun = new ccOperand();
		ccOperand roughRise = new ccOperand();
		ccOperand calcRiser = new ccOperand();
		ccOperand calcTread = new ccOperand();
		ccOperand calcPitch = new ccOperand();
		
		ccOperand bottomFloorFinishedThickness = new ccOperand();
		ccOperand riserThickness = new ccOperand();
		ccOperand treadThickness = new ccOperand();
		ccOperand subTreadThickness = new ccOperand();
		ccOperand subRiserThickness = new ccOperand();
		ccOperand calcThroat = new ccOperand();
		ccOperand ceilingThickness = new ccOperand();
		ccOperand topFloorFinishedThickness = new ccOperand();
		ccOperand headroomHeight = new ccOperand();
		ccOperand hangerboardThickness = new ccOperand();
				
		afm.operandValueFromKey(thisRun,
				"stairRun",
				dim_.Len);

		afm.operandValueFromKey(roughRise,
				"stairRoughRise",
				dim_.Len);

		afm.operandValueFromKey(calcRiser,
				"stairCalcRiser",
				dim_.Len);

		afm.operandValueFromKey(calcTread,
				"stairCalcTread",
				dim_.Len);

		afm.operandValueFromKey(calcPitch,
				"stairCalcPitch",
				dim_.Ang);

		afm.operandValueFromKey(bottomFloorFinishedThickness,
				"stairBottomFloorFinishedThickness",
				dim_.Len);

		afm.operandValueFromKey(riserThickness,
				"stairRiserThickness",
				dim_.Len);

		afm.operandValueFromKey(treadThickness,
				"stairTreadThickness",
				dim_.Len);

		afm.operandValueFromKey(subTreadThickness,
				"stairSubTreadThickness",
				dim_.Len);

		afm.operandValueFromKey(subRiserThickness,
				"stairSubRiserThickness",
				dim_.Len);

		afm.operandValueFromKey(calcThroat,
				"stairCalcThroat",
				dim_.Len);

		afm.operandValueFromKey(ceilingThickness,
				"stairCeilingThickness",
				dim_.Len);

		afm.operandValueFromKey(topFloorFinishedThickness,
				"stairTopFloorFinishedThickness",
				dim_.Len);

		afm.operandValueFromKey(headroomHeight,
				"stairHeadroomHeight",
				dim_.Len);

		afm.operandValueFromKey(hangerboardThickness,
				"stairHangerboardThickness",
				dim_.Len);

		boolean flushLandings = 
				afm.boolForKey("stairFlushLandings");

		int nRisers = 
				afm.intForKey("stairRisers");

		// The flush-landing case takes off one tread depth. calcRun sizes only the floor, hatching
		// and framing stubs as fifths and fiftieths of it.
		double calcRun = 
				calcTread.val	* nRisers
				- (flushLandings ? calcTread.val : 0);
		double calcRise = 
				calcRiser.val * nRisers;			
		
		double stringerSize = afm.doubleForKey("stairStringerSize");
			
		// stringer geometry
	
		double stringerRun;
		double stringerRise;
		// A flush landing makes the top floor act as the last tread. The stringer is then one
		// tread and one riser short, and its run also loses the sub riser thickness it butts
		// against.
		if(flushLandings)
		{
			stringerRun =
					calcTread.val * (nRisers - 1)
					- subRiserThickness.val;
			// Both branches lower the rise by the tread plus sub tread that sit on the stringer,
			// and raise it by the bottom finished floor it stands on. Example: riser 7.5, 10
			// risers, tread 1, sub tread 0.75, floor 0.5: 75 - 1.75 + 0.5 = 73.75.
			stringerRise = 
					calcRiser.val * (nRisers - 1)
					- (treadThickness.val + subTreadThickness.val) 
					+ bottomFloorFinishedThickness.val;
		}
		else
		{
			stringerRun =
					calcTread.val	* nRisers;
			stringerRise = 
					calcRiser.val * nRisers
					- (treadThickness.val + subTreadThickness.val) 
					+ bottomFloorFinishedThickness.val;
		}

		PDFBuilder pdf;
		// The page is 792 x 612 points, which at 72 points per inch is 11" x 8.5" landscape.
		pdf = new PDFBuilder(Global.activityContext, 792, 612);

		pdf.setDocumentAuthor("TorlaNia");
		pdf.setDocumentKeywords("TorlaNia Stairs Layout");
		switch(mode)
		{
		case stairsLayout_Stringer:
			pdf.setDocumentTitle("Stringer Rough Layout");
			pdf.setDocumentSubject("Stringer Rough Layout");
			break;
		case stairsLayout_Rough:
			pdf.setDocumentTitle("Stringer Installation");
			pdf.setDocumentSubject("Stringer Installation");
			break;
		case stairsLayout_Finished:
			pdf.setDocumentTitle("Stringer Finished Layout");
			pdf.setDocumentSubject("Stringer Finished Layout");
			break;
		}
		
		pdf.beginPage(792, 612);		// landscape; 11" hz x 8.5" vt
		pdf.setLineWidth(1);

		// page border
		pdf.addRectangle(18.0, 15.0, 756.0, 576.0);
		// title block boxes
		pdf.addRectangle(18.0, 15.0, 108.0, 18.0);
		// The 72 point icon is drawn 9 points inside this 90 point box on each side.
		pdf.addRectangle(432.0, 15.0, 90.0, 90.0);
		pdf.addRectangle(522.0, 15.0, 252.0, 90.0);
		pdf.addRectangle(522.0, 15.0, 252.0, 58.0);
		pdf.strokePath();

	    Bitmap bm = null;
	    try
	    {
	        AssetManager am = Global.activityContext.getAssets();
	        // If opening or decoding an asset fails, the error is only printed and bm keeps its
	        // previous value, which is null for the icon.
	        InputStream inputStream = am.open("icon512x.png");
		    bm = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
	    }
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
	    // draw the icon...
	    pdf.drawBitMap(441.0, 24.0, 72.0, 72.0, bm);

	    try
	    {
	        AssetManager am = Global.activityContext.getAssets();
	        InputStream inputStream = am.open("buildcalctagline.png");
		    bm = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
	    }
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
	    // draw the tagline...
	    pdf.drawBitMap(528.0, 21.0, 240.0, 46.0, bm);

	    
	    // Paired with the restore after the dimensions. Everything from here to there is in scaled
	    // drawing units, so page-space text and the scale bar must come after that restore.
	    pdf.saveGState();

	    double calculatedDisplayScale;
	    double calculatedDisplayScaleHz = 0;
	    double calculatedDisplayScaleVt = 0;
	    
	    switch(mode)
	    {
	    case stairsLayout_Stringer:
		    // stringer
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 0.25)				// vt move from the bottom
			);
	    	
	    	// Each axis scale is points per drawing unit, so the stair fits a 432 point (6")
	    	// square. The margin of 12 points per riser plus one or two is reduced by the sine or
	    	// cosine of the pitch for the sloped stringer. The smaller of the two axis scales is
	    	// used below.
	    	calculatedDisplayScaleHz = 
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.sin(calcPitch.val)) 
	    					/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));

	    	calculatedDisplayScaleVt =
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.cos(calcPitch.val))
	    					/ (calcRiser.val * nRisers);

			break;
	    case stairsLayout_Rough:
		    // rough layout
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 1.00 + 0.25)				// vt move from the bottom
			);
	    	
	    	calculatedDisplayScaleHz = 
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.sin(calcPitch.val)) 
	    					/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));

	    	calculatedDisplayScaleVt =
	    			(432.0 
	    					- ((flushLandings ? 1 : 2) + nRisers) * 12 * Math.cos(calcPitch.val))
	    					/ (calcRiser.val * nRisers);

			break;
	    case stairsLayout_Finished:
	    	// finished layout
			pdf.translateCTM
			(
					inchesToPoints(1),						// hz move from the left
					inchesToPoints(1 + 0.25 + 0.5)				// vt move from the bottom
			);

	    	// Finished layout keeps a flat 12 point margin per riser plus extras for dimensions.
	    	// Example: 10 risers, not flush, tread 10, riser 7.5. Hz = (432 - 144) / 100 = 2.88
	    	// and Vt = (432 - 156) / 75 = 3.68, so the scale is 2.88.
	    	calculatedDisplayScaleHz = 432
	    			- (nRisers + (flushLandings ? 1 : 2)) * 12;
	    	calculatedDisplayScaleHz = 
	    			calculatedDisplayScaleHz
	    			/ (calcTread.val * (nRisers - (flushLandings ? 1 : 0)));	// minus 1 for flush landing shallow tread

	    	calculatedDisplayScaleVt = 432
	    			- (nRisers + (flushLandings ? 2 : 3)) * 12;
	    	
	    	calculatedDisplayScaleVt =
	    			calculatedDisplayScaleVt			 
	    			/ (calcRiser.val * nRisers);

		    break;
	    } // switch mode

	    // Using the smaller scale on both axes keeps the drawing undistorted, and the tighter axis
	    // still fits.
	    if( calculatedDisplayScaleHz < calculatedDisplayScaleVt )
	    	
	    	calculatedDisplayScale = calculatedDisplayScaleHz;
	    else
	    	calculatedDisplayScale = calculatedDisplayScaleVt;
	    
	    // set the scale
	    pdf.scaleCTM
		(
				calculatedDisplayScale,			// hz same as vt
				calculatedDisplayScale
		);

	    switch(mode)
	    {
	    case stairsLayout_Stringer:
			// This offset is divided by the scale, so it is a fixed number of page points in the
			// now scaled space.
			pdf.translateCTM						// translate due to stringer and headroom size
			(
					(nRisers + 1)
					* 12
					* Math.sin(calcPitch.val)
					/ calculatedDisplayScale,
				0.0
			);
	   
		    // set line weight
		    pdf.setLineWidth(1 / calculatedDisplayScale);
	    	break;
	    case stairsLayout_Rough:
		    // set line weight
		    pdf.setLineWidth(1 / calculatedDisplayScale);
	    	break;
	    case stairsLayout_Finished:
		    // set line weight
		    pdf.setLineWidth(0.5 / calculatedDisplayScale);

		    pdf.translateCTM						// translate due to stringer and headroom size
			(
					(nRisers + (flushLandings ? 1 : 2)) * 12
					/ calculatedDisplayScale,
					(nRisers
					+ (flushLandings ? 1 : 2))
					* 12
					/ calculatedDisplayScale
			);
	    	break;
	    }
	    		    
		// draw stringer, going up and to the right
		// trace the stringer polyshape outline
		pdf.beginPath();
	    
	    double x = 0;
	    double y = 0;
	    pdf.moveToPoint(x, y);		// start at bottom left

	    // The first step is short by the tread and sub tread above it and long by the bottom
	    // finished floor below it, matching the stringer rise formula.
	    y
	    =
	    y
	    +
	    calcRiser.val
	    -
	    treadThickness.val
	    -
	    subTreadThickness.val
	    +
	    bottomFloorFinishedThickness.val;
	    
	    pdf.lineToPoint(x, y);

	    // This loop draws nRisers - 1 steps, or nRisers - 2 with flush landings. The final run is
	    // drawn after the loop because it is trimmed differently.
	    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
	    {
	    	x = x + calcTread.val;
	    	pdf.lineToPoint(x, y);
	    	
	    	y = y + calcRiser.val;
	    	pdf.lineToPoint(x, y);
	    	if (Global.debug)
		    	Log.d("cmpKPModel",
		 			  "\tx=[" + x + "]"
		 			  + "\ty=[" + y + "]"
		 		); 
	    }
	    
	    // stringer top run, less the subriser for flush landings
	    x = x + calcTread.val - (flushLandings ? subRiserThickness.val : 0);
	    pdf.lineToPoint(x, y);
	    
	    // down the top edge of the stringer
	    double stringerTopVtEdge = stringerSize - (calcTread.val - subRiserThickness.val) * Math.sin(calcPitch.val);
	    stringerTopVtEdge = stringerTopVtEdge / Math.cos(calcPitch.val);
	    y = y - stringerTopVtEdge;
	    pdf.lineToPoint(x, y);

	    // across the bottom edge of the stringer
	    double stringerBottomHzEdge = stringerSize - (calcRiser.val 
	    		- treadThickness.val
	    		- subTreadThickness.val
	    		+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    stringerBottomHzEdge = stringerBottomHzEdge / Math.sin(calcPitch.val);
	    pdf.lineToPoint(stringerBottomHzEdge, 0);

	    // close the stringer outline
	    pdf.closePath();	

    	pdf.strokePath();

		switch(mode)
	    {
	    case stairsLayout_Finished:
			    
		    // trace the sub tread and sub riser outlines
		    pdf.beginPath();
		    
		    // Sub risers sit in front of the stringer face, so this trace starts one sub riser
		    // thickness to the left of x = 0.
		    x = - subRiserThickness.val;
		    y = 0;
		    pdf.moveToPoint(x, y);
	
		    y
		    =
		    y
		    +
		    calcRiser.val
		    -
		    treadThickness.val
		    -
		    subTreadThickness.val
		    +
		    bottomFloorFinishedThickness.val;

		    pdf.lineToPoint(x, y);

		    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
		    {
		    	x = x + subRiserThickness.val;
		    	// The moveToPoint calls break the path, so each sub riser and sub tread is stroked
		    	// as a separate outline rather than as one joined polygon.
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - subRiserThickness.val;
		    	pdf.lineToPoint(x, y);
		    	y = y + subTreadThickness.val;
		    	pdf.lineToPoint(x, y);

		    	x = x + calcTread.val;
		    	pdf.lineToPoint(x, y);
		    	y = y - subTreadThickness.val;
		    	pdf.moveToPoint(x, y);		
		    	
		    	y = y + calcRiser.val;
		    	pdf.lineToPoint(x, y);		
		    }
		    
	    	x = x + subRiserThickness.val;
	    	pdf.moveToPoint(x, y);
	    	
	    	x = x - subRiserThickness.val;
	    	pdf.lineToPoint(x, y);
	    	y = y + subTreadThickness.val;
	    	pdf.lineToPoint(x, y);

	    	x = x + calcTread.val
	    			+ (flushLandings ? 0 : subRiserThickness.val);		// add offset for top subriser if stringer
	    	pdf.lineToPoint(x, y);
	    	y = y - subTreadThickness.val;
	    	pdf.lineToPoint(x, y);
		    
	    	pdf.strokePath();
	    	
		    // bottom finished floor line
		    pdf.beginPath();
		    
		    x = - subRiserThickness.val;
		    y = bottomFloorFinishedThickness.val;
		    pdf.moveToPoint(x, y);		// start at bottom left of riser; y at bottom ff

		    // The floor line runs 10 points past the finished riser to leave room for the riser
		    // height dimension.
		    x = x - riserThickness.val - 10 / calculatedDisplayScale;			// add a little space for dimension...
		    pdf.lineToPoint(x, y);
		    
	    	pdf.strokePath();
		    
		    // trace the finished tread and riser outlines
		    pdf.beginPath();

		    x = - subRiserThickness.val - riserThickness.val;
		    y = bottomFloorFinishedThickness.val;
		    pdf.moveToPoint(x, y);		// start at bottom left of riser; y at bottom ff


		    y
		    =
		    y
		    +
		    calcRiser.val
		    -
		    treadThickness.val; 	

		    pdf.lineToPoint(x, y);

		    for (int i1 = 1; i1 < nRisers - (flushLandings ? 1 : 0); i1++)
		    {
		    	x = x + riserThickness.val;
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - riserThickness.val;
		    	pdf.lineToPoint(x, y);
		    	
		    	// The half circle with a radius of half the tread thickness draws the rounded
		    	// nosing on the front of each finished tread.
		    	pdf.addArc(x, 
		    			y + treadThickness.val / 2,
		    			treadThickness.val / 2, 
		    			- Math.PI / 2, 
		    			 Math.PI / 2, 
		    			true);
		    	y
		    	=
		    	y
		    	+
		    	treadThickness.val; 	

		    	x = x + calcTread.val;
		    	pdf.lineToPoint(x, y);
		    	y = y - treadThickness.val;
		    	pdf.moveToPoint(x, y);		
		    	
		    	y = y + (calcRiser.val);
		    	pdf.lineToPoint(x, y);		
		    }
		    
		    x = x + riserThickness.val;
		    pdf.moveToPoint(x, y);
		    
		    x = x - riserThickness.val;
		    pdf.lineToPoint(x, y);
	    	
	    	pdf.addArc(x, 
	    			y + treadThickness.val / 2,
	    			treadThickness.val / 2, 
	    			- Math.PI / 2, 
	    			 Math.PI / 2, 
	    			true);
	    	
	    	y
	    	=
	    	y
	    	+
	    	treadThickness.val; 	

	    	x = x + calcTread.val
	    			+ (flushLandings ? 0 : subRiserThickness.val + riserThickness.val);		// add offset for top subriser if stringer
	    	pdf.lineToPoint(x, y);
	    	y = y - treadThickness.val;
	    	pdf.lineToPoint(x, y);
		    
	    	// With a flush landing the top floor's nosing and edge are drawn as one more step.
	    	// That edge extends across the riser and the hanger board.
	    	if(flushLandings)
	    	{
		    	y = y + calcRiser.val;
		    	pdf.lineToPoint(x, y);
		    	
		    	x = x + riserThickness.val;
		    	pdf.moveToPoint(x, y);
		    	
		    	x = x - riserThickness.val;
		    	pdf.lineToPoint(x, y);
	    	
		    	pdf.addArc(x, 
		    			y + treadThickness.val / 2,
		    			treadThickness.val / 2, 
		    			- Math.PI / 2, 
		    			 Math.PI / 2, 
		    			true);
	    		
	    		y = y + treadThickness.val;
	    		
		    	x = x + riserThickness.val + hangerboardThickness.val;
		    	pdf.lineToPoint(x, y);
		    	
	    	}
	    	pdf.strokePath();
	    	break;
		    	
	    }

	    // a hanger board is needed when the stringer top reaches below the ceiling
	    boolean hangerBoard = false;
	    // This is the vertical gap from the stringer top to the top rough floor. Finished floor on
	    // top lowers it, and with a flush landing it grows by one riser. hangerBoard can become
	    // true only in the flush landing case.
	    double stringerTopToRoughFloor =
	    		treadThickness.val + subTreadThickness.val - topFloorFinishedThickness.val;
	    if(flushLandings)
	    {
	    	stringerTopToRoughFloor = stringerTopToRoughFloor + calcRiser.val;
	    	if(ceilingThickness.val < stringerTopVtEdge + stringerTopToRoughFloor)
	    		hangerBoard = true;
	    }

	    if(mode != stairsLayout_Stringer)
	    {
	    	// bottom floor line with hatching
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	pdf.beginPath();
	    	// The floor stub is centred on half the level cut, and its width is a fifth of calcRun
	    	// on each side. Mode 2 draws it out to the left, and mode 3 draws it out to the riser
	    	// dimension clearance.
	    	x = calcRun / 5.0 + stringerBottomHzEdge / 2.0;
	    	y = 0;
	    	pdf.moveToPoint(x, y);
	    	switch(mode)
	    	{
	    	case stairsLayout_Rough:
	    		x = x - calcRun / 2.5;
	    		break;
	    	case stairsLayout_Finished:
	    		x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    		break;
	    	}
	    	pdf.lineToPoint(x, y);
	    	pdf.strokePath();

	    	// The hatching uses 45 degree ticks, each one hashIncr long and spaced a fiftieth of
	    	// calcRun apart. Each tick hangs below the floor line.
	    	double hashIncr = calcRun / 50.0;
	    	for(; x < stringerBottomHzEdge / 2.0 + calcRun / 5.0 - hashIncr; x += hashIncr)
	    	{
	    		pdf.moveToPoint(x, -hashIncr);
	    		pdf.lineToPoint(x + hashIncr, 0.0);
	    	}
	    	pdf.strokePath();

	    	if(hangerBoard)
	    	{
	    		// hanger board outline
	    		x = stringerRun;
	    		y = stringerRise;
	    		pdf.beginPath();
	    		pdf.moveToPoint(x, y);
	    		y = y + stringerTopToRoughFloor;
	    		pdf.lineToPoint(x, y);
	    		x = x + hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		y = y - (stringerTopVtEdge + stringerTopToRoughFloor);
	    		pdf.lineToPoint(x, y);
	    		x = x - hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		pdf.closePath();
	    		pdf.strokePath();

	    		if(mode == stairsLayout_Rough)
	    		{
	    			// After rotating by -90 degrees the dimension runs down the hanger board's
	    			// face. The local x axis then measures vertical height.
	    			pdf.saveGState();
	    			pdf.translateCTM(hangerboardThickness.val + stringerRun, stringerRise + stringerTopToRoughFloor);
	    			pdf.rotateCTM(- Math.PI / 2);
	    			tmpOp.valueFrom(calcRiser);
	    			tmpOp.val = stringerTopVtEdge + stringerTopToRoughFloor;
	    			tmpOp.den = 0;
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val,
	    					calcRun / 5.0 + 6.0 / calculatedDisplayScale,
	    					"Hanger Board: " + hangerboardThickness + " x " + tmpOp, false);
	    			pdf.beginPath();
	    			pdf.moveToPoint(stringerTopVtEdge + stringerTopToRoughFloor,
	    					hangerboardThickness.val + 6.0 / calculatedDisplayScale);
	    			pdf.lineToPoint(stringerTopVtEdge + stringerTopToRoughFloor,
	    					calcRun / 5.0 + 6.0 / calculatedDisplayScale);
	    			pdf.strokePath();
	    			pdf.restoreGState();
	    		}
	    	}

	    	// top floor framing, filled gray
	    	pdf.setRGBFillColor(0.75, 0.75, 0.75);
	    	x = stringerRun;
	    	y = stringerRise;
	    	if(hangerBoard)
	    		x = x + hangerboardThickness.val;
	    	pdf.beginPath();
	    	y = y + stringerTopToRoughFloor;
	    	x = x + calcRun / 5.0;
	    	pdf.moveToPoint(x, y);
	    	x = x - calcRun / 5.0;
	    	pdf.lineToPoint(x, y);
	    	y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    	pdf.lineToPoint(x, y);
	    	x = x + calcRun / 5.0;
	    	pdf.lineToPoint(x, y);
	    	y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    	pdf.moveToPoint(x, y);
	    	// drawPath(3) is the fill-and-stroke mode used for the gray framing blocks in this
	    	// file.
	    	pdf.drawPath(3);

	    	if(mode == stairsLayout_Finished)
	    	{
	    		// top finished floor
	    		x = stringerRun;
	    		y = stringerRise + stringerTopToRoughFloor;
	    		pdf.beginPath();
	    		pdf.moveToPoint(x, y);
	    		y = y + topFloorFinishedThickness.val;
	    		pdf.lineToPoint(x, y);
	    		x = x + calcRun / 5.0;
	    		if(hangerBoard)
	    			x = x + hangerboardThickness.val;
	    		pdf.lineToPoint(x, y);
	    		pdf.strokePath();
	    	}

	    	if(calcRise > headroomHeight.val)
	    	{
	    		// stairwell opening
	    		x = stringerRun;
	    		y = stringerRise + stringerTopToRoughFloor;
	    		if(hangerBoard)
	    			x = x + hangerboardThickness.val;
	    		tmpOp.valueFrom(thisRun);
	    		// The opening is the horizontal span under the sloped stair where headroom plus
	    		// ceiling depth is reached, found by scaling that height by tread/riser. Without a
	    		// flush landing one more tread is added, and the riser and hanger board
	    		// thicknesses are added in both cases. Example: headroom 80, ceiling 10, tread 10,
	    		// riser 7.5 gives 90 x 10 / 7.5 = 120, plus 10 = 130.
	    		tmpOp.val = (headroomHeight.val + ceilingThickness.val) * calcTread.val / calcRiser.val
	    				+ (flushLandings ? 0.0 : calcTread.val);
	    		tmpOp.val += riserThickness.val + (hangerBoard ? hangerboardThickness.val : 0.0);
	    		tmpOp.den = 0;
	    		x = x - tmpOp.val;
	    		pdf.saveGState();
	    		pdf.translateCTM(x, y);
	    		switch(mode)
	    		{
	    		case stairsLayout_Rough:
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    					"<8> Minimum Rough Stairwell Opening: " + tmpOp, true);
	    			// The state is restored right after the dimension, so the framing blocks that
	    			// follow are drawn at the unshifted opening position.
	    			pdf.restoreGState();
	    			x = x - calcRun / 5.0;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			x = x + calcRun / 5.0;
	    			pdf.lineToPoint(x, y);
	    			y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.lineToPoint(x, y);
	    			x = x - calcRun / 5.0;
	    			pdf.lineToPoint(x, y);
	    			y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.moveToPoint(x, y);
	    			pdf.drawPath(3);
	    			break;
	    		case stairsLayout_Finished:
	    		{
	    			dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    					"<8> Minimum Finished Stairwell Opening: " + tmpOp, true);
	    			pdf.restoreGState();
	    			double xOpening = x;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			y = y + topFloorFinishedThickness.val;
	    			pdf.lineToPoint(x, y);
	    			x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    			pdf.lineToPoint(x, y);
	    			pdf.drawPath(3);
	    			y = y - topFloorFinishedThickness.val;
	    			pdf.beginPath();
	    			pdf.moveToPoint(x, y);
	    			x = xOpening;
	    			pdf.lineToPoint(x, y);
	    			y = y - (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.lineToPoint(x, y);
	    			x = - subRiserThickness.val - riserThickness.val - 10.0 / calculatedDisplayScale;
	    			pdf.lineToPoint(x, y);
	    			y = y + (ceilingThickness.val - topFloorFinishedThickness.val);
	    			pdf.moveToPoint(x, y);
	    			pdf.drawPath(3);
	    			break;
	    		}
	    		}
	    	}
	    }

	    // dimensions
	    switch(mode)
	    {
	    case stairsLayout_Stringer:
	    {
	    	// cut marks along the stringer
	    	pdf.saveGState();
	    	pdf.setLineWidth(1.0 / (3.0 * calculatedDisplayScale));
	    	// After rotating by the pitch, x measures along the stringer's slope. Each cut mark is
	    	// one stair diagonal, the square root of riser squared plus tread squared, past the
	    	// previous mark.
	    	pdf.rotateCTM(calcPitch.val);
	    	x = 0;
	    	y = 3.0 / calculatedDisplayScale
	    			+ (calcRiser.val - treadThickness.val - subTreadThickness.val
	    					+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	int i1 = 1;
	    	x = x + (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.sin(calcPitch.val);
	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y,
	    			i1 + ": " + tmpOp, true);
	    	for(i1 = 2; i1 < nRisers; i1++)
	    	{
	    		x = x + Math.sqrt(calcRiser.val * calcRiser.val + calcTread.val * calcTread.val);
	    		tmpOp.val = x;
	    		tmpOp.den = 0;
	    		dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	// The final mark is the full stringer length, the diagonal of stringerRise by
	    	// stringerRun, not the sum of the steps.
	    	x = Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, i1, tmpOp.val, y, "Length: " + tmpOp, true);

	    	// stringer ends
	    	pdf.saveGState();
	    	pdf.rotateCTM(- Math.PI / 2);
	    	x = (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	pdf.translateCTM(-x, -24.0 / calculatedDisplayScale);
	    	y = 3.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), false);
	    	// The first translate undoes the earlier offset. The second moves to the far end of
	    	// the stringer for its end dimensions.
	    	pdf.translateCTM(x, 24.0 / calculatedDisplayScale);
	    	pdf.translateCTM(-x, Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun));
	    	x = 0;
	    	y = 3.0 / calculatedDisplayScale;
	    	pdf.beginPath();
	    	pdf.moveToPoint(x, y);
	    	pdf.lineToPoint(x, 30.0 / calculatedDisplayScale + y);
	    	pdf.closePath();
	    	pdf.strokePath();
	    	x = x + (calcTread.val - subRiserThickness.val) * Math.sin(calcPitch.val);
	    	tmpOp.valueFrom(calcTread);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), true);
	    	x = stringerSize;
	    	tmpOp.valueFrom(calcTread);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	String titleString = afm.selectedTitleForKey("stairStringerSize");
	    	// When the data model has a selected title for the stringer size, such as a lumber
	    	// name, that title is shown instead of the number.
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, tmpOp.val, y,
	    			titleString != null ? titleString : tmpOp.toString(), true);
	    	pdf.restoreGState();

	    	// dashed stock outline
	    	pdf.setLineWidth(1.0 / (2.0 * calculatedDisplayScale));
	    	// The dash pattern is in drawing units, since it is applied after scaling.
	    	double[] pattern = new double[4];
	    	pattern[0] = 0.1;
	    	pattern[1] = 0.05;
	    	pattern[2] = 0.05;
	    	pattern[3] = 0.05;
	    	// The dashed outline is the uncut board in stringer-aligned coordinates: full length
	    	// by stringerSize deep.
	    	pdf.setLineDash(0.0, pattern, 4);
	    	x = 0;
	    	y = 0;
	    	pdf.beginPath();
	    	pdf.moveToPoint(x, y);
	    	y = y + (calcRiser.val - treadThickness.val - subTreadThickness.val
	    			+ bottomFloorFinishedThickness.val) * Math.cos(calcPitch.val);
	    	pdf.lineToPoint(x, y);
	    	x = x + Math.sqrt(stringerRise * stringerRise + stringerRun * stringerRun);
	    	pdf.lineToPoint(x, y);
	    	y = y - stringerSize;
	    	pdf.lineToPoint(x, y);
	    	x = 0;
	    	pdf.lineToPoint(x, y);
	    	pdf.closePath();
	    	pdf.strokePath();
	    	pdf.restoreGState();
	    	break;
	    }
	    case stairsLayout_Rough:
	    	pdf.beginPath();
	    	x = calcRun / 5.0 + stringerBottomHzEdge / 2.0;
	    	y = 0;
	    	pdf.moveToPoint(12.0 / calculatedDisplayScale + x, y);
	    	// The offset beyond the stringer run is the sub riser thickness, 0.0625 when that
	    	// thickness is zero, but only when there is a hanger board.
	    	x = (hangerBoard ? subRiserThickness.val != 0.0 ? subRiserThickness.val : 0.0625 : 0.0)
	    			+ stringerRun
	    			+ calcRun / 5.0;
	    	pdf.lineToPoint(12.0 / calculatedDisplayScale + x, y);
	    	pdf.strokePath();

	    	y = stringerRise + stringerTopToRoughFloor;
	    	pdf.saveGState();
	    	pdf.translateCTM(x, y);
	    	pdf.rotateCTM(- Math.PI / 2);
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, roughRise.val, 6.0 / calculatedDisplayScale,
	    			"Rough Rise: " + roughRise, true);
	    	pdf.restoreGState();

	    	x = stringerRun;
	    	y = stringerRise;
	    	x = x - (calcTread.val - subRiserThickness.val);
	    	pdf.saveGState();
	    	pdf.translateCTM(x, y);
	    	pdf.rotateCTM(Math.PI / 2);
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = stringerTopToRoughFloor;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 2, tmpOp.val, 6.0 / calculatedDisplayScale,
	    			"Stringer Top to Rough Floor: " + tmpOp, true, true);
	    	pdf.restoreGState();

	    	pdf.saveGState();
	    	pdf.rotateCTM(Math.PI / 2);
	    	tmpOp.valueFrom(calcRiser);
	    	tmpOp.val = bottomFloorFinishedThickness.val + calcRiser.val - treadThickness.val
	    			- subTreadThickness.val;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, 6.0 / calculatedDisplayScale,
	    			"First Step Rough Rise: " + tmpOp, false);
	    	pdf.restoreGState();

	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = stringerRun;
	    	tmpOp.den = 0;
	    	// Negative level values in dimensionForContext are used here for dimensions placed
	    	// below the drawing.
	    	dimensionForContext(pdf, calculatedDisplayScale, -2, tmpOp.val, -6.0 / calculatedDisplayScale,
	    			"Stringer Run: " + tmpOp, false);
	    	pdf.beginPath();
	    	pdf.moveToPoint(stringerRun, -6.0 / calculatedDisplayScale);
	    	pdf.lineToPoint(stringerRun, stringerRise - stringerTopVtEdge - 6.0 / calculatedDisplayScale);
	    	pdf.strokePath();
	    	break;
	    case stairsLayout_Finished:
	    {
	    	// riser heights
	    	pdf.saveGState();
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	pdf.translateCTM(- subRiserThickness.val - riserThickness.val, 0.0);
	    	pdf.rotateCTM(Math.PI / 2);
	    	// The riser heights are cumulative from the bottom finished floor. There are nRisers
	    	// marks after the first, each one riser higher.
	    	x = bottomFloorFinishedThickness.val;
	    	y = 12.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(roughRise);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	dimensionForContext(pdf, calculatedDisplayScale, 1, tmpOp.val, y, tmpOp.toString(), true);
	    	int i1;
	    	for(i1 = 1; i1 < nRisers + 1; i1++)
	    	{
	    		tmpOp.valueFrom(roughRise);
	    		x = x + calcRiser.val;
	    		tmpOp.val = x;
	    		tmpOp.den = 0;
	    		dimensionForContext(pdf, calculatedDisplayScale, i1 + 1, tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	pdf.restoreGState();

	    	// tread runs
	    	pdf.saveGState();
	    	pdf.translateCTM(- subRiserThickness.val - riserThickness.val, 0.0);
	    	pdf.setLineWidth(0.5 / calculatedDisplayScale);
	    	x = 0;
	    	y = -12.0 / calculatedDisplayScale;
	    	tmpOp.valueFrom(thisRun);
	    	tmpOp.val = x;
	    	tmpOp.den = 0;
	    	// Cumulative tread run marks, one fewer with flush landings, because the top floor
	    	// stands in for the last tread.
	    	for(i1 = 1; i1 < (flushLandings ? 0 : 1) + nRisers; i1++)
	    	{
	    		x = x + calcTread.val;
	    		tmpOp.valueFrom(thisRun);
	    		tmpOp.val = x;
	    		tmpOp.den = 0;
	    		dimensionForContext(pdf, calculatedDisplayScale, -(i1 + 5), tmpOp.val, y,
	    				i1 + ": " + tmpOp, true);
	    	}
	    	pdf.restoreGState();
	    	break;
	    }
	    }
	
	    // This returns to unscaled page points for the scale bar, notes and title.
	    pdf.restoreGState();		// restore from move or scaling operations

	    double yOffset = inchesToPoints(0.4) + 5;		// plot scale at bottom left
	    plotScale(pdf, inchesToPoints(2.5), yOffset, calculatedDisplayScale);
	    
	    
	    x = inchesToPoints(8.25);
	    y = inchesToPoints(7);
	    
    	pdf.text
	    ("NOTES:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

	    // The notes use a 16 point line pitch. Note 7 is seven lines, hence the 112 point drop
	    // before note 8.
	    y = y - 24;
	    
    	pdf.text
	    ("1.   Rough Rise:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (roughRise.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);

	    y = y - 16;	
	    
    	pdf.text
	    ("2.   Run:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (thisRun.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("3.   Unit Rise:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcRiser.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("4.   Unit Run:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcTread.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("5.   Pitch:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcPitch.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;	

	    pdf.text
	    ("6.   Throat:", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

    	pdf.text
	    (calcThroat.toString(), 
	    		x + inchesToPoints(1.25), 
	    		y, 
	    		12, 
	    		1);
	    
	    y = y - 16;

	    pdf.text
	    ("7.   Provisions for the Kickboard,\n      the Ledger, and the\n      reinforcement of the\n      Hangerboard are not shown.\n      YOU are responsible for\n      assuring a safe and code\n      compliant design.", 
	    		x, 
	    		y, 
	    		12, 
	    		1);

	    x = x - 4;
	    y = y - 112;
	    
    	// Note 8 matches the "<8>" stairwell opening labels, which are drawn only in modes 2 and
    	// 3.
    	if(mode != stairsLayout_Stringer)
		    pdf.text
		    ("<8> Stairwell Opening dimension\n       shown is without wallboard\n       and trim. Account for these\n       thicknesses as necessary.", 
		    		x, 
		    		y, 
		    		12, 
		    		1);
   
	    File outputFile = null;
	    
	    switch(mode)
	    {
	    case stairsLayout_Stringer:
		    pdf.text
		    ("Stringer Layout", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaStringerLayout.pdf");
	    	break;
	    case stairsLayout_Rough:
		    pdf.text
		    ("Stringer Installation", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaStringerInstallation.pdf");
	    	break;
	    case stairsLayout_Finished:
		    pdf.text
		    ("Finished Layout", 
		    		inchesToPoints(7.35), 
		    		inchesToPoints(1.05) + 5, 
		    		24, 
		    		1);
	    	outputFile = pdf.outputToFile("TorlaNiaFinishedLayout.pdf");
	    	break;
	    }

		return outputFile;
	}
	    


    /**
     * This plots a picture of a scale bar on the page at (x, y), labelled in both imperial and metric units.
     * Scale is the number of points that one foot occupies on the page.
     */
    void plotScale( PDFBuilder pdfBuilder, double x, double y, double scale )
    {
        pdfBuilder.setLineWidth( 0.5 );

        // 864 is 12 inches times 72 points, so 864/scale is the drawing ratio. For example, a
        // scale of 72 points per foot prints "SCALE: 12.00:1".
        pdfBuilder.justifiedText( String.format( "SCALE: %.2f:1", 864/ scale ), inchesToPoints( 1.0 ),
                                  inchesToPoints( 0.2 ) + 5.0, 12.0, 1.0, 0.5, 0.0 );
        // This is the imperial bar length in feet, chosen from the ratio so the bar stays a
        // readable size on the page. It is also the metric bar length in metres.
        double scaleScale = 1.0;
        if ( 864 / scale < 3.125 ) {
            // 0.125 ft is 1.5 in, and 0.125 m is 125 mm, which is where the two labels come from.
            scaleScale = 0.125;
            pdfBuilder.justifiedText( "1- ¹/₂in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "125mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 6.25 ) {
            pdfBuilder.justifiedText( "3in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "250mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 0.25;
        } else if ( 864 / scale < 12.5 ) {
            scaleScale = 0.5;
            pdfBuilder.justifiedText( "6in", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "500mm", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 25 ) {
            pdfBuilder.justifiedText( "1ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "1m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
        } else if ( 864 / scale < 50 ) {
            pdfBuilder.justifiedText( "2ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "2m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 2.0;
        } else {
            pdfBuilder.justifiedText( "4ft", x - 3.0, 1.0 + y, 8.0, 1.0, 1.0, 0.0 );
            pdfBuilder.justifiedText( "4m", x - 3.0, y - 8.0, 8.0, 1.0, 1.0, 0.0 );
            scaleScale = 4.0;
        }
        pdfBuilder.beginPath();
        // The tick at x marks the shared zero of both bars. It extends above the line for the feet
        // bar and below it for the metric bar.
        pdfBuilder.moveToPoint( x, 6.0 + y );
        pdfBuilder.lineToPoint( x, y - 6.0 );
        pdfBuilder.moveToPoint( x, y );
        // scaleScale * scale is the imperial bar length in points. For example, 0.5 ft at 72
        // points per foot is 36 points.
        pdfBuilder.lineToPoint( scaleScale * scale + x, y );
        pdfBuilder.lineToPoint( scaleScale * scale + x, 6.0 + y );
        pdfBuilder.moveToPoint( scaleScale * scale + x, y );
        /* 3.2808399 feet per metre: the metric part of the bar */
        pdfBuilder.lineToPoint( 3.2808399 * scaleScale * scale + x, y );
        pdfBuilder.lineToPoint( 3.2808399 * scaleScale * scale + x, y - 6.0 );
        pdfBuilder.strokePath();
    }

    /* Draws a dimension line from 0 to x, offset by i label rows, with outputString as its label. */
    public void dimensionForContext( PDFBuilder pdfBuilder, double scale, int i,
                                                double x, double y, String outputString, boolean left )
    {
        // Defaults to no backing rectangle behind the label.
        dimensionForContext ( pdfBuilder, scale, i, x, y, outputString, left, false );
    }

    public void dimensionForContext( PDFBuilder pdfBuilder, double scale, int i,
                                                double x, double y, String outputString, boolean left, boolean opaqueBackground )
    {

        double justificationHorizontal = 0;

        double fontSize = 8.0; // in points

        /* Save current graphics state (ctm, clip path, font, color, etc.)  */
        pdfBuilder.saveGState();

        // All offsets here are in page points. Dividing by scale turns them into drawing units, so
        // they keep the same printed size at any zoom.
        double dimensionLabelOffset = 10.0;
        double cd = dimensionLabelOffset;
        double topOfText = pdfBuilder.getFontMaxY( fontSize, scale );
        double bottomOfText = pdfBuilder.getFontMinY( fontSize, scale );

        /* Extension lines at both ends */
        pdfBuilder.moveToPoint( 0.0, y );
        // Extension lines overshoot the dimension line by 6 points away from the geometry. Because
        // i of 0 counts as non-positive, it overshoots downward.
        pdfBuilder.lineToPoint( 0.0, ( i * cd + ( i > 0 ? 6 : -6 ) ) / scale + y );
        pdfBuilder.closePath();
        pdfBuilder.strokePath();
        pdfBuilder.moveToPoint( x, y );
        pdfBuilder.lineToPoint( x, ( i * cd + ( i > 0 ? 6 : -6 ) ) / scale + y );
        pdfBuilder.closePath();
        pdfBuilder.strokePath();

        // The label width includes half a font size of padding, which leaves a gap where the
        // dimension line breaks around the text.
        double w = pdfBuilder.widthOfText( outputString, fontSize, scale ) + 0.5 * fontSize / scale;

        pdfBuilder.setRGBFillColor( 0.0, 0.0, 0.0);

        /* Arrowheads point inward if there is room, otherwise outward */
        if ( x > 15.0 / scale ) {
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
            pdfBuilder.moveToPoint( x, i*cd/scale + y );
            pdfBuilder.lineToPoint( x-5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( x-5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
        } else {
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( -5.0/scale, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( -5.0/scale, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
            pdfBuilder.moveToPoint( x, i*cd/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale + x, (i*cd+2)/scale + y );
            pdfBuilder.lineToPoint( 5.0/scale + x, (i*cd-2)/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.fillPath();
        }

        double boxX;
        double textX;
        /* Label goes outside the dimension line when it does not fit between the ends */
        if ( w > x - 20.0/scale ) {
            pdfBuilder.moveToPoint( 0.0, i * cd / scale + y );
            pdfBuilder.lineToPoint(  x, i * cd / scale + y );
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            pdfBuilder.moveToPoint( ( left ? 0.0 : x ), i * cd / scale + y );
            if ( left ) {
                pdfBuilder.lineToPoint( -10.0 / scale, i * cd / scale + y );
            } else {
                pdfBuilder.lineToPoint( 10.0 / scale + x, i * cd / scale + y );
            }
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            if ( left ) {
                boxX = -w - 15.0/scale;
                textX = -15.0/scale;
                // A justification of 1.0 right-aligns the text, so it ends at textX to the left of
                // 0.
                justificationHorizontal = 1.0;
            } else {
                boxX = x + 15.0/scale;
                textX = boxX;
                justificationHorizontal = 0.0;
            }
        } else {
            // The dimension line is split into two segments, leaving a gap of width w centred on
            // x/2 for the label.
            pdfBuilder.moveToPoint( 0.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( (x-w)/2.0, i*cd/scale + y );
            pdfBuilder.moveToPoint( (x+w)/2.0, i*cd/scale + y );
            pdfBuilder.lineToPoint( x, i*cd/scale + y );
            pdfBuilder.closePath();
            pdfBuilder.strokePath();
            boxX = (x-w)/2.0;
            textX = x/2.0;
        justificationHorizontal = 0.5;
        }

        /* Draw backing rectangle for text */
        if ( opaqueBackground ) {
            /* Switch to white ink and draw a solid backing rectangle */
            pdfBuilder.setRGBFillColor( 1.0, 1.0, 1.0 );
            // The rectangle is vertically centred on the label baseline, so the line stays hidden
            // behind the text.
            pdfBuilder.addRectangle(
                    boxX,
                    y + ( i * cd + 1.0 ) / scale - 0.5 * topOfText + bottomOfText,
                    w,
                    topOfText - bottomOfText
            );
            // This must come before the text is drawn, or the rectangle would cover it.
            pdfBuilder.drawPath( 2 );
        /* Reset to black ink */
            pdfBuilder.setRGBFillColor( 0.0, 0.0, 0.0 );
        }
        /* Draw the text */
        pdfBuilder.justifiedText( outputString, textX, y + (i*cd + 1.0)/scale,
                fontSize, scale, justificationHorizontal, 0.5 );


        /* End graphics state */
        pdfBuilder.restoreGState();
    }

    private double pointsToInches( double inPoints )
    {
        return inPoints / 72.0;
    }

    private double pointsToMm( double inPoints )
    {
        // 2.83464567 is 72 points divided by 25.4 mm per inch.
        return inPoints / 2.83464567;
    }

    private double inchesToPoints( double inInches )
    {
        return 72.0 * inInches;
    }

    private double mmToPoints( double inMm )
    {
        return 2.83464567 * inMm;
    }



}

/*
 * Holds the state and key-press logic for one calculator keypad, and reports display changes to
 * its observers. Typed keys build up the entry `e`. `getOperand` moves that entry into `Operand`,
 * and `Stack` holds the left-hand value together with its pending operator. Each setter that
 * changes a label notifies observers with a two-element array naming the label and its new text.
 * The static `Mem` banks are saved to and loaded from private app files, but only by the instance
 * whose index is 0. Callers must run `init` before any press that uses `precheckParameter`, and
 * must keep `thisButton` and `lastButton` current so that repeated presses can be detected.
 */
package com.torlania.torlania;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Observable;

public class BasicKeypadModel extends Observable {
	/**
	 * `CVM_FRACT` and `CVM_DEC` are the values `convertMode` takes to choose fraction or decimal
	 * output for feet, inch and yard lengths.
	 */
	public static final char 
		_fractDisp = 'S', 
		CVM_FRACT  = '/',
		CVM_DEC    = '.',
		CVM_RESET  = 0;
	/**
	 * The `RCM_` values are the recall cycle steps in `cumMemPress`: total, then average, then
	 * count, then back to total.
	 */
	public static final int   
		_fractRes  = 16, 
		RCM_TOTAL  = 0, 
		RCM_AVERAGE= 1, 
		RCM_COUNT  = 2;

	public static final double densityVal = 150.0;

	/**
	 * These are indexes into `funcPrecheckMap`, so `indexOf` on a `precheckParameter` result gives
	 * one of these constants.
	 */
	public static final int fpDisplay = 0,
					 fpError   = 1,
					 fpEntry   = 2;

	/**
	 * Each `init` takes the next value as the instance index, so only the first instance
	 * initialised gets 0 and owns the memory file.
	 */
	public static int count = 0;
	public static char _tmpFractDisp   = _fractDisp;
	public static int  _tmpFractRes    = _fractRes;

	public ArrayList<String> funcPrecheckMap;

	/**
	 * `Mem[0]` is also the running M+ accumulator, while `memKeyPress` reaches any bank from 0 to
	 * 3.
	 */
	public static ccOperand Mem[];

	public int     index;
	public Object  delegate;
	/**
	 * Repeated-press detection compares these fields; apart from `reset`, `init` and
	 * `cumMemPress`, nothing here updates them.
	 */
	public String  thisButton, lastButton, secondToLastButton;

	public String  label1, label2, labelM;
	/**
	 * This is the step in the repeated-press cycle of `dmsdegKeyPress`; a different previous
	 * button resets it to 0.
	 */
	private int    dmsDegKeyPressMode;

	/**
	 * `cumMemCount` counts every M+ and M- accumulation and is the divisor for the recalled
	 * average.
	 */
	public int cumMemCount, recallMode, convertMode;

	public ccEntry   e;
	/**
	 * `Operand` is the current value and `Stack` is the left operand whose `op` is the pending
	 * operator; `tmpOp` is scratch space for the unit keys and the prechecks.
	 */
	public ccOperand Operand, Stack, stack1, tmpOp;
	
	int keypadDim;

	/**
	 * Clears the entry and both working values, but leaves memory, `cumMemCount` and `recallMode`
	 * untouched.
	 */
	public void reset() {

		setLabel1("");
		setLabel2("");
		thisButton = "On/C";
		lastButton = "On/C";
		secondToLastButton = "On/C";
		Stack.clear();
		Operand.clear();
		e.clear();
	}

	public void updateDisplay() {

		// An empty entry still shows "0" rather than a blank display.
		if (e.empty()) 
			setLabel1("0");
		else 
			setLabel1(e.toString());
	}

	public void setLabel1(String s) {
		label1 = s;
		String[] kvp = new String[]{"label1", label1};
		// `Observable.notifyObservers` does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(kvp);
	}

	public void setLabel2(String s) {
		label2 = s;
		String[] kvp = new String[]{"label2", label2};
		setChanged();
		notifyObservers(kvp);
	}

	public void setLabelM(String s) {
		labelM = s;
		String[] kvp = new String[]{"labelM", labelM};
		setChanged();
		notifyObservers(kvp);
	}

	public BasicKeypadModel() {
		super();
		Mem = new ccOperand[4];
		for (int i = 0; i < 4; ++i) 
			Mem[i] = new ccOperand();
		e           = new ccEntry();
		Operand     = new ccOperand();
		Stack       = new ccOperand();
		tmpOp       = new ccOperand();
		
		funcPrecheckMap = new ArrayList<String> ();
	}

	/**
	 * Must run once after construction. It sets the modes, and the order of the three map entries
	 * fixes the `fp` index constants.
	 */
	public void init() {
		index = count;
		++count;
		setLabel1("");
		setLabel2("");
		setLabelM("");
		convertMode 	= CVM_FRACT;
		recallMode      = RCM_TOTAL;
		cumMemCount	    = 0;
		// Only index 0 reads the shared banks, so a second keypad does not reload them.
		if (index == 0) 
			loadMem();
		thisButton = "On/C";
		lastButton = "On/C";
		secondToLastButton = "On/C";
		
		// The order must match `fpDisplay`, `fpError` and `fpEntry` (0, 1, 2). A repeated `init`
		// appends duplicates, but `indexOf` still returns the first match.
		funcPrecheckMap.add("display");
		funcPrecheckMap.add("error");
		funcPrecheckMap.add("entry");
	}

	/**
	 * Mirrors `init`: only index 0 writes the banks back to the file.
	 */
	public void close() {
		if (index == 0) {
			saveMem();
		}
		if (Global.debug)
			Log.i("basicKeypadModel", "saved Mem");
	}

	@Override
	protected void finalize() {
		close();
	}

	/**
	 * Reads three lines in the same order `saveOps` writes them: entry, then `Stack`, then
	 * `Operand`. A missing file is only logged; any other failure shows a toast.
	 */
	public void loadOps() {
		String nvramFile = "BasicKeypad.ops"; 
		try {
			InputStream     in 		= Global.appContext.openFileInput(nvramFile);
			if (in != null) {
				BufferedReader reader= new BufferedReader(new InputStreamReader(in), 200);
				this.e.fromBundleString(reader.readLine());
				Stack.fromBundleString(reader.readLine());
				Operand.fromBundleString(reader.readLine());
			}
			in.close();
		} 
		catch (FileNotFoundException e) {
			Log.w("BasicKeypadModel", "NVRAM file [" + nvramFile + "] not found");
		} 
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " +
					T.toString(), 2000).show();	
		}
	}

	/**
	 * Restores the four banks, one line each, from `Mem[0]` to `Mem[3]`, the order `saveMem` uses.
	 */
	public static void loadMem() {
		String nvramFile = "BasicKeypad.mem"; 
		try {
			InputStream     in 		= Global.appContext.openFileInput(nvramFile);
			if (in != null) {
				BufferedReader reader= new BufferedReader(new InputStreamReader(in), 200);
				for (int i = 0; i < 4; ++i) 
					Mem[i].fromBundleString(reader.readLine());
			}
			in.close();
		} 
		catch (FileNotFoundException e) {
			Log.w("BasicKeypadModel", "NVRAM file [" + nvramFile + "] not found");
		} 
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " +
					T.toString(), 2000).show();	
		}
	}

	public void saveOps() {
		String nvramFile = "BasicKeypad.ops"; 
		try {
			OutputStreamWriter out = new OutputStreamWriter(
					Global.appContext.openFileOutput(nvramFile, Context.MODE_PRIVATE));
			out.write(this.e.toBundleString() + "\n");
			out.write(Stack.toBundleString() + "\n");
			out.write(Operand.toBundleString() + "\n");
			out.close();
		} 
		catch (FileNotFoundException e) {
			Log.w("BasicKeypadModel", "NVRAM file [" + nvramFile + "] not found");
		} 
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " +
					T.toString(), 2000).show();	
		}
	}    

	public static void saveMem() {
		String nvramFile = "BasicKeypad.mem"; 
		try {
			OutputStreamWriter out = new OutputStreamWriter(
					Global.appContext.openFileOutput(nvramFile, Context.MODE_PRIVATE));
			// Writes one newline-terminated line per bank, so `loadMem` can read them back with
			// `readLine`.
			for (int i = 0; i < 4; ++i) 
				out.write(Mem[i].toBundleString() + "\n");
			out.close();
		} 
		catch (FileNotFoundException e) {
			Log.w("BasicKeypadModel", "NVRAM file [" + nvramFile + "] not found");
		} 
		catch (Throwable T) {
			Toast.makeText(Global.appContext, "Exception: " +
					T.toString(), 2000).show();	
		}
	}    

	public void displayOperand(ccOperand op) {
		setLabel1(op.toString());
	}

	public void displayStack() {

		// `'='` or `Nul` means no operator is pending, so the second line is blanked instead of
		// showing the left operand.
		if (Stack.op != '=' && Stack.op != op_.Nul)
			setLabel2(Stack.toString() + " " + Stack.op);
		else 
			setLabel2("");
	}

	/**
	 * Turns the operand into a pitch angle. A length is first made a quantity times 12, so 0.5
	 * becomes 6.0 before `turnQtyIntoAng('p')`. An existing angle is just redisplayed as pitch,
	 * and any other dimension is only logged.
	 */
	public void pitchUnitKeyPress() {

		getOperand();
		tmpOp.valueFrom(Operand);
		if (tmpOp.dim == dim_.Len) {
			tmpOp.dim = dim_.Qty;
			tmpOp.val *= 12.0;
		}
		if (tmpOp.dim == dim_.Qty) {
			tmpOp.den = 0;
			tmpOp.turnQtyIntoAng('p');
			Operand.valueFrom(tmpOp);
			e.clear();
			updateDisplay();
			displayOperand(Operand);
			return;
		}
		if (tmpOp.dim == dim_.Ang) {
			convKeyPress('p');
			return;
		}
		Log.e("TorlaNia", "basicKeypadModel.pitchUnitKeyPress: wrong units");
		return;
	}

	public void percentGradeUnitKeyPress() {

		getOperand();
		tmpOp.valueFrom(Operand);
		if (tmpOp.dim == dim_.Qty) {
			// The typed percentage becomes a ratio before the conversion, so 25 becomes 0.25.
			tmpOp.val /= 100.0;
			tmpOp.turnQtyIntoAng('%');
			Operand.valueFrom(tmpOp);
			e.clear();
			updateDisplay();
			displayOperand(Operand);
			return;
		}
		if (tmpOp.dim == dim_.Ang) {
			convKeyPress('%');
			return;
		}
		Log.e("TorlaNia", "percentGradeUnitKeyPress: wrong units");
	}

	/**
	 * A plain quantity becomes a degree angle; an existing angle is only re-expressed in degrees
	 * through `convKeyPress`.
	 */
	public void degUnitKeyPress() {

		getOperand();
		tmpOp.valueFrom(Operand);
		if (tmpOp.dim == dim_.Qty) {
			tmpOp.turnQtyIntoAng('d');
			Operand.valueFrom(tmpOp);
			e.clear();
			updateDisplay();
			displayOperand(Operand);
			return;
		}
		if (tmpOp.dim == dim_.Ang) {
			convKeyPress('d');
			return;
		}
		Log.e("TorlaNia", "degUnitKeyPress: wrong units");
	}

	public void numKeyPress(char key) {

		boolean eEmpty = e.empty();
		switch (key) {
		case 'I': // length, inches
			if (!lastButton.equals("Conv") && e.lastEntryUnit() == 'F' 
					&& e.dim <= 1) {
				if (e.lastEntryUnit() != 0 && e.lastEntryUnit() != key 
						&& e.entry.length() == 0) {
					getOperand();
					convKeyPress(key);
					return;
				}
				break;
			}
		case 'F': // length, feet
			if (!lastButton.equals("Conv") && e.lastEntryUnit() == 'Y' && 
					e.dim <= 1) {
				if (e.lastEntryUnit() != 0 && e.lastEntryUnit() != key && 
						e.entry.length() == 0) {
					getOperand();
					convKeyPress(key);
					return;
				}
				break;
			}
		case 'Y': // length, yards
			if (e.lastEntryUnit() == key && e.entry.length() != 0) {
				switch (key) {
				case 'F':
					numKeyPress('I');
					break;
				case 'I':
					numKeyPress(CVM_FRACT);
					// After the fraction key is added, the pending entry text is replaced with the
					// temporary fractional resolution preference.
					e.entry = Integer.toString(Global.bcPrefs.intForKey("_tmpFractRes"));
					break;
				case 'Y':
					numKeyPress('F');
				} // switch(key)
				getOperand();
				convKeyPress(key);
				return;
			}
		case '#': // weight, tons, short
		case 'A': // acre
		case 'D': // degree
		case 'M': // meter
		case 'T': // weight, tons, metric
		case 'b': // volume, board feet
		case 'd':
		case 'g':
		case 'k': // length, kilometers
		case 'l': // volume, liters
		case 't':
			// Converts instead of typing when the unit differs from the last one entered, when
			// nothing is entered, or right after Conv on a non-quantity entry or with board feet.
			if ((e.lastEntryUnit() != 0 && key != e.lastEntryUnit()) || 
					eEmpty || (lastButton.equals("Conv") && 
							(e.dim != dim_.Qty || key == 'b'))) {
				convKeyPress(key);
				return;
			}
			break;
		case 'c': // length, centimeters
		case 'm': // length, millimeters
			if ((e.lastEntryUnit() != 0 && key != e.lastEntryUnit()) || eEmpty) {
				convKeyPress(key);
				return;
			}
			break;
		} // switch(key)
		// On an empty entry, ± negates the current operand instead of typing a sign. A fraction
		// key on an empty entry is ignored.
		if (eEmpty && key == '±') {
			getOperand();
			Operand.val *= -1.0;
			displayStack();
			displayOperand(Operand);
		}
		else if (!eEmpty || key != CVM_FRACT) {
			if (e.addKey(key)) {
				// When a new number starts while both `Operand` and `Stack` still hold values,
				// both are dropped so the new number stands alone.
				if (eEmpty && !e.empty() && !Operand.empty() && !Stack.empty()) {
					Stack.clear();
					Operand.clear();
				}
				displayStack();
				updateDisplay();
			}
		} 
	}

	public void backKeyPress() {
		if (!e.empty()) {
			e.delKey();
			updateDisplay();
			displayStack();
		}
	}

	/**
	 * A non-empty entry always wins. Otherwise a zero `Operand` takes `Stack`'s value, and `Stack`
	 * is cleared.
	 */
	public void getOperand() {
		if (!e.empty()) {
			e.intoOperand(Operand);
		} 
		else if (Operand.val == 0) {
			Operand.valueFrom(Stack);
			Stack.clear();
		}
	}

	public void clrKeyPress() {
		// Any clear restores the temporary fraction resolution and display from their permanent
		// preferences.
		Global.bcPrefs.forKeySetValueString("_tmpFractRes",  
				Global.bcPrefs.valueStringForKey("_fractRes"));
		Global.bcPrefs.forKeySetValueString("_tmpFractDisp", 
				Global.bcPrefs.valueStringForKey("_fractDisp"));
		// A second consecutive clear wipes everything. A first clear keeps a pending `Stack`
		// operation and shows it in the first label with its operator.
		if (thisButton.equals(lastButton)) {
			Stack.clear();
			Operand.clear();
			e.clear();
			setLabel2("");
			displayOperand(Operand);
			tmpOp.clear();
		}
		else {
			if (Stack.op == '=' || Stack.op == op_.Nul)
				Stack.clear();
			Operand.clear();
			e.clear();
			displayOperand(Operand);
			if (Stack.op != '=' && Stack.op != op_.Nul && Stack.val != 0) {
				displayOperand(Stack);
				setLabel1(label1 + " " + Stack.op);
			}
			setLabel2("");
		}
	}

	public void cumMemPress(char op) {

		// After Recall or a previous recall press, each press cycles total, average, count. Two
		// accumulations of 3 and 5 give 8, then 4, then 2. A plain Recall restarts at total.
		if (lastButton.equals("Recall/M+") || lastButton.equals("Recall")) {
			if (lastButton.equals("Recall")) 
				recallMode = RCM_TOTAL;
			setLabel2("");
			displayStack();
			switch (recallMode) {
				case RCM_AVERAGE:
					Operand.valueFrom(Mem[0]);
					// With no accumulations, the average shows the raw total, which avoids
					// dividing by zero.
					if (cumMemCount != 0) {
						Operand.val /= cumMemCount;
						Operand.den = 0;
					}
					recallMode = RCM_COUNT;
					setLabel1(Operand.toString());
					setLabel2(label2 + "Avg");
					break;
				case RCM_COUNT:
					Operand.val = cumMemCount;
					Operand.dim = dim_.Qty;
					Operand.units = "";
					recallMode = RCM_TOTAL;
					setLabel2(label2 + "Count");
					break;
				case RCM_TOTAL:
					Operand.valueFrom(Mem[0]);
					recallMode = RCM_AVERAGE;
					setLabel1(Operand.toString());
					setLabel2(label2 + "Total");
					break;
			}
			e.clear();
			displayOperand(Operand);
			// This is set to the value the branch test looks for in `lastButton`, so the cycle can
			// continue.
			thisButton = "Recall/M+";
		}
		else {
			getOperand();
			// A unitless quantity takes the other side's units, so only a genuine dimension
			// mismatch is rejected, and then nothing is added.
			if (Operand.dim == dim_.Qty) 
				Operand.matchUnits(Mem[0]);
			if (Mem[0].dim == dim_.Qty)
				Mem[0].matchUnits(Operand);
			if (Mem[0].dim != Operand.dim) {
				setLabel2("Dimension Error");
				return;
			}
			if (!Mem[0].sameUnits(Operand))
				Mem[0].setFractUnit('S');
			Mem[0].matchFrac(Operand);
			if (op == '+') 
				Mem[0].val += Operand.val;
			else 
				Mem[0].val -= Operand.val;
			++cumMemCount;
			e.clear();
			setLabelM("M");
			setLabel2("M" + op);
		}
	}

	public void fractResDisp() {
		if (Global.bcPrefs.intForKey("_tmpFractRes") != 0) {
			Operand.clear();
			// Shows one resolution step as an inch length. A resolution of 16 stores 1/16/12,
			// about 0.0052.
			Operand.val = 1.0 / 
					Global.bcPrefs.intForKey("_tmpFractRes") / 12.0;
			Operand.den = 0;
			Operand.dim = dim_.Len;
			Operand.setFractUnit('I');
			e.clear();
		}
		else 
			setLabel2("Error: Fractional Resolution = 0");
		displayOperand(Operand);
	}

	public void tmpFractRes() {
		// The resolution comes from the button label after its first two characters; for example,
		// "1/16" gives "16".
		Global.bcPrefs.forKeySetValueString("_tmpFractRes",  thisButton.substring(2));
		Global.bcPrefs.forKeySetValueString("_tmpFractDisp", "C");
		getOperand();
		displayOperand(Operand);
		e.clear();
	}

	public void memKeyPress(int bank) {
		// Right after Recall, a bank key loads that bank; otherwise it stores the current operand
		// into it.
		if (lastButton.equals("Recall")) {
			Operand.valueFrom(Mem[bank]);
			e.clear();
			displayStack();
			displayOperand(Operand);
		} 
		else {
			getOperand();
			e.clear();
			displayOperand(Operand);
			Operand.valueTo(Mem[bank]);
		}
	}

	public void cumMemClear() {
		// After Recall the total is shown before being cleared, so it can still be used.
		if (lastButton.equals("Recall")) {
			Operand.valueFrom(Mem[0]);
			e.clear();
			displayOperand(Operand);
		}
		Mem[0].clear();
		cumMemCount = 0;
		setLabelM("");
		setLabel2("M+ Cleared");
	}

	public void convKeyPress(char key) {
		getOperand();
		e.clear();

		ccOperand xop = new ccOperand();
		// A plain quantity only gains a dimension here. Feet, inches and yards also force decimal
		// output, then fall into the length conversion.
		if (Operand.dim == dim_.Qty) {
			switch(key) {
			case 'F': 
			case 'I': 
			case 'Y': 
				convertMode = CVM_DEC;  
			case 'M': 
			case 'c': 
			case 'm': // length, millimeters
				Operand.turnQtyIntoLen(key);
				break;
			case 'b': // volume

				Operand.turnQtyIntoVol(key);
				break;
			case 'A': // area
				Operand.turnQtyIntoArea(key);
				break;
			case 'g':
			case 'T': // mass, metric tonnes
			case '#': // mass, short (US) tons
			case 't':
				Operand.turnQtyIntoWt(key);
				break;
			}
			displayOperand(Operand);
			setLabel2("");
			return;
		} 
		else if (Operand.units.length() > 1 && Operand.dim == dim_.Len && 
				(key == 'Y' || key == 'F' || key == 'I')) {
			// Chooses fraction or decimal output for compound feet, inch or yard values. Small
			// values, such as inches under 1 shown in feet, stay decimal. Otherwise a repeated
			// press toggles, and a decimal stays decimal unless its unit is `'S'`.
			if (Operand.units.charAt(0) == 'I' && 
					(key == 'F' || key == 'Y') && Operand.val < 1.0) 
				convertMode = CVM_DEC;
			else if (Operand.units.charAt(0) == 'F' && key == 'Y' && 
					Operand.val < 3.0)
				convertMode = CVM_DEC;
			else {
				// repeated press on the same unit toggles between fraction and decimal
				if (lastButton.equals(thisButton) || Operand.units.charAt(0) == key) 
					if (Operand.isFractionalValue()) 
						convertMode = CVM_DEC;
					else 
						convertMode = CVM_FRACT;
				else 
					if (Operand.isDecimalValue() && Operand.units.charAt(0) != _fractDisp) 
						convertMode = CVM_DEC;
					else
						convertMode = CVM_FRACT;
			}
		}

		switch (Operand.dim) {    
		case dim_.Len:
			switch (key) {
			case 'D': // angle, degrees
			case 'T': // mass, tons (metric)
			case 'b': // volume, board feet
			case 'd':
			case 'g':
			case 't':
			case '#': // mass, weight, tons, short
			case 'A': // area
				setLabel2("Dimension Error");
				return;
			case 'F': // length, feet
			case 'I': // length, inches
			case 'Y': // length, yards
				if (convertMode == CVM_FRACT) {
					setLabel1(Operand.toFracLenStringUsingUnit(key));
					break; 
				}
			default:
				// A repeated m press on a metric value cycles the unit M, then c, then m, then
				// back to M. The decimal string is set whether or not the cycle ran.
				if (Operand.units.length() > 1 && thisButton.equals("m")) 
					switch(Operand.units.charAt(0)) {
					case 'M': key = 'c'; break;
					case 'c': key = 'm'; break;
					case 'm': key = 'M'; break;
					} // case
					setLabel1(Operand.toDecLenStringUsingUnit(key));
					break;
			} // case
			break;
		case dim_.Area:
			switch (key) {
			case 'D': // angle, degrees
			case 'T': // mass, tons (metric)
			case 'b': // volume, board feet
			case 'd':
			case 'g':
			case 't':
			case '#': // mass, weight, tons, short
				setLabel2("Dimension Error");
				return;
			default:
				setLabel1(Operand.toDecAreaStringUsingUnit(key));
				break;
			}
			break;
		case dim_.Vol:
			switch (key) {
			case 'A': // area, acres
			case 'D': // angle, degrees
			case 'd':
			case 'k': // length, kilometers
			case 'l': // volume, liters
				setLabel2("Dimension Error");
				return;
			case 'T':     // mass, tons (metric)
			case '#':     // mass, tons short (US)
			case 'g':
			case 't':
				// Converting volume to weight needs a nonzero `_density` preference, which is read
				// into `xop` as a density.
				if (Global.bcPrefs.operandValForKey("_density") == 0) {
					setLabel2("Zero Density");
					return;
				}
				Global.bcPrefs.operandValueFromKey(xop, "_density", dim_.Dens);
				setLabel1(Operand.toDecWtStringUsingUnit(key, xop));
				break;
			default:
				setLabel1(Operand.toDecVolStringUsingUnit(key));
				break;
			}
			break;
		case dim_.Wt:
			switch (key) {
			case 'D': // angle, degrees
			case 'd':
			case 'k': // length, kilometers
			case 'l': // volume, liters
			case 'A': // area
				setLabel2("Dimension Error");
				return;
			case 'I': // length, inches
			case 'F': // length, feet
			case 'M': // length, meters
			case 'Y': // length, yards
			case 'c': // length, centimeters
			case 'm': // length, millimeters
			case 'b': // volume, board feet
				// Weight to volume or length uses the same density check in the opposite
				// direction.
				if (Global.bcPrefs.operandValForKey("_density") == 0) {
					setLabel2("Zero Density");
					return;
				}
				Global.bcPrefs.operandValueFromKey(xop, "_density", dim_.Dens);
				setLabel1(Operand.toDecVolStringUsingUnit(key, xop));
				break;
			default:
				setLabel1(Operand.toDecWtStringUsingUnit(key));
				break;
			}
			break;
		case dim_.Ang:
			switch (key) {
			case 'r': // angle, r (radians)
			case 'd':
			case 'D': // angle, degrees
			case 'p': // angle, p (pitch)
			case '%': // percent
				setLabel1(Operand.toAngStringUsingUnit(key));
				break;
			case 's': 
				setLabel1(Operand.toAngStringUsingUnit(key));
				break;
			case 'I':
				setLabel1(Operand.toAngStringUsingUnit('p'));
				break;
			}
			break;
		case dim_.Dens:
			switch (key) {
			case 'D': // angle, degrees
			case 'M': // length, meters
			case 'Y': // length, yards
			case 'F':
			case 'I':
			case 'c':
			case 'm':
			case 'A': // area, acres
			case 'k': // length, kilometers
			case 'd':
			case 'b': // volume, board feet
			case 'T': // mass, tons metric
			case '#': // mass, tons short
			case 'g':
			case 'l': // volume, liters
			case 't':
				setLabel2("Dimension Error");
				return;
			case 's': // slope, run/rise
			case 'p': // angle, p (pitch)
			case 'r': // angle, r (radians)
			case '%': // percent
				setLabel1(Operand.toAngStringUsingUnit(key));
				break;
			}
		}
		// Early returns for errors skip this, so their message stays visible.
		setLabel2("");
	}

	/**
	 * Returns false on a dimension or precheck error. The case 0 display path falls through into
	 * case 1.
	 */
	public boolean dmsdegKeyPress() {

		if (!lastButton.equals(thisButton)) 
			dmsDegKeyPressMode = 0;
		// After radians (mode 6) the increment gives 7, which wraps to 1, so the cycle runs degree
		// forms, pitch, percent pitch, slope, then radians.
		if (dmsDegKeyPressMode > 6)
			dmsDegKeyPressMode = 1;
		// each repeated press cycles the angle through its display units
		switch (dmsDegKeyPressMode) {
		case 0:
			// The first press takes the entry as an angle. Quantities become degrees (next mode
			// 2), and D or d values swap to the other form (next mode 3). This path returns before
			// the mode is incremented.
			switch(funcPrecheckMap.indexOf(precheckParameter(tmpOp, "", dim_.Ang))) {
			case fpDisplay: dmsDegKeyPressMode = 1; break;
			case fpError: return(false);
			case fpEntry:
				if (tmpOp.dim == dim_.Qty) {
					tmpOp.turnQtyIntoAng('d');
					tmpOp.toAngStringUsingUnit('D');
					dmsDegKeyPressMode = 2;
				}
				else if (tmpOp.firstUnitChar() == 'D') {
					tmpOp.toAngStringUsingUnit('d');
					dmsDegKeyPressMode = 3;
				}
				else if (tmpOp.firstUnitChar() == 'd') {
					tmpOp.toAngStringUsingUnit('D');
					dmsDegKeyPressMode = 3;
				}
				else if (tmpOp.dim == dim_.Ang) {
					tmpOp.toAngStringUsingUnit('D');
					dmsDegKeyPressMode = 2;
				}
				else {
					setLabel2("Dimension Error");
					return(false);
				}
				Operand.valueFrom(tmpOp);
				setLabel2("");
				e.clear();
				displayOperand(Operand);
				return(true);
			}
		case 1:
			if (Operand.firstUnitChar() == 'D')
				Operand.toAngStringUsingUnit('d');
			else {
				if (Operand.dim == dim_.Ang) 
					Operand.toAngStringUsingUnit('D');
				else {
					setLabel2("Dimension Error");
					return(false);
				}
			}
			setLabel2("");
			break;
		case 2:
			if (Operand.firstUnitChar() == 'd')
				Operand.toAngStringUsingUnit('D');
			else 
				Operand.toAngStringUsingUnit('d');
			setLabel2("");
			break;
		case 3: Operand.toAngStringUsingUnit('p'); setLabel2("Pitch"); break;
		case 4: Operand.toAngStringUsingUnit('%'); setLabel2("% Pitch"); 
		break;
		case 5: Operand.toAngStringUsingUnit('s'); setLabel2("Slope"); 
		break;
		case 6: Operand.toAngStringUsingUnit('r'); setLabel2("Radians"); 
		break; 
		}
		++dmsDegKeyPressMode;
		e.clear();
		displayOperand(Operand);
		return(true);
	}

	/**
	 * Reports the dimension the next operation would act on: the entry first, then a nonzero
	 * `Operand`, then a nonzero `Stack`, otherwise a plain quantity.
	 */
	public int dim() {
		int dim = dim_.Qty;
		if (!e.empty())
			dim = e.dim;
		else if (Operand.val != 0) 
			dim = Operand.dim;
		else if (Stack.val != 0) 
			dim = Stack.dim;
		return(dim); 
	}

	/**
	 * Pushes a length entry onto `Stack` with operator `'x'`. Returns 1 on success and 0 when the
	 * precheck did not yield a non-quantity entry.
	 */
	public int byKeyPress() {
		switch(funcPrecheckMap.indexOf(precheckParameter(tmpOp, "", dim_.Len))) {
		case fpEntry: 
			if (tmpOp.dim == dim_.Qty) {
				Log.w("TorlaNia", "basicKeypadModel.byKeyPress - entry operand dimension is a quantity");
				return(0);
			}
			Stack.valueFrom(Operand);
			break;
		default: 
			Log.w("TorlaNia", "basicKeypadModel.byKeyPress precheckParameter thought this was an fpError or fpDisplay");
			return(0);
		}
		Stack.op = 'x';
		Operand.clear();
		displayStack();
		displayOperand(Operand);
		return(1);
	}

	/**
	 * Returns "display" after Recall, or when nothing is held; in the latter case `parameter` is
	 * loaded into `Operand` and shown. Otherwise it accepts a quantity, `dim1` or `dim2`, copies
	 * the value into `parameter` and clears the entry.
	 */
	public String precheckParameter(ccOperand parameter, String name, int dim1, int dim2) {
		
		setLabel2(name);
		if (lastButton.equals("Recall"))
			return("display");
		if (e.empty() && Operand.val == 0 && Stack.val == 0) {
			Operand.valueFrom(parameter);
			displayOperand(Operand);
			return("display");
		}
		if (!e.empty() || Operand.val != 0)
			setLabel2(name);
		getOperand();
		if (Operand.dim != dim_.Qty && Operand.dim != dim1 && Operand.dim != dim2) {
			setLabel2("Dimension Error");
			return("error");
		}
		e.clear();
		parameter.valueFrom(Operand);
		return("entry");
	}

	public String precheckParameter(ccOperand parameter, String name, int dim1) {
		
		// Passing a quantity as the second dimension means only `dim1` or a plain quantity is
		// accepted.
		return(precheckParameter(parameter, name, dim1, dim_.Qty));
	}
	
}

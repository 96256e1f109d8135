package com.torlania.torlania;

import android.util.Log;
import java.util.ArrayList;

public class cmpKeypadModel extends BasicKeypadModel
{
    public boolean pushedOperand;
    public ccOperand length;
    public ccOperand width;
    public ccOperand height;
    public ccOperand rise;
    public ccOperand arcAng;
    public ccOperand pitch;
    public ccOperand rakeWall;
    public ccOperand planArea;
    public ccOperand irPitch;
    public ccOperand tmpPitch;
    public ccOperand sprAng;
    public ccOperand cornerAng;
    public PerViewModel pvConfig;

    public int perviewRoofKeyPress() {
        int ppIndex = 0;
        int rtnVal = 0;
        // Roof area divides by cos(pitch), so a pitch whose cosine is exactly zero is refused
        // before any result is built.
        if (Math.cos(tmpPitch.val) == 0.0) {
            setLabel2("Math Error");
        } else {
            // The precheck result is looked up in funcPrecheckMap; the cases below treat index 0
            // as "display", 1 as "error" and 2 as "entry" (the new value is already stored in
            // planArea).
            switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(planArea, "Plan Area", 2))) {
                case 0: {
                    if (crunchPitchRiseRunDiag() == 0) {
                        return rtnVal;
                    }
                    length.upgradeUnits(width);
                    // A bare number for length or width is turned into a length (feet, or metric
                    // by _MetricKeys) so that the plan area comes out as an area.
                    if ((length.val != 0.0 && length.dim == 0) || (width.val != 0.0 && width.dim == 0)) {
                        length.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys") ? ((length.dim > 400) ? 'm' : 'M') : 'f');
                        width.turnQtyIntoLen(Global.bcPrefs.boolForKey("_MetricKeys") ? ((width.dim > 400) ? 'm' : 'M') : 'f');
                    }
                    planArea.val = length.val * width.val;
                    planArea.den = 0;
                    planArea.upgradeUnits(length, width);
                    planArea.dim = 2;
                    pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Width", "Plan Area");
                    pvConfig.operands = NSMutableArray.arrayWithObjects(length, width, planArea);
                    ppIndex = 4;
                    break;
                }
                case 1: {
                    Log.e("perviewRoofKeyPress", "fpError");
                    return rtnVal;
                }
                case 2: {
                    if (crunchPitchRiseRunDiag() == 0) {
                        return rtnVal;
                    }
                    if (planArea.dim == 0) {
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
            pvConfig.operands.add(tmpOp);
            pvConfig.titles.add("Roof Area");
            // roofing squares: 100 units of roof area each
            ccOperand baseSquares = new ccOperand();
            baseSquares.valueFrom(tmpOp);
            // For example 1155 of roof area gives 11.55 squares; the value is made unitless so
            // that it shows as a plain count.
            baseSquares.val /= 100.0;
            baseSquares.den = 0;
            baseSquares.dim = 0;
            baseSquares.units = new String("");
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
        switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(length, "Length", 1))) {
            case 0: {
                Operand.valueFrom(length);
                displayOperand(Operand);
                break;
            }
            case 1: {
                return;
            }
            case 2: {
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

    private int pvRw;
    /**
     * pvRw is both the stud number in the titles and the multiple of on-center spacing used for
     * each stud, so it must start at 1 on every call.
     */
    public int perviewRakeWallKeyPress() {
        pvRw = 1;
        int ppIndex = 0;
        int rtnVal = 0;
        switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(rakeWall, "Rake Wall Base Length", 1))) {
            case 0:
                if (crunchPitchRiseRunDiag() == 0) {
                    return rtnVal;
                }
                {
                    if (rakeWall.dim != 0) {
                        Operand.valueFrom(rakeWall);
                    } else {
                        setLabel2("Rake Wall On-Center Spacing");
                        Global.bcPrefs.operandValueFromKey(Operand,"_onCenter",1);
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
                Global.bcPrefs.operandValueFromKey(tmpOp,"_onCenter",1);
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
            case 1: {
                Log.e("Rake Wall", "fpError");
                break;
            }
            // For a new entry only the units are aligned with rise; this case returns 0 and builds
            // no list.
            case 2: {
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

    private int pvWidthMode;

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
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(width, "Width", 1))) {
                    case 0: {
                        Operand.valueFrom(width);
                        break;
                    }
                    case 1: {
                        return rtnVal;
                    }
                    case 2: {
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
                    tmpOp.units = new String(length.units);
                }
                // Area is shown in decimal units, so a fractional unit (one ending in '/') is
                // switched to decimal first.
                if (tmpOp.lastUnitChar() == '/') {
                    tmpOp.setToDec();
                }
                tmpOp.val = length.val * width.val;
                tmpOp.den = 0;
                if (length.dim == 0) {
                    tmpOp.dim = 0;
                } else {
                    tmpOp.dim = 2;
                }
                pvConfig.titles = NSMutableArray.arrayWithObject("Area");
                ccOperand wArea = new ccOperand();
                wArea.valueFrom(tmpOp);
                pvConfig.operands = NSMutableArray.arrayWithObject(wArea);
                if (! length.sameUnits(width)) {
                    tmpOp.setFractUnit('S');
                } else {
                    tmpOp.units = new String(length.units);
                }
                // Square-up diagonal is √(L² + W²); for example 12 by 16 gives 20.
                tmpOp.val = Math.sqrt(length.val * length.val + width.val * width.val);
                tmpOp.den = 0;
                if (length.dim == 0) {
                    tmpOp.dim = 0;
                } else {
                    tmpOp.dim = 1;
                }
                wArea = new ccOperand();
                wArea.valueFrom(tmpOp);
                pvConfig.operands.add(wArea);
                pvConfig.titles.add("Square-up (Diagonal)");
                if (!length.sameUnits(width)) {
                    tmpOp.setFractUnit('S');
                } else {
                    tmpOp.units = new String(length.units);
                }
                // Perimeter is 2(L + W); for example 12 by 16 gives 56.
                tmpOp.val = 2.0 * (length.val + width.val);
                tmpOp.den = 0;
                if (length.dim == 0) {
                    tmpOp.dim = 0;
                } else {
                    tmpOp.dim = 1;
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

    private int pvHeightMode;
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
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(height, "Height", 1))) {
                    case 0: {
                        Operand.valueFrom(height);
                        displayOperand(Operand);
                        break;
                    }
                    case 1: {
                        return rtnVal;
                    }
                    case 2: {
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
                        tmpOp.units = new String(length.units);
                    }
                    if (tmpOp.lastUnitChar() == '/') {
                        tmpOp.setToDec();
                    }
                    // For example 10 × 12 × 8 gives a volume of 960.
                    tmpOp.val = length.val * width.val * height.val;
                    tmpOp.den = 0;
                    if (length.dim == 0) {
                        tmpOp.dim = 0;
                    } else {
                        tmpOp.dim = 3;
                    }
                    pvConfig.titles = NSMutableArray.arrayWithObject("Volume");
                    ccOperand hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(hOp);
                    tmpOp.valueFrom(length);
                    if (length.sameUnits(width) && length.sameUnits(height)) {
                        tmpOp.units = new String(length.units);
                    } else {
                        tmpOp.setFractUnit('S');
                    }
                    // Wall area is the perimeter times the height; 2(10 + 12) × 8 = 352.
                    tmpOp.val = 2.0 * (length.val + width.val) * height.val;
                    tmpOp.den = 0;
                    if (length.dim == 0) {
                        tmpOp.dim = 0;
                    } else {
                        tmpOp.dim = 2;
                    }
                    hOp = new ccOperand();
                    hOp.valueFrom(tmpOp);
                    pvConfig.operands.add(hOp);
                    pvConfig.titles.add("Wall Area");
                    tmpOp.valueFrom(length);
                    if (length.sameUnits(width) && length.sameUnits(height)) {
                        tmpOp.units = new String(length.units);
                    } else {
                        tmpOp.setFractUnit('S');
                    }
                    // Adds one ceiling of L × W; 352 + 120 = 472.
                    tmpOp.val = 2.0 * (length.val + width.val) * height.val + length.val * width.val;
                    tmpOp.den = 0;
                    if (length.dim == 0) {
                        tmpOp.dim = 0;
                    } else {
                        tmpOp.dim = 2;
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
                    if (tmpOp.dim == 1) {
                        tmpOp.dim = 2;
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

    /**
     * A single tape is shared by every model instance.
     */
    public static ArrayList<ccOperand> tape = new ArrayList<ccOperand>();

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
        if (pitch.dim == 0) {
            pitch.dim = 20;
            pitch.setDecUnit('d');
        }

        if (tmpPitch.dim == 0) {
            tmpPitch.dim = 20;
            tmpPitch.setDecUnit('d');
        }

        if (irPitch.dim == 0) {
            irPitch.dim = 20;
            irPitch.setDecUnit('d');
        }

        if (arcAng.dim == 0) {
            arcAng.dim = 20;
            arcAng.setDecUnit('d');
        }

        if (sprAng.dim == 0) {
            Global.bcPrefs.resetKeyToDefault("_springAngle");
            Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", 20);
        }

        if (cornerAng.dim == 0) {
            cornerAng.val = 1.5707963267948966;
            cornerAng.dim = 20;
            cornerAng.den = 0;
            cornerAng.setDecUnit('d');
        }
    }

    public String precheckOperand(ccOperand thisOperand, String name, int dim1) {
        return precheckOperand(thisOperand, name, dim1, 0);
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
            if (Operand.dim != 0 && Operand.dim != dim1 && Operand.dim != dim2) {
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
            lastButton = new String(secondToLastButton);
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
            if (Operand.dim != 0 && Operand.dim != dim1 && Operand.dim != dim2) {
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
        return functionPrecheckForOperand(anOperand, name, dim1, 0);
    }

    public boolean isOperator(String button) {
        return (button.equals("+") ? true : (button.equals("-") ? true : (button.equals("x") ? true : button.equals("\u00f7"))));
    }

}

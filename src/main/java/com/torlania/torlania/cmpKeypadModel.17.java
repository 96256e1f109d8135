package com.torlania.torlania;

import android.util.Log;

/*
 * Keypress calculations for arcs, circles, fences and studs.
 */
public class cmpKeypadModel extends BasicKeypadModel {

    private String diamFrom;
    private char arcEnteredAs;
    private String arcFrom;
    private int oldArcKeyPressMode;
    public ccOperand diameter;
    public ccOperand arcAng;
    public ccOperand arcLen;
    public ccOperand rakeWall;
    public ccOperand run;
    public ccOperand rise;
    public ccOperand length;
    private int oldFenceKeyPressDisp;
    private int oldStudsKeyPressDisp;
    private int oldCircKeyPressMode;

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
                int ix = funcPrecheckMap.indexOf(functionPrecheckForOperand(arcAng, "Arc Angle", 1, 20));
                switch (ix) {
                    case 0:
                        // Calculation from the buffer
                        if(crunchArc() == 0) {
                            return;
                        }
                        break;
                    case 1:
                        // error
                        if(Global.debug)
                            Log.i("TorlaNia", "arcKeyPress: error");
                        return;
                    case 2:
                        // Operand not chosen
                        if(arcAng.dim == 0) {
                            arcAng.val = Math.abs(arcAng.val);
                            arcAng.den = 0;
                            arcAng.turnQtyIntoAng('d');
                            arcEnteredAs = '\u0014';
                            arcLen.clear();
                            // Show arc angle:
                            Operand.valueFrom(arcAng);
                            if(diameter.val != 0.0) {
                                arcLen.val = (diameter.val * arcAng.val) / 2.0;
                                arcLen.den = 0;
                            }
                            setLabel2("Arc Angle");
                        }
                        if(arcAng.dim == 1) { // Length entered: turn into arcAng
                            arcLen.valueFrom(arcAng);
                            arcLen.val = Math.abs(arcLen.val);
                            arcLen.den = 0;
                            arcEnteredAs = '\u0001';
                            arcAng.clear();
                            arcAng.setDecUnit('d');
                            // Show arc length:
                            Operand.valueFrom(arcLen);
                            if(diameter.val != 0.0) {
                                arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                                arcAng.den = 0;
                                arcAng.dim = 20;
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
                if(arcEnteredAs == '\u0014') {
                    Operand.valueFrom(arcAng);
                } else if(arcEnteredAs == '\u0001') {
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
                    case '\u0001':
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
                    case '\u0001':
                        // Convert arc length to angle
                        if(diameter.val != 0.0) {
                            arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                            arcAng.dim = 20;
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
                    case '\u0014':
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
                Operand.dim = 2;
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
                Operand.dim = 1;
                rise.valueFrom(Operand);
                setLabel2("Segment Height (Rise)");
                if(arcLen.dim == 0) { // start over
                    oldArcKeyPressMode = 0;
                }
                break;
            case 7:
                // Show the on-center distance:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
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
                int ix = funcPrecheckMap.indexOf(functionPrecheckForOperand(diameter, "Diameter", 1));
                switch (ix) {
                    case 0:
                        // Operand is there:
                        if (crunchCircle() == 0) {
                            return;
                        }
                        e.clear();
                        displayOperand(Operand);
                        return;
                    case 1:
                        // error, exit
                        return;
                    case 2:
                        // Operand not chosen
                        Operand.valueFrom(diameter);
                        if ((arcEnteredAs == '\u0001') && (diameter.val != 0.0)) {
                            arcAng.val = 2.0 * (arcLen.val) / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = 20;
                            arcFrom = "Circle";
                            arcEnteredAs = '\u0014';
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
                if (tmpOp.dim == 1) {
                    Operand.val = (Math.ceil(Math.round((10000.0 * tmpOp.val)
                            / Global.bcPrefs.operandValForKey("_onCenter")) / 10000.0) + 1.0);
                    Operand.den = 0;
                    setLabel2("Posts-Pickets");
                    break;
                } else if(tmpOp.dim == 0) {
                    Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
                    Operand.val *= (tmpOp.val - 1.0);
                    Operand.den = 0;
                    if(Operand.firstUnitChar() == 'I')
                        Operand.units = new String("143/");
                    setLabel2("Length");
                    oldFenceKeyPressDisp = 3;
                    break;
                } else {
                    setLabel2("Dimension Error");
                    return;
                }
            case 1:
                if(tmpOp.dim != 0) {
                    Operand.clear();
                    double thisOc = Global.bcPrefs.operandValForKey("_onCenter");
                    int thisRails = Global.bcPrefs.intForKey("_rails");
                    Operand.val = thisRails * Math.ceil(Math.round( (double)10000.0 * tmpOp.val / thisOc)
                            / (double)10000.0);
                    Operand.den = 0;
                    setLabel2("Rails");
                    break;
                } else {
                    // Fall in...
                    oldFenceKeyPressDisp = 2;
                }
            case 2:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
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
                if (tmpOp.dim == 1) {
                    Operand.val = (Math.ceil(Math.round((10000.0 * tmpOp.val)
                            / Global.bcPrefs.operandValForKey("_onCenter")) / 10000.0) + 1.0);
                    Operand.den = 0;
                    setLabel2("Quantity @ On-Center");
                } else if(tmpOp.dim == 0) {
                    Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
                    Operand.val *= (tmpOp.val - 1.0);
                    Operand.den = 0;
                    if(Operand.firstUnitChar() == 'I')
                        Operand.units = new String("143/");
                    setLabel2("Length");
                    oldStudsKeyPressDisp = 2;
                    break;
                }
                break;
            case 1:
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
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

}

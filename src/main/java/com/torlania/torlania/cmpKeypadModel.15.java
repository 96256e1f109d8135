package com.torlania.torlania;

import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {

    // compound miter function state variables
    private int oldCmpMtrKeyPressMode;

    // footing and column/cone function state variables
    private int oldFootingKeyPressMode;
    private int oldColumnConeMode;

    public ccOperand length;
    public ccOperand height;
    public ccOperand diameter;
    public ccOperand rise;
    public ccOperand run;
    public ccOperand pitch;
    public ccOperand diagonal;
    public ccOperand irPitch;
    public ccOperand tmpPitch;
    public ccOperand sprAng;
    public ccOperand cornerAng;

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
                switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(cornerAng, "Compound Miter Angle", 20))) {
                    case 0:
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
                    case 1:
                        if (Global.debug) {
                            Log.i("TorlaNia", "mitreAng: err");
                        }
                        return;
                    case 2:
                        // check for no corner angle
                        if ((Math.abs(cornerAng.val) < 3.0) && (cornerAng.dim == 0)) {
                            setLabel2("Math Error");
                            return;
                        }
                        // special case: cornerAng == 0
                        if (cornerAng.val == 0.0) {
                            setLabel2("Math Error: Zero Value");
                            return;
                        } else if ((Math.abs(cornerAng.val) < 25.0) && (cornerAng.dim == 0)) {
                            // a small plain number is taken as the number of sides of a polygon
                            cornerAng.val = ((Math.floor(Math.abs(cornerAng.val)) - 2.0) * Math.PI) / Math.floor(Math.abs(cornerAng.val));
                            cornerAng.den = 0;
                            cornerAng.dim = 20;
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
                            cornerAng.dim = 20;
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
            Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", 2);
            setLabel2("Footing Cross Section Area");
            e.clear();
            displayOperand(Operand);
        } else {
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(ftgCSArea, "Footing Cross Section Area", 2))) {
                case 0:
                    Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", 2);
                    break;
                case 1:
                    if (Global.debug) {
                        Log.i("TorlaNia", "footingArea: err");
                    }
                    return;
                case 2:
                    // stow it
                    if (ftgCSArea.dim != 2) {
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
        Global.bcPrefs.operandValueFromKey(ftgCSArea, "_footingArea", 2);
        switch (oldFootingKeyPressMode) {
            case 0:
                switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "Footing Length", 1))) {
                    case 0:
                        // if no length has been entered, display area label instead
                        Operand.valueFrom(ftgCSArea);
                        if (length.empty()) {
                            setLabel2("Footing Cross Section Area");
                            // Clearing tmpOp makes case 1 fall through to the area display on the
                            // next press.
                            tmpOp.val = 0.0;
                            tmpOp.den = 0;
                            tmpOp.dim = 0;
                            tmpOp.units = new String("");
                            oldFootingKeyPressMode = 2;
                            e.clear();
                            displayOperand(Operand);
                            return;
                        }
                        tmpOp.valueFrom(length);
                        break;
                    case 1:
                        if (Global.debug) {
                            Log.i("TorlaNia", "footing Length: err");
                        }
                        return;
                    case 2:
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
                Operand.dim = 3;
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
                    Operand.dim = 3;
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
                if ((height.dim == 0) && (diameter.dim != 0)) {
                    height.matchUnits(diameter);
                }
                if ((diameter.dim == 0) && (height.dim != 0)) {
                    diameter.matchUnits(height);
                }
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = new String(diameter.units);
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
                if (diameter.dim == 0)
                    Operand.dim = 0;
                else
                    Operand.dim = 3;
                setLabel2("Column Volume");
                break;
            case 1:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = new String(diameter.units);
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                Operand.val = (diameter.val * Math.PI * height.val);
                Operand.den = 0;
                if (diameter.dim == 0)
                    Operand.dim = 0;
                else
                    Operand.dim = 2;
                setLabel2("Column Area");
                break;
            case 2:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = new String(diameter.units);
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                Operand.val = ((diameter.val / 2) * Math.PI * (diameter.val / 2) * height.val) / 3;
                Operand.den = 0;
                if (diameter.dim == 0)
                    Operand.dim = 0;
                else
                    Operand.dim = 3;
                setLabel2("Cone Volume");
                break;
            case 3:
                if (!height.sameUnits(diameter)) {
                    Operand.setDecUnit('S');
                } else {
                    Operand.units = new String(diameter.units);
                }
                if (Operand.lastUnitChar() == '/') {
                    Operand.setToDec();
                }

                // Cone area is the lateral surface, pi r times the slant height sqrt(h squared + r
                // squared), with no base.
                Operand.val = ((diameter.val / 2) * Math.PI * Math.sqrt(height.val * height.val + (diameter.val / 2) * (diameter.val / 2)));
                Operand.den = 0;
                if (diameter.dim == 0)
                    Operand.dim = 0;
                else
                    Operand.dim = 2;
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
    private double oldJackKeyPressIp, oldJackKeyPressDiag, oldJackKeyPressIrRun,
            oldJackKeyPressOc, oldJackKeyPressIncr;

    private boolean oldJackKeyPressIr = false;
    private int oldJackKeyPressMode, oldJackKeyPressJacks;

    public void oldJackKeyPress() {
        if (!lastButton.equals(thisButton)) {
            oldJackKeyPressMode = 0;
            oldJackKeyPressIr = false;
            // IrJack shares this handler's state; thisButton is renamed to "Jack" so that later
            // presses of either button compare equal to lastButton and keep cycling instead of
            // restarting.
            if (thisButton.equals("IrJack")) {
                oldJackKeyPressIr = true;
                thisButton = new String("Jack");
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
                Global.bcPrefs.operandValueFromKey(Operand, "_onCenter", 1);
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
}

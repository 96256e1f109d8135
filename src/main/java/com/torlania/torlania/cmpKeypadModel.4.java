package com.torlania.torlania;
import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {

    public ccOperand length;
    public ccOperand width;
    public ccOperand height;
    public ccOperand diameter;
    public ccOperand rise;
    public ccOperand run;
    public ccOperand diagonal;
    public ccOperand irPitch;
    public ccOperand tmpPitch;
    public PerViewModel pvConfig;
    private double pvIp;
    private boolean pvJackIr;
    private int pvJacks;
    private double pvIrrun;
    private double pvOc;
    private double pvDiag;
    private double pvIncr;
    private String diamFrom;
    public boolean pushedOperand;
    private String lastTrigEntry;
    private String secondToLastTrigEntry;

    public int perviewFootingKeyPress() {
        String fpError = "fpError";
        footing:
        {
            // Index 0 of the precheck means the stored length and width are used and the perimeter
            // is computed. Index 1 is an error. Index 2 means a value was just entered.
            switch (funcPrecheckMap.indexOf(precheckOperand(tmpOp, "Footing Length", 1))) {
                case 0:
                    break;
                case 1:
                    Log.e("footing length", fpError);
                    return 0;
                case 2:
                    // Right after the Length or Width key, with no pushed operand, the entry is
                    // treated as already stored, so the full calculation runs instead of the entry
                    // being shown alone.
                    if (!pushedOperand && (secondToLastButton.equals("Length") || secondToLastButton.equals("Width"))) {
                        break;
                    } else {
                        // Only a linear value (dim 1) can be shown as a footing length, and any
                        // other dimension is rejected.
                        switch (tmpOp.dim) {
                            case 1:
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
                if (length.dim == 0) {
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
                if (length.dim == 0) {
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
        if (height.dim == 0 && diameter.dim != 0) {
            this.height.matchUnits(this.diameter);
        }
        if (this.diameter.dim == 0 && height.dim != 0) {
            this.diameter.matchUnits(this.height);
        }
        if (!height.sameUnits(diameter)) {
            Operand.setDecUnit('S');
        } else {
            Operand.units = new String(diameter.units);
        }
        // A unit ending in '/' cannot hold a computed value, so the result is switched to decimal.
        if (Operand.lastUnitChar() == '/') {
            Operand.setToDec();
        }
        tmpOp.valueFrom(diameter);
        tmpOp.val = diameter.val / 2.0 * Math.PI * (diameter.val / 2.0) * height.val;
        tmpOp.den = 0;
        // A unitless diameter makes every result unitless. Otherwise volumes get dimension 3 and
        // areas get dimension 2.
        if (diameter.dim == 0) {
            tmpOp.dim = 0;
        } else {
            tmpOp.dim = 3;
        }

        ccOperand xOp = new ccOperand();
        xOp.valueFrom(tmpOp);
        pvConfig.operands = NSMutableArray.arrayWithObject(xOp);

        pvConfig.titles = NSMutableArray.arrayWithObject("Column Volume");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = new String(diameter.units);
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = diameter.val * Math.PI * height.val;
        tmpOp.den = 0;
        if (diameter.dim == 0) {
            tmpOp.dim = 0;
        } else {
            tmpOp.dim = 2;
        }
        ccOperand xOp1 = new ccOperand();
        xOp1.valueFrom(tmpOp);
        pvConfig.operands.add(xOp1);
        pvConfig.titles.add("Column Area");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = new String(diameter.units);
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = (diameter.val / 2.0) * Math.PI * (diameter.val / 2.0) * height.val / 3.0;
        tmpOp.den = 0;
        if (diameter.dim == 0) {
            tmpOp.dim = 0;
        } else {
            tmpOp.dim = 3;
        }
        ccOperand xOp2 = new ccOperand();
        xOp2.valueFrom(tmpOp);
        pvConfig.operands.add(xOp2);
        pvConfig.titles.add("Cone Volume");
        tmpOp.valueFrom(diameter);
        if (!height.sameUnits(diameter)) {
            tmpOp.setDecUnit('S');
        } else {
            tmpOp.units = new String(diameter.units);
        }
        if (tmpOp.lastUnitChar() == '/') {
            tmpOp.setToDec();
        }
        tmpOp.val = (diameter.val / 2.0) * Math.PI * Math.sqrt(height.val * height.val + (diameter.val / 2.0) * (diameter.val / 2.0));
        tmpOp.den = 0;
        if (diameter.dim == 0) {
            tmpOp.dim = 0;
        } else {
            tmpOp.dim = 2;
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
            xOp4.dim = 20;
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
        lastButton = new String(secondToLastButton);
        secondToLastButton = "";
        ccOperand radius = new ccOperand();

        // Index 0 means there is no new entry, so the circle is recomputed from the stored
        // diameter and half of it is shown. Index 2 means a radius was entered, so the diameter is
        // stored as twice that value. Example: a radius of 3 stores a diameter of 6.
        switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(radius, "Radius", 1))) {
            case 0:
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
            case 1:
                if (Global.debug) Log.i("TorlaNia", "radius: err");
                return 0;
            case 2:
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
            secondToLastTrigEntry = new String(lastTrigEntry);
            lastTrigEntry = new String(currentButton);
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
        String tmpString = new String(label2);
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
}

package com.torlania.torlania;

import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel
{
    private char arcEnteredAs;
    private String arcFrom;
    private String diamFrom;
    private int pvArcMode;
    private int pvCircMode;
    private String riseFrom;
    private String runFrom;
    public ccOperand length;
    public ccOperand diameter;
    public ccOperand rise;
    public ccOperand run;
    public ccOperand arcLen;
    public ccOperand arcAng;
    public ccOperand rakeWall;
    public PerViewModel pvConfig;
    
    public int perviewArcKeyPress() {
        
        if(!lastButton.equals(thisButton)) pvArcMode = 0;// a different key starts the preview over
        if(lastButton.equals("Recall")) pvArcMode = 1;
        
        switch(pvArcMode) {
            case 0:
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(arcAng, "Arc Angle", 1, 20))) {
                    case 0:
                        if(crunchArc() == 0) return 0;
                        break;
                    case 1:
                        Log.e("arcKeyPress", "fpError");
                        return 0;
                    case 2:
                        if(arcAng.dim == 0) {
                            arcAng.val = Math.abs((double)arcAng.val);
                            arcAng.den = 0;
                            arcAng.turnQtyIntoAng('d');
                            arcEnteredAs = '\u0014';
                            arcLen.clear();
                            Operand.valueFrom(arcAng);
                            if(diameter.val != 0) {
                                arcLen.val = diameter.val * arcAng.val / 2.0000000000;
                                arcLen.den = 0;
                            }
                            
                            setLabel2("Arc Angle");
                        }
                        if(arcAng.dim == 1) {
                            arcLen.valueFrom(arcAng);
                            arcLen.val = Math.abs((double)arcLen.val);
                            arcLen.den = 0;
                            arcEnteredAs = '\u0001';
                            arcAng.clear();
                            arcAng.setDecUnit('d');
                            Operand.valueFrom(arcLen);
                            if(diameter.val != 0) {
                                arcAng.val = (2.0 * arcLen.val) / diameter.val;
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
                        break;
                }
                
                // wrap the angle into 0..2π
                while(arcAng.val > (Math.PI * 2)) {
                    arcAng.val -= (Math.PI * 2);
                }
                while(arcAng.val < 0.0) {
                    arcAng.val += (Math.PI * 2);
                }
                
                
                if(arcEnteredAs == '\u0014') {
                    Operand.valueFrom(arcAng);
                } else if(arcEnteredAs == '\u0001') {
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
                    case '\u0001':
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
                    case '\u0001':
                        if(diameter.val != 0) {
                            arcAng.val = (2.0 * arcLen.val) / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = 20;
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
                    case '\u0014':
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
                tmpOp.dim = 2;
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
                tmpOp.dim = 1;
                rise.valueFrom(tmpOp);
                
                if (arcLen.dim == 0) {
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
        if(((trigKeyCombo() & 1) == 0 || (trigKeyCombo() & 32) == 0)
                && ((trigKeyCombo() & 1) == 0 || (trigKeyCombo() & 2) == 0)
                && ((trigKeyCombo() & 32) == 0 || (trigKeyCombo() & 2) == 0)) {
            if((trigKeyCombo() & 2) != 0 && (trigKeyCombo() & 16) != 0) {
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
                    arcAng.dim = 20;
                    arcFrom = "Circle";
                    arcEnteredAs = '\u0014';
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
            else if((trigKeyCombo() & 2) != 0 && (trigKeyCombo() & 8) != 0) {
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
                    arcAng.dim = 20;
                    arcFrom = "Circle";
                    arcEnteredAs = '\u0014';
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
                rise.upgradeUnits(rise);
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
                if(((trigKeyCombo() & 1) == 0 || (trigKeyCombo() & 16) == 0)
                        && ((trigKeyCombo() & 1) == 0 || (trigKeyCombo() & 8) == 0)) {
                    double orpa = c - rise.val;
                    if(orpa == 0.0) {
                        setLabel2("Math Error");
                        return 0;
                    }
                    rhsa = (run.val) / 2.0;
                    arcAng.val = 2 * Math.atan(rhsa / orpa);
                    arcAng.den = 0;
                    arcAng.setDecUnit('d');
                    arcAng.dim = 20;
                    arcFrom = "Circle";
                    arcEnteredAs = '\u0014';
                }
            }
            else if((trigKeyCombo() & 2) != 0 && (trigKeyCombo() & 16) != 0) {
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
            else if((trigKeyCombo() & 2) != 0 && (trigKeyCombo() & 8) != 0) {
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
                switch(funcPrecheckMap.indexOf(functionPrecheckForOperand(diameter, "Diameter", 1))) {
                    case 0:
                        if(crunchCircle() == 0) return 0;
                        break;
                    case 1:
                        return 0;
                    case 2:
                        Operand.valueFrom(diameter);
                        if(arcEnteredAs == '\u0001' && diameter.val != 0.0000) {
                            arcAng.val = arcLen.val * 2.0 / diameter.val;
                            arcAng.den = 0;
                            arcAng.dim = 20;
                            arcFrom = "Circle";
                            arcEnteredAs = ('\024');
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
        if(tmpOp.dim == 1) {
            
            ccOperand tempOperand = new ccOperand();
            ccOperand rails = new ccOperand();
            tempOperand.valueFrom(tmpOp);
            rails.val = Global.bcPrefs.intForKey("_rails");
            pvConfig.operands = NSMutableArray.arrayWithObjects(tempOperand, rails);
            pvConfig.titles = NSMutableArray.arrayWithObjects("Length", "Rails");
            pvConfig.group2Name = "O.C. Spacing / Qty Pickets-Posts-Panels";
            pvConfig.fenceMode = true;
        } else if (tmpOp.dim == 0){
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

}

package com.torlania.torlania;

import android.util.Log;

public class cmpKeypadModel extends BasicKeypadModel {

    private String diamFrom;
    public boolean pushedOperand;
    public ccOperand pitch,diameter,sprAng,length,width,height,blocks;
    public PerViewModel pvConfig;
    private double pvPolygonSides, pvPolygonFullAng, pvPolygonRadius, pvPolygonApothem;
    private int densityKeyPressMode;
    private double densityKeyPressValue;
    private int blkSizeMode;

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
        Global.bcPrefs.operandValueFromKey(sprAng, "_springAngle", 20);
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
                if (Operand.dim != 0) {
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
            Global.bcPrefs.operandValueFromKey(Operand, "_density", 100);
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
        Operand.dim = 10;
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
                case 0:  // quantity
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
                Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", 2);
                setLabel2("Area per Piece");
                break;
            case 1:
                Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", 1);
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
                case 1: // length
                    Global.bcPrefs.forKeySetOperand("_blockLen",Operand);
                    setLabel2("Length per Piece");
                    break;
                case 2: // area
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
            lb = new String(secondToLastButton);
        }
        else {
            lb = new String(lastButton);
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
        switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp,"", 1, 2))) {
        case 1: // err
            Log.e("pvBlock", "fpError");
            return 0;
        case 2: // opd
            // An entered operand is taken as the block size only when it was pushed or the button
            // before last was not Length, Height or Width; otherwise it falls through to the
            // stored length, width and height.
            if (pushedOperand || (!secondToLastButton.equals("Length") && !secondToLastButton.equals("Height") && !secondToLastButton.equals("Width"))) {
                switch(tmpOp.dim) {
                case 1: // length
                    blocks.valueFrom(tmpOp);
                    pvConfig.operands = NSMutableArray.arrayWithObject(blocks);
                    pvConfig.titles = NSMutableArray.arrayWithObject("Length");
                    pvConfig.indexForCalculation = 0;
                    pvConfig.shortName = "MsnryLength";
                    pvConfig.longName = "Masonry per Length";
                    break;
                case 2: // area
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
        case 0: // ok
            if (length.val != 0 && height.val != 0 && width.val != 0) {
                // Only length.dim is checked, so width and height are converted only when length
                // is a plain quantity. With metric keys a value over 40 is taken as 'm', otherwise
                // 'M'; without them all three become 'f'. For example 50 gives 'm' and 3 gives
                // 'M'.
                if (length.dim == 0) { // assume feet (or metric units) for qty
                    length.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (length.val > 40 ? 'm' : 'M') : 'f'));
                    width.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (width.val > 40 ? 'm' : 'M') : 'f'));
                    height.turnQtyIntoLen(
                            (Global.bcPrefs.boolForKey("_MetricKeys") ?
                                (height.val > 40 ? 'm' : 'M') : 'f'));
                }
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
                blocks.dim = 2;
                tmpOp.valueFrom(length);
                tmpOp.val *= width.val;
                tmpOp.den = 0;
                tmpOp.dim = 2;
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
                if (length.dim == 0) { // assume feet (or metric units) for qty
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
                blocks.dim = 2;
                pvConfig.operands = NSMutableArray.arrayWithObjects(length,width,blocks);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length","Width","Area");
                pvConfig.indexForCalculation = 2;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (length.val != 0 && height.val != 0) {
                if (length.dim == 0) { // assume feet (or metric units) for qty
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
                blocks.dim = 2;
                pvConfig.operands = NSMutableArray.arrayWithObjects(length,height,blocks);
                pvConfig.titles = NSMutableArray.arrayWithObjects("Length","Height","Area");
                pvConfig.indexForCalculation = 2;
                pvConfig.shortName = "Msnry";
                pvConfig.longName = "Masonry per Area";
            }
            else if (width.val != 0 && height.val != 0) {
                if (width.dim == 0) { // assume feet (or metric units) for qty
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
                blocks.dim = 2;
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
        if (Operand.dim != 0) {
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
        tmpOp.dim = 20;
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
            // The index points at the Radius entry, which has index 4 once the side rows exist;
            // without a diameter it stays 0, the Full Angle.
            ops = 4;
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
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(sprAng,"Spring Angle",20))) {
            case 0: // ok
                Operand.valueFrom(sprAng);
                break;
            case 2: // opd
                if (sprAng.dim == 0) { // quantity gets converted to angle
                    // A plain number is taken as degrees and converted to radians (pi/180), e.g.
                    // 52 becomes about 0.9076.
                    sprAng.val = sprAng.val * 0.017453292519943295;
                    sprAng.dim = 20;
                    sprAng.setDecUnit('d');
                }
                Operand.valueFrom(sprAng);
                break;
            case 1: // err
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
            Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", 1);
            setLabel2("Footing Cross Section Area");
            e.clear();
            displayOperand(Operand);
        } else {
            // ftgCSArea is a fresh operand, so "ok" reloads the saved footing area rather than
            // using it.
            switch (funcPrecheckMap.indexOf(functionPrecheckForOperand(ftgCSArea,"Footing Cross Section Area",2))) {
            case 1: // err
                if (Global.debug) {
                    Log.i("TorlaNia","footingArea: err");
                }
                return 0;
            case 0: // ok
                Global.bcPrefs.operandValueFromKey(Operand, "_footingArea", 1);
                break;
            case 2: // opd
                // Only an area (dim 2) is accepted and saved as the footing cross-section.
                if (ftgCSArea.dim != 2) {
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

}

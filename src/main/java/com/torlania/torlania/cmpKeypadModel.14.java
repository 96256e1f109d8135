package com.torlania.torlania;
import android.util.Log;

/**
 * Keypad model for the construction calculator. Operand holds the value being built, Stack holds
 * the left side and its pending op, and e holds the digits still being typed.
 */
public class cmpKeypadModel extends BasicKeypadModel {
    private int oldDrywallKeyPressMode;
    private int oldBlockKeyPressDisp, oldBlockKeyPressMode;
    private int oldPolygonKeyPressMode;
    private double oldPolygonKeyPressSides;
    private double oldPolygonKeyPressFullAng;
    private double oldPolygonKeyPressRadius;
    private double oldPolygonKeyPressApothem;
    private String diamFrom;

    public boolean selfOpMode;

    public ccOperand diameter, length, height;
    public ccOperand blocks;
    public ccOperand stack1;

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
        else if (Operand.val == 0.0 && Operand.dim == 0 && Operand.units.length() == 0) {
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
                if ((Operand.dim != 0) && (Operand.dim != 2)) {
                    setLabel2("Dimension Error");
                    return;
                }
                Operand.val = Math.sqrt(Operand.val);  // == 0 too
                Operand.den = 0;
                if (Operand.dim == 2)
                    Operand.dim = 1;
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
                if (Operand.dim == 1)
                    Operand.dim = 2;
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
                if (Operand.dim != 0) {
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
                if (Operand.dim != 0) {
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
                        if (Operand.dim == 20 && Stack.dim != 20)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != 20 && Stack.dim == 20)  // angle
                            Stack.prepAngleForArithmatic();

                        // A plain number takes on the units of the other side, so "5 ft + 2" is
                        // read as 7 ft.
                        if (Operand.dim == 0)
                            Operand.matchUnits(Stack);

                        if (Stack.dim == 0)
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
                        if (Operand.dim == 20 && Stack.dim != 20)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != 20 && Stack.dim == 20)  // angle
                            Stack.prepAngleForArithmatic();

                        if (Operand.dim == 0)
                            Operand.matchUnits(Stack);

                        if (Stack.dim == 0)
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
                        if (Operand.dim == 20 && Stack.dim != 20)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != 20 && Stack.dim == 20)  // angle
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
                        if ((Stack.dim == 20 && Operand.dim == 0) ||
                                (Operand.dim == 20 && Stack.dim == 0) ||
                                (Operand.dim <= Stack.dim && (Stack.dim - Operand.dim) <= 5)) {
                            if (Operand.dim == 0)
                                Operand.units = Stack.units;
                            // A plain dividend loses its units; with mixed units the result units
                            // are marked "S.".
                            if (Stack.dim == 0)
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
                        if (Operand.dim == 20 && Stack.dim != 20)  // angle
                            Operand.prepAngleForArithmatic();

                        if (Operand.dim != 20 && Stack.dim == 20)  // angle
                            Stack.prepAngleForArithmatic();

                        // Multiplication is allowed when the dims add up to at most 2 or multiply
                        // to at most 9. For example, length × length gives dim 2 (an area), and
                        // dims add up.
                        if ((Stack.dim == 20 && Operand.dim == 0) ||
                                (Operand.dim == 20 && Stack.dim == 0) ||
                                (Stack.dim + Operand.dim) <= 2 || (Stack.dim * Operand.dim) <= 9) {
                            if (Stack.dim == 0)
                                Stack.units = Operand.units;
                            if (Operand.dim == 0)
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
            if ((Operand.val == 0.0) && (Operand.dim == 0))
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
            int whichDryPrecheck = funcPrecheckMap.indexOf(precheckOperand(tmpOp,"", 1, 2));
            switch (whichDryPrecheck) {
                case 0:
                    if (height.val == 0) {
                        tmpOp.valueFrom(length)  ;
                    } else {
                        if (length.val != 0) {
                            tmpOp.valueFrom(length);
                            tmpOp.val *= height.val;
                            tmpOp.den = 0;
                            tmpOp.dim = 2;
                        } else {
                            setLabel2("Dimension Error");
                            return;
                        }
                    }
                    break;
                case 1: if (Global.debug) Log.i("TorlaNia", "drywall: err"); return;
                case 2:
                    switch (tmpOp.dim) {
                    case 2:
                    case 1: break;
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
        if (tmpOp.dim == 2)
            Operand.val = tmpOp.val / 4.0;
        Operand.den = 0;
        Operand.dim = 0;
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
                if (tmpOp.dim == 2)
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
                int whichPrecheckBlocks = funcPrecheckMap.indexOf(functionPrecheckForOperand(tmpOp,"", 1, 2));
                switch (whichPrecheckBlocks) {
                    case 1: if (Global.debug) Log.i("TorlaNia", "blocks: err"); return;
                case 0:
                    // Right after Recall, each press switches between the stored area per piece
                    // and the stored length per piece, and nothing is computed.
                    if (lastButton.equals("Recall")) {
                        if (oldBlockKeyPressMode > 1)
                            oldBlockKeyPressMode = 0;
                        switch (oldBlockKeyPressMode) {
                            case 0:
                                Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", 2);
                                setLabel2("Area per Piece");
                                break;
                            case 1:
                                Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", 1);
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
                        blocks.dim = 2;
                        blocks.val = length.val * height.val;
                        blocks.den = 0;
                        if (!length.sameUnits(height)) {
                            blocks.setDecUnit('S');
                        } else {
                            blocks.units = new String(length.units);
                        }
                    } else {
                        if (length.val != 0) {
                            blocks.dim = 1;
                            blocks.val = length.val;
                            blocks.den = 0;
                            blocks.units = new String(length.units);
                        } else {
                            setLabel2("Dimension Error");
                            return;
                        }
                    }
                    break;
                case 2:
                    switch (tmpOp.dim) {
                        case 2:
                        case 1:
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
                    case 1:
                        // Pieces = block size / stored size per piece. For example, 120 sq ft /
                        // 0.89 gives about 134.8 pieces. A stored size of 0 is reported as a Math
                        // Error.
                        if (Global.bcPrefs.operandValForKey("_blockLen") != 0.0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockLen");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            break;
                        }
                        break;
                    case 2:
                        if (Global.bcPrefs.operandValForKey("_blockArea") != 0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockArea");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            break;
                        }
                        break;
                }
                Operand.dim = 0;
                Operand.units = new String("");
                setLabel1(Operand.toString());
                setLabel2("Pieces");
                e.clear();
                break;
            case 3:  // pieces
                switch (blocks.dim) {
                    case 1:
                        if (Global.bcPrefs.operandValForKey("_blockLen") != 0.0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockLen");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            break;
                        }
                        break;
                    case 2:
                        if (Global.bcPrefs.operandValForKey("_blockArea") != 0) {
                            Operand.val = blocks.val / Global.bcPrefs.operandValForKey("_blockArea");
                            Operand.den = 0;
                        }
                        else {
                            setLabel2("Math Error");
                            break;
                        }
                        break;
                }
                Operand.dim = 0;
                Operand.units = new String("");
                setLabel1(Operand.toString());
                setLabel2("pieces");
                break;
            case 1:  // stored size per piece
                switch (blocks.dim) {
                    case 1:
                        Global.bcPrefs.operandValueFromKey(Operand, "_blockLen", 1);
                        setLabel2("Length per Piece");
                        break;
                    case 2:
                        Global.bcPrefs.operandValueFromKey(Operand, "_blockArea", 2);
                        setLabel2("Area per Piece");
                        break;
                }
                displayOperand(Operand);
                break;
            case 2:  // stored block
                switch (blocks.dim) {
                    case 1:
                        setLabel2("Length");
                        break;
                    case 2:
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
                if (Operand.dim != 0) {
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
                Operand.dim = 20; // angle
                Operand.setDecUnit('d');
                setLabel2("Full Angle");
                oldPolygonKeyPressMode = 1;
                break;
            case 1: // full angle
                Operand.val = oldPolygonKeyPressFullAng;
                Operand.den = 0;
                Operand.dim = 20; // angle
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
}

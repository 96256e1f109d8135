/*
 * Keypad view callbacks: three button presses, a help request by subject, and string outputs
 * labelled 1, 2 and M.
 */
package com.torlania.torlania;

interface basicKeypadViewDelegate {
    public abstract void bkvBtnDonePress();
    public abstract void bkvBtnResetPress();
    public abstract void bkvBtnCancelPress();
    public abstract void showHelp(String helpSubject);
    public abstract void output1(String s);
    public abstract void output2(String s);
    public abstract void outputM(String s);

}

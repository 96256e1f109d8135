/*
 * Character codes, one per calculator operation; Nul, the zero character, stands for no operator.
 */
package com.torlania.torlania;

public class op_ {
    // division symbol
    public static final char Div = '\u00f7';
    public static final char Eql = '=';
    public static final char Mul = 'x';
    public static final char Sub = '-';
    public static final char Add = '+';
    public static final char Sqrt = '\u221A';
    public static final char Sqr = '\u00B2';
    public static final char PI = '\u03C0';
    public static final char Exp = '\u207f';
    public static final char Nul = (char)0;
    public static final char ChangeSign = '\u00b1';

    /**
     * The reciprocal uses an apostrophe as its code.
     */
    public static final char Reciprocol = '\'';

    public static final char Pct = '%';

}

/*
 * Groups three public char constants, 'S', 'C' and 'f', named with a dm_ prefix.
 */
package com.torlania.torlania;

public class ccDisp
{
    public final static char dm_std    = 'S';
    public final static char dm_const  = 'C';
    public final static char dm_float  = 'f';
}

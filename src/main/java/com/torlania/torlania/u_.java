package com.torlania.torlania;

/**
 * Unit codes as single chars; codes are case-sensitive, so 'm' and 'M' are different units.
 */
public class u_ {
    /**
     * Grade uses the same '%' char as the percent operator in op_.
     */
    public static final  char grade = '%';
    public static final  char nul = (char)0;
	public static final char blocks = 'B';
    
    /**
     * The letter case tells units apart: 'I' is inches, 'f' is ft.in, 'F' is feet.
     */
    public static final  char I = 'I';  //in - inches 1/12ft
  	public static final char FI = 'f';  //ft.in.
 	public static final char F = 'F';  //feet
 	public static final char m = 'M';  //meters
  	public static final char Y = 'Y';  //yard 3ft
  
   /**
    * Lowercase 'm' is millimetres; meters use uppercase 'M'.
    */
   public static final  char mm = 'm';  //milli  .001
   public static final  char cm = 'c';  //centi .01
   public static final char km = 'k';  //kilo 1000m
  
     public static final char miles = 'l'; //1760Y
    
   public static final  char rad = 'r';  //radians  pi/180deg
 	public static final char deg = 'd';  // degrees 
 	public static final char dms = 'D';  // degrees minutes seconds

 	public static final char slope = 's';
 	public static final char pitch = 'p';

    public static final  char kg = 'g';  //kg grams 1000grams
    public static final  char MetricTons = 't';  //metric tons
    public static final  char Tons = 'T'; // anglo american tons = 2000 pounds
    public static final  char Pounds = '#'; // pounds

    
    public static final char point = '.';
    public static final char money = '$';

 	public static final char solidus = '/';
	/**
	 * Sheets and std share 'S', so a switch on these chars cannot list both as separate cases.
	 */
	public static final char sheets = 'S';
	public static final char acres = 'A';
	// std shares the value 'S' with sheets
	public static final char std = 'S';
	public static final char BoardFeet = 'b';
  
}

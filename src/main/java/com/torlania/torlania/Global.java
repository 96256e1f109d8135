package com.torlania.torlania;

import android.content.Context;
import android.graphics.Typeface;

import java.text.DecimalFormatSymbols;

/**
 * Constants and statics to aid in testing/coding
 *
 */
public class Global {

	// application wide preferences object
	// used to access defaults and other global properties
	public static BcDataModel bcPrefs = null;

	public static boolean TEST = false;
	public static boolean ship = true;
	public static boolean Amazon = false;
	
	public static boolean debug = false;
	public static boolean emailStackTrace = false;
	
	public static boolean pendingFirstViewClear = false;
	
	public static boolean metricLocale = false;
		
	/* our application context */
	public static Context appContext = null;
	/* current view context */
	public static Context activityContext = null;
	/* decimal keypad object */
	public static cmpKeypadModel m = null;
	/* current window height and width */
	public static int windowHeight = 0, windowWidth = 0;
	/* scale factor for sizes */
	public static float windowScale = 0;

	public static boolean proVersion = true;
	
	/* Typeface font for menus and such */
	public static Typeface typeface = null;
	
	/* set to true if this app crashed */
	public static boolean appCrashed = false;
	/* text of the crash, if any */
	public static String appCrashText = null;
	
	/* unit system name, "unset" until assigned */
	public static String unitSystem = "unset";

	/* app-wide decimal format symbol */
	private static final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	
	/**
	 * The separators come from the default locale when this class loads and do not follow later
	 * locale changes. Format also needs bcPrefs set before it adds thousands separators.
	 */
	public static final char decSep = dfs.getDecimalSeparator();
	public static final char thouSep = dfs.getGroupingSeparator();
	public static final char negSign = dfs.getMinusSign();

	public static boolean fontCacheMetric = false;

}

/*
 * Sets up process-wide state when the application starts. It stores the context, chooses metric
 * units unless the locale names a CA or US country or is empty, and builds the preferences model
 * with a reflected handle to applicationPreferences. It then sets key visibility for the pro or
 * standard build and loads the font. A throwable anywhere in this sequence marks the app as
 * crashed, and the stack text is kept when emailStackTrace is set. applicationPreferences applies
 * factory resets and key visibility to a model and saves its settings.
 */
package com.torlania.torlania;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Locale;

public class TorlaNiaAppDelegate extends Application {
	private boolean NO = false;
	private boolean YES = true;

	@Override
	public void onCreate() {
		super.onCreate();
	    try {
			if (Global.debug) Log.i("TorlaNiaAppDelegate", "onCreate - Enter");
			Global.appContext = this;

			String locale = Locale.getDefault().toString();
		    // Default locale strings look like "fr_CA"; that one keeps imperial units, while
		    // "de_DE" selects metric.
		    if(locale.toUpperCase().contains("_CA") || locale.toUpperCase().contains("_US") || locale.equals("")) {
		    	Global.metricLocale = NO;
		    } else {
		    	Global.metricLocale = YES;
		    }

			Method mPref = null;
		    try {
		        // Looked up by name with a BcDataModel parameter; if the lookup fails, mPref stays
		        // null and the model is still built.
		        mPref = getClass().getMethod("applicationPreferences", new Class[]{ BcDataModel.class });
		    } catch(Throwable t) {
		        Log.e("TorlaNia", "Couln't reference method \"applicationPreferences\" error = [" + t + "]");
		    }
			Global.bcPrefs = new BcDataModel("Root", "Preferences", this, mPref);

		    // A build that is neither shipping nor test turns on debug logging and turns off
		    // stack-trace email.
		    if (!Global.ship && !Global.TEST) {
		    	Global.debug = true;
		    	Global.emailStackTrace = false;
				Log.i("AppDelegate", "!ship");
		    }

			// Pro builds force perview mode on and hide the headroom and preset keys; standard
			// builds force it off and show them.
			if (Global.proVersion) {
				Global.bcPrefs.hideKey("_headroomHt");
				Global.bcPrefs.hideKey("_PresetValues");
				Global.bcPrefs.unhideKey("_perviewMode");
				Global.bcPrefs.forKeySetBool("_perviewMode", true);
				if (Global.debug) Log.i("AppDelegate", "proVersion");
			} else {
				Global.bcPrefs.unhideKey("_headroomHt");
				Global.bcPrefs.unhideKey("_PresetValues");
				Global.bcPrefs.hideKey("_perviewMode");
				Global.bcPrefs.forKeySetBool("_perviewMode", false);
				if (Global.debug) Log.i("AppDelegate", "!proVersion");
			}

			Global.typeface = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSansCondensed.ttf");

	    } catch (Throwable e) {
			e.printStackTrace();
			if(Global.emailStackTrace) {
				Global.appCrashText = "onClick()"
					+ "\n\nException: " + e.toString()
					+ "\n\nMessage:\n" + e.getMessage()
					+ "\n\nCause:\n" + e.getCause()
					+ "\n\nTrace:\n" + stack2string(e);
			}
			Global.appCrashed = true;
	    }
		if (Global.debug) Log.i("TorlaNiaAppDelegate", "onCreate - Exit");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	public String applicationPreferences(BcDataModel model) {
		// factoryReset is read first, and any stale error message is cleared before processing.
		int reset = model.intForKey("factoryReset");

		model.errorMsg = null;

		// Resets run only for row 0 of section 0 of the global preferences. A value of 1 loads
		// Imperial and 2 loads Metric; any other nonzero value skips the presets but still clears
		// and resets values.
		if (model == Global.bcPrefs && model.currentRow == 0 && model.currentSection == 0) {
		    if (reset != 0) {
		    	switch (reset) {
		    	case 1:
		    		model.loadPresetsForUnitSystem("Imperial") ;
					Global.unitSystem = "Imperial";
		    		model.warningMsg = "Defaults have been reset to Imperial (U.S.) values";
		    		break;
		    	case 2:
		    		model.loadPresetsForUnitSystem("Metric") ;
					Global.unitSystem = "Metric";
		    		model.warningMsg = "Defaults have been reset to Metric values" ;
		    		break;
		    	}
				((FirstViewController)Global.activityContext).m.clrAll();
		    	model.resetMyValues();
		    }
		}

		if (Global.proVersion) {
			model.unhideKey("_perviewMode");
		} else {
			model.hideKey("_perviewMode");
			Global.bcPrefs.forKeySetBool("_perviewMode", false);
		}
		// Perview mode hides the headroom and preset keys. Because the build check above runs
		// first, a standard build's preferences model always ends with them visible.
		if (model.boolForKey("_perviewMode")) {
			model.hideKey("_headroomHt");
			model.hideKey("_PresetValues");
		} else {
			model.unhideKey("_headroomHt");
			model.unhideKey("_PresetValues");
		}

		model.saveMySettings();

		return null;
	}

	public static String stack2string(Throwable e) {
		// Keeps the fixed text "bad stack2string" if writing the trace throws.
		String str = "bad stack2string";
	    try {
	        final Writer result = new StringWriter();
	        final PrintWriter printWriter = new PrintWriter(result);
	        e.printStackTrace(printWriter);
	        str = result.toString();
	    } catch (Exception e1) {
	    }
	    return str;
	}
}

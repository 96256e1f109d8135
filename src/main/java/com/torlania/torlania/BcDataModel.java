/*
 * Holds one settings page as a list of preference dictionaries read from a property list. It loads
 * the private file "<shortName>.myValues" first; failing that, it loads the asset presets for the
 * current unit system, resets them to their defaults and saves them. The model named Root becomes
 * Global.bcPrefs and has to be built before any other, because other models read their Reset flag
 * and their Count and Size entries from it. Entries are found either by Key or by an index path
 * counted over visible group specifiers and visible rows. The position methods map a flat list
 * position, including header rows and optional calculation and layout result rows, onto those
 * paths. Values are kept mostly as strings, with booleans as "1"/"0" and operands as bundle
 * strings, and are written back by saveMySettings, which close also calls.
 */
package com.torlania.torlania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.torlania.plist.Plist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class BcDataModel {
	/**
	 * Readable aliases for true and false, used throughout in the style of the property-list data.
	 */
	private final static boolean YES = true;
	private final static boolean NO = false;
	/**
	 * Gates the enter/exit trace logging only; most errors and warnings are logged whatever its
	 * value.
	 */
	private static boolean debug = false;
	/**
	 * close skips saving while this is true; the constructor starts it false.
	 */
	private boolean backup;
	/**
	 * Cache key for dictionaryForIndexPath. It is static and so shared by every instance, while
	 * lastDictionary belongs to each instance, and it is compared by reference, not by section and
	 * row.
	 */
	private static NSIndexPath lastIp = null;
	public BcHashMap<String, Object> lastDictionary = null;
	public PerViewModel config;
	public ArrayList<BcHashMap<String, Object>> preferencesArray; // contains
//																	references
//																	to
//																	elements
//																	in settingsDictionary
	public BcHashMap<String, Object> settingsDictionary; // contains
															// Preferences,
															// etc
	public String shortName;
	public	String longName;
	public	String errorMsg;
	public	String warningMsg;
	public	String unitSystem;
	public	Object processInstance;
	public	Method processMethod;

	/**
	 * Read two entries per displayed row: numberOfRows, viewRows and indexPathForPosition divide
	 * the size by 2, so 6 entries make 3 rows. Null means there is no results section.
	 */
	public ArrayList<Object> calcResults;
	/**
	 * Read three entries per displayed row (size / 3), so 9 entries make 3 rows. In viewRows they
	 * are counted only when calcResults is also set.
	 */
	public ArrayList<Object> layoutResults;
	/**
	 * Starts at -1 here with currentRow at 0; resetMyValues sets both to -1.
	 */
	public int currentSection;
	public int currentRow;

	/**
	 * Non-root models call Global.bcPrefs, which only a Root model assigns, so Root has to be
	 * constructed first. Afterwards preferencesArray holds either the saved values or freshly
	 * reset presets.
	 */
	BcDataModel(String shortName, String longName, Object processInstance, Method processMethod) {
		if (debug)
			Log.i("BcDataModel", "BcDataModel["+shortName+"] - enter");
		// "unset" means no unit system is chosen yet, so the locale decides: a metric locale gives
		// "Metric", any other gives "Imperial".
		if (Global.unitSystem.equals("unset"))
			Global.unitSystem = Global.metricLocale ? "Metric" : "Imperial";
		this.shortName = shortName;
		this.longName = longName;
		this.errorMsg = null;
		this.warningMsg = null;
		this.unitSystem = Global.unitSystem;
		this.processInstance = processInstance;
		this.processMethod = processMethod;
		this.calcResults = null;
		this.layoutResults = null;
		this.currentSection = -1;
		this.currentRow = 0;
		backup = false;
		// On first construction, Root assigns Global.bcPrefs only after loadMySettings. Any preset
		// reset during that load therefore does not refresh Global.unitSystem, and the next lines
		// do it instead.
		if (shortName.equals("Root")) {
			loadMySettings();
			Global.bcPrefs = this;
			Global.unitSystem = valueStringForKey("unitSystem");
			Log.i("BcDataModel", "after loadMySettings, Global.unitSystem=[" + Global.unitSystem + "]");
		} else {
			// A true "<shortName>Reset" flag in the root model discards the saved file. Presets
			// for the current unit system are loaded, reset and saved, and the flag is cleared in
			// the root model so that the next construction loads the saved file again.
			if (Global.bcPrefs.boolForKey(shortName+"Reset")) {
			    Log.i("BcDataModel", "BcDataModel Global.unitsystem=["+Global.unitSystem+"]");
				loadPresetsForUnitSystem(Global.unitSystem);
				Global.bcPrefs.forKeySetBool(shortName+"Reset", NO);
			} else
				loadMySettings();
			}
		
		// Read again because loading Root may have replaced Global.unitSystem with its stored
		// entry.
		unitSystem = Global.unitSystem;
		// A null or empty list means neither the saved file nor the preset asset gave any entries.
		// Every model except cmpNVRAM then marks the app as crashed with a short message.
		if (preferencesArray != null && !preferencesArray.isEmpty()) {
			updateMissingSettings();
		} else {
			Log.w("BcDataModel", "BcDataModel [" + shortName + "] cannot initialize");
			if (!shortName.equals("cmpNVRAM")) {
				Global.appCrashed = true;
				Global.appCrashText = "[" + shortName + "] cannot initialize";
			}
		}

		if (debug)
			Log.i("BcDataModel", "BcDataModel - exit");
	}

	/**
	 * Accepts Boolean, a number equal to 1, or strings "true", "yes", "1" and "on" in any case; null
	 * and anything else are false.
	 */
	public static boolean toBoolean(Object obj) {
		// The Number branch compares against the Integer 1, so an Integer 1 passes while a Long 1
		// or a Double 1.0 gives false, because equals also checks the boxed type.
		boolean retval = NO;

		if (obj == null)
			retval = NO;
		else if (obj.getClass().equals(Boolean.class))
			retval = (Boolean) obj;
		else if (obj instanceof Number)
			retval = ((Number) obj).equals(1);
		else if (obj.getClass().equals(String.class)) {
			// Lowercasing makes the match case-insensitive, so "YES", "On" and "True" all give
			// true, while "0", "off", "NO" and "" give false.
			String s = (String) obj;
			s = s.toLowerCase();
			if (s.equals("true"))
				return (YES);
			if (s.equals("yes"))
				return (YES);
			if (s.equals("1"))
				return (YES);
			if (s.equals("on"))
				return (YES);
			}
		return retval;
	}

	private String myValuesFileName() {
		// Saved values live in the app's private files, for example "Root.myValues" for the root
		// model.
		return String.format("%s.myValues", this.shortName);
		}

	/**
	 * Does nothing unless debug is on; each entry is then logged with its list index.
	 */
	public void dumpToLog() {
		int i = 0;

		if (debug) {
			if (debug)
				Log.i("BcDataModel", "--------------- BcDataModel Data: " + Integer.toString(preferencesArray.size()) + " -----------------");
			for (BcHashMap<String, Object> d : preferencesArray) {
				if (debug)
					Log.i("BcDataModel", "d[" + Integer.toString(i) + "] = " + d.toString());
				i++;
				}
			}
	}

	/**
	 * Both fields are cleared first so that a failed load leaves them null, which loadMySettings
	 * checks before falling back to the presets. preferencesArray is the very list stored under
	 * "PreferenceSpecifiers", so edits made through it are saved together with settingsDictionary.
	 */
	private boolean loadPlist(InputStream fs) {

		if (debug)
			Log.i("BcDataModel", "loadPlist - enter");
		this.settingsDictionary = null;
		this.preferencesArray = null;
		if (fs == null)
			return (NO);
		try {
			this.settingsDictionary = Plist.load(fs);
			if (this.settingsDictionary == null) {
				Log.e("loadPlist", "settingsDictionary==null shortName=[" + this.shortName + "]");
				return (NO);
				}
			else {
				// The cast is unchecked. A plist without this key leaves preferencesArray null
				// even though the method still returns YES.
				this.preferencesArray = (ArrayList<BcHashMap<String, Object>>) this.settingsDictionary.get("PreferenceSpecifiers");
				if (debug)
					Log.i("BcDataModel", "loadPlist - exit");
				return (YES);
				}
			}
		catch (IOException e) {
			if (debug)
				Log.i("TorlaNia", "IOException error=[" + e.getMessage() + "]");
			e.printStackTrace();
			if (debug)
				Log.i("BcDataModel", "loadPlist - exit");
			return (NO);
			}
	}

	public void loadPresetsForUnitSystem(String thisUnitSystem) {
		InputStream fs;
		
		// Any value other than "Imperial" or "Metric", such as "unset", falls back to the locale
		// choice made the same way as in the constructor.
		if (!thisUnitSystem.equals("Imperial")
				&& !thisUnitSystem.equals("Metric")) {
			if (Global.metricLocale)
				thisUnitSystem = "Metric";
			else 
				thisUnitSystem = "Imperial";
			Log.i("BcDataModel", "loadPresetsForUnitSystem: setting thisUnitSystemTo ["+thisUnitSystem+"]");
			}
		
		// For a model named Root with Metric units the asset path becomes
		// "BcPrefsMetric.bundle/Root.plist".
		String path = String.format("BcPrefs" + thisUnitSystem+ ".bundle/%s"
				+ ".plist", shortName);

		Log.i("TorlaNia", "BcDataModel.loadPresetsForUnitSystem - enter for path[" + path + "]");
		try {
			// The stream is closed here after loadPlist and the debug read; an asset that cannot
			// be opened is only logged and handled by the null test below.
			fs = Global.appContext.getAssets().open(path,
					AssetManager.ACCESS_BUFFER);
			loadPlist(fs);
			String streamData = Format.convertStreamToString(fs);
			if (debug)
				Log.i("TorlaNia", "loadPresetsForUnitSytem: streamData.length() = "
						+ streamData.length());
			if (debug)
				Log.i("TorlaNia", "loadPresetsForUnitSytem: streamData = [" + streamData);
			try {
				fs.close();
				}
			catch (IOException e) {
				Log.e("TorlaNia", "stream.close - cannot close asset [" + path
						+ "]. Message=[" + e.getMessage() + "]");
				e.printStackTrace();
				}
			}
		catch (IOException e) {
			Log.e("TorlaNia", "loadPresetsForUnitSystem - cannot get asset ["
					+ path + "]. Message=[" + e.getMessage() + "]");
			e.printStackTrace();
			}
		// When the asset is missing or cannot be parsed, an empty structure is built so later
		// loops over preferencesArray run over nothing, and the constructor then reports that the
		// model cannot initialize.
		if (this.settingsDictionary == null) {
			this.preferencesArray = new ArrayList<BcHashMap<String, Object>>();
			this.settingsDictionary = new BcHashMap<String, Object>();
			this.settingsDictionary.put("PreferenceSpecifiers", this.preferencesArray);
			}

		// resetMyValues copies each default into place and saves, so these presets become the new
		// saved file.
		this.unitSystem = thisUnitSystem;
		resetMyValues();
		Log.i("TorlaNia", "BcDataModel.loadPresetsForUnitSystem - exit for path [" + path + "]");
		// Only the root model drives the global unit system; reloading its presets refreshes
		// Global.unitSystem from its own unitSystem entry.
		if (this == Global.bcPrefs)
			Global.unitSystem = valueStringForKey("unitSystem"); // get a new
																	// copy of
																	// the data
	}

	/**
	 * Adds entries that saved files from older layouts lack. It runs only after the constructor
	 * found a non-empty preferencesArray.
	 */
	private void updateMissingSettings() {
		if (shortName.equals("Root")) {
			// If the settings file was created before the haptics key
			// existed then add it in the proper place.
			NSIndexPath ip = indexPathForKey("_haptics");
			if (ip == null) {
				// The new entry defaults to "On", which toBoolean reads as true, and it toggles
				// between the stored values "YES" and "NO".
				BcHashMap<String, Object> hDict = new BcHashMap<String, Object>();
				hDict.put("DefaultValue", "On");
				hDict
						.put("Help",
								"Vibration feedback for key taps.");
				hDict.put("Hidden", "NO");
				hDict.put("Key", "_haptics");
				hDict.put("Title", "Haptics");
				ArrayList<String> titles = new ArrayList<String>();
				titles.add("On");
				titles.add("Off");
				hDict.put("Titles", titles);
				hDict.put("Type", "Toggle");
				ArrayList<String> values = new ArrayList<String>();
				values.add("YES");
				values.add("NO");
				hDict.put("Values", values);
				// indexForKey gives the raw list index, so the entry goes right after
				// _keyboardClicks. If that key is absent, -1 becomes 0 and the entry is inserted
				// at the front.
				int i = indexForKey("_keyboardClicks");
				preferencesArray.add(++i, hDict); // put it after keyboard
													// clicks
				}
			}

		// If myName+"Count" and myName+"Size"+n are missing here but exist
		// in the root preferences, copy them over.
		int count = Global.bcPrefs.intForKey(shortName+"Count");

		// For Root, Global.bcPrefs is this very model, so both counts read the same entry and
		// nothing is copied. For another model with a root count of 2, the root's Count entry and
		// its Size0 and Size1 entries are appended; the same map objects are added, so both models
		// then share them.
		if (intForKey(shortName+"Count")==0 && count > 0) {
			BcHashMap<String, Object> hDict = Global.bcPrefs.itemForKey(shortName+"Count");
			this.preferencesArray.add(hDict);

			for (int i=0; i<count; i++) {
				hDict = Global.bcPrefs.itemForKey(shortName+"Size"+i);
				this.preferencesArray.add(hDict);
				}
			}

	}

	/**
	 * Any failure opening or parsing the private file, including a file that does not exist yet,
	 * leads to loadPresetsForUnitSystem, which also writes a fresh file.
	 */
	public void loadMySettings() {
		FileInputStream stream= null;
		if (debug)
			Log.i("BcDataModel", "loadMySettings - enter");

		String path = myValuesFileName();
		try {
			stream = Global.appContext.openFileInput(path);
			loadPlist(stream);
			try {
				stream.close();
				}
			catch (IOException e) {
				Log.e("TorlaNia", "stream.close - cannot close asset ["
						+ path + "]. Message=[" + e.getMessage() + "]");
				e.printStackTrace();
				}
			}
		catch (Throwable e) {
			Log.e("TorlaNia", "BcDataModel.loadMySettings - cannot get asset ["
					+ path + "]. Message=[" + e.getMessage() + "]");
			// stream is still null when openFileInput itself failed; the close attempt then throws
			// and is caught here.
			try {
				stream.close();
				}
			catch (Throwable e1) {
				Log.e("TorlaNia", "stream.close - cannot close asset ["
						+ path + "]. Message=[" + e1.getMessage() + "]");
				e.printStackTrace();
				}
			loadPresetsForUnitSystem(Global.unitSystem);
			}

		// A file that opened but gave no usable dictionary or specifier list also falls back to
		// the presets.
		if (this.settingsDictionary == null || this.preferencesArray == null) {
			if (debug)
				Log.i("TorlaNia", "BcDataModel.loadMySettings - can't load "+path);
			loadPresetsForUnitSystem(Global.unitSystem);
			}
		if (debug)
			Log.i("BcDataModel", "loadMySettings - exit");
	}

	/**
	 * The version name is written into the dictionary before each store, and MODE_PRIVATE replaces
	 * any earlier file. Failures are only logged, and the in-memory values stay as they were.
	 */
	public void saveMySettings() {
		FileOutputStream stream;
		if (debug)
			Log.i("BcDataModel", "saveMySettings - enter");

		String path = myValuesFileName();
		try {
			stream = Global.appContext.openFileOutput(path,
					Context.MODE_PRIVATE);
			try {
				this.settingsDictionary.put("version", versionString());
				Plist.store(this.settingsDictionary, stream);				
				try {
					stream.close();
					}
				catch (IOException e) {
					Log.e("TorlaNia", "stream.close - cannot close asset ["
							+ path + "]. Message=[" + e.getMessage() + "]");
					e.printStackTrace();
					}
				}
			catch (IOException e) {
				if (debug)
					Log.i("TorlaNia", "BcDataModel.saveMySettings - can't Plist.store file "+path);
				e.printStackTrace();
				}
			}
		catch (IOException e) {
			Log.e("TorlaNia", "BcDataModel.saveMySettings - cannot get asset ["
					+ path + "]. Message=[" + e.getMessage() + "]");
			}

		if (debug)
			Log.i("BcDataModel", "saveMySettings - exit");
	}

	public void resetMyValues() {
		if (debug)
			Log.i("BcDataModel", "resetMyValues - enter");
		// Group specifiers hold no value. MultiSelect items take DefaultValues into myValues;
		// other typed items take "" when NilAtReset is true, or else DefaultValue. Items without a
		// Type, such as the hidden entries made by forKeySetValueString, are left untouched.
		for (BcHashMap<String, Object> d : preferencesArray) {
			String type = (String) d.get("Type");

			if (type != null) {
				if (type.equals("MultiSelect")) {
					if (d.get("DefaultValues") != null)
						d.put("myValues", d.get("DefaultValues"));
				} else if (type.equals("PSGroupSpecifier") == NO) {
					if (toBoolean(d.get("NilAtReset")))
						d.put("myValue", "");
					else if (d.get("DefaultValue") != null)
						d.put("myValue", d.get("DefaultValue"));
					}
				}
			}

		this.currentSection = -1;
		this.currentRow = -1;
		if (debug)
			Log.i("BcDataModel", "resetMyValues - exit");
		// Saving at the end makes the reset persistent at once.
		saveMySettings();
	}

	/**
	 * Visible groups count as sections from -1, so items before the first visible group form
	 * section -1, and visible non-group items count as rows only inside the target section. Hidden
	 * items are skipped, and a hidden group does not advance the section, so its items join the
	 * previous one. Example: [group, A, group, B, C] with section 1, row 1 gives C.
	 */
	BcHashMap<String, Object> dictionaryForIndexPath(NSIndexPath ip) {
		if (debug)
			Log.i("BcDataModel", "dictionaryForIndexPath - enter");
		if (ip == lastIp) {
			if (debug)
				Log.i("BcDataModel", "dictionaryForIndexPath - exit");
			return this.lastDictionary;
			}
		// A null ip gives null, except when lastIp is also null, in which case the reference test
		// above has already returned lastDictionary.
		if (ip == null) {
			if (debug)
				Log.i("BcDataModel", "dictionaryForIndexPath - exit");
			return null;
			}

		int section = -1;
		int row = 0;
		for (BcHashMap<String, Object> item : preferencesArray) {
			String type = (String) item.get("Type");
			if (type == null || !type.equals("PSGroupSpecifier")) {
				if (toBoolean(item.get("Hidden")))
					continue;
				if (section == ip.section) {
					if (row == ip.row && section == ip.section) {
						lastIp = new NSIndexPath(ip);
						this.lastDictionary = item;
						if (debug)
							Log.i("BcDataModel", "dictionaryForIndexPath - exit");
						return item;
						}
					row++;
					}
			} else {
				if (debug)
					Log.i(this.shortName,"dictionaryForIndexPath(" + ip
						+ ") sectionFound hidden=["
						+ toBoolean(item.get("Hidden")) + "]");
				if (!toBoolean(item.get("Hidden")))
					section++;
				}
			}

		if (debug)
			Log.e("BcDataModel", this.shortName
				+ ": dictionary not found for indexPath [" + ip + "]");
		if (debug)
			Log.i("BcDataModel", "dictionaryForIndexPath - exit");
		return null;
		}

	/**
	 * Returns the position of myValue inside Values, or -1 when there is no item, no Values, no
	 * myValue or no match. Example: Values ["M", "I"] with myValue "I" gives 1.
	 */
	Integer selectedSubRowForIndexPath(NSIndexPath ip) {
		BcHashMap<String, Object> item;

		if (debug)
			Log.i("BcDataModel", "selectedSubRowForIndexPath - enter");
		item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> valuesArray = (ArrayList<String>) item
					.get("Values");
			if (valuesArray == null) {
				Log.e("BcDataModel", myValuesFileName()
					+ ": selectedSubRowForVisableIndexPath(" + ip
					+ ") error: nil valuesArray");
				if (debug)
					Log.i("BcDataModel",
							"selectedSubRowForIndexPath - exit");
				return -1;
				}
			String myValue = (String) item.get("myValue");
			int index = 0;
			if (myValue != null) {
				for (String value : valuesArray) {
					if (value != null && value.equals(myValue)) {
						if (debug)
							Log.i("BcDataModel",
									"selectedSubRowForIndexPath - exit");
						return index;
						}
					index += 1;
					}
				}
			}
		if (debug)
			Log.i("BcDataModel", "selectedSubRowForIndexPath - exit");
		return -1;
		}

	/**
	 * SingleSelect gives a one-element list holding myValue. Any other type pairs Values with the
	 * "1"/"0" flags in myValues by index, so Values [A, B, C] with myValues ["1", "0", "1"] gives
	 * [A, C]. myValues must be at least as long as Values.
	 */
	ArrayList<String> arrayOfSelectedValuesForIndexPath(NSIndexPath ip) {
		BcHashMap<String, Object> item;

		if (debug)
			Log.i("BcDataModel", "arrayOfSelectedValuesForIndexPath - enter");
		ArrayList<String> values = new ArrayList<String>();
		item = dictionaryForIndexPath(ip);
		if (item != null && item.get("Type") != null) {
			if (item.get("Type").equals("SingleSelect")) {
				values.add((String) item.get("myValue"));
			} else {
				ArrayList<String> valuesArray = (ArrayList<String>) item
						.get("Values");
				ArrayList<String> selectedArray = (ArrayList<String>) item
						.get("myValues");
				for (int i = 0; i < valuesArray.size(); i++)
					if (toBoolean(selectedArray.get(i)))
						values.add(valuesArray.get(i));
				}
			}
		if (debug)
			Log.i("BcDataModel", "arrayOfSelectedValuesForIndexPath - exit");
		return values;
		}

	/**
	 * Joins with ", ", so [A, C] gives "A, C", and no selection gives "".
	 */
	public String stringOfSelectedValuesForIndexPath(NSIndexPath ip) {
		if (debug)
			Log.i("BcDataModel", "stringOfSelectedValuesForIndexPath - enter");
		String string = "";
		ArrayList<String> values = arrayOfSelectedValuesForIndexPath(ip);
		for (String value : values)
			if (string.length() > 0)
				string += ", " + value;
			else
				string = value;
		if (debug)
			Log.i("BcDataModel", "stringOfSelectedValuesForIndexPath - exit");
		return string;
		}

	/**
	 * For SingleSelect, a row counts when its value equals myValue or when both read as true.
	 * Example: Values ["YES", "NO"] with myValue "1": "YES" and "1" are both true, so it counts;
	 * "NO" neither matches nor is true, so the result is 1.
	 */
	public int numberOfSelectedSubRowsForIndexPath(NSIndexPath ip) {
		BcHashMap<String, Object> item;

		if (debug)
			Log.i("BcDataModel", "numberOfSelectedSubRowsForIndexPath - enter");

		int numberOfSelectedRows = 0;
		item = dictionaryForIndexPath(ip);
		if (item != null) {
			boolean singleOn = (item.get("Type") != null && item.get("Type")
					.equals("SingleSelect"));
			ArrayList<String> selectedItems = null;
			ArrayList<String> valuesArray = (ArrayList<String>) item
					.get("Values");
			if (singleOn == NO)
				selectedItems = (ArrayList<String>) item.get("myValues");
			if (valuesArray != null)
				for (int i = 0; i < valuesArray.size(); i++) {
					if (singleOn) {
						String myValue = (String) item.get("myValue");
						// With single select a row also counts when its value and myValue are both
						// true, however each spells it.
						if (toBoolean(valuesArray.get(i)) && toBoolean(myValue))
							numberOfSelectedRows += 1;
						else if (valuesArray != null
								&& valuesArray.get(i).equals(myValue)) {
							numberOfSelectedRows += 1;
							}
					} else if (toBoolean(selectedItems.get(i)))
						numberOfSelectedRows += 1;
					}
			}
		if (debug)
			Log.i("BcDataModel", "numberOfSelectedSubRowsForIndexPath - exit");
		return numberOfSelectedRows;
		}

	/**
	 * Applies the same per-row test as numberOfSelectedSubRowsForIndexPath to one subrow. ip must
	 * resolve to an item, because the item is used without a null check, and subRow must lie
	 * inside Values.
	 */
	public boolean forIndexPathIsSubRowSelected(NSIndexPath ip, int subRow) {
		BcHashMap<String, Object> item;

		if (debug)
			Log.i("BcDataModel", "forIndexPathIsSubRowSelected - enter");
		item = dictionaryForIndexPath(ip);
		boolean singleOn = (item.get("Type") != null && item.get("Type")
				.equals("SingleSelect"));
		ArrayList<String> valuesArray = (ArrayList<String>) item.get("Values");
		if (valuesArray != null)
			if (singleOn) {
				String myValue = (String) item.get("myValue");
				if (toBoolean(valuesArray.get(subRow)) && toBoolean(myValue)) {
					if (debug)
						Log
								.i("BcDataModel",
										"forIndexPathIsSubRowSelected - exit");
					return YES;
				} else if (valuesArray.get(subRow).equals(myValue)) {
					if (debug)
						Log
								.i("BcDataModel",
										"forIndexPathIsSubRowSelected - exit");
					return YES;
					}
			} else {
				ArrayList<String> selectedItems = (ArrayList<String>) item
						.get("myValues");
				if (toBoolean(selectedItems.get(subRow))) {
					if (debug)
						Log.i("BcDataModel",
								"forIndexPathIsSubRowSelected - exit");
					return YES;
					}
				}
		if (debug)
			Log.i("BcDataModel", "forIndexPathIsSubRowSelected - exit");
		return NO;
		}

	/**
	 * Sets the flag for subRow to "1". The list is changed in place, so the put stores the same
	 * list again, and nothing is saved until saveMySettings runs.
	 */
	public void forIndexPathSelectSubRow(NSIndexPath ip, int subRow) {
		if (debug)
			Log.i("BcDataModel", "forIndexPathSelectSubRow - enter");

		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> itemArray = (ArrayList<String>) item
					.get("myValues");
			itemArray.set(subRow, "1");
			item.put("myValues", itemArray);
			}
		if (debug)
			Log.i("BcDataModel", "forIndexPathSelectSubRow - enter");
	}

	/**
	 * Sets the flag for subRow to "0" in place, as forIndexPathSelectSubRow does with "1".
	 */
	public void forIndexPathDeselectSubRow(NSIndexPath ip, int subRow) {
		if (debug)
			Log.i("BcDataModel", "forIndexPathDeselectSubRow - enter");

		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> itemArray = (ArrayList<String>) item
					.get("myValues");
			itemArray.set(subRow, "0");
			item.put("myValues", itemArray);
			}
		if (debug)
			Log.i("BcDataModel", "forIndexPathDeselectSubRow - exit");
	}

	/**
	 * Turns every flag to "0" and keeps the list length; an ip that finds no item does nothing.
	 */
	public void deselectAllForIndexPath(NSIndexPath ip) {
		if (debug)
			Log.i("BcDataModel", "deselectAllForIndexPath - enter");
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> itemArray = (ArrayList<String>) item
					.get("myValues");
			for  (int i=0; i<itemArray.size(); i++) {
				itemArray.set(i, "0");
				}
			item.put("myValues", itemArray);
			}
		if (debug)
			Log.i("BcDataModel", "deselectAllForIndexPath - exit");
	}

	/**
	 * Returns the raw stored value for subRow, not its title; null when ip finds no item.
	 */
	public String valueStringAtSubRowForIndexPath(int subRow, NSIndexPath ip) {
		if (debug)
			Log.i("BcDataModel", "valueStringAtSubRowForIndexPath - enter");

		String value;
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> itemArray = (ArrayList<String>) item
					.get("Values");
			if (debug)
				Log.i("BcDataModel", "valueStringAtSubRowForIndexPath - exit");
			value = itemArray.get(subRow);
			}
		else {
			if (debug)
				Log.i("BcDataModel", "valueStringAtSubRowForIndexPath - exit");
			value = null;
			}
		return value;
	}
	
	/**
	 * Maps myValue to the Titles entry at the index where it matches Values. Example: Values ["0",
	 * "1"], Titles [Off, On] and myValue "1" give "On". Other types, no match, or a Titles list
	 * too short give null.
	 */
	public String valueTitleForIndexPath(NSIndexPath ip) {
		if (debug)
			Log.i("BcDataModel", "valueTitleForIndexPath - enter");
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			ArrayList<String> valuesArray = (ArrayList<String>) item.get("Values");
			if (valuesArray != null
					&& item.get("Type") != null
					&& item.get("Type").equals("SingleSelect")) {
				String myValue = (String) item.get("myValue");
				for (int i = 0; i < valuesArray.size(); i++) {
					if (valuesArray.get(i).equals(myValue)) {
						ArrayList<String> titlesArray = (ArrayList<String>) item
								.get("Titles");
						if (debug)
							Log.i(this.shortName, "ip=[" + ip + "] titles=[" + titlesArray + "]");
						if (debug)
							Log.i("BcDataModel", "valueTitleForIndexPath - exit");
						if (titlesArray != null && titlesArray.size() > i) {
							return titlesArray.get(i);
						} else {
							if (debug)
								Log.w(this.shortName, "valueTitleForIndexPath(ip=["+ip+"]): titles=["+titlesArray+"]");
							return null;
							}
						}
					}
				} 
			if (Global.TEST)
				Log.i("BcDataModel", this.shortName
					+ ": valueTitleForIndexPath[" + ip + "] "
					+ "not found");
			}
		return null;
	}
	
	public String keyForIndexPath(NSIndexPath ip) {
		return stringForKeyForIndexPath("Key", ip);
	}

	public String typeForIndexPath(NSIndexPath ip) {
		return stringForKeyForIndexPath("Type", ip);
	}

	/**
	 * Boolean values come back as "On" or "Off"; any other value is cast to String.
	 */
	public String stringForKeyForIndexPath(String keyString, NSIndexPath ip) {
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			Object value = item.get(keyString);
			if (value != null)
				if (value.getClass().equals(Boolean.class))
					value = ((Boolean) value) ? "On" : "Off";
			return (String) value;
			}
		return null;
	}

	public ArrayList arrayForKeyForIndexPath(String keyString, NSIndexPath ip) {
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			return (ArrayList<String>) item.get(keyString);
			}
		return null;
	}

	public String titleForIndexPath(NSIndexPath ip) {
		return stringForKeyForIndexPath("Title", ip);
	}

	public String helpForIndexPath(NSIndexPath ip) {
		return stringForKeyForIndexPath("Help", ip);
	}
	
	/**
	 * Falls back to DefaultValue when myValue is absent; both are null when ip finds no item.
	 */
	public String valueStringForIndexPath(NSIndexPath ip) {
		String retVal = stringForKeyForIndexPath("myValue", ip);
		if (retVal == null)
			retVal = defaultValueStringForIndexPath(ip);
		return retVal;
		}

	/**
	 * Tries myValues, then DefaultValues, and otherwise logs an error and returns null.
	 */
	public ArrayList<Object> valueArrayForIndexPath(NSIndexPath ip) {
		ArrayList<Object> retArray = (ArrayList<Object>) arrayForKeyForIndexPath("myValues", ip);
		if (retArray == null)
			retArray = defaultValueArrayForIndexPath(ip);
		if (retArray == null)
			Log.e("BcDataModel", this.shortName+": valueArrayForIndexPath("+ip+"), could not fiind myValues or DefaultValues");
		return retArray;
	}

	public String defaultValueStringForIndexPath(NSIndexPath ip) {
		return stringForKeyForIndexPath("DefaultValue", ip);
	}

	public ArrayList<Object> defaultValueArrayForIndexPath(NSIndexPath ip) {
		return (ArrayList<Object>) arrayForKeyForIndexPath("DefaultValues", ip);
	}

	/**
	 * An absent or empty default leaves op untouched and only logs an error.
	 */
	public void defaultOperandValueFromIndexPath(ccOperand op, NSIndexPath ip) {
		
		String defaultString = defaultValueStringForIndexPath(ip);
		if (defaultString == null || defaultString.equals("")) {
			Log.e("BcDataModel", this.shortName+": defaultOperandForIndexPath("+ip+"), no operand here");
			}
		else {
			if (debug) {
				Log.i(this.shortName, "defaultOperandValueFromIndexPath("+ip+"): bundleString=["+defaultString+"]");
				Log.i("", "Title=["+stringForKeyForIndexPath("Title", ip)+"]");
				Log.i("", "Key=["+stringForKeyForIndexPath("Key", ip)+"]");
				Log.i("", "myValue=["+stringForKeyForIndexPath("myValue", ip)+"]");
				}
			op.fromBundleString(defaultString);
			}
		}

	public boolean defaultBoolForIndexPath(NSIndexPath ip) {
		String boolString = defaultValueStringForIndexPath(ip); 
		return toBoolean(boolString);
	}
	
	/**
	 * The bundle string is myValue, or DefaultValue when that is absent. A parse failure opens the
	 * crash dialog, and both of its buttons end the process.
	 */
	public void operandValueFromIndexPath(ccOperand op, NSIndexPath ip) {
		
		String bundleString = valueStringForIndexPath(ip);
		if (bundleString == null || bundleString.equals("")) {
			Log.e("BcDataModel", this.shortName+": operandForIndexPath("+ip+"), no operand here");
			}
		else {
			try {
				op.fromBundleString(bundleString);
				}
			catch (Throwable e){
				Log.e("BcDataModel", "operandValueFromIndexPath() ip=[" + ip + "] bundleString=["
						+ bundleString + "] error=[" + e.getMessage() + "]");
				e.printStackTrace();
				crashReport(e);
				}
			}
		}

	public boolean boolForIndexPath(NSIndexPath ip) {
		String value = valueStringForIndexPath(ip);
		return toBoolean(value);
	}

	/**
	 * Stored as the strings "1" and "0", which toBoolean reads back.
	 */
	public void forIndexPathSetBool(NSIndexPath ip, boolean b) {
		forIndexPathSetKeyToString(ip, "myValue", b ? "1" : "0");
	}

	/**
	 * A null key or value is logged and ignored. An ip that finds no item is only logged, unlike
	 * forKeySetValueString, which creates missing entries.
	 */
	public void forIndexPathSetKeyToString(NSIndexPath ip, String key, String s) {
		if (s == null || key == null) {
			Log.w("BcDataModel", this.shortName+" forIndexPath:["+ip+"] setKey:["+key+"] toString:["+s+"]");
			return;
			}
		BcHashMap<String, Object> item = dictionaryForIndexPath(ip);
		if (item != null) {
			item.put(key, s);
			if (debug)
				Log.d("BcDataModel", "OK forIndexPath:[" + ip + "] setKey:["+key+"] toString:[" + s + "]");
			if (debug)
				Log.d("BcDataModel", "   item.get(key)=[" + item.get(key) + "]");
			}
		else
			Log.w("BcDataModel", this.shortName+" could not find item forIndexPath:["+ip+"]");
		}

	public void forIndexPathSetOperand(NSIndexPath ip, ccOperand op) {
		if (debug)
			Log.d("BcDataModel", "forIndexPathSetOperand(" + ip + ", "
				+ op + ")");
		forIndexPathSetKeyToString(ip, "myValue", op.toBundleString());
		}

	/**
	 * Counts visible group specifiers only, so items before the first group do not form a section
	 * here.
	 */
	public int numberOfSections() {
		if (debug)
			Log.i("BcDataModel", "numberOfSections - enter");

		int section = 0;

		for (BcHashMap<String, Object> item : preferencesArray) {

			if (item.get("Type") != null
					&& item.get("Type").equals("PSGroupSpecifier")) {
				if (toBoolean(item.get("Hidden")) == NO)
					section += 1;
				}
			}

		if (debug)
			Log.i("BcDataModel", "numberOfSections = [" + section + "] - exit");
		return section;
		}

	/**
	 * Uses the same walk as dictionaryForIndexPath: a hidden group does not advance thisSection,
	 * so its visible items count toward the previous section. Example: [group, A, hidden group, B]
	 * gives 2 rows in section 0.
	 */
	public int numberOfRowsInSection(int section) {
		if (debug)
			Log.i("BcDataModel", "numberOfRowsInSection - enter");
		int row = 0;
		int thisSection = -1;

		for (BcHashMap<String, Object> item : preferencesArray) {

			if (item.get("Type") != null
					&& item.get("Type").equals("PSGroupSpecifier")) {
				if (toBoolean(item.get("Hidden")) == NO)
					thisSection += 1;
				} else {
				if (toBoolean(item.get("Hidden")) == NO)
					if (thisSection == section)
						row += 1;
				}
			}

		if (debug)
			Log.i("BcDataModel", "numberOfRowsInSection - exit");
		return row;
		}

	/**
	 * Adds one header row per section plus the result rows. Example: sections of 3 and 4 rows with
	 * 6 calcResults entries give 2 + 7 + 3 = 12.
	 */
	public int numberOfRows() {
		if (debug)
			Log.i("BcDataModel", "numberOfRows - enter");

		int result = 0;
		int sections = numberOfSections();
		for (int i = 0; i < sections; i++) {
			result += 1; // for the separator;
			result += numberOfRowsInSection(i);
			}
		if (calcResults != null)
			result += calcResults.size() / 2;
		if (layoutResults != null)
			result += layoutResults.size() / 3;

		if (debug)
			Log.i("BcDataModel", "numberOfRows - exit");
		return result;
		}

	/**
	 * Counts sections and rows as dictionaryForIndexPath does, so the returned path resolves back
	 * to the same item. A hidden item is never matched, so its key gives null.
	 */
	public NSIndexPath indexPathForKey(String key) {
		if (debug)
			Log.i("BcDataModel", "indexPathForKey - enter");
		
		int section = -1;
		int row = 0;

		for (BcHashMap<String, Object> item : preferencesArray) {

			if (item.get("Type") != null
					&& item.get("Type").equals("PSGroupSpecifier")) {
				if (toBoolean(item.get("Hidden")) == NO)
					section += 1;
				} else {
				if (toBoolean(item.get("Hidden")))
					continue;
				if (item.get("Key") != null && item.get("Key").equals(key)) {
					if (debug)
						Log.i("BcDataModel", "indexPathForKey - exit");
					return NSIndexPath.indexPathForRowInSection(row, section);
					}
				row += 1;
				}
			}
		Log.w("BcDataModel", "indexPathForKey:[" + key + "] key not found");
		if (debug)
			Log.i("BcDataModel", "indexPathForKey - exit");

		return null;
		}

	/**
	 * Returns the raw index in preferencesArray, counting groups and hidden entries, or -1 when
	 * the key is absent. This suits list insertion, not index paths.
	 */
	public int indexForKey(String key) {
		if (debug)
			Log.i("BcDataModel", "indexForKey - enter");

		int row = 0;

		for (BcHashMap<String, Object> item : preferencesArray) {
			if (item.get("Key") != null && item.get("Key").equals(key)) {
				if (debug)
					Log.i("BcDataModel", "indexForKey - exit");
				return row;
				}
			row += 1;
			}
		Log.w("BcDataModel", "indexPathForKey:[" + key + "] key not found");
		if (debug)
			Log.i("BcDataModel", "indexPathForKey - exit");

		return -1;
		}

	/**
	 * Any failure, including a missing key that makes valueStringForKey return null, falls back to
	 * the default value.
	 */
	public void operandValueFromKey(ccOperand op, String key ) {
		try {
			op.fromBundleString(valueStringForKey(key));
			}
		catch (Throwable e) {
			defaultOperandFromKey(op, key);
			}
		}
	
	public void operandValueFromKey(ccOperand op, String key, int dim) {
		try {
			op.fromBundleString(valueStringForKey(key));
			}
		catch (Throwable e) {
			defaultOperandFromKey(op, key, dim);
			}
		}
	
	/**
	 * Loads a fresh operand from the stored value, falling back to the default, and returns only
	 * its numeric val.
	 */
	public double operandValForKey(String key) {
        ccOperand op = new ccOperand();
        operandValueFromKey(op, key);
        return(op.val);
		}
	
	/**
	 * When even the default cannot be parsed, op is cleared.
	 */
	public void defaultOperandFromKey(ccOperand op, String key ) {
		try {
			op.fromBundleString(defaultValueStringForKey(key));
			}
		catch (Throwable e) {
			op.clear();
			}
		}
	
	/**
	 * When even the default fails, dim picks the fallback unit: a density, a 'd' unit for an angle,
	 * and an 'S' unit for any other dimension.
	 */
	public void defaultOperandFromKey(ccOperand op, String key, int dim) {
		try {
			op.fromBundleString(defaultValueStringForKey(key));
			}
		catch (Throwable e) {
			op.clear();
			if (dim == dim_.Dens)
				op.turnQtyIntoDensWithWeightUnit('S','S');
			else if (dim == dim_.Ang)
				op.setDecUnit('d');
			else if (dim != dim_.Qty)
				op.setDecUnit('S');
			// The requested dimension is assigned last, so it holds in every fallback case; a
			// quantity gets no unit.
			op.dim = dim;
			}
		}
	
	/**
	 * The two halves come from "<key>.a" and "<key>.b". When both are empty, the defaults are
	 * tried; if none exist, b becomes an empty area with unit 'S'. The area is a*b when b is a
	 * length and b alone when b is an area, else 0. Example: lengths a=3 and b=4 give 12.
	 */
	public void rectOperandFromKey(RectOperand ro, String key) {
		operandValueFromKey(ro.a, key+".a");
		operandValueFromKey(ro.b, key+".b");
		if (ro.a.empty() && ro.b.empty())
			if (defaultRectOperandFromKey(ro, key) == NO) {
				ro.b.dim = dim_.Area;
				ro.b.setDecUnit('S');
				}
		if (ro.b.dim == dim_.Len)
			ro.area = ro.a.val * ro.b.val;
		else if (ro.b.dim == dim_.Area)
			ro.area = ro.b.val;
		else
			ro.area = 0;
		if (ro.a.empty() == NO)
			ro.a.op = 'x';
		ro.b.op = op_.Nul;
		}

	/**
	 * The presence test asks the root model for "<key>.a", but the values come from this model's
	 * own DefaultValue entries. defaultValueStringForKey returns null only when no item has that
	 * key, and in that case ro is left untouched.
	 */
	public boolean defaultRectOperandFromKey(RectOperand ro, String key) {
		if (Global.bcPrefs.defaultValueStringForKey(key + ".a") == null)
			return NO;
		defaultOperandFromKey(ro.a, key + ".a");
		defaultOperandFromKey(ro.b, key + ".b");
		if (ro.a.empty() && ro.b.empty()) {
			ro.b.dim = dim_.Area;
			ro.b.setDecUnit('S');
			}
		if (ro.b.dim == dim_.Len)
			ro.area = ro.a.val * ro.b.val;
		else if (ro.b.dim == dim_.Area)
			ro.area = ro.b.val;
		else
			ro.area = 0;
		if (ro.a.empty() == NO)
			ro.a.op = 'x';
		ro.b.op = op_.Nul;
		return YES;
		}

	/**
	 * Both halves are saved first, and then the area is recomputed. Here it is a*b whenever a is
	 * non-empty, whatever the dimension of b.
	 */
	public void forKeySetRectOperand(String key, RectOperand ro) {
		forKeySetOperand(key + ".a", ro.a);
		forKeySetOperand(key + ".b", ro.b);
		if (ro.a.empty() == NO) {
			ro.a.op = 'x';
			ro.area = ro.a.val * ro.b.val;
		} else if (ro.b.dim == dim_.Area)
			ro.area = ro.b.val;
		else
			ro.area = 0;
		ro.b.op = op_.Nul;
	}

	public boolean boolForKey(String key) {
		String value = valueStringForKey(key);
		return toBoolean(value);
	}

	public boolean defaultBoolForKey(String key) {
		String value = defaultValueStringForKey(key);
		return toBoolean(value);
	}

	/**
	 * Gives the first character of the stored value, or 0 when the key is missing.
	 */
	public char charForKey(String key) {
		char retval = 0;
		String value = valueStringForKey(key);
		if (value != null)
			retval = value.charAt(0);
		return retval;
	}

	/**
	 * A missing key gives 0. "12" gives 12 and "0" gives 0, but "-0" parses to 0 while starting
	 * with '-', so the result is that character's code, 45.
	 */
	public int intForKey(String key) {
		int retval = 0;
		String value = valueStringForKey(key);
		if (value != null) {
			// A value like "M" makes Integer.valueOf throw before the char test is reached, so
			// only numeric strings get through.
			if (Integer.valueOf(value) == 0 && value.charAt(0) != '0')
				retval = (int) (value.charAt(0));
			else
				retval = Integer.valueOf(value);
		} else
			if (debug)
				Log.i("BcDataModel", myValuesFileName()+": intForKey["+key+"]  KEY NOT FOUND");
		return retval;
	}


	/**
	 * Applies the same conversion as intForKey to DefaultValue instead of myValue.
	 */
	public int defaultIntForKey(String key) {
		int retval = 0;
		String value = defaultValueStringForKey(key);
		if (value != null) {
			if (Integer.valueOf(value) == 0 && value.charAt(0) != '0')
				retval = (int) (value.charAt(0));
			else
				retval = Integer.valueOf(value);
		} else
			if (debug)
				Log.i("BcDataModel", myValuesFileName()+": defaultIntForKey["+key+"]  KEY NOT FOUND");
		return retval;
	}

	/**
	 * Only the first space-separated token is parsed, so "12.5 ft" gives 12.5. A missing key gives
	 * 0, and a non-numeric first token throws NumberFormatException.
	 */
	public double doubleForKey(String key) {
		String value = valueStringForKey(key);
		if (value != null) {
			String array[] = value.trim().split(" ");
			if (array != null && array[0] != null)
				return Double.valueOf(array[0]);
			}
		return 0;
	}

	public String stringForKey(String key) {
		return valueStringForKey(key);
		}

	public String selectedTitleForKey(String key) {
		return titleForKey(key);
		}
	
	/**
	 * For SingleSelect items, returns the Titles entry at the index where myValue matches Values;
	 * otherwise null. Unlike valueTitleForIndexPath, Values and Titles must be present and
	 * parallel here.
	 */
	public String titleForKey(String key) {
		if (debug)
			Log.i("BcDataModel", "titleForKey - enter");

		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null) {
			String myValue = (String) item.get("myValue");
			if (item.get("Type") != null
					&& item.get("Type").equals("SingleSelect")) {
				ArrayList<String> valuesArray = (ArrayList<String>) item
						.get("Values");
				for (int i = 0; i < valuesArray.size(); i++) {
					if (valuesArray.get(i).equals(myValue)) {
						ArrayList<String> titlesArray = (ArrayList<String>) item
								.get("Titles");
						if (debug)
							Log.i("BcDataModel", "titleForKey - exit");
						return titlesArray.get(i);
						}
					}
				}
			}
		if (debug)
			Log.i("BcDataModel", "titleForKey - exit");
		return null;
	}

	/**
	 * An absent myValue falls back to DefaultValue, and a non-String myValue becomes "1" or "0".
	 * The result is null when no item has the key.
	 */
	public String valueStringForKey(String key) {
		String valueString = null;

		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null) {
			Object value = item.get("myValue");

			if (value == null) {
				valueString = defaultValueStringForKey(key);
			} else {
				if (value.getClass() != null
						&& value.getClass().equals(String.class))
					valueString = (String) value;
				else if (toBoolean(value))
					valueString = "1";
				else
					valueString = "0";
				}
			if (valueString == null & debug)
				Log.i("BcDataModel", this.shortName + " valueStringForKey:[" + key
						+ "] valueStringNotFound");
			} else if (debug) {
			Log.i(this.shortName, "defaultValueStringForKey(" + key
					+ "): item for key not found");
			}
		return valueString;
	}

	public String helpForKey(String key) {
		String retval = null;

		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null) {
			retval = (String) item.get("Help");
			}
		return retval;
		}

	/**
	 * A missing or non-String DefaultValue goes through toBoolean, so an item with no default
	 * gives "0". Null comes back only when no item has the key.
	 */
	public String defaultValueStringForKey(String key) {
		String valueString = null;

		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null) {
			Object value = item.get("DefaultValue");

			if (value == null || value.getClass() == null
					|| value.getClass().equals(String.class) == NO)
				if (toBoolean(value))
					valueString = "1";
				else
					valueString = "0";
			else
				valueString = (String) value;
		} else if (debug) {
			Log.i(this.shortName, "defaultValueStringForKey(" + key
					+ "): item for key not found");
			}
		return valueString;
		}

	public void forKeySetOperand(String key, ccOperand op) {
		this.forKeySetValueString(key, op.toBundleString());
		}

	public void forKeySetBool(String key, boolean b) {
		this.forKeySetValueString(key, b ? "1" : "0");
		}

	public void forKeySetInt(String key, int i) {
		this.forKeySetValueString(key, String.format("%d", i));
		}

	/**
	 * An existing item gets a new myValue. An unknown key gets a new hidden entry with NilAtReset,
	 * appended to the end of the list. Changes stay in memory until saveMySettings.
	 */
	public void forKeySetValueString(String key, String value) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null) {
			if (item.getClass().equals(Boolean.class))
				item.put("myValue", toBoolean(value));
			else
				item.put("myValue", value);
			} else {
			item = new BcHashMap<String, Object>();
			item.put("myValue", value);
			item.put("Key", key);
			item.put("Hidden", "YES");
			item.put("NilAtReset", "YES");
			preferencesArray.add(item);
			}
		}

	public void forKeySetHelpString(String key, String value) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null)
			item.put("Help", value);
		}

	public void forKeySetTitleString(String key, String value) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null)
			item.put("Title", value);
		}

	/**
	 * Stored as "1"/"0" for toBoolean. A hidden item drops out of every section, row and position
	 * count.
	 */
	public void hideKey(String key) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null)
			item.put("Hidden", "1");
		}

	public void unhideKey(String key) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null)
			item.put("Hidden", "0");
		}

	/**
	 * Does nothing when there is no DefaultValue, and does not save.
	 */
	public void resetKeyToDefault(String key) {
		BcHashMap<String, Object> item = itemForKey(key);
		if (item != null)
			if (item.get("DefaultValue") != null)
				item.put("myValue", item.get("DefaultValue"));
		}

	/**
	 * Returns the first entry whose Key equals key, found by a linear scan. It gives null when
	 * nothing matches, or when preferencesArray is null, which is logged as an error.
	 */
	public BcHashMap<String, Object> itemForKey(String key) {
		if (preferencesArray != null) { 
			for (BcHashMap<String, Object> listKey : preferencesArray)
				if (listKey.get("Key") != null
						&& listKey.get("Key").equals(key)) {
					return listKey;
					}
			if (Global.TEST && debug)
				Log.i("BcDataModel", shortName + " itemForKey(" + key + ") Key Not Found");
			} else Log.e("BcDataModel", "["+this.shortName+"] preferencesArray==null");
		return null;
		}

	/**
	 * Returns the Title of the n-th visible group, or null when there are fewer visible groups.
	 */
	public String titleForSection(int section) {
		if (debug)
			Log.i("BcDataModel", "titleForSection - enter");

		int thisSection = -1;
		for (BcHashMap<String, Object> item : preferencesArray) {

			if (item.get("Type") != null
					&& item.get("Type").equals("PSGroupSpecifier")) {
				if (toBoolean(item.get("Hidden")) == NO) {
					thisSection += 1;
					if (thisSection == section) {
						if (debug)
							Log.i("BcDataModel", "titleForSection - exit");
						return (String) item.get("Title");
						}
					}
				}
			}
		if (debug)
			Log.i("BcDataModel", "titleForSection - exit");
		return null;
		}

	/**
	 * Writes the current values unless backup is set.
	 */
	public void close() {
		if (backup == NO)
			saveMySettings();
	}

	/**
	 * Saving also happens when the runtime finalizes the object, at a time the runtime chooses.
	 */
	@Override
	public void finalize() {
		close();
	}

	/**
	 * Returns the installed package's versionName, or null when the package lookup fails.
	 */
	public String versionString() {
		PackageManager pm;
		PackageInfo pinfo;

		if (debug)
			Log.i("BcDataModel", "versionString - enter");
		try {
			pm = Global.appContext.getPackageManager();
			pinfo = pm.getPackageInfo(Global.appContext.getPackageName(), 0);
			if (debug)
				Log.i("BcDataModel", "versionString - exit");
			return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (debug)
				Log.i("BcDataModel", "versionString - exit");
			return null;
			}
	}

	public String productName() {
		if (debug)
			Log.i("BcDataModel", "productName - enter");
		String appName = Global.appContext.getString(R.string.app_name);
		if (debug)
			Log.d("BcDataModel", "productName()=[" + appName
					+ "]");
		if (debug)
			Log.i("BcDataModel", "productName - exit");
		return appName;
	}

	/**
	 * The build counts as beta when the app name contains "Beta".
	 */
	public boolean beta() {
		return this.productName().contains("Beta");
	}

	public long versionNumber() {
		return versionNumber(versionString());
	}

	/**
	 * Example: "1.2.3" builds 1000 at the first dot and 1,002,000 at the second, then adds 3 to
	 * give 1,002,003. A non-digit is logged, and its character code is added unchanged.
	 */
	public static long versionNumber(String versionString) {
		if (debug)
			Log.i("BcDataModel", "versionNumber - enter");
		long ver = 0;
		long xver = 0;
		if (versionString != null) {
			for (int i = 0; i < versionString.length(); i++) {
				char c = versionString.charAt(i);

				switch (c) {
				case '.':
					// Each dot shifts the total up by 1000 and appends the finished segment, so
					// each segment takes three decimal digits.
					xver *= 1000;
					xver += ver * 1000;
					ver = 0;
					break;

				default:
					ver *= 10;
					if (Character.isDigit(c))
						c -= '0';
					else
						Log.w("BcDataModel", "illegal version number ["
							+ versionString + "]");
					ver += c;
					break;
					}
				}
			xver += ver;
			// Pads with further factors of 1000 until the total exceeds 999,999,999, so "1.2"
			// gives 1,002,000,000 and compares below "1.2.3" at 1,002,003,000.
			while (xver < 999999999)
				xver *= 1000;
			if (debug)
				Log.i("BcDataModel", "versionNumber - exit");
			return xver;
			}
		
		if (debug)
			Log.i("BcDataModel", "versionNumber - exit");
		return 0;
	}

	/**
	 * Dropping both lists returns row counts and positions to the layout with inputs only.
	 */
	public void clearResults() {
		this.calcResults = null;
		this.layoutResults = null;
	}

	/**
	 * Returns the titles of every group after the first, hidden ones included; the first group is
	 * skipped as the common section.
	 */
	public ArrayList<String> analysisTypeTitlesArray() {
		if (debug)
			Log.i("BcDataModel", "analysisTypeTitlesArray - enter");
		int result = -1;
		ArrayList<String> retval = new ArrayList<String>();

		for (BcHashMap<String, Object> item : preferencesArray) {

			if (item.get("Type") != null
					&& item.get("Type").equals("PSGroupSpecifier")) {
				if (result >= 0 && item.get("Title") != null)
					retval.add((String) item.get("Title"));
				result += 1;
				}
			}
		if (debug)
			Log.i("BcDataModel", "analysisTypeTitlesArray - exit");
		return retval;
	}

	/**
	 * Parses the myValue of calculationType as an int, giving 0 when the item or its value is
	 * absent; a non-numeric value throws NumberFormatException.
	 */
	public int analysisType() {
		if (debug)
			Log.i("BcDataModel", "analysisType - enter");
		for (BcHashMap<String, Object> item : preferencesArray) {
			if (item.get("Key") != null
					&& item.get("Key").equals("calculationType")) {
				if (item.get("myValue") != null) {
					if (debug)
						Log.i("BcDataModel", "analysisType - exit");
					return Integer.valueOf((String) item.get("myValue"));
					}
				}
			}
		if (Global.TEST)
			Log.w("BcDataModel", "error: did not find calculationType key!!!");
		if (debug)
			Log.i("BcDataModel", "analysisType - exit");
		return 0;
		}

	/**
	 * Counts the visible sections after the first, common one.
	 */
	public int analysisTypes() {
		return numberOfSections() - 1;
		}

	/**
	 * Writes the value and saves at once; nothing happens when no calculationType item exists.
	 */
	public void setAnalysisType(int value) {
		if (debug)
			Log.i("BcDataModel", "setAnalysisType - enter");
		for (BcHashMap<String, Object> item : preferencesArray) {
			if (item.get("Key") != null
					&& item.get("Key").equals("calculationType")) {
				item.put("myValue", Integer.toString(value));
				forKeySetInt("calculationType", value);
				this.saveMySettings();
				if (debug)
					Log.i("BcDataModel", "setAnalysisType - exit");
				break;
				}
			}
	}

	/**
	 * Reads UTF-8 in chunks of 1024 characters and closes the stream even when reading fails; a
	 * null stream gives "".
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		if (debug)
			Log.i("BcDataModel", "convertStreamToString - enter");
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
					}
				} finally {
				is.close();
				}
			if (debug)
				Log.i("BcDataModel", "convertStreamToString - exit");
			return writer.toString();
		} else {
			if (debug)
				Log.i("BcDataModel", "convertStreamToString - exit");
			return "";
		}
	}

	/**
	 * Maps a list position to a displayed section. With results, the common and current-analysis
	 * sections both become 0, and the results and layout sections become 1 and 2, each plus 1 when
	 * a switch exists. Example: 4 sections with calcResults: path section 4 gives 4 - 3 + 1 = 2.
	 */
	public int viewSection(int index) {
		NSIndexPath ip = indexPathForPosition(index);
		int section = ip.section;
		if (calcResults != null) {
			if (section > numberOfSections() - 1)
				section -= numberOfSections() - 1;
			else if (section > 0)
				section -= (analysisType() + 1);
			if (thereIsAnAnalysisSegmentSwitch())
				section += 1;
		}
		return section;
	}

	/**
	 * With results, the rows are the two switch rows plus a header, the common inputs, the current
	 * analysis inputs, a results header with the results, and then an optional layout header with
	 * the layout rows. Without a switch, only one header precedes the common inputs.
	 */
	public int viewRows() { // returns the number rows that will be on the
							// screen
		int result = numberOfRows();

		if (calcResults != null) {
			if (thereIsAnAnalysisSegmentSwitch() == YES)
				result = 3;
			else
				result = 1;
			result += numberOfRowsInSection(0);
			if (thereIsAnAnalysisSegmentSwitch() == YES)
				result += numberOfRowsInSection(analysisType() + 1);
			result += 1;
			result += calcResults.size() / 2;
			if (layoutResults != null) {
				result += 1;
				result += layoutResults.size() / 3;
				}
			}
		return result;
		}

	/**
	 * Without results, each section's header maps to row -1. Example: sections of 3 and 4 rows:
	 * position 0 gives section 0 row -1, and position 5 gives section 1 row 0. Positions past the
	 * last row give null.
	 */
	public NSIndexPath indexPathForPosition(int pos) {
		if (debug)
			Log.i("BcDataModel", "indexPathForPosition(" + pos + ") - enter");

		NSIndexPath thisIP = new NSIndexPath();
		int result = 0;

		if (calcResults == null) {
			for (int i = 0; i < numberOfSections(); i++) {
				pos -= 1;
				int secRows = numberOfRowsInSection(i);
				if (debug)
					Log.i("BcDataModel", "rows=[" + result
						+ "] secRows=[" + secRows + "] pos=["
						+ pos + "]");
				if (result + secRows > pos) {
					thisIP.section = i;
					thisIP.row = pos - result;
					if (debug)
						Log.i("BcDataModel", "indexPathForPosition(" + pos
							+ ") - exit thisIP=[" + thisIP + "]");
					return thisIP;
					}
				result += secRows;
				}
			Log.e("BcDataModel", "indexPathForPosition(" + pos
					+ ") - exit null");
			return null;
			}

		if (thereIsAnAnalysisSegmentSwitch()) {
			// Positions 0 and 1 map to section -1 with rows -1 and 0, the two switch rows, and
			// position 2 becomes the common header at row -1.
			if (pos < 2) {
				thisIP.row = pos - 1;
				thisIP.section = -1;
				if (debug)
					Log.i("BcDataModel", "indexPathForPosition - exit thisIP=["
							+ thisIP + "]");
				return thisIP;
				}
			pos -= 3;
		} else
			pos -= 1;

		int commonInputParameters = numberOfRowsInSection(0);
		if (pos < commonInputParameters) {
			thisIP.section = 0;
			thisIP.row = pos;
		} else {
			pos = pos - (commonInputParameters);
			if (thereIsAnAnalysisSegmentSwitch()) {
				int uniqueInputParameters = numberOfRowsInSection(analysisType() + 1);
				if (pos < uniqueInputParameters) {
					if (debug)
						Log.i(this.shortName, "indexPathForPosition() pos=[" + pos + "]"
							+ " uniqueInputParameters=["
							+ uniqueInputParameters + "]");
					thisIP.section = analysisType() + 1;
					thisIP.row = pos;
					return thisIP;
					}
				// The +1 skips the results header; without a switch, pos -= 1 skips the same
				// header.
				pos -= (uniqueInputParameters + 1);
			} else
				pos -= 1;

			if (pos < calcResults.size() / 2) {
				if (debug)
					Log.i(this.shortName, "indexPathForPosition() pos=[" + pos
						+ "]" + " calcResultsSize=["
						+ calcResults.size() + "]"
						+ " analysisTypes=[" + analysisTypes() + "]");

				// Results are numbered after all input sections, and layout rows one section after
				// that.
				thisIP.section = analysisTypes() + 1;
				thisIP.row = pos;
			} else {
				pos -= calcResults.size() / 2;
				// Skips the layout header row.
				pos -= 1;
				if (layoutResults != null && pos < (layoutResults.size() / 3)) {
					if (debug)
						Log.i(this.shortName, "indexPathForPosition() pos=[" + pos
							+ "]" + " layoutResultsSize=["
							+ layoutResults.size() + "]"
							+ " analysisTypes=[" + analysisTypes() + "]");

					thisIP.section = analysisTypes() + 2;
					thisIP.row = pos;
				} else
					if (debug)
						Log.i("BcDataModel",
								"indexPathForPosition - !!!!!!! exit thisIP=["
										+ thisIP + "]");
				}
			}
		// Positions past the layout rows return thisIP as the no-argument constructor left it.
		return thisIP;
	}

	/**
	 * Counts 2 leading positions when a switch exists, then a header plus the rows of each earlier
	 * section, and returns -1 when the section is never reached. Example: switch on, section 0
	 * with 3 rows and path section 1 row 2 give 2 + 1 + 3 + 1 + 2 = 9.
	 */
	public int postionForIndexPath(NSIndexPath thisIP) {
		if (debug)
			Log.i("BcDataModel", "postionForIndexPath - enter");
		int pos = 0;
		if (thereIsAnAnalysisSegmentSwitch()) {
			pos += 2;
			}
		for (int i = 0; i < numberOfSections(); i++) {
			pos += 1;
			if (i == thisIP.section) {
				pos += thisIP.row;
				if (debug)
					Log.i("BcDataModel", "postionForIndexPath - exit");
				return pos;
			} else
				pos += numberOfRowsInSection(i);
		}
		if (debug)
			Log.i("BcDataModel", "postionForIndexPath - exit");
		return -1;
	}

	/**
	 * A switch exists only when more than one group is visible.
	 */
	public boolean thereIsAnAnalysisSegmentSwitch() {
		if (debug)
			Log.i(this.shortName, "thisIsAnAnlysisSwitch=" + (numberOfSections() > 1));
		return numberOfSections() > 1;
	}

	/**
	 * Collects a logcat dump and the exception's text, message, cause and trace, then shows a
	 * dialog. Email copies each private file to a folder on external storage, attaches the copies
	 * with the collected text to a send intent, starts a chooser and exits; the other button exits
	 * straight away.
	 */
	public void crashReport(Throwable e1) {
		String x = "";
		
		x += "======================\n";
		try {
			x += "logcat\n";
			// With -d, logcat dumps the current buffer and exits, so the read loop below reaches
			// end of stream.
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			StringBuilder log=new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line+"\n");
				}
			x += log.toString();
			x += "======================\n";
			}
		catch (IOException e2) {
			x += "logcat exception\n";
			x += "Exception: "+e2.toString()+"\n\nMessage:\n"+e2.getMessage()+"\n\nCause:\n"+e2.getCause()+"\n\nTrace:\n"+stack2string(e2);
			x += "======================\n";
			}

		if (e1 != null) {
			x += "triggered exception\n";
			x += "Exception: "+e1.toString()+"\n\nMessage:\n"+e1.getMessage()+"\n\nCause:\n"+e1.getCause()+"\n\nTrace:\n"+stack2string(e1);
			x += "======================\n";
			}

		// A final copy lets the click listener read the text.
		final String clue = x;

		AlertDialog alertDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Global.activityContext);
		builder.setTitle("Shoot. This is embarrasing.");
		builder
				.setMessage("It looks like I got something wrong and caused you some inconvenience.  " +
						"I really would like to fix it.  Could you take a moment to tell me what happened?")
				.setPositiveButton("Email",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND_MULTIPLE);
								emailIntent.setType("text/plain");
								String to[] = {"support@mail.example"};
								emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A clue about why I just crashed ... ");
								String text = "Below is the clue.  Please share any other information you may feel would be helpful.\n\n\n\n\n";
								text += "======================\n";
								if (clue != null && clue != "")
									text += clue + "\n";
								text += "======================\n";
								File  privateDir = Global.appContext.getFilesDir();
								text += "Private Files Directory: " + privateDir +"\n\n";
								text += "======================\n";
								String[] fl = Global.appContext.fileList();
								text += "Private Files List: ";
								ArrayList<Uri> uris = new ArrayList<Uri>();
								File sdDir = Environment.getExternalStorageDirectory();
								File d = new File (sdDir, "TorlaNia");
								if (!d.exists()) {
									d.mkdir();
									}
								// Each private file is listed in the text and copied under the
								// same name, and its copy's URI is attached.
								for (String file : fl) {
									text += "\t"+file+"\n";
									File fileIn = new File (privateDir, file);
									File fileOut = new File (d, file);
									Uri u = Uri.fromFile(fileOut);
									uris.add(u);
									try {
										copyFile(fileIn, fileOut);
										}
									catch (IOException e) {
										e.printStackTrace();
										}
									}
								for (Uri uri : uris) {
									Log.i("uri", uri.toString());
								}
								text += "======================\n";
								text += "Private File Copies: " + d +"\n";
								text += "======================\n";
								
								emailIntent.putExtra(Intent.EXTRA_TEXT, text);
								emailIntent.putParcelableArrayListExtra(
								  Intent.EXTRA_STREAM, uris);
								Global.activityContext.startActivity(Intent
										.createChooser(emailIntent,
												"Send mail..."));
								dialog.cancel();
								// The process ends with status -1 right after the chooser is
								// requested.
								System.exit(-1);
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								System.exit(-1);
							}
						});
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Copies the whole file through channel transferTo, and the finally block closes both
	 * channels.
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } finally {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	/**
	 * Returns the full stack trace as text, or a fixed message if printing it fails.
	 */
	public static String stack2string(Throwable e) {
	    try {
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        e.printStackTrace(pw);
	        return sw.toString();
	    } catch(Exception e2) {
	        return "bad stack2string";
	    	}
		}
}

package com.torlania.torlania;

import android.util.Log;

import com.torlania.plist.Plist;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * A growable list of mixed objects. The saved sets of the results screen are kept as one of these
 * in an app-private plist file.
 */
@SuppressWarnings("serial")
public class NSMutableArray extends ArrayList<Object> {
	/**
	 * The plist root is a dictionary and the list is stored under this key. writeToFile and
	 * arrayWithContentsOfFile must use the same key.
	 */
	private static final String ARRAY_KEY = "array";

	public NSMutableArray() {
		super();
	}

	public static NSMutableArray arrayWithCapacity(int capacity) {
		NSMutableArray array = new NSMutableArray();
		// ensureCapacity only reserves room, so the new array is still empty.
		array.ensureCapacity(capacity);
		return array;
	}

	public static NSMutableArray arrayWithObject(Object object) {
		NSMutableArray array = new NSMutableArray();
		array.add(object);
		return array;
	}

	/**
	 * Every argument is kept, nulls included.
	 */
	public static NSMutableArray arrayWithObjects(Object... objects) {
		NSMutableArray array = new NSMutableArray();
		array.addAll(Arrays.asList(objects));
		return array;
	}

	/**
	 * Reads a list written by writeToFile from the app's private files; null when the file is
	 * missing or unreadable. Nested arrays come back as NSMutableArrays too.
	 */
	public static NSMutableArray arrayWithContentsOfFile(String fileName) {
		try {
			FileInputStream stream = Global.appContext.openFileInput(fileName);
			try {
				BcHashMap<String, Object> dict = Plist.load(stream);
				// A missing key gives null. A stored value that is not a list fails the cast,
				// which the catch below turns into null.
				return dict == null ? null : (NSMutableArray) mutableCopy(dict.get(ARRAY_KEY));
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Log.i("NSMutableArray", "arrayWithContentsOfFile(" + fileName + "): " + e);
			return null;
		}
	}

	/**
	 * Writes the list into the app's private file of that name; true when it was written.
	 */
	public boolean writeToFile(String fileName) {
		BcHashMap<String, Object> dict = new BcHashMap<String, Object>();
		dict.put(ARRAY_KEY, this);
		try {
			FileOutputStream stream = Global.appContext.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
			try {
				Plist.store(dict, stream);
			} finally {
				stream.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("NSMutableArray", "writeToFile(" + fileName + "): " + e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static Object mutableCopy(Object value) {
		// Lists are rebuilt as NSMutableArrays at every depth, including the top one.
		if (value instanceof ArrayList) {
			NSMutableArray array = new NSMutableArray();
			for (Object o : (ArrayList<Object>) value)
				array.add(mutableCopy(o));
			return array;
		}
		// Dictionaries are not copied: their values are replaced in place with converted ones. Any
		// other value is returned as it is.
		if (value instanceof BcHashMap) {
			for (Map.Entry<String, Object> pair : ((BcHashMap<String, Object>) value).entrySet())
				pair.setValue(mutableCopy(pair.getValue()));
		}
		return value;
	}
}

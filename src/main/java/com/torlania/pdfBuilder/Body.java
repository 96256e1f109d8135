package com.torlania.pdfBuilder;

import java.util.ArrayList;

/**
 * The document's indirect objects, numbered 1, 2, 3... in the order they register.
 */
public class Body {
	private final ArrayList<IndirectObject> mObjects = new ArrayList<IndirectObject>();

	int register(IndirectObject obj) {
		mObjects.add(obj);
		return mObjects.size();
	}

	ArrayList<IndirectObject> getObjects() {
		return mObjects;
	}
}

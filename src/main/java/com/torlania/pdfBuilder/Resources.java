/*
 * Collects the fonts, procedure sets and image XObjects of a page and writes them into its
 * resource dictionary when rendered.
 */
package com.torlania.pdfBuilder;

import java.util.ArrayList;

public class Resources extends IndirectObject {
	private ArrayList<Font> mFonts;
	private ArrayList<String> mProcSet;
	private ArrayList<IndirectObject> mXObjects;
	public static final String TEXT = "/Text";
	public static final String PDF = "/PDF";
	public static final String COLOR_IMAGE = "/ImageC";
	public static final String GRAYSCALE_IMAGE = "/ImageB";
	public static final String INDEXED_IMAGE = "/ImageI";
	
	public Resources(Body body) {
		super(body);
		clear();
	}
	
	public Resources(Document doc) {
		super(doc);
		clear();
	}
	
	/**
	 * "/Text" is added only with the first font, so it is not repeated for later fonts.
	 */
	public void addFont(Font font) {
		if (mFonts.size() == 0) {
			mProcSet.add(TEXT);
		}
		mFonts.add(font);
	}
	
	/**
	 * No duplicate check; the same set added twice is listed twice.
	 */
	public void addProcSet(String set) {
		mProcSet.add(set);
	}
	
	public void addIndirectObject(IndirectObject obj) {
		mXObjects.add(obj);
	}
	
	/**
	 * Sections that are empty are left out, except ProcSet, which always holds "/PDF" after clear;
	 * one font gives "[ /PDF /Text ]".
	 */
	private void renderDictionary() {
		if (mFonts.size() > 0) {
			addDictionaryContent(" /Font <<");
			for (Font font : mFonts) {
				addDictionaryContent(" /" + font.getName() + " " + font.getIndirectReference());
			}
			addDictionaryContent(" >>\n");
		}
		if (mProcSet.size() > 0) {
			addDictionaryContent(" /ProcSet [ ");
			for (String set : mProcSet) {
				addDictionaryContent(set + " ");
			}
			addDictionaryContent("] ");
		}
		if (mXObjects.size() > 0) {
			addDictionaryContent(" /XObject <<\n");
			for (IndirectObject xo : mXObjects) {
				// Each XObject is listed under its getName, the name that drawBitMap uses with
				// "Do".
				addDictionaryContent(" /" + xo.getName() + " " + xo.getIndirectReference() + "\n");
			}
			addDictionaryContent(" >>\n");
		}
	}
	
	@Override
	public byte[] toPDFByteArray() {
		renderDictionary();
		byte[] result = super.toPDFByteArray();
		mRenderedLength = result.length;
		return result;
	}
	
	/**
	 * Drops all fonts, sets and XObjects and adds "/PDF" again.
	 */
	@Override
	public void clear() {
		super.clear();
		mFonts = new ArrayList<Font>();
		mXObjects = new ArrayList<IndirectObject>();
		mProcSet = new ArrayList<String>();
		mProcSet.add(PDF);
	}
}

/*
 * The root of the page tree, listing each added page by indirect reference together with a page
 * count and a default MediaBox.
 */
package com.torlania.pdfBuilder;

import java.util.ArrayList;

public class Pages extends IndirectObject {
	private int mWidth = 612; //default US Letter size in points
	private int mHeight = 792; //default US Letter size in points
	private ArrayList<IndirectObject> mPages;
	
	/**
	 * clear() creates the page list first; width and height then replace the default sizes.
	 */
	public Pages(Body body, int width, int height) {
		super(body);
		clear();
		mWidth = width;
		mHeight = height;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Pages appear in /Kids in the order they were added.
	 */
	public void addPage(IndirectObject page) {
		mPages.add(page);
	}
	
	private void renderDictionary() {
		setDictionaryContent(" /Type /Pages");
		addDictionaryContent(" /MediaBox [ 0 0 " + mWidth + " " + mHeight + "]");
		// The count is the number of pages added; three pages give "/Count 3".
		addDictionaryContent("  /Count " + mPages.size());
		addDictionaryContent(" /Kids [ ");
		for (IndirectObject page : mPages) {
			addDictionaryContent(page.getIndirectReference() + " ");
		}
		addDictionaryContent("]");
		addDictionaryContent(" ");		
	}
	
	@Override
	public byte[] toPDFByteArray() {
		renderDictionary();
		byte[] result = super.toPDFByteArray();
		mRenderedLength = result.length;
		return result;
	}
	
	@Override
	public void clear() {
		super.clear();
		mPages = new ArrayList<IndirectObject>();
	}
}
